/*
 * Turns a parsed application-settings document into typed fields by overriding the two XMLParser
 * hooks. start_param_set appends an empty TopImage whenever a "top_images" section opens.
 * set_param routes each name/value pair by its section: "root" pairs become flags, URLs and ids,
 * "top_images" pairs fill the newest TopImage, and "first_shop" pairs set the logo and homepage
 * link. init_param empties only the image list, so it is the step to run before a new parse, and
 * do_image_sort orders that list by its sort values afterwards.
 */
package jp.gartador.yakinikusakura.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import jp.gartador.yakinikusakura.xml.XMLParser;

public class AppData extends XMLParser {

    public String TAG = "AppData";
    private String APP_NAME = "";
    private boolean APP_COUPON_USE;
    private boolean APP_RESERVE_USE;
    private String APP_RESERVE_URL = "";
    private String APP_RESERVE_TEL = "";
    private String APP_INTRODUCE_URL = "";
    private boolean APP_CATEGORY_SHOP;
    private boolean APP_ATTR_REQUIRE = false;
    private boolean APP_ATTR_USE = false;
    private String APP_PROPERTY_TITLE_1 = "";
    private String APP_PROPERTY_TITLE_2 = "";
    /**
     * These stay null until a comma-separated choice list is parsed, so callers must expect null
     * when the setting is absent or holds a single value.
     */
    private ArrayList<String> APP_PROPERTY_CHOICE1 = null;
    private ArrayList<String> APP_PROPERTY_CHOICE2 = null;
    private boolean APP_PAYMENT_USE = false;
    private String APP_LOGO ="";
    private String APP_LINK_HOMEPAGE = "";
    private String APP_PAYMENT_URL = "";
    private String APP_PAYMENT_ID = "";
    private String APP_PAYMENT_SECRET = "";
    private boolean APP_BIZZ_PALETTE_STORE = false;
    private boolean APP_FAVORITE_USE = false;
    private boolean APP_INTRODUCTION_USE = false;
    private boolean APP_iBEACON_USE = false;
    private int APP_IBEACON_STAMPS = 0;
    private String APP_BASE_THEMA = "";
    private String TOP_TOPRIGHT_ID = "";
    private String TOP_BOTTOMCENTER_ID = "";
    private boolean APP_STAMP_USE = false;
    /**
     * set_param fills the last element of this list, so start_param_set must have added an element
     * first, or "top_images" pairs are dropped by the size check.
     */
    private ArrayList<TopImage> TOP_IMAGES_DATA = new ArrayList<TopImage>();

    public static final int ON_VALUE = 1;

    /**
     * Replaces the image list with a fresh empty one. Scalar settings such as APP_NAME or
     * APP_STAMP_USE keep their previous values, so a second parse only overwrites the keys it
     * contains. A list handed out earlier by getTop_Images_Data is emptied too, since the old list
     * is cleared before it is dropped.
     */
    public void init_param() {
        if (TOP_IMAGES_DATA != null) {
            TOP_IMAGES_DATA.clear();
            TOP_IMAGES_DATA = null;
        }
        TOP_IMAGES_DATA = new ArrayList<TopImage>();
    }

    @Override
    protected void start_param_set(String start_param) {
        // Each opening of a "top_images" section adds one blank entry; other section names add
        // nothing here.
        if (start_param.equals("top_images")) {
            TOP_IMAGES_DATA.add(new TopImage());
        }
    }

    @Override
    protected void set_param(String start_param, String param, String value) {

        // Every conversion error is caught below, such as Integer.valueOf on "abc" or a null value
        // reaching equals. A bad pair therefore leaves its field unchanged, and this call returns
        // normally.
        try {

            if (start_param.equals("root")) {
                if (param.equals("app_name")) {
                    APP_NAME = value;
                }else if (param.equals("coupon")) {
                    // Any nonzero number enables coupons: "0" gives false, "1" or "2" give true,
                    // and non-numeric text throws and keeps the old value.
                    int coupon_use = Integer.valueOf(value);
                    if (coupon_use == 0) {
                        APP_COUPON_USE =  false;
                    } else {
                        APP_COUPON_USE = true;
                    }
                }else if (param.equals("reserve")) {
                    int reserve_use = Integer.valueOf(value);
                    if (reserve_use == 0) {
                        APP_RESERVE_USE =  false;
                    } else {
                        APP_RESERVE_USE = true;
                    }
                }else if (param.equals("reserve_url")) {
                    Log.d(TAG, "reserve_url " + value);
                    APP_RESERVE_URL = value;
                    if (value.contains("http")) {
                        APP_RESERVE_URL = value;
                    } else {
                        APP_RESERVE_URL = "https://" + value;
                    }
                }else if (param.equals("reserve_tel")) {
                    APP_RESERVE_TEL = value;
                }else if (param.equals("introduction_url")) {
                    APP_INTRODUCE_URL = value;
                }else if (param.equals("users_property_on")) {
                    // Only an exact "0" disables attributes; any other text, including "" or
                    // "false", enables them.
                    if (value.equals("0")) {
                        APP_ATTR_USE = false;
                    } else {
                        Log.d(TAG, "true");
                        APP_ATTR_USE = true;
                    }
                }else if (param.equals("users_property_require")) {
                    if (value.equals("1")) {
                        APP_ATTR_REQUIRE = true;
                    } else {
                        APP_ATTR_REQUIRE = false;
                    }
                }else if (param.equals("users_property_param1_name")) {
                    APP_PROPERTY_TITLE_1 = value;
                }else if (param.equals("users_property_param2_name")) {
                    APP_PROPERTY_TITLE_2 = value;
                }else if (param.equals("users_property_param1_values")) {
                    Log.d(TAG, value);
                    // A single value without a comma is ignored and leaves the list as it was.
                    // String.split drops trailing empty pieces, so "A,B,," yields [A, B], while an
                    // empty middle piece stays: "A,,B" yields [A, "", B].
                    if (value.contains(",")) {
                        String[] params = value.split(",");
                        APP_PROPERTY_CHOICE1 = new ArrayList<String>(Arrays.asList(params));
                    }
                }else if (param.equals("users_property_param2_values")) {
                    Log.d(TAG, value);
                    if (value.contains(",")) {
                        String[] params = value.split(",");
                        APP_PROPERTY_CHOICE2 = new ArrayList<String>(Arrays.asList(params));
                    }
                }else if (param.equals("payment_on")) {
                    if (value.equals("1")) {
                        Log.d(TAG, "param on " + value);
                        APP_PAYMENT_USE = true;
                    } else {
                        Log.d(TAG, "param off " + value);
                        APP_PAYMENT_USE = false;
                    }
                }else if (param.equals("payment_url")) {
                    APP_PAYMENT_URL = value;
                    // The same prefix rule as reserve_url applies to the payment address.
                    if (APP_PAYMENT_URL.contains("http")) {
                        APP_PAYMENT_URL = value;
                    } else {
                        APP_PAYMENT_URL = "https://" + value;
                    }
                }else if (param.equals("payment_client_id")) {
                    APP_PAYMENT_ID = value;
                }else if (param.equals("payment_client_secret")) {
                    APP_PAYMENT_SECRET = value;
                }else if (param.equals("favorite_shop_flag")) {
                    if (value.equals("1")) {
                        APP_FAVORITE_USE = true;
                    } else {
                        APP_FAVORITE_USE = false;
                    }
                }else if (param.equals("favorite_shop_category_flag")) {
                    if (value.equals("1")) {
                        APP_CATEGORY_SHOP = true;
                    } else {
                        APP_CATEGORY_SHOP = false;
                    }
                }else if (param.equals("introduction")) {
                    if (value.equals("1")) {
                        APP_INTRODUCTION_USE = true;
                    } else {
                        APP_INTRODUCTION_USE = false;
                    }
                }else if (param.equals("ibeacon_flag")) {
                    if (value.equals("1")) {
                        APP_iBEACON_USE = true;
                    } else {
                        APP_iBEACON_USE = false;
                    }
                }else if (param.equals("theme_id")) {
                    APP_BASE_THEMA = value;
                }else if (param.equals("button_id1")) {
                    TOP_TOPRIGHT_ID = value;
                }else if (param.equals("button_id2")) {
                    TOP_BOTTOMCENTER_ID = value;
                }else if (param.equals("ibeacon_stamps")) {
                    // Non-numeric text throws here and leaves the previous stamp count, which
                    // starts at 0.
                    APP_IBEACON_STAMPS = Integer.valueOf(value);
                }else if (param.equals("rankup_stamp_on")) {
                    // Only "1" changes this flag, and any other value leaves it as it was. Because
                    // init_param does not reset it, a true stays true while the object lives.
                    if (value.equals("1")) {
                        APP_STAMP_USE = true;
                    }
                } else if (param.equals("biz_palette_store_on")){
                    if (value.equals("1")) {
                        APP_BIZZ_PALETTE_STORE = true;
                    } else {
                        APP_BIZZ_PALETTE_STORE = false;
                    }
                }
            } else if (start_param.equals("top_images")) {
                // Pairs that arrive before any "top_images" start are skipped rather than throwing
                // on get(-1).
                if (TOP_IMAGES_DATA.size() > 0) {
                    // Fields go into the most recently added entry, so each image's data must
                    // follow its own section start.
                    TopImage image = TOP_IMAGES_DATA.get(TOP_IMAGES_DATA.size() - 1);
                    if (param.equals("image_id")) {
                        // A non-numeric image_id throws, is caught, and leaves TOP_IMAGE_ID at 0
                        // for this entry.
                        image.setTop_Image_ID(Integer.valueOf(value));
                    } else if (param.equals("content")) {
                        image.setTop_Content(value);
                    } else if (param.equals("target")) {
                        image.setImage_Target(value);
                    } else if (param.equals("target_url")) {
                        image.setImage_Target_Url(value);
                    } else if (param.equals("sort_order")) {
                        // The sort value is stored as text and is parsed only when do_image_sort
                        // compares entries.
                        image.setSort_ID(value);
                    }
                }
            } else if (start_param.equals("first_shop")) {
                // Only "logo" and "link" are read from "first_shop"; other names and unknown
                // sections are ignored.
                if (param.equals("logo")) {
                    APP_LOGO = value;
                } else if (param.equals("link")) {
                    APP_LINK_HOMEPAGE = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getApp_Name() {
        return APP_NAME;
    }

    public boolean getApp_Coupon_Use() {
        return APP_COUPON_USE;
    }

    public boolean getApp_Reserve_Use() {
        return APP_RESERVE_USE;
    }

    public String getApp_Resrve_Url() {
        return APP_RESERVE_URL;
    }

    public String getApp_Resrve_Tel() {
        return APP_RESERVE_TEL;
    }

    public String getApp_Introduce_Url() {
        return APP_INTRODUCE_URL;
    }

    public boolean getAPP_CATEGORY_SHOP() {
        return APP_CATEGORY_SHOP;
    }

    public boolean getApp_Attr_Use() {
        return APP_ATTR_USE;
    }

    public boolean getApp_Attr_Require() {
        return APP_ATTR_REQUIRE;
    }

    public String getApp_Property_Title1() {
        return APP_PROPERTY_TITLE_1;
    }

    public String getApp_Property_Title2() {
        return APP_PROPERTY_TITLE_2;
    }

    public ArrayList<String> getApp_Property_Choice1() {
        return APP_PROPERTY_CHOICE1;
    }

    public ArrayList<String> getApp_Property_Choice2() {
        return APP_PROPERTY_CHOICE2;
    }

    public boolean getApp_Payment_Use() { return APP_PAYMENT_USE; }

    public String getApp_Payment_Url() {
        return APP_PAYMENT_URL;
    }

    public String getApp_Payment_ID() {
        return APP_PAYMENT_ID;
    }

    public String getApp_Payment_Secret() {
        return APP_PAYMENT_SECRET;
    }

    //店舗のカテゴリを利用する場合はお気に入りも利用する
    public boolean getApp_Favorite_Use() {
        // Category mode forces true regardless of the other flags. Otherwise favorites need both
        // APP_ATTR_USE and APP_FAVORITE_USE: attr=true with favorite=true gives true, but
        // attr=false gives false even when favorite=true.
        if (APP_CATEGORY_SHOP == true) {
            return true;
        } else {
            if (APP_ATTR_USE == false) {
                return false;
            } else {
                return APP_FAVORITE_USE;
            }
        }
    }

    public boolean getApp_Introduction_Use() { return APP_INTRODUCTION_USE; }

    public boolean getApp_iBeacon_Use() {
        return APP_iBEACON_USE;
    }

    public int getApp_iBeacon_Stamps() {
        return APP_IBEACON_STAMPS;
    }


    public String getApp_Base_Thema() {
        return APP_BASE_THEMA;
    }

    public String getTop_Topright_ID() {
        return TOP_TOPRIGHT_ID;
    }

    public boolean getAPP_BIZZ_PALETTE_STORE() {
        return APP_BIZZ_PALETTE_STORE;
    }

    public String getTop_BottomCenter_ID() {
        return TOP_BOTTOMCENTER_ID;
    }

    /**
     * Returns the stored list itself, so later calls to do_image_sort and init_param change what
     * earlier callers hold.
     */
    public ArrayList<TopImage> getTop_Images_Data() {
        return TOP_IMAGES_DATA;
    }

    public boolean getApp_Stamp_Use() { return APP_STAMP_USE; }

    public String getAPP_LOGO() { return APP_LOGO; }

    public String getAPP_LINK_HOMEPAGE() { return APP_LINK_HOMEPAGE; }

    /**
     * One top-screen image entry. Its setters are private, so only the enclosing AppData fills
     * entries and outside code can only read them. Fields stay null or 0 until the matching pair
     * arrives.
     */
    public class TopImage {
        private String IMAGE_TARGET;
        private String SORT_ID;
        private int TOP_IMAGE_ID;
        private String TOP_CONTENT;
        private String IMAGE_TARGET_URL;

        private void setImage_Target(String value) {IMAGE_TARGET = value;}
        public String getImage_Target() {
            return IMAGE_TARGET;
        }

        private void setSort_ID(String value) {
            SORT_ID = value;
        }
        public String getSort_ID() {
            return SORT_ID;
        }

        private void setTop_Image_ID(int value) {
            TOP_IMAGE_ID = value;
        }
        public int getTop_Image_ID() {
            return TOP_IMAGE_ID;
        }

        private void setTop_Content(String value) {
            TOP_CONTENT = value;
        }
        public String getTop_Content() {
            return TOP_CONTENT;
        }

        private void setImage_Target_Url(String value) {IMAGE_TARGET_URL = value;}
        public String getImage_Target_Url(){
            return IMAGE_TARGET_URL;
        }

    }

    public class ShopCategory {
        private String category;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }
    }

    // Sorts top images in ascending sort order
    class TopImageComparator implements Comparator<TopImage> {
        ArrayList<TopImage> base;
        public TopImageComparator(ArrayList<TopImage> menus) {
            this.base = menus;
        }

        @Override
        public int compare(TopImage a, TopImage b) {
            // -(b - a) equals a - b, so smaller sort values come first: with a=2 and b=5 the
            // result is -3, and a is placed before b. A null or non-numeric SORT_ID throws
            // NumberFormatException out of the sort.
            return -(Integer.valueOf(b.SORT_ID) - Integer.valueOf(a.SORT_ID));
        }
    }

    /**
     * Sorts the stored list in place. With zero or one entry nothing is compared, so an unparsable
     * sort value in a lone entry never throws. Collections.sort is stable, so entries with equal
     * sort values keep their parse order.
     */
    public void do_image_sort() {
        if (TOP_IMAGES_DATA.size() > 1) {
            TopImageComparator comparator = new TopImageComparator(TOP_IMAGES_DATA);
            Collections.sort(TOP_IMAGES_DATA, comparator);
        }

    }

    /**
     * Writes the reservation, theme and button settings and every top image to the debug log; the
     * payment and attribute settings are not printed.
     */
    public void printAll() {

        Log.d(TAG, "APP_COUPON_USE " + String.valueOf(APP_COUPON_USE));
        Log.d(TAG, "APP_RESERVE_USE " + String.valueOf(APP_RESERVE_USE));
        Log.d(TAG, "APP_RESERVE_URL " + APP_RESERVE_URL);
        Log.d(TAG, "APP_RESERVE_TEL " + APP_RESERVE_TEL);
        Log.d(TAG, "APP_INTRODUCE_URL " + APP_INTRODUCE_URL);
        Log.d(TAG, "APP_BASE_THEMA " + APP_BASE_THEMA);
        Log.d(TAG, "TOP_TOPRIGHT_ID " + TOP_TOPRIGHT_ID);
        Log.d(TAG, "TOP_BOTTOMCENTER_ID " + TOP_BOTTOMCENTER_ID);

        for (TopImage image : TOP_IMAGES_DATA) {
            Log.d(TAG, "IMAGE_TARGET " + image.IMAGE_TARGET);
            Log.d(TAG, "IMAGE_TARGET_URL " + image.IMAGE_TARGET_URL);
            Log.d(TAG, "SORT_ID " + image.SORT_ID);
            Log.d(TAG, "TOP_IMAGE_ID " + String.valueOf(image.TOP_IMAGE_ID));
            Log.d(TAG, "TOP_CONTENT " + image.TOP_CONTENT + "\n");
        }
    }
}
