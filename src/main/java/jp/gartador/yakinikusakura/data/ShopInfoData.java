/*
 * Builds shop records from XML values much as ShopDetailData does, but keyed on the "shops"
 * element: a start_param_set call for "shops" appends a new ShopInfoData to SHOP_BRANCH_INFO1 and
 * later set_param calls fill that newest entry. set_main_shop then copies the last entry into this
 * object and removes it, and sort_param reverses whatever remains. This record carries no category
 * or reservation fields, reads the image id from an "image_id" tag, and stores the top image link
 * exactly as received. printAll dumps every field of this object and of each branch to the debug
 * log.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

import jp.gartador.yakinikusakura.xml.XMLParser;

public class ShopInfoData extends XMLParser{
    private String TAG = "ShopInfoData";
    private boolean isBase = false;

    private int SHOP_ID = 0;
    private String SHOP_NAME = "";
    private String SHOP_EXPLAIN = "";
    private String SHOP_POSTAL = "";
    private String SHOP_ADDRESS = "";
    private String SHOP_TELEPHONE = "";
    private String SHOP_OFFICEHOURS = "";
    private String SHOP_HOLIDAY = "";
    private String SHOP_URL = "";
    private String SHOP_MAIL = "";
    private String SHOP_LINE_URL = "";
    private String SHOP_TWITTER_URL = "";
    private String SHOP_FB_URL = "";
    private String SHOP_BLOG_URL = "";
    private String SHOP_IMAGE_ID = "";
    private String SHOP_IMAGE_TARGET = "";
    private float SHOP_LATITUDE = 0.0f;
    private float SHOP_LONGITUDE = 0.0f;
    private String strelement;

    /**
     * Records in arrival order; getShop_Branch returns this live list, and init_param or
     * sort_param clear it before installing a new list, so a reference taken earlier ends up
     * empty.
     */
    private ArrayList<ShopInfoData> SHOP_BRANCH_INFO1 = new ArrayList<ShopInfoData>();

    public ShopInfoData() {
        super();
    }

    /**
     * Emptying the current list also empties it for any caller still holding it; a fresh list is
     * then installed for the next parse.
     */
    public void init_param() {
        if ( SHOP_BRANCH_INFO1 != null && SHOP_BRANCH_INFO1.size() != 0 ) {
            SHOP_BRANCH_INFO1.clear();
        }
        SHOP_BRANCH_INFO1 = new ArrayList<ShopInfoData>();
    }

    /***************************/
    /**  開始・終了時のデータセット　*/
    /***************************/
    protected void start_param_set(String element) {
        // Only "shops" opens a record; any other element start is ignored here.
        if(element.equals("shops")) {
            SHOP_BRANCH_INFO1.add(new ShopInfoData());
        }
    }
    protected void end_param_set(String element) {
    }

    /*****************************/
    /**  データセット　*/
    /*****************************/
    protected void set_param(String element, String TAG, String param) {
        // Recorded before the element check, so it reflects the latest call even when no value is
        // stored.
        strelement = element;
        // Values are dropped when no record is open yet, when the element is not "shops", or when
        // the tag is not listed. id, latitude and longitude are parsed with Integer.valueOf or
        // Float.valueOf, so "35.68" becomes 35.68f while text like "" or "35,6" throws
        // NumberFormatException.
        if(element.equals("shops") && SHOP_BRANCH_INFO1.size() > 0) {
            // The target is always the latest record, the one appended by the most recent "shops"
            // start.
            ShopInfoData shop = SHOP_BRANCH_INFO1.get(SHOP_BRANCH_INFO1.size() -1);
            if(TAG.equals("id"))
                shop.SHOP_ID = Integer.valueOf(param);
            else if(TAG.equals("shop_name"))
                shop.SHOP_NAME = param;
            else if(TAG.equals("shop_url"))
                shop.SHOP_URL = param;
            else if(TAG.equals("shop_zip"))
                shop.SHOP_POSTAL = param;
            else if(TAG.equals("shop_email"))
                shop.SHOP_MAIL = param;
            else if(TAG.equals("shop_address"))
                shop.SHOP_ADDRESS = param;
            else if(TAG.equals("shop_tel"))
                shop.SHOP_TELEPHONE = param;
            else if(TAG.equals("shop_open_hours"))
                shop.SHOP_OFFICEHOURS = param;
            else if(TAG.equals("shop_holiday"))
                shop.SHOP_HOLIDAY = param;
            else if(TAG.equals("shop_blog_url"))
                shop.SHOP_BLOG_URL = param;
            else if(TAG.equals("shop_line_id"))
                shop.SHOP_LINE_URL = param;
            else if(TAG.equals("shop_twitter_url"))
                shop.SHOP_TWITTER_URL = param;
            else if(TAG.equals("shop_facebook_url"))
                shop.SHOP_FB_URL = param;
            else if(TAG.equals("shop_explain"))
                shop.SHOP_EXPLAIN = param;
            else if(TAG.equals("latitude"))
                shop.SHOP_LATITUDE = Float.valueOf(param);
            else if(TAG.equals("longitude"))
                shop.SHOP_LONGITUDE = Float.valueOf(param);
            else if(TAG.equals("image_id"))
                shop.SHOP_IMAGE_ID = param;
            else if(TAG.equals("top_image_link"))
                shop.SHOP_IMAGE_TARGET = param;
        }
    }
    /**
     * Takes the last record in the list as this shop: with entries [A, B, C] every field of C is
     * copied here and C is removed, leaving branches [A, B]. An empty list throws
     * IndexOutOfBoundsException from get(-1). Only the scalar fields are copied; C's own branch
     * list is not.
     */
    public void set_main_shop() {
        ShopInfoData shop = SHOP_BRANCH_INFO1.get(SHOP_BRANCH_INFO1.size() -1);
        SHOP_ID = shop.SHOP_ID;
        SHOP_NAME = shop.SHOP_NAME;
        SHOP_EXPLAIN = shop.SHOP_EXPLAIN;
        SHOP_POSTAL = shop.SHOP_POSTAL;
        SHOP_ADDRESS = shop.SHOP_ADDRESS;
        SHOP_TELEPHONE = shop.SHOP_TELEPHONE;
        SHOP_OFFICEHOURS = shop.SHOP_OFFICEHOURS;
        SHOP_HOLIDAY = shop.SHOP_HOLIDAY;
        SHOP_URL = shop.SHOP_URL;
        SHOP_MAIL = shop.SHOP_MAIL;
        SHOP_LINE_URL = shop.SHOP_LINE_URL;
        SHOP_TWITTER_URL = shop.SHOP_TWITTER_URL;
        SHOP_FB_URL = shop.SHOP_FB_URL;
        SHOP_BLOG_URL = shop.SHOP_BLOG_URL;
        SHOP_IMAGE_ID = shop.SHOP_IMAGE_ID;
        SHOP_IMAGE_TARGET = shop.SHOP_IMAGE_TARGET;
        SHOP_LATITUDE = shop.SHOP_LATITUDE;
        SHOP_LONGITUDE = shop.SHOP_LONGITUDE;
        SHOP_BRANCH_INFO1.remove(shop);
    }

    /**
     * Rebuilds the list in reverse by iterating backwards from index size, so [A, B, C] becomes
     * [C, B, A]; with fewer than two entries the list object is kept as is. Combined with
     * set_main_shop on [A, B, C], the branches end as [B, A].
     */
    public void sort_param() {
        if(SHOP_BRANCH_INFO1.size() >= 2) {
            ArrayList<ShopInfoData> tmp = new ArrayList<ShopInfoData>();

            int size = SHOP_BRANCH_INFO1.size();
            ListIterator<ShopInfoData> iter = SHOP_BRANCH_INFO1.listIterator(size);

            while (iter.hasPrevious())
            {
                tmp.add(iter.previous());
            }
            // The old list is cleared before the swap, so anyone holding it from getShop_Branch
            // sees it empty afterwards.
            SHOP_BRANCH_INFO1.clear();
            SHOP_BRANCH_INFO1 = null;
            SHOP_BRANCH_INFO1 = tmp;
        }
    }
    public int getShop_ID() {return SHOP_ID;}
    public String getShop_Name() {return SHOP_NAME;}
    public String getShop_Explain() {return SHOP_EXPLAIN;}
    public String getShop_Postal() {return SHOP_POSTAL;}
    public String getShop_Address() {return SHOP_ADDRESS;}
    public String getShop_Tlephone() {return SHOP_TELEPHONE;}
    public String getShop_OfficeHours() {return SHOP_OFFICEHOURS;}
    public String getShop_Holliday() {return SHOP_HOLIDAY;}
    public String getShop_Url() {return SHOP_URL;}
    public String getShop_Mail() {return SHOP_MAIL;}
    public String getShop_Line_Url() {return SHOP_LINE_URL;}
    public String getShop_Twitter_Url() {return SHOP_TWITTER_URL;}
    public String getShop_FB_Url() {return SHOP_FB_URL;}
    public String getShop_Blog_Url() {return SHOP_BLOG_URL;}
    public String getShop_Image_Id() {return SHOP_IMAGE_ID;}
    public String getShop_Image_Target() {return SHOP_IMAGE_TARGET;}
    public float getShop_Latitude() {return SHOP_LATITUDE;}
    public float getShop_Longitude() {return SHOP_LONGITUDE;}
    public ArrayList<ShopInfoData> getShop_Branch() {return SHOP_BRANCH_INFO1;}

    /**
     * Logs every field of this object, then every field of each branch with a BRANCH_ prefix;
     * latitude and longitude are turned into text with String.valueOf.
     */
    public void printAll() {
        Log.d(TAG, "SHOP_NAME " + SHOP_NAME);
        Log.d(TAG, "SHOP_EXPLAIN " + SHOP_EXPLAIN);
        Log.d(TAG, "SHOP_POSTAL " + SHOP_POSTAL);
        Log.d(TAG, "SHOP_ADDRESS " + SHOP_ADDRESS);
        Log.d(TAG, "SHOP_TELEPHONE " + SHOP_TELEPHONE);
        Log.d(TAG, "SHOP_OFFICEHOURS " + SHOP_OFFICEHOURS);
        Log.d(TAG, "SHOP_HOLIDAY " + SHOP_HOLIDAY);
        Log.d(TAG, "SHOP_URL " + SHOP_URL);
        Log.d(TAG, "SHOP_MAIL " + SHOP_MAIL);
        Log.d(TAG, "SHOP_LINE_URL " + SHOP_LINE_URL);
        Log.d(TAG, "SHOP_TWITTER_URL " + SHOP_TWITTER_URL);
        Log.d(TAG, "SHOP_FB_URL " + SHOP_FB_URL);
        Log.d(TAG, "SHOP_BLOG_URL " + SHOP_BLOG_URL);
        Log.d(TAG, "SHOP_IMAGE_ID " + SHOP_IMAGE_ID);
        Log.d(TAG, "SHOP_IMAGE_TARGET " + SHOP_IMAGE_TARGET);
        Log.d(TAG, "SHOP_LATITUDE " + String.valueOf(SHOP_LATITUDE));
        Log.d(TAG, "SHOP_LONGITUDE " + String.valueOf(SHOP_LONGITUDE));

        // Branches are logged in the list's current order, so after sort_param the output runs
        // opposite to the order the records were parsed.
        for(ShopInfoData branch : SHOP_BRANCH_INFO1) {
            Log.d(TAG, "BRANCH_SHOP_NAME " + branch.SHOP_NAME);
            Log.d(TAG, "BRANCH_SHOP_EXPLAIN " + branch.SHOP_EXPLAIN);
            Log.d(TAG, "BRANCH_SHOP_POSTAL " + branch.SHOP_POSTAL);
            Log.d(TAG, "BRANCH_SHOP_ADDRESS " + branch.SHOP_ADDRESS);
            Log.d(TAG, "BRANCH_SHOP_TELEPHONE " + branch.SHOP_TELEPHONE);
            Log.d(TAG, "BRANCH_SHOP_OFFICEHOURS " + branch.SHOP_OFFICEHOURS);
            Log.d(TAG, "BRANCH_SHOP_HOLIDAY " + branch.SHOP_HOLIDAY);
            Log.d(TAG, "BRANCH_SHOP_URL " + branch.SHOP_URL);
            Log.d(TAG, "BRANCH_SHOP_MAIL " + branch.SHOP_MAIL);
            Log.d(TAG, "BRANCH_SHOP_LINE_URL " + branch.SHOP_LINE_URL);
            Log.d(TAG, "BRANCH_SHOP_TWITTER_URL " + branch.SHOP_TWITTER_URL);
            Log.d(TAG, "BRANCH_SHOP_FB_URL " + branch.SHOP_FB_URL);
            Log.d(TAG, "BRANCH_SHOP_BLOG_URL " + branch.SHOP_BLOG_URL);
            Log.d(TAG, "BRANCH_SHOP_IMAGE_ID " + branch.SHOP_IMAGE_ID);
            Log.d(TAG, "BRANCH_SHOP_IMAGE_TARGET " + branch.SHOP_IMAGE_TARGET);
            Log.d(TAG, "BRANCH_SHOP_LATITUDE " + String.valueOf(branch.SHOP_LATITUDE));
            Log.d(TAG, "BRANCH_SHOP_LONGITUDE " + String.valueOf(branch.SHOP_LONGITUDE));
        }
    }
}
