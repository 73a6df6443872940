/*
 * Drives RootActivityImpl under Robolectric through the entry points its screens, push services
 * and beacon callbacks call (send_event, move_page, footer_action, onEnterReagion, newIntent). It
 * then checks the effects through the activity's static data lists, fresh queries to the test
 * server, and shadowed alarms, notifications and started activities. Most tests start from
 * AppRun's launchToTop, with a known user on Top; the registration tests start at the member form
 * with no stored user. Any check that needs a server round trip polls with waitFor, which idles
 * the main looper between tries so that replies posted to the main thread get handled. Some tests
 * restart the server on an edited seed before launching.
 */
package jp.gartador.yakinikusakura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gartador.yakinikusakura.beacon.data.iBeaconData;
import jp.gartador.yakinikusakura.beacon.service.iBeaconIntentService;
import jp.gartador.yakinikusakura.common.data.accessor.DataFileAccessor;
import jp.gartador.yakinikusakura.data.CouponDataList;
import jp.gartador.yakinikusakura.data.iBeaconDataList;
import jp.gartador.yakinikusakura.data.StampData;
import jp.gartador.yakinikusakura.data.TimeLineDataList;
import jp.gartador.yakinikusakura.fragment.BeaconAdDialogFragment;
import jp.gartador.yakinikusakura.fragment.CouponDetailFragment;
import jp.gartador.yakinikusakura.fragment.HistoryFragment;
import jp.gartador.yakinikusakura.fragment.MemberFragment;
import jp.gartador.yakinikusakura.fragment.NewsDetailFragment;
import jp.gartador.yakinikusakura.fragment.ReserveFragment;
import jp.gartador.yakinikusakura.fragment.SettingFragment;
import jp.gartador.yakinikusakura.fragment.StampFragment;
import jp.gartador.yakinikusakura.fragment.TimelineEditFragment;
import jp.gartador.yakinikusakura.fragment.TopFragment;
import jp.gartador.yakinikusakura.fragment.WebFragment;
import jp.gartador.yakinikusakura.network.accessor.NetworkClient;
import jp.gartador.yakinikusakura.network.service.GcmIntentService;
import jp.gartador.yakinikusakura.network.service.GcmSleepIntentService;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/** What the screens ask of the activity through send_event, pushes and beacons. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityEventsTest extends AppRun {
	/**
	 * Bytes written as the content of every picked photo file, decoded once with Android Base64
	 * flags 0.
	 */
	private static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg==", 0);

	/**
	 * Searches the coupon list as it stands now and returns the entry with that base id, or null
	 * if there is none. The list is replaced whenever a reply arrives, so callers look it up again
	 * inside waitFor instead of keeping an old entry.
	 */
	private CouponDataList.CouponData coupon(int base) {
		for (CouponDataList.CouponData c : RootActivityImpl.coupon_list.getCoupon_Data_List()) {
			if (c.getCoupon_Base_Id() == base) return c;
		}
		return null;
	}

	/**
	 * Opens the coupon tab first and waits only for the CouponFragment type, so that move_page
	 * comes from the screen it names as sender. It then waits until the detail screen is resumed
	 * and its spinner is gone.
	 */
	private CouponDetailFragment openCoupon(int id) throws Exception {
		Bundle args = new Bundle();
		args.putInt("COUPON_ID", id);
		root.footer_action(1);
		waitFor(() -> current() instanceof jp.gartador.yakinikusakura.fragment.CouponFragment);
		root.move_page("CouponFragment", "move_coupon_detail", args);
		return page(CouponDetailFragment.class);
	}

	/** The picker's answer: a photo file. */
	private void pickImage(String name) throws Exception {
		// Each test passes its own file name, so the pickers of different tests never share a file
		// in the app's cache directory.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(PNG);
		}
		Uri uri = Uri.fromFile(photo);
		// Takes the next activity started for a result, which must be a GET_CONTENT picker, and
		// answers it with RESULT_OK and the file URI as the system picker would. If no activity
		// was started for a result, the lookup returns null and the test fails on .intent.
		Intent request = shadowOf(root).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(root).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * COUPON_USE carries the coupon's own id, not its base id. The test passes once a refreshed
	 * list no longer holds any coupon with base 1.
	 */
	@Test
	public void usingACouponRemovesItFromTheList() throws Exception {
		launchToTop();
		int id = coupon(1).getCoupon_Id();
		openCoupon(id);
		Bundle use = new Bundle();
		use.putInt("COUPON_ID", id);
		root.send_event("CouponDetailFragment", "COUPON_USE", use);
		// coupon_update stamps the coupon; its animation's end asks for the list again
		waitFor(() -> coupon(1) == null);
	}

	/**
	 * Coupon base 2 starts unscratched. After scratch_clear, a new CouponDetailFragment instance
	 * replaces the old one and the coupon's Scratch flag becomes true. The back stack count stays
	 * the same, so the new screen takes the place of the old one rather than pushing another
	 * entry.
	 */
	@Test
	public void scratchingASalesCouponShowsItsDetail() throws Exception {
		launchToTop();
		int id = coupon(2).getCoupon_Id();
		assertFalse(coupon(2).getCoupon_Scratch());
		CouponDetailFragment seal = openCoupon(id);
		int stack = root.getSupportFragmentManager().getBackStackEntryCount();
		Bundle scratch = new Bundle();
		scratch.putInt("COUPON_ID", id);
		root.send_event("CouponDetailFragment", "scratch_clear", scratch);
		waitFor(() -> current() != seal);
		page(CouponDetailFragment.class);
		assertTrue(coupon(2).getCoupon_Scratch());
		assertEquals(stack, root.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Thirty stamps are added on the server before launch, so the app loads an already full card.
	 * The count is read only after Top is up, so it includes those stamps. complete_stamp must
	 * then give the base 5 coupon and leave fewer stamps on the card.
	 */
	@Test
	public void completingTheStampCardGivesItsCoupon() throws Exception {
		String user = knownUser();
		for (int i = 0; i < 30; i++) post("stamp/add/", "users_id=" + user + "&author=shop");
		launch(null);
		page(jp.gartador.yakinikusakura.fragment.TopFragment.class);
		int stamps = RootActivityImpl.stamp_data.getStamp_Dat_Size();
		root.move_page("TopFragment", "move_stamp", -1);
		page(StampFragment.class);
		root.send_event("StampFragment", "complete_stamp", -1);
		waitFor(() -> coupon(5) != null && RootActivityImpl.stamp_data.getStamp_Dat_Size() < stamps);
	}

	/**
	 * One reservation is added, changed and deleted through the reserve screen. RESERVE_ID -1
	 * means a new entry. The change reuses the id the server assigned. Blank content and start
	 * time delete the entry.
	 */
	@Test
	public void reservationIsAddedChangedAndDeletedWithItsReminder() throws Exception {
		launchToTop();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		// Calendar.MONTH is 0-based, so one is added: a MONTH of 3 gives "4" in the year/month/day
		// string.
		String date = day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
		AlarmManager alarms = (AlarmManager)root.getSystemService(Context.ALARM_SERVICE);
		root.move_page("TopFragment", "move_history", -1);
		page(HistoryFragment.class);

		Bundle add = new Bundle();
		add.putInt("RESERVE_ID", -1);
		add.putString("RESERVE_DATE", date);
		add.putString("RESERVE_START", "18:00");
		add.putString("RESERVE_CONTENT", "4名");
		root.move_page("HistoryFragment", "move_reserve", add);
		page(ReserveFragment.class);
		root.send_event("ReserveFragment", "reserve_add", add);
		page(HistoryFragment.class);
		assertEquals(1, RootActivityImpl.reserve_list.getReserve_Data().size());
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		Bundle change = new Bundle(add);
		change.putInt("RESERVE_ID", RootActivityImpl.reserve_list.getReserve_Data().get(0).getResreve_ID());
		change.putString("RESERVE_CONTENT", "6名");
		root.move_page("HistoryFragment", "move_reserve", change);
		page(ReserveFragment.class);
		root.send_event("ReserveFragment", "reserve_add", change);
		page(HistoryFragment.class);
		assertEquals("6名", RootActivityImpl.reserve_list.getReserve_Data().get(0).getReserve_Comment());

		Bundle delete = new Bundle(change);
		delete.putString("RESERVE_CONTENT", "");
		delete.putString("RESERVE_START", "");
		root.move_page("HistoryFragment", "move_reserve", delete);
		page(ReserveFragment.class);
		// Clearing the shadow's alarm list first means the final assertNull only sees alarms set
		// during the delete. It passes only if the delete schedules none.
		shadowOf(alarms).getScheduledAlarms().clear();
		root.send_event("ReserveFragment", "reserve_add", delete);
		page(HistoryFragment.class);
		assertEquals(0, RootActivityImpl.reserve_list.getReserve_Data().size());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	/**
	 * Two reservations, 10 and 11 days ahead, are posted straight to the server. Their content is
	 * URL-encoded because it is not ASCII. After launch, AlarmManager must hold two alarms, so the
	 * second reminder has not replaced the first.
	 */
	@Test
	public void twoFutureReservationsKeepTheirOwnReminders() throws Exception {
		String user = knownUser();
		for (int days = 10; days <= 11; days++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, days);
			post("reserve/add/", "users_id=" + user + "&reserve_date=" + day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/"
					+ day.get(Calendar.DAY_OF_MONTH) + "&reserve_time_start=18:00&content=" + Uri.encode("4名"));
		}
		launch(null);
		page(TopFragment.class);
		waitFor(() -> RootActivityImpl.reserve_list.getReserve_Data().size() == 2);
		AlarmManager alarms = (AlarmManager)root.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
	}

	/**
	 * The entry's date is month/day/year, unlike the reservation's year/month/day. The photo goes
	 * into the top-left image slot through the picker. navigation_action(false, 3) saves the entry
	 * and returns to History. The new entry is found by its comment and must carry an image id
	 * above zero.
	 */
	@Test
	public void timelineEntryIsPostedWithAPhotoThenRemoved() throws Exception {
		launchToTop();
		Calendar today = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("TIMELINE_ID", -1);
		args.putString("TIMELINE_DATE", (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR));
		args.putInt("TIMELINE_DATE_DETAIL", 0);
		root.move_page("TopFragment", "move_history", -1);
		page(HistoryFragment.class);
		root.move_page("HistoryFragment", "move_timeline", args);
		// The test relies on the edit screen showing the date string exactly as it was passed in.
		TimelineEditFragment edit = page(TimelineEditFragment.class);
		// the calendar writes the date in the locale's order (month first here), and it is shown so
		assertTrue(shows(edit.getView(), args.getString("TIMELINE_DATE")));
		((View)field(edit, "img_top_left")).performClick();
		pickImage("photo1.png");
		((EditText)field(edit, "comment")).setText("美味しかった");
		root.navigation_action(false, 3);
		page(HistoryFragment.class);
		TimeLineDataList.TimeLineData posted = null;
		for (TimeLineDataList.TimeLineData t : RootActivityImpl.timeline_list.getTimeline_Data()) {
			if ("美味しかった".equals(t.getTimeLine_Comment())) posted = t;
		}
		assertNotNull(posted);
		assertTrue(posted.getTimeLine_Image00_ID() > 0);

		// The entry is reopened with its server id so that the removal refers to that entry. Its
		// removal parameters must include the year, taken from the last field of the date, between
		// & separators.
		args.putInt("TIMELINE_ID", posted.getTimeLine_ID());
		root.move_page("HistoryFragment", "move_timeline", args);
		edit = page(TimelineEditFragment.class);
		assertTrue(edit.getRemoveParam().contains("&year=" + today.get(Calendar.YEAR) + "&"));
		root.send_event("TimelineEditFragment", "timeline_edit_remove", null);
		page(HistoryFragment.class);
		// isRemove is a public flag on the activity, and the removal must leave it true. Every
		// entry still in the list must also have a different id from the removed one.
		assertTrue(root.isRemove);
		for (TimeLineDataList.TimeLineData t : RootActivityImpl.timeline_list.getTimeline_Data()) {
			assertFalse(t.getTimeLine_ID() == posted.getTimeLine_ID());
		}
	}

	/**
	 * Searches the view tree depth-first and returns true as soon as one TextView's text equals
	 * the string exactly. For a null text argument, text.equals throws once a TextView is reached.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView)view).getText().toString())) return true;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup)view).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup)view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/**
	 * Calls the WebView's chrome client directly, as a page's file input would, with a callback
	 * that appends to picked. A true return means the app took over the chooser. After the picker
	 * answers, the callback must have been called exactly once, with the picked file's URI.
	 */
	@Test
	public void aPageFileInputOpensThePickerAndGetsThePickedFile() throws Exception {
		launchToTop();
		root.move_page("TopFragment", "move_web", address("http://127.0.0.1:18080/page"));
		WebView web = (WebView)field(page(WebFragment.class), "web");
		List<Uri[]> picked = new ArrayList<>();
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, null));
		pickImage("upload.png");
		assertEquals(1, picked.size());
		assertTrue(picked.get(0)[0].toString().endsWith("upload.png"));
	}

	/**
	 * Clearing the app's saved preferences makes this launch a new user's start at the member
	 * form, while the inviter stays registered on the server. An unknown transfer code must bring
	 * up an alert, keep MemberFragment and leave no user id. In these tests TRANSFER " " and
	 * INVITE "-" stand for no code.
	 */
	@Test
	public void registrationWithAnInviteCodeAndWithAWrongTransferCode() throws Exception {
		String inviter = knownUser();
		RuntimeEnvironment.getApplication().getSharedPreferences("root_activity", 0).edit().clear().commit();
		launch(null);
		page(MemberFragment.class);
		Bundle wrong = new Bundle();
		wrong.putString("TRANSFER", "ZZZZZZ");
		wrong.putString("INVITE", "-");
		root.send_event("MemberFragment", "member_regist", wrong);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(current() instanceof MemberFragment);
		assertNull(RootActivityImpl.user_data.getUser_ID());

		Bundle invite = new Bundle();
		invite.putString("TRANSFER", " ");
		// The invite code is the inviter's id zero-padded to seven digits: user id 12 gives
		// "0000012".
		invite.putString("INVITE", String.format("%07d", Integer.valueOf(inviter)));
		root.send_event("MemberFragment", "member_regist", invite);
		waitFor(() -> current() instanceof MemberFragment && current().getArguments().getInt("MEMBER_ID") == 3);
	}

	/**
	 * The name is set on user_data and also sent with update_name. The photo goes through
	 * setting_img_get and the picker. Each poll asks the server for the user again, and the test
	 * passes only when the server shows both the name and the image id that the app saved.
	 */
	@Test
	public void profileFieldAndPhotoAreSaved() throws Exception {
		launchToTop();
		root.footer_action(4);
		page(SettingFragment.class);
		RootActivityImpl.user_data.setUser_Name("さくら太郎");
		Bundle name = new Bundle();
		name.putString("NAME", "さくら太郎");
		root.send_event("SettingFragment", "update_name", name);
		root.send_event("SettingFragment", "setting_img_get", null);
		pickImage("photo2.png");
		// the server holds both once the upload's id has been saved to the user
		waitFor(() -> {
			String user = post("user/", "users_id=" + RootActivityImpl.user_data.getUser_ID());
			return user.contains("<name>さくら太郎</name>") && RootActivityImpl.user_data.getUser_Image_ID() > 0
					&& user.contains("<image_id>" + RootActivityImpl.user_data.getUser_Image_ID() + "</image_id>");
		});
	}

	/**
	 * The gender view is read by reflection only once it is non-null, because the screen sets it
	 * up after layout. The tap opens a DialogFragment tagged "spinner", and settle lets it show.
	 * Clicking list position 1 must lead the server to record 女性.
	 */
	@Test
	public void genderPickerOpensOnATapAndSavesThePick() throws Exception {
		launchToTop();
		root.footer_action(4);
		SettingFragment setting = page(SettingFragment.class);
		waitFor(() -> field(setting, "gender") != null);
		((View)field(setting, "gender")).performClick();
		settle(100);
		DialogFragment picker = (DialogFragment)root.getSupportFragmentManager().findFragmentByTag("spinner");
		ListView list = (ListView)picker.getDialog().findViewById(R.id.listView1);
		list.performItemClick(null, 1, 1);
		waitFor(() -> post("user/", "users_id=" + RootActivityImpl.user_data.getUser_ID()).contains("<gender>女性</gender>"));
	}

	/**
	 * NEWS_PUBLISH 0 sent from Settings must show up as notice 0 in the server's user reply.
	 */
	@Test
	public void pushIsSwitchedOff() throws Exception {
		launchToTop();
		Bundle off = new Bundle();
		off.putInt("NEWS_PUBLISH", 0);
		root.send_event("SettingFragment", "PUBLISH_UPDATE", off);
		waitFor(() -> post("user/", "users_id=" + RootActivityImpl.user_data.getUser_ID()).contains("<notice>0</notice>"));
	}

	/**
	 * The same bundle is sent twice: first with FAVORITE_REGIST true to add the first branch's
	 * shop, then with false to remove it. Each step waits for the app's favourite ids to change.
	 */
	@Test
	public void favouriteShopIsAddedAndRemoved() throws Exception {
		launchToTop();
		int shop = RootActivityImpl.info_list.getShop_Branch().get(0).getShop_ID();
		Bundle add = new Bundle();
		add.putInt("FAVORITE_ID", shop);
		add.putBoolean("FAVORITE_REGIST", true);
		root.send_event("ShopFragment", "FAVORITE_CHANGE", add);
		waitFor(() -> RootActivityImpl.favorite_list.getFavorite_Ids().contains(shop));
		add.putBoolean("FAVORITE_REGIST", false);
		root.send_event("ShopFragment", "FAVORITE_CHANGE", add);
		waitFor(() -> !RootActivityImpl.favorite_list.getFavorite_Ids().contains(shop));
	}

	/**
	 * A new user is registered as far as the attribute form (MEMBER_ID 3). Shops 2 and 5 are
	 * picked there, and the attribute registration sends them as favourites. The server must list
	 * 2 before 5. After a 1.5 s settle, longer than the 0.5 s hold, the app's ids must be [2, 5]
	 * in that order even though the replies were delivered newest first.
	 */
	@Test
	public void shopsPickedOnTheAttributeFormAreFavouritesWhateverOrderTheRepliesCome() throws Exception {
		launch(null);
		page(MemberFragment.class);
		Bundle regist = new Bundle();
		regist.putString("TRANSFER", " ");
		regist.putString("INVITE", "-");
		root.send_event("MemberFragment", "member_regist", regist);
		waitFor(() -> current() instanceof MemberFragment && current().getArguments().getInt("MEMBER_ID") == 3);
		MemberFragment form = page(MemberFragment.class);
		// the favourite replies reach the activity last first, each held 0.5 s for any that follows
		List<String> held = new ArrayList<>();
		((NetworkClient)field(root, "client")).setOnNetworkCallbackListener(new NetworkClient.OnNetworkCallbackListener() {
			public void setData(String kw, String xml, String info) {
				if (!kw.equals("FAVORITE_REGIST_REQUEST")) {
					root.setData(kw, xml, info);
					return;
				}
				// Adding at index 0 puts the held replies in reverse order of arrival. Each reply
				// also starts its own 0.5 s timer, so a later reply can be delivered together with
				// the earlier ones.
				held.add(0, xml);
				new Thread(() -> {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					// The delivery is posted to the main looper so setData runs on the main
					// thread. It runs only while waitFor or settle idles that looper.
					new Handler(Looper.getMainLooper()).post(() -> {
						for (String reply : held) root.setData(kw, reply, null);
						held.clear();
					});
				}).start();
			}

			// Intentionally empty: only setData replies are routed in this test.
			public void setData1(String kw, String xml, String info) {
			}
		});
		for (int shop : new int[] {2, 5}) {
			Bundle pick = new Bundle();
			pick.putBoolean("FAVORITE_REGIST", true);
			pick.putInt("FAVORITE_ID", shop);
			form.change_favorite(pick);
		}
		Bundle attr = new Bundle();
		attr.putBoolean("ATTR_REGIST", true);
		root.send_event("MemberFragment", "member_regist", attr);
		waitFor(() -> post("favorite/", "users_id=" + RootActivityImpl.user_data.getUser_ID()).matches("(?s).*<shops_id>2<.*<shops_id>5<.*"));
		settle(1500);
		assertEquals(Arrays.asList(2, 5), RootActivityImpl.favorite_list.getFavorite_Ids());
	}

	/** The notification a push posts, as the user taps it. */
	private Intent pushed(Class<? extends android.app.IntentService> service, int news) {
		// Builds a GCM receive intent carrying a message, message id and news id, and runs the
		// given IntentService synchronously. It returns the intent saved in the first
		// notification's contentIntent, which is what tapping it delivers. get(0) assumes no
		// earlier notification was posted in this test.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("message", "新メニュー");
		push.putExtra("push_messages_id", "1");
		push.putExtra("news_id", String.valueOf(news));
		Robolectric.buildIntentService(service, push).create().handleIntent();
		NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getAllNotifications().get(0);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * The second news item's id is used, so opening simply the first item would fail the check.
	 * The tapped intent reaches the running activity through newIntent. isStartActivity must be
	 * false afterwards.
	 */
	@Test
	public void pushOpensTheNewsItNamesWhileTheAppRuns() throws Exception {
		launchToTop();
		int news = RootActivityImpl.news_list.getNewsListData().get(1).getNews_ID();
		controller.newIntent(pushed(GcmIntentService.class, news));
		NewsDetailFragment detail = page(NewsDetailFragment.class);
		assertEquals(news, detail.getArguments().getInt("NEWS_ID"));
		assertFalse(ScreenPreference.getInstance(root).isStartActivity());
	}

	/**
	 * The notification from GcmSleepIntentService becomes the launch intent itself. A known user
	 * then starts straight on the detail of news 1 instead of Top.
	 */
	@Test
	public void pushOpensTheNewsItNamesWhenTheAppStarts() throws Exception {
		knownUser();
		Intent tap = pushed(GcmSleepIntentService.class, 1);
		launch(tap);
		NewsDetailFragment detail = page(NewsDetailFragment.class);
		assertEquals(1, detail.getArguments().getInt("NEWS_ID"));
	}

	/** A sighting of the seed's beacon at that index (0 the stamp beacon, 1 the ad beacon), once the beacons' reply is in. */
	private iBeaconData sighting(int index) throws Exception {
		// Waits until both of the seed's beacons are listed. The sighting uses the beacon's UUID
		// and major, with a fixed minor of "1" and a fixed signal value of -59.
		waitFor(() -> RootActivityImpl.beacon_list.getApp_Beacon_Datas().size() == 2);
		iBeaconDataList.AppBeaconData beacon = RootActivityImpl.beacon_list.getApp_Beacon_Datas().get(index);
		return new iBeaconData(beacon.getiBeacon_Uuid(), beacon.getiBeacon_Setting().getSetting_Major(), "1", -59);
	}

	/**
	 * Returns null while no ad dialog is attached under its tag.
	 */
	private BeaconAdDialogFragment ad() {
		return (BeaconAdDialogFragment)root.getSupportFragmentManager().findFragmentByTag("BeaconAdDialogFragment");
	}

	/**
	 * One stamp-beacon sighting must add exactly one stamp. An ad-beacon sighting must open the ad
	 * dialog, and close_ad must remove it.
	 */
	@Test
	public void beaconSightingsAddAStampAndShowAnAd() throws Exception {
		launchToTop();
		int stamps = RootActivityImpl.stamp_data.getStamp_Dat_Size();
		root.onEnterReagion(sighting(0));
		waitFor(() -> RootActivityImpl.stamp_data.getStamp_Dat_Size() == stamps + 1);

		root.onEnterReagion(sighting(1));
		waitFor(() -> ad() != null);
		root.close_ad();
		waitFor(() -> ad() == null);
	}

	/**
	 * After the edit, both beacons share the first beacon's UUID and are told apart by major. The
	 * 2 s settle gives any second stamp time to arrive before the count is checked for exactly one
	 * more.
	 */
	@Test
	public void aSightingAddsOneStampWhenTwoStampBeaconsShareTheUuid() throws Exception {
		// the second beacon becomes a stamp beacon under the first one's UUID, told apart by its major
		reseed("beacons.txt", "uuid=2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6\nmajor=2\nminor=1\ntype=ad",
				"uuid=B9407F30-F5F8-466E-AFF9-25556B57FE6D\nmajor=2\nminor=1\ntype=stamp");
		launchToTop();
		int stamps = RootActivityImpl.stamp_data.getStamp_Dat_Size();
		root.onEnterReagion(sighting(0));
		waitFor(() -> RootActivityImpl.stamp_data.getStamp_Dat_Size() > stamps);
		settle(2000);
		assertEquals(stamps + 1, RootActivityImpl.stamp_data.getStamp_Dat_Size());
	}

	@Test
	public void twoBeaconsWithTheSameMessageStoreItUnlike() throws Exception {
		// Both beacons are given the same message. The stored beacon file must still hold
		// different values in field index 8 of its second and third lines.
		reseed("beacons.txt", "message=ご来店ありがとうございます！スタンプを押しました。", "message=本日のおすすめをご覧ください。");
		launchToTop();
		sighting(0);
		String[] lines = DataFileAccessor.onFileLoad(root, "beacon.dat").split(System.getProperty("line.separator"));
		assertFalse(lines[1].split(",")[8].equals(lines[2].split(",")[8]));
	}

	/**
	 * Pausing the activity makes the sighting count as background. The service start it causes is
	 * read from the shadow application and run by hand. That must start an activity carrying the
	 * beacon's UUID and post a notice with the seed's ad text. Delivering the notice's intent and
	 * resuming must then open the ad with that UUID as NEWS_UUID.
	 */
	@Test
	public void aBackgroundSightingPostsTheBeaconsNoticeWhichOpensItsAd() throws Exception {
		launchToTop();
		iBeaconData sighting = sighting(1);
		controller.pause();
		root.onEnterReagion(sighting);
		settle(100);
		// GcmBroadcastReceiver's wakeful start, run as the system would
		Intent wakeful = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(iBeaconIntentService.class.getName(), wakeful.getComponent().getClassName());
		Robolectric.buildIntentService(iBeaconIntentService.class, wakeful).create().handleIntent();
		settle(100);
		// iBeaconReciever opens the dialog, and the notice is posted
		assertEquals(sighting.getUuid(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("uuid"));
		NotificationManager manager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("本日のおすすめをご覧ください。", shadowOf(notice).getContentText());
		controller.newIntent(shadowOf(notice.contentIntent).getSavedIntent()).resume();
		waitFor(() -> ad() != null);
		assertEquals(sighting.getUuid(), ad().getArguments().getString("NEWS_UUID"));
	}

	/**
	 * After one stamp, the activity is destroyed and launched again. A second sighting that day
	 * must leave stamp_data as the very same object, because any stamp request sent would replace
	 * it with a newly fetched card.
	 */
	@Test
	public void aStampBeaconLimitedToOnceADayStampsOnceAcrossARestart() throws Exception {
		launchToTop();
		int stamps = RootActivityImpl.stamp_data.getStamp_Dat_Size();
		root.onEnterReagion(sighting(0));
		waitFor(() -> RootActivityImpl.stamp_data.getStamp_Dat_Size() == stamps + 1);
		controller.pause().stop().destroy();
		launch(null);
		page(TopFragment.class);
		iBeaconData again = sighting(0);
		StampData card = RootActivityImpl.stamp_data;
		root.onEnterReagion(again);
		// the server itself refuses a second beacon stamp that day; a stamp request sent would fetch the card again
		settle(2000);
		assertSame(card, RootActivityImpl.stamp_data);
	}

	/**
	 * Each of the first three sightings must show the ad and let it close. A fourth sighting must
	 * show nothing within 100 ms.
	 */
	@Test
	public void theAdBeaconShowsItsAdUpToItsLimit() throws Exception {
		launchToTop();
		iBeaconData sighting = sighting(1);
		// its limit_count in the seed is 3 a day
		for (int i = 0; i < 3; i++) {
			root.onEnterReagion(sighting);
			waitFor(() -> ad() != null);
			root.close_ad();
			waitFor(() -> ad() == null);
		}
		root.onEnterReagion(sighting);
		settle(100);
		assertNull(ad());
	}

	/**
	 * getNextStartedActivity consumes the entry it returns, so each check sees only the start
	 * caused by the event just sent. CALLING with no number must start nothing. With a number, it
	 * must open the dialler on a tel: URI. open_map must send a geo: URI, and open_mail must send
	 * SENDTO with a mailto: URI.
	 */
	@Test
	public void phoneMapAndMailOpenTheirApps() throws Exception {
		launchToTop();
		// the seed app has no reservation phone: nothing is dialled
		root.send_event("TopFragment", "CALL_RESERVE", null);
		assertNull(shadowOf(root).getNextStartedActivity());
		root.send_event("AccessFragment", "CALLING", null);
		assertNull(shadowOf(root).getNextStartedActivity());
		root.send_event("AccessFragment", "CALLING", "0312345678");
		Intent call = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0312345678", call.getDataString());

		Bundle map = new Bundle();
		map.putString("LOCATION", "35.6,139.7");
		map.putString("SHOP_NAME", "本店");
		root.send_event("AccessFragment", "open_map", map);
		assertTrue(shadowOf(root).getNextStartedActivity().getDataString().startsWith("geo:"));
		Bundle mail = new Bundle();
		mail.putString("SHOP_MAIL", "shop@example.com");
		root.send_event("AccessFragment", "open_mail", mail);
		Intent send = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals("mailto:shop@example.com", send.getDataString());
	}
}
