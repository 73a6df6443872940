/*
 * Shows a grid of seven shop images read from files under the common path that ScreenPreference
 * supplies, and tapping one opens either the shop's web page or its access page, depending on the
 * CHOICE_ID argument. onCreate reads that argument and turns the activity spinner on. onCreateView
 * inflates the layout once and starts run() on a background thread, which waits 400 ms and then
 * posts do_layout and the spinner shutdown to the main thread. do_layout fills choiceList and
 * attaches GridAdapter, which builds one ImageButton per path, tagged "1" to "7" by position.
 * tap_listener and access_listener turn that tag into arguments for listener.move_page once a
 * press animation ends.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Implementing Runnable lets the fragment itself be the body of the layout thread started in
 * onCreateView.
 */
public class ChoiceFragment extends AbstractCommonFragment implements Runnable {
	RootActivityImpl root;
	Resources resource;
	RelativeLayout root_view;
	/**
	 * Filled by do_layout and read directly by GridAdapter, so list order fixes each button's
	 * position, tag and shop.
	 */
	private List<String> choiceList = new ArrayList<String>();
	/**
	 * A value of 1 selects access mode: the access title image, access_listener on every button
	 * and footer item 2 selected. Any other value, including the default 0, selects web mode with
	 * tap_listener.
	 */
	int choice_id = 0; // メニューの切り替え用

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TAG = "GridFragment";

		// Fields are set only on a fresh creation. After a restore, root stays null and choice_id
		// stays 0, which is why onResume checks root for null.
		if (null == savedInstanceState) {
			root = (RootActivityImpl) this.getActivity();
			resource = this.getActivity().getResources();

			root.isSpinner = true;
			root.show_spinner(true);

			// If the arguments lack CHOICE_ID, getInt returns 0, which means web mode.
			choice_id = this.getArguments().getInt("CHOICE_ID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// root_view outlives view recreation, so it must be detached from its old parent before
		// being returned; otherwise adding it to the new container throws IllegalStateException.
		// The layout thread is not started again in this case.
		if (null != root_view) {
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (null != parent) {
				parent.removeView(root_view);
			}
		} else {
			// When root_view is null and a saved state exists, nothing is inflated and the method
			// returns null.
			if (null == savedInstanceState) {
				root_view = (RelativeLayout)this.getActivity().getLayoutInflater().inflate(R.layout.fragment_choice, null);
				root_view.setBackgroundColor(Color.rgb(231, 231, 231));

				// 非同期でレイアウトを生成
				Thread thread = new Thread(this);
				thread.start();
			}
		}
		return root_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		if (null != root) {
			root.move_end();
			root.pre_fragment = 3;

			// ナビゲーションの表示状態更新
			if (null != root.fragment_navigation) {
				root.fragment_navigation.set_left(0);
				root.fragment_navigation.set_left_action(0);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			// フッターの表示状態更新
			if (null != root.fragment_footer) {
				root.fragment_footer.reset_state();
				// Only access mode marks a footer item as selected; web mode leaves the footer in
				// its reset state.
				if (choice_id == 1) {
					root.fragment_footer.set_selected(2);
				}

				root.show_footer(true);
			}
		}

		return;
	}

	@Override
	public void onDestroy() {
		// Setting root_view to null makes a still-pending posted task skip do_layout, although
		// that task still turns the spinner off.
		if (null != root_view) {
			root_view.removeAllViews();
			root_view = null;
		}

		super.onDestroy();
	}

	@Override
	public void run() {
		try {
			// The 400 ms pause happens off the main thread, and the work is then posted through a
			// main-looper Handler because views may only be touched on the main thread. If the
			// sleep is interrupted, nothing is posted and the spinner stays on.
			Thread.sleep(400);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	// レイアウトの生成
	            	if (null != root_view) {
	            		do_layout();
	            	}

	            	// The spinner turned on in onCreate is turned off only here, after do_layout
	            	// has run or been skipped.
	            	root.isSpinner = false;
	            	root.show_spinner(false);
	            }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * レイアウト系の処理
	 */
	private void do_layout() {
		float pos_scale = (root.getWINDOW_SCALE() * root.getIMAGE_SCALE());
		// TOPバータイトル
		File root_file;
		// The title image differs by mode, but both files are read from the same shop folder under
		// the common path.
		if (choice_id == 1) {
			root_file = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_access_title.png");
		} else {
			root_file = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_event_title.png");
		}
		if (null != root_file) {
			// Scaling runs only when IMAGE_SCALE is not 1. For example, a 600x120 title with scale
			// 1.5 is passed to img_resize as 900 by 180.
			Bitmap bmp = BitmapFactory.decodeFile(root_file.getAbsolutePath());
			if(root.getIMAGE_SCALE() != 1.0f) {
				// 引数：ビットマップ, 幅, 高さ
				bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
			}
			ImageView image = (ImageView)root_view.findViewById(R.id.imageView1);
			image.setImageBitmap(bmp);
			image.setVisibility(View.VISIBLE);
		}
		// 店舗一覧
		root_file = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_store_txt.png");
		Bitmap bmp = BitmapFactory.decodeFile(root_file.getAbsolutePath());
		if(root.getIMAGE_SCALE() != 1.0f) {
			// 引数：ビットマップ, 幅, 高さ
			bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
		}
		ImageView image = (ImageView)root_view.findViewById(R.id.imageView2);
		image.setImageBitmap(bmp);

		// Gridレイアウト
		GridView gridview = (GridView) root_view.findViewById(R.id.gridView1);
		// 背景をクリア
		if (Build.VERSION.SDK_INT < 16) {
			gridview.setBackgroundDrawable(null);
		} else {
			gridview.setBackground(null);
		}

		// 店舗画像のパスを設定
		choiceList.add(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_shop_01.png");
		choiceList.add(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_shop_02.png");
		choiceList.add(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_shop_03.png");
		choiceList.add(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_shop_04.png");
		choiceList.add(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_shop_05.png");
		choiceList.add(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_shop_06.png");
		choiceList.add(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/choose_shop_07.png");
		// gridview作成
		GridAdapter ga = new GridAdapter(this.getActivity(), R.layout.grid_layout, choiceList);
		//Viewを作成
		gridview.setAdapter(ga);
		//レイアウトの設定
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		gridview.setLayoutParams(lp);
	}

	/**
	 * Each position's view is a FrameLayout from timeline_layout holding one ImageButton created
	 * in code. A ViewHolder stored as the view's tag lets recycled views reuse that button.
	 */
	class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context, int textViewResourceId, List<String> objects) {
			// Viewの情報を取得
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
				ViewHolder holder;
				String id = choiceList.get(position);
				// The listener is set only when a new view is inflated; image and size are set
				// for every position, including recycled views.
				float pos_scale = (root.getWINDOW_SCALE() * root.getIMAGE_SCALE());
				if (null == convertView) {
					// The inflated root is later cast to ViewGroup so the button can be added to
					// it.
					convertView = inflater.inflate(R.layout.timeline_layout, null);

					// ViewHolderを作成
					holder = new ViewHolder();
					// holderにパーツを設定
					holder.frame = (FrameLayout)convertView.findViewById(R.id.timeline_detail_frame);
					// 画像の初期化
					holder.button = new ImageButton(ChoiceFragment.this.getActivity());
					// リスナーの設定
					if (choice_id == 1) {
						// The click listener is fixed when a view is first built, using choice_id
						// as it is at that moment.
						holder.button.setOnClickListener(access_listener);
					} else {
						holder.button.setOnClickListener(tap_listener);
					}

					// 背景をクリア
					if (Build.VERSION.SDK_INT < 16) {
						holder.button.setBackgroundDrawable(null);
					} else {
						holder.button.setBackground(null);
					}
					// Viewに追加
					((ViewGroup)convertView).addView(holder.button);
					// holderをcnvertViewに設定
					convertView.setTag(holder);
				} else {
					// convertViewにセットされているholderを取得
					holder = (ViewHolder)convertView.getTag();
				}
				// 画像の取得
				File file = new File(id);
				// The image file is decoded again on every getView call, including for recycled
				// views, with no caching.
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				Drawable draw = new BitmapDrawable(ChoiceFragment.this.getResources(), bmp);
				// 背景画像の設定
				if (Build.VERSION.SDK_INT < 16) {
					holder.button.setBackgroundDrawable(draw);
				} else {
					holder.button.setBackground(draw);
				}
				holder.button.setScaleType(ImageView.ScaleType.FIT_XY);
				// レイアウトの設定
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					(int)(root.getDEVICE_WIDTH() * 0.45),
					(int)((root.getDEVICE_WIDTH() * 0.45) * 0.76)
				);
				fl.gravity = Gravity.CENTER;
				// Margins scale by WINDOW_SCALE × IMAGE_SCALE. With 1.5, the top and bottom
				// margins are 15 and the side margin is 7, since 5 × 1.5 = 7.5 is truncated. New
				// params are built on every call, so margins from a recycled view's earlier
				// position do not carry over.
				fl.topMargin = (int)(10 * pos_scale);
				fl.bottomMargin = (int)(10 * pos_scale);
				// Even positions get only a left margin and odd positions only a right margin.
				if ((position % 2) == 0) {
					fl.leftMargin = (int)(5 * pos_scale);
				} else {
					fl.rightMargin = (int)(5 * pos_scale);
				}
				holder.button.setLayoutParams(fl);
				// ボタンにタグを設定
				switch (position) {
				case 0:	// 札幌
					holder.button.setTag("1");
					break;
				case 1:	// 海老名
					holder.button.setTag("2");
					break;
				case 2:	// 印西
					holder.button.setTag("3");
					break;
				case 3:	// 稲毛
					holder.button.setTag("4");
					break;
				case 4:	// 浜松
					holder.button.setTag("5");
					break;
				case 5:	// 福岡
					holder.button.setTag("6");
					break;
				case 6:	// 筑紫野
					holder.button.setTag("7");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return choiceList.size();
		}

		@Override
		public Object getItem(int position) {
			// No caller in this class uses getItem or getItemId. The data for a row is read from
			// choiceList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * The holder sits in the row view's tag, while the button's own tag holds the shop number, so
	 * the two tags are never confused.
	 */
	class ViewHolder {
		FrameLayout frame;
		ImageButton button;
	}

	/**
	 * The press animation plays first, and navigation happens only in onAnimationEnd. The final
	 * View v lets the inner listener read the tapped button's tag.
	 */
	private View.OnClickListener tap_listener = new View.OnClickListener() {
	    public void onClick(final View v) {
			// 処理前のアニメーション
	    	Animation _animation = AnimationUtils.loadAnimation(ChoiceFragment.this.getActivity(), R.anim.top_btn_anim);
			_animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}
				@Override
				public void onAnimationRepeat(Animation a) {
				}
				@Override
				public void onAnimationEnd(Animation a) {
					String url = null;
					// 札幌
					if (v.getTag().equals("1")) {
						url = ChoiceFragment.this.getActivity().getResources().getString(R.string.sapporo_url);
					// 海老名
					} else if (v.getTag().equals("2")) {
						url = ChoiceFragment.this.getActivity().getResources().getString(R.string.ebina_url);
					// 印西
					} else if (v.getTag().equals("3")) {
						url = ChoiceFragment.this.getActivity().getResources().getString(R.string.inzai_url);
					// 稲毛
					} else if (v.getTag().equals("4")) {
						url = ChoiceFragment.this.getActivity().getResources().getString(R.string.inage_url);
					// 浜松
					} else if (v.getTag().equals("5")) {
						url = ChoiceFragment.this.getActivity().getResources().getString(R.string.hamamatsu_url);
					} else if (v.getTag().equals("6")) {
						url = ChoiceFragment.this.getActivity().getResources().getString(R.string.fukuoka_url);
					} else if (v.getTag().equals("7")) {
						url = ChoiceFragment.this.getActivity().getResources().getString(R.string.chikushino_url);
					}
					// An unknown tag leaves url null, and an empty string resource also leads to
					// no navigation.
					if ((null != url) && (0 != url.length())) {
						Bundle args = new Bundle();
						// ACCESS "1" and MOVE_URL are the arguments handed to the move_web page.
						args.putString("ACCESS", "1");
						args.putString("MOVE_URL", url);
						listener.move_page(TAG, "move_web", args);
					}
				}
			});
			v.startAnimation(_animation);
		}
	};

	/**
	 * Maps the tag to a shop-id string resource and puts the same number, 1 to 7, under ACCESS_IMG
	 * before calling move_access_branch.
	 */
	private View.OnClickListener access_listener = new View.OnClickListener() {
	    public void onClick(final View v) {
			// 処理前のアニメーション
	    	Animation _animation = AnimationUtils.loadAnimation(ChoiceFragment.this.getActivity(), R.anim.top_btn_anim);
			_animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}
				@Override
				public void onAnimationRepeat(Animation a) {
				}
				@Override
				public void onAnimationEnd(Animation a) {
					Bundle args = new Bundle();
					String shop_id = null;
					// 札幌
					if (v.getTag().equals("1")) {
						shop_id = ChoiceFragment.this.getActivity().getResources().getString(R.string.sapporo_shop_id);
						args.putInt("ACCESS_IMG", 1);
					// 海老名
					} else if (v.getTag().equals("2")) {
						shop_id = ChoiceFragment.this.getActivity().getResources().getString(R.string.ebina_shop_id);
						args.putInt("ACCESS_IMG", 2);
					// 印西
					} else if (v.getTag().equals("3")) {
						shop_id = ChoiceFragment.this.getActivity().getResources().getString(R.string.inzai_shop_id);
						args.putInt("ACCESS_IMG", 3);
					// 稲毛
					} else if (v.getTag().equals("4")) {
						shop_id = ChoiceFragment.this.getActivity().getResources().getString(R.string.inage_shop_id);
						args.putInt("ACCESS_IMG", 4);
					// 浜松
					} else if (v.getTag().equals("5")) {
						shop_id = ChoiceFragment.this.getActivity().getResources().getString(R.string.hamamatsu_shop_id);
						args.putInt("ACCESS_IMG", 5);
					// 福岡
					} else if (v.getTag().equals("6")) {
						shop_id = ChoiceFragment.this.getActivity().getResources().getString(R.string.fukuoka_shop_id);
						args.putInt("ACCESS_IMG", 6);
					// 筑紫野
					} else if (v.getTag().equals("7")) {
						shop_id = ChoiceFragment.this.getActivity().getResources().getString(R.string.chikushino_shop_id);
						args.putInt("ACCESS_IMG", 7);
					}
					// ACCESS_IMG is already in args when this check runs, but without a non-empty
					// shop id the bundle is dropped and no navigation happens.
					if ((null != shop_id) && (0 != shop_id.length())) {
						// The shop-id resource must hold a decimal integer; otherwise
						// Integer.valueOf throws NumberFormatException inside the animation
						// callback.
						args.putInt("INFO_ID", Integer.valueOf(shop_id));
						listener.move_page(TAG, "move_access_branch", args);
					}
				}
			});
			v.startAnimation(_animation);
		}
	};
}
