/*
 * Turns the news reply into a list of records and derives the favourite tab's subset from it.
 * start_param_set adds an empty record for each news resource, and set_param fills the newest one
 * leaf by leaf. set_favorite then filters the whole list by a set of shop ids into a second list.
 * That second list is only rebuilt when set_favorite is called, so after a parse it stays empty
 * until the caller runs set_favorite.
 */
package jp.gartador.yakinikusakura.data;

import java.util.ArrayList;

import jp.gartador.yakinikusakura.xml.XMLParser;

/**
 * The news of the app and its shops (NEWS_REQUEST / NEWS_FIRST_REQUEST reply), held in
 * RootActivityImpl.news_list.
 * Reads <news><resource>…</resource></news> with the leaves id, shops_id, title, content,
 * image_id, reserve_date (yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, split into year, month and day as
 * sent), target and target_url. Missing leaves keep 0 or "". Records keep the reply's order (the
 * server sends the newest first). Other elements are ignored: the favourite tab's list is built
 * here by set_favorite from each record's shops_id (app-wide
 * news has shops_id 0 and belongs to no shop).
 */
public class ShopNewsDataList extends XMLParser {

    /**
     * One news entry. The reserve date is kept as three strings, so a month or day keeps any
     * leading zero the server sent.
     */
    public class ShopNewsData
    {
        private int    NEWS_ID;
        private int    NEWS_SHOP_ID;
        private int    NEWS_IMG_ID;
        private String NEWS_TITLE = "";
        private String NEWS_TEXT = "";
        private String NEWS_TARGET = "";
        private String NEWS_TARGET_URL = "";
        private String NEWS_RESERVE_YEAR = "";
        private String NEWS_RESERVE_MONTH = "";
        private String NEWS_RESERVE_DAY = "";

        public int getNews_ID() {return NEWS_ID;}
        public int getNews_Img_ID() {return NEWS_IMG_ID;}
        public String getNews_Title() {return NEWS_TITLE;}
        public String getNews_Text() {return NEWS_TEXT;}
        public String getNews_Target() {return NEWS_TARGET;}
        public String getNews_Target_Url() {return NEWS_TARGET_URL;}
        public String getNews_Reserve_Year() {return NEWS_RESERVE_YEAR;}
        public String getNews_Reserve_Month() {return NEWS_RESERVE_MONTH;}
        public String getNews_Reserve_Day() {return NEWS_RESERVE_DAY;}
    }

    /**
     * NEWS_LIST holds every parsed record. NEWS_FAVORITE_LIST holds references to some of those
     * same objects, not copies.
     */
    private ArrayList<ShopNewsData> NEWS_LIST = new ArrayList<ShopNewsData>();
    private ArrayList<ShopNewsData> NEWS_FAVORITE_LIST = new ArrayList<ShopNewsData>();

    /**
     * Call before each parse; both lists start empty again.
     */
    public void init_param() {
        NEWS_LIST = new ArrayList<ShopNewsData>();
        NEWS_FAVORITE_LIST = new ArrayList<ShopNewsData>();
    }

    @Override
    protected void start_param_set(String element) {
        // A resource of any other element adds nothing, so set_param below finds no record to fill
        // for it.
        if (element.equals("news")) {
            NEWS_LIST.add(new ShopNewsData());
        }
    }

    @Override
    protected void set_param(String element, String TAG, String param) {
        // Leaves outside news, or before the first news resource starts, are dropped here so the
        // get on the last index cannot fail.
        if (!element.equals("news") || NEWS_LIST.size() == 0) {
            return;
        }
        ShopNewsData news = NEWS_LIST.get(NEWS_LIST.size() - 1);
        try {
            if (TAG.equals("id")) {
                news.NEWS_ID = Integer.valueOf(param);
            } else if (TAG.equals("shops_id")) {
                news.NEWS_SHOP_ID = Integer.valueOf(param);
            } else if (TAG.equals("image_id")) {
                news.NEWS_IMG_ID = Integer.valueOf(param);
            } else if (TAG.equals("title")) {
                news.NEWS_TITLE = param;
            } else if (TAG.equals("content")) {
                news.NEWS_TEXT = param;
            } else if (TAG.equals("target")) {
                news.NEWS_TARGET = param;
            } else if (TAG.equals("target_url")) {
                news.NEWS_TARGET_URL = param;
            } else if (TAG.equals("reserve_date")) {
                // Everything after the first space is cut off, and the date part is split on '-'.
                // "yyyy-MM-dd HH:mm:ss" becomes three parts, year, month and day in that order. A
                // value that does not give exactly three parts, such as one with no '-', leaves
                // the three fields as they were.
                String[] date = param.trim().split(" ")[0].split("-");
                if (date.length == 3) {
                    news.NEWS_RESERVE_YEAR = date[0];
                    news.NEWS_RESERVE_MONTH = date[1];
                    news.NEWS_RESERVE_DAY = date[2];
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric id keeps 0.
            e.printStackTrace();
        }
    }

    /**
     * Builds the favourite tab's list: the parsed news whose shop is one of favorite_shop_ids (the
     * ids of RootActivityImpl.favorite_list). Call it after each news parse and after the
     * favourites change; null gives an empty list.
     */
    public void set_favorite(ArrayList<Integer> favorite_shop_ids) {
        // A new list is built and then swapped in, so a list handed out by an earlier
        // getNewsFavoriteListData call is not changed.
        ArrayList<ShopNewsData> list = new ArrayList<ShopNewsData>();
        if (favorite_shop_ids != null) {
            for (ShopNewsData news : NEWS_LIST) {
                // The int shop id is boxed for contains, so it is compared by value; app-wide news
                // with shop id 0 matches only if 0 is in the given ids.
                if (favorite_shop_ids.contains(news.NEWS_SHOP_ID)) {
                    list.add(news);
                }
            }
        }
        NEWS_FAVORITE_LIST = list;
    }

    public ArrayList<ShopNewsData> getNewsListData() {
        return NEWS_LIST;
    }

    public ArrayList<ShopNewsData> getNewsFavoriteListData() {
        return NEWS_FAVORITE_LIST;
    }
}
