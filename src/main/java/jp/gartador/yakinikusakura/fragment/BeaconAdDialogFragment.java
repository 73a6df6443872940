/*
 * Builds and shows a full-screen, transparent dialog that presents one advertisement: either a
 * beacon's ad, or an ad from the app dialog list. onCreate reads the NEWS_UUID and NEWS_ID
 * arguments and picks the source record from the shared lists on RootActivityImpl. It then builds
 * the dialog and calls init_layout, which adds the views in code: image, title, body text, link
 * text and a close button. The image arrives asynchronously through PalletImageData into
 * img_callback. Link taps in the texts reach onUrlClick, which closes the ad and asks the root
 * activity to open the web page.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.common.method.EnhancedLinkMovementMethod;
import jp.gartador.yakinikusakura.data.AppBeaconAd;
import jp.gartador.yakinikusakura.data.iBeaconDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class BeaconAdDialogFragment extends DialogFragment implements
		jp.gartador.yakinikusakura.network.accessor.PalletImageData.OnPalletImageDataCallbackListener,
		jp.gartador.yakinikusakura.common.method.EnhancedLinkMovementMethod.OnUrlClickListener{

	/**
	 * This value is the source name passed to send_event and move_page, and the tag for the
	 * verbose log in LinkSpan.
	 */
	private String TAG = "SNSDialogFragment";

	// ルートアクティビティ
	private RootActivityImpl root;
	/**
	 * Created and filled in onCreate, then returned unchanged by onCreateDialog; init_layout finds
	 * its views here, so setContentView must run before init_layout.
	 */
	private Dialog root_dlg;
	
	RelativeLayout root_view;
	
	// コールバックリスナ
	private OnBeaconAdDialogCallbackListener listener = null;
	// 画像取得
	PalletImageData img_get;
	
	private final int WC = -1;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	

	// リソース関連
	Resources resource;
	
	// ニュースID
	String news_id;
	// ニュースUUID
	String news_uuid;
	// カレンダーボタン画像
	ImageView calendar_bg;
	// ニュース画像
	ImageView news_img;
	// 赤い日付背景
	ImageView today_on;
	// 選択中日付背景
	ImageView selected_on;
	// 選択した日付
	TextView date_text;
	// パレットタイトルテキスト
	EditText title_txt;
	// カレンダー
	Calendar cal;
	
	// フレーム
	private FrameLayout frame;
	
	/**
	 * base is set on the beacon path and base_ad on the app dialog path; init_layout checks base
	 * first, so base wins if both are set.
	 */
	iBeaconDataList.AppBeaconData base = null;
	AppBeaconAd base_ad = null;
	
	// 更新日
	Date update_start = null;
	Date update_end = null;

	// 画像の高さ
	int img_height = 0;

	public interface OnBeaconAdDialogCallbackListener {
	}

	// コールバックリスナ登録
	public void setBeaconAdDialogCallbackListener(OnBeaconAdDialogCallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host activity must be a RootActivityImpl, or this cast throws ClassCastException.
		root = (RootActivityImpl) this.getActivity();
		
		// リソース生成
	    resource = getActivity().getResources();

		// The callback is registered before init_layout issues its image request, so the result
		// reaches img_callback.
		img_get = new PalletImageData(getActivity());
		img_get.setOnPalletImageDataCallbackListener(this);
	    
		// ダイアログインスタンス
		root_dlg = new Dialog(getActivity());
		// ダイアログにタイトルを設定しない
		root_dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// ステータスバーを消す
		root_dlg.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// ダイアログの背景色を変更(透明)
		root_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// レイアウト適用
		root_dlg.setContentView(R.layout.fragment_ibeacon_dialog);
				
		// 引数から値を取得
		// Arguments are read on every creation, including after a restore, so base and
		// base_ad are filled again.
		Bundle bundle = this.getArguments();
		// Both keys must be present, because a missing key yields null and the equals calls below
		// would throw.
		news_uuid = bundle.getString("NEWS_UUID");
		news_id = bundle.getString("NEWS_ID");
		
		// A UUID of "-1" selects the app dialog path instead of a beacon lookup.
		if (!news_uuid.equals("-1")) {
			for (iBeaconDataList.AppBeaconData beacon: RootActivityImpl.beacon_list.getApp_Beacon_Datas()) {
				// Beacons with an empty UUID are skipped, so an empty NEWS_UUID never matches.
				if (beacon.getiBeacon_Uuid().isEmpty() ||
						beacon.getiBeacon_Uuid().length() == 0) {
					continue;
				}
				// The first beacon whose UUID matches is used.
				if (beacon.getiBeacon_Uuid().equals(news_uuid)) {
					base = beacon;
					break;
				}
			}
			// With no match, the dialog is dismissed and onCreate returns before init_layout, so
			// no ad views are built.
			if (base == null) {
				dismiss();
				return;
			}
			// BEACON_ID is written into the same arguments bundle, so the event sent next carries
			// it.
			bundle.putInt("BEACON_ID", base.getiBeacon_ID());

			// beacon告知タップイベントセット
			if (savedInstanceState == null)
				root.send_event(TAG, "beacon_notice", bundle);
		} else {
			// Both IDs being "-1" leaves nothing to show.
			if (news_id.equals("-1")) {
				dismiss();
				return;
			}
			
			// アプリダイアログから取得
			for (AppBeaconAd ad: RootActivityImpl.dialog_list.getApp_Dialog_Datas()) {
				// The loop does not stop at a match, and news_id is not compared, so the last ad
				// whose display flag is set wins; if none is set, base_ad stays null.
				if (ad.getAd_Display_Flg()) {
					base_ad = ad;
				}
			}
		}

		init_layout();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return root_dlg;
	}

	public void init_layout(){
		// This product scales the vertical margins of the card and of the close button.
		float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

		frame = (FrameLayout)root_dlg.findViewById(R.id.beacon_dialog_frame);

		
		ScrollView scroll = (ScrollView)root_dlg.findViewById(R.id.scrollView1);
		FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.ibeacon_ad_frame);

		LinearLayout content = new LinearLayout(getActivity());
		content.setBackgroundColor(Color.WHITE);
		content.setBackgroundResource(R.drawable.frame_border);
		content.setOrientation(LinearLayout.VERTICAL);
		
		// dpi値を取得
		int margin = 5;
		// Converts dp to pixels; at density 2.0, 5 dp becomes 10 px.
		margin = (int)TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, margin, getActivity().getResources().getDisplayMetrics()
	        );
		img_height = (int)TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, 200, getActivity().getResources().getDisplayMetrics()
	        );
		int dips = 15;
		dips = (int)TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, dips, getActivity().getResources().getDisplayMetrics()
	        );

		LinearLayout.LayoutParams ll;
		int text_size = 12;
		// The scaled size is cut to an int, so a scale of 1.1 gives 12 × 1.1 = 13.2, which becomes
		// 13.
		text_size = (int)((float)text_size * root.getIMAGE_SCALE());
		
		// ニュース画像
		news_img = new ImageView(getActivity());
		news_img.setScaleType(ScaleType.CENTER_INSIDE);
		news_img.setBackgroundColor(Color.WHITE);
		if (base != null) {
			// An image is requested only for a positive image ID; the ID forms the "id=" query and
			// is also passed as the third argument.
			if (base.getiBeacon_Ad().getAd_Image_ID() > 0) {
				String idx = String.valueOf(base.getiBeacon_Ad().getAd_Image_ID());
				img_get.request_data(getActivity(), "id=" + idx, idx);
			}
		} else if (base_ad != null) {
			if (base_ad.getAd_Image_ID() > 0) {
				String idx = String.valueOf(base_ad.getAd_Image_ID());
				img_get.request_data(getActivity(), "id=" + idx, idx);
			}
		}

		// A square box 84% of the device width; for a width of 1080 it is 907 px. CENTER_INSIDE
		// shrinks the larger callback bitmap to fit.
		ll = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.84),
						(int)(root.getDEVICE_WIDTH() * 0.84));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.setMargins(dips, dips, dips, dips);
		news_img.setLayoutParams(ll);
		content.addView(news_img);

		// タイトル部分テキスト
		TextView text = new TextView(getActivity());
		// Title size uses the same int truncation as text_size, with a base of 17.
		text.setTextSize((int)(17 * root.getIMAGE_SCALE()));
		text.setTypeface(null, Typeface.BOLD);
		text.setTextColor(Color.rgb(68, 68, 68));
		if (base != null) {
			text.setText(base.getiBeacon_Ad().getAd_Title());
		} else if (base_ad != null) {
			text.setText(base_ad.getAd_Title());
		}
		ll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
										   android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setMargins(dips, 0, dips, 0);
		text.setLayoutParams(ll);
		content.addView(text);

		// 内容部分テキスト
		TextView text1 = new TextView(getActivity());
		text1.setTextSize(text_size);
		text1.setMaxLines(Integer.MAX_VALUE);
		text1.setEllipsize(null);
		// Adds 1.3 px of extra spacing and multiplies line height by 1.3.
		text1.setLineSpacing(1.3f, 1.3f);
		text1.setTextColor(Color.rgb(91, 91, 91));
		String snews = null;
		
		if (base != null) {
			snews = base.getiBeacon_Ad().getAd_Content();
		} else if (base_ad != null) {
			snews = base_ad.getAd_Content();
		}
		
		 // The text comes from root.setAutolinkURL, and its links are handled by the movement
		 // method set next.
		 text1.setText(root.setAutolinkURL(snews));
		 
		 // The shared instance from getInstance is cast to EnhancedLinkMovementMethod, and this
		 // dialog becomes its URL listener.
		 EnhancedLinkMovementMethod  movement = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
         movement.setOnUrlClickListener(this);
         text1.setMovementMethod(movement);
			
		ll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
										   android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setMargins(dips, dips, dips, 0);
		text1.setLayoutParams(ll);
		text1.setLinksClickable(true);
		content.addView(text1);
		
		// 独自ボタン部分部分テキスト
		TextView text2 = new TextView(getActivity());
		text2.setTextSize(text_size);
		text2.setMaxLines(Integer.MAX_VALUE);
		text2.setEllipsize(null);
		text2.setTextColor(Color.rgb(91, 91, 91));
		
		// Turns a web URL in the link text into a clickable span.
		text2.setAutoLinkMask(Linkify.WEB_URLS);
		String txt = "";
		if (base != null) {
			// With both parts set, the text is the link title, a newline, then the URL; with only
			// a URL there is no newline.
			if (!base.getiBeacon_Ad().getAd_Link_Title().equals("")) txt = base.getiBeacon_Ad().getAd_Link_Title() + "\n";
			if (!base.getiBeacon_Ad().getAd_Link_Url().equals("")) txt += base.getiBeacon_Ad().getAd_Link_Url();
		} else if (base_ad != null) {
			if (!base_ad.getAd_Link_Title().equals("")) txt = base_ad.getAd_Link_Title() + "\n";
			if (!base_ad.getAd_Link_Url().equals("")) txt += base_ad.getAd_Link_Url();
		}
		
		// The link view is added only when there is link text, but its movement method below is
		// set either way.
		if (!txt.equals("")) {
			text2.setText(txt);
			ll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
											   android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.setMargins(dips, dips*2, dips, dips*2);
	
			text2.setLayoutParams(ll);
			content.addView(text2);
		}

		EnhancedLinkMovementMethod  movement1 = (EnhancedLinkMovementMethod) EnhancedLinkMovementMethod.getInstance();
		movement1.setOnUrlClickListener(this);
		text2.setMovementMethod(movement1);
		
		// 下スペース
		int padding = CommonMethod.px2dip(getActivity(), 60);
		// パディング
		content.setPadding(0, 0, 0, padding);
		
		// The card is 90% of the device width, so 972 px for a width of 1080; it is centred at the
		// top and offset 80 × pos_scale down.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				(int)(root.getDEVICE_WIDTH()*0.90), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		fl.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		fl.topMargin = (int)(80 * pos_scale);
		fl.leftMargin = (int)(20 * root.getIMAGE_SCALE()) + margin;
		fl.rightMargin = (int)(20 * root.getIMAGE_SCALE()) + margin;
		fl.bottomMargin = (int)(23 * pos_scale);
		content.setLayoutParams(fl);
		
		
		layout.addView(content);
		
		// 閉じるボタン生成
		ImageButton button = new ImageButton(getActivity());
		
		
		// The close icon is decoded from a local file under the common directory from
		// ScreenPreference.
		Bitmap bmp = BitmapFactory.decodeFile(new File(
				ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()
				+ "beacon/pop_close.png").getAbsolutePath());
		// bmpを画面サイズに合わせる
		if (root.getIMAGE_SCALE() != 1.0f) {
			bmp = CommonMethod.img_resize(bmp,
					(float)bmp.getWidth() * root.getIMAGE_SCALE(), (float)bmp.getHeight() * root.getIMAGE_SCALE());
		}
		button.setImageBitmap(bmp);
		// 背景をなしにする
		if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
			button.setBackgroundDrawable(null);
		} else {
			button.setBackground(null);
		}
		
		// A tap dismisses the dialog first, then asks the root activity to close the ad.
		button.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// ダイアログを閉じる
				dismiss();
				// 広告を閉じる
				if (root != null)
					root.close_ad();
			}
		});

		// The already scaled bitmap size is multiplied again by the scale and by 1.2765; at scale
		// 1, a 40 px icon gets a box of 51 px.
		FrameLayout.LayoutParams fl2 = new FrameLayout.LayoutParams((int)
				(bmp.getWidth() * root.getIMAGE_SCALE() * 1.2765), (int)(bmp.getHeight() * root.getIMAGE_SCALE() * 1.2765));
		fl2.gravity = Gravity.RIGHT;
		fl2.topMargin = (int)(55 * pos_scale);
		button.setLayoutParams(fl2);
		
		layout.addView(button);
	}

	@Override
	public void img_callback(Bitmap bmp, String info) {
		// The "maintenance" result reports an event and leaves the image empty; info must not be
		// null here.
		if (info.equals("maintenance")) {
			root.send_event(TAG, "maintenance", null);
			return;
		} else {
			if (bmp != null) {
				// The bitmap is scaled to 86% of the device width; for a width of 1080 the target
				// is 928 px, so a 464 px image gets rate 2.0 and both sides double.
				int width = (int)(root.getDEVICE_WIDTH()*0.86);
				float rate = 0;
				rate =  ((float)(width))/bmp.getWidth();
				if (rate != 0)
					bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * rate, bmp.getHeight() * rate);
				
				// ニュース画像セット
				if (news_img != null) {
					news_img.setImageBitmap(bmp);					
				}
			}
			
		}
	}
	
	@Override
	public void onUrlClick(TextView widget, Uri uri) {
		// The ad is closed before navigation; the bundle carries the tapped URL as MOVE_URL and
		// ACCESS set to "1".
		root.close_ad();
		// ニュースWebViewページに移動(beaconは閉じる)
		Bundle bundle = new Bundle();
		bundle.putString("MOVE_URL", uri.toString());
		bundle.putString("ACCESS", "1");
		
		// Webページへ移動
		root.move_page(TAG, "move_web", bundle);
	}
	
	// タップ処理発動クラス
    private class  LinkSpan extends URLSpan {

        //コンストラクタ
        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {
            // A tap only writes the span's URL to the verbose log under TAG.
            String url = getURL();
            // クリックした場合

            Log.v(TAG, "url " + url);
        }
    }

}
