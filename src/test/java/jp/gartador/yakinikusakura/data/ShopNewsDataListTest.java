/*
 * Checks how ShopNewsDataList parses news records and builds the favourites list from a set of
 * shop IDs.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopNewsDataListTest {

    /**
     * Two records: 31 has a full date and time, an image and targets; 30 has only a date, a
     * non-numeric image_id and no targets; favorite_news holds 99, which must not appear in the
     * news list.
     */
    private static final String REPLY = "<root><maintenance_flg>0</maintenance_flg><result>1</result><news>"
            + "<resource><id>31</id><shops_id>3</shops_id><title>新メニュー</title><content>本文</content>"
            + "<image_id>7</image_id><reserve_date>2015-04-01 10:00:00</reserve_date>"
            + "<target>対象</target><target_url>http://127.0.0.1/</target_url></resource>"
            + "<resource><id>30</id><shops_id>0</shops_id><title>全店</title><image_id>x</image_id>"
            + "<reserve_date>2015-03-20</reserve_date></resource>"
            + "</news><favorite_news><resource><id>99</id><shops_id>3</shops_id></resource></favorite_news></root>";

    @Test
    public void recordsSplitTheirDateAndMissingFieldsKeepDefaults() throws Exception {
        ShopNewsDataList list = new ShopNewsDataList();
        list.init_param();
        list.Parse(REPLY);

        assertEquals(2, list.getNewsListData().size());
        ShopNewsDataList.ShopNewsData first = list.getNewsListData().get(0);
        assertEquals(31, first.getNews_ID());
        // The date is split into year, month and day strings, with the zero padding kept.
        assertEquals("2015/04/01", first.getNews_Reserve_Year() + "/" + first.getNews_Reserve_Month() + "/" + first.getNews_Reserve_Day());
        assertEquals("http://127.0.0.1/", first.getNews_Target_Url());

        ShopNewsDataList.ShopNewsData second = list.getNewsListData().get(1);
        // A date with no time part still gives its day.
        assertEquals("20", second.getNews_Reserve_Day());
        // The non-numeric image_id leaves the default of 0.
        assertEquals(0, second.getNews_Img_ID());
        assertEquals("", second.getNews_Target());
        assertEquals("", second.getNews_Target_Url());
    }

    @Test
    public void favouriteListHoldsOnlyTheNewsOfFavouriteShops() throws Exception {
        ShopNewsDataList list = new ShopNewsDataList();
        list.init_param();
        list.Parse(REPLY);
        // The favourites list stays empty until set_favorite is called.
        assertEquals(0, list.getNewsFavoriteListData().size());

        list.set_favorite(new ArrayList<Integer>(Arrays.asList(3, 5)));
        // Only news 31 belongs to shop 3; 30 has shops_id 0 and 5 has no news.
        assertEquals(1, list.getNewsFavoriteListData().size());
        assertEquals(31, list.getNewsFavoriteListData().get(0).getNews_ID());

        // Passing null empties the favourites list.
        list.set_favorite(null);
        assertEquals(0, list.getNewsFavoriteListData().size());
    }
}
