/*
 * Checks StampData's XML parsing under Robolectric: one test reads the stamp grid for each rank
 * and the sheet image each grid maps to, the other reads the stamp history entries; each test
 * calls its own init method before Parse.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StampDataTest {

    @Test
    public void sheetAndSlotsFollowTheRankAndFallBackToFiveByFive() throws Exception {
        StampData stamps = new StampData();
        stamps.init_base_param();
        // A grid is written as columns×rows. Gold's grid has its own sheet, while silver's 7×7 has
        // none and bronze is absent.
        stamps.Parse("<root><stamp>3×3</stamp><stamp_gold_seet>5×10</stamp_gold_seet>"
                + "<stamp_silver_seet>7×7</stamp_silver_seet></root>");

        // The plain stamp grid 3×3 gives 3 × 3 = 9 slots, returned as a string.
        assertEquals("9", stamps.getStamp_Use());
        assertEquals("stamp/stampcard_base3_3.png", stamps.get_stamp_sheet(null));
        assertEquals("stamp/stampcard_base5_10_gold.png", stamps.get_stamp_sheet("gold"));
        // Silver's 7×7 is expected to fall back to the 5×5 sheet, and bronze, absent from the XML,
        // gets the 5×5 sheet as well.
        assertEquals("stamp/stampcard_base5_5_silver.png", stamps.get_stamp_sheet("silver"));
        assertEquals("stamp/stampcard_base5_5_bronze.png", stamps.get_stamp_sheet("bronze"));
        // Choosing gold switches the slot count to its 5×10, so 50.
        stamps.set_use_stamp("gold");
        assertEquals("50", stamps.getStamp_Use());
    }

    @Test
    public void eachStampKeepsItsAuthorAndShortDate() throws Exception {
        StampData stamps = new StampData();
        stamps.init_param();
        stamps.Parse("<root><resource><author>install</author><created>2015-03-07 18:30:00</created></resource>"
                + "<resource><author>beacon.4</author><created>2015-03-09 12:00:00</created></resource></root>");

        assertEquals(2, stamps.getStamp_Dat_Size());
        // getStamp_Dat_List returns the author of the entry at that index, here the second
        // resource.
        assertEquals("beacon.4", stamps.getStamp_Dat_List(1));
        assertEquals("install", stamps.getStamp_Data(0).getStamp_Author());
        // The created time 2015-03-09 12:00:00 is expected shortened to month/day, 03/09.
        assertEquals("03/09", stamps.getStamp_Data(1).getStamp_Created());
    }
}
