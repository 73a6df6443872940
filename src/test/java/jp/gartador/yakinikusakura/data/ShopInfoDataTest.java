/*
 * Checks that after sort_param and set_main_shop, shop 1 fills the main shop's fields and the
 * other two become branches.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoDataTest {

    private static String shop(int id, String name) {
        return "<resource><id>" + id + "</id><shop_name>" + name + "</shop_name>"
                + "<latitude>34.7</latitude><longitude>137.7</longitude></resource>";
    }

    @Test
    public void earliestShopBecomesMainAndTheOthersBranches() throws Exception {
        ShopInfoData info = new ShopInfoData();
        info.init_param();
        info.Parse("<root><shops>" + shop(1, "本店") + shop(2, "駅前店") + shop(3, "浜松店") + "</shops></root>");
        // sort_param must run before set_main_shop, which picks the main shop from the sorted
        // list.
        info.sort_param();
        info.set_main_shop();

        assertEquals(1, info.getShop_ID());
        assertEquals("本店", info.getShop_Name());
        // Coordinates are parsed as floats, hence the tolerance.
        assertEquals(34.7f, info.getShop_Latitude(), 0.001f);
        assertEquals(2, info.getShop_Branch().size());
        // Branches come out as 3 then 2.
        assertEquals(3, info.getShop_Branch().get(0).getShop_ID());
    }
}
