/*
 * Builds a settings screen that lists either FAQ entries or how-to entries as expandable rows,
 * chosen by the SETTING_ID argument. onCreate reads that argument and shows the spinner.
 * onCreateView inflates the layout once and starts a thread whose run() posts all view work back
 * to the main looper. That posted task adds the header image first, then the FAQ or how-to table,
 * then hides the spinner. The header's scaled height is stored in shift_top, and both table
 * builders use it as the table's top margin, so the header must be laid out first. Each row is an
 * inner FrameLayout subclass whose background, icons and text width depend on its index parity and
 * setting_id, and tapping a heading row shows or hides the row whose tag is one higher.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.FaqData;
import jp.gartador.yakinikusakura.data.HowtoUseData;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * よくある質問／使い方の一覧画面フラグメント
 */
public class SettingTableFragment extends AbstractCommonFragment implements Runnable {
	/**
	 * Host activity, cast in onCreate. The builders read from it the window and image scales, the
	 * device width and the common image directory context, and the lifecycle methods use it for
	 * the spinner, navigation and footer.
	 */
	RootActivityImpl root=null;
	RelativeLayout root_view; // 親となるルートビュー
	/**
	 * Activity resources captured in onCreate. Every row text in the builders is first set to a
	 * hard-coded fallback string and then replaced by the matching string resource when this is
	 * non-null.
	 */
	Resources resource=null;
	ImageView header_img;
	ImageView map;
	TableLayout table;
	PalletImageData img_get;
	boolean isBranch=false;
	/**
	 * Selects the list: 0 builds the FAQ table and any other value builds the how-to table. Inside
	 * rows it is compared with 0 and with 1 to pick icon and text-width rules.
	 */
	int setting_id=0;
	/**
	 * Pixel height of the header bitmap after scaling, set by do_layout_header. It becomes the top
	 * margin of the table so the table starts below the header.
	 */
	int shift_top=0;
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // TAG is set here because it prefixes the log lines and is also the sender name passed to
        // move_page when a link row is tapped.
        super.onCreate( savedInstanceState );
        TAG="SettingTableFragment";
        Bundle args = getArguments();
        // Bundle.getInt returns 0 when the key is absent, so a bundle without SETTING_ID shows the
        // FAQ list.
        setting_id = args.getInt("SETTING_ID");
        root=(RootActivityImpl)getActivity();
        resource=getActivity().getResources();

        // The spinner stays visible until the task posted by run() has built the whole table.
        root.show_spinner(true);	// スピナー表示

    }

    /**
     * The view tree is cached in root_view. When the fragment's view is recreated while this
     * instance lives, the same tree is returned, and the table is built only on the first inflate
     * with no saved state.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState )
    {
        // メインレイアウトの作成
        if(root_view!=null){

            // 既に親ビューに付いている場合は外してから返す
            ViewGroup parent = (ViewGroup) root_view.getParent();
            // A View can have only one parent, so the cached tree is detached from its old
            // container before being returned. Without this, the framework's addView into the new
            // container would throw IllegalStateException.
            if (parent != null) {
                parent.removeView(root_view);
            }
        }else if (savedInstanceState == null) {


            // メインフラグメント用のレイアウトをInflate
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting_table, null);
            // Background colour of the whole screen. The table itself is painted black further
            // down.
            root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

            //スレッド作成
            Thread thread = new Thread(this);
            // The thread does no view work of its own: run() only posts the layout task to the
            // main looper, so the screen can return its empty view first and be filled on a later
            // UI-thread turn.
            thread.start();
        }
        // 表示される画面用のViewを返す
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // root is set in onCreate. The guard keeps onResume from touching the navigation and
        // footer if it is missing.
        if(root!=null){
            root.move_end();

            if(root.fragment_navigation!=null){
                // Left and right navigation buttons each get a display value and an action value.
                // Then footer tab 4 is marked selected and the footer is hidden while this screen
                // is shown.
                root.fragment_navigation.set_left( 1);
                root.fragment_navigation.set_left_action(1);

                root.fragment_navigation.set_right( 2);
                root.fragment_navigation.set_right_action(2);
            }
            if(root.fragment_footer!=null){
                root.fragment_footer.set_selected(4);
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onDestroy() {


        // Removes every child view and drops the cache. Any later onCreateView on this instance
        // then takes the inflate branch again, provided there is no saved state.
        if(root_view!=null){
            root_view.removeAllViews();
            root_view=null;
        }

        super.onDestroy();

    }

    /**
     * run() 実装
     */
    @Override
    public void run() {
        // Runs on the worker thread started in onCreateView. Its only job is to hand the layout
        // work to a Handler bound to the main looper, because views may only be touched on the UI
        // thread.
        try{
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Order matters: do_layout_header sets shift_top, which both table builders
                    // read for the table's top margin.
                    do_layout_header();

                    // setting_id 0 picks the FAQ table; any other value picks the how-to table.
                    if(setting_id==0) do_layout_faq();
                    else do_layout_howto();

                    // Hidden only after the table is attached, so the spinner covers the whole
                    // build.
                    root.show_spinner(false);	// スピナー非表示
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the header PNG from the common image directory, scales it by IMAGE_SCALE, and adds it
     * straight onto root_view rather than into the scrolling frame. Its final height is recorded
     * in shift_top.
     */
    private void do_layout_header(){

        FrameLayout table_entity=(FrameLayout)((ScrollView)root_view.findViewById(R.id.scrollView1)).findViewById(R.id.setting_table_frame);

        File home_header= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "setting/setting_table_header_img.png");
        Bitmap bmp = BitmapFactory.decodeFile(home_header.getAbsolutePath());

        // With an image scale other than 1, both sides are multiplied by the scale. For example, a
        // 300x100 file with scale 2 asks img_resize for 600x200.
        if(root.getIMAGE_SCALE()!=1){
            bmp=CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
        }

        ImageView image = new ImageView(getActivity());
        image.setImageBitmap(bmp);

        root_view.addView(image);
        // The height of the bitmap actually shown, after any resize, so the table's top margin
        // matches the header on screen.
        shift_top=bmp.getHeight();

    }
    /**
     * Builds the FAQ list: a bold title on root_view, then 18 rows in one RelativeLayout, each
     * stacked below the previous one. Even indices are questions with a tap handler; odd indices
     * are answers that start hidden.
     */
    private void do_layout_faq(){
        FrameLayout table_entity=(FrameLayout)((ScrollView)root_view.findViewById(R.id.scrollView1)).findViewById(R.id.setting_table_frame);

        // One factor for every margin in the table. For example, window scale 1.5 and image scale
        // 2 give 3, so the title margins below become 75 px from the top and 66 px from the left.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        int padding=80;
        padding=CommonMethod.px2dip(getActivity(),padding);

        //項目名作成
        String set_table_title=resource.getString(R.string.setting_table_faq);

        TextView text = new TextView(getActivity());
        text.setTextColor(Color.parseColor("#41413f"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setTypeface(null, Typeface.BOLD);
        text.setText(set_table_title);

        // The title is positioned in root_view itself, a RelativeLayout, using the scaled top and
        // left margins.
        RelativeLayout.LayoutParams rll= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rll.topMargin=(int)(25f*pos_scale);
        rll.leftMargin=(int)(22f*pos_scale);
        text.setLayoutParams(rll);
        root_view.addView(text);

        // Container for all rows. The click handlers search it by tag to find the row to toggle.
        RelativeLayout rl=new RelativeLayout(getActivity());

        int i=0;

        // 18 rows make 9 question and answer pairs: index 0 is a question, 1 its answer, 2 the
        // next question, and so on.
        while(i<18) {
            HelpTableRow cell=new HelpTableRow(getActivity());
            // Id and tag are both i+1, so rows hold 1 to 18. The id lets the next row's BELOW rule
            // refer to this one; the tag is what findViewWithTag matches in the click handler. For
            // example, row i=3 gets id 4 and is placed below id 3, which is row i=2.
            cell.setId(i+1);
            cell.setTag(i+1);
            String txt="";

            RelativeLayout.LayoutParams rll1= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The first row has no BELOW rule, so it sits at the top of rl.
            if(i>0) rll1.addRule( RelativeLayout.BELOW, i);

            cell.setLayoutParams(rll1);



            // Each case sets a fallback text and then, when resources are available, the string
            // resource for that slot. Even cases hold question titles and odd cases hold answer
            // texts.
            switch (i) {
                case 0:
                    txt="推奨環境を教えて下さい。";
                    FaqData faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_spec_title);
                    }
                    break;
                case 1:
                    txt="推奨環境は以下になります。\n・iOS6以上\n・Android OS 2.3以上";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_spec_text);
                    }
                    break;
                case 2:
                    txt="クーポンの種類を教えて下さい。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_coupon_kind_title);
                    }
                    break;
                case 3:
                    txt="お店から発行されるクーポンと、スタンプが満了した際に発行されるクーポン、お誕生日の月に発行されるクーポンがあります。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_coupon_kind_text);
                    }
                    break;
                case 4:
                    txt="クーポンの使い方を教えて下さい。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_coupon_used_title);
                    }
                    break;
                case 5:
                    txt="有効期限内にお店の係員までご提示下さい。有効期限付きクーポンは、期限が過ぎますとリストから削除されます。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_coupon_used_text);
                    }
                    break;
                case 6:
                    txt="誤ってクーポンを利用するにしてしまいましたが、再発行をすることはできますか？";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_coupon_reversion_title);
                    }
                    break;
                case 7:
                    txt="ご自身で「利用する」にしますと、使用済みとなりクーポンは削除されます。その後の再発行はできませんでの、ご注意ください。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_coupon_reversion_text);
                    }
                    break;
                case 8:
                    txt="スタンプはどうやってもらえるのですか？";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_stamp_get_title);
                    }
                    break;
                case 9:
                    txt="お会計時にスタンプは付与されますが、詳しくはお店係員までお尋ね下さい。\nその他、アプリのインストール時にスタンプをプレゼント致しました。また、お友達にご紹介しアプリをインストールして頂けますと、スタンプをプレゼント致します。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_stamp_get_text);
                    }
                    break;
                case 10:
                    txt="スタンプが貯まるとどうなるのですか？";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_stamp_complete_title);
                    }
                    break;
                case 11:
                    txt="お得なクーポンをプレゼント致します。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_stamp_complete_text);
                    }
                    break;
                case 12:
                    txt="来店履歴のタイムラインからお店にお問合せは出来るのですか？";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_history_title);
                    }
                    break;
                case 13:
                    txt="来店履歴は、来店時のサービス内容を記録する事ができます。\nお店からのお礼やお知らせなどのメッセージが届きますが、お店へのメッセージを送信する機能はございません。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_history_text);
                    }
                    break;
                case 14:
                    txt="次回来店予定を登録するとどうなるのですか？";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_reserve_title);
                    }
                    break;
                case 15:
                    txt="予約日の前日に、プッシュ通知にてお知らせ致します。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_reserve_text);
                    }
                    break;
                case 16:
                    txt="お友達にどうやって紹介するのですか？";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_introduce_title);
                    }
                    break;
                case 17:
                    txt="「お友達に紹介」ボタンをタップすると、LINE、Tiwitter、Facebookで紹介することができる画面が表示されます。";
                    faq_list=root.faq_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.faq_introduce_text);
                    }
                    break;
            }
            // create_table_row fills the cell with its children and returns the cell itself, so
            // this adds the row to rl.
            rl.addView(cell.create_table_row(i,txt));

            // Answers start as GONE so they take no space. RelativeLayout resolves a BELOW rule
            // that points at a GONE view through that view's own anchor, so each following
            // question still stacks directly under the previous question.
            if(i%2!=0){
                //奇数番目は回答セルなので初期状態では非表示にする
                cell.setVisibility(View.GONE);
            }else{
                Log.d(TAG,"setClick");
                //質問セルのタップで直下の回答セルを開閉する
                final int index=i+1;
                cell.setOnClickListener ( new OnClickListener (){
                    @Override
                    public void onClick( View v ){
                        HelpTableRow cell=(HelpTableRow)v;

                        // The handler reads rl, the local container built above, which the
                        // anonymous class captures because it is never reassigned.
                        RelativeLayout temp_rl=rl;

                        HelpTableRow next_cell=(HelpTableRow)temp_rl.findViewWithTag(index+1);

                        // If no row has that tag, the tap changes nothing.
                        if (next_cell != null) {
                            // A hidden answer is shown and the question's icon is switched to the
                            // down image via change_arrow(false). A visible answer is hidden and
                            // the up image restored via change_arrow(true).
                            if (next_cell.getVisibility() == View.GONE) {
                                cell.change_arrow(false);
                                next_cell.setVisibility(View.VISIBLE);
                            } else {
                                cell.change_arrow(true);
                                next_cell.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }

            i++;
        }

        // The row container fills the scrolling frame, is pushed down by the header height, and
        // gets a scaled bottom margin. For example, pos_scale 3 gives a 450 px bottom margin.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.topMargin=shift_top;
        fl.bottomMargin=(int)(150f*pos_scale);
        rl.setLayoutParams(fl);
        rl.setBackgroundColor(Color.BLACK);



        // table_entity is the frame inside scrollView1, so the rows scroll while the header and
        // title added to root_view do not.
        table_entity.addView(rl);


    }
    /**
     * Builds the how-to list with the same stacking and toggling as the FAQ list, but with 17 rows
     * of three kinds: headings, hidden descriptions, and two hidden link rows (indices 7 and 8)
     * that open a detail page.
     */
    private void do_layout_howto(){

        ScrollView scroll=(ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout table_entity=(FrameLayout)scroll.findViewById(R.id.setting_table_frame);

        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        int padding=80;
        padding=CommonMethod.px2dip(getActivity(),padding);
        Log.v(TAG,"padding "+String.valueOf(padding));

        String set_table_title=resource.getString(R.string.setting_table_howto);

        TextView text = new TextView(getActivity());
        text.setTextColor(Color.parseColor("#41413f"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setTypeface(null, Typeface.BOLD);
        text.setText(set_table_title);

        // Unlike the FAQ title, this title wraps its content width. It has the same scaled
        // margins.
        RelativeLayout.LayoutParams rll= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rll.topMargin=(int)(25f*pos_scale);
        rll.leftMargin=(int)(22f*pos_scale);
        text.setLayoutParams(rll);
        root_view.addView(text);

        RelativeLayout rl=new RelativeLayout(getActivity());

        int i=0;

        // Indices 0 to 16. Headings sit at 0, 2, 4, 6, 9, 11, 13 and 15. Descriptions sit at 1, 3,
        // 5, 10, 12, 14 and 16. The two link rows, 7 and 8, sit under heading 6, so parity alone
        // does not tell the kind.
        while(i<17) {
            HelpTableRow cell=new HelpTableRow(getActivity());
            cell.setId(i+1);
            cell.setTag(i+1);
            String txt="";

            RelativeLayout.LayoutParams rll1= new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(i>0) rll1.addRule( RelativeLayout.BELOW, i);

            cell.setLayoutParams(rll1);

            // Per-row flags set by the switch: isClose marks rows that start hidden, and isNext
            // marks rows that navigate away. Rows 7 and 8 set both.
            boolean isClose=false;
            boolean isNext=false;

            // Same pattern as the FAQ switch: a fallback text first, then the string resource when
            // resources exist. Cases that set isClose hold description or link texts.
            switch (i) {
                case 0:
                    txt="クーポン";
                    HowtoUseData howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_coupon_title);
                    }
                    break;
                case 1:
                    isClose=true;
                    txt="お店で使えるお得なクーポンが配信されます。";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_coupon_text);
                    }
                    break;
                case 2:
                    txt="ニュース";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_news_title);
                    }
                    break;
                case 3:
                    isClose=true;
                    txt="お店からのお知らせが配信されます。セールなどのタイムリーな情報など、確認出来ます。";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_news_text);
                    }
                    break;
                case 4:
                    txt="メニュー";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_menu_title);
                    }
                    break;
                case 5:
                    isClose=true;
                    txt="お店の商品やサービスなどを確認出来ます。";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_menu_text);
                    }
                    break;
                case 6:
                    txt="来店履歴";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_history_title);
                    }
                    break;
                case 7:
                    isClose=true;
                    isNext=true;
                    txt="次回来店予定とは";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_history_reserve_text);
                    }
                    break;
                case 8:
                    isClose=true;
                    isNext=true;
                    txt="タイムラインとは";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_history_timeline_text);
                    }
                    break;
                case 9:
                    txt="お友達に紹介";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_introduce_title);
                    }
                    break;
                case 10:
                    isClose=true;
                    txt="お友達にご紹介してスタンプをGET!\nお友達がこのアプリをインストールして、あなたの紹介番号を入力した時点でスタンプをプレゼント！\n※スタンププレゼントは、お一人10人までとなります。";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_introduce_text);
                    }
                    break;
                case 11:
                    txt="スタンプ";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_stamp_title);
                    }
                    break;
                case 12:
                    isClose=true;
                    txt="スタンプを貯めてお得なクーポンをGETしよう!クーポンは、来店時に係員までご提示下さい。";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_stamp_text);
                    }
                    break;
                case 13:
                    txt="設定";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_setting_title);
                    }
                    break;
                case 14:
                    isClose=true;
                    txt="誕生日を登録することで、誕生日の月に素敵なクーポンをプレゼント!\nその他、通知設定やよくある質 問、アプリの使い方などがご確認頂けます。";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_setting_text);
                    }
                    break;
                case 15:
                    txt="アクセス";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_access_title);
                    }
                    break;
                case 16:
                    isClose=true;
                    txt="店舗の住所や電話番号などの店舗情報を確認出来ます。";
                    howto_list=root.howto_list;
                    if(resource!=null){
                        txt=resource.getString(R.string.howto_access_text);
                    }
                    break;
            }
            // The boolean overload turns the flags into a row code: 21 for link rows, 0 for
            // headings and 1 for descriptions. Row styling here therefore follows the flags, not
            // the parity of i.
            rl.addView(cell.create_table_row(isClose,txt,isNext));

            // Every isClose row starts hidden, including both link rows, because isNext is only
            // ever set together with isClose.
            if(isClose){
                //説明セルは初期状態では非表示にする
                cell.setVisibility(View.GONE);
            }else if(!isNext){
                Log.d(TAG,String.valueOf(i+1));
                //項目セルのタップで直下の説明セルを開閉する
                final int index=i+1;
                cell.setOnClickListener ( new OnClickListener (){
                    @Override
                    public void onClick( View v ){
                        HelpTableRow cell=(HelpTableRow)v;

                        RelativeLayout temp_rl=rl;

                        HelpTableRow next_cell=(HelpTableRow)temp_rl.findViewWithTag(index+1);

                        if (next_cell != null) {
                            if (next_cell.getVisibility() == View.GONE) {
                                cell.change_arrow(false);
                                next_cell.setVisibility(View.VISIBLE);
                            } else {
                                cell.change_arrow(true);
                                next_cell.setVisibility(View.GONE);
                            }
                            //来店履歴セルの場合は、そのさらに下のセルも開閉する
                            if (index == 7) {
                                Log.d(TAG,"isHistory oen");
                                HelpTableRow history_cell = (HelpTableRow) temp_rl.findViewWithTag(index + 2);
                                if (history_cell.getVisibility() == View.GONE) {
                                    Log.d(TAG,"isHistory oen");
                                    history_cell.setVisibility(View.VISIBLE);
                                } else {
                                    Log.d(TAG,"isHistory close");
                                    history_cell.setVisibility(View.GONE);
                                }
                            }

                        }

                    }
                });
            }
            // Link rows get a navigation handler instead of a toggle. They can only be tapped
            // after heading 6 has made them visible.
            if(isNext){
                //詳細ページへ移動するセル
                final int index=i+1;
                cell.setOnClickListener ( new OnClickListener (){
                    @Override
                    public void onClick( View v ){
                        Bundle bundle=new Bundle();
                        if(index==8){
                            //予約
                            bundle.putInt("SETTING_ID",0);
                        }else{
                            bundle.putInt("SETTING_ID",1);
                        }
                        // listener is inherited from AbstractCommonFragment. The call passes this
                        // screen's TAG, the action name "move_setting_detail", and the bundle
                        // carrying SETTING_ID.
                        listener.move_page(TAG,"move_setting_detail", bundle );
                    }
                });
            }

            i++;
        }

        // Same placement as the FAQ table: fills the scrolling frame, sits below the header by
        // shift_top, and has a scaled bottom margin.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fl.topMargin=shift_top;
        fl.bottomMargin=(int)(150f*pos_scale);
        rl.setLayoutParams(fl);
        rl.setBackgroundColor(Color.BLACK);



        table_entity.addView(rl);


    }



    /**
     * One row of either list. It is a non-static inner class, so it reads root and setting_id from
     * the fragment. create_table_row fills it with children, and the arrow field is kept so
     * change_arrow can swap the icon later.
     */
    private class HelpTableRow extends FrameLayout {
        /**
         * Set on every create_table_row call, but added to the row only for heading and link rows.
         */
        ImageView arrow;
        public HelpTableRow(Context context) {
            super(context);

        }

        /**
         * Maps how-to flags to a row code: link rows become 21, headings 0 and descriptions 1. 21
         * is odd, so in how-to mode a link row gets the same text width as a description but the
         * link background and arrow.
         */
        private FrameLayout create_table_row(boolean isAnswer,String txt,boolean isHistory){
            if(isHistory) return create_table_row(21,txt);
            else if(!isAnswer) return create_table_row(0,txt);
            else return create_table_row(1,txt);
        }
        /**
         * For FAQ rows index is the loop position, so parity gives the kind directly. Even codes
         * get the question background with an arrow. 21 gets the link background with a right
         * arrow. Other odd codes get a white background with reddish text.
         */
        private FrameLayout create_table_row(int index,String txt){

            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            ImageView image=null;
            Bitmap bmp=null;

            // FAQ answers also get an answer icon, sized to its bitmap and placed at scaled
            // offsets 35 left and 20 top. The answer text below is shifted right to clear it.
            if (setting_id==0 && index % 2 != 0) {
                File setting_faq_icon_a = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "setting/setting_faq_icon_a.png");
                bmp = BitmapFactory.decodeFile(setting_faq_icon_a.getAbsolutePath());

                if (root.getIMAGE_SCALE() != 1) {
                    bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
                }

                image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageBitmap(bmp);

                FrameLayout.LayoutParams tr = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                tr.topMargin = (int) (20f * pos_scale);
                tr.leftMargin = (int) (35f * pos_scale);

                image.setLayoutParams(tr);

                this.addView(image);

            }
            TextView text = new TextView(getActivity());
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setTypeface(null, Typeface.BOLD);

            // The first argument adds 1.2 px and the second multiplies the line height by 1.2.
            text.setLineSpacing(1.2f,1.2f);
            text.setTextColor(Color.parseColor("#5b5b5a"));
            text.setText(txt);



           FrameLayout.LayoutParams tr;
            // Text width and left margin by row kind: FAQ answers use 73% of the device width at
            // margin 90; how-to odd rows (descriptions and code 21) use 85% at margin 50; all even
            // rows use 83% at margin 30. For example, a 1000 px device width gives 730, 850 and
            // 830 px.
            if (setting_id==0 && index % 2 != 0) {
                tr = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.73), FrameLayout.LayoutParams.WRAP_CONTENT);
                tr.leftMargin = (int) (90f * pos_scale);
            }else if (setting_id==1 && index % 2 != 0) {
                tr = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.73), FrameLayout.LayoutParams.WRAP_CONTENT);
                tr = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
                tr.leftMargin = (int) (50f * pos_scale);
            }else {
                tr = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.83), FrameLayout.LayoutParams.WRAP_CONTENT);
                tr.leftMargin = (int) (30f * pos_scale);
            }

            // The scaled top and bottom margins around wrapping text are what give each row its
            // height.
            tr.topMargin = (int) (20f * pos_scale);
            tr.gravity = Gravity.CENTER_VERTICAL;
            tr.bottomMargin = (int) (20f * pos_scale);
            this.addView(text,tr);

            //▼画像生成(セルの状態によって変わる)
            File setting_faq_icon_up= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "setting/setting_faq_icon_up.png");
            bmp = BitmapFactory.decodeFile(setting_faq_icon_up.getAbsolutePath());

            if(root.getIMAGE_SCALE()!=1){
                bmp= CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
            }

            arrow = new ImageView(getActivity());
            arrow.setScaleType(ImageView.ScaleType.CENTER);
            arrow.setImageBitmap(bmp);


            // Link rows: the history cell image becomes the background, and the arrow shows the
            // how-to arrow image, centred vertically at the right edge.
            if(index==21){
                File setting_table_history_cell= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "setting/setting_table_history_cell.png");
                bmp = BitmapFactory.decodeFile(setting_table_history_cell.getAbsolutePath());
                Drawable d_setting_table_history_cell = new BitmapDrawable(getResources(), bmp);
                // View.setBackground exists only from API 16, JELLY_BEAN, so older devices use the
                // deprecated setBackgroundDrawable.
                if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN){
                    // 非推奨のメソッドを利用
                    setBackgroundDrawable(d_setting_table_history_cell);
                } else {
                    // 新しいメソッドを利用する
                    setBackground(d_setting_table_history_cell);
                }

                //▼画像生成(セルの状態によって変わる)
                File setting_howto_arrow= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "setting/setting_howto_arrow.png");
                bmp = BitmapFactory.decodeFile(setting_howto_arrow.getAbsolutePath());

                if(root.getIMAGE_SCALE()!=1){
                    bmp= CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
                }
                arrow.setImageBitmap(bmp);

                FrameLayout.LayoutParams tr1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tr1.gravity=Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                tr1.rightMargin=(int)(25f*pos_scale);

                this.addView(arrow,tr1);
            }else if(index%2==0){
                File setting_table_question_cell= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "setting/setting_table_question_cell.png");
                bmp = BitmapFactory.decodeFile(setting_table_question_cell.getAbsolutePath());
                Drawable d_setting_table_question_cell = new BitmapDrawable(getResources(), bmp);
                if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN){
                    // 非推奨のメソッドを利用
                    setBackgroundDrawable(d_setting_table_question_cell);
                } else {
                    // 新しいメソッドを利用する
                    setBackground(d_setting_table_question_cell);
                }
                FrameLayout.LayoutParams tr1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tr1.gravity=Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                tr1.rightMargin=(int)(25f*pos_scale);

                this.addView(arrow,tr1);


            }else{

                this.setBackgroundColor(Color.WHITE);
                text.setTextColor(Color.parseColor("#c86b67"));
            }

            // Returns the row itself, which is why callers add the return value directly to the
            // container.
            return this;
        }
        /**
         * true loads the up image and false the down image. The toggle handlers pass false when
         * they expand a row. The file is reloaded and rescaled on every call, and invalidate()
         * asks the icon to redraw.
         */
        private void change_arrow(boolean isOpen){
            File setting_faq_icon;
            Bitmap bmp;
            if(isOpen){
                setting_faq_icon= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "setting/setting_faq_icon_up.png");
            }else{
                setting_faq_icon= new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common()+ "setting/setting_faq_icon_down.png");
            }
            bmp = BitmapFactory.decodeFile(setting_faq_icon.getAbsolutePath());
            if(root.getIMAGE_SCALE()!=1){
                bmp= CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
            }
            arrow.setImageBitmap(bmp);
            arrow.invalidate();
        }
    }


    /**
     * TableLayoutのLayoutParamsを作成する
     *
     * @param w 幅(未使用)
     * @param h 高さ(未使用)
     * @return 縦横ともMATCH_PARENTのLayoutParams
     */
    private TableLayout.LayoutParams createParam(int w, int h) {
        TableLayout.LayoutParams tl = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);

        return tl;
    }

}
