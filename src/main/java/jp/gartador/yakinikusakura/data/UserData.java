/*
 * Keeps the signed-in member's profile and unread markers, merged from each user reply by
 * set_param. Profile fields keep their last value from one parse to the next. The three unread id
 * lists are only appended to, which is why init_param has to empty them first. Screens then query
 * and clear the unread state with the check_, set_read_ and clear_ methods, and change profile
 * fields through the setters before an update.
 */
package jp.gartador.yakinikusakura.data;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * The member (USER_REGIST / USER_REQUEST / USER_CHECK_REQUEST / USER_UPDATE_REQUEST reply), held
 * in RootActivityImpl.user_data.
 * Reads the block <user>…</user> with the leaves id, name, gender, age, property_param1,
 * property_param2, birthday (yyyy/MM/dd), card_number, image_id, notice ("1" = on),
 * transfer_code, stamp_rank and stamp_addnum (the number of stamps already seen), and the lists
 * <unread_news>, <unread_coupons> and <unread_timelines>, each <resource><id>…</id></resource>.
 * Other leaves (language) are ignored. A leaf missing from the block keeps its value, so a reply
 * without the block leaves the user as it was; the id stays null until a block gives one.
 */
public class UserData extends XMLParser {

    /**
     * Boxed so that null can mean "no member yet", which 0 could not.
     */
    private Integer USER_ID = null;
    private String  USER_NAME = "";
    private String  USER_GENDER = "";
    private String  USER_AGE = "";
    private String  USER_ATTR1 = "";
    private String  USER_ATTR2 = "";
    private String  USER_BIRTH = "";
    private String  USER_CARD_NUMBER = "";
    private int     USER_IMAGE_ID;
    private boolean USER_NOTICE = false;
    private String  TRANSFER_CODE = "";
    /**
     * Stays "regular" until a reply carries stamp_rank.
     */
    private String  USER_STAMPRANK = "regular";
    private int     UNREAD_STAMP_ADDNUM;
    private ArrayList<Integer> UNREAD_NEWS_LIST = new ArrayList<Integer>();
    private ArrayList<Integer> UNREAD_COUPON_LIST = new ArrayList<Integer>();
    private ArrayList<Integer> UNREAD_TIMELINE_LIST = new ArrayList<Integer>();

    /**
     * Empties the three unread lists, which a parse appends to. Call it before parsing a reply
     * that holds them.
     */
    public void init_param() {
        // The scalar fields are left alone on purpose, so that a reply holding only the unread
        // lists does not blank the profile.
        UNREAD_NEWS_LIST = new ArrayList<Integer>();
        UNREAD_COUPON_LIST = new ArrayList<Integer>();
        UNREAD_TIMELINE_LIST = new ArrayList<Integer>();
    }

    @Override
    protected void set_param(String element, String TAG, String param) {
        try {
            // The user branch is tested first, so an id leaf inside user always sets USER_ID and
            // is never taken for an unread id.
            if (element.equals("user")) {
                if (TAG.equals("id"))
                    USER_ID = Integer.valueOf(param);
                else if (TAG.equals("name"))
                    USER_NAME = param;
                else if (TAG.equals("gender"))
                    USER_GENDER = param;
                else if (TAG.equals("age"))
                    USER_AGE = param;
                else if (TAG.equals("property_param1"))
                    USER_ATTR1 = param;
                else if (TAG.equals("property_param2"))
                    USER_ATTR2 = param;
                else if (TAG.equals("birthday"))
                    USER_BIRTH = param;
                else if (TAG.equals("card_number"))
                    USER_CARD_NUMBER = param;
                else if (TAG.equals("image_id"))
                    USER_IMAGE_ID = Integer.valueOf(param);
                else if (TAG.equals("notice"))
                    USER_NOTICE = param.equals("1");
                else if (TAG.equals("transfer_code"))
                    TRANSFER_CODE = param;
                else if (TAG.equals("stamp_rank"))
                    USER_STAMPRANK = param;
                else if (TAG.equals("stamp_addnum"))
                    UNREAD_STAMP_ADDNUM = Integer.valueOf(param);
            } else if (TAG.equals("id")) {
                // An id outside user goes to the list named by its element; an id under any other
                // element is dropped. Each id is appended, so a reply that sends the same id twice
                // stores it twice.
                if (element.equals("unread_news"))
                    UNREAD_NEWS_LIST.add(Integer.valueOf(param));
                else if (element.equals("unread_coupons"))
                    UNREAD_COUPON_LIST.add(Integer.valueOf(param));
                else if (element.equals("unread_timelines"))
                    UNREAD_TIMELINE_LIST.add(Integer.valueOf(param));
            }
        } catch (NumberFormatException e) {
            // A non-numeric value keeps the previous one and adds nothing to a list.
            e.printStackTrace();
        }
    }

    /** true while the news is unread. */
    public boolean check_unread_news(int news_id) {
        // The int is boxed, so contains compares by value.
        return UNREAD_NEWS_LIST.contains(news_id);
    }

    /** true while the coupon is unread. */
    public boolean check_unread_coupon(int coupon_id) {
        return UNREAD_COUPON_LIST.contains(coupon_id);
    }

    /** Marks the news read (open_news, news_unread_update). */
    public void set_read_news(int news_id) {
        // Integer.valueOf makes this call remove(Object) rather than remove(int index). With the
        // list [7, 3] and news_id 3 the value 3 is removed, whereas remove(3) would look for
        // position 3 and throw. Only the first matching entry goes, so a duplicated id would still
        // count as unread.
        UNREAD_NEWS_LIST.remove(Integer.valueOf(news_id));
    }

    /** Marks the coupon read (update_unread_coupon). */
    public void set_read_coupon(int coupon_id) {
        UNREAD_COUPON_LIST.remove(Integer.valueOf(coupon_id));
    }

    /** Marks every timeline entry read (update_unread_timeline). */
    public void clear_unread_timeline() {
        // A fresh list replaces the old one, so a list obtained earlier from
        // getUnread_Timeline_List keeps its ids.
        UNREAD_TIMELINE_LIST = new ArrayList<Integer>();
    }

    /**
     * Null until a user block with a numeric id has been parsed.
     */
    public Integer getUser_ID() {return USER_ID;}
    public String getUser_Name() {return USER_NAME;}
    public void setUser_Name(String name) {USER_NAME = name;}
    public String getUser_Gender() {return USER_GENDER;}
    public void setUser_Gender(String gender) {USER_GENDER = gender;}
    public String getUser_Age() {return USER_AGE;}
    public void setUser_Age(String age) {USER_AGE = age;}
    public String getUser_Attr1() {return USER_ATTR1;}
    public void setUser_Attr1(String attr) {USER_ATTR1 = attr;}
    public String getUser_Attr2() {return USER_ATTR2;}
    public void setUser_Attr2(String attr) {USER_ATTR2 = attr;}
    public String getUser_Birth() {return USER_BIRTH;}
    public void setUser_Birth(String birth) {USER_BIRTH = birth;}
    public String getUser_Card_Number() {return USER_CARD_NUMBER;}
    public int getUser_Image_ID() {return USER_IMAGE_ID;}
    public void setUser_Image_ID(int image_id) {USER_IMAGE_ID = image_id;}
    public boolean getUser_Notice() {return USER_NOTICE;}
    public void setUser_Notice(boolean notice) {USER_NOTICE = notice;}
    public String getTransfer_Code() {return TRANSFER_CODE;}
    public String getUser_StampRank() {return USER_STAMPRANK;}
    public int getUnread_Stamp_Addnum() {return UNREAD_STAMP_ADDNUM;}
    /** Sets the number of stamps already seen (unread_stamp_update). */
    public void setUnread_Stamp_Addnum(int addnum) {UNREAD_STAMP_ADDNUM = addnum;}
    /**
     * Returns the live list, so it can change after a later parse, but not after
     * clear_unread_timeline, which puts a new list in its place.
     */
    public ArrayList<Integer> getUnread_Timeline_List() {return UNREAD_TIMELINE_LIST;}
}
