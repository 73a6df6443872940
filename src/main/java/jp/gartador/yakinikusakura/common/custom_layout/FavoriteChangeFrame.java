/*
 * Builds a settings panel in which each shop, RootActivityImpl.info_list itself and then each
 * entry of its getShop_Branch list, gets a row with its name and a SeekBar drawn as an on/off
 * switch. init_layout stacks a header image, the table of rows and, outside member sign-up, a
 * caption image, scaling pictures from the ScreenPreference folders by the activity's IMAGE_SCALE,
 * and leaves the total in frame_height. A row starts ON when its shop ID is in
 * RootActivityImpl.favorite_list. Releasing a switch snaps it to an end and passes the shop ID and
 * new state to the listener.
 */
package jp.gartador.yakinikusakura.common.custom_layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ShopInfoData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class FavoriteChangeFrame extends FrameLayout {
	
	private Context context;
	/**
	 * They stay 0 until init_layout copies them from the activity; every size in the rows is
	 * derived from them.
	 */
	private float DEVICE_WIDTH = 0;
	private float IMAGE_SCALE = 0;
	private Resources resource;
	protected OnFavoriteChangeFrameCallbackListener listener;
	/**
	 * Total height of the stacked content in pixels, set at the end of init_layout and 0 before it
	 * runs.
	 */
	public int frame_height;
	protected String TAG;
	/**
	 * Screen width in pixels; extra fixed margins are added only for the exact widths 480, 540,
	 * 720, 768, 800, 1080 and 1440.
	 */
	int widthPixels;
	boolean isSetting;
	
	public void setOnFavoriteChangeFrameCallbackListener(OnFavoriteChangeFrameCallbackListener listener) {
		this.listener = listener;
	}
    
	public FavoriteChangeFrame(Context context) {
		super(context);
		
		this.context = context;
		resource = context.getResources();
		
        DisplayMetrics dm = getResources().getDisplayMetrics();
        widthPixels = dm.widthPixels;
	}
	
	public void init_layout(RootActivityImpl root) {
		init_layout(root, false);
	}
	public void init_layout(RootActivityImpl root, boolean isMember) {
		
		DEVICE_WIDTH = root.getDEVICE_WIDTH();
		IMAGE_SCALE = root.getIMAGE_SCALE();

		/* ヘッダーの背景 */
		// 画像取得用
		File setting_attribute_favtitle = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon()
				+ "setting/setting_attribute_favtitle.png");
		Bitmap bmp = BitmapFactory.decodeFile(setting_attribute_favtitle.getAbsolutePath());
		
		// 会員登録の場合
		if(isMember == true) {
			File install_attribute_favtitle = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon()
					+ "install/install_attribute_favtitle.png");
			bmp = BitmapFactory.decodeFile(install_attribute_favtitle.getAbsolutePath());
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * IMAGE_SCALE, bmp.getHeight() * IMAGE_SCALE);
		}
		else {
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * IMAGE_SCALE, bmp.getHeight() * IMAGE_SCALE);
		}
		ImageView image = new ImageView(context);
		image.setImageBitmap(bmp);
		
		FrameLayout.LayoutParams fl;
		
		/* タイトル背景指定 */
		fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
		fl.gravity	= Gravity.LEFT;
		// Any width not listed leaves this margin at 0.
		if(this.widthPixels == 1440){
			fl.topMargin = 90;
		} else if (this.widthPixels  == 1080) {
			fl.topMargin = 80;
		} else if (this.widthPixels  == 720 || this.widthPixels  == 768 || this.widthPixels  == 800) {
			fl.topMargin = 55;
		} else if (this.widthPixels  == 540 || this.widthPixels  == 480) {
			fl.topMargin = 40;
		}
		image.setLayoutParams(fl);

		addView(image);
		
		
		TableLayout table = new TableLayout(context);
		
		// 初期値登録
		FavoriteTableRow cell = new FavoriteTableRow(context);
		boolean isON = false;
		// A null or empty favorite list leaves the row OFF.
		if(RootActivityImpl.favorite_list.getFavorite_Ids() != null && 
				RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0) {
			isON = RootActivityImpl.favorite_list.getFavorite_Ids().contains(RootActivityImpl.info_list.getShop_ID());
		}
		table.addView(cell.create_table_row(RootActivityImpl.info_list, isON));
		
		for(ShopInfoData shop : RootActivityImpl.info_list.getShop_Branch()) {
			cell = new FavoriteTableRow(context);
			isON = false;
			if(RootActivityImpl.favorite_list.getFavorite_Ids() != null && 
					RootActivityImpl.favorite_list.getFavorite_Ids().size() != 0) {
				isON = RootActivityImpl.favorite_list.getFavorite_Ids().contains(shop.getShop_ID());
			}
			table.addView(cell.create_table_row(shop, isON));
		}
		// pos tracks the height without the per-width extra margins. Example with IMAGE_SCALE 1.5
		// and a scaled header 60 px high: pos = (int)(60 + 22.5) = 82, while on a 1080 px screen
		// the table's top margin is (int)(60 + 22.5 + 80) = 162.
		int pos = (int) (bmp.getHeight() + (15.0f * IMAGE_SCALE));
		fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.topMargin = (int) (bmp.getHeight() + (15.0f * IMAGE_SCALE));
		if(this.widthPixels == 1440){
			fl.topMargin = (int) (bmp.getHeight() + (15.0f * IMAGE_SCALE) + 100.0f);
		} else if (this.widthPixels  == 1080) {
			fl.topMargin = (int) (bmp.getHeight() + (15.0f * IMAGE_SCALE) + 80.0f);
		} else if (this.widthPixels  == 720 || this.widthPixels  == 768 || this.widthPixels  == 800) {
			fl.topMargin = (int) (bmp.getHeight() + (15.0f * IMAGE_SCALE) + 45.0f);
		} else if (this.widthPixels  == 540 || this.widthPixels  == 480) {
			fl.topMargin = (int) (bmp.getHeight() + (15.0f * IMAGE_SCALE) + 35.0f);
		}
		table.setLayoutParams(fl);
		
		addView(table);
		table.invalidate();
		// Every row is cell_size high, as it depends only on DEVICE_WIDTH. Continuing the example
		// with DEVICE_WIDTH 1080 and two branches: cell_size = 162, so pos = 82 + 3 * 162 + 22 =
		// 590.
		pos += (RootActivityImpl.info_list.getShop_Branch().size() + 1) * cell.cell_size + (int) (15.0f * IMAGE_SCALE);
		frame_height = pos;
		
		if(isMember == false) {
			/* タイトルテキスト指定 */
			File setting_attribute_favtxt = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon()
					+ "setting/setting_attribute_favtxt.png");
			bmp = BitmapFactory.decodeFile(setting_attribute_favtxt.getAbsolutePath());
			bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * IMAGE_SCALE, bmp.getHeight() * IMAGE_SCALE);
			image = new ImageView(context);
			image.setImageBitmap(bmp);
			
			fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
			fl.gravity	= Gravity.LEFT;
			// The caption sits under the table; in the 1080 example its margin is 590 + 70 = 660.
			fl.topMargin = pos;
			if(this.widthPixels == 1440){
				fl.topMargin = pos + 100;
			} else if (this.widthPixels  == 1080) {
				fl.topMargin = pos + 70;
			} else if (this.widthPixels  == 720 || this.widthPixels  == 768 || this.widthPixels  == 800) {
				fl.topMargin = pos + 35;
			} else if (this.widthPixels  == 540 || this.widthPixels  == 480) {
				fl.topMargin = pos + 25;
			}
			
			image.setLayoutParams(fl);
			addView(image);
			// In the example a 40 px caption gives frame_height 630.
			frame_height = pos + bmp.getHeight();
		}
	}
	
	private TableLayout.LayoutParams createParam(int w, int h){
		TableLayout.LayoutParams tl = new TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.MATCH_PARENT);
		return tl;
	}
	
	/**
	 * 
	 * お気に入り店舗リストの各行（店舗名とON/OFFスイッチ）。
	 */
	private class FavoriteTableRow extends TableRow {
		/**
		 * Set in create_table_row to 15% of DEVICE_WIDTH and read by the outer class for
		 * frame_height.
		 */
		private int cell_size;
		private SeekBar favorite_sw;
		private float sw_width, sw_height;
		/**
		 * Kept so the release handler can report which shop this row belongs to.
		 */
		private int shop_id;
		
		public FavoriteTableRow(Context context) {
			super(context);
		}
		
		/**
		 * Fills this row and returns it; each call adds another text and switch, so call it once
		 * per row.
		 */
		private TableRow create_table_row(ShopInfoData shop, boolean isON) {
			setBackgroundResource(R.drawable.favorite_table_bg);
			
			CommonMethod.px2dip(FavoriteChangeFrame.this.context, 60);
			CommonMethod.px2dip(FavoriteChangeFrame.this.context, 0);
		    
			shop_id = shop.getShop_ID();
			
			/*
			 * ＜テキスト＞
			 * 店舗名の表示
			 */
			TextView text = new TextView(context);
			// テキスト色を灰色に設定
			text.setTextColor(Color.rgb(187, 187, 187));
			text.setTypeface(null, Typeface.BOLD);
			// 文字サイズ
			text.setTextSize((int)(14 * IMAGE_SCALE));
			text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			text.setSingleLine();
			
			String text1 = shop.getShop_Name();
			// 26文字を超える場合、...で切り捨て
			for (int i=0; i < text1.length(); i++) {
				if (i <= 26) {
					text1 = shop.getShop_Name();
				}
				else {
					text1 = text1.substring(0,26)+"...";
				}
			}
			text.setText(text1);
		    
			// Text column is 63.03% of DEVICE_WIDTH with weight 2, the switch column weight 1;
			// with DEVICE_WIDTH 1080 a row is 162 px high and the text 680 px wide.
			cell_size = (int)(FavoriteChangeFrame.this.DEVICE_WIDTH * 0.15);
			TableRow.LayoutParams tr = new TableRow.LayoutParams((int)(FavoriteChangeFrame.this.DEVICE_WIDTH * 0.6303), cell_size, 2);
			tr.gravity = Gravity.LEFT;
			tr.leftMargin = (int)(25.0f * IMAGE_SCALE);
			addView(text, tr);
			
			// シークバー作成
			create_seekbar(isON);
			
			FrameLayout frame = new FrameLayout(context);
			
			// The switch takes the size of its background image and sits at the right, vertically
			// centred.
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int)sw_width, (int)sw_height, Gravity.CENTER_HORIZONTAL);
			fl.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			favorite_sw.setLayoutParams(fl);
			frame.addView(favorite_sw);
			
			tr = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1);
			tr.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			// The negative left margin pulls the switch column 32 * IMAGE_SCALE px toward the name
			// text.
			tr.leftMargin = -(int)(32.0f * IMAGE_SCALE);
			tr.rightMargin = (int)(25.0f * IMAGE_SCALE);
			
			addView(frame, tr);
			
			return this;
		}
		
		/* シークバー作成 */
		private void create_seekbar(boolean isON) {
			// 画像取得用
			File setting_switch_bg = new File(ScreenPreference.getInstance(context.getApplicationContext()).getURLCommon_Common()
					+ "setting/setting_switch_bg.png");
			Bitmap bmp = BitmapFactory.decodeFile(setting_switch_bg.getAbsolutePath());
			// The ON background is scaled only when the scale is not 1, and the switch size is
			// taken from it.
			if(IMAGE_SCALE != 1.0f) {
				bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * IMAGE_SCALE, bmp.getHeight() * IMAGE_SCALE);
			}
			final Drawable d = new BitmapDrawable(resource, bmp);
			sw_width = bmp.getWidth();
			sw_height = bmp.getHeight();
			
			favorite_sw = new SeekBar(context);
			
			// The thumb is a square of 11.5% of DEVICE_WIDTH, e.g. 124 px when it is 1080.
			int img_size = (int)(DEVICE_WIDTH * 0.115);
			File setting_switch_thumb = new File(ScreenPreference.getInstance(context.getApplicationContext()).getURLCommon_Common()
					+ "setting/setting_switch_thumb.png");
			Bitmap thumb = BitmapFactory.decodeFile(setting_switch_thumb.getAbsolutePath());
			thumb = CommonMethod.img_resize(thumb, img_size, img_size);
			Drawable draw = new BitmapDrawable(getResources(), thumb);
			
			favorite_sw.setThumb(draw);
			
			File setting_switch_bg_off = new File(ScreenPreference.getInstance(context.getApplicationContext()).getURLCommon_Common()
					+ "setting/setting_switch_bg_off.png");
			Bitmap bg_off = BitmapFactory.decodeFile(setting_switch_bg_off.getAbsolutePath());
			final Drawable d_off = new BitmapDrawable(resource, bg_off);
			
            // setBackground exists only from API 16; older versions use setBackgroundDrawable, and
            // the same split is used wherever the background changes.
            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
				// API 16未満の場合
            	favorite_sw.setBackgroundDrawable(d);
			} else {
				// API 16以上の場合
				favorite_sw.setBackground(d);
			}
			
			// With no progress drawable only the background shows state, so the ON and OFF images
			// stand for the two positions.
			favorite_sw.setProgressDrawable(null);
			favorite_sw.setPadding(5, 2, 5, 6);
			favorite_sw.setThumbOffset(10);
			
			if(isON == true) {
				favorite_sw.setProgress(favorite_sw.getMax());
	            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
					// API 16未満の場合
					favorite_sw.setBackgroundDrawable(d);
				} else {
					// API 16以上の場合
					favorite_sw.setBackground(d);
				}
			}
			else {
				favorite_sw.setProgress(0);
	            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
					// API 16未満の場合
					favorite_sw.setBackgroundDrawable(d_off);
				} else {
					// API 16以上の場合
					favorite_sw.setBackground(d_off);
				}
			}
			favorite_sw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					Bundle bundle = new Bundle();
					// Release snaps to the nearer end: with the SeekBar default max of 100,
					// progress 49 goes to 0 (OFF) and 50 goes to 100 (ON).
					if(favorite_sw.getProgress() < favorite_sw.getMax() / 2.0) {
						favorite_sw.setProgress(0);
						bundle.putBoolean("FAVORITE_REGIST", false);
						
			            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
							// API 16未満の場合
							favorite_sw.setBackgroundDrawable(d_off);
						} else {
							// API 16以上の場合
							favorite_sw.setBackground(d_off);
						}
					}
					else {
						favorite_sw.setProgress(favorite_sw.getMax());
							
						bundle.putBoolean("FAVORITE_REGIST", true);
			            if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 16) {
							// API 16未満の場合
							favorite_sw.setBackgroundDrawable(d);
						} else {
							// API 16以上の場合
							favorite_sw.setBackground(d);
						}
					}
					
					bundle.putInt("FAVORITE_ID", shop_id);
					
					// Every release is reported, even with an unchanged state; the listener must
					// have been set by then or this call throws.
					listener.change_favorite(bundle);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			});
		}
	}
	
	/**
	 * Receives FAVORITE_REGIST (true for ON) and FAVORITE_ID (the row's shop ID) on each switch
	 * release.
	 */
	public interface OnFavoriteChangeFrameCallbackListener {
		void change_favorite(Bundle bundle);
	}
}
