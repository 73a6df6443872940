/*
 * Shows a member's stamp card: a sheet image chosen by stamp rank, the member number, an
 * explanation panel, and one image plus date label per earned stamp on a grid. onCreateView keeps
 * one inflated view and starts a thread that waits 400 ms. It then posts to the main looper to
 * build or refresh the layout and add any missing stamp views. set_stamp_pos turns the rank's card
 * type into grid coordinates, scale and date offsets held in fields that push_stamp,
 * stamp_img_update and img_callback read. Uncached beacon stamps are downloaded once per entry,
 * cached by img_callback and drawn into waiting slots found by their STAMP_n tags.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.data.accessor.DataFileAccessor;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.StampData;
import jp.gartador.yakinikusakura.data.iBeaconDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * The fragment is its own Runnable, started as a thread from onCreateView, and its own
 * PalletImageData listener. The delayed layout pass and the beacon image downloads therefore call
 * back into the same instance and share its layout fields.
 */
public class StampFragment extends AbstractCommonFragment implements Runnable ,PalletImageData.OnPalletImageDataCallbackListener {
    /**
     * Grid x coordinates in sheet-image units, indexed by pos % pos_arr_x.length and multiplied by
     * pos_scale when placed. Set by set_stamp_pos and null until it first runs, which push_stamp
     * and stamp_img_update check for.
     */
    double [] pos_arr_x;
    /**
     * Grid y coordinates, indexed by pos / pos_arr_x.length, so the row count here together with
     * the column count bounds how many slots can be addressed.
     */
    double [] pos_arr_y;
    /**
     * Card type string for the current rank, such as 3×3. When stamp_data gives no type it stays
     * null: the 5×5 grid values are used, but no type-specific branch in do_layout or push_stamp
     * matches.
     */
    String type;
    /**
     * Number of slots on the current card. Stamp loops stop here, the slot at stamp_max - 1
     * triggers the completion event, and stamp_clear removes tags only below this value.
     */
    int stamp_max;
    /**
     * Factor applied, on top of IMAGE_SCALE, to the size of stamp_nomal.png; every stamp bitmap is
     * resized to that product.
     */
    double stamp_scale;
    double text_scale;
    /**
     * Created once by do_layout and reused by update_layout; run() treats either this or explain
     * being null as meaning the first layout pass has not happened yet.
     */
    ImageView sheet = null;
    TextView explain = null;
    /**
     * Panel under the sheet; update_layout only repositions it, so it must already exist from
     * do_layout.
     */
    ImageView explain_bg;
    RootActivityImpl root;
    /**
     * Inflated content kept across onCreateView calls, so stamp views added earlier survive when
     * the fragment's view is recreated.
     */
    RelativeLayout root_view;
    /**
     * Downloader for beacon stamp images; its results arrive through img_callback.
     */
    PalletImageData img_get;
    boolean isbeacon;
    /**
     * Rank the current layout was built for, compared with user_data's rank to decide whether the
     * sheet must be rebuilt; it may hold null or an empty string.
     */
    String base_rank = null;
    /**
     * Extra vertical offset in pixels for stamps and dates on non-regular ranks, 0 for regular;
     * recomputed by do_layout and update_layout.
     */
    double rank_shift;
    /**
     * Fractions of the scaled stamp bitmap's width and height added to a stamp's origin to place
     * its date label.
     */
    double date_txt_x = 0;
    double date_txt_y = 0;
    /**
     * Width taken from the default Display, used only for the per-device height corrections in
     * do_layout; margins elsewhere use root.getDEVICE_WIDTH().
     */
    private float DEVICE_WIDTH = 0;
    Resources resource;
    /**
     * Width from display metrics, read in push_stamp to choose a fixed pixel tweak for each date
     * label.
     */
    int widthPixels;
    //リクエスト済みのビーコンスタンプ
    ArrayList<String> img_ids = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "StampFragment";
        //rootを保持
        root = (RootActivityImpl)getActivity();
        //リソース
        resource = getActivity().getResources();
        //画像取得
        img_get = new PalletImageData(getActivity());
        // The listener is registered before any request is sent, so every download started by
        // push_stamp reports to img_callback. The spinner shown next is hidden only in run() after
        // the delayed layout pass.
        img_get.setOnPalletImageDataCallbackListener(this);
        //ロード表示
        root.show_spinner(true);

        // Read once here; widthPixels is used only to pick date label offsets in push_stamp.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //横幅
        widthPixels = dm.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root_view still has its old parent. It is detached first because Android refuses
        // to attach a view that already has a parent, which returning it as new content requires.
        if (root_view != null){
            ViewGroup parent = (ViewGroup)root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
        }

        else if ( null == savedInstanceState){
            // Inflation happens only when there is neither a kept view nor saved state; the
            // background is loaded from a file under the common image path rather than from
            // resources.
            root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_stamp,null);
            //背景画像
            File bg_wood = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/bg_wood.png");
            Drawable d = Drawable.createFromPath(bg_wood.getAbsolutePath());
            // setBackground exists only from API 16; older versions use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT <16){
                root_view.setBackgroundDrawable(d);
            }else{
                root_view.setBackground(d);
            }

            // Grid fields are set here, before any stamp is pushed; the stamps themselves are
            // added later by run().
            set_stamp_pos();
        }


        // Each onCreateView call starts a new thread. run() chooses between building and
        // refreshing, so a repeated call does not build a second sheet while sheet and explain
        // already exist.
        Thread thread = new Thread(this);
        thread.start();

        return root_view;
    }



    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (root == null) {
        } else {
            // The activity's stamp flag, previous-screen value, navigation buttons and footer are
            // set on every resume, so they describe this screen again after returning to it;
            // isStamp is cleared in onPause.
            root.move_end();
            root.isStamp = true;
            root.pre_fragment = 2;

            if (root.fragment_navigation != null){
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }
            if (root.fragment_footer != null){
                root.fragment_footer.reset_state();
                root.show_footer(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (root == null) {
        } else {
            // Cleared on pause, so the activity sees the stamp screen as inactive until onResume
            // sets the flag again.
            root.isStamp = false;
        }
    }

    public void run(){
        try{
            // The 400 ms wait runs off the main thread; all view work is then posted to the main
            // looper, since views may only be changed there.
            Thread.sleep(400);
            Handler myHandler = new Handler(Looper.getMainLooper());
            myHandler.post(new Runnable(){
                public void run() {
                    // The first pass builds everything. Later passes keep the layout when the rank
                    // is unchanged and only refresh the text. Otherwise they remove the stamp
                    // views, store the new rank and rebuild the sheet, so the loop below re-adds
                    // stamps on the new grid. stamp_clear runs before update_layout because it
                    // removes tags only up to the old stamp_max.
                    if(explain == null || sheet == null){
                        do_layout();
                    }else{
                        if(check_layout() != false){
                            explain.setText(RootActivityImpl.stamp_data.get_stamp_explain(RootActivityImpl.user_data.getUser_StampRank()));
                        }else{
                            stamp_clear();
                            base_rank = RootActivityImpl.user_data.getUser_StampRank();
                            update_layout(RootActivityImpl.user_data.getUser_StampRank());
                        }
                    }

                    //ロード画面非表示
                    root.show_spinner(false);
                    // The spinner is hidden before this check; the activity may be gone by the
                    // time the posted task runs, and then nothing after this line is done.
                    if (getActivity() == null) {
                        return;
                    }
                    if( getActivity().getString(R.string.ga_stamp) != null) {
                        //Google Analytics send
                        root.send_ga_screen( getActivity().getString(R.string.ga_stamp) );
                    }
                    // Only slots with no STAMP_n view are pushed, so repeated runs add nothing
                    // twice. Example with stamp_max 25, 10 stamps and unread_num 7: slots 0 to 6
                    // appear still, slots 7 to 9 animate. Slot 24, once reached, always animates
                    // and fires the completion event.
                    int stamp_num = RootActivityImpl.stamp_data.getStamp_Dat_Size();
                    int unread_num = RootActivityImpl.user_data.getUnread_Stamp_Addnum();
                    for (int cnt=0;cnt < stamp_num;cnt++){
                        ImageView image = (ImageView)root_view.findViewWithTag("STAMP_" + String.valueOf(cnt));
                        if (image == null) {
                            if (cnt >= stamp_max){
                                break;
                            }
                            if (cnt == stamp_max - 1) {
                                push_stamp(cnt, true); //最後はアニメーションする
                            } else if (cnt >= unread_num) {
                                push_stamp(cnt, true); //未読のみ
                            } else {
                                push_stamp(cnt, false); //アニメーションなしで追加
                            }
                        }

                    }

                    if(stamp_num != unread_num) {
                        send_event(TAG, "unread_stamp_update");
                    }


                }

            });
        }
        catch(Exception e){
            // Only the sleep and the posting are covered; an exception thrown later inside the
            // posted task is not caught here.
            e.printStackTrace();
        }
    }

    //スタンプ位置設定
    private void set_stamp_pos(){
        // Uses the member's current rank, passed unchanged to stamp_data.get_stamp_type even when
        // null.
        set_stamp_pos(RootActivityImpl.user_data.getUser_StampRank());
    }

    private void set_stamp_pos(String rank){
        // Each branch sets stamp_max, scale, date offsets and the grid. A type that matches no
        // branch leaves all these fields as they were, from the previous rank or their defaults.
        type = RootActivityImpl.stamp_data.get_stamp_type(rank);
        // A missing or empty type is treated as 5×5, a 25-slot 5-by-5 grid. The 5×8, 5×6 and 5×10
        // branches reuse its columns, scale and date offsets and only add rows.
        if(type == null || type.isEmpty() || type.equals("") || type.equals("5×5")) {
            stamp_max = 25;
            date_txt_x = 0.3;
            date_txt_y = 0.75;
            stamp_scale = 0.5;

            pos_arr_x = new double[] {
                    65,191, 317, 443,569
            };
            pos_arr_y = new double[] {
                    152, 255, 359, 462,566
            };

        }else if(type.equals("3×2")){
            // This type draws stamps larger than the normal image, at scale 1.05, with the date
            // placed further right and further down on each stamp.
            stamp_max = 6;
            stamp_scale = 1.05f;
            date_txt_x = 0.55;
            date_txt_y = 0.9;

            pos_arr_x = new double[] {
                    60,270, 480
            };
            pos_arr_y = new double[] {
                    155, 365
            };
        }else if(type.equals("3×3")){
            stamp_max = 9;
            stamp_scale = 0.8f;
            text_scale = 16;
            date_txt_x = 0.55;
            date_txt_y = 0.8;
            pos_arr_x = new double[] {
                    80,291, 502
            };
            pos_arr_y = new double[] {
                    150, 305, 460
            };
        }
        else if(type.equals("4×4")){
            stamp_max = 16;
            stamp_scale = 0.65f;
            date_txt_x = 0.45;
            date_txt_y = 0.85;
            pos_arr_x = new double[]{
                    66,224, 383, 542
            };
            pos_arr_y = new double[]{
                    153, 290, 428, 565
            };
        } else if(type.equals("5×2")){
            // Four x and three y positions give 12 cells while stamp_max is 10. Because the column
            // count is pos_arr_x.length, slot 5 lands at column 1 of row 1, at x 216 and y 312.
            stamp_max = 10;
            stamp_scale = 0.75;
            date_txt_x = 0.45;
            date_txt_y = 0.85;
            pos_arr_x = new double[]{
                    57,216, 375, 534
            };
            pos_arr_y = new double[]{
                    152, 312, 472
            };
        }else if(type.equals("5×8")){
            stamp_max = 40;
            date_txt_x = 0.3;
            date_txt_y = 0.75;
            stamp_scale = 0.5;
            pos_arr_x = new double[]{
                    65,191, 317, 443,569
            };
            pos_arr_y = new double[]{
                    152, 255, 359, 462,566,669,773,876
            };
        }else if(type.equals("5×6")){
            stamp_max = 30;
            date_txt_x = 0.3;
            date_txt_y = 0.75;
            stamp_scale = 0.5;
            pos_arr_x = new double[]{
                    65,191, 317, 443,569
            };
            pos_arr_y = new double[]{
                    152, 255, 359, 462,566,669
            };
        }else if(type.equals("5×10")){
            stamp_max = 50;
            date_txt_x = 0.3;
            date_txt_y = 0.75;
            stamp_scale = 0.5;
            pos_arr_x = new double[]{
                    65,191, 317, 443,569
            };
            pos_arr_y = new double[]{
                    152, 255, 359, 462,566,669,773,876,980,1084
            };
        }else if(type.equals("4×3＋1")){
            // A 4-by-4 grid capped at 13 slots, so the last row holds only slot 12, at x 65 and y
            // 566.
            stamp_max = 13;
            stamp_scale = 0.65f;
            date_txt_x = 0.45;
            date_txt_y = 0.85;
            pos_arr_x = new double[]{
                    65,224, 383, 542
            };
            pos_arr_y = new double[]{
                    152, 290, 428,566
            };
        }
    }


    private void do_layout(){
        try{
            //ScrollViewとFrameLayout
            RootActivityImpl root = (RootActivityImpl)getActivity();
            // The scroll view and frame come from fragment_stamp; every view below is added to
            // this frame and placed by absolute margins.
            ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
            FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.stamp_frame);

            //会員のランク
            base_rank = RootActivityImpl.user_data.getUser_StampRank();
            String rank = RootActivityImpl.user_data.getUser_StampRank();

            if(rank == null || rank.isEmpty() || rank.length() == 0){
                rank = "regular";
            }
            String sheet_type = RootActivityImpl.stamp_data.get_stamp_sheet(rank);

            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            int densityDpi = dm.densityDpi;
            WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            // getSize replaces getWidth from API 13.
            if (Build.VERSION.SDK_INT < 13) {
                DEVICE_WIDTH = disp.getWidth();
            } else {
                Point size = new Point();
                disp.getSize(size);
                DEVICE_WIDTH = size.x;
            }


            // The sheet path is the common image directory plus the file name stamp_data gives for
            // the rank. decodeFile returns null for a missing or unreadable file; the calls below
            // then throw, and the pass ends in the catch block.
            File bg_wood = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + sheet_type);
            Bitmap bmp = BitmapFactory.decodeFile(bg_wood.getAbsolutePath());
            bmp.getHeight();
            // The sheet is scaled only when IMAGE_SCALE differs from 1; its scaled height decides
            // where the explanation panel and text start.
            if(root.getIMAGE_SCALE() != 1){
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            float sheet_height = bmp.getHeight();
            // Turns the fixed sheet coordinates used for the member number and stamp grid into
            // pixels. Example: WINDOW_SCALE 1.5 and IMAGE_SCALE 1 give 1.5, so the number sits 530
            // × 1.5 = 795 px from the left and 45 × 1.5 = 67 px down.
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

            if (sheet == null) {
                sheet = new ImageView(getActivity());
            }


            sheet.setImageBitmap(bmp);
            int i = (int)(root.getDEVICE_WIDTH() - bmp.getWidth());
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // The top margin is 2.5 % of the device width, for example 27 px at 1080.
            fl.topMargin = (int)(root.getDEVICE_WIDTH() * 0.025);
            sheet.setLayoutParams(fl);
            layout.addView(sheet);

            //会員ナンバー
            TextView number = new TextView(getActivity());
            // Zero-padded to seven digits, so ID 42 shows as 0000042.
            String d = String.format("%1$07d", RootActivityImpl.user_data.getUser_ID());
            number.setText(d);
            number.setTextColor(Color.BLACK);
            number.setTextSize(root.getIMAGE_SCALE() * 16);
            FrameLayout.LayoutParams tl = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tl.gravity = Gravity.TOP;
            tl.leftMargin = (int)(530.0 * pos_scale);
            tl.topMargin = (int)(45 * pos_scale);
            number.setLayoutParams(tl);
            layout.addView(number);

            //説明文の背景
            int pl = (int)(root.getDEVICE_WIDTH()* 0.06);
            // The app flag chooses the rank-up panel image over the plain one; either is scaled by
            // IMAGE_SCALE like the sheet.
            if (RootActivityImpl.app_data.getApp_Stamp_Use()){
                //ランクアップ用説明文背景
                File st_exp = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "stamp/stamp_explain_rankup.png");
                bmp = BitmapFactory.decodeFile(st_exp.getAbsolutePath());
            }else{
                //通常ステッカー説明文背景
                File st_exp = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "stamp/stamp_explain.png");
                bmp = BitmapFactory.decodeFile(st_exp.getAbsolutePath());
            }

            if (root.getIMAGE_SCALE() != 1){
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }


            explain_bg = new ImageView(getActivity());
            explain_bg.setImageBitmap(bmp);
            FrameLayout.LayoutParams el = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            el.gravity = Gravity.TOP ;
            // The panel is placed before the per-device corrections below change sheet_height, so
            // those corrections move only the explanation text. Example: a 1000 px sheet at 1080
            // px width puts the panel at 64 + 1000 = 1064 px.
            el.topMargin = (int)((float)pl + sheet_height);
            explain_bg.setLayoutParams(el);
            layout.addView(explain_bg);

            //説明文
            pl = (int)(root.getDEVICE_WIDTH()* 0.036);
            int pl2 = (int)(root.getDEVICE_WIDTH()* 0.03);
            if (explain == null) {
                explain = new TextView(getActivity());
            }
            // bmp now holds the bundled stamp_explain drawable, which is also the text's
            // background; only its height is used, in the top margin formula below.
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.stamp_explain);
            explain.setBackgroundResource(R.drawable.stamp_explain);
            explain.setText(RootActivityImpl.stamp_data.get_stamp_explain(RootActivityImpl.user_data.getUser_StampRank()));
            explain.setTextColor(Color.RED);
            explain.setTextSize(root.getIMAGE_SCALE() *  16);
            explain.setPadding(pl, pl, pl, pl);
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
                    (int)(root.getDEVICE_WIDTH() * 0.901), LayoutParams.WRAP_CONTENT);
            ll.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            //端末ごとの位置補正
            if(densityDpi == 560 ){
                sheet_height += 20;
            }
            if(DEVICE_WIDTH == 768){
                sheet_height += 13;
            }
            if(DEVICE_WIDTH == 480){
                sheet_height -= 10;
            }

            // type comes from set_stamp_pos and may be null here. The factor stretches the
            // summed height per layout. For example, with a 200 px drawable and a 1000 px sheet on
            // a 1080 px screen, pl is 38 and pl2 is 32, so 5×5 gives (200 + 1000 + 38 + 32) × 1.06
            // = 1346.2, truncated to 1346.
            if ("3×2".equals(type) || "3×3".equals(type) || "5×2".equals(type)){
                ll.topMargin = (int)((bmp.getHeight() + sheet_height + pl + pl2) * 1.067);

            }else if ("4×4".equals(type) || "4×3＋1".equals(type) || "5×5".equals(type) || "5×6".equals(type)){
                ll.topMargin = (int)((bmp.getHeight() + sheet_height + pl + pl2) * 1.06);

            }else if ("5×8".equals(type)){
                ll.topMargin = (int)((bmp.getHeight() + sheet_height + pl + pl2) * 1.046);

            }else{
                ll.topMargin = (int)((bmp.getHeight() + sheet_height + pl + pl2) * 1.041);
            }

            ll.leftMargin = (int)(30 * root.getIMAGE_SCALE());
            ll.rightMargin = (int)(30 * root.getIMAGE_SCALE());
            // The bottom margin leaves space under the text in the frame, 140 sheet units scaled
            // by pos_scale.
            ll.bottomMargin = (int)(140 * pos_scale);


            explain.setLayoutParams(ll);
            layout.addView(explain);
            // Here rank_shift is 9.2 % of the device width, 99 px at 1080; update_layout uses 9.3
            // %, which gives 100 px.
            if(rank == null || rank.length() == 0 || rank.equals("regular")){
                rank_shift = 0;
            }else{
                rank_shift = (int)(root.getDEVICE_WIDTH() * 0.092);
            }
        }
        catch (Exception e){
            // A failure at any step leaves the views added before it in the frame and the later
            // fields unset.
            e.printStackTrace();
        }


    }

    /**
     * Returns true only when the stored layout rank and the member's current rank are both
     * non-empty and equal, so a missing rank on either side always sends run() down the rebuild
     * path.
     */
    public boolean check_layout(){
        if(base_rank == null || base_rank.length() == 0 || RootActivityImpl.user_data.getUser_StampRank() == null || RootActivityImpl.user_data.getUser_StampRank().length() == 0)
            return false;
        else
            return base_rank.equals(RootActivityImpl.user_data.getUser_StampRank());
    }

    public void update_layout(String rank){
        // Requires do_layout to have created sheet, explain_bg and explain; this method only
        // re-images and repositions them. set_stamp_pos runs first so the grid, stamp_max and type
        // match the new rank.
        set_stamp_pos(rank);

        String sheet_type = RootActivityImpl.stamp_data.get_stamp_sheet(rank);
        File bg_wood = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + sheet_type);

        Bitmap bmp = BitmapFactory.decodeFile(bg_wood.getAbsolutePath());

        if(root.getIMAGE_SCALE() != 1){
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }

        float sheet_height = bmp.getHeight();
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();


        sheet.setImageBitmap(bmp);

        int pl = (int)(root.getDEVICE_WIDTH()* 0.06);
        FrameLayout.LayoutParams el = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        el.gravity = Gravity.TOP ;
        el.topMargin = (int)sheet_height + pl;
        explain_bg.setLayoutParams(el);

        pl = (int)(root.getDEVICE_WIDTH()* 0.036);
        int pl2 = (int)(root.getDEVICE_WIDTH()* 0.03);
        explain.setText(RootActivityImpl.stamp_data.get_stamp_explain(rank));
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
                (int)(root.getDEVICE_WIDTH()*0.901), LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The text top is the panel's measured height plus the sheet height plus 3.6 % and 3 % of
        // the width, with no per-type factor or device correction. getHeight is 0 until the panel
        // has been laid out. Example: panel 200, sheet 1000, width 1080 give 1200 + 38 + 32 =
        // 1270.
        ll.topMargin = (int)((float)explain_bg.getHeight() + (float)sheet_height) + pl + pl2;
        ll.leftMargin = (int)((float)30 * root.getIMAGE_SCALE());
        ll.rightMargin = (int)((float)30 * root.getIMAGE_SCALE());
        ll.bottomMargin = (int)(140 * pos_scale);
        explain.setLayoutParams(ll);

        if(rank == null || rank.length() == 0 || rank.equals("regular")){
            rank_shift = 0;
        }else{
            rank_shift = (int)(root.getDEVICE_WIDTH() * 0.093);
        }

    }

    public void update_stamp(){
        // The no-argument form redraws every stamp, each with animation.
        update_stamp(true);
    }


    //スタンプを更新
    public void update_stamp(boolean isComplete){
        // A missing or empty rank is passed on as regular, which the three-argument form then
        // compares with base_rank.
        if (RootActivityImpl.user_data.getUser_StampRank() == null || RootActivityImpl.user_data.getUser_StampRank().length() == 0){
            update_stamp(isComplete, "regular");
        }else{
            update_stamp(isComplete, RootActivityImpl.user_data.getUser_StampRank());
        }

    }

    //指定したランクでスタンプを更新
    public void update_stamp(boolean isComplete, String rank){
        //スタンプカードのSTEP情報が変更していたら
        if(base_rank == null || base_rank.equals(rank) == false){
            // A null base_rank, left by a layout pass for a member without a rank, counts as a
            // change. A rank change relays out the sheet for the new rank before stamps
            // are pushed.
            base_rank = rank;
            update_layout(rank);
        }

        // With isComplete false the loop starts at unread_num. It does not look for existing
        // STAMP_n views, and every stamp it pushes animates. Example: 12 stamps, unread_num 9,
        // stamp_max 10, isComplete false: only slot 9 is pushed, and as slot stamp_max - 1 its
        // animation sends complete_stamp.
        int stamp_num = RootActivityImpl.stamp_data.getStamp_Dat_Size();
        int unread_num = RootActivityImpl.user_data.getUnread_Stamp_Addnum();
        int count = 0;
        //未読以降のみ
        if (!isComplete) {
            count = unread_num;
        }
        for (int cnt=count;cnt < stamp_num;cnt++){
            if (cnt >= stamp_max){
                break;
            } else { //アニメーションあり
                push_stamp(cnt, true);
            }
        }

        //未読スタンプ数の更新を通知
        if(stamp_num != unread_num) {
            send_event(TAG, "unread_stamp_update");
        }
    }

    private void push_stamp(int pos, boolean isAnim) {
        // Grid fields are filled on demand, from the member's current rank, when no layout pass
        // has set them yet.
        if (pos_arr_x == null || pos_arr_y == null) {
            set_stamp_pos();
        }
        // Slot pos goes to column pos % column_max and row pos / column_max. Example for 5×5: slot
        // 7 is column 2 and row 1, so x 317 and y 255.
        int column_max = pos_arr_x.length;
        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.stamp_frame);

        Bitmap bmp = null;
        // The stamp's entry string picks the image. install and introduce have their own pictures,
        // entries starting with beacon use a cached or downloaded image, and anything else uses
        // stamp_nomal.png.
        if (RootActivityImpl.stamp_data.getStamp_Dat_List(pos).equals("install")){
            File tempfile = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_install.png");
            bmp = BitmapFactory.decodeFile(tempfile.getAbsolutePath());
        }else if (RootActivityImpl.stamp_data.getStamp_Dat_List(pos).equals("introduce")){
            File tempfile = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_friends.png");
            bmp = BitmapFactory.decodeFile(tempfile.getAbsolutePath());
        }else if (RootActivityImpl.stamp_data.getStamp_Dat_List(pos).startsWith("beacon")){
            //ビーコンの場合ロードされたものがあれば画像貼り付け
            Bitmap load_img = DataFileAccessor.onImageLoad(getActivity(), RootActivityImpl.stamp_data.getStamp_Dat_List(pos));

            // On a cache miss, a beacon with a configured image id above 0 gets one download per
            // entry string, tracked in img_ids. bmp stays null, so the stamp view is added empty
            // and its date hidden until img_callback fills them; without an image id the normal
            // stamp is shown.
            if (load_img == null){
                int result = check_beacon_stamp(RootActivityImpl.stamp_data.getStamp_Dat_List(pos));
                if (result > 0) {
                    //未リクエストの画像のみリクエストを送る
                    if(!img_ids.contains(RootActivityImpl.stamp_data.getStamp_Dat_List(pos))) {
                        img_ids.add(RootActivityImpl.stamp_data.getStamp_Dat_List(pos));
                        // The number after the first dot is the beacon id, so beacon.12 gives 12,
                        // sent as the request's info. img_callback and stamp_img_update match
                        // slots by beacon. plus the info they receive. A part that is not a number
                        // makes Integer.valueOf throw NumberFormatException.
                        int img_id = Integer.valueOf(RootActivityImpl.stamp_data.getStamp_Dat_List(pos).split("\\.")[1]);
                        String id = String.valueOf(result);
                        img_get.request_data(getActivity(), "id=" + id, String.valueOf(img_id));
                    }
                }else{
                    File tempfile = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_nomal.png");
                    bmp = BitmapFactory.decodeFile(tempfile.getAbsolutePath());
                }
            }else{
                bmp = load_img;
                if (bmp == null){
                    File tempfile = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_nomal.png");
                    bmp = BitmapFactory.decodeFile(tempfile.getAbsolutePath());
                }
            }
        }else{
            File tempfile = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_nomal.png");
            bmp = BitmapFactory.decodeFile(tempfile.getAbsolutePath());
        }



        // スタンプ画像拡大縮小
        if (bmp != null) {
            if(root.getIMAGE_SCALE() != 1 || stamp_scale != 1){
                File bitmap = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_nomal.png");
                Bitmap temp = BitmapFactory.decodeFile(bitmap.getAbsolutePath());
                double scale = stamp_scale;
                bmp = CommonMethod.img_resize(bmp, temp.getWidth() * root.getIMAGE_SCALE() * scale, temp.getHeight() * root.getIMAGE_SCALE() * scale);
            }

        }
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        //スタンプ画像の貼り付け
        ImageView image = new ImageView(getActivity());
        image.setBackgroundColor(Color.TRANSPARENT);
        // This tag is how run(), stamp_clear and stamp_img_update find the slot again.
        image.setTag("STAMP_" + String.valueOf(pos));
        if (bmp != null) {
            image.setImageBitmap(bmp);
        }
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.TOP;

        fl.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale) ;
        // rank_shift moves stamps down on non-regular cards. Example: 5×5 slot 7 with pos_scale
        // 1.5 and rank_shift 99 gives left 475 and top 481.
        fl.topMargin = (int)((double)pos_arr_y[pos / column_max]* (double)pos_scale + (double)rank_shift);
        image.setLayoutParams(fl);
        layout.addView(image);

        // The date text comes from the slot's StampDataClass; the font is loaded from assets once
        // per stamp.
        StampData.StampDataClass sc = RootActivityImpl.stamp_data.getStamp_Data(pos);
        //日付テキストの貼り付け
        TextView text = new TextView(getActivity());
        text.setTag("STAMP_TEXT_" + String.valueOf(pos));
        Typeface tf8 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MrDafoe-Regular.ttf");
        text.setTypeface(tf8);
        text.setTextColor(Color.rgb(63, 63, 63));
        text.setTextSize(13);
        text.setText(sc.getStamp_Created());
        // The label goes at the stamp's origin plus date_txt_x and date_txt_y of the scaled
        // bitmap, then a fixed pixel tweak by card type and widthPixels. Example, 5×5 at width
        // 1080, slot 7, pos_scale 1.5, 100 px stamp, rank_shift 99: left 475.5 + 30 + 8 = 513, top
        // 382.5 + 75 + 99 = 556.
        if (bmp != null){

            FrameLayout.LayoutParams flText = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            flText.gravity = Gravity.TOP;
            // Widths not listed, and a null type, match no branch, so the label keeps
            // FrameLayout's default margins of 0 and sits at the frame's top-left corner.
            if ("3×2".equals(type)){
                if(widthPixels == 480) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 5);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
                }else if(widthPixels == 540){
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 13);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 2;
                }else if(widthPixels == 720){
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 19);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 2;
                }else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 19);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
                }else if(widthPixels == 1080){
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 24);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels == 1440){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 36);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }
            } else if ("3×3".equals(type)){
                if(widthPixels == 480) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 7);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 1;
                }else if (widthPixels == 540){
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 15);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 3;
                }else if (widthPixels == 720) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 21);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 6;
                } else if (widthPixels >= 768 && widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 26);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 9;
                } else if (widthPixels == 1080) {
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 30);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) + 10;
                } else if (widthPixels == 1440) {
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 45);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) + 10;
                }
            }
            else if("4×4".equals(type)){
                if(widthPixels == 480){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) - 3);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) - 4;
                }else if(widthPixels == 540){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 5);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) -1;
                }else if(widthPixels == 720){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 15);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
                }else if(widthPixels == 1080){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 14);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift)-4;
                }else if(widthPixels == 1440){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 20);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift)-6;
                }
            }
            else if("5×2".equals(type)){
                if(widthPixels == 480){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x));
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) + 1;

                }else if(widthPixels == 540) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 7);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 2;
                }else if(widthPixels == 720){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 9);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) + 4;
                }else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 13);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift) + 3;
                }else if(widthPixels == 1080){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 19);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) + 3;
                }else if(widthPixels == 1440){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 25);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y)  + (int)rank_shift);
                }
            }else if("5×5".equals(type)){
                if(widthPixels == 480){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) - 4);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) - 1;
                }else if(widthPixels == 540){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 3);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels == 720){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 2);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
                }else if(widthPixels == 1080){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels == 1440){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 10);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }
            } else if("5×8".equals(type)){
                if(widthPixels == 480){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) - 4);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) - 1;
                }else if (widthPixels == 540){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 3);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels == 720){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 2);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
               }else if(widthPixels == 1080){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 8);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
               }else if(widthPixels == 1440){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 10);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
               }
           }
           else if("5×6".equals(type)){
               if(widthPixels == 480){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) - 4);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) - 1;
                }else if (widthPixels == 540){
                  flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 3);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                } else if(widthPixels == 720){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 2);
                  flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
                }else if(widthPixels == 1080){
                  flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels == 1440){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 10);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
               }
           }
           else if("5×10".equals(type)){
               if(widthPixels == 480){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) - 4);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) - 1;
                }else if (widthPixels == 540){
                  flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 3);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                } else if(widthPixels == 720){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 2);
                  flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
                }else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
               }else if(widthPixels == 1080){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 8);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
               }else if(widthPixels == 1440){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 10);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
               }
           } else if("4×3＋1".equals(type)){
               if(widthPixels == 480){
                   flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) - 2);
                   flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) - 3;
                } else if(widthPixels == 540){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 5);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
               }else if(widthPixels == 720){
                    flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 8);
                    flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift);
               } else if(widthPixels >= 768 &&  widthPixels <= 800) {
                    flText.leftMargin = (int) ((double) pos_arr_x[pos % column_max] * (double) pos_scale + (int) ((double) bmp.getWidth() * date_txt_x) + 14);
                    // Here the 2 px is added inside the cast, before truncation, while the other
                    // vertical tweaks are added after it.
                    flText.topMargin = (int) ((double) pos_arr_y[pos / column_max] * (double) pos_scale + 2 + (int) ((double) bmp.getHeight() * date_txt_y) + (int) rank_shift);
              }   else if(widthPixels == 1080){
                  flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 14);
                  flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) -4;
              }else if(widthPixels == 1440){
                  flText.leftMargin = (int)((double)pos_arr_x[pos % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 20);
                  flText.topMargin = (int)((double)pos_arr_y[pos / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + (int)rank_shift) -6;
              }
          }

            text.setLayoutParams(flText);
        } else {
            // With no bitmap, as while a beacon image is still downloading, the label is added
            // hidden; stamp_img_update later positions and shows it.
            text.setVisibility(View.INVISIBLE);
        }
        layout.addView(text);

        if (isAnim == true) {
            //アニメーション
            setAnimation(image, pos);
        }
    }

    private void setAnimation(ImageView image, int pos) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.stamp_add_anim);
        // Only the last slot of the card gets a listener. Its animation end sends complete_stamp,
        // whether the slot was pushed by run() or update_stamp or refreshed by stamp_img_update.
        if (pos == stamp_max - 1) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                //リピートが発生
                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                //始まった時
                @Override
                public void onAnimationStart(Animation animation) {
                }

                //終わった時
                @Override
                public void onAnimationEnd(Animation animation) {
                    //コンプリートを通知
                    send_event(TAG, "complete_stamp");
                }
            });
        }

        //アニメーション処理の実行
        image.startAnimation(animation);

    }

    //表示中のスタンプを削除
    public void stamp_clear(){
        // Removes stamp and date views for slots below the current stamp_max, so it must run
        // before set_stamp_pos changes stamp_max for a new rank. A date view is removed only
        // together with its stamp view.
        ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout)scroll.findViewById(R.id.stamp_frame);
        for(int cnt = 0 ; cnt < stamp_max;cnt ++){
            ImageView image = (ImageView)root_view.findViewWithTag("STAMP_" + String.valueOf(cnt));
            TextView text = (TextView)root_view.findViewWithTag("STAMP_TEXT_" + String.valueOf(cnt));
            if(image != null){
                layout.removeView(image);
                layout.removeView(text);
            }
        }
    }


    private void stamp_img_update(final Bitmap bmp, final String info){
        // View changes run in a task posted to the main looper. Every slot whose entry equals
        // beacon. plus info gets the bitmap, so several slots sharing one beacon are all filled by
        // one download.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            public void run() {
                float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
                int stamp_num = RootActivityImpl.stamp_data.getStamp_Dat_Size();
                int unread_num = RootActivityImpl.user_data.getUnread_Stamp_Addnum();
                for(int cnt = 0 ;cnt < stamp_num ; cnt ++){
                    String tag = "beacon." + info;
                    if (RootActivityImpl.stamp_data.getStamp_Dat_List(cnt).equals(tag)){
                        if (pos_arr_x == null || pos_arr_y == null) {
                            set_stamp_pos();
                        }
                        int column_max = pos_arr_x.length;
                        ImageView image = (ImageView)root_view.findViewWithTag("STAMP_" + String.valueOf(cnt));
                        // A slot with no view yet is skipped; a later push_stamp reads the image
                        // from the cache when img_callback saved it.
                        if (image == null) {
                            continue;
                        }
                        image.setImageBitmap(bmp);

                        //新規ステッカーのみ出現時にアニメーション実行
                        if(cnt>=unread_num){
                            setAnimation(image, cnt);
                        }

                        // base_rank is overwritten with the member's rank here without a relayout,
                        // which changes what check_layout compares against.
                        base_rank = RootActivityImpl.user_data.getUser_StampRank();
                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        fl.gravity = Gravity.TOP;
                        // Regular cards get a fixed 4 px offset and no rank_shift; other ranks use
                        // rank_shift as push_stamp does. The date label below uses no per-width
                        // tweak, only +8 and +4 px on regular cards.
                        if("regular".equals(base_rank)){
                            fl.leftMargin = (int)((double)pos_arr_x[cnt % column_max] * (double)pos_scale + 4);
                            fl.topMargin  = (int)((double)pos_arr_y[cnt / column_max] * (double)pos_scale + 4);
                        }else{
                            fl.leftMargin = (int)((double)pos_arr_x[cnt % column_max] * (double)pos_scale);
                            fl.topMargin = (int)((double)pos_arr_y[cnt / column_max] * (double)pos_scale + rank_shift);
                        }

                        image.setLayoutParams(fl);
                        image.invalidate();

                        TextView text = (TextView)root_view.findViewWithTag("STAMP_TEXT_" + String.valueOf(cnt));
                        fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        fl.gravity = Gravity.TOP;
                        if("regular".equals(base_rank)){
                            fl.leftMargin = (int)((double)pos_arr_x[cnt % column_max] * (double)pos_scale + (int)((double)bmp.getWidth() * date_txt_x) + 8);
                            fl.topMargin = (int)((double)pos_arr_y[cnt / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + 4);
                        }else{
                            fl.leftMargin = (int)((double)pos_arr_x[cnt % column_max] * (double)pos_scale) + (int)((double)bmp.getWidth() * date_txt_x);
                            fl.topMargin = (int)((double)pos_arr_y[cnt / column_max] * (double)pos_scale + (int)((double)bmp.getHeight() * date_txt_y) + rank_shift);
                        }
                        text.setLayoutParams(fl);
                        text.setVisibility(View.VISIBLE);

                    }
                }

            }
        });
    }

    /**
     * Returns the image id configured for the beacon whose id follows the first dot, or -1 when
     * the entry has no dot or no beacon in beacon_list matches. Example: beacon.12 with beacon 12
     * set to image 305 returns 305.
     */
    private int check_beacon_stamp(String val){
        int id = -1;
        if (val.indexOf(".") != -1){
            int beacon_id = Integer.valueOf(val.split("\\.")[1]);
            for (iBeaconDataList.AppBeaconData beacon_data : RootActivityImpl.beacon_list.getApp_Beacon_Datas()){
                if (beacon_data.getiBeacon_ID() == beacon_id){
                    id = beacon_data.getiBeacon_Setting().getSetting_Image_ID();
                    break;
                }
            }
        }
        return id;
    }

    @Override
    public void img_callback(Bitmap bmp, String info) {
        // A maintenance info is reported through the activity, and no stamp image is handled.
        if(info.equals("maintenance")){
            root.send_event(TAG, "maintenance", null);
        }else {
            // A failed download falls back to stamp_nomal.png, which is not saved, so the next
            // push_stamp for that entry misses the cache. While img_ids still holds the entry, no
            // new request is sent.
            if (bmp == null) {
                File stamp_nomal = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_nomal.png");
                bmp = BitmapFactory.decodeFile(stamp_nomal.getAbsolutePath());
            } else {
                // Saving under beacon. plus info lets DataFileAccessor.onImageLoad in push_stamp
                // find the image next time.
                DataFileAccessor.onImageSave(getActivity(), "beacon." + info, bmp);
            }


            // スタンプ画像拡大縮小
            if (root.getIMAGE_SCALE() != 1 || stamp_scale != 1) {
                File stamp_nomal = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "stamp/stamp_nomal.png");
                Bitmap temp = BitmapFactory.decodeFile(stamp_nomal.getAbsolutePath());
                double scale = stamp_scale;
                bmp = CommonMethod.img_resize(bmp, temp.getWidth() * root.getIMAGE_SCALE() * scale, temp.getHeight() * root.getIMAGE_SCALE() * scale);
            }
            stamp_img_update(bmp, info);
        }
    }
}
