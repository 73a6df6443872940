/*
 * Shows a scrolling list of shop rows and lets the user toggle a star on each row. The rows come
 * from one category, from the server favorites, or from a comma-separated shop ID list kept in
 * ScreenPreference. onCreateView inflates the layout and starts this fragment's run on a worker
 * thread, which waits 400 ms and then posts do_layout to the main thread. do_layout filters the
 * static shop_detail branches and adds one MenuTableRow per match to a TableLayout that is kept
 * for reuse when the view is shown again. Each row requests its shop image through PalletImageData
 * and scales the returned bitmap off the main thread. A star click either edits the preference
 * string directly or sends a FAVORITE_CHANGE event and polls favorite_list for the result.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ShopDetailData;
import jp.gartador.yakinikusakura.data.ShopMenuDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class ShopFragment extends AbstractCommonFragment implements Runnable
{
	/**
	 * Used as the width of the category title in do_layout.
	 */
	private final int WC = LinearLayout.LayoutParams.MATCH_PARENT;
	/**
	 * Passed to createParam for every row.
	 */
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;

	ArrayList<ShopMenuDataList.ShopMenuData> list;
	ListView listcategory;
	MemberFragment member;
	ImageButton menu_back;
	ImageButton menu_next;
	TextView page_txt;

	/**
	 * The host activity. It supplies the scale factors, the device width, the spinner, the
	 * navigation and the footer, and it is also used after the fragment detaches.
	 */
	RootActivityImpl root;

	Runnable updateTimeRunnable;

	//オプション用
	Resources resource;


	Button header;
	//裏スレッド制御用
	ProgressDialog progress;
	/**
	 * Set in onPause and cleared in onStart. img_callback drops downloaded images while it is
	 * true.
	 */
	boolean isPause = false;

	int page_idx = 0;
	int category_id = 0;

	/**
	 * Reads the mode flag and adjusts the host's navigation state, then shows the spinner that run
	 * hides once the list is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TAG = "ShopFragment";
		// getArguments() must be non-null here. A missing key gives false, which selects the
		// category/favorites mode.
		memberToShop = getArguments().getBoolean("CategoryToShop");

		root = (RootActivityImpl)getActivity();


		root.MemberToShop = false;

		root.accessToCategory = true;
		root.move_end();
		// Must run after memberToShop is assigned above, because it copies that flag into
		// root.shopToCategory.
		footerOrNoFooter();
		//オプション用
		resource = getActivity().getResources();

		root.show_spinner(true);
	}

	/**
	 * Returns a retained view when one exists and refreshes its rows; otherwise it inflates a new
	 * layout and schedules the first build.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// root_view survives onDestroyView, so returning to this fragment reuses the old view
		// rather than inflating it again.
		if(root_view != null){
			// Note that we need check if the parent is null for rootView!
			ViewGroup parent = (ViewGroup)root_view.getParent();
			// A View can have only one parent, and adding one that still has a parent throws
			// IllegalStateException, so it is detached first.
			if (parent != null)
				parent.removeView(root_view);

			// Repeats the row filter from do_layout after the same 400 ms delay. The work is
			// posted to the main looper because views may only be changed on the UI thread.
			Thread th = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(400);
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {

								// Reuses the table built by do_layout, so do_layout must already
								// have run. Clearing it first keeps rows from being added twice.
								table.removeAllViews();
								ArrayList<ShopDetailData> detail = RootActivityImpl.shop_detail.getShop_Branch();
								// temp_category_id was stored by do_layout. A negative value
								// selects the saved-list or favorites mode instead of a category.
								if(temp_category_id < 0)
								{
									if(memberToShop)
									{
										String sbShop = ScreenPreference.getInstance(root.getApplicationContext()).getShopListID();

										// The preference holds IDs such as "3,7,". Java's split
										// drops trailing empty strings, so this gives ["3","7"].
										List<String> shopList = new ArrayList<String>(Arrays.asList(sbShop.split(",")));
										for(int i =0 ;i < detail.size(); i++) {


											// The comparison is done on strings, so shop ID 7
											// matches the entry "7".
											if(shopList.contains(String.valueOf(RootActivityImpl.shop_detail.getShop_Branch().get(i).getShop_ID()))) {
												MenuTableRow news = new MenuTableRow(getActivity());
												table.addView(news.create_table_row(i), createParam(FP, FP));
											}
										}
									}
									else
									{
										for(int i =0 ;i < detail.size(); i++)
										{
											if( (RootActivityImpl.favorite_list.getFavorite_Ids() != null)
													&& (RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0)
													&& (RootActivityImpl.favorite_list.getFavorite_Ids().contains(detail.get(i).getShop_ID()))) {
												MenuTableRow news = new MenuTableRow(getActivity());
												table.addView(news.create_table_row(i), createParam(FP, FP));
											}
										}
									}
								}
								else
								{
									for(int i =0 ;i < detail.size(); i++)
									{
										if(detail.get(i).getCategory_ID() == temp_category_id)
										{
											MenuTableRow news = new MenuTableRow(getActivity());
											table.addView(news.create_table_row(i), createParam(FP, FP));
										}
									}
								}
							}
						});
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// スレッド開始
			th.start();

			return root_view;
		}

		// With saved state and no retained view, nothing is inflated and null is returned.
		if (savedInstanceState == null) {
			root_view = (View) inflater.inflate(R.layout.fragment_shop, container, false);
			root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));
			// Runs this fragment's run() off the main thread. That method delays and then posts
			// do_layout.
			Thread thread = new Thread(this);
			thread.start();
		}

		return root_view;
	}



	@Override
	public void onStart()
	{
		super.onStart();
		//再表示した場合フラグをCLEAR
		isPause = false;
	}

	/**
	 * Refreshes the host's navigation and footer each time the fragment becomes visible.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(root != null){
			//Root側の画面遷移管理変数の内容を変更
			root.move_end();
			//ナビゲーション、フッター選択状態の設定
			if(root.s2menu_flg){
				root.pre_fragment = 2;

			}else{
				root.pre_fragment = 5;
			}
			// The saved-list mode sets only the left navigation button. The other mode also sets
			// the right button, and only when fragment_navigation is non-null.
			if(memberToShop)
			{
				//ナビゲーションボタン設定
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
			}else{
				//ナビゲーションボタン設定
				if(root.fragment_navigation != null){

					root.fragment_navigation.set_left(1);
					root.fragment_navigation.set_left_action(1);
					root.fragment_navigation.set_right(2);
					root.fragment_navigation.set_right_action(2);

				}
			}

			// The footer is hidden in the saved-list mode. Otherwise footer item 2 is selected and
			// the footer is shown.
			if(memberToShop)
			{
				root.show_footer(false);
			}else{

				//フッター設定
				if(root.fragment_footer != null){
					root.fragment_footer.set_selected(2);
					root.show_footer(true);
				}
			}

		}
	}

	boolean memberToShop ;
	/**
	 * Copies memberToShop into root.shopToCategory. It reads the field, so it must be called after
	 * memberToShop is set.
	 */
	public void footerOrNoFooter()
	{
		if(memberToShop)
		{
			root.shopToCategory = true;
		}
		else
		{
			root.shopToCategory = false;
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Makes img_callback ignore bitmaps that arrive while the fragment is paused.
		isPause = true;
	}
	@Override
	public void onDestroy(){

		// Clearing the reference means a later onCreateView takes the inflate path instead of the
		// reuse path.
		if(root_view != null){
			root_view = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread started in onCreateView. It sleeps 400 ms and then builds the list
	 * on the main thread.
	 */
	@Override
	public void run() {
		try{
			Thread.sleep(400);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {

					// The fragment may have detached during the delay. The stored root is still
					// used to hide the spinner, and the layout step is skipped.
					if (getActivity() == null) {
						root.show_spinner(false);
						return;
					}
					do_layout();

					root.show_spinner(false);
					// Reports the screen name string through root.send_ga_screen after the list is
					// built.
					root.send_ga_screen(getActivity().getString(R.string.ga_menu));

				}
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	String category_shop ;
	int temp_category_id;

	View root_view;
	TableLayout table ;

	/**
	 * Reads the category arguments, styles the title and builds the row table into news_frame.
	 * Sizes are multiplied by pos_scale; for example, window scale 1.5 × image scale 1.0 gives
	 * 1.5, so the title is 150 px tall with a 7 px top margin.
	 */
	private void do_layout() {
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.news_frame);

		Bundle bundle = getArguments();
		// A missing CATEGORY_ID gives 0. That is treated as a normal category, not as the negative
		// list mode.
		temp_category_id = bundle.getInt("CATEGORY_ID");
		category_shop =  bundle.getString("CATEGORY_SHOP");

		TextView tv = (TextView)root_view.findViewById(R.id.titlecate);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(WC, (int)(100*pos_scale));
		ll.topMargin = (int)(5*pos_scale);
		tv.setLayoutParams(ll);
		tv.setText(category_shop);
		tv.setBackgroundColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding((int)(10 * pos_scale),(int)(10 * pos_scale),
				(int)(15 * pos_scale),(int)(15 * pos_scale));
		tv.setSingleLine();
		tv.setTextColor(Color.rgb(64, 64, 64));
		tv.setTextSize(20 * root.getIMAGE_SCALE());



		ArrayList<ShopDetailData> detail = RootActivityImpl.shop_detail.getShop_Branch();

		// A new table is made on each build and kept in the field, so the reuse path in
		// onCreateView can clear and refill it.
		table = new TableLayout(getActivity());
		if(temp_category_id < 0)
		{
			if(memberToShop)
			{
				String sbShop = ScreenPreference.getInstance(root.getApplicationContext()).getShopListID();

				List<String> shopList = new ArrayList<String>(Arrays.asList(sbShop.split(",")));
				for(int i =0 ;i < detail.size(); i++) {


					if(shopList.contains(String.valueOf(RootActivityImpl.shop_detail.getShop_Branch().get(i).getShop_ID()))) {
						MenuTableRow news = new MenuTableRow(getActivity());
						table.addView(news.create_table_row(i), createParam(FP, FP));
					}
				}
			}
			else
			{
				for(int i =0 ;i < detail.size(); i++)
				{
					if( (RootActivityImpl.favorite_list.getFavorite_Ids() != null)
							&& (RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0)
							&& (RootActivityImpl.favorite_list.getFavorite_Ids().contains(detail.get(i).getShop_ID()))) {
						MenuTableRow news = new MenuTableRow(getActivity());
						table.addView(news.create_table_row(i), createParam(FP, FP));
					}
				}
			}
		}
		else
		{
			for(int i =0 ;i < detail.size(); i++)
			{
				if(detail.get(i).getCategory_ID() == temp_category_id)
				{
					MenuTableRow news = new MenuTableRow(getActivity());
					table.addView(news.create_table_row(i), createParam(FP, FP));
				}
			}
		}

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.TOP;
		// Only the mode that onResume shows the footer in gets a bottom margin: 108 × pos_scale,
		// so 162 px at a scale of 1.5.
		if(memberToShop)
		{
			fl.bottomMargin = 0;
		}
		else {
			fl.bottomMargin = (int) (108 * pos_scale);
		}

		table.setLayoutParams(fl);

		// news_frame sits inside scrollView1, so a tall table scrolls.
		layout.addView(table);

	}
	/**
	 * Builds the params from FILL_PARENT for both width and height, whatever w and h are.
	 */
	private TableLayout.LayoutParams createParam(int w, int h) {
		TableLayout.LayoutParams tl = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);


		return tl;
	}


	/**
	 * One list row for one shop_detail branch index. The row is its own image callback, and it is
	 * its own Runnable so the downloaded bitmap can be scaled on a worker thread. image is the
	 * view that the scaled bitmap is put into later, and bmp hands the downloaded bitmap from
	 * img_callback to run.
	 */
	private class MenuTableRow extends TableRow implements PalletImageData.OnPalletImageDataCallbackListener, Runnable {
		ImageView image;
		PalletImageData img_get = new PalletImageData(getActivity());
		Bitmap bmp;

		public MenuTableRow(Context context) {
			super(context);
			// The listener is registered here, before create_table_row calls request_data, so the
			// image reply reaches this row.
			img_get.setOnPalletImageDataCallbackListener(this);
		}

		/**
		 * Lays out every child in one FrameLayout using absolute top margins, many of which add
		 * the placeholder height img_height. For example, with pos_scale 1 and img_height 200, the
		 * stars sit at 290, the bottom line at 370 and the spacer at 373. Returns this row.
		 */
		private TableRow create_table_row(final int index) {

			float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					10, getActivity().getResources().getDisplayMetrics());
			image = new ImageView(getActivity());
			image.setScaleType(ScaleType.FIT_CENTER);
			int dp_100 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					100, getActivity().getResources().getDisplayMetrics());
			int img_size = (int)(root.getDEVICE_WIDTH() * 0.281);

			FrameLayout custom = new FrameLayout(getActivity());
			// The asset files are read from a local directory path taken from ScreenPreference.
			// The code that follows calls getHeight on each decoded bitmap, so every file must
			// exist and decode.
			File common_line = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_line.png");
			Bitmap bmp = BitmapFactory.decodeFile(
					common_line.getAbsolutePath());
			// Each bitmap is rescaled only when the image scale is not 1. The divider is also
			// stretched to the full device width.
			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), bmp.getHeight() * root.getIMAGE_SCALE());
			}
			ImageView line = new ImageView(getActivity());
			line.setImageBitmap(bmp);
			line.setScaleType(ScaleType.FIT_XY);
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int) (3 * pos_scale));
			fl.gravity = Gravity.TOP | Gravity.LEFT;
			line.setLayoutParams(fl);
			custom.addView(line);

			TextView title = new TextView(getActivity());
			FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(
					(int) root.getDEVICE_WIDTH(), LayoutParams.WRAP_CONTENT);
			fl1.gravity = Gravity.LEFT;
			fl1.topMargin = (int) (15 * pos_scale);
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setLayoutParams(fl1);
			title.setSingleLine();
			title.setPadding((int) (15 * pos_scale), (int) (2 * pos_scale), (int) (15 * pos_scale), (int) (2 * pos_scale));
			title.setTypeface(null, Typeface.BOLD);
			title.setTextColor(Color.parseColor("#646464"));
			title.setTextSize(14 * root.getIMAGE_SCALE());
			title.setText(RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_Name());
			custom.addView(title);

			// The placeholder always sets the size of the image box and img_height, even when a
			// real image is downloaded later.
			File no_img = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "multi/no_img.png");
			bmp = BitmapFactory.decodeFile(no_img.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			}

			int img_height = bmp.getHeight();
			int img_width = bmp.getWidth();

			int id = 0;
			String idx = RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_Image_Id();
			// A non-empty ID must be numeric, because Integer.valueOf throws NumberFormatException
			// otherwise.
			if (idx != null && !idx.equals("")) {
				id = Integer.valueOf(idx);
			}
			// A positive ID sends a request with the query "id=<ID>", and the view stays empty
			// until img_callback answers. A zero or missing ID shows the placeholder at once.
			if (id > 0) {
				img_get.request_data(getActivity(), "id=" + idx, idx);
			} else {
				image.setImageBitmap(bmp);
			}

			FrameLayout.LayoutParams tr = new FrameLayout.LayoutParams(
					img_width, img_height);
			tr.setMargins((int) (10 * pos_scale), (int) (70 * pos_scale), padding / 2, padding);
			image.setLayoutParams(tr);
			custom.addView(image);

			// fav shows the off-star and its click adds the shop; unfav shows the on-star and its
			// click removes it. Both sit at the same position, 90 × pos_scale + img_height down,
			// and the code keeps exactly one of them visible.
			ImageView fav = new ImageView(getActivity());

			File details_close = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_list_star_off.png");
			bmp = BitmapFactory.decodeFile(details_close.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			}
			FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(
					bmp.getWidth(), bmp.getHeight());
			fl2.gravity = Gravity.LEFT;
			fl2.leftMargin = (int) (10 * pos_scale);
			fl2.topMargin = (int) (90 * pos_scale + img_height);
			fav.setLayoutParams(fl2);
			fav.setImageBitmap(bmp);
			custom.addView(fav);

			ImageView unfav = new ImageView(getActivity());
			File details_open = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_list_star_on.png");
			bmp = BitmapFactory.decodeFile(details_open.getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			}
			FrameLayout.LayoutParams fl3 = new FrameLayout.LayoutParams(
					bmp.getWidth(), bmp.getHeight());
			fl3.gravity = Gravity.LEFT;
			fl3.leftMargin = (int) (10 * pos_scale);
			fl3.topMargin = (int) (90 * pos_scale + img_height);
			unfav.setLayoutParams(fl3);
			unfav.setImageBitmap(bmp);
			custom.addView(unfav);

			// The default is the off-star. It stays that way in the favorites mode when the
			// favorite list is null or empty.
			unfav.setVisibility(View.GONE);
			fav.setVisibility(View.VISIBLE);

			if (memberToShop) {

				String sbShop = ScreenPreference.getInstance(root.getApplicationContext()).getShopListID();

				List<String> shopList = new ArrayList<String>(Arrays.asList(sbShop.split(",")));

				if (shopList.contains(String.valueOf(RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_ID()))) {
					unfav.setVisibility(View.VISIBLE);
					fav.setVisibility(View.GONE);

				} else {
					unfav.setVisibility(View.GONE);
					fav.setVisibility(View.VISIBLE);
				}
			} else {

				if ((RootActivityImpl.favorite_list.getFavorite_Ids() != null) &&
						(RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0)) {

					if (RootActivityImpl.favorite_list.getFavorite_Ids().contains(
							RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_ID())) {
						unfav.setVisibility(View.VISIBLE);
						fav.setVisibility(View.GONE);
					} else {
						unfav.setVisibility(View.GONE);
						fav.setVisibility(View.VISIBLE);
					}
				}
			}

			// The text column starts to the right of the image, at 30 × pos_scale + img_width, and
			// stacks the description, address, phone and holiday lines.
			LinearLayout lnlayout = new LinearLayout(getActivity());
			FrameLayout.LayoutParams ln = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ln.topMargin = (int) (61 * pos_scale);
			ln.leftMargin = (int) (30 * pos_scale + img_width);
			lnlayout.setLayoutParams(ln);
			lnlayout.setOrientation(LinearLayout.VERTICAL);

			TextView commend = new TextView(getActivity());
			FrameLayout.LayoutParams ln1 = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.7), LayoutParams.WRAP_CONTENT);
			commend.setLayoutParams(ln1);
			commend.setEllipsize(TextUtils.TruncateAt.END);
			// The description is cut with an ellipsis after two lines.
			commend.setMaxLines(2);
			commend.setPadding(0, 0, (int) (15 * pos_scale), (int) (15 * pos_scale));
			commend.setTextColor(Color.parseColor("#9b9b9b"));
			commend.setTextSize(12 * root.getIMAGE_SCALE());
			commend.setText(RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_Explain());
			lnlayout.addView(commend);
			//Address
			LinearLayout Adlayout = new LinearLayout(getActivity());
			FrameLayout.LayoutParams ln2 = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			Adlayout.setLayoutParams(ln2);
			Adlayout.setOrientation(LinearLayout.HORIZONTAL);
			ImageView address = new ImageView(getActivity());

			File common_line2 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_list_address.png");
			bmp = BitmapFactory.decodeFile(common_line2.getAbsolutePath());

			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			}
			int address_width = bmp.getWidth();
			FrameLayout.LayoutParams fl4 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			address.setLayoutParams(fl4);
			address.setImageBitmap(bmp);

			Adlayout.addView(address);

			final TextView address_content = new TextView(getActivity());
			FrameLayout.LayoutParams fl5 = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.6), LayoutParams.WRAP_CONTENT);
			address_content.setLayoutParams(fl5);
			address_content.setEllipsize(TextUtils.TruncateAt.END);
			address_content.setMaxLines(2);
			address_content.setPadding((int) (15 * pos_scale), 0, (int) (15 * pos_scale), (int) (5 * pos_scale));
			address_content.setTextColor(Color.parseColor("#9b9b9b"));
			address_content.setTextSize(11 * root.getIMAGE_SCALE());
			address_content.setLineSpacing(0.1f,1.2f);
			address_content.setText(RootActivityImpl.shop_detail.getShop_Branch().get(index)
					.getShop_Address());

			Adlayout.addView(address_content);
			lnlayout.addView(Adlayout);



			//phone
			LinearLayout Phlayout = new LinearLayout(getActivity());
			FrameLayout.LayoutParams ln3 = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			Phlayout.setLayoutParams(ln3);
			Phlayout.setOrientation(LinearLayout.HORIZONTAL);
			ImageView phone = new ImageView(getActivity());
			File common_line3 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_list_tel.png");

			bmp = BitmapFactory.decodeFile(common_line3.getAbsolutePath());

			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			}
			FrameLayout.LayoutParams fl6 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			phone.setLayoutParams(fl6);
			phone.setImageBitmap(bmp);
			Phlayout.addView(phone);
			TextView phone_content = new TextView(getActivity());
			FrameLayout.LayoutParams fl7 = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.6), LayoutParams.WRAP_CONTENT);
			phone_content.setLayoutParams(fl7);
			phone_content.setEllipsize(TextUtils.TruncateAt.END);
			phone_content.setSingleLine();
			phone_content.setPadding((int) (15 * pos_scale), 0, (int) (15 * pos_scale), (int) (10 * pos_scale));
			phone_content.setTextColor(Color.parseColor("#9b9b9b"));
			phone_content.setTextSize(11 * root.getIMAGE_SCALE());
			phone_content.setText(RootActivityImpl.shop_detail.getShop_Branch().get(index)
					.getShop_Tlephone());
			Phlayout.addView(phone_content);
			lnlayout.addView(Phlayout);


			//Holliday
			LinearLayout Holayout = new LinearLayout(getActivity());
			FrameLayout.LayoutParams ln4 = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			Holayout.setLayoutParams(ln4);
			Holayout.setOrientation(LinearLayout.HORIZONTAL);
			ImageView date = new ImageView(getActivity());


			File common_line4 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_list_holiday.png");

			bmp = BitmapFactory.decodeFile(common_line4.getAbsolutePath());

			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
			}
			FrameLayout.LayoutParams fl8 = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			date.setLayoutParams(fl8);
			date.setImageBitmap(bmp);
			Holayout.addView(date);
			TextView date_content = new TextView(getActivity());
			FrameLayout.LayoutParams fl9 = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.6), LayoutParams.WRAP_CONTENT);
			date_content.setLayoutParams(fl9);
			date_content.setEllipsize(TextUtils.TruncateAt.END);
			date_content.setSingleLine();
			date_content.setPadding((int) (15 * pos_scale), 0, (int) (15 * pos_scale), (int) (10 * pos_scale));
			date_content.setTextColor(Color.parseColor("#9b9b9b"));
			date_content.setTextSize(11 * root.getIMAGE_SCALE());
			date_content.setText(RootActivityImpl.shop_detail.getShop_Branch().get(index)
					.getShop_Holliday());
			Holayout.addView(date_content);
			lnlayout.addView(Holayout);

			custom.addView(lnlayout);


			// A second divider is drawn at 170 × pos_scale + img_height, below the row's contents.
			bmp = BitmapFactory.decodeFile(
					new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_line.png").getAbsolutePath());
			if (root.getIMAGE_SCALE() != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), bmp.getHeight() * root.getIMAGE_SCALE());
			}
			ImageView line1 = new ImageView(getActivity());
			line1.setImageBitmap(bmp);
			line1.setScaleType(ScaleType.FIT_XY);
			FrameLayout.LayoutParams fl10 = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int) (3 * pos_scale));
			fl10.gravity = Gravity.TOP | Gravity.LEFT;
			fl10.topMargin = (int) (170 * pos_scale + img_height);
			line1.setLayoutParams(fl10);
			custom.addView(line1);

			// A 10 × pos_scale band in the page background color separates this row from the next
			// one.
			View view = new View(getActivity());
			FrameLayout.LayoutParams fl11 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, (int) (10 * pos_scale));
			fl11.topMargin = (int) (173 * pos_scale + img_height);
			view.setLayoutParams(fl11);
			view.setBackgroundColor(Color.parseColor("#f3f0ea"));
			custom.addView(view);

			addView(custom);


			// In the saved-list mode the change happens locally and at once. Otherwise the host
			// performs it, and the UI waits until favorite_list reflects it.
			fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (memberToShop) {
						int shop_id = RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_ID();

						String strShop = ScreenPreference.getInstance(root.getApplicationContext()).getShopListID();
						// Appends the ID with a trailing comma, so "3," becomes "3,7,". This keeps
						// the format that the split-based readers expect.
						String shop = strShop + shop_id + ",";
						ScreenPreference.getInstance(root.getApplicationContext()).setShopListID(shop);

						fav.setVisibility(View.GONE);
						unfav.setVisibility(View.VISIBLE);

					} else {
						// new Handler() binds to the current thread's looper, which is the main
						// looper because the click arrives on the UI thread.
						final Handler mHandler = new Handler();

						final String mes = resource.getString(R.string.dialog_load_message);

						final ProgressDialog pDialog = new ProgressDialog(getActivity());
						pDialog.setMessage(mes);
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(false);
						// The dialog cannot be cancelled. It is dismissed by the check below once
						// the change shows up, or when polling ends.
						pDialog.show();

						Bundle bundle = new Bundle();
						bundle.putBoolean("FAVORITE_REGIST", true);
						final int shop_id = RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_ID();
						bundle.putInt("FAVORITE_ID", shop_id);
						// The host applies the change and updates RootActivityImpl.favorite_list
						// asynchronously, which the loop below watches.
						listener.send_event(TAG, "FAVORITE_CHANGE", bundle);

						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {

								// Checks 100 times at 200 ms intervals, about 20 seconds in total.
								// Each check is posted to the UI thread and swaps the stars once
								// the ID appears in the list.
								for (int i = 0; i < 100; i++) {

									mHandler.post(new Runnable() {
										@Override
										public void run() {

											if (RootActivityImpl.favorite_list.getFavorite_Ids().contains(shop_id)) {
												pDialog.dismiss();

												fav.setVisibility(View.GONE);
												unfav.setVisibility(View.VISIBLE);
											}
										}
									});
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// After polling ends the dialog is closed. If the ID never
								// appeared, the stars are left unchanged.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (pDialog.isShowing()) {
											pDialog.dismiss();
										}
									}
								});
							}
						});
						thread.start();
					}
				}
			});
			unfav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (memberToShop) {
						int shop_id = RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_ID();
						String strShop = ScreenPreference.getInstance(root.getApplicationContext()).getShopListID();
						// Removes every entry equal to the ID. The i-- keeps the index on the
						// element that shifted down after a removal.
						final List<String> shopList = new ArrayList<String>(Arrays.asList(strShop.split(",")));
						for(int i =0 ;i < shopList.size();i++ ){
							if(shopList.get(i).equals(String.valueOf(shop_id)))
							{
								shopList.remove(i);
								i--;
							}
						}
						// Rebuilds the string with a trailing comma after each entry, so removing
						// 7 from "3,7,9," gives "3,9,".
						StringBuilder sb = new StringBuilder();

						for (int i=0; i < shopList.size(); i++ ){
							String s =  shopList.get(i);
							sb.append(s);
							sb.append(",");
						}
						ScreenPreference.getInstance(root.getApplicationContext()).setShopListID(sb.toString());
						unfav.setVisibility(View.GONE);
						fav.setVisibility(View.VISIBLE);
					} else {
						final Handler mHandler = new Handler();

						final String mes = resource.getString(R.string.dialog_load_message);

						final ProgressDialog pDialog = new ProgressDialog(getActivity());
						pDialog.setMessage(mes);
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(false);
						pDialog.show();

						//共通処理の呼び出し（お気に入り登録解除）
						Bundle bundle = new Bundle();
						bundle.putBoolean("FAVORITE_REGIST", false);
						final int shop_id = RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_ID();
						bundle.putInt("FAVORITE_ID", shop_id);
						listener.send_event(TAG, "FAVORITE_CHANGE", bundle);

						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {

								// Same 100 × 200 ms polling as the add case, but it waits until
								// the ID is no longer in the list.
								for (int i = 0; i < 100; i++) {

									mHandler.post(new Runnable() {
										@Override
										public void run() {

											if (!RootActivityImpl.favorite_list.getFavorite_Ids().contains(shop_id)) {
												pDialog.dismiss();
												unfav.setVisibility(View.GONE);
												fav.setVisibility(View.VISIBLE);
											}
										}
									});
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (pDialog.isShowing()) {
											pDialog.dismiss();
										}
									}
								});
							}
						});
						thread.start();
					}
				}
			});

			// A row click in the category/favorites mode moves to the "move_access" page with the
			// shop ID. In the saved-list mode a row click does nothing.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					int shopid = RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_ID();
					bundle.putInt("shop_id", shopid);

					if(!memberToShop)
					{
						listener.move_page(TAG, "move_access", bundle);
					}
				}
			});
			setBackgroundColor(Color.WHITE);
			return this;
		}

		/**
		 * Receives the image reply. info must be non-null, because equals is called on it. A null
		 * bitmap, or one that arrives while paused, leaves the image view as it was.
		 */
		@Override
		public void img_callback(Bitmap bmp, String info) {
			// A "maintenance" reply is forwarded to the host as an event, and no image is shown.
			if (info.equals("maintenance")) {
				listener.send_event(TAG, "maintenance", null);

			} else if (bmp != null) {
				if (!isPause) {
					this.bmp = bmp;
					Thread thread = new Thread(this);
					thread.start();
				}
			}
		}

		/**
		 * Scales the downloaded bitmap to fit a square of 28.1% of the device width, keeping its
		 * aspect ratio. For example, at 1080 px that square is 303 px, so a 600×400 bitmap is
		 * scaled by min(0.505, 0.7575) to about 303×202.
		 */
		@Override
		public void run() {
			try {
				int i1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						100, getActivity().getResources().getDisplayMetrics());
				int img_size = (int)(root.getDEVICE_WIDTH() * 0.281);
				float scale_x = (float) img_size / (float) bmp.getWidth();
				float scale_y = (float) img_size / (float) bmp.getHeight();
				float scale = Math.min(scale_x, scale_y);
				if (scale != 0.0f) {
					bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * scale, bmp.getHeight() * scale);

				}
				// The resized bitmap is set on the view from the main looper, since this method
				// runs on a worker thread.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {

						if (image != null) {
							image.setImageBitmap(bmp);
						}
					}
				});
			}catch(Exception e)
			{
				e.printStackTrace();
			}

		}
	}

}
