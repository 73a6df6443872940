/*
 * Collects shop records from XML values: a start_param_set call for "shop" appends a fresh
 * ShopDetailData to SHOP_BRANCH_INFO, and each later set_param call writes its tag/value pair into
 * the newest entry. set_main_shop then promotes the last collected entry into this object's own
 * fields and drops it from the list, leaving the rest as branches, and sort_param reverses those
 * branches. init_param empties the list before reuse. The class serves as both container and
 * record, so each branch is itself a ShopDetailData with its own empty branch list.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

import jp.gartador.yakinikusakura.xml.XMLParser;

public class ShopDetailData extends XMLParser{
    private String TAG = "ShopCategoryData";
    private boolean isBase = false;

    private int SHOP_ID = 0;
    private String SHOP_NAME = "";
    private int CATEGORY_ID = 0;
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
    private String Shop_RESERVATION_URL = "";
    private boolean Shop_RESERVATION_FLAG;

    /**
     * Holds one record per "shop" start in arrival order; getShop_Branch hands out this same list,
     * so callers see later changes, but init_param and sort_param clear it and install a new one.
     */
    private ArrayList<ShopDetailData> SHOP_BRANCH_INFO = new ArrayList<ShopDetailData>();

    public ShopDetailData() {
        super();
    }

    /**
     * The clear also empties any list a caller got from getShop_Branch before this call, and the
     * new list is what later parsing fills.
     */
    public void init_param() {
        if ( SHOP_BRANCH_INFO != null && SHOP_BRANCH_INFO.size() != 0 ) {
            SHOP_BRANCH_INFO.clear();
        }
        SHOP_BRANCH_INFO = new ArrayList<ShopDetailData>();
    }

    /***************************/
    /**  開始・終了時のデータセット　*/
    /***************************/
    protected void start_param_set(String element) {
        // Only a "shop" element opens a new record; other elements leave the list unchanged, so
        // their tags feed the record already open.
        if(element.equals("shop")) {
            SHOP_BRANCH_INFO.add(new ShopDetailData());
        }
    }
    protected void end_param_set(String element) {
    }

    /*****************************/
    /**  データセット　*/
    /*****************************/
    protected void set_param(String element, String TAG, String param) {
        // Tags arriving before any "shop" start are ignored by the size check, as are tags under
        // other elements and tags not listed below. Numeric tags go through Integer.valueOf or
        // Float.valueOf, which throw NumberFormatException on non-numeric text such as an empty
        // id.
        if(element.equals("shop") && SHOP_BRANCH_INFO.size() > 0) {
            // Always writes to the newest record, the one opened by the latest "shop" start; its
            // private fields are reachable here because it is the same class.
            ShopDetailData shop = SHOP_BRANCH_INFO.get(SHOP_BRANCH_INFO.size() -1);
            if(TAG.equals("id"))
                shop.SHOP_ID = Integer.valueOf(param);
            else if(TAG.equals("shop_name"))
                shop.SHOP_NAME = param;
            else if(TAG.equals("category_id"))
                shop.CATEGORY_ID = Integer.valueOf(param);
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
            else if(TAG.equals("shop_image_id"))
                shop.SHOP_IMAGE_ID = param;
            else if(TAG.equals("top_image_link")) {
                shop.SHOP_IMAGE_TARGET = param;
                if(shop.SHOP_IMAGE_TARGET.contains("http")){
                    shop.SHOP_IMAGE_TARGET = param;
                }else{
                    shop.SHOP_IMAGE_TARGET = "https://" + param;
                }
            }
            else if(TAG.equals("shop_reservation_url"))
                shop.Shop_RESERVATION_URL = param;
            else if(TAG.equals("shop_reservation_flag")){
                // Only the exact text "1" sets the flag; "0", "true" or an empty value all give
                // false.
                if(param.equals("1")) {
                    shop.Shop_RESERVATION_FLAG = true;
                }else{
                    shop.Shop_RESERVATION_FLAG = false;
                }
            }
        }
    }
    /**
     * Promotes the last collected record: its fields are copied into this object and it is removed
     * from the list, so with records [A, B, C] this object takes C's values and the branches
     * become [A, B]. An empty list makes get(-1) throw IndexOutOfBoundsException. The copied
     * record's own branch list is not carried over.
     */
    public void set_main_shop() {
        ShopDetailData shop = SHOP_BRANCH_INFO.get(SHOP_BRANCH_INFO.size() -1);
        SHOP_ID = shop.SHOP_ID;
        SHOP_NAME = shop.SHOP_NAME;
        CATEGORY_ID = shop.CATEGORY_ID;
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
        Shop_RESERVATION_URL = shop.Shop_RESERVATION_URL;
        Shop_RESERVATION_FLAG = shop.Shop_RESERVATION_FLAG;
        SHOP_BRANCH_INFO.remove(shop);
    }

    /**
     * Reverses the branch order by walking a ListIterator backwards from the end into a new list,
     * so [A, B] becomes [B, A]; with fewer than two entries the list is left in place. Run after
     * set_main_shop on [A, B, C], the branches end as [B, A].
     */
    public void sort_param() {
        if(SHOP_BRANCH_INFO.size() >= 2) {
            ArrayList<ShopDetailData> tmp = new ArrayList<ShopDetailData>();

            int size = SHOP_BRANCH_INFO.size();
            ListIterator<ShopDetailData> iter = SHOP_BRANCH_INFO.listIterator(size);

            while (iter.hasPrevious())
            {
                tmp.add(iter.previous());
            }
            // Clearing empties the old list object, so a reference obtained earlier from
            // getShop_Branch now shows no entries.
            SHOP_BRANCH_INFO.clear();
            SHOP_BRANCH_INFO = null;
            SHOP_BRANCH_INFO = tmp;
        }
    }
    public int getShop_ID() {return SHOP_ID;}
    public String getShop_Name() {return SHOP_NAME;}
    public int getCategory_ID() {return CATEGORY_ID;}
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
    public String getshop_reservation_url() {return Shop_RESERVATION_URL;}
    public boolean getshop_reservation_flag() {return Shop_RESERVATION_FLAG;}
    public float getShop_Longitude() {return SHOP_LONGITUDE;}
    public ArrayList<ShopDetailData> getShop_Branch() {return SHOP_BRANCH_INFO;}

    /**
     * Logs only names, this object's first and then each branch's, in the list's current order.
     */
    public void printAll() {
        Log.d(TAG, "SHOP_NAME " + SHOP_NAME);

        for(ShopDetailData branch : SHOP_BRANCH_INFO) {
            Log.d(TAG, "BRANCH_SHOP_NAME " + branch.SHOP_NAME);
        }
    }
}
