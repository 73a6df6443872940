/*
 * Checks RootActivityImpl's start paths and the navigation between its screens through the same
 * AppRun harness. One path is a new user registering through the attribute form and the first
 * guide to Top. Another is a known user starting on Top with the server's slides. The tests also
 * tour the footer tabs and detail screens with back. Edge cases covered are a doubled move, URLs
 * loaded into an open web screen, activity recreation, and the maintenance reply.
 */
package jp.gartador.yakinikusakura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gartador.yakinikusakura.data.ShopInfoData;
import jp.gartador.yakinikusakura.fragment.AccessFragment;
import jp.gartador.yakinikusakura.fragment.ChoiceFragment;
import jp.gartador.yakinikusakura.fragment.CouponDetailFragment;
import jp.gartador.yakinikusakura.fragment.CouponFragment;
import jp.gartador.yakinikusakura.fragment.GuideFragment;
import jp.gartador.yakinikusakura.fragment.MemberFragment;
import jp.gartador.yakinikusakura.fragment.MenuDetailFragment;
import jp.gartador.yakinikusakura.fragment.MenuFragment;
import jp.gartador.yakinikusakura.fragment.NewsDetailFragment;
import jp.gartador.yakinikusakura.fragment.NewsFragment;
import jp.gartador.yakinikusakura.fragment.SettingFragment;
import jp.gartador.yakinikusakura.fragment.TopFragment;
import jp.gartador.yakinikusakura.fragment.WebFragment;

/** The activity's start, its frame and the navigation between the screens. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityImplTest extends AppRun {

	/**
	 * MEMBER_ID 0 is the registration form and 3 is the attribute form that follows it.
	 * ATTR_REGIST true must then open guide 0 with isFirstGuide set. move_home from the guide
	 * reaches Top with the footer visible.
	 */
	@Test
	public void newUserRegistersThroughTheGuideToTop() throws Exception {
		launch(null);
		MemberFragment form = page(MemberFragment.class);
		assertEquals(0, form.getArguments().getInt("MEMBER_ID"));
		Bundle regist = new Bundle();
		regist.putString("TRANSFER", " ");
		regist.putString("INVITE", "-");
		regist.putBoolean("ATTR_SET", false);
		root.send_event("MemberFragment", "member_regist", regist);

		// The seed app uses attributes: the attribute form follows, then the first guide.
		waitFor(() -> current() instanceof MemberFragment && current().getArguments().getInt("MEMBER_ID") == 3);
		page(MemberFragment.class);
		assertNotNull(RootActivityImpl.user_data.getUser_ID());
		Bundle attr = new Bundle();
		attr.putBoolean("ATTR_REGIST", true);
		root.send_event("MemberFragment", "member_regist", attr);
		GuideFragment guide = page(GuideFragment.class);
		assertEquals(0, guide.getGuideId());
		assertTrue(root.isFirstGuide);

		root.move_page("GuideFragment", "move_home", -1);
		page(TopFragment.class);
		assertEquals(View.VISIBLE, root.findViewById(R.id.footer_container).getVisibility());
	}

	/**
	 * The pager's adapter is set after the screen is laid out, so the test waits for it before
	 * counting pages. boot_app must be true and the coupon list non-empty once Top is reached.
	 */
	@Test
	public void knownUserStartsAtTopWithTheServersSlides() throws Exception {
		launchToTop();
		int slides = RootActivityImpl.app_data.getTop_Images_Data().size();
		assertTrue(slides > 0);
		ViewPager pager = (ViewPager)current().getView().findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null);
		assertTrue(pager.getAdapter().getCount() > 0);
		assertTrue(RootActivityImpl.boot_app);
		assertFalse(RootActivityImpl.coupon_list.getCoupon_Data_List().isEmpty());
	}

	/**
	 * Back from a news detail returns to the news list. navigation_action(true, 1) returns from a
	 * coupon detail to the list. Tile 1 of the chooser opens shop 2 with its access_02 image. The
	 * final footer_action(0) must leave Top with an empty back stack.
	 */
	@Test
	public void tabsAndDetailScreensOpenAndBackReturns() throws Exception {
		launchToTop();
		root.move_page("TopFragment", "move_news", -1);
		page(NewsFragment.class);
		Bundle news = new Bundle();
		news.putInt("NEWS_ID", RootActivityImpl.news_list.getNewsListData().get(0).getNews_ID());
		news.putString("NEWS_DATE", "2026/4/1");
		root.move_page("NewsFragment", "move_news_detail", news);
		page(NewsDetailFragment.class);
		root.onBackPressed();
		page(NewsFragment.class);

		root.footer_action(1);
		page(CouponFragment.class);
		Bundle coupon = new Bundle();
		coupon.putInt("COUPON_ID", RootActivityImpl.coupon_list.getCoupon_Data_List().get(0).getCoupon_Id());
		root.move_page("CouponFragment", "move_coupon_detail", coupon);
		page(CouponDetailFragment.class);
		root.navigation_action(true, 1);
		page(CouponFragment.class);

		root.footer_action(2);
		page(ChoiceFragment.class);
		tapTile(1);
		AccessFragment access = page(AccessFragment.class);
		assertEquals(2, ((ShopInfoData)field(access, "info")).getShop_ID());
		assertTrue(((String)field(access, "image_access")).endsWith("shop/access_02.png"));

		root.footer_action(3);
		page(MenuFragment.class);
		Bundle menu = new Bundle();
		menu.putInt("MENU_ID", RootActivityImpl.menu_list.getShopMenuDataList(0).get(0).getMenu_ID());
		menu.putInt("CATEGORY_ID", 0);
		root.move_page("MenuFragment", "move_menu_detail", menu);
		page(MenuDetailFragment.class);

		root.footer_action(4);
		page(SettingFragment.class);
		root.footer_action(0);
		page(TopFragment.class);
		assertEquals(0, root.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** A finger on the chooser's tile at that position. */
	private void tapTile(int position) throws Exception {
		GridView grid = (GridView)current().getView().findViewById(R.id.gridView1);
		waitFor(() -> grid.getChildCount() > position);
		ViewGroup tile = (ViewGroup)grid.getChildAt(position);
		tile.getChildAt(tile.getChildCount() - 1).performClick();
	}

	@Test
	public void topRightButtonNamedEventOpensTheLocationsPages() throws Exception {
		// Changing button_id1 from 1 to 5 turns Top's right button into btn_event. Tapping it
		// opens the chooser, and its first tile opens the web screen on the sapporo_url string.
		reseed("button_id1=1", "button_id1=5");
		TopFragment top = (TopFragment)launchToTop().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("btn_event", RootActivityImpl.thema.BTN_TOP_RIGHT_IMG_URL);
		((View)field(top, "btn_top_right")).performClick();
		page(ChoiceFragment.class);
		tapTile(0);
		page(WebFragment.class);
		assertEquals(root.getString(R.string.sapporo_url), current().getArguments().getString("MOVE_URL"));
	}

	/**
	 * Both moves are sent before the first web screen is up. Only the first may open, so the URL
	 * stays the reserve page and the back stack holds one entry.
	 */
	@Test
	public void aSecondMoveBeforeTheScreenIsUpIsDropped() throws Exception {
		launchToTop();
		// Top's centre button may send move_web twice, the second with an empty URL
		Bundle reserve = new Bundle();
		reserve.putString("MOVE_URL", "http://127.0.0.1:18080/reserve");
		reserve.putString("ACCESS", "1");
		root.move_page("TopFragment", "move_web", reserve);
		root.move_page("TopFragment", "move_web", new Bundle());
		page(WebFragment.class);
		assertEquals("http://127.0.0.1:18080/reserve", current().getArguments().getString("MOVE_URL"));
		assertEquals(1, root.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * With payment turned on in the seed, a move_web sent while the web screen is showing must
	 * load the new URL into that same WebView. A second web screen, resumed but possibly not yet
	 * laid out, must also end up loading the URL sent to it.
	 */
	@Test
	public void theWebScreenLoadsANewAddressAfterThePaymentPageOrBeforeItsLayout() throws Exception {
		reseed("payment_on=0", "payment_on=1\npayment_url=http://127.0.0.1:18080/pay");
		launchToTop();
		root.move_page("TopFragment", "move_web", address("http://127.0.0.1:18080/pay"));
		WebFragment web = page(WebFragment.class);
		// a beacon ad's link opens on the page already showing
		root.move_page("BeaconAdDialogFragment", "move_web", address("http://127.0.0.1:18080/ad"));
		assertEquals("http://127.0.0.1:18080/ad", org.robolectric.Shadows.shadowOf((android.webkit.WebView)field(web, "web")).getLastLoadedUrl());

		root.onBackPressed();
		page(TopFragment.class);
		root.move_page("TopFragment", "move_web", address("http://127.0.0.1:18080/a"));
		waitFor(() -> current() instanceof WebFragment && current().isResumed());
		root.move_page("BeaconAdDialogFragment", "move_web", address("http://127.0.0.1:18080/b"));
		page(WebFragment.class);
		settle(100);
		assertEquals("http://127.0.0.1:18080/b", org.robolectric.Shadows.shadowOf((android.webkit.WebView)field(current(), "web")).getLastLoadedUrl());
	}

	/**
	 * recreate builds a new activity instance, so root is taken again from the controller each
	 * time. Rebuilding while on a web page or with the gender picker open must restart at Top,
	 * with no "spinner" dialog left behind.
	 */
	@Test
	public void theAppRebuiltOnAWebPageOrWithAPickerOpenStartsAgain() throws Exception {
		launchToTop();
		root.move_page("TopFragment", "move_web", address("http://127.0.0.1:18080/a"));
		page(WebFragment.class);
		controller.recreate();
		root = controller.get();
		page(TopFragment.class);

		root.footer_action(4);
		SettingFragment setting = page(SettingFragment.class);
		waitFor(() -> field(setting, "gender") != null);
		((View)field(setting, "gender")).performClick();
		settle(100);
		controller.recreate();
		root = controller.get();
		page(TopFragment.class);
		settle(100);
		assertEquals(null, root.getSupportFragmentManager().findFragmentByTag("spinner"));
	}

	/**
	 * With the maintenance flag set, exactly one alert must be shown, still one after a further
	 * second, and its message must mention メンテナンス. No screen is placed in the content frame.
	 */
	@Test
	public void maintenanceReplyIsShownAndNoScreenOpens() throws Exception {
		reseed("maintenance_flg=0", "maintenance_flg=1");
		launch(null);
		waitFor(() -> ShadowAlertDialog.getShownDialogs().size() > 0);
		settle(1000);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertTrue(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("メンテナンス"));
		assertEquals(null, current());
	}
}
