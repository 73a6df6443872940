/*
 * Checks how CouponDataList turns a coupon reply into the list the app shows. Replies are built
 * from two kinds of record: bases, which describe a coupon and its validity, and issued coupons,
 * which point to a base through coupons_id and carry a used flag and the server's current time.
 * load runs the same sequence of parse and filter calls the coupon request uses, so the tests pin
 * down which issued coupons survive, their order, and the end date worked out from a term.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Robolectric supplies the Android classes the parser depends on.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponDataListTest {

    /**
     * Builds one coupon base; a null rank leaves out stamp_rank, a null end leaves out both
     * expiration dates, and when given, the start date equals created.
     */
    private static String base(int id, String category, String rank, String created, String end, String term) {
        return "<resource><id>" + id + "</id><category>" + category + "</category>"
                + (rank == null ? "" : "<stamp_rank>" + rank + "</stamp_rank>")
                + "<created>" + created + "</created>"
                + (end == null ? "" : "<expiration_date_start>" + created + "</expiration_date_start>"
                        + "<expiration_date_end>" + end + "</expiration_date_end>")
                + (term == null ? "" : "<expiration_term>" + term + "</expiration_term>") + "</resource>";
    }

    /**
     * Every issued record carries the same current_time, 2015-02-15 12:00:00, so expiry is judged
     * against that moment and not the wall clock.
     */
    private static String issued(int id, int baseId, String created, int used) {
        return "<resource><id>" + id + "</id><coupons_id>" + baseId + "</coupons_id><created>" + created
                + "</created><used_flag>" + used + "</used_flag><current_time>2015-02-15 12:00:00</current_time></resource>";
    }

    private static ArrayList<Integer> ids(CouponDataList list) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (CouponDataList.CouponData c : list.getCoupon_Data_List()) {
            ids.add(c.getCoupon_Id());
        }
        return ids;
    }

    /** Parses and filters as the coupon request's reply is handled. */
    private static CouponDataList load(String bases, String coupons) throws Exception {
        CouponDataList list = new CouponDataList();
        list.init_base();
        list.init_param();
        // Bases sit inside a coupons element while issued records are direct children of root.
        list.Parse("<root><coupons>" + bases + "</coupons>" + coupons + "</root>");
        list.remove_not_exist_coupon();
        list.remove_illegal_coupon();
        list.remove_duplicate_coupon();
        list.do_coupon_sort();
        return list;
    }

    @Test
    public void expiredUsedAndUnknownCouponsAreDropped() throws Exception {
        // Issued 1 expires 2015-01-31, before the reply's current time; 2 is used; 4 points to no
        // base; 5, a one-month term from 2015-01-10, ended 2015-02-10; that leaves 6 and 3.
        CouponDataList list = load(
                base(10, "normal", null, "2015-01-01 00:00:00", "2015-01-31 23:59:59", null)
                + base(11, "normal", null, "2015-01-01 00:00:00", "2099-12-31 23:59:59", null)
                + base(12, "birthday", null, "2015-01-01 00:00:00", null, "1"),
                issued(1, 10, "2015-01-05 10:00:00", 0)
                + issued(2, 11, "2015-01-06 10:00:00", 1)
                + issued(3, 11, "2015-01-07 10:00:00", 0)
                + issued(4, 99, "2015-01-08 10:00:00", 0)
                + issued(5, 12, "2015-01-10 10:00:00", 0)
                + issued(6, 12, "2015-02-01 10:00:00", 0));

        // The order is fixed: 6 before 3.
        assertEquals("[6, 3]", ids(list).toString());
        // Issued 6 has no end date of its own; its term of 1 from its 2015-02-01 issue gives
        // 2015-03-01.
        assertEquals("2015-03-01", new SimpleDateFormat("yyyy-MM-dd")
                .format(list.getCoupon_Data_List().get(0).getCoupon_End_Date()));
    }

    @Test
    public void repeatedCouponsCollapseToOne() throws Exception {
        CouponDataList list = load(
                base(20, "expiry", "bronze", "2015-01-01 00:00:00", null, null)
                + base(21, "expiry", "bronze", "2015-01-03 00:00:00", null, null)
                + base(22, "expiry", "", "2015-01-02 00:00:00", null, null)
                + base(23, "birthday", null, "2015-01-04 00:00:00", null, null)
                + base(24, "normal", null, "2015-01-05 00:00:00", "2099-12-31 23:59:59", null),
                issued(1, 23, "2015-01-10 10:00:00", 0)
                + issued(2, 23, "2015-01-10 10:00:00", 0)
                + issued(3, 24, "2015-01-10 10:00:00", 0));
        // Issued 1 and 2 share base 23 and issue time, so only 1 stays; 3 follows it.
        assertEquals("[3, 1]", ids(list).toString());

        // Bases 20 and 21 share category and rank; only the later-created 21 is kept, and the
        // result lists the bases newest created first.
        list.remove_duplicate_stamp_coupon();
        ArrayList<Integer> bases = new ArrayList<Integer>();
        for (CouponDataList.CouponBase b : list.getCoupon_Base_List()) {
            bases.add(b.getCoupon_ID());
        }
        assertEquals("[24, 23, 21, 22]", bases.toString());
    }
}
