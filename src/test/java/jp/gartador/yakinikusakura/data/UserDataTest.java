/*
 * Feeds UserData one server reply holding the user block and three unread-id lists (news, coupons,
 * timelines), then checks the parsed fields. It also checks that the unread checks change after
 * the read and clear calls. Before init_param and Parse, the user id is still null.
 */
package jp.gartador.yakinikusakura.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    /**
     * The image_id x is not a number and the reply has no gender tag; the test expects 0 and an
     * empty string for them.
     */
    private static final String REPLY = "<root><result>1</result><user><id>123</id><name>桜</name>"
            + "<birthday>1990/04/07</birthday><notice>1</notice><stamp_rank>silver</stamp_rank>"
            + "<stamp_addnum>3</stamp_addnum><image_id>x</image_id></user>"
            + "<unread_news><resource><id>5</id></resource><resource><id>6</id></resource></unread_news>"
            + "<unread_coupons><resource><id>501</id></resource></unread_coupons>"
            + "<unread_timelines><resource><id>9</id></resource></unread_timelines></root>";

    @Test
    public void userBlockAndUnreadListsAreReadAndMarkedRead() throws Exception {
        UserData user = new UserData();
        assertNull(user.getUser_ID());
        user.init_param();
        user.Parse(REPLY);

        // The id 123 comes back as a number, so %07d pads it to 0000123.
        assertEquals("0000123", String.format("%1$07d", user.getUser_ID()));
        assertEquals("1990/04/07", user.getUser_Birth());
        // notice 1 is read as true.
        assertTrue(user.getUser_Notice());
        assertEquals("silver", user.getUser_StampRank());
        assertEquals(3, user.getUnread_Stamp_Addnum());
        assertEquals(0, user.getUser_Image_ID());
        assertEquals("", user.getUser_Gender());

        assertTrue(user.check_unread_news(6));
        // 7 is not among the unread news ids 5 and 6.
        assertFalse(user.check_unread_news(7));
        // Marking 6 as read removes only that id, so the next check for it is false.
        user.set_read_news(6);
        assertFalse(user.check_unread_news(6));
        assertTrue(user.check_unread_coupon(501));
        user.set_read_coupon(501);
        assertFalse(user.check_unread_coupon(501));
        assertEquals(1, user.getUnread_Timeline_List().size());
        // Clearing empties the timeline list, which held the single id 9.
        user.clear_unread_timeline();
        assertEquals(0, user.getUnread_Timeline_List().size());
    }
}
