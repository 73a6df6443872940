/*
 * Builds the member screens by hand on top of the inflated fragment_member layout: an install form
 * for transfer and invite codes, several attribute forms, and a member card. onCreate reads the
 * app settings (attribute use and require, favorite use) and the MEMBER_ID argument. onCreateView
 * inflates the root once and starts run() on a worker thread, which waits and then posts one
 * builder to the main thread, chosen by member_id and the activity flags. The attribute forms
 * share the gender, age, attr1 and attr2 TextViews, each backed by a hidden CustomSpinner and a
 * click flag, and the favorite_regist and favorite_delete queues that change_favorite fills.
 * Register buttons gate on check_attr, check_favorite and isRegist before sending "member_regist";
 * public getters then read the typed values and drain the shop queues.
 */
package jp.gartador.yakinikusakura.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.custom_layout.CustomSpinner;
import jp.gartador.yakinikusakura.common.custom_layout.FavoriteChangeFrame;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ShopDetailData;
import jp.gartador.yakinikusakura.network.accessor.NetworkClient;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

//メンバー登録画面
public class MemberFragment extends AbstractCommonFragment implements TextWatcher, Runnable,FavoriteChangeFrame.OnFavoriteChangeFrameCallbackListener {

	//親アクティビティ
	RootActivityImpl root;
	//リソース
	Resources resource ;
	
	//デフォルトView
	RelativeLayout root_view;
	
	/**
	 * Screen density from DisplayMetrics.density, set in onCreate. The attribute forms use it to
	 * pick one of four top-margin tiers: at most 1.5, between 1.5 and 3, from 3 up to 4, and 4 or
	 * more.
	 */
	float metrics;
	
	private final int WC = -1;
	/**
	 * Width and height value for views that should span their parent; the full-width images, the
	 * favorite table and its rows use it.
	 */
	private final int FP = WindowManager.LayoutParams.FILL_PARENT;
	
	//転送先メッセージ
	EditText move_text;
	//招待コードEditText
	EditText invite_text;
	
	//カード番号
	EditText card_number;
	
	//ボタン
	ImageButton btn;
	
	//表示するレイアウトの種類 3:設定
	int member_id;
	//アトリビュートを使うかどうか
	boolean isUse = false;
	//Attribute登録が必須かどうか
	boolean isRequire = false;
	
	public boolean memberToShop = false;
	
	/**
	 * Arms the birthday picker's onDateSet handler. set_attr_hawaiians sets it true, the picker's
	 * negative button clears it, and onDateSet opens the confirmation dialog only while it is
	 * true.
	 */
	boolean isBirth = false;
	
	
	/**
	 * Down-arrow image beside the birthday field; the confirmation dialog's yes button hides it
	 * once a date is stored.
	 */
	ImageView birth_arrow;
	//画面サイズ
	int densityDpi;
	String manufacturer;
	/**
	 * Build.MODEL, read in onCreate; set_attr_hawaiians checks it for one model string to move the
	 * birthday field down slightly.
	 */
	String model;

	/**
	 * Raw screen width in pixels. The layouts compare it with exact values such as 1440, 1080,
	 * 720, 768 and 800 to add fixed pixel offsets; any other width gets the default or else
	 * branch.
	 */
	int widthPixels;
	/**
	 * Row height for the favorite-shop table. set_attr_shopFavorite sets it from the scaled
	 * multi_setting image before building rows, and MenuTableRow.create_table_row reads it for
	 * both the name cell height and the divider's offset.
	 */
	int height_cell;
	
	//性別スピナー
	CustomSpinner gender_spinner;
	/**
	 * Set true only when the user taps the gender text. The spinner listener ignores selections
	 * while it is false and clears it after one accepted pick, so programmatic selections never
	 * overwrite the shown value.
	 */
	boolean isGenderClick = false;
	//性別テキスト
	TextView gender;
	//年代スピナー
	CustomSpinner age_spinner;
	/**
	 * Same tap-then-consume flag for the age spinner.
	 */
	boolean isAgeClick = false;
	//年代テキスト
	TextView age;
	//アトリビュート1
	TextView attr1;
	/**
	 * Same tap-then-consume flag for the first app-defined attribute spinner.
	 */
	boolean isAttr1Click = false;
	//アトリビュート2
	TextView attr2;
	/**
	 * Same tap-then-consume flag for the second app-defined attribute spinner.
	 */
	boolean isAttr2Click = false;
	//アトリビュート1スピナー
	CustomSpinner attr1_spinner;
	//アトリビュート2スピナー
	CustomSpinner attr2_spinner;
	//招待メール登録かどうか
	private boolean isInvite;

	
	/**
	 * Birthday parts as zero-padded strings: four-digit year, two-digit month (converted from the
	 * picker's zero-based month) and two-digit day. They are filled in onDateSet and joined with
	 * "/" when the user confirms.
	 */
	String year = "";
	String month = "";
	String day = "";
	/**
	 * Confirmation dialog for the picked birthday. It stays non-null from creation until the user
	 * answers "no", and while it is non-null a new date pick opens no second dialog; after "yes"
	 * it stays set, so the date can't be confirmed twice.
	 */
	AlertDialog birth_dialog = null;
	
	/**
	 * Shop ids queued for favorite registration. They come from the activity's saved favorites,
	 * the stored shop list in the shop-selection form, and change_favorite; getRegist_Shop drains
	 * the queue one id at a time.
	 */
	ArrayList<Integer> favorite_regist = new ArrayList<Integer>();
	/**
	 * Shop ids queued for removal from favorites. Only change_favorite adds to it, and only ids
	 * already in the saved favorite list; getDelete_Shop drains it.
	 */
	ArrayList<Integer> favorite_delete = new ArrayList<Integer>();
	//お気に入り機能をつかうかどうか
	boolean isFavorite = false;
	
	/**
	 * Application id string from resources; run() compares it with "3" to choose the birthday form
	 * when attributes are in use.
	 */
	String appID = null;
	//店舗カテゴリーから移動したときのお気に入りメンバー画面
	boolean shopFavorite = false;

	private float DEVICE_WIDTH = 0.0F;
	private float DEVICE_HEIGHT = 0.0F;
	
	/**
	 * Captures the activity, settings and display values only on a fresh create; after a state
	 * restore these fields stay at their defaults. Shows the activity's loading spinner, which
	 * run() hides once a layout is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// TAG doubles as the log tag and as the sender name passed with send_event and move_page.
		TAG = "MemberFragment";
		
		if (savedInstanceState == null) {
			root = (RootActivityImpl)getActivity();
			// Clears the activity's two navigation flags so a previous shop or category flow does
			// not carry over.
			root.MemberToShop = false;
			root.shopToCategory = false;
			//リソース取得
			resource = getActivity().getResources();
			//フッター制御
			if(root.fragment_footer != null) {
				// Resets the footer and hides it while this screen is shown.
				root.fragment_footer.reset_state();
				root.show_footer(false);
			}
			// Records this screen on the activity as pre_fragment 1.
			root.pre_fragment = 1;
			if(root.fragment_navigation != null) {
				// Navigation buttons: for member_id 1 the left button is 1 or 0 depending on
				// meaca_flg and the right is 2; every other id gets left 3 and right 4. Each set_
				// call is paired with its set_*_action call.
				if(member_id == 1) {
					if(root.meaca_flg) {
						root.fragment_navigation.set_left(1);
						root.fragment_navigation.set_left_action(1);
					} else {
						root.fragment_navigation.set_left(0);
						root.fragment_navigation.set_left_action(0);
					}
					root.fragment_navigation.set_right(2);
					root.fragment_navigation.set_right_action(2);
				}
				else {
					root.fragment_navigation.set_left(3);
                    root.fragment_navigation.set_left_action(3);
                    root.fragment_navigation.set_right(4);
                    root.fragment_navigation.set_right_action(4);
				}
			}
			
			//スピナー表示
			root.show_spinner(true);
			// Copies the app-level switches: isUse chooses the background colour, isRequire makes
			// the register buttons call check_attr, and isFavorite also requires at least one
			// queued favorite shop.
			isUse = RootActivityImpl.app_data.getApp_Attr_Use();
			isRequire = RootActivityImpl.app_data.getApp_Attr_Require();
			isFavorite = RootActivityImpl.app_data.getApp_Favorite_Use();
			
			// The MEMBER_ID argument selects the builder in run(): 0 and 2 give the install form,
			// 3 an attribute form, anything else the member card. Bundle.getInt returns 0 for a
			// missing key, which falls to the install form.
			member_id = getArguments().getInt("MEMBER_ID");
			//スケールを定数
			metrics = getResources().getDisplayMetrics().density;
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
		    densityDpi = dm.densityDpi;
		    widthPixels = dm.widthPixels;
		    // Read once here so run() can test it without touching resources again.
		    appID = getString(R.string.pallet_app_id);
			model = android.os.Build.MODEL;
		}
	}
	
	//フラグメント表示の度に呼ばれる
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//既に生成済みなら親からViewを取り除いてリターン
		if(root_view != null) {
			// Reuse path: a fragment returning from the back stack gets its old root view again.
			// The view is first detached from its previous parent, because a view can have only
			// one parent and adding it to a second one throws IllegalStateException.
			ViewGroup parent = (ViewGroup)root_view.getParent();
			if(parent != null) {
				parent.removeView(root_view);
			}
			
			// The shop-selection form is rebuilt from scratch on each return. favorite_regist is
			// cleared so set_attr_shopFavorite can refill it from the stored shop list without
			// duplicating ids from the earlier build.
			if(shopFavorite) {
				root_view.removeAllViews();
				root_view = null;
				favorite_regist.clear();
				root_view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.fragment_member, null);
				//背景色
				if(isUse) {
					// Same background rule as the first build: white when attributes are in use,
					// red otherwise.
					root_view.setBackgroundColor(Color.WHITE);
				} else {
					root_view.setBackgroundColor(Color.rgb(198, 21, 11));
				}
				
				// Waits 100 ms on a worker thread and then posts the rebuild to the main looper,
				// because set_attr_shopFavorite creates and adds views, which must happen on the
				// main thread.
				Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(100);
							
							Handler handler = new Handler(Looper.getMainLooper());
							
							handler.post(new Runnable() {

								@Override
								public void run() {
									set_attr_shopFavorite();
								}
							});
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				th.start();
			}
			
			// Returns at once; in the rebuild case the view is still empty and is filled when the
			// posted task runs.
			return root_view;
		}
		
		// First build. It only happens when there is no saved state, so after a restore with a
		// null root_view this method returns null.
		if(savedInstanceState == null) {
			root_view = (RelativeLayout) getActivity().getLayoutInflater()
							.inflate(R.layout.fragment_member, null);

			// Resets the four stored attribute choices to "1". set_attr_shopFavorite treats "1" as
			// "nothing chosen" and keeps the user_data value instead, so earlier picks are cleared
			// each time the fragment is created.
			ScreenPreference.getInstance(root.getApplicationContext()).setGender("1");
			ScreenPreference.getInstance(root.getApplicationContext()).setAge("1");
			ScreenPreference.getInstance(root.getApplicationContext()).setWork("1");
			ScreenPreference.getInstance(root.getApplicationContext()).setAddress("1");


			//背景色
			if(isUse) {
				root_view.setBackgroundColor(Color.WHITE);
			} else {
				root_view.setBackgroundColor(Color.rgb(198, 21, 11));
			}
			
			
			
			//レイアウト生成スレッド
			Thread thread = new Thread(MemberFragment.this);
			thread.start();
		}
		
		return root_view;
	}
	
	/**
	 * Restores the navigation and footer state each time the screen comes back to the foreground.
	 * It does nothing when root was never set, which happens when onCreate ran with saved state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(root != null) {
			
			// Lets the activity finish whatever move_end handles before the buttons are reset.
			root.move_end();
			
			root.pre_fragment = 1;
			// Same button rule as in onCreate, applied again because another screen may have
			// changed the shared navigation bar.
			if(root.fragment_navigation != null) {
				if(member_id == 1) {
					if(root.meaca_flg) {
						root.fragment_navigation.set_left(1);
						root.fragment_navigation.set_left_action(1);
					} else {
						root.fragment_navigation.set_left(0);
						root.fragment_navigation.set_left_action(0);
					}
					root.fragment_navigation.set_right(2);
					root.fragment_navigation.set_right_action(2);
				} else {
					root.fragment_navigation.set_left(3);
					root.fragment_navigation.set_left_action(3);
                    root.fragment_navigation.set_right(4);
                    root.fragment_navigation.set_right_action(4);
				}
			}
			//フッター制御
			if(root.fragment_footer != null) {
				root.fragment_footer.reset_state();
				root.show_footer(false);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Drops every built view and the root reference so a later onCreateView does not reuse a
		// torn-down tree; run()'s posted task also checks for this null.
		if(root_view != null) {
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Waits 400 ms, then posts the layout choice to the main thread. Exceptions from the sleep or
	 * the post are printed and nothing is built.
	 */
	@Override
	public void run() {
		
		try {
			
			Thread.sleep(400);
			Handler handler = new Handler(Looper.getMainLooper());
			
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The fragment may have been destroyed or detached during the delay, so the
					// posted task checks both the root view and the activity before building
					// anything.
					if (root_view == null || getActivity() == null) {
						return;
					}
					
					//表示レイアウトの設定
					boolean isProperty = RootActivityImpl.app_data.getApp_Attr_Use();
					// shopFavorite is stored on the field only when that form is built, so that
					// onCreateView can later rebuild with set_attr_shopFavorite.
					boolean isShopCategory = RootActivityImpl.app_data.getAPP_CATEGORY_SHOP();

					// Dispatch for member_id 3: meaca_flg takes priority and gives the card-number
					// form; next, appID "3" with attributes on gives the birthday form; next, the
					// shop-category setting gives the shop-selection form; otherwise the plain
					// form.
					if(member_id == 0 ||
                            member_id == 2) {
						set_layout();
					} else if(member_id == 3){
						if (root.meaca_flg) {
							set_attr_card();
						} else if (appID.equals("3") && isProperty) {
							set_attr_hawaiians();
                        } else if (isShopCategory) {
                            shopFavorite = true;
                            set_attr_shopFavorite();
                        } else {
							set_attr();
						}
					} else {
						//GA
						root.send_ga_screen(getActivity().
								getString(R.string.ga_member));
						set_member();
					}
					
					//スピナー非表示
					root.show_spinner(false);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//会員登録レイアウト
	@SuppressLint({ "NewApi", "InlinedApi" })
	public void set_layout() {
		
		// Install form: a background image scaled to the device width, the transfer-code field
		// from the XML, a created invite-code field and a start or next button. Positions are
		// fractions of the scaled image height or design offsets times pos_scale. Any exception,
		// for example a missing image file leaving decodeFile with null, jumps to the catch and
		// leaves the form partly built.
		try {
			// Re-reads the activity and resources here, so the builder works even when onCreate
			// skipped its setup.
			root = (RootActivityImpl)getActivity();
			//リソース取得
			resource = getActivity().getResources();
			
			// Every builder adds its views to the member_frame FrameLayout inside scrollView1 of
			// the inflated layout, so the frame scrolls when content is taller than the screen.
			ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
			FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.member_frame);
			
			///////////////////////////////
			//パレットインストール背景
			///////////////////////////////
			File imgFile = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon()+"install/install.png");
			// Background images come from the folder ScreenPreference.getURLCommon points to;
			// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded.
			Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			
			// Install form id 2 replaces the background with the attribute variant and, further
			// down, uses the "next" button image.
			if(member_id == 2) {
				//背景画像差し替え
				File imgFileId2 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon()+"install/install_attribute_1.png");
				bmp = BitmapFactory.decodeFile(imgFileId2.getAbsolutePath());
			}
			
			
			//画面の横サイズに合わせた拡縮率
			float scale = root.getDEVICE_WIDTH()/bmp.getWidth();
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			//座標指定用のスケール
			float pos_scale = CommonMethod.setScaleSize(getActivity())*scale;
			
			ImageView image = new ImageView(getActivity());
			image.setImageBitmap(bmp);

			// The image is added before the created views; FrameLayout draws children in the order
			// they were added, so later views appear on top.
			layout.addView(image);

			// Scaled background height, kept for the text watchers, which place the fields at
			// fractions of it.
			int img_height = (int)(bmp.getHeight());
			
			
			/////////////////
			//転送先メッセージ
			/////////////////
			String placeholder = resource.getString(R.string.member_transfer_placeholder);
			
			//入力文字数制限
			InputFilter[] filter = new InputFilter[1];
			// The transfer code is capped at 6 characters.
			filter[0] = new InputFilter.LengthFilter(6);	// 6文字に制限
			
			// Unlike the invite field, the transfer field comes from the inflated XML; it is
			// configured here rather than created.
			move_text = (EditText) layout.findViewById(R.id.member_move_text);
			move_text.setFilters(filter);
			move_text.setVisibility(View.VISIBLE);
			// setBackground arrived in API 16, so older systems use the deprecated
			// setBackgroundDrawable. Removing the background drops the EditText underline so the
			// text sits directly on the artwork.
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				move_text.setBackgroundDrawable(null);
			}
			else {
				move_text.setBackground(null);
			}
			// The XML field sits before the background image in child order, so without
			// bringToFront the image added above would cover it.
			move_text.bringToFront();
			move_text.setInputType(InputType.TYPE_CLASS_TEXT);
			// Text sizes scale with the activity's IMAGE_SCALE and are cast to whole units: 13 ×
			// 1.5 gives 19.
			move_text.setTextSize((int)(13*root.getIMAGE_SCALE()));
			move_text.setGravity(Gravity.CENTER);
			move_text.setHint(placeholder);
			move_text.setEllipsize(TruncateAt.END);
			move_text.setSingleLine();
			move_text.setHintTextColor(Color.rgb(187, 187, 187));
			move_text.setEnabled(true);
			move_text.setMaxLines(1);
			//フォント
			Typeface font_move = Typeface.createFromAsset(getActivity().getAssets() , "fonts/Allerta-Regular.ttf"); 
			move_text.setTypeface(font_move);
			// Resizes and moves the transfer field as text appears or disappears. Typed text uses
			// size 35, wrap height and a top margin of 0.485 of the image height; an empty field
			// uses size 13, a fixed height of 0.0857 and a margin of 0.5. For an 1800 px image
			// that is 873 typed against 900 and 154 empty.
			move_text.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					Log.d(TAG, "afterTextChanged");
					
					//入力されている文字を取得
					SpannableStringBuilder sb = (SpannableStringBuilder)move_text.getText();
					String str = sb.toString();
					
					if(str != null && !str.equals("")) {
						move_text.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
						move_text.setTextSize((int)(35*root.getIMAGE_SCALE()));
						
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
								(int)(538*pos_scale),
								ViewGroup.LayoutParams.WRAP_CONTENT);
						
						fl.gravity = Gravity.TOP;
						fl.leftMargin = (int)(95.0*pos_scale);
						fl.topMargin = (int)(img_height*0.485);
						// At a densityDpi of exactly 560 the left margin uses the 150 design
						// offset instead of 95; every other density keeps 95.
						if(densityDpi == 560) {
							fl.leftMargin = (int)(150.0 * pos_scale);
						}
						move_text.setLayoutParams(fl);
					}
					else {
						move_text.setGravity(Gravity.CENTER);
						move_text.setTextSize((int)(13*root.getIMAGE_SCALE()));
	
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
								(int)(538*pos_scale),
								(int)(img_height*0.0857));
						fl.gravity = Gravity.TOP;
						fl.leftMargin = (int)(95.0*pos_scale);
						fl.topMargin = (int)(img_height*0.5);
						if(densityDpi == 560) {
							fl.leftMargin = (int)(150.0 * pos_scale);
						}
						move_text.setLayoutParams(fl);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					Log.d(TAG, "beforeTextChanged");
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Log.d(TAG, "changed");

				}
			});
			
			// Initial placement matches the watcher's empty state so the first keystroke moves the
			// field consistently. With pos_scale 1.5 the field is 807 px wide with a 142 px left
			// margin.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					(int)(538*pos_scale),
					(int)(bmp.getHeight()*0.0857));
					
			fl.gravity = Gravity.TOP;
			fl.leftMargin = (int)(95.0*pos_scale);
			fl.topMargin = (int)(bmp.getHeight()*0.5);
			if(densityDpi == 560) {
				fl.leftMargin = (int)(150.0 * pos_scale);
			}
			move_text.setLayoutParams(fl);

			///////////////
			//招待コード
			//////////////
			placeholder = resource.getString(R.string.member_invite_placeholder);
			
			//入力文字数制限
			filter = new InputFilter[1];
			// setFilters replaces the whole filter array, so the later call in this block is the
			// one in force; both limit the invite code to 7 characters.
			filter[0] = new InputFilter.LengthFilter(7);	// 7文字に制限
			
			invite_text = new EditText(getActivity());
			invite_text.setFilters(filter);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				invite_text.setBackgroundDrawable(null);
			}
			else {
				invite_text.setBackground(null);
			}
			invite_text.setTextSize((int)(13*root.getIMAGE_SCALE()));
			invite_text.setInputType(InputType.TYPE_CLASS_TEXT);
			invite_text.setGravity(Gravity.CENTER);
			invite_text.setHint(placeholder);
			invite_text.setEllipsize(TruncateAt.END);
			invite_text.setSingleLine();
			invite_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
			
			invite_text.setHintTextColor(Color.rgb(187, 187, 187));
			// Registers the fragment's own TextWatcher, whose methods are empty, alongside the
			// anonymous watcher below that does the resizing.
			invite_text.addTextChangedListener(this);
			invite_text.setMaxLines(1);
			//フォント
			Typeface font = Typeface.createFromAsset(getActivity().getAssets() , "fonts/OSP-DIN.ttf"); 
			invite_text.setTypeface(font);
			// Invite counterpart of the transfer watcher: size 35 and a top of 0.719 of the image
			// height while text is present, size 13 and a top of 0.72 when empty; the left offset
			// is 92.
			invite_text.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					
					//入力されている文字を取得
					SpannableStringBuilder sb = (SpannableStringBuilder)invite_text.getText();
					String str = sb.toString();

					if(str != null && !str.equals("")) {
						invite_text.setTextSize((int)(35*root.getIMAGE_SCALE()));
						
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
								(int)(538*pos_scale),ViewGroup.LayoutParams.WRAP_CONTENT);
						invite_text.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
						fl.gravity = Gravity.TOP;
						fl.leftMargin = (int)(92.0*pos_scale);
						fl.topMargin = (int)(img_height*0.719);
						if(densityDpi == 560) {
							fl.leftMargin = (int)(150.0 * pos_scale);
						}
						invite_text.setLayoutParams(fl);
					}
					else {
						invite_text.setGravity(Gravity.CENTER);
						invite_text.setTextSize((int)(13*root.getIMAGE_SCALE()));
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
								(int)(538*pos_scale),
								(int)(img_height*0.0857));
						fl.gravity = Gravity.TOP;
						fl.leftMargin = (int)(92.0*pos_scale);
						fl.topMargin = (int)(img_height*0.72);
						if(densityDpi == 560) {
							fl.leftMargin = (int)(150.0 * pos_scale);
						}
						invite_text.setLayoutParams(fl);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					Log.d(TAG, "beforeTextChanged");
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Log.d(TAG, "changed");
					
				}
			});
			
			// Initial invite placement uses a fixed height of 86 × pos_scale at 0.73 of the image
			// height, slightly lower than either watcher state.
			FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(
					(int)(538*pos_scale),
					(int)(86*pos_scale));
			
			fl1.gravity = Gravity.TOP;
			fl1.leftMargin = (int)(92.0*pos_scale);
			fl1.topMargin = (int)(img_height*0.73);
			if(densityDpi == 560) {
				fl1.leftMargin = (int)(150.0 * pos_scale);
			}
			invite_text.setLayoutParams(fl1);
			layout.addView(invite_text);
			
			/////////
			//ボタン
			/////////
			btn = new ImageButton(getActivity());
			btn.setScaleType(ScaleType.CENTER_CROP);
			//画像指定
			File imgFile2;
			// Button images come from getURLCommon_Common, a different folder from the background;
			// id 2 gets btn_next, all others install_start.
			if(member_id == 2) {
				imgFile2 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+"install/btn_next.png");
				bmp = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());
			}
			else {
				imgFile2 = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+"install/install_start.png");
				bmp = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());
			}
			// The button is scaled by the background's width factor so it lines up with the
			// artwork.
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			
			btn.setImageBitmap(bmp);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				btn.setBackgroundDrawable(null);
			}
			else {
				btn.setBackground(null);
			}
			
			FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// Anchored bottom-left, 38 design units above the frame's bottom edge, independent of
			// the image height.
			fl2.gravity = Gravity.LEFT|Gravity.BOTTOM;
			fl2.leftMargin = 0;
			fl2.bottomMargin = (int)(38*(pos_scale));
			btn.setLayoutParams(fl2);
			layout.addView(btn);
			
			// Packs both codes into a Bundle and sends "member_regist". The button is disabled
			// first so repeated taps are ignored until errorRegist re-enables it.
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Bundle bundle = new Bundle();
					//すぐにタップしないようにする。レスポンスに返答があれば再度押下可能にする。
					btn.setClickable(false);
					
					//転送先設定
					String move_str = " ";
					//転送先文字列の取得
					SpannableStringBuilder sb = (SpannableStringBuilder)move_text.getText();
					String str = sb.toString();
					
					if(str != null && !str.equals("")) {
						move_str = str;
					}
					bundle.putString("TRANSFER", move_str);
					
					String invite = "-";
					//招待コード取得
					SpannableStringBuilder sb2 = (SpannableStringBuilder)invite_text.getText();
					String str2 = sb2.toString();

					if(str2 != null && !str2.equals("")) {
						invite = str2;
					}
					bundle.putString("INVITE", invite);
					
					// Id 2 always sends with ATTR_SET true and skips the isRegist check; other ids
					// send once, with ATTR_SET false, and ignore further taps until errorRegist
					// clears isRegist.
					if(member_id == 2) {
						bundle.putBoolean("ATTR_SET", true);
					} else {
						if (isRegist) {return;}
						isRegist = true;
						bundle.putBoolean("ATTR_SET", false);
					}
					send_event(TAG, "member_regist", bundle);
				}
			});			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//アトリビュート入力レイアウト
	public void set_attr() {
		
		// Plain attribute form. Below a title image and a list image it lays out four rows
		// (gender, age and two app-defined properties), each a right-aligned TextView over an
		// invisible CustomSpinner that opens when the text is tapped. Then come an optional
		// favorite-shop frame and a register button. Row positions are fractions of the device
		// width chosen by density tier.
		try {
			root = (RootActivityImpl)getActivity();
			//リソース取得
			resource = getActivity().getResources();

			ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
			FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.member_frame);
			//背景色
			layout.setBackgroundColor(Color.rgb(241, 240, 235));
			//////////////////////////////////
			//アトリビュート入力
			/////////////////////////////////
			File imgFile = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_attribute_title.png");
			
			Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			
			float scale = root.getDEVICE_WIDTH()/bmp.getWidth();
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			//座標指定用のスケール
			float pos_scale = CommonMethod.setScaleSize(getActivity())*scale;
			
			ImageView image = new ImageView(getActivity());
			image.setImageBitmap(bmp);
			
			FrameLayout.LayoutParams fl = 
					new FrameLayout.LayoutParams(
							FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl.gravity = Gravity.TOP;
			image.setLayoutParams(fl);
			layout.addView(image);
			
			// Vertical cursor: title height plus 30 × IMAGE_SCALE marks where the list image
			// starts.
			int pos = (int)(bmp.getHeight()+30*root.getIMAGE_SCALE());
			/////////////////////////////////////////
			//セレクトリスト
            /////////////////////////////////////////

			File imgFile3 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_attribute_list.png");
			bmp = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());
			
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			ImageView image1 = new ImageView(getActivity());
			image1.setImageBitmap(bmp);
			FrameLayout.LayoutParams fl1 = 
					new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl1.topMargin = pos;
			// Widths of exactly 1440 and 1080 push the list image 70 or 50 px lower; other widths
			// use pos as is.
			if(widthPixels == 1440) {
				fl1.topMargin = pos + 70;
			}
			else if(widthPixels == 1080) {
				fl1.topMargin = pos + 50;
			}
			
			image1.setLayoutParams(fl1);
			layout.addView(image1);
			
			// Shared title for all four pickers.
			String title_txt = resource.getString(R.string.dialog_attribute_title);
			//性別
			String[] planets = resource.getStringArray(R.array.array_gender_attr);
			ArrayList<String> arr_gender_attr = new ArrayList<String>();
			for (String string : planets) {
				arr_gender_attr.add(string);
			}
			gender_spinner = CommonMethod.create_spinner(getActivity(), arr_gender_attr);
			gender_spinner.set_title(title_txt);
			// Accepts a selection only after a tap on the gender text, then clears the flag. The
			// chosen string is looked up by position in the same list the spinner shows.
			AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isGenderClick) {return;}
					isGenderClick = false;
					
					String choice = arr_gender_attr.get(position);
					gender.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
									
				}
			};
			
			//選択されなくても動作
			gender_spinner.setOnItemSelectedListener(itemListener);
			// Also registered as the "even if unchanged" listener, so choosing the item that is
			// already selected still updates the text; a standard Spinner does not call
			// onItemSelected when the selection does not change.
			gender_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener);
			
			//性別設定
			String hint = resource.getString(R.string.member_attribute_hint);
			gender = new TextView(getActivity());
			gender.setTextColor(Color.rgb(61, 49, 28));
			gender.setHint(hint);
			gender.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			gender.setPadding(20,  0, 0, 0);	
			
			// Prefills from the stored user value; when it is empty the hint shows instead.
			String gender_attr = RootActivityImpl.user_data.getUser_Gender();
			if (!gender_attr.isEmpty() && !gender_attr.equals("")) {
				gender.setText(gender_attr);
			}
			
			
			//配置フレーム
			gender.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					isGenderClick = true;
					gender_spinner.performClick();
				}
			});
			// Row box: full device width, height 0.1375 of it, so 148 px at a width of 1080.
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.RIGHT;
			// Gender row top by density tier: 0.355W at ≤1.5, 0.345W between 1.5 and 3, 0.38W from
			// 3 up to 4 (0.37W at densityDpi 560), and 0.37W at 4 or more. A 1080 px wide screen
			// at density 3.0 gives 410.
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3550);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3450);
			}
			
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3800);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3700);
				}
			}
			
			else if (metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3700);
			}
			
			// INVISIBLE keeps the spinner in the layout so performClick can open it. Added before
			// the text, it sits underneath, and taps reach the text view.
			gender_spinner.setVisibility(View.INVISIBLE);
			layout.addView(gender_spinner);
			
			gender.setLayoutParams(fl);
			// setPadding sets all four sides, so this replaces the earlier left padding of 20 with
			// only a right inset of 0.046W, which keeps right-aligned text off the edge.
			gender.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
			
			layout.addView(gender);
			
			
			//年代
			String[] age_str = resource.getStringArray(R.array.array_age_attr);
			ArrayList<String> arr_age_attr = new ArrayList<String>();
			for (String string : age_str) {
				arr_age_attr.add(string);
			}
			// The age row repeats the gender pattern with its own list, flag and listener.
			age_spinner = CommonMethod.create_spinner(getActivity(), arr_age_attr);
			age_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener1 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isAgeClick) {return;}
					isAgeClick = false;
					
					String choice = arr_age_attr.get(position);
					age.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			};
			//選択されなくても動作
			age_spinner.setOnItemSelectedListener(itemListener1);
			age_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener1);
			
			//年代
			age = new TextView(getActivity());
			age.setTextColor(Color.rgb(61, 49, 28));
			age.setHint(hint);
			age.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			age.setPadding(20,  0, 0, 0);	
			
			String age_attr = RootActivityImpl.user_data.getUser_Age();
			if (!age_attr.isEmpty() && !age_attr.equals("")) {
				age.setText(age_attr);
			}
			
			//配置フレーム
			age.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					isAgeClick = true;
					age_spinner.performClick();
				}
			});
			// Age row tops sit 0.1365W below the gender tops in each tier: 0.4915, 0.4815, 0.5165
			// or 0.5065, and 0.5065.
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			fl.gravity = Gravity.RIGHT;
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.4915);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.4815);
			}
			
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.5165);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.5065);
				}
			}
			
			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.5065);
			}
			
			age_spinner.setVisibility(View.INVISIBLE);
			layout.addView(age_spinner);
			
			age.setLayoutParams(fl);
			
			age.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
			layout.addView(age);
			
			/////////////////
			//アトリビュートタイトル
			////////////////
			TextView attr_title = new TextView(getActivity());
			// Grey two-line label for the first app-defined property, placed in the left 0.2303W
			// of the attr1 row.
			attr_title.setTextColor(Color.rgb(187, 187, 187));
			attr_title.setGravity(Gravity.CENTER_VERTICAL);
			attr_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			attr_title.setLines(2);
			//タイトル
			String title = RootActivityImpl.app_data.getApp_Property_Title1();
			attr_title.setText(title);
			//配置
			fl = 
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.2303),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			fl.gravity = Gravity.LEFT;
            fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			// Same tier table as the attr1 row below, so the label and the value share a line.
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6250);
			}
			else if (metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6100);
			}
			
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6450);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
				}
			}
			
			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
			}
			
			attr_title.setLayoutParams(fl);
			layout.addView(attr_title);
			
			// With no choice list from the app data, the spinner gets an empty list and the picker
			// opens with no items.
			if (RootActivityImpl.app_data.getApp_Property_Choice1() != null)
				attr1_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice1());
			else 
				attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

			attr1_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener2 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isAttr1Click) {return;}
					isAttr1Click = false;
					
					// The choice is looked up from app_data rather than the adapter, so it relies
					// on the same list that was passed to create_spinner.
					String choice = RootActivityImpl.app_data.getApp_Property_Choice1().get(position);
					attr1.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			};
			
			//選択されなくても動作
			attr1_spinner.setOnItemSelectedListener(itemListener2);
			attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener2);

			//アトリビュート1
			attr1 = new TextView(getActivity());
			attr1.setTextColor(Color.rgb(61, 49, 28));
			attr1.setHint(hint);
			attr1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			attr1.setPadding(20,  0, 0, 0);	
			
			String property1 = RootActivityImpl.user_data.getUser_Attr1();
			if (!property1.isEmpty() && !property1.equals("")) {
				attr1.setText(property1);
			}
			
			//配置フレーム
			attr1.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					isAttr1Click = true;
					attr1_spinner.performClick();
				}
			});
	
			// attr1 row top per tier: 0.625W, 0.61W, 0.645W (0.635W at 560) and 0.635W.
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.RIGHT;
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6250);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6100);
			}
			
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6450);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
				}
			}
			
			else if (metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
			}
			
			attr1_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr1_spinner);
			
			attr1.setLayoutParams(fl);
			attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);		
			
			layout.addView(attr1);
			
			//アトリビュート2タイトル
			TextView attr_title1 = new TextView(getActivity());
			attr_title1.setTextColor(Color.rgb(187, 187, 187));
			attr_title1.setGravity(Gravity.CENTER_VERTICAL);
			attr_title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			attr_title1.setLines(2);
			//タイトル
			title = RootActivityImpl.app_data.getApp_Property_Title2();
			attr_title1.setText(title);
			
			// Two fixed lines with end ellipsis cut long second-property titles to fit the 0.2303W
			// label.
			attr_title1.setEllipsize(TruncateAt.END);
			
			//配置
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.2303),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.LEFT;
			fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			// Second-property label and value share these tops: 0.7685W, 0.7485W, 0.7835W (0.7735W
			// at 560) and 0.7735W.
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7685);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7485);
			}
			
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7835);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
				}
			}
			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
			}
			
			attr_title1.setLayoutParams(fl);
			layout.addView(attr_title1);
			
			if (RootActivityImpl.app_data.getApp_Property_Choice2() != null)
				attr2_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice2());
			else 
				attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

			attr2_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener3 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Log.d(TAG, "ItemSelected");
					//ユーザー操作の場合だけ動作
					if (!isAttr2Click) {return;}
					isAttr2Click = false;
					
					String choice = RootActivityImpl.app_data.getApp_Property_Choice2().get(position);
					attr2.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			};
			
			//選択されなくても動作
			attr2_spinner.setOnItemSelectedListener(itemListener3);
			attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener3);
			
			//アトリビュート2
			attr2 = new TextView(getActivity());
			attr2.setTextColor(Color.rgb(61, 49, 28));
			attr2.setHint(hint);
			attr2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			attr2.setPadding(20,  0, 0, 5);	
			
			String property2 = RootActivityImpl.user_data.getUser_Attr2();
			if (!property2.isEmpty() && !property2.equals("")) {
				attr2.setText(property2);
			}
			
			//配置フレーム
			attr2.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					isAttr2Click = true;
					attr2_spinner.performClick();
				}
			});
	
			// The attr2 value box is narrower (0.547W) and right-anchored with a 0.046W margin,
			// leaving room for its label on the left.
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.5470),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.RIGHT;
			fl.rightMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7685);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7485);
			}
			else if (metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7835);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
				}
			}
			
			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
			}
			
			attr2_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr2_spinner);
			attr2.setLayoutParams(fl);
			attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);			
			layout.addView(attr2);

			////////////////////////////////////
			//お気に入り設定
			//////////////////////////////////
			//下位View以降のお気に入り分のテキストが入るための場所
			pos = (int) (root.getDEVICE_WIDTH() * 0.895) + (int) (35 * pos_scale);
			// The favorite frame is added only when the app enables favorites; it reports taps
			// back through change_favorite.
			if(RootActivityImpl.app_data.getApp_Favorite_Use()) {
				FavoriteChangeFrame favorite = new FavoriteChangeFrame(getActivity());
				favorite.init_layout(root, true);
				favorite.setOnFavoriteChangeFrameCallbackListener(this);
				
				fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height);

				// Extra height for the frame: +70 px at width 1440, +50 at 1080, +100 at any other
				// width.
				if(widthPixels == 1440) {
					fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 70);
				}
				else if(widthPixels == 1080) {
					fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 50);
				}
				else {
					fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 100);
				}
				fl.topMargin = (int) (root.getDEVICE_WIDTH() * 0.8950);
				favorite.setLayoutParams(fl);
				layout.addView(favorite);
				//下位View以降のお気に入り分のテキストが入るための場所
				pos += favorite.frame_height + (int)(35 * pos_scale);
				
				//既存のお気に入り情報を引き継ぐ
				if(RootActivityImpl.favorite_list.getFavorite_Ids()!=null
						&&RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0){
					favorite_regist.addAll(RootActivityImpl.favorite_list.getFavorite_Ids());
				}
			}
			
			///////////////
			//登録ボタン
			//////////////
			ImageButton btn = new ImageButton(getActivity());
			btn.setScaleType(ScaleType.CENTER_CROP);
			//画像指定
			bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon_Common()+"install/btn_start.png").getAbsolutePath());
			
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			
			btn.setImageBitmap(bmp);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				btn.setBackgroundDrawable(null);
			}
			else {
				btn.setBackground(null);
			}
			
			FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl2.gravity = Gravity.LEFT|Gravity.TOP;
			fl2.leftMargin = 0;
			// The button's top margin is always pos, whatever the width.
			fl2.topMargin = pos;

			if(widthPixels == 1440) {
				fl2.topMargin = pos;
			}
			else if(widthPixels == 1080) {
				fl2.topMargin = pos;
			}
			else if(widthPixels == 720 || widthPixels == 768 || widthPixels == 800){
				fl2.topMargin = pos;
			}
			
			fl2.bottomMargin = (int)(20*pos_scale);
			btn.setLayoutParams(fl2);
			layout.addView(btn);
			
			// Decides whether to send "member_regist". When attributes are required, check_attr
			// must pass, and with favorites on, favorite_regist must be non-empty; either failure
			// sends "ATTR_ALERT" and stops. A send then happens only while isRegist is false, and
			// isRegist blocks repeats until errorRegist clears it.
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					new NetworkClient(root);
					
					//Attributeが必須登録設定かどうかで分岐
					if(isRequire) {
						//必須判定、OKの場合
						if(check_attr()) {
							//お気に入り機能を使う設定環境か
							if(isFavorite) {
								//お気に入りショップを登録しているなら以降の処理->ユーザー登録確認ダイアログを出す
								if(check_favorite()) {
									if (isRegist) {return;}
									isRegist = true;
								}
								// 登録していないときにアラートをだす
								else {
									//アラート表示
									send_event(TAG,"ATTR_ALERT",null);
									return;
								}
							}
							else {
								if (isRegist) {return;}
								isRegist = true;
							}
						}
						//必須判定、NGの場合
						else {
							//アラート表示
							send_event(TAG,"ATTR_ALERT",null);
							return;
						}
					}
					//必須登録設定でない場合
					else {
						if (isRegist) {return;}
						isRegist = true;
					}
					
					
					Bundle bundle = new Bundle();
					/** 新規登録したかどうかを判断 */
					if(RootActivityImpl.user_data.getUser_ID() != null && 
							!RootActivityImpl.user_data.getUser_ID().equals("")) {
						bundle.putBoolean("ATTR_REGIST", true);
					} else {
						bundle.putBoolean("ATTR_REGIST", false);
					}
					send_event(TAG, "member_regist", bundle);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//誕生日入力付きアトリビュートレイアウト
	public void set_attr_hawaiians() {

		// Attribute form with a birthday row. It lays out a title, a user-info heading, a birthday
		// image with a tappable date field and arrow, an attribute image, the same four picker
		// rows, an optional favorite frame and a register button. Unlike set_attr, the row tops
		// are fixed fractions of the device width with no density tiers: gender 0.725, age 0.86,
		// first property 0.995 and second 1.13.
		try {
			root = (RootActivityImpl)getActivity();
			//リソース取得
			resource = getActivity().getResources();

			ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
			FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.member_frame);
			//背景色
			layout.setBackgroundColor(Color.rgb(241, 240, 235));
			//////////////////////////////////
			//アトリビュートタイトル
			/////////////////////////////////
			File imgFile = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_attribute_title.png");

			Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

			float scale = root.getDEVICE_WIDTH()/bmp.getWidth();
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}

			//座標指定用のスケール
			float pos_scale = CommonMethod.setScaleSize(getActivity())*scale;

			ImageView image = new ImageView(getActivity());
			image.setImageBitmap(bmp);

			FrameLayout.LayoutParams fl =
					new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl.gravity = Gravity.TOP;
			image.setLayoutParams(fl);
			layout.addView(image);

			int pos = (int)(bmp.getHeight()+30*root.getIMAGE_SCALE());
			/////////////////////////////////////////
			//ユーザー情報
            /////////////////////////////////////////

			File imgFile3 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_user_title.png");
			bmp = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());

			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			ImageView image1 = new ImageView(getActivity());
			image1.setImageBitmap(bmp);
			FrameLayout.LayoutParams fl1 =
					new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			// Headings are placed by width fraction: user info at 0.15W and the birthday image at
			// 0.35W.
			fl1.topMargin = (int)(root.getDEVICE_WIDTH() * 0.15);
			image1.setLayoutParams(fl1);
			layout.addView(image1);

			imgFile3 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_user_bday.png");
			bmp = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());

			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			ImageView image2 = new ImageView(getActivity());
			image2.setImageBitmap(bmp);
			FrameLayout.LayoutParams fl2 =
					new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl2.topMargin = (int)(root.getDEVICE_WIDTH() * 0.35);
			image2.setLayoutParams(fl2);
			layout.addView(image2);

			File imgFile4= new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon_Common()+"setting/setting_icon_arrow.png");

			bmp = BitmapFactory.decodeFile(imgFile4.getAbsolutePath());

			// The arrow is scaled by IMAGE_SCALE rather than by the width factor used for the
			// section images.
			if(root.getIMAGE_SCALE() != 1) {
				bmp = CommonMethod.img_resize(bmp,
						bmp.getWidth()*root.getIMAGE_SCALE(),
						bmp.getHeight()*root.getIMAGE_SCALE());
			}
			birth_arrow = new ImageView(getActivity());
			birth_arrow.setImageBitmap(bmp);
			// The second gravity assignment replaces the first, so the arrow ends right-aligned,
			// 40 design units from the edge at 0.59W.
			fl = new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
			fl.gravity = Gravity.TOP;
			fl.topMargin = (int)(root.getDEVICE_WIDTH() * 0.59);
			fl.rightMargin = (int)(40*pos_scale);
			fl.gravity = Gravity.RIGHT;
			birth_arrow.setLayoutParams(fl);
			layout.addView(birth_arrow);



			String hint = resource.getString(R.string.birthday_hint);
			//生年月日呼び出し部
			TextView text = new TextView(getActivity());
			text.setLines(1);
			text.setMaxLines(1);
			text.setHint(hint);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				text.setBackgroundDrawable(null);
			}
			else {
				text.setBackground(null);
			}
			text.setTextSize((int)(12 * root.getIMAGE_SCALE()));
			text.setGravity(Gravity.RIGHT);
			text.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			// Arms the date handler before the field can be tapped.
			isBirth = true;

			// The field is 400×90 design units, right-aligned 75 units from the edge at 0.55W, or
			// 0.56W for one model string.
			fl = new FrameLayout.LayoutParams((int)(400 * pos_scale),(int)(90 * pos_scale));
			fl.gravity = Gravity.TOP;
			fl.gravity = Gravity.RIGHT;
			//GoogleNexus6だけ位置が違う
			fl.topMargin = (int)(root.getDEVICE_WIDTH() * 0.55);
			if(model.contains("Google Nexus 6")) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH() * 0.56);
			}
			fl.rightMargin = (int)(75*pos_scale);
			text.setLayoutParams(fl);
			text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final TextView birth = (TextView) v;

					// The picker opens at today's year and month with the day of month plus one;
					// on the 10th it starts at the 11th.
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH) + 1;

					DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear,
													  int dayOfMonth) {

									Log.d(TAG, "date set "+String.valueOf(year) + String.valueOf(monthOfYear) + String.valueOf(dayOfMonth));

									// Opens the confirmation only when armed and when no dialog
									// already exists. Otherwise it only re-arms isBirth, which
									// covers an onDateSet that follows the picker's negative
									// button.
									if (isBirth && birth_dialog == null) {
										// monthOfYear is zero-based, so 1990, 0, 5 become "1990",
										// "01" and "05".
										MemberFragment.this.year = String.format ("%1$04d", year);
										MemberFragment.this.month = String.format ("%1$02d", monthOfYear + 1);
										MemberFragment.this.day = String.format ("%1$02d", dayOfMonth);

										String title = resource.getString(R.string.dialog_confirm_title);
										String mes = resource.getString(R.string.setting_birthday_attention);
										String button_yes = resource.getString(R.string.dialog_button_yes);
										String button_no = resource.getString(R.string.dialog_button_no);
										// On yes: styles the text bold, moves it to a 55-unit
										// margin, hides the arrow and stores "yyyy/MM/dd" in
										// user_data. It then shows the date in locale order,
										// disables the field and sends "setting_regist_birth" with
										// the date under the TAG key.
										birth_dialog = new AlertDialog.Builder(getActivity())
												.setTitle(title)
												.setMessage(mes)
												.setPositiveButton(button_yes, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int id) {

														birth.setTextColor(Color.BLACK);
														birth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
														birth.setTypeface(null, Typeface.BOLD);

														FrameLayout.LayoutParams flD = new FrameLayout.LayoutParams((int)(400 * pos_scale),(int)(90 * pos_scale));
														flD.gravity = Gravity.RIGHT;
														flD.topMargin = (int)(root.getDEVICE_WIDTH() * 0.55);
														if(model.contains("Google Nexus 6")) {
															flD.topMargin = (int)(root.getDEVICE_WIDTH() * 0.56);
														}
														flD.rightMargin = (int)(55*pos_scale);
														birth.setLayoutParams(flD);
														//下矢印消す
														birth_arrow.setVisibility(View.INVISIBLE);

														RootActivityImpl.user_data .setUser_Birth(
																new StringBuilder(MemberFragment.this.year).append("/").append(MemberFragment.this.month).append("/").append(MemberFragment.this.day).toString());

														Bundle bundle = new Bundle();

														bundle.putString(TAG, new StringBuilder(MemberFragment.this.year).append("/").append(MemberFragment.this.month).append("/").append(MemberFragment.this.day).toString());

														// Display order: a locale string containing "ja", or
														// exactly "zh_TW", shows 1990/01/05; one containing
														// "th" or "vi" shows 05/01/1990; all others show
														// 01/05/1990. The stored value is always year first.
														if (Locale.getDefault().toString().contains("ja") ||
																Locale.getDefault().toString().equals("zh_TW")) {

															birth .setText(new StringBuilder(MemberFragment.this.year).append("/").append(MemberFragment.this.month).append("/").append(MemberFragment.this.day).toString());
														}
														else if (Locale.getDefault().toString().contains("th") ||
																Locale.getDefault().toString().contains("vi") ) {

															birth .setText(new StringBuilder(MemberFragment.this.day).append("/").append(MemberFragment.this.month).append("/").append(MemberFragment.this.year).toString());
														}
														else {
															birth .setText(new StringBuilder(MemberFragment.this.month).append("/").append(MemberFragment.this.day).append("/").append(MemberFragment.this.year).toString());
														}

														root.getClass();
														// Once confirmed the field stops taking taps, so the
														// birthday is set at most once per form.
														birth.setEnabled(false);

														listener.send_event(TAG, "setting_regist_birth", bundle);
													}
												})
												.setNegativeButton(button_no, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int id) {
														// Clearing the dialog reference lets the next date
														// pick ask again.
														birth_dialog = null;

													}
												}).show();
										// Not cancelable, so the user has to answer yes or no.
										birth_dialog.setCancelable(false);
									}
									else {
										isBirth = true;
									}
								}
							}, year, month, day);
					// Above API 16 the negative button is replaced with one that clears isBirth,
					// so a following onDateSet skips the confirmation.
					if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) > 16) {
						String button_no = resource.getString(R.string.dialog_button_no);
						datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, button_no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										isBirth = false;
									}
								});
					}
					// The picker can't be dismissed by back or an outside tap; it closes only
					// through its buttons.
					datePickerDialog.setCancelable(false);
					datePickerDialog.show();
				}

			});

			layout.addView(text);

			File imgFile5= new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_user_attribute.png");
			bmp = BitmapFactory.decodeFile(imgFile5.getAbsolutePath());

			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			ImageView image3 = new ImageView(getActivity());
			image3.setImageBitmap(bmp);
			FrameLayout.LayoutParams fl5 =
					new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl5.topMargin = (int)(root.getDEVICE_WIDTH() * 0.725);
			image3.setLayoutParams(fl5);
			layout.addView(image3);

			String title_txt = resource.getString(R.string.dialog_attribute_title);
			//性別
			String[] planets = resource.getStringArray(R.array.array_gender_attr);
			ArrayList<String> arr_gender_attr = new ArrayList<String>();
			for (String string : planets) {
				arr_gender_attr.add(string);
			}
			gender_spinner = CommonMethod.create_spinner(getActivity(), arr_gender_attr);
			gender_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isGenderClick) {return;}
					isGenderClick = false;

					String choice = arr_gender_attr.get(position);
					gender.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			};

			//選択されなくても動作
			gender_spinner.setOnItemSelectedListener(itemListener);
			gender_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener);

			//性別設定
			hint = resource.getString(R.string.member_attribute_hint);
			gender = new TextView(getActivity());
			gender.setTextColor(Color.rgb(61, 49, 28));
			gender.setHint(hint);
			gender.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			gender.setPadding(20,  0, 0, 0);

			String gender_attr = RootActivityImpl.user_data.getUser_Gender();
			if (!gender_attr.isEmpty() && !gender_attr.equals("")) {
				gender.setText(gender_attr);
			}


			//配置フレーム
			gender.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					isGenderClick = true;
					gender_spinner.performClick();
				}
			});
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));

			fl.gravity = Gravity.RIGHT;
			// The gender row starts at the same 0.725W as the attribute image beneath it.
			fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7250);

			gender_spinner.setVisibility(View.INVISIBLE);
			layout.addView(gender_spinner);

			gender.setLayoutParams(fl);
			gender.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);

			layout.addView(gender);


			//年代
			String[] age_str = resource.getStringArray(R.array.array_age_attr);
			ArrayList<String> arr_age_attr = new ArrayList<String>();
			for (String string : age_str) {
				arr_age_attr.add(string);
			}
			age_spinner = CommonMethod.create_spinner(getActivity(), arr_age_attr);
			age_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener1 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isAgeClick) {return;}
					isAgeClick = false;

					String choice = arr_age_attr.get(position);
					age.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			};
			//選択されなくても動作
			age_spinner.setOnItemSelectedListener(itemListener1);
			age_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener1);

			//年代
			age = new TextView(getActivity());
			age.setTextColor(Color.rgb(61, 49, 28));
			age.setHint(hint);
			age.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			age.setPadding(20,  0, 0, 0);

			String age_attr = RootActivityImpl.user_data.getUser_Age();
			if (!age_attr.isEmpty() && !age_attr.equals("")) {
				age.setText(age_attr);
			}

			//配置フレーム
			age.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					isAgeClick = true;
					age_spinner.performClick();
				}
			});
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			fl.gravity = Gravity.RIGHT;
			fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.86);

			age_spinner.setVisibility(View.INVISIBLE);
			layout.addView(age_spinner);

			age.setLayoutParams(fl);

			age.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
			layout.addView(age);

			/////////////////
			//アトリビュートタイトル
			////////////////
			TextView attr_title = new TextView(getActivity());
			attr_title.setTextColor(Color.rgb(187, 187, 187));
			attr_title.setGravity(Gravity.CENTER_VERTICAL);
			attr_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			attr_title.setLines(2);
			//タイトル
			String title = RootActivityImpl.app_data.getApp_Property_Title1();
			attr_title.setText(title);
			//配置
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.2303),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));

			fl.gravity = Gravity.LEFT;
			fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9950);

			attr_title.setLayoutParams(fl);
			layout.addView(attr_title);

			if (RootActivityImpl.app_data.getApp_Property_Choice1() != null)
				attr1_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice1());
			else
				attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

			attr1_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener2 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isAttr1Click) {return;}
					isAttr1Click = false;

					String choice = RootActivityImpl.app_data.getApp_Property_Choice1().get(position);
					attr1.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			};

			//選択されなくても動作
			attr1_spinner.setOnItemSelectedListener(itemListener2);
			attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener2);

			//アトリビュート1
			attr1 = new TextView(getActivity());
			attr1.setTextColor(Color.rgb(61, 49, 28));
			attr1.setHint(hint);
			attr1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			attr1.setPadding(20,  0, 0, 0);

			String property1 = RootActivityImpl.user_data.getUser_Attr1();
			if (!property1.isEmpty() && !property1.equals("")) {
				attr1.setText(property1);
			}

			//配置フレーム
			attr1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					isAttr1Click = true;
					attr1_spinner.performClick();
				}
			});

			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));

			fl.gravity = Gravity.RIGHT;

			fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9950);


			attr1_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr1_spinner);

			attr1.setLayoutParams(fl);
			attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);

			layout.addView(attr1);

			//アトリビュート2タイトル
			TextView attr_title1 = new TextView(getActivity());
			attr_title1.setTextColor(Color.rgb(187, 187, 187));
			attr_title1.setGravity(Gravity.CENTER_VERTICAL);
			attr_title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			attr_title1.setLines(2);
			//タイトル
			title = RootActivityImpl.app_data.getApp_Property_Title2();
			attr_title1.setText(title);

			attr_title1.setEllipsize(TruncateAt.END);

			//配置
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.2303),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));

			fl.gravity = Gravity.LEFT;
			fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.1300);

			attr_title1.setLayoutParams(fl);
			layout.addView(attr_title1);

			if (RootActivityImpl.app_data.getApp_Property_Choice2() != null)
				attr2_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice2());
			else
				attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

			attr2_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener3 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Log.d(TAG, "ItemSelected");
					//ユーザー操作の場合だけ動作
					if (!isAttr2Click) {return;}
					isAttr2Click = false;

					String choice = RootActivityImpl.app_data.getApp_Property_Choice2().get(position);
					attr2.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			};

			//選択されなくても動作
			attr2_spinner.setOnItemSelectedListener(itemListener3);
			attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener3);

			//アトリビュート2
			attr2 = new TextView(getActivity());
			attr2.setTextColor(Color.rgb(61, 49, 28));
			attr2.setHint(hint);
			attr2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			attr2.setPadding(20,  0, 0, 5);

			String property2 = RootActivityImpl.user_data.getUser_Attr2();
			if (!property2.isEmpty() && !property2.equals("")) {
				attr2.setText(property2);
			}

			//配置フレーム
			attr2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					isAttr2Click = true;
					attr2_spinner.performClick();
				}
			});

			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.5470),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));

			fl.gravity = Gravity.RIGHT;
			fl.rightMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.1300);

			attr2_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr2_spinner);
			attr2.setLayoutParams(fl);
			attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
			layout.addView(attr2);

			////////////////////////////////////
			//お気に入り設定
			//////////////////////////////////
			//下位View以降のお気に入り分のテキストが入るための場所
			pos = (int) (root.getDEVICE_WIDTH() * 0.895) + (int) (35 * pos_scale);
			if(RootActivityImpl.app_data.getApp_Favorite_Use()) {
				FavoriteChangeFrame favorite = new FavoriteChangeFrame(getActivity());
				favorite.init_layout(root, true);
				favorite.setOnFavoriteChangeFrameCallbackListener(this);

				fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height);

				// Extra frame height: +50 px at widths 1440 and 1080, +100 elsewhere.
				if(widthPixels == 1440) {
					fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 50);
				}
				else if(widthPixels == 1080) {
					fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 50);
				}
				else {
					fl = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 100);
				}
				//ここだけ、レイアウトが違う
				fl.topMargin = (int) (root.getDEVICE_WIDTH() * 1.1750) +
						(int)(55* pos_scale);
				favorite.setLayoutParams(fl);
				layout.addView(favorite);
				//下位View以降のお気に入り分のテキストが入るための場所
				pos += favorite.frame_height + (int)(35 * pos_scale);

				//既存のお気に入り情報を引き継ぐ
				if(RootActivityImpl.favorite_list.getFavorite_Ids()!=null
						&&RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0){
					favorite_regist.addAll(RootActivityImpl.favorite_list.getFavorite_Ids());
				}
			}

			///////////////
			//登録ボタン
			//////////////
			ImageButton btn = new ImageButton(getActivity());
			btn.setScaleType(ScaleType.CENTER_CROP);
			//画像指定
			bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon_Common()+"install/btn_start.png").getAbsolutePath());

			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}

			btn.setImageBitmap(bmp);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				btn.setBackgroundDrawable(null);
			}
			else {
				btn.setBackground(null);
			}

			fl2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl2.gravity = Gravity.LEFT|Gravity.TOP;
			fl2.leftMargin = 0;

			// The button sits 0.355W below pos, which already includes the frame height when
			// favorites are on.
			fl2.topMargin = (int)(pos + root.getDEVICE_WIDTH()*0.3550);

			fl2.bottomMargin = (int)(root.getDEVICE_WIDTH()*0.0400);
			btn.setLayoutParams(fl2);
			layout.addView(btn);

			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					new NetworkClient(root);

					//Attributeが必須登録設定かどうかで分岐
					if(isRequire) {
						//必須判定、OKの場合
						if(check_attr()) {
							//お気に入り機能を使う設定環境か
							if(isFavorite) {
								//お気に入りショップを登録しているなら以降の処理->ユーザー登録確認ダイアログを出す
								if(check_favorite()) {
									if (isRegist) {return;}
									isRegist = true;
								}
								// 登録していないときにアラートをだす
								else {
									//アラート表示
									send_event(TAG,"ATTR_ALERT",null);
									return;
								}
							}
							else {
								if (isRegist) {return;}
								isRegist = true;
							}
						}
						//必須判定、NGの場合
						else {
							//アラート表示
							send_event(TAG,"ATTR_ALERT",null);
							return;
						}
					}
					//必須登録設定でない場合
					else {
						if (isRegist) {return;}
						isRegist = true;
					}


					Bundle bundle = new Bundle();
					/** 新規登録したかどうかを判断 */
					if(RootActivityImpl.user_data.getUser_ID() != null &&
							!RootActivityImpl.user_data.getUser_ID().equals("")) {
						bundle.putBoolean("ATTR_REGIST", true);
					} else {
						bundle.putBoolean("ATTR_REGIST", false);
					}
					send_event(TAG, "member_regist", bundle);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    //お気に入り機能を使う設定環境+カテゴリーを店舗選択設定の場合
    @SuppressLint({ "NewApi", "InlinedApi" })
    private void set_attr_shopFavorite() {

        // Shop-selection attribute form. It repeats set_attr's picker rows but saves every pick to
        // ScreenPreference (gender, age, work, address), so the values survive the trip to the
        // shop-selection screen and the rebuild in onCreateView. Chosen shops come from the stored
        // comma-separated shop list and appear as a table of names above the register button. The
        // multi_setting image opens the category page with memberToShop set.
        try {
            root = (RootActivityImpl)getActivity();
            //リソース取得
            resource = getActivity().getResources();

            ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
            FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.member_frame);
            //背景色
            layout.setBackgroundColor(Color.rgb(241, 240, 235));
            //////////////////////////////////
            //アトリビュート入力
            /////////////////////////////////
            File imgFile = new File(ScreenPreference.getInstance(root.getApplicationContext()).
                    getURLCommon()+"install/install_attribute_title.png");

            Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            float scale = root.getDEVICE_WIDTH()/bmp.getWidth();
            if(scale != 1) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
            }
            //座標指定用のスケール
            float pos_scale = CommonMethod.setScaleSize(getActivity())*scale;

            ImageView image = new ImageView(getActivity());
            image.setImageBitmap(bmp);

            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);

            fl.gravity = Gravity.TOP;
            image.setLayoutParams(fl);
            layout.addView(image);

            // Vertical cursor below the title, used to place the list image.
            int pos = (int)(bmp.getHeight()+30*root.getIMAGE_SCALE());

            /////////////////////////////////////////
            //セレクトリスト
            /////////////////////////////////////////

            File imgFile3 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
                    getURLCommon()+"install/install_attribute_list.png");
            bmp = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());

            if(scale != 1) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
            }
            ImageView image1 = new ImageView(getActivity());
            image1.setImageBitmap(bmp);
            FrameLayout.LayoutParams fl1 =
                    new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
            fl1.topMargin = pos;
            if(widthPixels == 1440) {
                fl1.topMargin = pos + 70;
            }
            else if(widthPixels == 1080) {
                fl1.topMargin = pos + 50;
            }

            image1.setLayoutParams(fl1);
            layout.addView(image1);

            String title_txt = resource.getString(R.string.dialog_attribute_title);
            //性別
            String[] planets = resource.getStringArray(R.array.array_gender_attr);
            ArrayList<String> arr_gender_attr = new ArrayList<>();
            for (String string : planets) {
                arr_gender_attr.add(string);
            }
            gender_spinner = CommonMethod.create_spinner(getActivity(), arr_gender_attr);
            gender_spinner.set_title(title_txt);
            AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //ユーザー操作の場合だけ動作
                    if (!isGenderClick) {return;}
                    isGenderClick = false;

                    String choice = arr_gender_attr.get(position);
                    gender.setText(choice);
                    // Persists the pick so a rebuild after returning from shop selection shows it
                    // again.
                    ScreenPreference.getInstance(root.getApplicationContext()).setGender(choice);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            };

            //選択されなくても動作
            gender_spinner.setOnItemSelectedListener(itemListener);
            gender_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener);

            //性別設定
            String hint = resource.getString(R.string.member_attribute_hint);
            gender = new TextView(getActivity());
            gender.setTextColor(Color.rgb(61, 49, 28));
            gender.setHint(hint);
            gender.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            gender.setPadding(20,  0, 0, 0);

            String gender_attr = RootActivityImpl.user_data.getUser_Gender();
            if (!gender_attr.isEmpty() && !gender_attr.equals("")) {
                gender.setText(gender_attr);
            }
            // A stored value other than the "1" placeholder overrides the user_data value, so the
            // latest unsent pick wins.
            String strGender = ScreenPreference.getInstance(root.getApplicationContext()).getGender();
            if (!strGender.equals("1")) {
                gender.setText(strGender);
            }

            //配置フレーム
            gender.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    isGenderClick = true;
                    gender_spinner.performClick();
                }
            });

            fl =
                    new FrameLayout.LayoutParams(
                            (int)(root.getDEVICE_WIDTH()),
                            (int)(root.getDEVICE_WIDTH()*(0.1375)));

            fl.gravity = Gravity.RIGHT;
            if(metrics <= 1.5) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3550);
            }
            else if(metrics > 1.5 && metrics < 3) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3450);
            }

            else if(metrics >= 3 && metrics < 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3800);
                if(densityDpi == 560) {
                    fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3700);
                }
            }

            else if (metrics >= 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3700);
            }

            gender_spinner.setVisibility(View.INVISIBLE);
            layout.addView(gender_spinner);

            gender.setLayoutParams(fl);
            gender.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);

            layout.addView(gender);


            //年代
            String[] age_str = resource.getStringArray(R.array.array_age_attr);
            ArrayList<String> arr_age_attr = new ArrayList<>();
            for (String string : age_str) {
                arr_age_attr.add(string);
            }
            age_spinner = CommonMethod.create_spinner(getActivity(), arr_age_attr);
            age_spinner.set_title(title_txt);
            AdapterView.OnItemSelectedListener itemListener1 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //ユーザー操作の場合だけ動作
                    if (!isAgeClick) {return;}
                    isAgeClick = false;

                    String choice = arr_age_attr.get(position);
                    age.setText(choice);
                    ScreenPreference.getInstance(root.getApplicationContext()).setAge(choice);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            };
            //選択されなくても動作
            age_spinner.setOnItemSelectedListener(itemListener1);
            age_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener1);

            //年代
            age = new TextView(getActivity());
            age.setTextColor(Color.rgb(61, 49, 28));
            age.setHint(hint);
            age.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            age.setPadding(20,  0, 0, 0);

            String age_attr = RootActivityImpl.user_data.getUser_Age();
            if (!age_attr.isEmpty() && !age_attr.equals("")) {
                age.setText(age_attr);
            }
            // Same placeholder rule for age: "1" keeps the user_data value, anything else replaces
            // it.
            String strAge = ScreenPreference.getInstance(root.getApplicationContext()).getAge();
            if (!strAge.equals("1")) {
                age.setText(strAge);
            }

            //配置フレーム
            age.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    isAgeClick = true;
                    age_spinner.performClick();
                }
            });
            fl =
                    new FrameLayout.LayoutParams(
                            (int)(root.getDEVICE_WIDTH()),
                            (int)(root.getDEVICE_WIDTH()*(0.1375)));
            fl.gravity = Gravity.RIGHT;
            if(metrics <= 1.5) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.4915);
            }
            else if(metrics > 1.5 && metrics < 3) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.4815);
            }

            else if(metrics >= 3 && metrics < 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.5165);
                if(densityDpi == 560) {
                    fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.5065);
                }
            }

            else if(metrics >= 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.5065);
            }

            age_spinner.setVisibility(View.INVISIBLE);
            layout.addView(age_spinner);

            age.setLayoutParams(fl);

            age.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
            layout.addView(age);

            /////////////////
            //アトリビュートタイトル
            ////////////////
            TextView attr_title = new TextView(getActivity());
            attr_title.setTextColor(Color.rgb(187, 187, 187));
            attr_title.setGravity(Gravity.CENTER_VERTICAL);
            attr_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            attr_title.setLines(2);
            //タイトル
            String title = RootActivityImpl.app_data.getApp_Property_Title1();
            attr_title.setText(title);
            //配置
            fl =
                    new FrameLayout.LayoutParams(
                            (int)(root.getDEVICE_WIDTH()*0.2303),
                            (int)(root.getDEVICE_WIDTH()*(0.1375)));

            fl.gravity = Gravity.LEFT;
            fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
            if(metrics <= 1.5) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6250);
            }
            else if (metrics > 1.5 && metrics < 3) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6100);
            }

            else if(metrics >= 3 && metrics < 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6450);
                if(densityDpi == 560) {
                    fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
                }
            }

            else if(metrics >= 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
            }

            attr_title.setLayoutParams(fl);
            layout.addView(attr_title);

            if (RootActivityImpl.app_data.getApp_Property_Choice1() != null)
                attr1_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice1());
            else
                attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

            attr1_spinner.set_title(title_txt);
            AdapterView.OnItemSelectedListener itemListener2 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //ユーザー操作の場合だけ動作
                    if (!isAttr1Click) {return;}
                    isAttr1Click = false;

                    String choice = RootActivityImpl.app_data.getApp_Property_Choice1().get(position);
                    attr1.setText(choice);
                    // First-property picks are saved under the "work" preference key.
                    ScreenPreference.getInstance(root.getApplicationContext()).setWork(choice);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            };

            //選択されなくても動作
            attr1_spinner.setOnItemSelectedListener(itemListener2);
            attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener2);

            //アトリビュート1
            attr1 = new TextView(getActivity());
            attr1.setTextColor(Color.rgb(61, 49, 28));
            attr1.setHint(hint);
            attr1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            attr1.setPadding(20,  0, 0, 0);

            String property1 = RootActivityImpl.user_data.getUser_Attr1();
            if (!property1.isEmpty() && !property1.equals("")) {
                attr1.setText(property1);
            }

            // Restores the saved first-property pick unless it is the "1" placeholder.
            String strWork = ScreenPreference.getInstance(root.getApplicationContext()).getWork();
            if (!strWork.equals("1")) {
                attr1.setText(strWork);
            }

            //配置フレーム
            attr1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    isAttr1Click = true;
                    attr1_spinner.performClick();
                }
            });

            fl =
                    new FrameLayout.LayoutParams(
                            (int)(root.getDEVICE_WIDTH()),
                            (int)(root.getDEVICE_WIDTH()*(0.1375)));

            fl.gravity = Gravity.RIGHT;
            if(metrics <= 1.5) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6250);
            }
            else if(metrics > 1.5 && metrics < 3) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6100);
            }

            else if(metrics >= 3 && metrics < 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6450);
                if(densityDpi == 560) {
                    fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
                }
            }

            else if (metrics >= 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6350);
            }

            attr1_spinner.setVisibility(View.INVISIBLE);
            layout.addView(attr1_spinner);

            attr1.setLayoutParams(fl);
            attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);

            layout.addView(attr1);

            //アトリビュート2タイトル
            TextView attr_title1 = new TextView(getActivity());
            attr_title1.setTextColor(Color.rgb(187, 187, 187));
            attr_title1.setGravity(Gravity.CENTER_VERTICAL);
            attr_title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            attr_title1.setLines(2);
            //タイトル
            title = RootActivityImpl.app_data.getApp_Property_Title2();
            attr_title1.setText(title);

            attr_title1.setEllipsize(TruncateAt.END);

            //配置
            fl =
                    new FrameLayout.LayoutParams(
                            (int)(root.getDEVICE_WIDTH()*0.2303),
                            (int)(root.getDEVICE_WIDTH()*(0.1375)));

            fl.gravity = Gravity.LEFT;
            fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
            if(metrics <= 1.5) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7685);
            }
            else if(metrics > 1.5 && metrics < 3) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7485);
            }

            else if(metrics >= 3 && metrics < 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7835);
                if(densityDpi == 560) {
                    fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
                }
            }
            else if(metrics >= 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
            }

            attr_title1.setLayoutParams(fl);
            layout.addView(attr_title1);

            if (RootActivityImpl.app_data.getApp_Property_Choice2() != null)
                attr2_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice2());
            else
                attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

            attr2_spinner.set_title(title_txt);
            AdapterView.OnItemSelectedListener itemListener3 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "ItemSelected");
                    //ユーザー操作の場合だけ動作
                    if (!isAttr2Click) {return;}
                    isAttr2Click = false;

                    String choice = RootActivityImpl.app_data.getApp_Property_Choice2().get(position);
                    attr2.setText(choice);
                    // Second-property picks are saved under the "address" preference key.
                    ScreenPreference.getInstance(root.getApplicationContext()).setAddress(choice);
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            };

            //選択されなくても動作
            attr2_spinner.setOnItemSelectedListener(itemListener3);
            attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener3);

            //アトリビュート2
            attr2 = new TextView(getActivity());
            attr2.setTextColor(Color.rgb(61, 49, 28));
            attr2.setHint(hint);
            attr2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            attr2.setPadding(20,  0, 0, 5);

            String property2 = RootActivityImpl.user_data.getUser_Attr2();
            if (!property2.isEmpty() && !property2.equals("")) {
                attr2.setText(property2);
            }

            // Restores the saved second-property pick unless it is the "1" placeholder.
            String strAddress = ScreenPreference.getInstance(root.getApplicationContext()).getAddress();
            if (!strAddress.equals("1")) {
                attr2.setText(strAddress);
            }

            //配置フレーム
            attr2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    isAttr2Click = true;
                    attr2_spinner.performClick();
                }
            });

            fl =
                    new FrameLayout.LayoutParams(
                            (int)(root.getDEVICE_WIDTH()*0.5470),
                            (int)(root.getDEVICE_WIDTH()*(0.1375)));

            fl.gravity = Gravity.RIGHT;
            fl.rightMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
            if(metrics <= 1.5) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7685);
            }
            else if(metrics > 1.5 && metrics < 3) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7485);
            }
            else if (metrics >= 3 && metrics < 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7835);
                if(densityDpi == 560) {
                    fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
                }
            }

            else if(metrics >= 4) {
                fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7735);
            }

            attr2_spinner.setVisibility(View.INVISIBLE);
            layout.addView(attr2_spinner);
            attr2.setLayoutParams(fl);
            attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
            layout.addView(attr2);

            //////////////////////////////////
            //お気に入りタイトル
            /////////////////////////////////
            ImageView image5 = new ImageView(getActivity());
            File imgFile6 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
                    getURLCommon()+"install/install_attribute_favtitle.png");
            bmp = BitmapFactory.decodeFile(imgFile6.getAbsolutePath());
            if(scale != 1) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
            }
            image5.setImageBitmap(bmp);
            FrameLayout.LayoutParams fl14 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            fl14.gravity = Gravity.LEFT|Gravity.TOP;
            // Favorite heading at 0.98W, below the attribute rows.
            fl14.topMargin = (int)(root.getDEVICE_WIDTH() * 0.98);
            fl14.bottomMargin = (int)(20*pos_scale);
            image5.setLayoutParams(fl14);
            layout.addView(image5);

            //店舗選択ボタン
            File imgFile7 = new File(ScreenPreference.getInstance(root).getURLCommon()+"multi/multi_setting.png");
            bmp = BitmapFactory.decodeFile(imgFile7.getAbsolutePath());
            if(scale != 1) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
            }
            // Sets height_cell before any MenuTableRow is built, since create_table_row sizes its
            // cells from it. For a 120 px image and an IMAGE_SCALE of 1.5, rows are 180 px.
            height_cell = (int)(bmp.getHeight()*root.getIMAGE_SCALE());
            ImageView image2 = new ImageView(getActivity());
            image2.setImageBitmap(bmp);
            FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            fl2.gravity = Gravity.LEFT|Gravity.TOP;
            fl2.topMargin = (int)(root.getDEVICE_WIDTH() * 1.1300);
            fl2.bottomMargin = (int)(20*pos_scale);
            image2.setLayoutParams(fl2);
            layout.addView(image2);

            File line = new File(ScreenPreference.getInstance(root.getApplicationContext()).
                    getURLCommon_Common()+"common/common_line.png");
            bmp = BitmapFactory.decodeFile(line.getAbsolutePath());

            if(root.getIMAGE_SCALE() != 1) {
                bmp = CommonMethod.img_resize(bmp,
                        root.getDEVICE_WIDTH(),
                        bmp.getHeight()*root.getIMAGE_SCALE());
            }

            //ライン
            ImageView image4 = new ImageView(getActivity());
            image4.setImageBitmap(bmp);
            image4.setScaleType(ScaleType.FIT_XY);
            FrameLayout.LayoutParams fl13 =
                    new FrameLayout.LayoutParams(FP,(int)(3*pos_scale));
            fl13.gravity = Gravity.LEFT|Gravity.TOP;
            // Thin divider at 1.2684W, just above the table that starts at 1.27W.
            fl13.topMargin = (int)(root.getDEVICE_WIDTH() * 1.2684);

            image4.setLayoutParams(fl13);
            layout.addView(image4);

            // Opens the category page with memberToShop true. When the user comes back,
            // onCreateView sees shopFavorite and rebuilds this form, which picks up the updated
            // shop list.
            image2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("memberToShop", true);
                    root.move_page(TAG, "move_category", bundle);
                }
            });

            /**
             * 希望の店舗選択
             */
            String strShop = ScreenPreference.getInstance(root.getApplicationContext()).getShopListID();
            List<String> shopList = new ArrayList<String>(Arrays.asList(strShop.split(",")));
            if(strShop != null && !strShop.equals("")) {
                for (int i = 0; i< shopList.size(); i++) {
                    //リスト追加
                    favorite_regist.add(Integer.parseInt(shopList.get(i)));
                }
            }


            //取得しているショップ情報
            ArrayList<ShopDetailData> detail = RootActivityImpl.shop_detail.getShop_Branch();

            final TableLayout table = new TableLayout(getActivity());
            int j = 0;
        	// j counts the rows added; the index i goes to create_table_row so the row reads its
        	// name from the same branch list.
        	for (int i = 0; i < detail.size(); i++) {
        		if (favorite_regist != null &&
							favorite_regist.contains(detail.get(i).getShop_ID())) {
        			final MenuTableRow news1 = new MenuTableRow(getActivity());

        			//テーブル部分受け渡し
        			TableRow delivery_row = news1.create_table_row(i);

        			// Each row fills the table's width.
        			table.addView(delivery_row,createParam(FP,FP));
        			j++;
        		}
        	}

            FrameLayout.LayoutParams fl12 = new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
            fl12.gravity = Gravity.TOP;
            fl12.topMargin = (int)(root.getDEVICE_WIDTH()*1.2700);
            table.setLayoutParams(fl12);

            //フレームにビュー追加処理
            layout.addView(table);

            //テーブル1行分の高さ
            File imgFile8 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
                    getURLCommon_Common()+"setting/setting_table_history_cell.png");
            bmp = BitmapFactory.decodeFile(imgFile8.getAbsolutePath());

            if(root.getIMAGE_SCALE() != 1) {
                bmp = CommonMethod.img_resize(bmp,
                        root.getDEVICE_WIDTH(),
                        bmp.getHeight()*root.getIMAGE_SCALE());
            }

            // One history-cell image height is the per-row step for placing the button: with W =
            // 1080, a 150 px cell and two rows, imgpos = 1377 + 300 = 1677.
            int img_height = bmp.getHeight();
            int imgpos = (int)(root.getDEVICE_WIDTH()*1.2750+(img_height*j));

            ///////////////
            //登録ボタン
            //////////////
            ImageButton btn = new ImageButton(getActivity());
            btn.setScaleType(ScaleType.CENTER_CROP);
            //画像指定
            bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).
                    getURLCommon_Common()+"install/btn_start.png").getAbsolutePath());

            if(scale != 1) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
            }

            btn.setImageBitmap(bmp);
            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
                btn.setBackgroundDrawable(null);
            }
            else {
                btn.setBackground(null);
            }

            fl2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            fl2.gravity = Gravity.LEFT|Gravity.TOP;
            fl2.leftMargin = 0;
            // The button's top margin is imgpos whatever the width.
            fl2.topMargin = imgpos;

            if(widthPixels == 1440) {
                fl2.topMargin = imgpos;
            }
            else if(widthPixels == 1080) {
                fl2.topMargin = imgpos;
            }
            else if(widthPixels == 720 || widthPixels == 768 || widthPixels == 800){
                fl2.topMargin = imgpos;
            }

            fl2.bottomMargin = (int)(20*pos_scale);
            btn.setLayoutParams(fl2);
            layout.addView(btn);

            // Same gate as the other attribute forms: required attributes, then a non-empty
            // favorite queue when favorites are on, then the isRegist guard before sending
            // "member_regist".
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    new NetworkClient(root);

                    //Attributeが必須登録設定かどうかで分岐
                    if(isRequire) {
                        //必須判定、OKの場合
                        if(check_attr()) {
                            //お気に入り機能を使う設定環境か
                            if(isFavorite) {
                                //お気に入りショップを登録しているなら以降の処理->ユーザー登録確認ダイアログを出す
                                if(check_favorite()) {
                                    if (isRegist) {return;}
                                    isRegist = true;
                                }
                                // 登録していないときにアラートをだす
                                else {
                                    //アラート表示
                                    send_event(TAG,"ATTR_ALERT",null);
                                    return;
                                }
                            }
                            else {
                                if (isRegist) {return;}
                                isRegist = true;
                            }
                        }
                        //必須判定、NGの場合
                        else {
                            //アラート表示
                            send_event(TAG,"ATTR_ALERT",null);
                            return;
                        }
                    }
                    //必須登録設定でない場合
                    else {
                        if (isRegist) {return;}
                        isRegist = true;
                    }


                    Bundle bundle = new Bundle();
                    /** 新規登録したかどうかを判断 */
                    if(RootActivityImpl.user_data.getUser_ID() != null &&
                            !RootActivityImpl.user_data.getUser_ID().equals("")) {
                        bundle.putBoolean("ATTR_REGIST", true);
                    } else {
                        bundle.putBoolean("ATTR_REGIST", false);
                    }
                    send_event(TAG, "member_regist", bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //カード番号付きアトリビュート入力レイアウト
	public void set_attr_card() {
		
		// Attribute form with a card-number field, used whenever meaca_flg is set. It shows the
		// title, a card image with a numeric field of up to 10 digits over it, the list image, the
		// four picker rows, an optional favorite frame and a register button. Rows and the field
		// follow density tiers like set_attr, with offsets for the extra card section.
		try {
			root = (RootActivityImpl)getActivity();
			//リソース取得
			resource = getActivity().getResources();

			ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
			FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.member_frame);
			//背景色
			layout.setBackgroundColor(Color.rgb(241, 240, 235));
			//////////////////////////////////
			//アトリビュート入力
            /////////////////////////////////
			File imgFile = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_attribute_title.png");
			
			Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			
			// scale (device width / title width) still drives the card and list images and
			// pos_scale, while the title itself is resized by IMAGE_SCALE.
			float scale = root.getDEVICE_WIDTH()/bmp.getWidth();
			if(root.getIMAGE_SCALE() != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
			}
			
			//座標指定用のスケール
			float pos_scale = CommonMethod.setScaleSize(getActivity())*scale;
			
			ImageView image = new ImageView(getActivity());
			image.setImageBitmap(bmp);
			
			FrameLayout.LayoutParams fl = 
					new FrameLayout.LayoutParams(
							FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			
			fl.gravity = Gravity.TOP;
			image.setLayoutParams(fl);
			layout.addView(image);
			
			// Vertical cursor below the title, where the card image begins.
			int pos = (int)(bmp.getHeight()+30*root.getIMAGE_SCALE());
            /////////////////////////////////////////
            //カード
            ///////////////////////////////////////
			File imgFile2 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_user_card.png");
			bmp = BitmapFactory.decodeFile(imgFile2.getAbsolutePath());
			
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			// Scaled card-image height, captured for the text watcher below.
			int img_height = (int)(bmp.getHeight());
			ImageView image2 = new ImageView(getActivity());
			image2.setImageBitmap(bmp);
			FrameLayout.LayoutParams fl2 = 
					new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);

			fl2.topMargin = pos;

			// Widths 1440 and 1080 lower the card image by 50 or 30 px.
			if(widthPixels == 1440) {
				fl2.topMargin = pos + 50;
			}
			else if(widthPixels == 1080) {
				fl2.topMargin = pos + 30;
			}
			image2.setLayoutParams(fl2);
			layout.addView(image2);
	
			
			//カード番号
			String placeholder = resource.getString(R.string.member_cardnumber_hint);
			
			card_number = new EditText(getActivity());
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				card_number.setBackgroundDrawable(null);
			}
			else {
				card_number.setBackground(null);
			}
			card_number.bringToFront();
			// Numeric keyboard, limited to 10 characters by the length filter below.
			card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
			card_number.setTextSize((int)(14*root.getIMAGE_SCALE()));
			card_number.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			card_number.setHint(placeholder);
			card_number.setEllipsize(TruncateAt.END);
			card_number.setSingleLine();
			card_number.setHintTextColor(Color.rgb(150, 150, 150));
			card_number.setEnabled(true);
			card_number.setMaxLines(1);
			//入力文字数制限
			InputFilter[] _inputFilter = { new InputFilter.LengthFilter(10) };
			card_number.setFilters(_inputFilter);
			//フォント
			Typeface font = Typeface.createFromAsset(getActivity().getAssets() , "fonts/OSP-DIN.ttf");
			card_number.setTypeface(font);

			// A stored card number is shown at the larger typed size, size 32 × IMAGE_SCALE
			// instead of the hint's 14.
			if (RootActivityImpl.user_data.getUser_Card_Number() != null &&
					RootActivityImpl.user_data.getUser_Card_Number().length() > 0) {
				card_number.setText(RootActivityImpl.user_data.getUser_Card_Number());
				card_number.setTextSize((int)(32*root.getIMAGE_SCALE()));
			}

			// Switches the text size between 32 × IMAGE_SCALE while digits are present and 14 ×
			// IMAGE_SCALE when the field is empty, keeping right and vertical-centre gravity.
			card_number.addTextChangedListener(new TextWatcher(){
				
				@Override
				public void afterTextChanged(Editable s) {
					//入力されている文字を取得
					SpannableStringBuilder sb = (SpannableStringBuilder)card_number.getText();
					String str = sb.toString();
					
					if(str != null && !str.equals("")) {
						card_number.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
						card_number.setTextSize((int)(32*root.getIMAGE_SCALE()));
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
								(int)(538*pos_scale),
								ViewGroup.LayoutParams.WRAP_CONTENT);
						fl.gravity = Gravity.TOP;
						fl.leftMargin = (int)(52.0*pos_scale);
						fl.topMargin = (int)(img_height*0.5);
					}
					else {
						card_number.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
						card_number.setTextSize((int)(14*root.getIMAGE_SCALE()));
						FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
								(int)(538*pos_scale),
								(int)(img_height*0.0857));
						fl.gravity = Gravity.TOP;
						fl.leftMargin = (int)(52.0*pos_scale);
						fl.topMargin = (int)(img_height*0.5);
					}	
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					Log.d(TAG, "beforeTextChanged");
				}
	
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Log.d(TAG, "changed");
					
				}
			});
			
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.RIGHT;

			// Card field tops: 0.374W at ≤1.5, 0.354W between 1.5 and 3, 0.365W from 3 up to 4
			// (0.37W at 560), and 0.37W at 4 or more.
			fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3540);

			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3740);
			}

			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3540);
			}
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3650);

				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3700);
				}
			}

			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.3700);
			}
			
			card_number.setLayoutParams(fl);
			card_number.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);

			layout.addView(card_number);

			// Moves the cursor past the card image plus 30 × IMAGE_SCALE to where the list image
			// starts.
			pos += (int)((bmp.getHeight()+30*root.getIMAGE_SCALE() ));
			////////////////////////////////////
			//セレクトリスト
			//////////////////////////////////
			File imgFile3 = new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()+"install/install_attribute_list.png");
			bmp = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());
			// With meaca_flg set the list image comes from install_attribute_list_2 instead.
			if(root.meaca_flg) {
				imgFile3= new File(ScreenPreference.getInstance(root.getApplicationContext()).
						getURLCommon()+"install/install_attribute_list_2.png");
				bmp = BitmapFactory.decodeFile(imgFile3.getAbsolutePath());
			}
			
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			ImageView image1 = new ImageView(getActivity());
			image1.setImageBitmap(bmp);
			FrameLayout.LayoutParams fl1 = 
					new FrameLayout.LayoutParams(FP,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl1.topMargin = pos;
			if(widthPixels == 1440) {
				fl1.topMargin = pos + 70;
			}
			else if(widthPixels == 1080) {
				fl1.topMargin = pos + 50;
			}
			
			image1.setLayoutParams(fl1);
			layout.addView(image1);
			
			String title_txt = resource.getString(R.string.dialog_attribute_title);
			//性別
			String[] planets = resource.getStringArray(R.array.array_gender_attr);
			ArrayList<String> arr_gender_attr = new ArrayList<String>();
			for (String string : planets) {
				arr_gender_attr.add(string);
			}
			gender_spinner = CommonMethod.create_spinner(getActivity(), arr_gender_attr);
			gender_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isGenderClick) {return;}
					isGenderClick = false;
					
					String choice = arr_gender_attr.get(position);
					gender.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
									
				}
			};
			
			//選択されなくても動作
			gender_spinner.setOnItemSelectedListener(itemListener);
			gender_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener);
			
			//性別設定
			String hint = resource.getString(R.string.member_attribute_hint);
			gender = new TextView(getActivity());
			gender.setTextColor(Color.rgb(61, 49, 28));
			gender.setHint(hint);
			gender.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			gender.setPadding(20,  0, 0, 0);	
			
			String gender_attr = RootActivityImpl.user_data.getUser_Gender();
			if (!gender_attr.isEmpty() && !gender_attr.equals("")) {
				gender.setText(gender_attr);
			}
			
			
			//配置フレーム
			gender.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					isGenderClick = true;
					gender_spinner.performClick();
				}
			});
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.RIGHT;
			// Gender row tops in this form: 0.692W, 0.66W, 0.677W (0.662W at 560) and 0.662W,
			// lower than set_attr to clear the card section.
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6920);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6600);
			}
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6770);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6620);
				}
			}

			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.6620);
			}
			
			
			gender_spinner.setVisibility(View.INVISIBLE);
			layout.addView(gender_spinner);
			
			gender.setLayoutParams(fl);
			gender.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
			
			layout.addView(gender);
			
			
			//年代
			String[] age_str = resource.getStringArray(R.array.array_age_attr);
			ArrayList<String> arr_age_attr = new ArrayList<String>();
			for (String string : age_str) {
				arr_age_attr.add(string);
			}
			age_spinner = CommonMethod.create_spinner(getActivity(), arr_age_attr);
			age_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener1 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isAgeClick) {return;}
					isAgeClick = false;
					
					String choice = arr_age_attr.get(position);
					age.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			};
			
			//選択されなくても動作
			age_spinner.setOnItemSelectedListener(itemListener1);
			age_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener1);
			
			//年代
			age = new TextView(getActivity());
			age.setTextColor(Color.rgb(61, 49, 28));
			age.setHint(hint);
			age.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			age.setPadding(20,  0, 0, 0);	
			
			String age_attr = RootActivityImpl.user_data.getUser_Age();
			if (!age_attr.isEmpty() && !age_attr.equals("")) {
				age.setText(age_attr);
			}
			
			//配置フレーム
			age.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					isAgeClick = true;
					age_spinner.performClick();
				}
			});
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
	
			fl.gravity = Gravity.RIGHT;
			// Age row tops: 0.825W, 0.798W, 0.817W (0.802W at 560) and 0.802W.
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.8250);
			}
			else if(metrics > 1.5 && metrics < 3){
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.7980);
			}
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.8170);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.8020);
				}
			}

			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.8020);
			}
			
			
			age_spinner.setVisibility(View.INVISIBLE);
			layout.addView(age_spinner);
			
			age.setLayoutParams(fl);
			
			age.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);
			layout.addView(age);
			
			/////////////////
			//アトリビュートタイトル
            ////////////////
			TextView attr_title = new TextView(getActivity());
			attr_title.setTextColor(Color.rgb(187, 187, 187));
			attr_title.setGravity(Gravity.CENTER_VERTICAL);
			attr_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			attr_title.setLines(2);
			//タイトル
			String title = RootActivityImpl.app_data.getApp_Property_Title1();
			attr_title.setText(title);
			//配置
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.2303),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
	
			fl.gravity = Gravity.LEFT;
			fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			// First-property label and value tops: 0.9535W, 0.9275W, 0.946W (0.931W at 560) and
			// 0.931W.
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9535);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9275);
			}

			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9460);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9310);
				}
			}

			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9310);
			}

			attr_title.setLayoutParams(fl);
			layout.addView(attr_title);
			
			if (RootActivityImpl.app_data.getApp_Property_Choice1() != null)
				attr1_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice1());
			else 
				attr1_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

			attr1_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener2 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					//ユーザー操作の場合だけ動作
					if (!isAttr1Click) {return;}
					isAttr1Click = false;
					
					String choice = RootActivityImpl.app_data.getApp_Property_Choice1().get(position);
					attr1.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			};
			
			//選択されなくても動作
			attr1_spinner.setOnItemSelectedListener(itemListener2);
			attr1_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener2);
			
			//アトリビュート1
			attr1 = new TextView(getActivity());
			attr1.setTextColor(Color.rgb(61, 49, 28));
			attr1.setHint(hint);
			attr1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			attr1.setPadding(20,  0, 0, 0);	
			
			String property1 = RootActivityImpl.user_data.getUser_Attr1();
			if (!property1.isEmpty() && !property1.equals("")) {
				attr1.setText(property1);
			}
			
			//配置フレーム
			attr1.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					isAttr1Click = true;
					attr1_spinner.performClick();
				}
			});
	
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.RIGHT;
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9535);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9275);
			}
			
			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9460);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9310);
				}
			}
			
			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*0.9310);
			}
			
			attr1_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr1_spinner);
			
			attr1.setLayoutParams(fl);
			attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);			
			
			layout.addView(attr1);

			//アトリビュート2タイトル
			TextView attr_title1 = new TextView(getActivity());
			attr_title1.setTextColor(Color.rgb(187, 187, 187));
			attr_title1.setGravity(Gravity.CENTER_VERTICAL);
			attr_title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			attr_title1.setLines(2);
			//タイトル(長い場合は20文字で省略)
			title = RootActivityImpl.app_data.getApp_Property_Title2();
			
			// Shortens long second-property titles. When the title's default-charset byte length
			// is above 21 and it has more than 20 characters, the loop leaves it as the first 20
			// characters plus "...". A 30-character ASCII title comes out 23 characters long, and
			// shorter titles are unchanged.
			byte[] text = title.getBytes();
			for(int i = 0;i < text.length;i++) {
				if(i <= 20) {
					title = RootActivityImpl.app_data.getApp_Property_Title2();
				} else if (title.length() > 20) {
                    StringBuilder stringBuilder = new StringBuilder(title.substring(0, 20));
                    stringBuilder.append("...");
                    title = stringBuilder.toString();
				}
			}
			attr_title1.setText(title);
			//配置
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.2303),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.LEFT;
			fl.leftMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			// Second-property label and value tops: 1.091W, 1.065W, 1.084W (1.069W at 560) and
			// 1.069W.
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0910);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0650);
			}

			else if(metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0840);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0690);
				}
			}

			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0690);
			}

			attr_title1.setLayoutParams(fl);
			layout.addView(attr_title1);
			
			if (RootActivityImpl.app_data.getApp_Property_Choice2() != null)
				attr2_spinner = CommonMethod.create_spinner(getActivity(), RootActivityImpl.app_data.getApp_Property_Choice2());
			else 
				attr2_spinner = CommonMethod.create_spinner(getActivity(), new ArrayList<String>());

			attr2_spinner.set_title(title_txt);
			AdapterView.OnItemSelectedListener itemListener3 = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Log.d(TAG, "ItemSelected");
					//ユーザー操作の場合だけ動作
					if (!isAttr2Click) {return;}
					isAttr2Click = false;
					
					String choice = RootActivityImpl.app_data.getApp_Property_Choice2().get(position);
					attr2.setText(choice);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			};
			
			//選択されなくても動作
			attr2_spinner.setOnItemSelectedListener(itemListener3);
			attr2_spinner.setOnItemSelectedEvenIfUnchangedListener(itemListener3);
			
			//アトリビュート2
			attr2 = new TextView(getActivity());
			attr2.setTextColor(Color.rgb(61, 49, 28));
			attr2.setHint(hint);
			attr2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			attr2.setPadding(20,  0, 0, 0);	
			
			String property2 = RootActivityImpl.user_data.getUser_Attr2();
			if (!property2.isEmpty() && !property2.equals("")) {
				attr2.setText(property2);
			}
			
			//配置フレーム
			attr2.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					isAttr2Click = true;
					attr2_spinner.performClick();
				}
			});
	
			fl =
					new FrameLayout.LayoutParams(
							(int)(root.getDEVICE_WIDTH()*0.5470),
							(int)(root.getDEVICE_WIDTH()*(0.1375)));
			
			fl.gravity = Gravity.RIGHT;
			fl.rightMargin = (int)(root.getDEVICE_WIDTH()*0.0460);
			if(metrics <= 1.5) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0910);
			}
			else if(metrics > 1.5 && metrics < 3) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0650);
			}
			else if (metrics >= 3 && metrics < 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0840);
				if(densityDpi == 560) {
					fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0690);
				}
			}
			
			else if(metrics >= 4) {
				fl.topMargin = (int)(root.getDEVICE_WIDTH()*1.0690);
			}
			
			attr2_spinner.setVisibility(View.INVISIBLE);
			layout.addView(attr2_spinner);
			attr2.setLayoutParams(fl);
			attr1.setPadding(0, 0, (int)(root.getDEVICE_WIDTH()*0.046), 0);			
			layout.addView(attr2);

            // Moves the cursor past the list image, the base for the favorite frame and button.
            pos = pos + (int)(bmp.getHeight()+root.getIMAGE_SCALE());
            ////////////////////////////////////
            //お気に入り設定
            //////////////////////////////////

			if(RootActivityImpl.app_data.getApp_Favorite_Use()) {
				FavoriteChangeFrame favorite = new FavoriteChangeFrame(getActivity());
				favorite.init_layout(root, true);
				favorite.setOnFavoriteChangeFrameCallbackListener(this);
				
				// Frame size and offset by width: 1440 adds 90 px of height at pos+100, 1080 adds
				// 70 at pos+60, widths 720, 768 and 800 add 40 at pos, and all others add 20 at
				// pos-10.
				if(widthPixels == 1440) {
					fl2 = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 90);
					fl2.topMargin = pos + 100;
				}
				else if(widthPixels == 1080) {
					fl2 = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 70);
					fl2.topMargin = pos + 60;
				}
				else if(widthPixels == 720 || widthPixels == 768 || widthPixels == 800){
					fl2 = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 40);
					fl2.topMargin = pos;
				}
				else {
					fl2 = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()),favorite.frame_height + 20);
					fl2.topMargin = pos - 10;
				}
				favorite.setLayoutParams(fl2);
				layout.addView(favorite);
				//下位View以降のお気に入り分のテキストが入るための場所
				pos += favorite.frame_height + (int)(40 * pos_scale);
				
				//既存のお気に入り情報を引き継ぐ
				if(RootActivityImpl.favorite_list.getFavorite_Ids()!=null
						&&RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0){
					favorite_regist.addAll(RootActivityImpl.favorite_list.getFavorite_Ids());
				}	
			}

			
			
			///////////////
			//登録ボタン
			//////////////
			ImageButton btn = new ImageButton(getActivity());
			btn.setScaleType(ScaleType.CENTER_CROP);
			//画像指定
			bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon_Common()+"install/btn_start.png").getAbsolutePath());
			
			if(scale != 1) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*scale, bmp.getHeight()*scale);
			}
			
			btn.setImageBitmap(bmp);
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				btn.setBackgroundDrawable(null);
			}
			else {
				btn.setBackground(null);
			}
			
			fl2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			fl2.gravity = Gravity.LEFT|Gravity.TOP;
			fl2.leftMargin = 0;
			
			// The button sits at pos+20 by default, pos+180 at width 1440, pos+140 at 1080 and
			// pos+40 at 720, 768 or 800.
			fl2.topMargin = pos + 20;
				
			
			if(widthPixels == 1440) {
				fl2.topMargin = pos + 180;
			}
			else if(widthPixels == 1080) {
				fl2.topMargin = pos + 140;
			}
			else if(widthPixels == 720 || widthPixels == 768 || widthPixels == 800){
				fl2.topMargin = pos + 40;
			}
			
			
			fl2.bottomMargin = (int)(20*pos_scale);
			btn.setLayoutParams(fl2);
			layout.addView(btn);
			
			// Same gate as the other forms: required attributes, then a non-empty favorite queue
			// when favorites are on, then isRegist.
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Attributeが必須登録設定かどうかで分岐
					if(isRequire) {
						//必須判定、OKの場合
						if(check_attr()) {
							//お気に入り機能を使う設定環境か
							if(isFavorite) {
								//お気に入りショップを登録しているなら以降の処理->ユーザー登録確認ダイアログを出す
								if(check_favorite()) {
									if (isRegist) {
										return;
									}

									isRegist = true;
								}
								// 登録していないときにアラートをだす
								else {
									//アラート表示
									send_event(TAG,"ATTR_ALERT",null);
									return;
								}
							}
							else {
								if (isRegist) {
									return;
								}
								isRegist = true;
							}
						}
						//必須判定、NGの場合
						else {
							//アラート表示
							send_event(TAG,"ATTR_ALERT",null);
							return;
						}
					}
					//必須登録設定でない場合
					else {
						if (isRegist) {
							return;
						}
						isRegist = true;
					}


					Bundle bundle = new Bundle();
					/** 新規登録したかどうかを判断 */
					if(RootActivityImpl.user_data.getUser_ID() != null &&
							!RootActivityImpl.user_data.getUser_ID().equals("")) {
						bundle.putBoolean("ATTR_REGIST", true);
					} else {
						bundle.putBoolean("ATTR_REGIST", false);
					}
					send_event(TAG, "member_regist", bundle);
				}
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Member card: chooses a rank image and background colour, draws the image, and centres the
	 * user id, zero-padded to 7 digits, near the bottom of the card. Unlike the form builders it
	 * has no try block, so a failure propagates out of the task run() posted.
	 */
	public void set_member() {

		// Design-to-pixel factor for this card, built from the window and image scales.
		float pos_scale = (root.getWINDOW_SCALE()) * (root.getIMAGE_SCALE());

		ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.member_frame);
		// Red default background, kept when the rank matches none of the four names.
		layout.setBackgroundColor(Color.parseColor("#c6150a"));

		//ユーザー情報の取得
		String rank = RootActivityImpl.user_data.getUser_StampRank();

		//カード背景の指定
		File imgFile = null;
        // Without meaca_flg the card defaults to member.png; with it, the final else picks
        // member_card.png.
        String rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                .getURLCommon()).append("member/member.png").toString();
		if(!root.meaca_flg) {

			//カードの背景部分を取得
			imgFile = new File(new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext()).
					getURLCommon()).append("member/member_card.png").toString());
			BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			imgFile = new File(new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
					.getURLCommon()).append("member/member.png").toString());

			// Ranks "bronze", "silver", "gold" and "platinum" each get their own image and
			// background colour; the names are compared exactly, case included.
			if(rank.equals("bronze")) {
				//bronze
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_bronze.png").toString();
				layout.setBackgroundColor(Color.parseColor("#8b5b3e"));
			}
			else if (rank.equals("silver")) {
				//silver
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_silver.png").toString();
				layout.setBackgroundColor(Color.parseColor("#979899"));
			}
			else if(rank.equals("gold")) {
				//gold
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_gold.png").toString();
				layout.setBackgroundColor(Color.parseColor("#836233"));
			}
			else if(rank.equals("platinum")) {
				//platinum
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_platinum.png").toString();
				layout.setBackgroundColor(Color.parseColor("#292828"));
			}

		} else {
			if(rank.equals("bronze")) {
				//bronze
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_card_bronze.png").toString();
				layout.setBackgroundColor(Color.parseColor("#8b5b3e"));
			}
			else if (rank.equals("silver")) {
				//silver
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_card_silver.png").toString();
				layout.setBackgroundColor(Color.parseColor("#979899"));
			}
			else if(rank.equals("gold")) {
				//gold
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_card_gold.png").toString();
				layout.setBackgroundColor(Color.parseColor("#836233"));
			}
			else if(rank.equals("platinum")) {
				//platinum
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_card_platinum.png").toString();
				layout.setBackgroundColor(Color.parseColor("#292828"));
			}
			else {
                rank_id = new StringBuilder(ScreenPreference.getInstance(root.getApplicationContext())
                        .getURLCommon()).append("member/member_card.png").toString();
			}

		}
        Bitmap module_image = BitmapFactory.decodeFile(new File(rank_id).getAbsolutePath());

		// The card is scaled by IMAGE_SCALE alone, not fitted to the device width.
		if(root.getIMAGE_SCALE() != 1) {
			module_image = CommonMethod.img_resize(module_image,
								module_image.getWidth()*root.getIMAGE_SCALE(),
								module_image.getHeight()*root.getIMAGE_SCALE());
		}

		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(module_image);
		layout.addView(image);

		//会員番号
		TextView text = new TextView(getActivity());
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		Typeface font = Typeface.createFromAsset(getActivity().getAssets() , "fonts/OSP-DIN.ttf");
		text.setTypeface(font);
		text .setTextSize((int)(70*root.getIMAGE_SCALE()));
		text.setTextColor(Color.BLACK);
		text.setGravity(Gravity.CENTER);

		// The stored id must parse as a decimal integer; "42" is shown as "0000042". A non-numeric
		// id makes Integer.valueOf throw NumberFormatException.
		String d = String.format ("%1$07d", Integer.valueOf(RootActivityImpl.user_data.getUser_ID()));
		text.setText(d);

		int n = 340;
		int wdse = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)n, getActivity().getResources().getDisplayMetrics());

		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		// The number sits 0.235 of the card height above its bottom edge (0.245 at densityDpi
		// 560); a 900 px card gives 211 px.
		fl.bottomMargin = (int)(module_image.getHeight()*0.2350);

		if(densityDpi == 560) {
			fl.bottomMargin = (int)(module_image.getHeight()*0.2450);
		}
		// A left margin of 70 design units moves the centred number right of the true centre.
		fl.leftMargin = (int)(70 * pos_scale);
		text.setLayoutParams(fl);

		layout.addView(text);
	}

	public void setInvite(boolean param) {
		isInvite = param;
	}

	/**
	 * The fragment implements TextWatcher so set_layout can register it on the invite field; these
	 * three callbacks are empty, and the layout changes come from the anonymous watchers.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
	/**
	 * 多重処理防止フラグ
	 */
	private boolean isRegist = false;

	/**
	 * Re-opens registration after a failed attempt: clears isRegist so a register button can send
	 * again, and makes clickable again the btn field that set_layout assigns.
	 */
	public void errorRegist() {
		//処理受付再開
		isRegist = false;
		//再度押下可能にする
		btn.setClickable(true);
	}
	
	/**
	 * Reads the transfer code the same way the install button does: an empty field gives a single
	 * space. move_text has to exist, so set_layout must have run first.
	 */
	public String getTransfer() {
		//転送先設定
		String move_str = " ";
		//転送先文字列の取得
		SpannableStringBuilder sb = (SpannableStringBuilder)move_text.getText();
		String str = sb.toString();
		
		if(str != null && !str.equals("")) {
			move_str = str;
		}
		return move_str;
	}
	
	/**
	 * Invite code for the caller; an empty field gives a single space, whereas the install
	 * button's bundle uses "-".
	 */
	public String getIntroduce() {
		String invite = " ";
		//招待コード取得
		SpannableStringBuilder sb2 = (SpannableStringBuilder)invite_text.getText();
		String str2 = sb2.toString();

		if(str2 != null && !str2.equals("")) {
			invite = str2;
		}
		return invite;
	}

	/**
	 * Posts to the main looper so it works from any thread. It empties and disables the invite
	 * field so no more codes can be entered.
	 */
	public void invite_clear() {
		
		Handler handler = new Handler(Looper .getMainLooper());
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				invite_text.setText("");
				invite_text.setEnabled(false);
			}
		});
	}
	
	//Attributeが必須設定の場合、入力内容の登録可能判定
	private boolean check_attr() {
		// Returns false at the first of gender, age, attr1 and attr2 whose text is empty. Views
		// that were never built are null and skipped, so with no attribute form built it returns
		// true. The card number is checked only for the log.
		Log.d(TAG,"check_attr");
		
		//カード番号(ログ出力のみ)
		if(card_number != null) {
			//入力されている文字を取得
			SpannableStringBuilder sb = (SpannableStringBuilder)card_number.getText();
			String str = sb.toString();
			if(str != null && !str.equals("")) {
				Log.d(TAG,"true");
			} else {
				Log.d(TAG,"false");
			}
		}
		//性別
		if(gender != null) {
			String gd = gender.getText().toString();
			if(gd == null || gd.equals("")) {
				Log.d(TAG,"false");
				return false;
			}
			Log.d(TAG,"true");
		}
				
		//年代
		if(age != null) {
			String ad = age.getText().toString();
			if(ad == null || ad.equals("")) {
				return false;
			}
			
		}
		
		//ATTR１
		if(attr1 != null) {
			String str1 = attr1.getText().toString();
			if(str1 == null || str1.equals("")) {
				return false;
			}
		}
		
		//attr2
		if(attr2 != null) {
			String str2 = attr2.getText().toString();
			if(str2 == null || str2.equals("")) {
				return false;
			}
		}
		
		
		return true;
	}
	
	/**
	 * Builds a query-string fragment from the non-empty fields in fixed order. A card "123" with
	 * gender "A" gives "&card_number=123&gender=A". Each part starts with "&", empty or unbuilt
	 * fields are left out, and with nothing filled the result is "".
	 */
	public String getAttribute() {
		String params = "";
		//カード番号取得
		if(card_number != null) {
			//入力されている文字を取得
			SpannableStringBuilder sb = (SpannableStringBuilder)card_number.getText();
			String str = sb.toString();
			if(str != null && !str.equals("")) {
				params = "&card_number="+str;
			}
		}
		//性別
		if(gender != null) {
			String str = gender.getText().toString();
			if(str != null && !str.equals("")) {
				params += "&gender="+str;
			}
		}
		//年代
		if(age != null) {
			String str = age.getText().toString();
			if(str != null && !str.equals("")) {
				params += "&age="+str;
			}
		}
		
		//ATTR１
		if(attr1 != null) {
			String str = attr1.getText().toString();
			if(str != null && !str.equals("")) {
				params += "&property_param1="+str;
			}
		}
		
		//attr2
		if(attr2 != null) {
			String str = attr2.getText().toString();
			if(str != null && !str.equals("")) {
				params += "&property_param2="+str;
			}
		}
		
		Log.d(TAG, params);
		return params;
	}

	//フォーム作成
	private TableLayout.LayoutParams createParam(int w,int h) {
		// Builds TableLayout params that span the parent in both directions; the table rows are
		// added with these.
		TableLayout.LayoutParams tl = new TableLayout.LayoutParams(FP,FP);
		return tl;
	}

	//お気に入り登録
	private boolean check_favorite(){
		//新規でお気に入り登録する店舗が1件以上ある、かすでに登録済みの店舗がある条件じゃないとお気に入り登録不可
		return (favorite_regist != null && favorite_regist.size()!=0);
	}

	/**
	 * Takes the first queued id off favorite_regist. It returns null when the queue is empty, and
	 * also when the taken id is already a saved favorite. With queue [5, 9] and saved [5], the
	 * first call returns null and the second "9", so callers loop on existRegist_Shop rather than
	 * stopping at a null.
	 */
	public String getRegist_Shop(){
		if(favorite_regist.size() != 0) {

			String str = null;
			int shops_id = favorite_regist.get(0);
			favorite_regist.remove(0);
			//店舗情報があって、かつ店舗IDが含まれているの場合は既に保存済みなので、処理を行わない
			if(RootActivityImpl.favorite_list.getFavorite_Ids() != null
					&& RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0) {
				if(RootActivityImpl.favorite_list.getFavorite_Ids().contains(shops_id)) {
					str = null;
				} else {
					str = String.valueOf(shops_id);
				}
			} else {
				str = String.valueOf(shops_id);
			}
			return str;
		} else {
			return null;
		}
	}

	//お気に入り新規登録するショップがあるかどうかをチェック
	public boolean existRegist_Shop(){
		// True while favorite_regist still holds ids, including ones getRegist_Shop will turn into
		// null.
		return favorite_regist.size() > 0;
	}

	/**
	 * Takes the first queued id off favorite_delete and returns it as a string, or null when the
	 * queue is empty.
	 */
	public String getDelete_Shop(){
		if(favorite_delete.size() != 0) {
			String str = null;
			int shops_id = favorite_delete.get(0);
			favorite_delete.remove(0);
			str = String.valueOf(shops_id);
			return str;
		} else {
			return null;
		}
	}

	//お気に入り削除するショップがあるかどうかをチェック
	public boolean existDelete_Shop(){
		// True while favorite_delete still holds ids for getDelete_Shop.
		return favorite_delete.size() > 0;
	}

	/**
	 * Callback from FavoriteChangeFrame. Turning a shop on removes it from the delete queue and
	 * queues it for registration unless it is already saved or queued. Turning it off queues a
	 * delete only for a saved shop not already queued, and always drops it from the registration
	 * queue. With saved [3], off then on for 3 leaves both queues empty.
	 */
	@Override
	public void change_favorite(Bundle bundle) {
		boolean isRegist = bundle.getBoolean("FAVORITE_REGIST");
		int shop_id = bundle.getInt("FAVORITE_ID");

		Log.d(TAG, "shop_id " + String.valueOf(shop_id));
		if (isRegist) {
			//お気に入り削除に既に入っていたなら消す
			if(favorite_delete.contains(shop_id)) {
				// ArrayList<Integer>.remove(int) removes by position, so the index is looked up
				// first; passing shop_id directly would remove whatever sits at that position.
				int index = favorite_delete.indexOf(shop_id);
				favorite_delete.remove(index);
			}

			//お気に入り情報があって、なおかつIDリストにすでにタッチアイコンしたショップIDを含まれていたら処理しない
			if(RootActivityImpl.favorite_list.getFavorite_Ids() == null
					|| RootActivityImpl.favorite_list.getFavorite_Ids().size() == 0
					|| !RootActivityImpl.favorite_list.getFavorite_Ids().contains(shop_id)) {
				//新規登録リストにまだ無ければ追加
				if(favorite_regist.size() != 0 && !favorite_regist.contains(shop_id)) {
					favorite_regist.add(shop_id);
				} else if (favorite_regist.size() == 0) {
					favorite_regist.add(shop_id);
				}
			}
		} else {
			//既に登録されているなら、削除リストに追加
			if (RootActivityImpl.favorite_list.getFavorite_Ids() != null
					&& RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0) {
				if (RootActivityImpl.favorite_list.getFavorite_Ids().contains(shop_id)) {
					if (favorite_delete.size() != 0 && !favorite_delete.contains(shop_id)) {
						favorite_delete.add(shop_id);
					} else if (favorite_delete.size() == 0) {
						favorite_delete.add(shop_id);
					}
				}
			}
			//新規登録リストは必ず不要
			if (favorite_regist.contains(shop_id)) {
				// Same index-first removal, for the same reason.
				int index = favorite_regist.indexOf(shop_id);
				favorite_regist.remove(index);
			}
		}
	}

	//お気に入り店舗一覧の1行
	private class MenuTableRow extends TableRow {
		  		
		/**
		 * Divider bitmap, reassigned each time a row is built.
		 */
		Bitmap bmp;
		ImageView image;
		private PalletImageData img_get;
		//コンストラクタ
	    public MenuTableRow(Context context) {
	        // One row of the favorite-shop table in set_attr_shopFavorite.
	        super(context);
	    }

	    //rowにLayoutをセットする
	    @SuppressLint({ "NewApi", "InlinedApi" })
		private TableRow create_table_row(int index) {
	    	// Fills this row with a white, single-line shop-name cell as wide as the device and
	    	// height_cell tall, and a divider 3 design units high just below it, then returns the
	    	// row itself. index points into the shop_detail branch list, the same list the caller
	    	// loops over.
	    	float pos_scale = (root.getWINDOW_SCALE()) * (root.getIMAGE_SCALE());

			FrameLayout custom = new FrameLayout(getActivity());
			
		    //店舗名
		    TextView title = new TextView(getActivity());
			FrameLayout.LayoutParams gd = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()), height_cell);
			title.setEllipsize(TruncateAt.END );
			title.setLayoutParams(gd);
			title.setSingleLine();
			title.setBackgroundColor(Color.parseColor("#FFFFFF"));
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setPadding((int)(root.getDEVICE_WIDTH()*0.0450), (int)(10*pos_scale), (int)(15*pos_scale), (int)(10*pos_scale));
			title.setTextColor(Color.rgb(187, 187, 187));
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			title.setText(RootActivityImpl.shop_detail.getShop_Branch().get(index).getShop_Name());
			
	        custom.addView(title);  

		    //区切り線
		    File common_line = new File(ScreenPreference.getInstance(root.getApplicationContext()).
		    		getURLCommon_Common()+"common/common_line.png");
			bmp = BitmapFactory.decodeFile(common_line.getAbsolutePath());
			
			if(root.getIMAGE_SCALE() != 1) {
				bmp = CommonMethod.img_resize(bmp, 
							root.getDEVICE_WIDTH(),
							bmp.getHeight()*root.getIMAGE_SCALE());
			}
			
			ImageView line = new ImageView(getActivity());
			line.setImageBitmap(bmp);
			line.setScaleType(ScaleType.FIT_XY);
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FP,(int)(3*pos_scale));
			fl.gravity = Gravity.LEFT|Gravity.TOP;
	        // The divider starts at height_cell, so it sits just under the name cell inside the
	        // row's frame.
	        fl.topMargin = height_cell;
	        line.setLayoutParams(fl);
			custom.addView(line);
				        
	        // The frame holding the name and divider becomes the row's only child.
	        this.addView(custom);  
	        
	        return this;
	        }
	    
	    }
}
