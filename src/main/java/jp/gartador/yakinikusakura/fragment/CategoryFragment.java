/*
 * Builds a scrollable list of shop categories: a fixed favorite-shops row on top, then one table
 * row per category showing its name and how many shops belong to it. onCreate reads the
 * "memberToShop" argument into isRegist and turns on the activity's spinner. onCreateView inflates
 * the layout once and starts a thread that waits 400 ms and then posts do_layout to the main
 * thread, which fills the frame and turns the spinner off. isRegist decides the navigation
 * buttons, whether the footer shows, the table's bottom margin and the "CategoryToShop" flag sent
 * when a row is tapped; each tap passes a category id and name to listener.move_page with
 * "move_shop".
 */
package jp.gartador.yakinikusakura.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ShopCategoryData;
import jp.gartador.yakinikusakura.data.ShopDetailData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Implements Runnable so onCreateView can hand this fragment itself to a new Thread, which calls
 * run().
 */
public class CategoryFragment extends AbstractCommonFragment implements Runnable {
    Resources resource;
    RootActivityImpl root;
    ListView listcategory;

    private final int WC = -1;
    private final int FP = ViewGroup.LayoutParams.FILL_PARENT;

    ArrayList<RootActivityImpl.CustomData> list;
    /**
     * Filled in do_layout before any row is built; each MenuTableRow reads it by index to find the
     * category id it counts shops for.
     */
    ArrayList<ShopCategoryData> sh;
    ImageButton menu_back;
    ImageButton menu_next;
    TextView page_txt;
    Button header;
    TableLayout table;
    boolean isPause = false;
    int page_idx = 0;
    ImageView img;
    ImageView icon;
    ImageView icon_next;

    ShopCategoryData info;
    /**
     * Kept across onCreateView calls so a returning fragment reuses the built view instead of
     * inflating and laying out the list again; onDestroy clears it.
     */
    View root_view;
    int category_id = 0;
    /**
     * True when the screen is reached from the member flow; set once in onCreate and read by
     * onResume, do_layout and both click handlers.
     */
    public boolean isRegist;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = "CategoryFragment";

        // getArguments() must not be null here; if the "memberToShop" key is absent, getBoolean
        // returns false and the normal, non-member mode is used.
        isRegist = getArguments().getBoolean("memberToShop");

        root = (RootActivityImpl) getActivity();

        root.accessToHome = true;

        root.move_end();

        resource = getActivity().getResources();

        // The spinner stays visible until the runnable posted from run() lays out the list and
        // turns it off.
        root.show_spinner(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = null;
        // A view can have only one parent, so the cached view is detached from its old container
        // first; returning it while still attached would make the new parent throw
        // IllegalStateException when adding it.
        if (root_view != null) {
            ViewGroup parent = (ViewGroup) root_view.getParent();
            if (parent != null) {
                parent.removeView(root_view);
            }
            root = root_view;
        } else {
            // If state is being restored and nothing is cached, no view is inflated and null is
            // returned, so the fragment shows nothing and no layout thread starts.
            if (savedInstanceState == null) {
                root_view = inflater.inflate(R.layout.fragment_category, container, false);
                root_view.setBackgroundColor(0xFFFFFFFF);
                Thread thread = new Thread(this);
                thread.start();
            }
            root = root_view;
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        isPause = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This root is the activity field set in onCreate, not the local variable of the same name
        // in onCreateView.
        if (root != null) {

            root.move_end();
            footerOrNoFooter();

            // Records 2 or 5 in the activity depending on its s2menu_flg.
            if (root.s2menu_flg) {
                root.pre_fragment = 2;
            } else {
                root.pre_fragment = 5;
            }

            // In member mode only the left button is set, to 1; otherwise left is set to 0 and
            // right to 2, and only when the navigation object exists.
            if (isRegist) {
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);

            } else {
                if (root.fragment_navigation != null) {
                    root.fragment_navigation.set_left(0);
                    root.fragment_navigation.set_left_action(0);
                    root.fragment_navigation.set_right(2);
                    root.fragment_navigation.set_right_action(2);
                }
            }

            // The footer is hidden in member mode; otherwise tab 2 is marked selected and the
            // footer is shown, if the footer object exists.
            if (isRegist) {
                root.show_footer(false);
            } else if (root.fragment_footer != null) {
                root.fragment_footer.set_selected(2);
                root.show_footer(true);

            }

        }
    }

    /**
     * Copies isRegist into the activity's MemberToShop flag on every resume.
     */
    public void footerOrNoFooter() {
        if (isRegist) {
            root.MemberToShop = true;
        } else {
            root.MemberToShop = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isPause = true;
    }

    @Override
    public void onDestroy() {

        // Drops the references so the list and view tree can be collected; System.gc() below is
        // only a request to the runtime.
        if (list != null) {
            list = null;
        }

        if (root_view != null) {
            root_view = null;
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    public void run() {

        try {
            // If this sleep throws, the exception is printed, nothing is posted, and the spinner
            // turned on in onCreate stays visible.
            Thread.sleep(400);
            Handler hdl = new Handler(Looper.getMainLooper());
            hdl.post(new Runnable() {

                @Override
                public void run() {

                    // The fragment may have been destroyed (root_view cleared in onDestroy) or
                    // detached during the 400 ms delay, so layout is skipped rather than touching
                    // a missing view or activity.
                    if (root_view == null || getActivity() == null) {
                        return;
                    }

                    do_layout();

                    root.show_spinner(false);

                    //Google Analytics（画面計測）
                    root.send_ga_screen(getActivity().getString(R.string.ga_menu));
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds three children to the frame inside the scroll view: the favorite row, a divider under
     * it and a TableLayout holding one row per category, all sized from the title bitmap height
     * and pos_scale.
     */
    private void do_layout() {

        LinearLayout.LayoutParams ln;
        FrameLayout.LayoutParams fl;

        ScrollView scroll = (ScrollView) root_view.findViewById(R.id.scrollView1);
        FrameLayout layout = (FrameLayout) scroll.findViewById(R.id.frame);
        int height_cell;

        Bitmap bmp;


        // Combined scale for margins; for example window scale 0.5 and image scale 2.0 give 1.0,
        // so a 10-unit margin becomes 10 px.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        img = (ImageView) root_view.findViewById(R.id.img_title);

//      a.	タイトル
        bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_search_title.png").getAbsolutePath());
        // Resizing happens only when the image scale differs from 1; for example a 640x88 bitmap
        // at scale 1.5 becomes 960x132.
        if (root.getIMAGE_SCALE() != 1.0f) {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        // The scaled title height sets the favorite row height, the divider's top margin and the
        // table's top offset.
        height_cell = bmp.getHeight();

        ln = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        ln.gravity = Gravity.TOP;
        img.setLayoutParams(ln);
        img.setImageBitmap(bmp);

        FrameLayout frame_favorite = new FrameLayout(getActivity());
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height_cell);
        fl.topMargin = 0;
        frame_favorite.setLayoutParams(fl);
        frame_favorite.setBackgroundColor(0xFFFFFFFF);

//  star
        bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "multi/multi_search_star.png").getAbsolutePath());
        if (root.getIMAGE_SCALE() != 1.0f) {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        icon = new ImageView(getActivity());
        fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        fl.leftMargin = (int) (10.0f * pos_scale);
        icon.setLayoutParams(fl);
        icon.setImageBitmap(bmp);
        frame_favorite.addView(icon);


        //      a.	contents text
        TextView tv = new TextView(getActivity());
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Puts the text 5 scaled units right of the star: with pos_scale 1 and a 30 px star, the
        // star spans 10 to 40 and the text starts at 45.
        fl.leftMargin = (int) (15 * pos_scale + bmp.getWidth());
        tv.setLayoutParams(fl);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        final String title_favorite = resource.getString(R.string.favorite_shop);
        tv.setText(title_favorite);
        tv.setTextColor(Color.rgb(64, 64, 64));
        tv.setTextSize(18f * root.getIMAGE_SCALE());
        frame_favorite.addView(tv);
        //  b.	next
        ImageView next = new ImageView(getActivity());
        bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "/multi/multi_search_arrow.png").getAbsolutePath());
        if (root.getIMAGE_SCALE() != 1.0f) {
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        }
        fl = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        fl.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        fl.rightMargin = (int) (2 * pos_scale);
        next.setLayoutParams(fl);
        next.setImageBitmap(bmp);
        frame_favorite.addView(next);

        layout.addView(frame_favorite);

        // The favorite row sends category id -1 with the localized favorite title, unlike category
        // rows, which send a real id from the list.
        frame_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                if (isRegist) {
                    bundle.putBoolean("CategoryToShop", true);
                } else {
                    bundle.putBoolean("CategoryToShop", false);
                }
                bundle.putInt("CATEGORY_ID", -1);
                bundle.putString("CATEGORY_SHOP", title_favorite);
                listener.move_page(TAG, "move_shop", bundle);
            }
        });

        //common line
        bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_line.png").getAbsolutePath());
        if (root.getIMAGE_SCALE() != 1.0f) {
            // The divider bitmap is stretched to the device width; with FIT_XY it then fills its
            // 3-scaled-unit-high slot.
            bmp = CommonMethod.img_resize(bmp,root.getDEVICE_WIDTH(),bmp.getHeight() * root.getIMAGE_SCALE());
        }
        ImageView line = new ImageView(getActivity());
        line.setImageBitmap(bmp);
        line.setScaleType(ImageView.ScaleType.FIT_XY);

        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) (3.0f * pos_scale));
        fl.gravity = Gravity.LEFT | Gravity.TOP;
        fl.topMargin = height_cell;
        line.setLayoutParams(fl);
        layout.addView(line);


        table = new TableLayout(getActivity());
        fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        fl.gravity = Gravity.TOP;
        // The table starts below the favorite row and its divider; for example a 132 px cell with
        // pos_scale 1 gives a 135 px top margin.
        fl.topMargin = (int) (height_cell + (3.0f * pos_scale));
        // Member mode uses a fixed 10 px gap; otherwise, where onResume shows the footer, the gap
        // is 110 scaled units.
        if (isRegist) {
            fl.bottomMargin = 10;
        } else {
            fl.bottomMargin = (int) (110.0f * pos_scale);
        }
        table.setLayoutParams(fl);

        layout.addView(table);


        //事業者　リスト
        sh = RootActivityImpl.shop_category.getShop_Branch();

        for (int i = 0; i < sh.size(); i++) {
            MenuTableRow news = new MenuTableRow(getActivity());
            table.addView(news.create_table_row(i), createParam(FP, FP));

        }
    }

    /**
     * Both arguments are ignored; every row gets FP for width and height.
     */
    private TableLayout.LayoutParams createParam(int width, int height) {
        TableLayout.LayoutParams tl = new TableLayout.LayoutParams(FP, FP);
        return tl;
    }

    /**
     * TableRowのクラス
     */
    private class MenuTableRow extends TableRow {

        ImageView image;
        Bitmap bmp;

        public MenuTableRow(Context context) {
            super(context);
        }

        private TableRow create_table_row(final int index) {
            FrameLayout.LayoutParams lp;
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            // The title bitmap is decoded only for its scaled height, which places this row's
            // divider at the same offset as the favorite row's.
            Bitmap bmpcustom = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_search_title.png").getAbsolutePath());

            if (root.getIMAGE_SCALE() != 1.0f) {
                bmpcustom = CommonMethod.img_resize(bmpcustom, bmpcustom.getWidth() * root.getIMAGE_SCALE(), bmpcustom.getHeight() * root.getIMAGE_SCALE());
            }
            int height = bmpcustom.getHeight();

            //ベース
            FrameLayout custom = new FrameLayout(getActivity());

            TextView tv = new TextView(getActivity());
            ImageView img = new ImageView(getActivity());

            Bitmap bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "/multi/multi_search_arrow.png").getAbsolutePath());
            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            }
            lp = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            // The arrow sits at a fixed left offset of 683 scaled units, whereas the favorite row
            // aligns its arrow to the right edge.
            lp.leftMargin = (int) (683 * pos_scale);

            img.setLayoutParams(lp);
            img.setImageBitmap(bmp);
            custom.addView(img);

            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            lp.leftMargin = (int) (10 * pos_scale);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            tv.setTextColor(Color.rgb(64, 64, 64));
            tv.setTextSize(16f * root.getIMAGE_SCALE());

//            SHOP COUNT
            ArrayList<ShopDetailData> shopdetail = RootActivityImpl.shop_detail.getShop_Branch();
            // Counts the shop details whose category id equals this category's id; for example id
            // 3 against detail categories 3, 1, 3 gives t = 2 and the label "Name (2)".
            int t = 0;
            for (int j = 0; j < shopdetail.size(); j++) {
                if ((sh.get(index).getShop_ID() == shopdetail.get(j).getCategory_ID()))
                    t += 1;
            }
            // The name is read from shop_category directly at the same index as sh, which holds
            // that list's branch data.
            tv.setText((RootActivityImpl.shop_category.getShop_Branch().get(index).getShop_Name()) + " (" + String.valueOf(t) + ")");

            custom.addView(tv);


            //common line
            bmp = BitmapFactory.decodeFile(new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_line.png").getAbsolutePath());
            if (root.getIMAGE_SCALE() != 1.0f) {
                bmp = CommonMethod.img_resize(bmp,root.getDEVICE_WIDTH(),bmp.getHeight() * root.getIMAGE_SCALE());
            }
            ImageView line = new ImageView(getActivity());
            line.setImageBitmap(bmp);
            line.setScaleType(ImageView.ScaleType.FIT_XY);


            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int) (3.0f * pos_scale));
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            // The divider is drawn at the row's title-bitmap height, at the bottom of the row's
            // content.
            lp.topMargin = height;
            lp.leftMargin = 0;
            lp.rightMargin = 0;
            line.setLayoutParams(lp);
            custom.addView(line);

            this.addView(custom);

            this.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    if (isRegist) {
                        bundle.putBoolean("CategoryToShop", true);
                    } else {
                        bundle.putBoolean("CategoryToShop", false);
                    }

                    // The id and name are read from the static list when the row is tapped, so
                    // they reflect its contents at that index at click time.
                    ArrayList<ShopCategoryData> s = RootActivityImpl.shop_category.getShop_Branch();

                    int temp = s.get(index).getShop_ID();
                    String str = s.get(index).getShop_Name();
                    bundle.putInt("CATEGORY_ID", temp);
                    bundle.putString("CATEGORY_SHOP", str);
                    listener.move_page(TAG, "move_shop", bundle);

                }
            });

            return this;
        }

    }


}
