/*
 * Checks that each parse of a favourites reply, after init_param, fully replaces the shop IDs and
 * skips any non-numeric one.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDataListTest {

    @Test
    public void shopIdsReplaceTheListAndBadIdsAreDropped() throws Exception {
        FavoriteDataList list = new FavoriteDataList();
        list.init_param();
        list.Parse("<root><favorites><resource><shops_id>9</shops_id></resource></favorites></root>");
        // Without this reset the 9 from the first parse would still be in the list.
        list.init_param();
        list.Parse("<root><result>1</result><favorites><resource><shops_id>3</shops_id></resource>"
                + "<resource><shops_id>x</shops_id></resource><resource><shops_id>4</shops_id></resource></favorites></root>");

        // "x" is not a number, so only 3 and 4 are kept.
        assertEquals(2, list.getFavorite_Ids().size());
        assertTrue(list.getFavorite_Ids().contains(3));
        assertTrue(list.getFavorite_Ids().contains(4));
    }
}
