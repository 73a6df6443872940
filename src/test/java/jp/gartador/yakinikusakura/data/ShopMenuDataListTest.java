/*
 * Checks that ShopMenuDataList groups menus by the spinner position of their category and gives
 * missing fields defaults.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopMenuDataListTest {

    @Test
    public void menusAreGroupedByTheCategoryAtEachSpinnerPosition() throws Exception {
        ShopMenuDataList list = new ShopMenuDataList();
        list.init_param();
        // Before any parse, a position still returns an empty list rather than failing.
        assertEquals(0, list.getShopMenuDataList(0).size());

        list.Parse("<root><result>1</result><menu_categories>"
                + "<resource><id>5</id><name>肉</name></resource><resource><id>2</id><name>飲物</name></resource>"
                + "</menu_categories><menus>"
                + "<resource><id>7</id><menu_categories_id>2</menu_categories_id><title>ビール</title></resource>"
                + "<resource><id>8</id><menu_categories_id>5</menu_categories_id><title>カルビ</title>"
                + "<detail_flag>1</detail_flag><detail_subtitle>上</detail_subtitle><detail_content>説明</detail_content>"
                + "<target>予約</target></resource>"
                + "</menus></root>");

        // Categories keep reply order: 5 at position 0, 2 at position 1, so a menu's category ID
        // is mapped to that position.
        assertEquals(2, list.getShopMenuCategoryList().size());
        assertEquals("飲物", list.getShopMenuCategory(1));
        assertEquals(8, list.getShopMenuDataList(0).get(0).getMenu_ID());
        // A detail_flag of 1 reads as true.
        assertTrue(list.getShopMenuDataList(0).get(0).getMenu_Detail());
        ShopMenuDataList.ShopMenuData drink = list.getShopMenuDataList(1).get(0);
        assertEquals("ビール", drink.getMenu_Title());
        assertFalse(drink.getMenu_Detail());
        // Missing target fields come back empty rather than null.
        assertEquals("", drink.getMenu_Target());
        assertEquals("", drink.getMenu_Target_Url());
        // A position with no category gives an empty list.
        assertEquals(0, list.getShopMenuDataList(2).size());
    }
}
