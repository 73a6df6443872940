/*
 * Checks that reservations sort by date and that only one per day is kept, the most recently
 * modified one.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReserveDataListTest {

    /**
     * Builds one reservation record with its date, start time and modification time.
     */
    private static String reserve(int id, String date, String start, String modified) {
        return "<resource><id>" + id + "</id><content>c" + id + "</content><reserve_date>" + date
                + "</reserve_date><reserve_time_start>" + start + "</reserve_time_start><modified>"
                + modified + "</modified></resource>";
    }

    @Test
    public void sortedReservationsKeepTheLatestModifiedOneADay() throws Exception {
        ReserveDataList list = new ReserveDataList();
        list.init_param();
        list.Parse("<root>"
                + reserve(1, "2015-05-02", "18:00:00", "2015-04-01 10:00:00")
                + reserve(2, "2015-05-01", "19:30:00", "2015-04-01 10:00:00")
                + reserve(3, "2015-05-02", "20:00:00", "2015-04-03 10:00:00")
                + reserve(4, "2015-05-02", "17:00:00", "2015-04-02 10:00:00")
                + "</root>");
        // Sorting has to come before remove_duplicate.
        list.do_reserve_sort();
        list.remove_duplicate();

        // 2015-05-02 has reservations 1, 3 and 4, modified on April 1, 3 and 2; 3 is the newest,
        // so it stays, after 2 of 2015-05-01.
        ArrayList<ReserveDataList.ReserveData> kept = list.getReserve_Data();
        assertEquals(2, kept.size());
        assertEquals(2, kept.get(0).getResreve_ID());
        assertEquals(3, kept.get(1).getResreve_ID());
        // The start is the reservation date joined with its start time.
        assertEquals("2015-05-02 20:00:00",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(kept.get(1).getReserve_Date_Start()));
    }
}
