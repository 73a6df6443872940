/*
 * Shows a scrolling timeline of dated entries in a GridView. Each row draws a date marker on the
 * left, then either a plain user comment with an edit button or an operator speech balloon, and
 * under that up to four photos fetched by ID. The fragment shows a spinner when it is created and
 * inflates and backgrounds its root view once. It then builds the grid from a worker thread that
 * waits 400 ms and posts do_layout to the UI thread; onResume repeats this when the activity's
 * isRemove flag is set. GridAdapter gives each recycled row one TimeLineFrame built by
 * create_base, then reshapes it for each position with update_date, update_user or update_manage
 * and set_image, and photos arrive later through img_callback.
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.TimeLineDataList.TimeLineData;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 *
 * 説明：タイムライン詳細画面フラグメントクラス<br>
 *
 */
public class TimelineDetailFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Inflated once and kept, so a later onCreateView returns the same tree. onDestroy nulls it,
     * and the delayed layout runnable checks that before it touches any view.
     */
    RelativeLayout root_view;
    /**
     * Host activity, assigned in onCreate only when there is no saved state. It supplies the scale
     * factors, device width, timeline data, spinner, navigation and footer that every other method
     * here reads.
     */
    RootActivityImpl root;
    /**
     * Activity resources, captured together with root. They wrap decoded bitmaps and load the line
     * drawable and the install text.
     */
    Resources resource;
    /**
     * One frame per timeline entry, rebuilt by each do_layout run. GridAdapter.getCount returns
     * its size, so it has to be filled before the adapter is attached to the grid.
     */
    private List<TimeLineFrame> timelineList = new ArrayList<TimeLineFrame>();
    TimeLineData timeline = null;
    EditText comment;
    String timeline_date;
    int timeline_id;
    PalletImageData img_get;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used both as the log tag and as the sender name in every listener event and page move
        // made from this fragment and its inner classes.
        TAG = "TimelineDetailFragment";
        // Setup runs only on a fresh creation; when state is restored, this method leaves root and
        // resource unassigned.
        if(savedInstanceState == null)
        {
            root = (RootActivityImpl)this.getActivity();
            resource = (Resources)(this.getActivity().getResources());
            //スピナー表示
            root.isSpinner = true;
            // The spinner flag and the spinner display are set together here and cleared together
            // at the end of do_layout. The spinner therefore covers the 400 ms wait plus the
            // layout pass.
            root.show_spinner(true);
            //未読タイムラインのクリア
            if(root.user_data.getUnread_Timeline_List() != null && root.user_data.getUnread_Timeline_List().size() != 0)
            {
                //未読リストを消去する
                listener.send_event(TAG, "update_unread_timeline", null);
            }
            Log.d(TAG, "Fragment-onCreate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view kept from an earlier call is reused rather than inflated again. It is first
        // detached from its old parent, because Android will not add a view that already has a
        // parent.
        if(root_view != null)
        {
            //再表示時処理
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if(parent != null) {
                parent.removeView(root_view);
            }
        }
        else
        {
            // When there is a saved state and no kept view, nothing is inflated and null is
            // returned.
            if(savedInstanceState == null)
            {   //初回表示時処理
                //xmlレイアウトからビューを取得
                root_view = (RelativeLayout) this.getActivity().getLayoutInflater().inflate(R.layout.fragment_timeline_detail, null);
                //背景
                File timeline_bg = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_bg.png" );
                // The background is read from a file under the common asset path rather than from
                // a packaged resource, and it is decoded at full size without scaling.
                Bitmap bmp = BitmapFactory.decodeFile(timeline_bg.getAbsolutePath());
                Drawable drawable = new BitmapDrawable(resource, bmp);
                // setBackground exists only from API 16 on, so older versions use
                // setBackgroundDrawable. The same version split appears at every background
                // assignment in this file.
                Integer ver = android.os.Build.VERSION.SDK_INT;
                if (ver < 16) {
                    root_view.setBackgroundDrawable(drawable);
                } else {
                    root_view.setBackground(drawable);
                }

                //遷移アニメーションを考慮（スレッド処理要）
                Thread thread = new Thread(this);
                // Layout is handed to run() on a worker thread that waits before posting to the UI
                // thread, so the grid is built after the screen transition rather than during it.
                thread.start();
            }
        }

        // Null when a saved state exists and no view was kept from an earlier call.
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //再表示時処理
        if(root != null && root.isRemove == true)
        {
            // isRemove marks that the screen was taken off and is being shown again. Restarting
            // the delayed layout rebuilds the grid from the current root.timeline_list, and
            // clearing the flag stops later resumes from rebuilding again.
            Thread thread = new Thread(this);
            thread.start();
            root.isRemove = false;;
        }
        Log.d(TAG, "onResume");

        // Runs on every resume, not only the first. Coming back from the editor or the how-to page
        // therefore restores this screen's navigation and footer.
        if(root != null)
        {
            //画面遷移終了
            root.move_end();
            //ナビゲーションの設定（共通）
            if(root.fragment_navigation != null)
            {
                // The left slot gets code 1 for both image and action, and the right slot gets
                // code 2. The navigation fragment decides what these codes mean.
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            //フッター送信データリセット
            if(root.fragment_footer != null)
            {
                // The footer state is reset and the footer is hidden, because this screen shows no
                // footer.
                root.fragment_footer.reset_state();
                root.show_footer(false);
        	}
        }

    }

    @Override
    public void onDestroy() {
        //リスト破棄
        if(timelineList != null)
        {
            // After destruction the list reference is null. do_layout checks for null before
            // clearing it and then assigns a new list.
            timelineList.clear();
            timelineList = null;
        }

        //ビュー破棄
        if(root_view != null)
        {
            // Removing all children drops the row views and their bitmaps from the tree. Nulling
            // root_view is what the pending UI runnable in run() checks so that it skips layout
            // after destruction.
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    /**
     * 説明：スレッド実行<br>
     * 400ミリ秒待ってからUIスレッドでレイアウトを行う<br>
     */
    @Override
    public void run() {
        try
        {
            // The fixed 400 ms sleep happens on the worker thread, so the UI thread stays free
            // while the transition animates.
            Thread.sleep(400);
            // Views may be changed only on the main thread, so the layout work is posted to a
            // Handler bound to the main Looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                public void run(){
                    // The fragment can be destroyed during the 400 ms wait. onDestroy then nulls
                    // root_view, and returning here skips the layout.
                    if(root_view == null)
                    {
                        return;
                    }
                    //レイアウト対応
                    do_layout();
                    //イメージ背景対応
                    ImageView image = (ImageView) root_view.findViewById(R.id.imageView1);
                    // imageView1 stays hidden until the grid is ready and is then shown with a
                    // left margin of 105 scaled units. When window scale times image scale is 1.5,
                    // that margin is 157 px.
                    image.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layout.leftMargin = (int)(105 * (root.getWINDOW_SCALE() * root.getIMAGE_SCALE()));
                    image.setLayoutParams(layout);

                    //GA送信
                    root.send_ga_screen(getActivity().getString(R.string.ga_timeline));
                }
            });
        }
        catch(Exception ex)
        {
            // Only the sleep and the post are covered here. The posted runnable runs later,
            // outside this try.
            ex.printStackTrace();
        }
    }

    /**
     * 説明：レイアウト描画<br>
     * @param なし<br>
     * @return なし<br>
     */
    private void do_layout() {
        //グリッド
        GridView gridview = (GridView) root_view.findViewById(R.id.gridView1);
        // Removes the grid's own background so the root view's timeline background shows through
        // behind the rows.
        Integer ver = android.os.Build.VERSION.SDK_INT;
        if(ver < 16){
            gridview.setBackgroundDrawable(null);
        }else{
            gridview.setBackground(null);
        }
        //グリッドアダプター作成
        //リストクリア
        if(timelineList != null && timelineList.size() > 0)
        {
            timelineList.clear();
        }
        //タイムラインリスト生成
        timelineList = new ArrayList<TimeLineFrame>();
        //タイムライン生成
        boolean isFirst = false;
        // Date of the previous entry in list order, used to decide whether the current entry
        // starts a new day.
        Date pre_date = null;
        // Each entry in root.timeline_list gets exactly one frame, in list order. That order
        // decides which entry is the lead and where date circles appear.
        for(TimeLineData timeline : root.timeline_list.getTimeline_Data()) {
            TimeLineFrame tf = new TimeLineFrame(this.getActivity());
            new FrameLayout(this.getActivity());

            //日付比較（前のタイムラインと異なる場合、日付を表示）初回の場合はつける
            boolean isDate = false;
            // The first entry always shows its date. Later entries show it only when check_date
            // finds a different calendar day from the entry before.
            if(pre_date == null)
            {
                isDate = true;
            }
            else
            {
                isDate = check_date(pre_date, timeline.getTimeLine_Date());
            }
            pre_date = timeline.getTimeLine_Date();

            // isFirst starts false, so the first entry always goes through create_manage as the
            // lead, whatever its type. After that, "user" entries get the user layout and all
            // others get the operator balloon. For types [other, "user", "user"] this gives lead,
            // user, user; for ["user", "user"] the first one still becomes the lead operator
            // frame.
            if (isFirst == true && timeline.getTimeLIne_Type().equals("user")) {
                //ユーザーコメント作成
                tf.create_user(timeline, isDate);
            } else {
                //運営コメント作成
                tf.create_manage(timeline, isFirst, isDate);
                // Set after every operator frame, but only the first assignment changes its value.
                isFirst = true;
            }
            // Frames are added in the same order as root.timeline_list. getView relies on this
            // because it indexes both lists by the same position.
            timelineList.add(tf);
        }

        // getCount reads the timelineList field, which was reassigned just above, so the grid sees
        // the size of the rebuilt list.
        GridAdapter adapter = new GridAdapter( this.getActivity(), R.layout.grid_layout, timelineList );

        //グリッドビューにアダプタを設定
        gridview.setAdapter(adapter);

        //スピナー非表示
        root.isSpinner = false;
        // Clears the spinner started in onCreate. This is reached only after the adapter has been
        // set.
        root.show_spinner(false);
    }

    /**
     * 説明：日付チェック<br>
     * 前のタイムラインの日付と現在のものをチェックする<br>
     * 一致していた場合は日付を表示しない<br>
     */
    private boolean check_date(Date base, Date comp) {
        //日付単位の比較のため、日付文字列同士を比較する
        SimpleDateFormat sdf;
        // Locale.toString() gives tags such as "ja_JP", so contains("ja") matches every Japanese
        // tag, while "zh_TW" must match exactly. Other Chinese locales therefore fall to the
        // month-first default.
        if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
            //日本語・中国語の場合
            sdf = new SimpleDateFormat("yyyy/MM/dd");
        } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
            //タイ語・ベトナム語の場合
            sdf = new SimpleDateFormat("dd/MM/yyyy");
        }else{
            //その他の場合
            sdf = new SimpleDateFormat("MM/dd/yyyy");
        }
        // Both dates are formatted to the day, which drops the time. Entries at 09:00 and 21:00 on
        // the same day give equal strings and false; 23:59 and 00:01 of the next day differ and
        // give true.
        String base_str = sdf.format(base);
        String comp_str = sdf.format(comp);
        // True means the day changed, so the caller shows the date circle for the later entry.
        return !base_str.equals(comp_str);
    }

    /**
     * 説明：表示アダプタークラス<br>
     * GridView表示のためのアダプタークラス（ViewHolder対応）<br>
     */
    class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int layoutId;

        public GridAdapter(Context context, int layoutId, List<TimeLineFrame> imgList ) {
            // The inflater comes from the context's LAYOUT_INFLATER_SERVICE and is used by getView
            // to inflate timeline_layout rows.
            inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            this.layoutId = layoutId;
        }

        //すべてのデータ数を取得
        @Override
        public int getCount() {
            // The count is the size of the fragment's current frame list, so it tracks each
            // do_layout rebuild.
            return timelineList.size();
        }

        //未使用（常にnull）
        @Override
        public Object getItem( int position ) {
            return null;
        }

        //未使用（常に0）
        @Override
        public long getItemId( int position ) {
            return 0;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            try
            {
                // Positions past the end of root.timeline_list skip all binding, and the
                // convertView is returned as it was given.
                if(position < root.timeline_list.getTimeline_Data().size())
                {
                    Log.v(TAG, "position " + String.valueOf(position));
                    //日付比較（前のタイムラインと異なる場合、日付を表示）初回の場合はつける
                    TimeLineFrame frame = timelineList.get(position);
                    TimeLineData timeline = root.timeline_list.getTimeline_Data().get(position);
                    ViewHolder holder;
                    // A new row inflates timeline_layout and builds a complete TimeLineFrame with
                    // create_base. That creates every optional piece once: lead background and
                    // line, date circle, text, both buttons and the photo grid. Recycled rows
                    // reuse the frame and only change content and visibility.
                    if ( convertView == null ) {
                        convertView = inflater.inflate( R.layout.timeline_layout, null );
                        //ViewHolderクラスを生成、決定（ビューを決定）
                        holder = new ViewHolder();
                        holder.frame = (FrameLayout)convertView.findViewById( R.id.timeline_frame );
                        //TimeLineFrameを生成する
                        holder.tf = new TimeLineFrame(getActivity());
                        // create_base takes its first text and date from the entry at this
                        // position. The update calls below then overwrite them for whichever
                        // position the row is bound to.
                        holder.tf.create_base(timeline);
                        // The frame's date column and comment part are attached straight to the
                        // row's FrameLayout, not the TimeLineFrame itself, so the TimeLineFrame
                        // only carries them.
                        holder.frame.addView(holder.tf.date_frame);
                        holder.frame.addView(holder.tf.comment_layout);
                        // Storing the holder on the row view lets a recycled convertView lead back
                        // to its TimeLineFrame without searching again.
                        convertView.setTag( holder );
                    }
                    else
                    {
                        //ViewHolderを取得
                        holder = (ViewHolder)convertView.getTag();
                    }

                    //日付チェック
                   Date pre_date = null;
                    if (position > 0) {
                        TimeLineData pre = root.timeline_list.getTimeline_Data().get(position - 1);
                        pre_date = pre.getTimeLine_Date();
                    }

                    boolean isDate = false;
                    boolean isFirst = true;
                    // These are the same rules as in do_layout. Position 0 is the lead entry
                    // (isFirst false) and always shows its date; later positions show a date only
                    // when check_date finds a different day from position - 1.
                    if(position == 0)
                    {
                        isDate = true;
                        isFirst = false;
                    }
                    else
                    {
                        TimeLineData pre = root.timeline_list.getTimeline_Data().get(position - 1);
                        pre_date = pre.getTimeLine_Date();
                        isDate = check_date(pre_date, timeline.getTimeLine_Date());
                    }

                    //日付セット・初回設定
                    holder.tf.update_date(timeline, isDate, isFirst);
                    //コメント更新
                    if (isFirst == true && timeline.getTimeLIne_Type().equals("user")) {
                        //ユーザーコメント作成
                        holder.tf.update_user(timeline, isDate);
                    } else {
                        //運営コメント作成
                        holder.tf.update_manage(timeline, isFirst, isDate);
                    }

                    //イメージ更新
                    holder.tf.set_image(timeline);
                }
            }
            catch(Exception ex)
            {
                // A failure while building or updating a row is printed, and the row view is
                // returned in whatever state it reached.
                ex.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * 説明：Viewホルダークラス（GridView用）<br>
     * 取得済みのviewを持っておく<br>
     */
    class ViewHolder {
        /**
         * FrameLayout from timeline_layout that holds this row's date column and comment part.
         */
        FrameLayout frame;
        /**
         * Frame whose views are reconfigured each time the row is bound to a new position.
         */
        TimeLineFrame tf;
    }


    /**
     * 説明：タイムラインフレームクラス<br>
     * タイムライン1つ分の表示を担当<br>
     */
    private class TimeLineFrame extends FrameLayout implements PalletImageData.OnPalletImageDataCallbackListener {
        /**
         * Entry currently shown. The edit-button listeners read this field at click time instead
         * of capturing an entry, so they send the ID and date of the entry last passed to
         * create_base, create_user, create_manage or update_user.
         */
        private TimeLineData timeline;
        /**
         * Left-hand date column holding the lead background, lead line, date circle, day and year
         * texts, and the small point. It is created in the constructor so every create_ method can
         * add to it.
         */
        private FrameLayout date_frame;
        private ImageView date_circle;
        private TextView date_txt;
        private TextView year_txt;
        private TextView comment;
        private ImageButton btn_comment;
        private ImageButton btn_first;
        private ImageView first_line;
        private ImageView first_bg;
        /**
         * Small dot shown in place of the date circle when an entry falls on the same day as the
         * one before it.
         */
        private ImageView date_point;
        /**
         * Two horizontal rows of two photo cells each. A row is GONE when both of its image IDs
         * are zero.
         */
        private LinearLayout top_imgframe, bottom_imgframe;
        /**
         * Vertical container holding the comment frame and then the photo grid below it.
         */
        private LinearLayout comment_layout;
        private ImageView img_top_left, img_top_right, img_bottom_left, img_bottom_right;
        /**
         * Image fetcher with this frame registered as its listener. Every request made in
         * set_image is answered through img_callback.
         */
        private PalletImageData img_get;
        /**
         * IDs last requested for each of the four cells. They start at -1, and requests are made
         * only for positive IDs, so -1 never matches a reply's tag in img_callback.
         */
        int update_top_left = -1;
        int update_top_right = -1;
        int update_bottom_left = -1;
        int update_bottom_right = -1;

        public TimeLineFrame(Context context) {
            super(context);
            // Each frame creates its own fetcher and binds it before any request is made, so
            // replies reach only the frame that asked.
            img_get = new PalletImageData(getActivity());
            img_get.setOnPalletImageDataCallbackListener(this);
            date_frame = new FrameLayout(getActivity());
        }

        /**
         * Builds every piece that any row variant can need, with the lead and how-to items
         * included, so the adapter can switch one recycled frame between user, operator and lead
         * layouts by visibility alone.
         */
        public void create_base(TimeLineData timeline) {
            this.timeline = timeline;
            // pos_scale is window scale times image scale. Every margin below is a design unit
            // multiplied by it; for example 90 becomes 135 px at a scale of 1.5.
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            int shift_y = 20;
            int dips = 0;
            File timeline_bg = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_bg.png" );
            Bitmap bmp = BitmapFactory.decodeFile(timeline_bg.getAbsolutePath());
            // File assets are resized only when the image scale is not exactly 1, and both sides
            // are multiplied by the same factor.
            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, (int) (bmp.getWidth() * root.getIMAGE_SCALE()), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            //最初の丸背景
            first_bg = new ImageView(getActivity());
            first_bg.setImageBitmap(bmp);
            first_bg.setScaleType(ImageView.ScaleType.CENTER);
            // The background is a 60dp square converted to pixels through display density, for
            // example 120 px at density 2. The negative top margin starts it 10 scaled units above
            // the row.
            dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams lp_first_bg = new FrameLayout.LayoutParams(dips, dips);
            lp_first_bg.gravity = Gravity.TOP;
            lp_first_bg.topMargin = -(int) (10 * pos_scale);
            first_bg.setLayoutParams(lp_first_bg);
            date_frame.addView(first_bg);

            //最初の線
            bmp = BitmapFactory.decodeResource(resource, R.drawable.timeline_line);
            // timeline_line is a packaged drawable, unlike the file-based assets. Only its height
            // is scaled, so its width stays as decoded.
            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth(), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            first_line = new ImageView(getActivity());
            first_line.setAdjustViewBounds(false);
            first_line.setImageBitmap(bmp);
            // The line is 30dp tall and sits 90 units down and 87 units right, under the lead
            // background.
            dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams lp_first_line = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dips);
            lp_first_line.gravity = Gravity.TOP;
            lp_first_line.topMargin = (int) (90 * pos_scale);
            lp_first_line.leftMargin = (int) (87 * pos_scale);
            first_line.setLayoutParams(lp_first_line);
            date_frame.addView(first_line);

            //日付部分 作成
            create_date_circle(timeline, false);

            //コメント部分 作成
            comment_layout = new LinearLayout(getActivity());
            comment_layout.setTag("COMMENT_LAYOUT");
            comment_layout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout frame = new FrameLayout(getActivity());

            //6dp
            int six_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getActivity().getResources().getDisplayMetrics());

            comment = new TextView(getActivity());
            // Text size is 12 times the image scale in scaled pixels, truncated to an int. A scale
            // of 1.3 gives 15 and a scale of 1.0 gives 12.
            comment.setTextSize((int)(12 * root.getIMAGE_SCALE()));
            // setLineSpacing adds 1.2 px and multiplies the line height by 1.2.
            comment.setLineSpacing(1.2f, 1.2f);
            comment.setTextColor(Color.parseColor("#58585a"));
            comment.setPadding(0, 0, (int) (30 * pos_scale), 0);
            // The comment text is 210dp wide. Its top margin uses shift_y of 20 units here;
            // create_user and update_user move it further down when a date is shown.
            dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getActivity().getResources().getDisplayMetrics());
            comment.setText(timeline.getTimeLine_Comment());
            FrameLayout.LayoutParams lp_comment = new FrameLayout.LayoutParams(dips, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_comment.gravity = Gravity.TOP;
            lp_comment.topMargin = (int) ((shift_y) * pos_scale);
            comment.setLayoutParams(lp_comment);
            frame.addView(comment);

            //フレームのレイアウト
            FrameLayout.LayoutParams lp_frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp_frame.gravity = Gravity.TOP;
            // Leaves 50 scaled units between the comment frame and the photo grid appended after
            // it.
            lp_frame.bottomMargin = (int) (50 * pos_scale);
            frame.setLayoutParams(lp_frame);

            //ユーザーコメント作成ボタン
            bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_icon_write.png").getAbsolutePath());

            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, (int) (bmp.getWidth() * root.getIMAGE_SCALE()), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            // The edit button is a 30dp square at the top right, 10 units from the edge and level
            // with the text. No click listener is set here; update_user attaches one when the row
            // is bound.
            dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
            btn_comment = new ImageButton(getActivity());
            Integer ver = android.os.Build.VERSION.SDK_INT;
            if(ver < 16){
                btn_comment.setBackgroundDrawable(null);
            }else{
                btn_comment.setBackground(null);
            }
            btn_comment.setAdjustViewBounds(false);
            btn_comment.setImageBitmap(bmp);
            FrameLayout.LayoutParams lp_btn_comment = new FrameLayout.LayoutParams(dips, dips);
            lp_btn_comment.gravity = Gravity.RIGHT | Gravity.TOP;
            lp_btn_comment.topMargin = (int) ((shift_y) * pos_scale);
            lp_btn_comment.rightMargin = (int) (10 * pos_scale);
            btn_comment.setLayoutParams(lp_btn_comment);
            frame.addView(btn_comment);

            int dp_240 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getActivity().getResources().getDisplayMetrics());
            //layout全体（inputframeの親）※タイムライン説明パターン
            FrameLayout.LayoutParams lp_key = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.659), RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_key.gravity = Gravity.TOP;
            lp_key.leftMargin = (int) (215 * pos_scale);
            // pos estimates the usable line width in pixels: 69% of the device width minus the
            // balloon's left and right padding of 40 and 15 units. font is 12dp in pixels, so pos
            // / font is characters per line. For width 1080, pos_scale 1.5 and density 3: 745 -
            // (60 + 22) = 663, and 663 / 36 = 18 per line.
            int pos = (int) (root.getDEVICE_WIDTH() * 0.69) - ((int) (40 * pos_scale) + (int) (15 * pos_scale));
            int font = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getActivity().getResources().getDisplayMetrics());
            String txt = resource.getString(R.string.timeline_install_txt);
            // Number of full lines the text fills. With 40 characters at 18 per line, line is 2.
            int line = (int)(txt.length() / (pos / font));
            int length = txt.length();
            int gap = 0;
            // Checks the last character of each estimated line. When it is 。 or 、, gap grows by 2,
            // which moves every later boundary two characters on. With 18 per line and 。 at index
            // 17, gap becomes 2 and the next check is at index 37.
            for(int count = 1; (pos / font) * count + gap < length; count++)
            {
                String st = txt.substring((pos / font) * count + gap - 1, (pos / font) * count + gap);
                if(st.equals("。") || st.equals("、"))
                {
                    //句読点
                    gap += 2;
                }
            }
            // Characters left on the last partial line, with the punctuation shift included. In
            // the example this is 40 - 36 + 2 = 6.
            int remaining = (txt.length() - ((pos / font) * line)) + gap;

            //リンクアイコン
            Bitmap bmp_icon_link = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_icon_link.png").getAbsolutePath());
            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp_icon_link = CommonMethod.img_resize(bmp_icon_link, (int) (bmp_icon_link.getWidth() * root.getIMAGE_SCALE()), (int) (bmp_icon_link.getHeight() * root.getIMAGE_SCALE()));
            }
            // The how-to button measures 50 times the image scale in raw pixels, not dp like the
            // other controls.
            dips = (int)(50 * root.getIMAGE_SCALE());

            int three_pct = (int) (root.getDEVICE_WIDTH() * 0.03);

            //初回インストールアイコン
            btn_first = new ImageButton(getActivity());
            if(ver < 16){
                btn_first.setBackgroundDrawable(null);
            }else{
                btn_first.setBackground(null);
            }
    		btn_first.setAdjustViewBounds(false);
            btn_first.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the how-to page. update_manage makes this button visible only for the
                    // lead entry.
                    listener.move_page(TAG, "move_timeline_howto", null);
                }
            });
            FrameLayout.LayoutParams lp_first = new FrameLayout.LayoutParams(dips, dips);
            lp_first.gravity = Gravity.TOP;
            // Placed 130 units down and 610 units right, over the comment area.
            lp_first.topMargin = (int) (130 * pos_scale);
            lp_first.leftMargin = (int) (610 * pos_scale);
            btn_first.setLayoutParams(lp_first);
            frame.addView(btn_first);

            //コメントレイアウト完成
            comment_layout.addView(frame);

            //画像部分　作成
            create_image(timeline, true);
        }

        /**
         * Builds a user frame for do_layout. Unlike create_base it creates no lead background,
         * lead line or how-to button, so update_date and update_manage cannot be used on these
         * frames.
         */
        public void create_user(TimeLineData timeline, boolean isDate) {
            this.timeline = timeline;
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            int shift_y = 20;
            // With a date shown, the text and button sit 40 units down instead of 20 to clear the
            // circle; at pos_scale 1.5 that is 60 px instead of 30 px.
            if (isDate == true) {
                shift_y = 40;
            }
            int dips = 0;
            //日付部分 作成
            create_date_circle(timeline, isDate);

            //コメント部分 作成
            comment_layout = new LinearLayout(getActivity());
            comment_layout.setTag("COMMENT_LAYOUT");
            comment_layout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout frame = new FrameLayout(getActivity());

            //6dp
            int six_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getActivity().getResources().getDisplayMetrics());

            comment = new TextView(getActivity());
            comment.setTextSize((int)(12 * root.getIMAGE_SCALE()));
            comment.setLineSpacing(1.2f, 1.2f);
            comment.setTextColor(Color.parseColor("#58585a"));
            comment.setPadding(0, 0, (int) (30 * pos_scale), 0);
            dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getActivity().getResources().getDisplayMetrics());
            comment.setText(timeline.getTimeLine_Comment());
            FrameLayout.LayoutParams lp_comment = new FrameLayout.LayoutParams(dips, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_comment.gravity = Gravity.TOP;
            lp_comment.topMargin = (int) ((shift_y) * pos_scale);
            comment.setLayoutParams(lp_comment);
            frame.addView(comment);

            //フレームのレイアウト
            FrameLayout.LayoutParams lp_frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp_frame.gravity = Gravity.TOP;
            lp_frame.bottomMargin = (int) (50 * pos_scale);
            frame.setLayoutParams(lp_frame);

            //ユーザーコメント作成ボタン
            File timeline_icon_write = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_icon_write.png" );
            Bitmap bmp = BitmapFactory.decodeFile( timeline_icon_write.getAbsolutePath() );

            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, (int) (bmp.getWidth() * root.getIMAGE_SCALE()), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
            btn_comment = new ImageButton(getActivity());
            Integer ver = android.os.Build.VERSION.SDK_INT;
            if(ver < 16){
                btn_comment.setBackgroundDrawable(null);
            }else{
                btn_comment.setBackground(null);
            }
            btn_comment.setAdjustViewBounds(false);
            btn_comment.setImageBitmap(bmp);
            btn_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ユーザーコメント作成画面へ
                    SimpleDateFormat sdf;
                    // The date sent to the editor uses the same locale patterns as check_date, so
                    // the editor receives the entry's day in the current locale's order, along
                    // with TIMELINE_DATE_DETAIL set to 1.
                    if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                        //日本語・中国語の場合
                        sdf = new SimpleDateFormat("yyyy/MM/dd");
                    } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                        //タイ語・ベトナム語の場合
                        sdf = new SimpleDateFormat("dd/MM/yyyy");
                    }else{
                        //その他の場合
                        sdf = new SimpleDateFormat("MM/dd/yyyy");
                    }
                    String tmp = sdf.format(TimeLineFrame.this.timeline.getTimeLine_Date());
                    Bundle bundle = new Bundle();
                    // ID and date come from the entry the frame holds when the button is clicked,
                    // through TimeLineFrame.this.timeline.
                    bundle.putInt("TIMELINE_ID", TimeLineFrame.this.timeline.getTimeLine_ID());
                    bundle.putString("TIMELINE_DATE", tmp);
                    bundle.putInt("TIMELINE_DATE_DETAIL", 1);
                    listener.move_page(TAG, "move_timeline_editor", bundle);
                }
            });
            FrameLayout.LayoutParams lp_btn_comment = new FrameLayout.LayoutParams(dips, dips);
            lp_btn_comment.gravity = Gravity.RIGHT | Gravity.TOP;
            lp_btn_comment.topMargin = (int) ((shift_y) * pos_scale);
            lp_btn_comment.rightMargin = (int) (10 * pos_scale);
            btn_comment.setLayoutParams(lp_btn_comment);
            frame.addView(btn_comment);

            //コメントレイアウト完成
            comment_layout.addView(frame);

            //画像部分　作成
            create_image(timeline, false);

            int dp_240 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getActivity().getResources().getDisplayMetrics());
            //layout全体（inputframeの親）※ユーザーのコメントパターン
            FrameLayout.LayoutParams lp_key = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.659), RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_key.gravity = Gravity.TOP;
            lp_key.leftMargin = (int) (215 * pos_scale);
            lp_key.topMargin = (int) (215 * pos_scale);
            // Among the builders, only this one assigns layout params to comment_layout, so only
            // user frames from do_layout get this offset.
            comment_layout.setLayoutParams(lp_key);

        }

        /**
         * isFirst false marks the lead entry, which alone gets the background, the line and the
         * how-to button. isDate is passed through to the date column.
         */
        public void create_manage(TimeLineData timeline, boolean isFirst, boolean isDate) {
            this.timeline = timeline;
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            int dips = 0;
            //背景・線（最初の運営コメントのみ）
            if (!isFirst) {
                // The round background and the lead line are built only for the lead entry, so
                // later operator entries have none.
                File timeline_bg = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_bg.png");
                Bitmap bmp = BitmapFactory.decodeFile(timeline_bg.getAbsolutePath());
                if (root.getIMAGE_SCALE() != 1.0f) {
                    bmp = CommonMethod.img_resize(bmp, (int) (bmp.getWidth() * root.getIMAGE_SCALE()), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
                }

                //最初の丸背景
                first_bg = new ImageView(getActivity());
                first_bg.setImageBitmap(bmp);
                first_bg.setScaleType(ImageView.ScaleType.CENTER);
                dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
                FrameLayout.LayoutParams lp_first_bg = new FrameLayout.LayoutParams(dips, dips);
                lp_first_bg.gravity = Gravity.TOP;
                lp_first_bg.topMargin = -(int) (10 * pos_scale);
                first_bg.setLayoutParams(lp_first_bg);
                date_frame.addView(first_bg);

                //最初の線
                bmp = BitmapFactory.decodeResource(resource, R.drawable.timeline_line);
                if (root.getIMAGE_SCALE() != 1.0f) {
                    bmp = CommonMethod.img_resize(bmp, bmp.getWidth(), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
                }

                first_line = new ImageView(getActivity());
                first_line.setImageBitmap(bmp);
                dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
                FrameLayout.LayoutParams lp_first_line = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dips);
                lp_first_line.gravity = Gravity.TOP;
                lp_first_line.topMargin = (int) (90 * pos_scale);
                lp_first_line.leftMargin = (int) (87 * pos_scale);
                first_line.setLayoutParams(lp_first_line);
                date_frame.addView(first_line);
            }

            //日付部分 作成
            create_date_circle(timeline, isDate);

            //コメント部分 作成
            comment_layout = new LinearLayout(getActivity());
            comment_layout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout frame = new FrameLayout(getActivity());

            //前の円
            Bitmap bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/date_circle.png").getAbsolutePath());

            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, (int) (bmp.getWidth() * root.getIMAGE_SCALE()), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            //6dp
            int six_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getActivity().getResources().getDisplayMetrics());

            int three_pct = (int) (root.getDEVICE_WIDTH() * 0.03);

            //コメント部分
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.timeline_baloon);
            // The balloon is a nine-patch resource. Its chunk, read from the decoded bitmap, lets
            // NinePatchDrawable stretch the middle and keep the corners, so the balloon fits text
            // of any length.
            byte[] chunk = bitmap.getNinePatchChunk();
            boolean result = NinePatch.isNinePatchChunk(chunk);
            NinePatchDrawable patchy = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            comment = new TextView(getActivity());
            // Text is a fixed 12dp regardless of image scale, unlike the user variant, which
            // multiplies by the scale.
            comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); //スマートフォン/タブレットともに12DIP
            comment.setLineSpacing(1.2f, 1.2f);
            comment.setGravity(Gravity.CENTER_VERTICAL);
            comment.setTextColor(Color.WHITE);
            Integer ver = android.os.Build.VERSION.SDK_INT;
            if (ver < 16) {
                comment.setBackgroundDrawable(patchy);
            } else {
                comment.setBackground(patchy);
            }
            // Padding keeps the text inside the balloon: 40 units left, 15 right, 25 top and 25
            // bottom. The same 40 and 15 are subtracted in the line estimate below.
            comment.setPadding((int) (40 * pos_scale), (int) (25 * pos_scale), (int) (15 * pos_scale), (int) (25 * pos_scale));
            comment.setText(timeline.getTimeLine_Comment());
            // Uses the same characters-per-line and punctuation estimate as create_base, here
            // applied to the entry's own comment. The result is written only to the log.
            int pos = (int) (root.getDEVICE_WIDTH() * 0.69) - ((int) (40 * pos_scale) + (int) (15 * pos_scale));
            int font = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getActivity().getResources().getDisplayMetrics());
            int line = (int)(timeline.getTimeLine_Comment().length() / (pos / font));
            int length = timeline.getTimeLine_Comment().length();
            int gap = 0;
            for(int count = 1; (pos / font) * count + gap < length; count++)
            {
                String st = timeline.getTimeLine_Comment().substring((pos / font) * count + gap - 1, (pos / font) * count + gap);
                if(st.equals("。") || st.equals("、"))
                {
                    //句読点
                    gap += 2;
                }
            }
            int nokori = timeline.getTimeLine_Comment().length() - ((pos / font) * line) + gap;
            Log.d(TAG, "文字数 " + String.valueOf(nokori));

            int dp_230 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getActivity().getResources().getDisplayMetrics());
            // The balloon is 69% of the device width (745 px on a 1080 px screen) and is placed
            // 175 units right and 40 units down.
            FrameLayout.LayoutParams lp_comment = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.69), RelativeLayout.LayoutParams.WRAP_CONTENT);

            //フキダシの位置・サイズ設定
            lp_comment.gravity = Gravity.TOP;
            lp_comment.topMargin = (int) ((40) * pos_scale);
            lp_comment.leftMargin = (int) (175 * pos_scale);
            comment.setLayoutParams(lp_comment);

            frame.addView(comment);

            //layout全体（inputframeの親）
            FrameLayout.LayoutParams lp_key = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp_key.gravity = Gravity.TOP;
            // Leaves 40 scaled units under the balloon before the photo grid.
            lp_key.bottomMargin = (int) (40 * pos_scale);
            frame.setLayoutParams(lp_key);

            // Only the lead entry gets the how-to button. Both branches then finish the comment
            // layout and the photo grid the same way.
            if(!isFirst)
            {
                //リンクアイコン
                Bitmap bmp_icon_link = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_icon_link.png").getAbsolutePath());
                if (root.getIMAGE_SCALE() != 1.0f) {
                    bmp_icon_link = CommonMethod.img_resize(bmp_icon_link, (int) (bmp_icon_link.getWidth() * root.getIMAGE_SCALE()), (int) (bmp_icon_link.getHeight() * root.getIMAGE_SCALE()));
                }
                int dp_30 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
                dips = (int) (50 * root.getIMAGE_SCALE());

                btn_first = new ImageButton(getActivity());
                if(ver < 16){
                    btn_first.setBackgroundDrawable(null);
                }else{
                    btn_first.setBackground(null);
                }
                btn_first.setAdjustViewBounds(false);
                btn_first.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.move_page(TAG, "move_timeline_howto", null);
                    }
                });

                FrameLayout.LayoutParams lp_first = new FrameLayout.LayoutParams(dips, dips);
                lp_first.gravity = Gravity.TOP;
                lp_first.topMargin = (int) (130 * pos_scale);
                lp_first.leftMargin = (int) (610 * pos_scale);
                btn_first.setLayoutParams(lp_first);
                frame.addView(btn_first);

                //コメントレイアウト完成
                comment_layout.addView(frame);

                //画像部分　作成
                create_image(timeline, true);
            }
            else
            {
                //コメントレイアウト完成
                comment_layout.addView(frame);

                //画像部分　作成
                create_image(timeline, true);
            }
        }

        /**
         * Adds the date circle, day text, year text and point to date_frame, all visible.
         * update_date later chooses between the circle and the point.
         */
        private void create_date_circle(TimeLineData timeline, boolean isDate) {
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            File date_circle_file = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/date_circle.png" );
            Bitmap bmp = BitmapFactory.decodeFile( date_circle_file.getAbsolutePath() );
            // The circle is resized to a square 20% of the device width, whatever the image scale;
            // that is 216 px on a 1080 px screen. Its size also sets the boxes for the day and
            // year texts.
            bmp = CommonMethod.img_resize(bmp,
                    (int) (root.getDEVICE_WIDTH()*0.2),
                    (int) (root.getDEVICE_WIDTH()*0.2));

            //背景
            File timeline_bg = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_bg.png" );
            Bitmap bmp_timeline = BitmapFactory.decodeFile(timeline_bg.getAbsolutePath());


            // The circle's background is the timeline background image, with the circle bitmap
            // drawn over it.
            Drawable d_timeline = new BitmapDrawable(getResources(), bmp_timeline);
            date_circle = new ImageView(getActivity());
            date_circle.setAdjustViewBounds(false);
            date_circle.setImageBitmap(bmp);
            Integer ver = android.os.Build.VERSION.SDK_INT;
            if(ver < 16){
                date_circle.setBackgroundDrawable(d_timeline);
            }else{
                date_circle.setBackground(d_timeline);
            }
            FrameLayout.LayoutParams lp_date_circle = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
            lp_date_circle.gravity = Gravity.TOP;
            lp_date_circle.topMargin = (int) (30 * pos_scale);
            lp_date_circle.leftMargin = (int) (39 * pos_scale);
            date_circle.setLayoutParams(lp_date_circle);
            date_frame.addView(date_circle);

            SimpleDateFormat sdf;
            if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                //日本語・中国語の場合
                sdf = new SimpleDateFormat("yyyy/MM/dd");
            } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                //タイ語・ベトナム語の場合
                sdf = new SimpleDateFormat("dd/MM/yyyy");
            }else{
                //その他の場合
                sdf = new SimpleDateFormat("MM/dd/yyyy");
            }

            String tmp = sdf.format(timeline.getTimeLine_Date());
            // Splitting on "/" gives three parts whose order depends on the pattern: [year, month,
            // day] for ja and zh_TW, [day, month, year] for th and vi, and [month, day, year]
            // otherwise.
            String[] tmp_date = tmp.split("/");
            Calendar cal = Calendar.getInstance();
            cal.set(Integer.valueOf(tmp_date[0]), Integer.valueOf(tmp_date[1]), (Integer.valueOf(tmp_date[2])), 0, 0, 0);
            int week = cal.get(Calendar.DAY_OF_WEEK);
            CommonMethod.getWeekDay(week);

            //日付
            date_txt = new TextView(getActivity());
            // Day text size is 14 times the image scale in scaled pixels, without truncation.
            date_txt.setTextSize(14 * root.getIMAGE_SCALE());
            date_txt.setTextColor(Color.parseColor("#cf393a"));
            // The day text shows two fields without the year: parts 1 and 2 (month/day) for ja and
            // zh_TW, parts 0 and 1 (day/month) for th and vi, and parts 0 and 1 (month/day)
            // otherwise.
            date_txt.setTypeface(null, Typeface.BOLD);
            //date txt
            if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                //日本語・中国語の場合
                date_txt.setText(tmp_date[1] + "/" + tmp_date[2]);
            } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                //タイ語・ベトナム語の場合
                date_txt.setText(tmp_date[0] + "/" + tmp_date[1]);
            }else {
                //その他の場合
                date_txt.setText(tmp_date[0] + "/" + tmp_date[1]);
            }

            //日付
            lp_date_circle = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
            lp_date_circle.gravity = Gravity.TOP;
            // The day text uses a box the size of the circle bitmap, placed 75 units right and 70
            // units down, which is inside the circle.
            lp_date_circle.topMargin = (int) (70 * pos_scale);
            lp_date_circle.leftMargin = (int) (75 * pos_scale);
            date_txt.setLayoutParams(lp_date_circle);
            date_frame.addView(date_txt);

            //西暦で表示
            year_txt = new TextView(getActivity());
            year_txt.setGravity(Gravity.CENTER_HORIZONTAL);
            // The year text is part 0 for ja and zh_TW and part 2 for every other locale, so it
            // always shows the year field.
            year_txt.setTextSize(12 * root.getIMAGE_SCALE());
            year_txt.setTextColor(Color.parseColor("#cf393a"));
            year_txt.setTypeface(null, Typeface.BOLD);
            //date txt
            if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                //日本語・中国語の場合
                year_txt.setText(tmp_date[0]);
            } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                //タイ語・ベトナム語の場合
                year_txt.setText(tmp_date[2]);
            }else {
                //その他の場合
                year_txt.setText(tmp_date[2]);
            }

            FrameLayout.LayoutParams lp_year_txt = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
            lp_year_txt.gravity = Gravity.TOP;
            // The year line sits 102 units down. It is centered in a box as wide as the circle
            // that starts at 38 units, close to the circle's left edge at 39.
            lp_year_txt.topMargin = (int) (102 * pos_scale);
            lp_year_txt.leftMargin = (int) (38 * pos_scale);
            year_txt.setLayoutParams(lp_year_txt);
            date_frame.addView(year_txt);

            //丸（特殊処理）
            bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "history/timeline_point.png").getAbsolutePath());

            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, (int) (bmp.getWidth() * root.getIMAGE_SCALE()), (int) (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            // The point is 13dp, placed 98 units right and 35 units down, on the timeline line for
            // entries that show no circle.
            date_point = new ImageView(getActivity());
            date_point.setAdjustViewBounds(false);
            date_point.setImageBitmap(bmp);
            int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getActivity().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams lp_date_point = new FrameLayout.LayoutParams(dips, dips);
            lp_date_point.gravity = Gravity.TOP;
            lp_date_point.topMargin = (int) (35 * pos_scale);
            lp_date_point.leftMargin = (int) (98 * pos_scale);
            date_point.setLayoutParams(lp_date_point);
            date_frame.addView(date_point);
        }

        /**
         * Appends a two-by-two photo grid under the comment frame. The cells get their bitmaps
         * only later, through set_image and img_callback.
         */
        private void create_image(TimeLineData timeline, boolean isUser)
        {
            int shift_x = 210;
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            LinearLayout frame = new LinearLayout(getActivity());
            frame.setOrientation(LinearLayout.VERTICAL);
            // Each cell is a 100dp square, for example 300 px at density 3.
            int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());

            //上段・下段のイメージパネルを表示するレイアウトを用意
            top_imgframe = new LinearLayout(getActivity());
            top_imgframe.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams lp_imgframe = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            top_imgframe.setLayoutParams(lp_imgframe);

            bottom_imgframe = new LinearLayout(getActivity());
            bottom_imgframe.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams lp_imgframe2 = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottom_imgframe.setLayoutParams(lp_imgframe2);

            File top_left_icon_file = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png" );
            Bitmap bmp = BitmapFactory.decodeFile( top_left_icon_file.getAbsolutePath());
            if(root.getIMAGE_SCALE() != 1.0f) {
                CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            img_top_left = new ImageView(getActivity());
            // CENTER_CROP fills the square cell with the fetched photo and crops whatever
            // overflows.
            img_top_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img_top_left.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    //拡大シーケンス
                    ImageView img = (ImageView) v;
                    // A click sends the cell's current drawable with the "timeline_detail_magnify"
                    // event, so the listener shows whatever photo is loaded at that moment.
                    listener.send_event(TAG, "timeline_detail_magnify", img.getDrawable());
                }
            });
            LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(dips, dips);
            fl.gravity = Gravity.TOP;
            fl.topMargin = (int) (20 * pos_scale);
            // Left cells start 210 units from the left, and right cells 20 units after their left
            // neighbor; at pos_scale 1.5 that is 315 px and 30 px.
            fl.leftMargin = (int)(shift_x * pos_scale);
            img_top_left.setLayoutParams(fl);
            top_imgframe.addView(img_top_left);

            File top_right_icon_file = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png" );
            bmp = BitmapFactory.decodeFile( top_right_icon_file.getAbsolutePath());
            if(root.getIMAGE_SCALE() != 1.0f) {
                CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            img_top_right = new ImageView(getActivity());
            img_top_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img_top_right.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    //拡大シーケンス
                    ImageView img = (ImageView) v;
                    listener.send_event(TAG, "timeline_detail_magnify", img.getDrawable());
                }
            });
            LinearLayout.LayoutParams fl2 = new LinearLayout.LayoutParams(dips, dips);
            fl2.gravity = Gravity.TOP;
            fl2.topMargin = (int) (20 * pos_scale);
            fl2.leftMargin = (int)(20 * pos_scale);
            img_top_right.setLayoutParams(fl2);
            top_imgframe.addView(img_top_right);
            frame.addView(top_imgframe);

            File bottom_left_icon_file = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png" );
            bmp = BitmapFactory.decodeFile( bottom_left_icon_file.getAbsolutePath());
            if(root.getIMAGE_SCALE() != 1.0f) {
                CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            img_bottom_left = new ImageView(getActivity());
            img_bottom_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img_bottom_left.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    //拡大シーケンス
                    ImageView img = (ImageView) v;
                    listener.send_event(TAG, "timeline_detail_magnify", img.getDrawable());
                }
            });
            LinearLayout.LayoutParams fl3 = new LinearLayout.LayoutParams(dips, dips);
            fl3.gravity = Gravity.TOP;
            fl3.topMargin = (int) (20 * pos_scale);
            fl3.leftMargin = (int)(shift_x * pos_scale);
            // This bottom margin is 10 raw pixels, not scaled like the other margins.
            fl3.bottomMargin = 10;
            img_bottom_left.setLayoutParams(fl3);
            bottom_imgframe.addView(img_bottom_left);

            File bottom_right_icon_file = new File( ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "history/add_history_icon_camera.png" );
            bmp = BitmapFactory.decodeFile( bottom_right_icon_file.getAbsolutePath());
            if(root.getIMAGE_SCALE() != 1.0f) {
                CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            img_bottom_right = new ImageView(getActivity());
            img_bottom_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img_bottom_right.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    //拡大シーケンス
                    ImageView img = (ImageView) v;
                    listener.send_event(TAG, "timeline_detail_magnify", img.getDrawable());
                }
            });
            LinearLayout.LayoutParams fl4 = new LinearLayout.LayoutParams(dips, dips);
            fl4.gravity = Gravity.TOP;
            fl4.topMargin = (int) (20 * pos_scale);
            fl4.leftMargin = (int)(20 * pos_scale);
            img_bottom_right.setLayoutParams(fl4);
            bottom_imgframe.addView(img_bottom_right);
            frame.addView(bottom_imgframe);

            //初期状態は非表示
            top_imgframe.setVisibility(View.GONE);
            // Both rows start hidden, and set_image reveals only the rows that have at least one
            // image ID.
            bottom_imgframe.setVisibility(View.GONE);

            //コメントレイアウトに付け足し
            comment_layout.addView(frame);
        }

        /**
         * Needs first_bg and first_line, which exist only on frames built by create_base or by a
         * lead create_manage. Position 0 (isFirst false) shows them and every other position hides
         * them.
         */
        public void update_date(TimeLineData timeline, boolean isDate, boolean isFirst) {
            if(isFirst)
            {
                first_bg.setVisibility(View.GONE);
                first_line.setVisibility(View.GONE);
            }
            else
            {
                first_bg.setVisibility(View.VISIBLE);
                first_line.setVisibility(View.VISIBLE);
            }

            //日付を設定していたら、数字を入れる
            if (isDate == true) {
                // A date circle with day and year replaces the point. Without a date only the
                // point shows, so each entry has exactly one marker.
                date_circle.setVisibility(View.VISIBLE);
                date_point.setVisibility(View.GONE);
                date_txt.setVisibility(View.VISIBLE);
                year_txt.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf;
                if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                    //日本語・中国語の場合
                    sdf = new SimpleDateFormat("yyyy/MM/dd");
                } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                    //タイ語・ベトナム語の場合
                    sdf = new SimpleDateFormat("dd/MM/yyyy");
                }else{
                    //その他の場合
                    sdf = new SimpleDateFormat("MM/dd/yyyy");
                }
                // Recomputes the day and year texts, because a recycled row may now show a
                // different entry than the one it was built for.
                String tmp = sdf.format(timeline.getTimeLine_Date());
                String[] tmp_date = tmp.split("/");
                Calendar cal = Calendar.getInstance();
                cal.set(Integer.valueOf(tmp_date[0]), Integer.valueOf(tmp_date[1]), (Integer.valueOf(tmp_date[2])), 0, 0, 0);
                int week = cal.get(Calendar.DAY_OF_WEEK);
                CommonMethod.getWeekDay(week);
                //date txt
                if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                    //日本語・中国語の場合
                    date_txt.setText(tmp_date[1] + "/" + tmp_date[2]);
                } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                    //タイ語・ベトナム語の場合
                    date_txt.setText(tmp_date[0] + "/" + tmp_date[1]);
                }else {
                    //その他の場合
                    date_txt.setText(tmp_date[0] + "/" + tmp_date[1]);
                }

                //西暦も表示
                if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                    //日本語・中国語の場合
                    year_txt.setText(tmp_date[0]);
                } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                    //タイ語・ベトナム語の場合
                    year_txt.setText(tmp_date[2]);
                }else {
                    //その他の場合
                    year_txt.setText(tmp_date[2]);
                }
            } else {
                date_circle.setVisibility(View.GONE);
                date_point.setVisibility(View.VISIBLE);
                date_txt.setVisibility(View.GONE);
                year_txt.setVisibility(View.GONE);
            }
        }

        /**
         * Turns a recycled frame into the user layout: grey text with no balloon, the edit button
         * shown and the how-to button hidden.
         */
        public void update_user(TimeLineData timeline, boolean isDate) {
            this.timeline = timeline;
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            // Vertical offsets here are 30 units, or 36 with a date, which differ from
            // create_user's 20 and 40.
            int shift_y = 30;
            if (isDate == true) {
                shift_y = 36;
            }
            int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getActivity().getResources().getDisplayMetrics());

            comment.setTextSize((int)(12 * root.getIMAGE_SCALE()));
            comment.setTextColor(Color.parseColor("#58585a"));
            comment.setPadding(0, 0, (int) (30 * pos_scale), 0);
            comment.setText(timeline.getTimeLine_Comment());

            FrameLayout.LayoutParams lp_comment = new FrameLayout.LayoutParams(dips, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp_comment.gravity = Gravity.TOP;
            lp_comment.topMargin = (int) ((shift_y) * pos_scale);
            // The text sits 220 units from the left, clearing the date column.
            lp_comment.leftMargin = (int) (220 * pos_scale);
            comment.setLayoutParams(lp_comment);

            //ユーザーコメント作成ボタン
            dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams lp_btn_comment = new FrameLayout.LayoutParams(dips, dips);
            lp_btn_comment.gravity = Gravity.RIGHT | Gravity.TOP;
            lp_btn_comment.topMargin = (int) ((shift_y) * pos_scale);
            lp_btn_comment.rightMargin = (int) (10 * pos_scale);
            btn_comment.setLayoutParams(lp_btn_comment);
            // The listener is set again on every bind and reads TimeLineFrame.this.timeline, which
            // is updated at the start of this method, so the editor receives this entry's ID and
            // date.
            btn_comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ユーザーコメント作成画面へ
                    SimpleDateFormat sdf;
                    if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")) {
                        //日本語・中国語の場合
                        sdf = new SimpleDateFormat("yyyy/MM/dd");
                    } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                        //タイ語・ベトナム語の場合
                        sdf = new SimpleDateFormat("dd/MM/yyyy");
                    }else{
                        //その他の場合
                        sdf = new SimpleDateFormat("MM/dd/yyyy");
                    }
                    String tmp = sdf.format(TimeLineFrame.this.timeline.getTimeLine_Date());
                    Bundle bundle = new Bundle();
                    bundle.putInt("TIMELINE_ID", TimeLineFrame.this.timeline.getTimeLine_ID());
                    bundle.putString("TIMELINE_DATE", tmp);
                    bundle.putInt("TIMELINE_DATE_DETAIL", 1);
                    listener.move_page(TAG, "move_timeline_editor", bundle);
                }
            });
            // Removes any balloon that an earlier operator binding placed on the same TextView.
            Integer ver = android.os.Build.VERSION.SDK_INT;
            if(ver < 16){
                comment.setBackgroundDrawable(null);
            }else{
                comment.setBackground(null);
            }

            //表示状態リセット
            btn_comment.setVisibility(View.VISIBLE);
            // The how-to button is hidden, because only the lead operator entry shows it.
            btn_first.setVisibility(View.GONE);
        }

        public void update_manage(TimeLineData timeline, boolean isFirst, boolean isDate) {
            // The how-to button is visible only for the lead entry (isFirst false).
            if(!isFirst)
            {
                btn_first.setVisibility(View.VISIBLE);
            }
            else
            {
                btn_first.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE, so the edit button still takes up its space in the
            // frame.
            btn_comment.setVisibility(View.INVISIBLE);

            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

            int three_pct = (int) (root.getDEVICE_WIDTH() * 0.03);

            //コメント部分
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.timeline_baloon);
            byte[] chunk = bitmap.getNinePatchChunk();
            boolean result = NinePatch.isNinePatchChunk(chunk);
            // Same nine-patch balloon as create_manage, built again because the TextView may have
            // lost it in an earlier user binding.
            NinePatchDrawable patchy = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); //スマートフォン/タブレットともに12DIP
            comment.setTextColor(Color.WHITE);
            Integer ver = android.os.Build.VERSION.SDK_INT;
            if(ver < 16){
                comment.setBackgroundDrawable(patchy);
            }else{
                comment.setBackground(patchy);
            }
            comment.setPadding((int) (40 * pos_scale), (int) (25 * pos_scale),
                                (int) (15 * pos_scale),
                                (int) (25 * pos_scale));
            comment.setText(timeline.getTimeLine_Comment());
            FrameLayout.LayoutParams lp_comment = new FrameLayout.LayoutParams((int) (root.getDEVICE_WIDTH() * 0.69), RelativeLayout.LayoutParams.WRAP_CONTENT);
            //フキダシの位置・サイズ設定
            lp_comment.gravity = Gravity.TOP;
            // Offsets of 33 and 210 units differ from create_manage's 40 and 175, so recycled
            // operator rows sit slightly differently from frames built by do_layout.
            lp_comment.topMargin = (int) ((33) * pos_scale);
            lp_comment.leftMargin = (int) (210 * pos_scale);

            comment.setLayoutParams(lp_comment);
            //初回のコメントを押下したときは説明画面へ
            comment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this call's timeline parameter. A tap opens the how-to
                    // page only when the text exactly equals one of the fixed install messages
                    // listed; any other text does nothing.
                    if(timeline.getTimeLine_Comment().equals("インストールありがとうございました。タイムラインの使い方についてはこちら")
                            || timeline.getTimeLine_Comment().equals("Thank you for installation. Click here for the detail on how to use the Timeline")
                            || timeline.getTimeLine_Comment().equals("Cảm ơn đã cài đặt. Cách sử dụng Timeline tham khảo tại đây.")
                            || timeline.getTimeLine_Comment().equals("感謝安裝。你能點擊這裡看時間線的用法")
                            || timeline.getTimeLine_Comment().equals("ขอบคุณสำหรับการติดตั้ง!\nกดที่นี่เพื่อดูวิธีการใช้ไทม์ไลน์"))
                    {
                        //タイムライン説明画面へ遷移
                        listener.move_page(TAG, "move_timeline_howto", null);
                    }
                }
            });
        }

        /**
         * Clears all four cells first, so a recycled row never shows the previous entry's photos
         * while the new ones load.
         */
        public void set_image(TimeLineData timeline)
        {
            //画像差し替え
            clear_image();

            //左上
            if(timeline.getTimeLine_Image00_ID() > 0)
            {
                // The ID is stored before the request so img_callback can match the reply. The
                // query is "id=" plus the ID, and the ID string comes back as the info tag.
                update_top_left = timeline.getTimeLine_Image00_ID();
                String idx = String.valueOf(update_top_left);
                img_get.request_data(getActivity(), "id=" + idx, idx);
                img_top_left.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE keeps the cell's space, so a lone right-hand image stays in the right
                // column.
                img_top_left.setVisibility(View.INVISIBLE);
            }

            //右上
            if(timeline.getTimeLine_Image01_ID() > 0)
            {
                update_top_right = timeline.getTimeLine_Image01_ID();
                String idx = String.valueOf(update_top_right);
                img_get.request_data(getActivity(), "id=" + idx, idx);
                img_top_right.setVisibility(View.VISIBLE);
            }
            else
            {
                img_top_right.setVisibility(View.INVISIBLE);
            }

            //上段全部表示制御
            if(timeline.getTimeLine_Image00_ID() > 0 || timeline.getTimeLine_Image01_ID() > 0)
            {
                // A row is shown when either of its IDs is positive. When both are zero it becomes
                // GONE and its space collapses.
                top_imgframe.setVisibility(View.VISIBLE);
            }
            else
            {
                top_imgframe.setVisibility(View.GONE);
            }

            //左下
            if(timeline.getTimeLine_Image02_ID() > 0)
            {
                update_bottom_left = timeline.getTimeLine_Image02_ID();
                String idx = String.valueOf(update_bottom_left);
                img_get.request_data(getActivity(), "id=" + idx, idx);
                img_bottom_left.setVisibility(View.VISIBLE);
            }
            else
            {
                img_bottom_left.setVisibility(View.INVISIBLE);
            }

            //右下
            if(timeline.getTimeLine_Image03_ID() > 0)
            {
                update_bottom_right = timeline.getTimeLine_Image03_ID();
                String idx = String.valueOf(update_bottom_right);
                img_get.request_data(getActivity(), "id=" + idx, idx);
                img_bottom_right.setVisibility(View.VISIBLE);
            }
            else
            {
                img_bottom_right.setVisibility(View.INVISIBLE);
            }

            //下段全部表示制御
            if(timeline.getTimeLine_Image02_ID() > 0 || timeline.getTimeLine_Image03_ID() > 0)
            {
                bottom_imgframe.setVisibility(View.VISIBLE);
            }
            else
            {
                bottom_imgframe.setVisibility(View.GONE);
            }

        }

        /**
         * Sets each cell's bitmap to null so no earlier photo stays visible.
         */
        public void clear_image(){
            img_top_left.setImageBitmap(null);
            img_top_right.setImageBitmap(null);
            img_bottom_left.setImageBitmap(null);
            img_bottom_right.setImageBitmap(null);
        }

        @Override
    	public void img_callback(final Bitmap bmp, final String info){
            try {
                //メンテナンス時
                if (info.equals("maintenance")) {
                    listener.send_event(TAG, "maintenance", null);
                } else {
                    // The callback may arrive off the main thread, so the bitmap is placed from a
                    // runnable posted to the main Looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    //uiスレッドで以後の処理を行う
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int idx = Integer.valueOf(info);
                            // Slots are checked in the order top-left, top-right, bottom-left,
                            // bottom-right, and the first slot whose stored ID equals the tag gets
                            // the bitmap. If two cells requested the same ID, only the earlier one
                            // in that order is filled. A reply that matches no stored ID is
                            // dropped.
                            if (update_top_left == idx) {
                                if (img_top_left != null) {
                                    img_top_left.setImageBitmap(bmp);
                                    img_top_left.invalidate();
                                }
                            } else if (update_top_right == idx) {
                                if (img_top_right != null) {
                                    img_top_right.setImageBitmap(bmp);
                                    img_top_right.invalidate();
                                }
                            } else if (update_bottom_left == idx) {
                                if (img_bottom_left != null) {
                                    img_bottom_left.setImageBitmap(bmp);
                                    img_bottom_left.invalidate();
                                }
                            } else if (update_bottom_right == idx) {
                                if (img_bottom_right != null) {
                                    img_bottom_right.setImageBitmap(bmp);
                                    img_bottom_right.invalidate();
                                }
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
