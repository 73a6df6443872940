/*
 * Shows news items eight at a time in a table, with back and next buttons and a range label such
 * as "1～8" along the bottom and, when the app enables favorites, a tab strip that switches between
 * the full list and the favorites list. onCreateView inflates the layout once, resets the saved
 * page to 0 and starts a thread that waits and then posts do_layout and update_news_list to the
 * main thread. page_idx, favorite.favorite_category and the static news lists on RootActivityImpl
 * together decide which rows update_news_list builds and how update_move_button labels and enables
 * the buttons. Each NewsTableRow may fetch its picture asynchronously, resize it on a worker
 * thread and post it back to the main thread.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.common.method.DebugLog;
import jp.gartador.yakinikusakura.data.ShopNewsDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

// ニュースページ
public class NewsFragment extends AbstractCommonFragment
		implements Runnable {

	/**
	 * Hosting activity, cached in onCreate and used for scale factors, device width, navigation
	 * and spinner control.
	 */
	RootActivityImpl root;
	Resources resource;

	/**
	 * Built once and reused on later onCreateView calls; cleared in onDestroy.
	 */
	RelativeLayout root_view;

	FrameLayout layout;
	ScrollView scroll;
	TableLayout table;
	FavoriteFrame favorite;

	/**
	 * FP is passed wherever a child should fill its parent.
	 */
	private final int WC = -1;
	private final int FP = ViewGroup.LayoutParams.MATCH_PARENT;

	ImageButton news_back;
	ImageButton news_next;
	TextView page_txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = "NewsFragment";
		root = (RootActivityImpl) getActivity();
		resource = getActivity().getResources();
		root.show_spinner(true);
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// A view can have only one parent, so the cached view is detached from its old container
		// before being handed back.
		if(root_view!=null){
			//アニメーション実行時にこのクラスのbundleがnullとなるが
			//root_viewに保持されているためそれを返す
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null)
				parent.removeView(root_view);
			return root_view;
		}

		// The layout is inflated and the loader thread started only on a fresh creation with no
		// saved state.
		if (savedInstanceState==null) {
			//bundleがnullの場合のみここに入る
			root_view = (RelativeLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.fragment_news, null);

			root_view.setBackgroundColor(Color.WHITE);

			//前回どこのニュースを見たか記録
			ScreenPreference sp = ScreenPreference.getInstance(root.getApplicationContext());
			// Resets the remembered page so a newly opened news screen starts at items 1 to 8;
			// onResume reads this value back into page_idx.
			sp.setPageID(0);

			// The thread's run() sleeps and then posts the table build to the main thread, so the
			// view is returned first and filled in later.
			Thread th = new Thread(this);
			th.start();
		}

		return root_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onStart() {
		super.onStart();
		isPause = false;
	}

	/**
	 * Set false in onStart and true in onPause; img_callback checks it and drops downloaded images
	 * while paused.
	 */
	boolean isPause = false;
	/**
	 * Zero-based page number; page p covers list positions p*8 to p*8+7.
	 */
	int page_idx = 0;

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");

		// root is set in onCreate, so a null here means the fragment has no activity and nothing
		// below can run.
		if (root==null) return;

		root.move_end();

		//前のページIDをセット
		if (root.s2n_flg == true)
			root.pre_fragment = 2;
		else
			root.pre_fragment = 4;

		// These navigation slots are set on every resume because other screens share the same
		// navigation bar.
		if (root.fragment_navigation != null ){
			root.fragment_navigation.set_left(0);
			root.fragment_navigation.set_left_action(0);
			root.fragment_navigation.set_right(2);
			root.fragment_navigation.set_right_action(2);
		}

		//フッターは使わない
		if (root.fragment_footer != null)
			root.show_footer(false);

		// 前回見ていたページの情報を取得する
		ScreenPreference sp = ScreenPreference.getInstance(root.getApplicationContext());
		// Restores the page last saved by back_page, next_page or a tab switch, so returning from
		// a detail screen shows the same page.
		page_idx = sp.getPageID();

		// テーブルが作成済みのときのみ更新する
		if (table != null && table.getChildCount() != 0)
			update_news_list(); // テーブルの更新
	}

	@Override
	public void onPause(){
		super.onPause();
		isPause = true;
		DebugLog.print_mem();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(root_view!=null){
			root_view.removeAllViews();
			root_view=null;
		}
		super.onDestroy();
	}

	@Override
	public void run() {

		try {
			Log.d(TAG, "run");
			// The 400 ms pause runs on the worker thread, never on the UI thread.
			Thread.sleep(400);

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The fragment may have been destroyed or detached during the delay, in which
					// case building views would fail, so the post does nothing.
					if (root_view == null || getActivity() == null) return;
					// do_layout must run before update_news_list because it creates table, the
					// favorite tabs and the page buttons those methods use.
					do_layout();
					update_news_list();
					root.show_spinner(false);
					root.send_ga_screen(getActivity().getString(R.string.ga_news));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the scrolling table, the optional tab strip, the footer background image and the
	 * bottom controls, in that order, then sets the controls' state; it runs once per created
	 * view, on the main thread.
	 */
	private void do_layout() {
		//レイアウト作成

		scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
		// The table goes inside this frame, which sits inside the ScrollView from the inflated
		// layout.
		layout = (FrameLayout) scroll.findViewById(R.id.news_frame);

		//画面の拡大率
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		// Rows are added later by update_news_list; here the table only gets its size and margins.
		table = new TableLayout(getActivity());

		int start = page_idx * 8 + 1;
		int end = page_idx * 8 + 8;
		int rows = RootActivityImpl.news_list.getNewsListData().size();
		if (end > rows)
			end = rows;

		//お気に入りページの間隔調整
		float f_margin = 0;
		// With favorites on, the tab strip is created first because its height sets the table's
		// top margin.
		if (RootActivityImpl.app_data.getApp_Favorite_Use()){
			favorite = new FavoriteFrame(getActivity());
			favorite.create_favorite_frame();
			root_view.addView(favorite);

			//お気に入りようの検証
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Keeps the first row from sitting under the tab strip at the top of root_view.
			f_margin = favorite.frame_height;
		}

		// Images come from files under the common folder held in ScreenPreference, not from app
		// resources.
		File img = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "news/news_footer_bg" + ".png");
		Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());

		// Images are scaled by IMAGE_SCALE, for example a 200x60 image at scale 1.5 becomes
		// 300x90; at scale 1 the decoded bitmap is used as is.
		if (root.getIMAGE_SCALE() != 1)
			bmp = CommonMethod.img_resize(bmp,
					bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

		// The table is as wide as the device and fills the frame's height.
		FrameLayout.LayoutParams fl
				= new FrameLayout.LayoutParams((int) root.getDEVICE_WIDTH(), FP);
		fl.topMargin = (int) f_margin;
		// Reserves the footer image's height at the bottom so the last row is not hidden behind
		// the footer bar.
		fl.bottomMargin = bmp.getHeight();
		table.setLayoutParams(fl);

		//ScrollViewの配下へ
		layout.addView(table);

		//下のフッター部分の背景
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(bmp);

		// Footer image is pinned to the bottom; it is added before the buttons and label, so those
		// draw on top of it.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		image.setLayoutParams(rl);

		//フッター部分のみ背景を設定する
		root_view.addView(image);

		// 戻るボタン
		img = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "menu/menu_controll_back" + ".png");
		bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1)
			bmp = CommonMethod.img_resize(bmp,
					bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

		// Back button starts with the enabled image; update_move_button swaps in the disabled
		// image on page 0.
		news_back = new ImageButton(getActivity());
		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable to clear the background.
		if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
			news_back.setBackgroundDrawable(null);
		} else {
			news_back.setBackground(null);
		}
		news_back.setImageBitmap(bmp);
		news_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_page();
			}
		});

		//一番左に配置をしたい
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		news_back.setLayoutParams(rl1);

		root_view.addView(news_back);


		// ページ表示テキスト
		page_txt = new TextView(getActivity());
		if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
			page_txt.setBackgroundDrawable(null);
		} else {
			page_txt.setBackground(null);
		}
		page_txt.setTextColor(Color.BLACK);
		// Text size follows IMAGE_SCALE; the cast truncates, so scale 1.5 gives size 22 rather
		// than 22.5.
		page_txt.setTextSize((int) (15 * root.getIMAGE_SCALE()));
		page_txt.setGravity(Gravity.CENTER);
		page_txt.setText("text");

		//中央になるように配置する
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Lifts the label 30 units, scaled by window and image scale, above the bottom edge so it
		// lines up with the buttons.
		rl2.setMargins(0, 0, 0, (int) (30 * pos_scale));
		page_txt.setLayoutParams(rl2);

		root_view.addView(page_txt);


		// 次へボタン
		File img2 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "menu/menu_controll_next_disabled" + ".png");
		bmp = BitmapFactory.decodeFile(img2.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1)
			bmp = CommonMethod.img_resize(bmp,
					bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

		// Next button starts with the disabled image; update_move_button chooses the real state
		// from the row count.
		news_next = new ImageButton(getActivity());
		if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
			news_next.setBackgroundDrawable(null);
		} else {
			news_next.setBackground(null);
		}
		news_next.setImageBitmap(bmp);
		news_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next_page();
			}
		});

		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		news_next.setLayoutParams(rl3);

		root_view.addView(news_next);

		//ボタンの見た目更新
		update_move_button();
	}

	/**
	 * Moves one page back unless already on page 0, saves the new page, then rebuilds rows and
	 * buttons; on page 0 it only redraws.
	 */
	private void back_page() {

		//遷移の仕方変更
		if (page_idx > 0) {
			page_idx--;

			//前回どこのニュースを見たか記録
			ScreenPreference sp = ScreenPreference.getInstance(root.getApplicationContext());
			sp.setPageID(page_idx);
		}

		update_news_list();
		update_move_button();

	}

	/**
	 * Moves one page forward only if another page exists. With 16 rows, page 0 has start 1 and
	 * 1+8=9 is at most 16, so it advances; on page 1, start 9 gives 17, more than 16, so it
	 * returns without change.
	 */
	private void next_page() {

		//遷移の仕方変更
		int start = page_idx * 8 + 1;

		// The count comes from the same list update_news_list shows, so paging matches the active
		// tab.
		int rows = RootActivityImpl.news_list.getNewsListData().size();
		//お気に入りの状態だったら枚数を上書き
		if (RootActivityImpl.app_data.getApp_Favorite_Use()){
			if (favorite.favorite_category==2){
				rows = RootActivityImpl.news_list.getNewsFavoriteListData().size();
			}
		}

		//次のページが無い場合は操作しない
		if (start + 8 > rows) return;

		// Holds whenever the earlier check passed and rows is at least 1, so the page is increased
		// and saved.
		if (start < rows) {
			page_idx++;

			//前回どこのニュースを見たか記録
			ScreenPreference sp = ScreenPreference.getInstance(root.getApplicationContext());
			sp.setPageID(page_idx);
		}

		update_news_list();
		update_move_button();
	}


	/**
	 * Clears the table and adds one NewsTableRow for each list position on page_idx, reading the
	 * full or the favorites list according to favorite_category.
	 */
	private void update_news_list() {

		// Removing old rows first keeps pages from stacking in the table.
		table.removeAllViews();

		//メモリ解放

		System.gc();
		// start and end are 1-based item numbers; for page 2 they are 17 and 24.
		int start = page_idx * 8 + 1;
		int end = page_idx * 8 + 8;

		// 1. リストデータが何枚あるか取得
		int rows = RootActivityImpl.news_list.getNewsListData().size();

		//お気に入りの状態だったら枚数を上書き
		if (RootActivityImpl.app_data.getApp_Favorite_Use()){
			if (favorite.favorite_category==2){
				rows = RootActivityImpl.news_list.getNewsFavoriteListData().size();
			}
		}

		//end(最大値)が取得した値よりも大きい場合
		//大きくさせないようにする枚数変更
		if (end > rows) end = rows;

		// スタートがendを超える場合はendに合わせる
		if ( start>end ) start= end;

		// 表示枚数
		int limit = end - start;
		//startとendが同じときはループ回数1回
		if (end==start && start !=0) {
			limit = 1;
		}else if (start!= 0){
			limit = limit +1;
		}

		// Worked example: 20 rows on page 2 gives start 17, end 20, limit 4 and roop_max min(4+16,
		// 20) = 20, so positions 16 to 19 are built. With 0 rows, start and end become 0 and limit
		// stays 0, so no row is built.
		int roop_max = Math.min(limit + page_idx*8, rows);

		// Loop indexes are 0-based list positions, hence start-1.
		for (int i = start-1; i < roop_max; i++) {

			// Skips the -1 index the empty-list case produces when start is 0.
			if (i <0) continue;
			// A new row object per item, each with its own image request and listener.
			NewsTableRow node = new NewsTableRow(getActivity());
			TableRow tr = node.create_table_row(i);
			//各セルを均等に広げる
			table.addView(tr, createParam(FP, FP));
		}

		table.invalidate();
	}

	/**
	 * Writes the "start～end" range and total to the label and sets the look and enabled state of
	 * both buttons, using the same start, end and rows clamping as update_news_list.
	 */
	private void update_move_button() {

		int start = page_idx * 8 + 1;
		int end = page_idx * 8 + 8;
		int rows = RootActivityImpl.news_list.getNewsListData().size();

		//お気に入りの状態だったら枚数を上書き
		if (RootActivityImpl.app_data.getApp_Favorite_Use()){
			if (favorite.favorite_category==2){
				rows = RootActivityImpl.news_list.getNewsFavoriteListData().size();
			}
		}

		//end(最大値)が取得した値よりも大きい場合
		//大きくさせないようにする枚数変更
		if (end > rows) end = rows;

		// With an empty list, start 1 is pulled down to end 0, so the label reads 0～0 and both
		// buttons end up disabled.
		if ( start>end ) start= end;



		// The unit strings surround the total in the label.
		String table_unit_before = resource.getString(R.string.table_unit_before);
		String table_unit_after = resource.getString(R.string.table_unit_after);

		String txt;
		// Japanese, Traditional Chinese and Thai labels have no spaces around the total; other
		// locales do.
		boolean lang_ja = Locale.getDefault().toString().contains("ja");
		boolean lang_tw = Locale.getDefault().toString().equals("zh_TW");
		boolean lang_th = Locale.getDefault().toString().contains("th");
		if (lang_ja || lang_tw || lang_th) {
			txt = String.valueOf(start) + "～" + String.valueOf(end) + "（"
					+ table_unit_before + String.valueOf(rows)
					+ table_unit_after + "）";
		} else {
			txt = String.valueOf(start) + "～" + String.valueOf(end) + "（"
					+ table_unit_before + " " + String.valueOf(rows) + " "
					+ table_unit_after + "）";
		}

		page_txt.setText(txt);

		// 戻るボタンの見た目デザインを変更
		Bitmap bmp;
		String path;

		// On the first page the back button shows its disabled image and ignores taps.
		if (page_idx == 0) {
			path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "menu/menu_controll_back_disabled" + ".png";
			news_back.setEnabled(false);

		} else {
			path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "menu/menu_controll_back" + ".png";
			news_back.setEnabled(true);
		}
		File img = new File(path);
		bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
		if (root.getIMAGE_SCALE() != 1)
			bmp = CommonMethod.img_resize(bmp,
					bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

		news_back.setImageBitmap(bmp);

		// 次へボタンの見た目デザインを変更
		if (end == rows) {
			// When the clamped end equals the total, the last item is already shown; for example
			// 20 rows on page 2 gives end 20, so next is disabled.
			path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "menu/menu_controll_next_disabled" + ".png";
			news_next.setEnabled(false);
		} else {
			path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "menu/menu_controll_next" + ".png";
			news_next.setEnabled(true);
		}

		bmp = BitmapFactory.decodeFile(path);

		if (root.getIMAGE_SCALE() != 1)
			bmp = CommonMethod.img_resize(bmp,
					bmp.getWidth() * root.getIMAGE_SCALE(),
					bmp.getHeight() * root.getIMAGE_SCALE());

		news_next.setImageBitmap(bmp);
	}


	// テーブルの行に設定するレイアウトパラメータ
	private TableLayout.LayoutParams createParam(int w, int h) {

		// Returns new params that fill the parent in both directions; w and h are not read.
		TableLayout.LayoutParams tl = new TableLayout.LayoutParams(FP, FP);
		return tl;
	}

	
	/**
	 * One table row for one list item: a picture cell and a text cell, a background showing read
	 * state, and a click that opens the detail page. It also receives the image download callback
	 * and resizes the image on its own thread.
	 */
	private class NewsTableRow
			extends TableRow
			implements PalletImageData.OnPalletImageDataCallbackListener, Runnable {

		ImageView image;
		/**
		 * Each row owns its downloader and registers itself as the callback in the constructor.
		 */
		PalletImageData img_get = new PalletImageData(getActivity());
		Bitmap bmp;

		public NewsTableRow(Context context) {
			super(context);

			img_get.boo = true; // 大きいサイズの画像
			img_get.setOnPalletImageDataCallbackListener(this);
		}

		/**
		 * When the row is collected, it unregisters from the downloader, clears the picture and
		 * recycles any bitmap it still holds.
		 */
		@Override
		protected void finalize()
				throws Throwable {
			try {
				super.finalize();
			} finally {

				img_get.setOnPalletImageDataCallbackListener(null);

				if (image != null) {
					if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
						image.setBackgroundDrawable(null);
					} else {
						image.setBackground(null);
					}
					image.setImageBitmap(null);
					image = null;
				}
				if(bmp!=null){
					bmp.recycle();
					bmp = null;
				}
			}
		}

		/**
		 * Builds this row for 0-based list position n and returns the row itself; which list is
		 * read matches the choice in update_news_list.
		 */
		private TableRow create_table_row(int n) {

			ShopNewsDataList.ShopNewsData node;
			// favorite_category 2 selects the favorites list; any other value reads the full list.
			if (RootActivityImpl.app_data.getApp_Favorite_Use()){
				if (favorite.favorite_category==2){
					//お気に入り状態
					node = (ShopNewsDataList.ShopNewsData) RootActivityImpl.news_list.getNewsFavoriteListData().get(n);
				}else{
					//通常の状態
					node = (ShopNewsDataList.ShopNewsData) RootActivityImpl.news_list.getNewsListData().get(n);
				}
			}else{
				node = (ShopNewsDataList.ShopNewsData) RootActivityImpl.news_list.getNewsListData().get(n);
			}

			// A missing item leaves the row empty.
			if (node == null) return this;

			int padding10 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics()));

			// Outer padding is 2% of device width, so 1080 px gives 21 px.
			int padding = (int) (root.getDEVICE_WIDTH() * 0.02);

			image = new ImageView(getActivity());
			//指定したサイズに収まるように画像を縮小し、中央に配置する
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics()));
			// The picture cell is a square 28.1% of device width wide, for example 303 px on a
			// 1080 px screen.
			int max_width = (int) (root.getDEVICE_WIDTH() * 0.281);

			// Items with a picture id request the image by id; it arrives later through
			// img_callback, so the cell starts empty.
			if (node.getNews_Img_ID() > 0) {

				String id = String.valueOf(node.getNews_Img_ID());
				// 画像をリクエストする
				String param = "id=" + id;
				img_get.request_data(getActivity(), param, id);
			}else{
				//画像の表示
				String path;
				// Items without a picture get the local no-image file instead.
				path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "news/news_list_no_img" + ".png";
				File img = new File(path);
				Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());

				// The placeholder is scaled to fill the square cell only when IMAGE_SCALE is not
				// 1.
				if (root.getIMAGE_SCALE() != 1)
					bmp = CommonMethod.img_resize(bmp, max_width, max_width);

				image.setImageBitmap(null);
				image.setImageBitmap(bmp);
			}

			// テキストセル エリアを作成
			LinearLayout layout = create_text_cell(n);

			// 画像の幅。Widthと高さを設定する。
			TableRow.LayoutParams rl = new TableRow.LayoutParams(
					max_width, max_width);
			// Half padding on the right of the picture and on the left of the text keeps the gap
			// between cells equal to one padding.
			rl.setMargins(padding, padding, padding/2, padding);

			// The picture is added first, so it sits in the left cell.
			addView(image, rl);

			//テキスト表示部分の幅を設定する
			TableRow.LayoutParams rl1 = new TableRow.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.67), FP);
			// The text cell takes 67% of device width, so with 28.1% for the picture and the
			// margins the row spans about the screen width.
			rl1.setMargins(padding/2, padding/2, padding, padding/2);
			addView(layout, rl1);

			//未読でなければ白と灰色の交互の背景にする
			if (RootActivityImpl.user_data.check_unread_news(node.getNews_ID())==false){
				String path;
				Bitmap bmp;

				// n is the absolute list position, so the white and gray stripes keep alternating
				// across page boundaries.
				if (n%2==0){
					path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "news/news_list_bg_white" + ".png";
					File img = new File(path);
					bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
					Drawable drawable = new BitmapDrawable(resource, bmp);
					if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
						setBackgroundDrawable(drawable);
					} else {
						setBackground(drawable);
					}

				}else{
					path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "news/news_list_bg_gray" + ".png";
					File img = new File(path);
					bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
					Drawable drawable = new BitmapDrawable(resource, bmp);
					if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
						setBackgroundDrawable(drawable);
					} else {
						setBackground(drawable);
					}
				}


			}
			else{
				String path;
				Bitmap bmp;

				//未読の場合はピンクにする
				path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "news/news_list_bg_pink" + ".png";
				// Unread items get the pink background whatever their position.
				File img = new File(path);
				bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
				Drawable drawable = new BitmapDrawable(resource, bmp);
				if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
					setBackgroundDrawable(drawable);
				} else {
					setBackground(drawable);
				}
			}

			//行選択をしたときのリスナーをセット
			StringBuilder sb = new StringBuilder();
			// The date sent to the detail page is always year/month/day, unlike the
			// locale-dependent date shown in the row.
			sb.append(node.getNews_Reserve_Year());
			sb.append("/");
			sb.append(node.getNews_Reserve_Month());
			sb.append("/");
			sb.append(node.getNews_Reserve_Day());
			final String date = sb.toString();
			// Values are copied into final locals so the click listener can use them after this
			// method returns.
			final int news_id = node.getNews_ID();
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putString("NEWS_DATE",date);
					bundle.putInt("NEWS_ID",news_id);

					// The category is sent only when favorites are on, so the detail page can tell
					// which list the item came from.
					if (RootActivityImpl.app_data.getApp_Favorite_Use()){
						bundle.putInt("NEWS_CATEGORY",favorite.favorite_category);
					}
					Log.d(TAG, String.valueOf(news_id));

					// Passes this fragment's TAG and the move_news_detail key with the bundle to
					// listener to change screens.
					listener.move_page(TAG, "move_news_detail", bundle);

				}
			});

			return this;
		}

		/**
		 * Builds the vertical text column for position n: a bold title of up to three lines, a
		 * gray body of up to two lines, and a bottom frame with the locale-formatted date and an
		 * arrow image.
		 */
		private LinearLayout create_text_cell(int n) {

			// The starting value is only returned when the item is missing; otherwise a new
			// LinearLayout replaces it.
			LinearLayout layout = this;

			int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics()));

			ShopNewsDataList.ShopNewsData node;
			if (RootActivityImpl.app_data.getApp_Favorite_Use()){
				if (favorite.favorite_category==2){
					//お気に入り状態
					node = (ShopNewsDataList.ShopNewsData) RootActivityImpl.news_list.getNewsFavoriteListData().get(n);
				}else{
					//通常の状態
					node = (ShopNewsDataList.ShopNewsData) RootActivityImpl.news_list.getNewsListData().get(n);
				}
			}else{
				node = (ShopNewsDataList.ShopNewsData) RootActivityImpl.news_list.getNewsListData().get(n);
			}

			if (node == null) return this;

			// Vertical margins scale with both window and image scale.
			float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			//レイアウトの作成
			layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);

			TextView text = new TextView(getActivity());
			text.setTextSize((int) (12 * root.getIMAGE_SCALE()));
			text.setTypeface(null, Typeface.BOLD);
			text.setEllipsize(TextUtils.TruncateAt.END);
			//ニュースタイトル
			text.setTextColor(0xff000000);

			// The ellipsis is set after the first layout pass, when the view has a width; the
			// listener removes itself so it runs once.
			text.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							text.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							CommonMethod.setMultilineEllipsize(text, 3,
									TextUtils.TruncateAt.END);
						}
					});
			
			// Text is set after the listener is registered, so the first layout already has it.
			text.setText(node.getNews_Title());
			
			LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fl.topMargin = (int) (10 * pos_scale);
			text.setLayoutParams(fl);

			layout.addView(text);
			text.invalidate();

			TextView text2 = new TextView(getActivity());
			text2.setTextSize((int) (10 * root.getIMAGE_SCALE()));
			text2.setSingleLine(false);
			// maxLines 2 here matches the two-line ellipsis applied after layout.
			text2.setMaxLines(2);
			text2.setEllipsize(TextUtils.TruncateAt.END);

			//テキスト内容を設定
			text2.setTextColor(Color.rgb(170, 170, 170));
			
			text2.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							text2.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							CommonMethod.setMultilineEllipsize(text2, 2,
									TextUtils.TruncateAt.END);
						}
					});
			
			text2.setText(node.getNews_Text());

			LinearLayout.LayoutParams fl1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fl1.topMargin = (int) (10 * pos_scale);
			text2.setLayoutParams(fl1);

			layout.addView(text2);
			text2.invalidate();

			//テキスト表示欄
			FrameLayout frame = new FrameLayout(getActivity());
			// The frame ends up 67% of device width wide, the same as the text cell.
			LinearLayout.LayoutParams fl2 = new LinearLayout.LayoutParams(FP, FP);
			fl2 = new LinearLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.67), FP);
			frame.setLayoutParams(fl2);


			// The date is pinned to the bottom right of the frame.
			TextView text3 = new TextView(getActivity());
			text3.setTextColor(Color.BLACK);
			text3.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			StringBuilder sb = new StringBuilder();
			String str = "";
			// Japanese and Traditional Chinese show year/month/day, Thai and Vietnamese
			// day/month/year, and all other locales month/day/year.
			if(Locale.getDefault().toString().contains("ja") ||Locale.getDefault().toString().equals("zh_TW")){
				sb.append(node.getNews_Reserve_Year());
				sb.append("/");
				sb.append(node.getNews_Reserve_Month());
				sb.append("/");
				sb.append(node.getNews_Reserve_Day());
				str = sb.toString();
			}else if(Locale.getDefault().toString().contains("th")||Locale.getDefault().toString().contains("vi")){
				sb.append(node.getNews_Reserve_Day());
				sb.append("/");
				sb.append(node.getNews_Reserve_Month());
				sb.append("/");
				sb.append(node.getNews_Reserve_Year());
				str = sb.toString();
			}else{
				sb.append(node.getNews_Reserve_Month());
				sb.append("/");
				sb.append(node.getNews_Reserve_Day());
				sb.append("/");
				sb.append(node.getNews_Reserve_Year());
				str = sb.toString();
			}

			text3.setText(str);
			text3.setTextSize((int) (10 * root.getIMAGE_SCALE()));

			// The right margin adds 20 scaled units to the arrow's 1% margin, so the date sits
			// left of the arrow image.
			FrameLayout.LayoutParams l
					= new FrameLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
			l.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
			l.bottomMargin = (int) (root.getDEVICE_WIDTH() * 0.011);
			l.rightMargin = (int) (20 * pos_scale + root.getDEVICE_WIDTH() * 0.01);
			text3.setLayoutParams(l);
			frame.addView(text3);

			layout.addView(frame);
			
			Bitmap bmp;
			String path;
			// The arrow file is always loaded from the common folder and scaled by IMAGE_SCALE
			// when that is not 1.
			path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "news/news_list_arrow" + ".png";
			File arrow = new File(path);
			bmp = BitmapFactory.decodeFile(arrow.getAbsolutePath());
			
			if (root.getIMAGE_SCALE() != 1)
				bmp = CommonMethod.img_resize(bmp,
						bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			
			ImageView arrow_img = new ImageView(getActivity());
			arrow_img.setImageBitmap(bmp);
			// The arrow's params use the bitmap's own size, so it is drawn at its scaled size in
			// the bottom right corner.
			FrameLayout.LayoutParams l2
					= new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			l2.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
			l2.bottomMargin = padding/2;
			l2.rightMargin = (int) (root.getDEVICE_WIDTH() * 0.01);
			arrow_img.setLayoutParams(l2);

			frame.addView(arrow_img);
			return layout;
		}
		
		/**
		 * Handles a finished image request: a "maintenance" id is forwarded as an event, a
		 * non-null image is resized off the UI thread, and a null image is ignored.
		 */
		@Override
		public void img_callback(Bitmap src, String id) {

			Log.d(TAG, "scale " + id);

			// "maintenance" is checked before src, so it is forwarded even when no bitmap comes
			// with it.
			if (id.equals("maintenance")) {

				listener.send_event(TAG, "maintenance", null);
			} else if (src != null) {
				// While paused the image is dropped, so this row shows no picture until the list
				// is rebuilt.
				if (isPause == false) {

					// リサイズは別スレッドで行う
					bmp = src;
					Thread th = new Thread(this);
					th.start();

				}
			}
		}



		// 別スレッドで画像をリサイズし、UIスレッドで表示する
		@Override
		public void run() {

			// getActivity() may be null by the time this runs, and the exception is caught and
			// printed.
			try {
				int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics()));
				int max_width = (int) (root.getDEVICE_WIDTH() * 0.281);

				// The smaller of the two ratios fits the bitmap into the square cell; a 400x300
				// bitmap with max_width 202 (720 px wide device) gives 0.505 and 0.673, so 0.505
				// is used.
				float width_scale = (float) max_width / bmp.getWidth();
				float height_scale = (float) max_width / bmp.getHeight();

				// 画面幅に応じた補正倍率
				float color_scale;
				// Narrower screens get a larger multiplier: up to 540 px gives 3, up to 800 px
				// gives 2, wider gives 1.5.
				float w = root.getDEVICE_WIDTH();
				if ( w <= 540){
					color_scale = 3;
				}else if (w <= 800 && w >540){
					color_scale = 2;
				}else{
					color_scale = 1.5f;
				}

				// In the 720 px example the bitmap becomes 400*0.505*2 = 404 by 303 and
				// CENTER_INSIDE shrinks it to fit the cell when drawn.
				float scale = Math.min(width_scale, height_scale);

				// scale is 0 only when max_width is 0, and then the bitmap is not resized.
				if (scale != 0) {
					bmp = CommonMethod.img_resize(bmp,
							bmp.getWidth() * scale*color_scale, bmp.getHeight() * scale*color_scale);
				}

				// Views may be changed only on the main thread, so setting the image is posted
				// there.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {

						// The image may have been cleared by finalize before this post runs.
						if (image!=null){
							image.setImageBitmap(null);
							image.setImageBitmap(bmp);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Horizontal tab strip at the top of root_view with a "news" tab and a "favorites" tab; the
	 * selected tab is disabled, and tapping the other one changes favorite_category and reloads
	 * the list from page 0.
	 */
	private class FavoriteFrame
			extends LinearLayout {

		ImageButton btn_news;
		ImageButton btn_favorite;

		/**
		 * Read by do_layout as the table's top margin.
		 */
		float frame_height =0;
		/**
		 * 1 shows the full list, 2 the favorites list; starts at 1 to match the news tab being
		 * selected.
		 */
		int favorite_category = 1;

		public FavoriteFrame(Context context){
			super(context);
		}

		/**
		 * Loads the tab images, builds both buttons with their click handlers and sets this
		 * strip's layout params; do_layout calls it once before adding the strip to root_view.
		 */
		public LinearLayout create_favorite_frame(){

			//仮に画像読み込みから高さを設定させる
			String img_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "news" + "/" + "message_tab_new_selected" + ".png";
			File img = new File(img_path);
			// The selected news tab image sizes both buttons. After scaling, frame_height is its
			// height minus 3% of device width, so a 100 px image on a 1080 px screen gives 100 -
			// 32.4 = 67.6.
			Bitmap bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1)
				bmp = CommonMethod.img_resize(bmp,
						bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			//画像の高さに対して係数分空いてくれればいい(画像にも少し隙間あるから)
			frame_height = (float) (bmp.getHeight() - (root.getDEVICE_WIDTH()/2 * 0.06));

			btn_news = new ImageButton(getActivity());
			File img_on = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "news" + "/" + "message_tab_new_selected" + ".png");
			File img_off = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "news" + "/" + "message_tab_new" + ".png");

			Bitmap bitmap = BitmapFactory.decodeFile(img_on.getAbsolutePath());
			Drawable btn_on = new BitmapDrawable(resource, bitmap);
			bitmap = BitmapFactory.decodeFile(img_off.getAbsolutePath());
			Drawable btn_off = new BitmapDrawable(resource, bitmap);

			// セレクタードローアブルを作る
			StateListDrawable d = new StateListDrawable();
			// The enabled state shows the unselected image and the disabled state the selected
			// one, so disabling a tab marks it chosen and also blocks taps on it.
			d.addState(new int[]{android.R.attr.state_enabled}, btn_off);
			d.addState(new int[]{-android.R.attr.state_enabled}, btn_on);

			if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
				btn_news.setBackgroundDrawable(d);
			} else {
				btn_news.setBackground(d);
			}

			LinearLayout.LayoutParams fl
					= new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			btn_news.setLayoutParams(fl);

			//最初はお知らせタブを選択状態にする
			btn_news.setEnabled(false);

			// Selects the full list: swaps which tab is enabled, sets category 1, goes back to
			// page 0, saves it and rebuilds rows and buttons.
			btn_news.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//ボタンの見た目更新
					btn_favorite.setEnabled(true);
					btn_news.setEnabled(false);

					favorite_category = 1;
					page_idx = 0;
					ScreenPreference.getInstance(root.getApplicationContext()).setPageID(page_idx);
					update_news_list();
					update_move_button();
				}
			});

			// The news tab is added first, so it sits to the left of the favorites tab.
			addView(btn_news);



			//お気に入りタグの作成
			img_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "news" + "/" + "message_tab_favo" + ".png";
			img = new File(img_path);
			bmp = BitmapFactory.decodeFile(img.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1)
				bmp = CommonMethod.img_resize(bmp,
						bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());

			// The favorites tab is built the same way from its own images and starts enabled, that
			// is, unselected.
			btn_favorite = new ImageButton(getActivity());
			img_on = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "news" + "/" + "message_tab_favo_selectes" + ".png");
			img_off = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "news" + "/" + "message_tab_favo" + ".png");

			Bitmap bitmap_favo = BitmapFactory.decodeFile(img_on.getAbsolutePath());
			Drawable btn_on_favo = new BitmapDrawable(resource, bitmap_favo);
			bitmap = BitmapFactory.decodeFile(img_off.getAbsolutePath());
			Drawable btn_off_favo = new BitmapDrawable(resource, bitmap);

			// セレクタードローアブルを作る
			d = new StateListDrawable();
			d.addState(new int[]{android.R.attr.state_enabled}, btn_off_favo);
			d.addState(new int[]{-android.R.attr.state_enabled}, btn_on_favo);

			if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
				btn_favorite.setBackgroundDrawable(d);
			} else {
				btn_favorite.setBackground(d);
			}

			LinearLayout.LayoutParams fl1
					= new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			btn_favorite.setLayoutParams(fl1);
			// Selects the favorites list with category 2; page resets to 0 because the old page
			// may not exist in the shorter list.
			btn_favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//ボタンの見た目更新
					btn_favorite.setEnabled(false);
					btn_news.setEnabled(true);

					favorite_category = 2;
					page_idx = 0;
					ScreenPreference.getInstance(root.getApplicationContext()).setPageID(page_idx);
					update_news_list();
					update_move_button();
				}
			});
			addView(btn_favorite);

			//お気に入りようの検証
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
			// These params apply once do_layout adds the strip to the RelativeLayout root_view,
			// placing it at the top above the table.
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.setLayoutParams(rl);

			return this;
		}

	}

}
