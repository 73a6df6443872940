/*
 * Turns the menu reply into categories and the menus under them. start_param_set opens a blank
 * record whenever a menu_categories or menus resource starts, and set_param writes each leaf into
 * the newest record of that kind. Categories are kept as two lists that share one index, and the
 * menus as one flat list. getShopMenuDataList joins them by category id when a screen asks for one
 * spinner position. init_param must run first, or a second parse appends to the first.
 */
package jp.gartador.yakinikusakura.data;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * The app's menu (MENU_REQUEST reply), held in RootActivityImpl.menu_list.
 * Reads <menu_categories><resource>…</resource></menu_categories> with the leaves id and name, and
 * <menus><resource>…</resource></menus> with the leaves id, menu_categories_id, title, content,
 * image_id, detail_flag ("1" = the row opens a detail page), detail_title, detail_image_id,
 * detail_subtitle, detail_content, target and target_url. Missing leaves keep 0, false or "".
 * Categories and menus keep the reply's order (the server sends them in display order); other
 * leaves such as sort_order are ignored.
 */
public class ShopMenuDataList extends XMLParser {

    /**
     * One menu row. Its fields are written only by the enclosing parser, since they are private
     * and there are no setters.
     */
    public class ShopMenuData
    {
        private int     MENU_ID;
        private int     MENU_CATEGORY_ID;
        private int     MENU_IMG_ID;
        private boolean MENU_DETAIL = false;
        private String  MENU_TITLE = "";
        private String  MENU_TEXT = "";
        private String  MENU_DETAIL_TITLE = "";
        private int     MENU_DETAIL_IMG_ID;
        private String  MENU_DETAIL_SUBTEXT = "";
        private String  MENU_DETAIL_TEXT = "";
        private String  MENU_TARGET = "";
        private String  MENU_TARGET_URL = "";

        public int getMenu_ID() {return MENU_ID;}
        public int getMenu_Img_ID() {return MENU_IMG_ID;}
        public boolean getMenu_Detail() {return MENU_DETAIL;}
        public String getMenu_Title() {return MENU_TITLE;}
        public String getMenu_Text() {return MENU_TEXT;}
        public String getMenu_Detail_Title() {return MENU_DETAIL_TITLE;}
        public int getMenu_Detail_Img_Id() {return MENU_DETAIL_IMG_ID;}
        public String getMenu_Detail_SubText() {return MENU_DETAIL_SUBTEXT;}
        public String getMenu_Detail_Text() {return MENU_DETAIL_TEXT;}
        public String getMenu_Target() {return MENU_TARGET;}
        public String getMenu_Target_Url() {return MENU_TARGET_URL;}
    }

    /**
     * CATEGORY_IDS and CATEGORY_NAMES always grow together in start_param_set, so index i of both
     * describes the same category and the two sizes stay equal.
     */
    private ArrayList<Integer> CATEGORY_IDS = new ArrayList<Integer>();
    private ArrayList<String> CATEGORY_NAMES = new ArrayList<String>();
    private ArrayList<ShopMenuData> MENU_LIST = new ArrayList<ShopMenuData>();

    /**
     * Call before each parse; categories and menus start empty again.
     */
    public void init_param() {
        CATEGORY_IDS = new ArrayList<Integer>();
        CATEGORY_NAMES = new ArrayList<String>();
        MENU_LIST = new ArrayList<ShopMenuData>();
    }

    @Override
    protected void start_param_set(String element) {
        // The blank entries are placeholders that set_param overwrites by index; a category whose
        // id never arrives keeps id 0.
        if (element.equals("menu_categories")) {
            CATEGORY_IDS.add(0);
            CATEGORY_NAMES.add("");
        } else if (element.equals("menus")) {
            MENU_LIST.add(new ShopMenuData());
        }
    }

    @Override
    protected void set_param(String element, String TAG, String param) {
        try {
            // The size check makes a leaf that comes before any resource start do nothing instead
            // of indexing position -1.
            if (element.equals("menu_categories") && CATEGORY_IDS.size() > 0) {
                int last = CATEGORY_IDS.size() - 1;
                if (TAG.equals("id")) {
                    CATEGORY_IDS.set(last, Integer.valueOf(param));
                } else if (TAG.equals("name")) {
                    CATEGORY_NAMES.set(last, param);
                }
            } else if (element.equals("menus") && MENU_LIST.size() > 0) {
                ShopMenuData menu = MENU_LIST.get(MENU_LIST.size() - 1);
                // id, menu_categories_id, image_id and detail_image_id go through Integer.valueOf,
                // so a non-numeric value throws and the field keeps its previous value (0 for a
                // new row).
                if (TAG.equals("id"))
                    menu.MENU_ID = Integer.valueOf(param);
                else if (TAG.equals("menu_categories_id"))
                    menu.MENU_CATEGORY_ID = Integer.valueOf(param);
                else if (TAG.equals("image_id"))
                    menu.MENU_IMG_ID = Integer.valueOf(param);
                else if (TAG.equals("detail_flag"))
                    menu.MENU_DETAIL = param.equals("1");
                else if (TAG.equals("title"))
                    menu.MENU_TITLE = param;
                else if (TAG.equals("content"))
                    menu.MENU_TEXT = param;
                else if (TAG.equals("detail_title"))
                    menu.MENU_DETAIL_TITLE = param;
                else if (TAG.equals("detail_image_id"))
                    menu.MENU_DETAIL_IMG_ID = Integer.valueOf(param);
                else if (TAG.equals("detail_subtitle"))
                    menu.MENU_DETAIL_SUBTEXT = param;
                else if (TAG.equals("detail_content"))
                    menu.MENU_DETAIL_TEXT = param;
                else if (TAG.equals("target"))
                    menu.MENU_TARGET = param;
                else if (TAG.equals("target_url"))
                    menu.MENU_TARGET_URL = param;
            }
        } catch (NumberFormatException e) {
            // A non-numeric id keeps 0.
            e.printStackTrace();
        }
    }

    /**
     * The category names in display order; the spinner position is the index.
     */
    public ArrayList<String> getShopMenuCategoryList() {
        return CATEGORY_NAMES;
    }

    /**
     * Unlike getShopMenuDataList, this has no range check: an index outside the list throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public String getShopMenuCategory(int index) {
        return CATEGORY_NAMES.get(index);
    }

    /**
     * The menus of the category at spinner position index, in display order. An index with no
     * category gives an empty list.
     */
    public ArrayList<ShopMenuData> getShopMenuDataList(int index) {
        ArrayList<ShopMenuData> list = new ArrayList<ShopMenuData>();
        // A negative index or one past the end returns the empty list built above, so the caller
        // can always loop over the result.
        if (index < 0 || index >= CATEGORY_IDS.size()) {
            return list;
        }
        // Matching is by category id, not by position. With CATEGORY_IDS [5, 9] and index 1, every
        // menu whose menu_categories_id is 9 is collected, in MENU_LIST order. A menu whose
        // category id matches no category is never returned.
        int category_id = CATEGORY_IDS.get(index);
        for (ShopMenuData menu : MENU_LIST) {
            if (menu.MENU_CATEGORY_ID == category_id) {
                list.add(menu);
            }
        }
        return list;
    }
}
