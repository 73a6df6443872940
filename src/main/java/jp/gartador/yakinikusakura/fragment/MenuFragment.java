/*
 * Shows a shop's menu as a paged table of eight items per page, with a category spinner on top and
 * back and next buttons plus a range label along the bottom. onCreateView inflates the root layout
 * once and starts a background thread that waits 400 ms. That thread then, on the main thread,
 * builds the fixed controls in do_layout, fills the table with update_menu_list and hides the
 * loading spinner. Category changes and the page buttons all work through the shared fields
 * category_id, page_idx and list, then rebuild the rows and refresh the buttons. Each row is a
 * MenuTableRow that loads its picture through PalletImageData, scales it on its own thread and
 * sets it back on the main thread.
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
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.custom_layout.CustomSpinner;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ShopMenuDataList;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

//メニュー一覧画面
public class MenuFragment extends AbstractCommonFragment implements Runnable {
    /**
     * Size constant used as the height passed to createParam; -1 is the same value as
     * ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private final int WC = -1;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    //自身で作成したルート要素
    RelativeLayout root_view;
    /**
     * Bottom label showing the visible item range and the total, rewritten by update_move_button.
     */
    TextView page_txt;
    /**
     * Bottom-left button that steps to the previous page; disabled while page_idx is 0.
     */
    ImageButton menu_back;
    /**
     * Bottom-right button that steps to the next page; disabled once the last item of the list is
     * on the page.
     */
    ImageButton menu_next;
    /**
     * Activity resources, used for the range label strings and for the BitmapDrawable backgrounds.
     */
    Resources resource;
    /**
     * Holds the rows of the current page; created in do_layout, then emptied and refilled by
     * update_menu_list.
     */
    TableLayout table;
    /**
     * True between onPause and the next onStart; MenuTableRow.img_callback drops downloaded images
     * while it is set.
     */
    boolean isPause = false;
    /**
     * Zero-based page number; page p covers list indices p*8 to p*8+7, shown in the label as items
     * p*8+1 to p*8+8.
     */
    int page_idx = 0;
    ArrayList<ShopMenuDataList.ShopMenuData> list;
    RootActivityImpl root;
    Button header;
    /**
     * Spinner position of the selected category, used directly as the index for
     * getShopMenuDataList and sent on as CATEGORY_ID when a detail is opened.
     */
    int category_id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //親クラスのonCreateメソッド呼び出し
        super.onCreate(savedInstanceState);
        //TAGは各自ユニークな文字列を導入してください
        TAG = "MenuFragment";

        //メインアクティビティの取得
        root = (RootActivityImpl) getActivity();

        root.move_end();

        //リソースオブジェ獲得
        resource = getActivity().getResources();

        // The loading indicator stays on until the delayed build in run() has laid out the page
        // and filled the first rows.
        root.show_spinner(true);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        //すでにViewを生成している場合は、親のViewGroupから明示的にremoveViewしてから返す
        //重なりFragmentになると、重なった方のFragmentのViewはaddViewに失敗して
        //Viewがまったく映らなくなる画面が発生するので。

        if (root_view != null)
        {
            // A reused view may still be attached to the container of an earlier onCreateView;
            // detaching it first lets the framework add it again.
            ViewGroup parentViewGroup = (ViewGroup) root_view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(root_view);
            }
        }
        else
        {
            // With no existing view and a saved state present, nothing is inflated and null is
            // returned.
            if(savedInstanceState==null)
            {
                // The news screen layout is reused; do_layout looks up its scrollView1 and
                // news_frame children and adds the menu controls to this root.
                root_view=(RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_news, null);
                root_view.setBackgroundColor(Color.WHITE);

                // Page building is deferred to run() on a separate thread, so onCreateView returns
                // at once with the bare white layout.
                Thread th = new Thread(this);
                th.start();

            }
        }

        return root_view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Lets image callbacks apply downloaded images again after a pause.
        isPause = false;
    }

    @Override
    public void onResume()
    {
        //親クラスのonResumeメソッド呼び出し
        super.onResume();
        if(root!=null)
        {
            root.move_end();

            // s2menu_flg picks which value is recorded in pre_fragment on the host activity; the
            // numbers are used as they stand.
            if (root.s2menu_flg)
            {
                root.pre_fragment=2;
            }
            else
            {
                root.pre_fragment=5;
            }
            if(root.fragment_navigation!=null)
            {
                // Navigation and footer slots are set by numeric codes the host activity
                // interprets; the footer is selected at 3 but kept hidden on this screen.
                root.fragment_navigation.set_left(0);
                root.fragment_navigation.set_left_action(0);

                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            if(root.fragment_footer!=null)
            {
                root.fragment_footer.set_selected(3);
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onPause()
    {
        //影響がありそうな処理はなるべく少なくしてください
        super.onPause();

        // Checked by MenuTableRow.img_callback, so image downloads that finish while paused start
        // no resize thread.
        isPause = true;
    }

    @Override
    public void onDestroy()
    {
        if(list!=null)
        {
            list=null;
        }

        // Removing the children and clearing root_view makes the posted build in run() return
        // early if it fires after destruction, and lets a later onCreateView inflate a fresh view.
        if(root_view!=null)
        {
            root_view.removeAllViews();
            root_view=null;
        }

        // Asks the runtime for a collection so the row bitmaps dropped with the views can be
        // reclaimed; MenuTableRow.finalize recycles its own bitmap.
        System.gc();

        super.onDestroy();

    }

    @Override
    public void run() {

        try
        {
            // Fixed 400 ms wait before the build is posted; the spinner shown in onCreate covers
            // it.
            Thread.sleep(400);

            // Views must be created on the main thread, so the build is posted to the main looper
            // rather than run here.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been destroyed or detached during the wait; onDestroy
                    // nulls root_view, so either check stops the build.
                    if (root_view == null || getActivity() == null)
                    {
                        return;
                    }
                    //レイアウト
                    do_layout();

                    //メニューデータ
                    update_menu_list();

                    //スピナー表示OFF
                    root.show_spinner(false);

                    //GA
                    root.send_ga_screen(getActivity().getString(R.string.ga_menu));

                }
            });

        }
        catch (Exception ex)
        {
            // An interrupted sleep lands here before anything is posted, so the page is not built.
            ex.printStackTrace();
        }
    }

    /**
     * Builds the fixed parts of the screen once: the category spinner on top, the scrolling table
     * in news_frame, and the bottom bar with back, range label and next. It must run before
     * update_menu_list and update_move_button, which use table, page_txt, menu_back and menu_next.
     */
    private void do_layout()
    {

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);

        FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.news_frame);

        // For example, a WINDOW_SCALE of 1.5 and an IMAGE_SCALE of 1.0 give 1.5, so the label's
        // 30-unit bottom margin becomes 45 pixels.
        float pos_scale = root.getWINDOW_SCALE()* root.getIMAGE_SCALE();

        // Category names are added in list order, so spinner position i matches the category index
        // i passed to getShopMenuDataList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.menu_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.menu_spinner_dropdown_item);
        //メニューカテゴリ
        int category_size = RootActivityImpl.menu_list.getShopMenuCategoryList().size();
        for (int i = 0; i < category_size; i++){
            adapter.add(RootActivityImpl.menu_list.getShopMenuCategory(i));
        }
        CustomSpinner spinner = new CustomSpinner(getActivity());
        String gakamento_file=ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "menu/menu_header_bg.png";
        // The header background's natural height fixes both the spinner height and the table's top
        // margin, so the first row starts just below the spinner.
        Bitmap gakamento_bitmap = BitmapFactory.decodeFile(new File(gakamento_file).getAbsolutePath());
        Drawable d;
        // The API 16 branch only chooses between setBackgroundDrawable and setBackground; both
        // receive the same drawable.
        if (android.os.Build.VERSION.SDK_INT < 16)
        {
            d = new BitmapDrawable(resource , gakamento_bitmap);
            spinner.setBackgroundDrawable(d);
        }
        else {
            d = new BitmapDrawable(resource, gakamento_bitmap);
            spinner.setBackground(d);
        }

        spinner.setScrollContainer(true);
        spinner.setAdapter(adapter);


        //カテゴリスピナーの選択変更
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                root.send_ga_action(getActivity().getString(R.string.ga_menu),
                        getActivity().getString(R.string.ga_menu_category_act),
                        getActivity().getString(R.string.ga_menu_category));

                Spinner spinner_this = (Spinner) parent;
                // Selecting a category resets paging to the first page through change_category.
                category_id = position;
                change_category();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(FP, gakamento_bitmap.getHeight());
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        spinner.setLayoutParams(rl);
        root_view.addView(spinner);

        table = new TableLayout(getActivity());

        int shift_top = gakamento_bitmap.getHeight();

        // list must be set here because update_move_button, called at the end of this method,
        // reads its size.
        list = RootActivityImpl.menu_list.getShopMenuDataList(category_id);
        //max計算
        int min=page_idx*8+1;
        int max=page_idx*8+8;

        int size=list.size();
        if(max > size)
        {
            max=size;
        }

        //bottombar
        Bitmap bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "news/news_footer_bg.png").getAbsolutePath());

        // The bottom bar image is scaled by IMAGE_SCALE when that differs from 1. Its scaled
        // height becomes the table's bottom margin, so the last row can scroll clear of the bar.
        if (root.getIMAGE_SCALE() != 1) {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.TOP;
        fl.topMargin = shift_top;
        fl.bottomMargin = bmp.getHeight();
        table.setLayoutParams(fl);

        // Only the table goes inside the scrolling frame; the spinner and bottom controls are
        // added to root_view itself and stay in place while the rows scroll.
        layout.addView(table);

        ImageView bg = new ImageView(getActivity());
        bg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bg.setImageBitmap(bmp);

        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bg.setLayoutParams(rl1);
        root_view.addView(bg);

        //ナビゲーション
        bmp=BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "/menu/menu_controll_back.png").getAbsolutePath());
        if(root.getIMAGE_SCALE()!= 1.0F)
        {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
        }

        menu_back = new ImageButton(getActivity());

        if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
            menu_back.setBackgroundDrawable(null);
        } else {
            menu_back.setBackground(null);
        }

        menu_back.setImageBitmap(bmp);
        menu_back.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                back_page();
            }
        });
        RelativeLayout.LayoutParams rl2=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menu_back.setLayoutParams(rl2);

        root_view.addView(menu_back);

        page_txt = new TextView(getActivity());
        if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
            page_txt.setBackgroundDrawable(null);
        } else {
            page_txt.setBackground(null);
        }
        page_txt.setTextColor(Color.BLACK);

        // Text size is 15 scaled by IMAGE_SCALE and truncated, so a scale of 1.2 gives 18.
        page_txt.setTextSize((int) (15 * root.getIMAGE_SCALE()));
        page_txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Placeholder text, overwritten by update_move_button at the end of this method.
        page_txt.setText("text");

        // The label spans the full width along the bottom, raised 30 * pos_scale pixels, between
        // the two buttons aligned to the left and right edges.
        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(FP, ViewGroup.LayoutParams.WRAP_CONTENT);

        rl3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl3.setMargins(
                0, 0, 0, (int) (30 * pos_scale)
        );

        page_txt.setLayoutParams(rl3);
        root_view.addView(page_txt);

        // Starts with the disabled next image; update_move_button below sets the state that
        // matches the list size.
        bmp=BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "/menu/menu_controll_next_disabled.png").getAbsolutePath());
        if(root.getIMAGE_SCALE()!= 1.0F)
        {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
        }

        menu_next = new ImageButton(getActivity());

        if (Integer.valueOf(Build.VERSION.SDK_INT) < 16) {
            menu_next.setBackgroundDrawable(null);
        } else {
            menu_next.setBackground(null);
        }
        menu_next.setImageBitmap(bmp);
        menu_next.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                next_page();
            }
        });
        RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menu_next.setLayoutParams(rl4);

        root_view.addView(menu_next);

        update_move_button();
    }

    //カテゴリー変更
    private void change_category()
    {
        // Reloads the list for the newly selected category and returns to page 0 before
        // rebuilding, so a page number from the previous category is not applied to the new list.
        list=null;
        list = RootActivityImpl.menu_list.getShopMenuDataList(category_id);
        page_idx = 0;

        //テーブル
        update_menu_list();

        //ナビゲーション
        update_move_button();
    }

    /**
     * Steps back one page, never below 0, and rebuilds the rows and buttons even when already on
     * page 0.
     */
    private void back_page() {

        if (page_idx > 0) {
            page_idx--;
        }

        update_menu_list();
        update_move_button();
    }

    /**
     * Advances only when the next page's first item exists; min + 8 is that item's one-based
     * number. With 16 items, page 0 (min 1) moves to page 1 because 9 <= 16. On page 1 (min 9), 17
     * > 16, so nothing happens.
     */
    private void next_page() {
        int min = page_idx * 8 + 1;
        int size = list.size();

        if (min + 8 <= size) {
            if (min < size) {
                page_idx++;
            }
            update_menu_list();
            update_move_button();
        }
    }

    /**
     * Rebuilds the table for page_idx from list, creating one MenuTableRow per visible item.
     */
    private void update_menu_list()
    {
        //前に生成した行を削除
        table.removeAllViews();

        //ヒープされるので明示的に処分
        System.gc();

        //max計算
        int min=page_idx*8+1;
        int max=page_idx*8+8;

        int size=list.size();
        if(max > size)
        {
            max=size;
        }

        // An empty list gives min 1 and max 0; min is pulled down to 0 so the count below sees an
        // empty range.
        if(min>max)
        {
            min = max;
        }

        // rowCount becomes the number of items on the page and then the exclusive end index. With
        // 19 items on page 2: min 17, max 19, count 19 - 17 + 1 = 3, plus 16 gives 19, so the loop
        // builds indices 16, 17 and 18.
        int rowCount=max-min;
        // A single item (min == max) counts as one row; with an empty list, min and max are both 0
        // and the count stays 0.
        if(max==min&&min!=0)
        {
            rowCount=1;
        }
        else if(min!=0)
        {
            rowCount=rowCount+1;
        }

        rowCount=rowCount+(page_idx*8);

        // The loop starts at min - 1, the zero-based index of the page's first item. For an empty
        // list that is -1, which the i >= 0 check skips, so no row is built.
        for(int i=min-1;i<rowCount;i++)
        {
            if(i>=0) {
                // Each row gets its own MenuTableRow, which starts its own image request when
                // built.
                MenuTableRow news=new MenuTableRow(getActivity());
                //生成した行をテーブルに追加
                table.addView(news.create_table_row(i),
                        createParam(FP, WC));
            }
        }

        table.invalidate();

    }

    /**
     * Writes the range label and sets both button images and enabled states to match page_idx and
     * the list size.
     */
    private void update_move_button()
    {
        int min=page_idx*8+1;
        int max=page_idx*8+8;
        int size=list.size();
        if (max > size)
        {
            max=size;
        }

        if(min>max)
        {
            min = max;
        }

        String all=resource.getString(R.string.table_unit_before);
        String unit=resource.getString(R.string.table_unit_after);

        // The label reads min～max followed by the total between the two resource strings; for
        // example, page 1 of a 16-item list shows 9～16. An empty list shows 0～0 with a total of 0.
        String txt=String.valueOf(min)+"～"+String.valueOf(max)+"（"+all+String.valueOf(size)+unit+"）";

        page_txt.setText(txt);

        Bitmap bmp ;

        //back
        String img_path ;
        // Back is disabled only on page 0.
        if(page_idx==0)
        {
            img_path= ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "/menu/menu_controll_back_disabled.png";
            menu_back.setEnabled(false);
        }
        else
        {
            img_path=ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "/menu/menu_controll_back.png";
            menu_back.setEnabled(true);
        }
        bmp=BitmapFactory.decodeFile(new File(img_path).getAbsolutePath());
        // Each button image is decoded from the common folder again on every update and scaled by
        // IMAGE_SCALE when that is not 1.
        if(root.getIMAGE_SCALE()!= 1.0F)
        {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
        }
        menu_back.setImageBitmap(bmp);

        //next
        if(max==size)
        {
            // max equals size exactly when the page holds the last item; this includes the empty
            // list (0 == 0), so next is disabled then too.
            img_path=ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "/menu/menu_controll_next_disabled.png";
            menu_next.setEnabled(false);
        }
        else
        {
            img_path=ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "/menu/menu_controll_next.png";
            menu_next.setEnabled(true);
        }
        bmp=BitmapFactory.decodeFile(new File(img_path).getAbsolutePath());
        if(root.getIMAGE_SCALE()!= 1.0F)
        {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth()*root.getIMAGE_SCALE(), bmp.getHeight()*root.getIMAGE_SCALE());
        }
        menu_next.setImageBitmap(bmp);
    }

    /**
     * Builds the parameters each table row is added with, filling the table in both directions.
     */
    private TableLayout.LayoutParams createParam(int w,int h)
    {
        TableLayout.LayoutParams tl=new TableLayout.LayoutParams(FP,FP);

        return tl;
    }


    /**
     * One table row for a single menu item: a picture cell, a text cell, an optional detail arrow
     * and a click handler. It is both the image listener and the resize task, so the bitmap from
     * PalletImageData is scaled off the main thread and then set on image.
     */
    private class MenuTableRow extends TableRow implements PalletImageData.OnPalletImageDataCallbackListener, Runnable {
        PalletImageData img_get;
        ImageView image;
        Bitmap bmp;

        public MenuTableRow(Context context) {
            super(context);
            // Each row owns its PalletImageData and registers itself as the callback, so the
            // bitmap that comes back belongs to this row's request.
            img_get=new PalletImageData(getActivity());
            img_get.setOnPalletImageDataCallbackListener(this);
        }


        /**
         * Runs when the row object is reclaimed: it unregisters the callback, drops the image view
         * and recycles the downloaded bitmap to release its pixels.
         */
        @Override
        protected void finalize()
                throws Throwable {

            try {
                super.finalize();
            } finally {
                // The cleanup sits in finally so it still runs if super.finalize throws.
                img_get.setOnPalletImageDataCallbackListener(null);

                //画像破棄
                if (image != null)
                {
                    if(Integer.valueOf(Build.VERSION.SDK_INT)<16)
                    {
                        image.setBackgroundDrawable(null);
                    }
                    else
                    {
                        image.setBackground(null);
                    }
                    image.setImageBitmap(null);
                    image = null;
                }
                if (bmp != null) {
                    bmp.recycle();
                    bmp=null;
                }
            }

        }

        /**
         * Fills this row from list.get(index) and returns the row itself for adding to the table.
         * index is the absolute position in the category list, not the position on the page.
         */
        private TableRow create_table_row(final int index)
        {
            //表示要素用
            final ShopMenuDataList.ShopMenuData menu=list.get(index);
            //セル内の余白
            int padding=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());

            //左に画像描画
            image = new ImageView(getActivity());

            image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            //端末の横幅で決め打ち
            int i=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
            // The picture cell is a square 28.1 % of the device width, for example 303 pixels on a
            // 1080-pixel-wide device.
            final int img_size= (int)(root.getDEVICE_WIDTH() * 0.2810);

            // Items with a positive image id request the image asynchronously, passing id=N as the
            // query and N as the option string; the result arrives in img_callback. Other items
            // get the no-image placeholder at once.
            if(menu.getMenu_Img_ID()>0)
            {
                String idx=String.valueOf(menu.getMenu_Img_ID());
                img_get.request_data(getActivity(),"id="+idx,idx);
            }
            else {
                Bitmap bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "news/news_list_no_img.png").getAbsolutePath());

                if(root.getIMAGE_SCALE()!= 1.0F)
                {
                    // The placeholder is resized straight to the square cell size only when
                    // IMAGE_SCALE differs from 1.
                    bmp = CommonMethod.img_resize(bmp, img_size, img_size);
                }

                image.setImageBitmap(bmp);
            }

            LinearLayout frame=create_text_cell(index);
            TableRow.LayoutParams tr= new TableRow.LayoutParams(img_size,img_size);

            // Picture margins are 10 dp, with half that on the side facing the text.
            tr.setMargins(padding,padding,padding/2,padding);
            addView(image,tr);

            // The text cell gets 53 % of the device width, for example 572 pixels on a 1080-pixel
            // screen, and fills the row height.
            TableRow.LayoutParams tr1= new TableRow.LayoutParams( (int)(root.getDEVICE_WIDTH() * 0.53), FP);
            tr1.setMargins(padding/2,padding/2,0,padding/2);
            addView(frame, tr1);

            // Items with details get a right-aligned arrow sized to its own bitmap, placed 3 % of
            // the device width from the right edge.
            if(menu.getMenu_Detail())
            {
                //詳細ありの場合は右端に矢印を表示
                File details =  new File(ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "/menu/menu_controll_next_disabled.png");
                Bitmap bmp=BitmapFactory.decodeFile(details.getAbsolutePath());
                if( root.getIMAGE_SCALE() != 1.0F)
                {
                    bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
                }
                ImageView detail_img = new ImageView(getActivity());
                detail_img.setImageBitmap(bmp);
                TableRow.LayoutParams tr2= new TableRow.LayoutParams(bmp.getWidth(),bmp.getHeight());
                tr2.rightMargin = (int) (root.getDEVICE_WIDTH() * 0.03);
                tr2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                addView(detail_img,tr2);
            }

            //偶数行は白、奇数行はグレーの背景
            if (index % 2 == 0) {
                // Parity uses the absolute index, so row colours continue across pages: index 8,
                // the first row of page_idx 1, is white like index 0.
                Bitmap big = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "news/news_list_bg_white.png").getAbsolutePath());
                Drawable d = new BitmapDrawable(resource ,big );
                if (Build.VERSION.SDK_INT < 16) {
                    setBackgroundDrawable(d);
                }
                else
                {
                    setBackground(d);
                }
            }
            else
            {
                Bitmap big = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext ()).getURLCommon_Common() + "news/news_list_bg_gray.png").getAbsolutePath());
                Drawable d = new BitmapDrawable(resource ,big );
                if (Build.VERSION.SDK_INT < 16) {
                    setBackgroundDrawable(d);
                }
                else
                {
                    setBackground(d);
                }
            }
            if (menu.getMenu_Detail())
            {
                // Only rows with details are clickable. The click passes MENU_ID and the current
                // category_id to the host through listener.move_page with the move_menu_detail
                // action.
                final int menu_id = menu.getMenu_ID();
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //遷移先で参照するパラメータセット
                        Bundle bundle=new Bundle();
                        //メニューIDとカテゴリIDをパラメータに加算
                        bundle.putInt("MENU_ID", menu_id);
                        // category_id is read at click time, not at build time; change_category
                        // rebuilds the rows whenever it changes, so the two agree.
                        bundle.putInt("CATEGORY_ID", category_id);

                        // The log prints the row index after the word category, while the bundle
                        // carries category_id.
                        Log.d(TAG,"menu "+menu_id + " category " + index);
                        //AbstractCommonFragmentの実装クラスでないと呼べないので注意
                        listener.move_page(TAG, "move_menu_detail", bundle);

                    }});
            }

            return this;
        }

        /**
         * Builds the vertical text cell with the bold title above the body text, each placed 10 *
         * pos_scale below what comes before it.
         */
        private LinearLayout create_text_cell(int index)
        {
            ShopMenuDataList.ShopMenuData menu=list.get(index);

            float pos_scale = root.getWINDOW_SCALE()* root.getIMAGE_SCALE();

            LinearLayout frame=new LinearLayout( getActivity());
            frame.setOrientation(LinearLayout.VERTICAL);

            //タイトル
            final TextView text=new TextView(getActivity());
            // Title size is 12 scaled by IMAGE_SCALE and truncated, so a scale of 1.5 gives 18.
            text.setTextSize( (int)( 12 *root.getIMAGE_SCALE()));
            text.setTypeface(null, Typeface.BOLD);
            text.setTextColor(Color.rgb(0x40, 0x40, 0x40));

            //複数行で超える場合は末尾に...を入れる
            text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the title is cut to three lines with a
                    // trailing ellipsis only on the first layout pass, once the view has a width.
                    text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    CommonMethod.setMultilineEllipsize(text, 3, TextUtils.TruncateAt.END);
                }
            });

            text.setText(menu.getMenu_Title());

            LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fl.topMargin = (int)(10 * pos_scale);
            text.setLayoutParams(fl);
            frame.addView(text);
            text.invalidate();

            // This is logged before the view has been laid out.
            Log.d(TAG,"text height "+String.valueOf(text.getHeight()));

            //本文
            final TextView text2=new TextView(getActivity());
            text2.setTextSize( (int)( 10 *root.getIMAGE_SCALE()));
            text2.setTextColor(Color.rgb(0x5d, 0x5d, 0x5d));
            //切り捨て(mainbody>line limit)
            text2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    text2.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // The body text is cut to two lines, against three for the title above.
                    CommonMethod.setMultilineEllipsize(text2, 2, TextUtils.TruncateAt.END);
                }
            });

            text2.setText(menu.getMenu_Text());

            LinearLayout.LayoutParams flParam= new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()* 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);

            //本文
            LinearLayout.LayoutParams fl2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fl2.topMargin = (int)(10 * pos_scale);
            text2.setLayoutParams(fl2);
            frame.addView(text2);

            return frame;
        }

        /**
         * Called by PalletImageData with the result of the request made in create_table_row. A
         * maintenance option string forwards a maintenance event to the host. Otherwise a non-null
         * bitmap is kept in bmp and scaled on a new thread, or dropped if the fragment is paused.
         */
        @Override
        public void img_callback(Bitmap bmp, String option_info) {

            if (option_info.equals("maintenance"))
            {
                listener.send_event(TAG, "maintenance", null);
            }
            else if (bmp != null) {
                if(isPause==false)
                {
                    this.bmp = bmp;

                    Thread th = new Thread(this);

                    th.start();
                }
            }

        }

        /**
         * Scales the downloaded bitmap to fit inside the square picture cell while keeping its
         * aspect ratio, then sets it on the main thread.
         */
        public void run()
        {
            try
            {
                int i=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
                int img_size = (int)(root.getDEVICE_WIDTH() * 0.2810);

                //リサイズ
                float scale_x=((float)img_size/bmp.getWidth());
                // The fit scale is the smaller of the two ratios: a 600x400 bitmap in a 303-pixel
                // cell gives 0.505 and 0.7575, so it becomes about 303x202.
                float scale_y=((float)img_size/bmp.getHeight());

                //  min scale value
                float  v = Math.min(scale_x , scale_y);

                //resize
                if(v != 0) {

                    // A scale of 0, which only happens when the cell size truncates to 0, skips
                    // the resize.
                    bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * v, bmp.getHeight() * v);
                }

                //UI操作だからMainLooperに
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Nothing is set if image has already been cleared by finalize.
                        if (image == null)
                        {
                            return;
                        }

                        image.setImageBitmap(bmp);

                    }
                });

            }
            catch (Exception ex)
            {
                // Any failure here is only printed, and the picture cell stays without an image.
                ex.printStackTrace();
            }
        }



    }

}
