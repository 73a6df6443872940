/*
 * Builds a shop access screen with the shop name, description, address, phone, hours, holiday, web
 * links, a static map and, for a main shop, a list of branches, plus call and map buttons.
 * onCreate reads the arguments and picks the record to show: a ShopInfoData from root.info_list,
 * or a ShopDetailData from root.shop_detail when the app category flag is set. onCreateView
 * inflates the frame and starts a thread that, after 400 ms, posts do_layout or do_layout_findshop
 * to the main thread. Both builders ask PalletImageData for the header photo and the map, and
 * img_callback later puts those bitmaps into header_img and map. Taps leave the fragment through
 * listener.send_event or listener.move_page, and ShopFavorite toggles a favorite behind a progress
 * dialog.
 */
package jp.gartador.yakinikusakura.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.data.ShopDetailData;
import jp.gartador.yakinikusakura.data.ShopInfoData;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Implementing Runnable lets the fragment itself be the body of the delayed layout thread started
 * in onCreateView. Implementing the pallet listener lets PalletImageData return the header and map
 * bitmaps through img_callback.
 */
public class AccessFragment extends AbstractCommonFragment implements PalletImageData.OnPalletImageDataCallbackListener, Runnable {

    /**
     * Compared with the pallet_app_id string resource in both layout builders. On a match, the
     * second button shows the bundled info_btn_line drawable and opens the link_button_line URL
     * instead of sending an open_map event.
     */
    private static final String Key_AppID_Button_line = "93";

    /**
     * Host activity, cast in onCreate. It supplies the scale factors and device width, the shared
     * shop and favorite data, the navigation and footer fragments, the spinner and the request_map
     * counter.
     */
    RootActivityImpl root;
    /**
     * Record that do_layout renders. onCreate sets it to root.info_list itself or to the direct
     * branch whose id equals INFO_ID.
     */
    ShopInfoData info;
    /**
     * Inflated screen frame. It is set only in onCreateView when there is no saved state and is
     * nulled in onDestroy, and the delayed layout runnable checks it before building anything.
     */
    RelativeLayout root_view;
    /**
     * Targets for the images that arrive later: img_callback fills header_img with the header
     * photo and map with the rounded map bitmap. Each builder creates them before it issues the
     * requests, and the callback skips them while they are null.
     */
    ImageView header_img,map;
    ProgressDialog pDialog;
    Resources resource;
    /**
     * Loader created in onCreateView with this fragment registered as its callback listener. Both
     * builders send their header and map requests through it.
     */
    PalletImageData img_get;
    /**
     * Local file path of the access image chosen from the ACCESS_IMG argument. It stays null
     * unless that argument is between 1 and 7.
     */
    String image_access;

    /**
     * Card that holds the name, rule, description, four detail rows, link table and map. At the
     * end of a build its layout params are replaced when no branch list follows it.
     */
    LinearLayout info_frame;
    /**
     * Set to true only when INFO_ID matched one of root.info_list's branches. It hides the header
     * and branch list in the builders and changes the left navigation button in onResume.
     */
    boolean isBranch = false;
    /**
     * Shop id from the INFO_ID argument. Bundle.getInt returns 0 when the key is absent, so a
     * missing id selects the main shop only if that shop's id is 0.
     */
    int info_id = 0;
    /**
     * Access image marker: -1 means no image argument, and 1 means image_access holds a local file
     * for the header. Any value other than -1 also suppresses the branch list in both builders.
     */
    int info_img = -1;

    /**
     * Shop id from the shop_id argument. It locates the record in root.shop_detail, selects the
     * reservation entry, and is the id sent and checked for favorites.
     */
    int info_findshop_id = 0;
    LinearLayout findShop_frame;
    /**
     * buttonAdd_frame stacks the two favorite states in one spot: buttonAdd_off holds the add
     * button and buttonAdd_on holds the added button. The code shows one of them and hides the
     * other.
     */
    FrameLayout buttonAdd_frame, buttonAdd_on, buttonAdd_off;
    /**
     * reserverShop copies the reservation flag of the matching shop_detail entry and decides
     * whether the reserve button is added. onoff records which favorite button was pressed last
     * and drives the switch in ShopFavorite.
     */
    boolean reserverShop,onoff=false;
    /**
     * Copy of root.app_data.getAPP_CATEGORY_SHOP() taken in onCreate. It picks do_layout_findshop
     * over do_layout in run and fixes the navigation buttons in onResume.
     */
    boolean findShop;
    /**
     * Record for info_findshop_id. It starts as a new, empty ShopDetailData, and onCreate swaps in
     * the matching entry from root.shop_detail when one exists.
     */
    ShopDetailData info_findshop;

    //レイアウトの生成が終了後の設定
    @Override
    public void
    onCreate(Bundle savedInstanceState) {
        //スーパークラスのonCreateを呼び出す
        super.onCreate(savedInstanceState);
        // TAG names this screen in every listener.send_event and listener.move_page call below, so
        // the host can tell which fragment raised an event.
        TAG = "AccessFragment";
        root = (RootActivityImpl)getActivity();
        resource = getActivity().getResources();
        findShop = root.app_data.getAPP_CATEGORY_SHOP();
        // Marks on the activity that the access screen is active. The spinner shown on the next
        // line stays up until run has built the layout.
        root.accessToShop=true;
        root.show_spinner(true);
        //引数を取得
        Bundle bundle	= this.getArguments();
        // Both ids come from the arguments and default to 0 when the caller omits them.
        info_id = bundle.getInt("INFO_ID");
        info_findshop_id = bundle.getInt("shop_id");
        // An ACCESS_IMG value from 1 to 7 selects shop/access_0N.png under the common directory;
        // for example, 3 gives access_03.png and sets info_img to 1. Any other value leaves
        // info_img at -1 and image_access null, so the header uses the downloaded top image
        // instead.
        if(bundle.containsKey("ACCESS_IMG")) {
            int shop_id = bundle.getInt("ACCESS_IMG");
            switch (shop_id){
                case 1 :
                    info_img = 1;
                    image_access = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() +"shop/access_01.png";
                    break;
                case 2 :
                    info_img = 1;
                    image_access = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/access_02.png";
                    break;
                case 3 :
                    info_img = 1;
                    image_access = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/access_03.png";
                    break;
                case 4 :
                    info_img = 1;
                    image_access = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/access_04.png";
                    break;
                case 5 :
                    info_img = 1;
                    image_access = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/access_05.png";
                    break;
                case 6 :
                    info_img = 1;
                    image_access = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/access_06.png";
                    break;
                case 7 :
                    info_img = 1;
                    image_access = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/access_07.png";
                    break;
            }
        }

        // In category mode, the scan runs over every shop_detail branch without stopping, so if
        // several entries share info_findshop_id the last one wins. With no match, the empty
        // record stays.
        info_findshop = new ShopDetailData();
        if(findShop) {
            ArrayList<ShopDetailData> detail = root.shop_detail.getShop_Branch();
            for(int i=0;i<detail.size();i++) {
                if(detail.get(i).getShop_ID() == info_findshop_id) {
                    info_findshop = detail.get(i);
                }
            }
        }

        //表示する店舗（本店または支店）の決定
        if(info_id==root.info_list.getShop_ID() || info_id==-1) {
            // An INFO_ID equal to the main shop's id, or -1, selects the main shop record itself.
            info = root.info_list;
        } else if(info_id!=-1) {
            for(ShopInfoData _info:root.info_list.getShop_Branch()) {
                if(_info.getShop_ID()==info_id) {
                    isBranch = true;
                    info = _info;
                    break;
                }
            }
        }
    }

    //レイアウトの生成と設定
    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //アクティビティの復帰以外
        if (savedInstanceState == null) {
            //レイアウトの生成と設定
            RelativeLayout root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_access,null);
            // The local variable shadows the field, so this assignment is what lets run,
            // do_layout, do_layout_findshop and onDestroy reach the inflated frame.
            this.root_view = root_view;

            //背景画像の設定
            final File bg_wood = new File(ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/bg_wood.png");
            // Decodes the shared wood texture into the frame's background. setBackgroundDrawable
            // is used below API 16 because setBackground exists only from API 16 on.
            Bitmap bmp = BitmapFactory.decodeFile(bg_wood.getAbsolutePath());
            Drawable d = new BitmapDrawable(resource, bmp);
            if(Build.VERSION.SDK_INT < 16) {
                root_view.setBackgroundDrawable(d);
            } else {
                root_view.setBackground(d);
            }

            // The loader must exist with its listener set before the layout thread fires, because
            // both builders send their image requests through img_get and rely on img_callback.
            img_get = new PalletImageData(getActivity());
            img_get.setOnPalletImageDataCallbackListener(this);

            // The view is returned at once, holding only its background. The content is built 400
            // ms later by run on this worker thread and then posted back to the main thread.
            Thread thread = new Thread(this);
            thread.start();
        }

        // Returns the field, which is set only in the branch above. When savedInstanceState is
        // non-null, it returns whatever the field already holds.
        return root_view;
    }

    //表示の更新
    @Override
    public void
    onResume() {
        super.onResume();

        // Nothing in onResume runs if onCreate never set root.
        if(root != null) {
            //移動完了後の処理
            root.move_end();

            //ページ位置の更新
            root.pre_fragment = 7;

            //ナビゲーションの表示
            if(findShop){
                // In store search mode, the left slot is always set to 1 and the right slot to 2.
                // This branch does not check fragment_navigation for null, unlike the branch
                // below.
                root.fragment_navigation.set_left(1);
                root.fragment_navigation.set_left_action(1);
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }else if(root.fragment_navigation != null) {
                // 左：ロゴ or 戻る
                if(isBranch || info_img!=-1) {
                    // Branch pages and pages opened with an access image get left value 1, and the
                    // plain main shop page gets 0. The right slot is 2 in every case.
                    root.fragment_navigation.set_left(1);
                    root.fragment_navigation.set_left_action(1);
                } else {
                    root.fragment_navigation.set_left(0);
                    root.fragment_navigation.set_left_action(0);
                }
                // 右：ホーム
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            //フッタの表示
            if(root.fragment_footer != null) {
                // Marks footer item 2 as selected and makes the footer visible.
                root.fragment_footer.set_selected(2);
                root.show_footer(true);
            }
        }
    }

    //フラグメントの消去
    @Override
    public void
    onDestroy() {
        // Clearing the children and nulling the field makes a layout runnable that is still
        // pending return early instead of building into a destroyed fragment.
        if(root_view != null) {
            root_view.removeAllViews();
            root_view = null;
        }
        super.onDestroy();
    }

    //バックグラウンドでの処理
    @Override
    public void
    run() {
        try{
            // Runs on the worker thread from onCreateView. The sleep delays the build by 400 ms,
            // and any exception, including an interruption, is only printed.
            Thread.sleep(400);

            //レイアウトの生成
            Handler handler = new Handler(Looper.getMainLooper());
            // Views may only be touched on the main thread, so the whole build is posted to a
            // Handler on the main looper.
            handler.post( new Runnable() {
                public void run() {
                    // The fragment may have been destroyed or detached during the delay. In that
                    // case nothing is built, the spinner is not hidden and no analytics screen is
                    // sent.
                    if(root_view == null || getActivity() == null) {
                        return;
                    }
                    if(findShop){
                        do_layout_findshop();
                    }else{
                        do_layout();
                    }
                    // The spinner shown in onCreate is hidden only after the chosen builder
                    // returns. The screen view is then reported for analytics using the ga_access
                    // string.
                    root.show_spinner(false);

                    //GAのPVカウント用
                    root.send_ga_screen(getActivity().getString(R.string.ga_access));
                }
            });
        } catch (Exception e) {
            //対処しない
            e.printStackTrace();
        }
    }

    //レイアウトの生成（店舗一覧を含む）
    private void
    do_layout() {
        // pos_scale combines window and image scale for margins and paddings. For example,
        // WINDOW_SCALE 1.0 and IMAGE_SCALE 1.5 give 1.5, so a margin of 20 becomes 30 px. Text
        // sizes and some margins use IMAGE_SCALE alone.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
        // Every section below is appended in order to the access_frame column inside scrollView1,
        // so the order of the addView calls sets the order on screen.
        LinearLayout layout = (LinearLayout)scroll.findViewById(R.id.access_frame);

        // The header appears on the main shop page and on any page with an access image. A branch
        // page without one starts directly with the call and map buttons.
        if(!isBranch || info_img!=-1) {

            //写真紹介：アクセス
            Bitmap bmp;
            header_img = new ImageView(getActivity());
            header_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            header_img.setAdjustViewBounds(true);
            // With no access image, the first top image is requested by its id, and the same id is
            // passed as the callback tag. img_callback treats any such tag as the header and sets
            // it into header_img; if there are no top images, the view stays empty.
            if(info_img==-1) {
                //写真取得
                if(root.app_data.getTop_Images_Data() != null && root.app_data.getTop_Images_Data().size() > 0) {
                    String idx = String.valueOf(root.app_data.getTop_Images_Data().get(0).getTop_Image_ID());
                    img_get.request_data(getActivity(), "id=" + idx, idx);
                }
                // Full device width with wrapped height: together with adjustViewBounds, the
                // bitmap that arrives later keeps its aspect ratio.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)root.getDEVICE_WIDTH(), LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.gravity = Gravity.TOP;
                header_img.setLayoutParams(ll);
            } else {
                //写真取得
                bmp = BitmapFactory.decodeFile(image_access);
                //画像のリサイズ
                if(root.getIMAGE_SCALE()!=1.0f) {
                    // The local access image is scaled by IMAGE_SCALE, so a 600x200 file at 1.5
                    // becomes 900x300, and the view is sized to that bitmap exactly.
                    bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
                }
                header_img.setImageBitmap(bmp);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                ll.gravity = Gravity.TOP;
                header_img.setLayoutParams(ll);
            }
            layout.addView(header_img);
        }

        //画像の読み込み
        LinearLayout btn_frame = new LinearLayout(getActivity());
        // Horizontal row holding the call button on the left and the map (or LINE) button on the
        // right.
        btn_frame.setOrientation(LinearLayout.HORIZONTAL);

        //電話ボタン
        String file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "shop/info_btn_call.png";
        // The call icon is read from the app specific directory (getURLCommon), while rules,
        // arrows and link icons come from the shared getURLCommon_Common directory.
        Bitmap bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        //画像のリサイズ
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        ImageButton button = new ImageButton(getActivity());
        if (Build.VERSION.SDK_INT < 16) {
            // A null background leaves only the bitmap visible. The version check selects
            // whichever background setter exists on the device.
            button.setBackgroundDrawable(null);
        } else {
            button.setBackground(null);
        }
        button.setImageBitmap(bmp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A call is offered only when the phone string is non-null and non-empty. The
                // confirm dialog appends the number to its message, and only the yes button sends
                // CALLING with that number.
                if (info.getShop_Tlephone() != null && !info.getShop_Tlephone().equals("")) {
                    String title = resource.getString(R.string.dialog_confirm_title);
                    String mes = resource.getString(R.string.dialog_call_confirm);
                    String button_yes = resource.getString(R.string.dialog_button_yes);
                    String button_no = resource.getString(R.string.dialog_button_no);

                    //Alert Dialogの表示
                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(mes + info.getShop_Tlephone())
                            .setPositiveButton(button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //電話発信
                                    listener.send_event(TAG, "CALLING", info.getShop_Tlephone());
                                }
                            })
                            .setNegativeButton(button_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //何もしない
                                }
                            })
                            .show();
                    // Called after show so that back presses and outside taps do not close the
                    // dialog; the user must press one of its buttons.
                    alert.setCancelable(false);
                } else {
                    // Without a number, an error dialog with a single close button is shown.
                    // Closing it still sends CALLING, but with a null payload.
                    String title = resource.getString(R.string.dialog_confirm_title);
                    String mes = resource.getString(R.string.dialog_call_error);
                    String button_close = resource.getString(R.string.dialog_button_close);

                    // Alert Dialog
                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(mes)
                            .setPositiveButton(button_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    listener.send_event(TAG, "CALLING", null);
                                }
                            })
                            .show();
                    alert.setCancelable(false);
                }
            }
        });
        // Weight 1 on both buttons splits btn_frame's width evenly between them. The call button
        // gets a 20*pos_scale left margin and the map button a matching right margin.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        ll.leftMargin = (int) (20 * pos_scale);
        ll.topMargin = (int) (20 * pos_scale);
        button.setLayoutParams(ll);
        btn_frame.addView(button);

        // Read once and captured by the click handler, so the icon chosen for the second button
        // and its click action always follow the same app id test.
        final String app_id = resource.getString(R.string.pallet_app_id);

        //地図表示ボタン
        file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "shop/info_btn_map.png";
        bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        // The map icon decoded just above is replaced by the bundled LINE drawable when the app id
        // matches Key_AppID_Button_line. The scaling that follows applies to whichever bitmap was
        // kept.
        if(app_id.equals(Key_AppID_Button_line)) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.info_btn_line);
        }
        //画像のリサイズ
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        button = new ImageButton(getActivity());
        if (Build.VERSION.SDK_INT < 16) {
            button.setBackgroundDrawable(null);
        } else {
            button.setBackground(null);
        }
        button.setImageBitmap(bmp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // LINE mode opens the fixed link_button_line URL through move_web, with the ACCESS
                // flag "1" that every web link on this screen carries.
                if(app_id.equals(Key_AppID_Button_line)) {
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", resource.getString(R.string.link_button_line));
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                } else {
                    Bundle bundle	= new Bundle();
                    // Map mode sends "latitude,longitude" and the shop name with open_map. For
                    // example, 35.68 and 139.76 give "35.68,139.76".
                    String loc = info.getShop_Latitude() + "," + info.getShop_Longitude();
                    bundle.putString("LOCATION", loc);
                    bundle.putString("SHOP_NAME", info.getShop_Name());
                    listener.send_event(TAG, "open_map", bundle);
                }
            }
        });
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        ll.rightMargin = (int) (20 * pos_scale);
        ll.topMargin = (int) (20 * pos_scale);
        button.setLayoutParams(ll);
        btn_frame.addView(button);
        layout.addView(btn_frame);

        //店舗情報の表示
        info_frame = new LinearLayout(getActivity());
        info_frame.setOrientation(LinearLayout.VERTICAL);
        info_frame.setBackgroundResource(R.drawable.frame_border);
        // The card is device width minus 34*IMAGE_SCALE wide and centered horizontally. For
        // example, 1080 - 34*1.5 = 1029 px.
        ll = new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 34.0f)), LayoutParams.WRAP_CONTENT, 1);
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        info_frame.setLayoutParams(ll);

        //タイトル
        TextView text = new TextView(getActivity());
        text.setText(info.getShop_Name());
        // Text sizes multiply a base value by IMAGE_SCALE and use setTextSize's default unit, so a
        // title of 20 becomes 30 at scale 1.5.
        text.setTextSize((20.0f * root.getIMAGE_SCALE()));
        text.setTextColor(Color.BLACK);
        text.setTypeface(Typeface.SERIF, Typeface.BOLD);
        text.setPadding((int) (25 * pos_scale), (int) (10 * pos_scale), (int)(25*pos_scale), 0);
        info_frame.addView(text);

        //点線
        file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_dot_line.png";
        // The dotted rule is stretched to the device width when scaling applies. This bitmap stays
        // in bmp and later sets the text width of the first branch row.
        bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        //画像のリサイズ
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bmp);
        // The view height equals the bitmap height, and FIT_XY stretches the rule across the
        // card's full width.
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bmp.getHeight());
        ll.topMargin =  (int) (10* root.getIMAGE_SCALE());
        image.setLayoutParams(ll);
        info_frame.addView(image);

        //説明文
        text = new TextView(getActivity());
        text.setText(info.getShop_Explain());
        text.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text.setTextColor(Color.BLACK);
        text.setPadding((int) (25 * pos_scale), (int) (10 * pos_scale), (int)(25*pos_scale), 0);
        info_frame.addView(text);

        //住所
        LinearLayout detail_frame = new LinearLayout(getActivity());
        // Each detail row is a horizontal pair: a grey label column 20% of the device width wide
        // (216 px at 1080), then a value column filling the rest.
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        // The Japanese literal is used only when resource is null; otherwise the access_address
        // string replaces it. The three rows below follow the same pattern.
        String title = "住所";
        if(resource != null) {
            title = resource.getString(R.string.access_address);
        }
        TextView text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        text2.setBackgroundColor(Color.parseColor("#f0efed"));
        // Only the address label uses MATCH_PARENT height, so its grey band covers the two-line
        // postal code and address. The other labels wrap their content.
        LinearLayout.LayoutParams ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.MATCH_PARENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        TextView text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        // Both the postal code and the address must be non-empty to show "postal\naddress". If
        // either one is missing, the value is a single dash.
        if(info.getShop_Address() != null && !info.getShop_Address().isEmpty() && !info.getShop_Address().equals("") &&
                info.getShop_Postal() != null && !info.getShop_Postal().isEmpty() && !info.getShop_Postal().equals("")) {
            text3.setText(info.getShop_Postal()  + "\n" + info.getShop_Address());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.bottomMargin = (int) (20 * root.getIMAGE_SCALE());
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0,(int)(25*pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = (int) (10 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        // Rows are inset 17*pos_scale from both card edges. The address row also gets a
        // 10*pos_scale gap below the description, while the next rows sit 2*pos_scale apart.
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //電話番号
        detail_frame = new LinearLayout(getActivity());
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        title = "電話番号";
        if(resource != null) {
            title = resource.getString(R.string.access_telephone);
        }
        text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setGravity(Gravity.CENTER_VERTICAL);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        text2.setBackgroundColor(Color.parseColor("#f0efed"));

        // The whole default locale string is tested with contains, so "ja_JP" and "th_TH" both
        // match. In those locales, the telephone label is kept on a single line.
        if(Locale.getDefault().toString().contains("ja") ||
           Locale.getDefault().toString().contains("th") ){
            //日本語、またはタイ語のとき
            text2.setSingleLine(true);
        }

        ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        // A null or empty phone number shows a dash. The value is centered vertically against its
        // label.
        if(info.getShop_Tlephone() != null && !info.getShop_Tlephone().isEmpty() && !info.getShop_Tlephone().equals("")) {
            text3.setText(info.getShop_Tlephone());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_VERTICAL;
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0, (int) (25 * pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = (int) (2 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //営業時間
        detail_frame = new LinearLayout(getActivity());
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        title = "営業時間";
        if(resource != null) {
            title = resource.getString(R.string.access_officehour);
        }
        text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        text2.setBackgroundColor(Color.parseColor("#f0efed"));
        text2.setGravity(Gravity.CENTER_VERTICAL);

        ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        // Office hours fall back to a dash in the same way. The value's 20*pos_scale bottom margin
        // adds space under this row.
        if(info.getShop_OfficeHours() != null && !info.getShop_OfficeHours().isEmpty() && !info.getShop_OfficeHours().equals("")) {
            text3.setText(info.getShop_OfficeHours());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.bottomMargin = (int) (20 * pos_scale);
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0,(int)(25*pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = (int) (2 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //定休日
        detail_frame = new LinearLayout(getActivity());
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        title = "定休日";
        if(resource != null) {
            title = resource.getString(R.string.access_holiday);
        }
        text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setGravity(Gravity.CENTER_VERTICAL);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        if(Locale.getDefault().toString().contains("ja") ||
           Locale.getDefault().toString().contains("th") ){
            //日本語、またはタイ語のとき
            text2.setSingleLine(true);
        }
        text2.setBackgroundColor(Color.parseColor("#f0efed"));
        ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        if(info.getShop_Holliday() != null && !info.getShop_Holliday().isEmpty() && !info.getShop_Holliday().equals("")) {
            text3.setText(info.getShop_Holliday());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_VERTICAL;
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0,(int)(25*pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The holiday row's negative top margin pulls it 3*pos_scale up toward the hours row. Its
        // 30*pos_scale bottom margin leaves space before the link table.
        ll.topMargin = -(int) (3 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        ll.bottomMargin = (int) (30  * pos_scale);   //広げるなら プラス　狭めるならマイナス
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //HomePage/Mail/LINE/Twitter/Facebook/Blog
        TableLayout table = new TableLayout(getActivity());
        // Each link row is a new AccessTableRow that is added only when its field qualifies. The
        // click listener is set on the row itself, so tapping anywhere on the row triggers it.
        AccessTableRow cell = new AccessTableRow(getActivity());
        // The homepage row needs only a non-null URL, so an empty string still adds it. The mail,
        // LINE, Twitter, Facebook and blog rows also require non-empty text.
        if(info.getShop_Url()!=null) {
            table.addView(cell.create_table_row(0));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to HomePage
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info.getShop_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //mail機能
        cell = new AccessTableRow(getActivity());
        if(info.getShop_Mail()!=null && !info.getShop_Mail().isEmpty() && !info.getShop_Mail().equals("")) {
            table.addView(cell.create_table_row(1));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connect to mail
                    Bundle bundle	= new Bundle();
                    bundle.putString("SHOP_MAIL", info.getShop_Mail());
                    bundle.putString("ACCESS", "1");
                    // Mail is the only link that goes through send_event with open_mail rather
                    // than move_page with move_web.
                    listener.send_event(TAG, "open_mail", bundle);
                }
            });
        }

        //line
        cell = new AccessTableRow(getActivity());
        if(info.getShop_Line_Url()!=null && !info.getShop_Line_Url().isEmpty() && !info.getShop_Line_Url().equals("")) {
            table.addView(cell.create_table_row(2));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to LINE
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info.getShop_Line_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //Twitter
        cell = new AccessTableRow(getActivity());
        if(info.getShop_Twitter_Url()!=null && !info.getShop_Twitter_Url().isEmpty() && !info.getShop_Twitter_Url().equals("")) {
            table.addView(cell.create_table_row(3));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to Twitter URL
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", info.getShop_Twitter_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //Facebook
        cell = new AccessTableRow(getActivity());
        if(info.getShop_FB_Url()!=null && !info.getShop_FB_Url().isEmpty() && !info.getShop_FB_Url().equals("")) {
            table.addView(cell.create_table_row(4));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                    public void onClick(View v) {
                    //link to facebook
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info.getShop_FB_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //Blog機能を備えているなら表示する
        cell = new AccessTableRow(getActivity());
        if(info.getShop_Blog_Url()!=null && !info.getShop_Blog_Url().isEmpty() && !info.getShop_Blog_Url().equals("")) {
            table.addView(cell.create_table_row(5));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to Blog
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info.getShop_Blog_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        // The table holds at most six rows, in a fixed order: homepage, mail, LINE, Twitter,
        // Facebook, blog.
        info_frame.addView(table);

        //地図情報
        map = new ImageView(getActivity());
        // The static map URL joins the google_map base string, the shop coordinates used as both
        // center and marker, zoom 15, a fixed 300x300 request size and the map_key.
        String ht = resource.getString(R.string.google_map);
        String key = resource.getString(R.string.map_key);
        String loc = info.getShop_Latitude() + "," + info.getShop_Longitude();
        // The display size is device width minus 50*IMAGE_SCALE. For example, 1080 - 75 = 1005,
        // and img_callback resizes the 300x300 download to that same square.
        String image_size = String.valueOf((int)(root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 50.0f)));

        String size ="300";
        String url = ht + "?center=" +  loc + "&zoom=15&size=" + size+"x"+ size + "&sensor=false&maptype=roadmap&markers=color:|label:|" + loc + "&sensor=false&language=ja&key=" + key;

        //APIキーはログに出さない
        Log.v(TAG, url.replace("&key=" + key, ""));

        // The activity's counter is passed with the request and then incremented, so each map
        // request, from this or any later instance, gets the next value.
        img_get.request_map(getActivity(), url, root.request_map);
        root.request_map ++;

        ll = new LinearLayout.LayoutParams(Integer.valueOf(image_size), Integer.valueOf(image_size));
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        map.setLayoutParams(ll);
        // Tapping the map image sends the same open_map event as the map button does when not in
        // LINE mode.
        map.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle	= new Bundle();
                String loc = info.getShop_Latitude() + "," + info.getShop_Longitude();
                bundle.putString("LOCATION", loc);
                bundle.putString("SHOP_NAME", info.getShop_Name());
                listener.send_event(TAG, "open_map", bundle);
            }
        });
        info_frame.addView(map);

        info_frame.setClipToPadding(true);
        info_frame.setClipChildren(true);
        // The info card is added after the optional header and the button row. Its layout params
        // may still be replaced in the else branch below.
        layout.addView(info_frame);

        // Branches are listed only on the main shop page opened without an access image, and only
        // when the main shop has at least one branch.
        if(!isBranch && info.getShop_Branch().size()>0 && info_img==-1) {
            //支店の表示
            float img_width = bmp.getWidth();
            file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_arrow.png";
            final File infoIcon_arrow = new File(file_path);
            // This first decode of the arrow only supplies its width for the text width below. The
            // arrow view itself uses a second decode of the same file.
            bmp = BitmapFactory.decodeFile(infoIcon_arrow.getAbsolutePath());
            //画像のリサイズ
            if(root.getIMAGE_SCALE()!=1.0f) {
                bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            ShopInfoData shop = info.getShop_Branch().get(0);
            LinearLayout branch_frame = new LinearLayout(getActivity());
            branch_frame.setOrientation(LinearLayout.VERTICAL);
            branch_frame.setBackgroundResource(R.drawable.frame_border);

            FrameLayout frame = new FrameLayout(getActivity());
            text = new TextView(getActivity());
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            text.setText(shop.getShop_Name());
            text.setPadding((int) (20 * pos_scale), 0, (int) (25 * pos_scale), 0);
            // Text width = rule width - arrow width - 50*IMAGE_SCALE. For example, 1080 - 60 - 75
            // = 945 px, which keeps long names from running under the arrow.
            FrameLayout.LayoutParams l = new  FrameLayout.LayoutParams(
                    (int) img_width - bmp.getWidth() - (int) (50 * root.getIMAGE_SCALE()), LayoutParams.MATCH_PARENT
            );
            l.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            l.topMargin = (int) (10 * pos_scale);
            l.bottomMargin = (int) (10 * pos_scale);
            text.setLayoutParams(l);
            frame.addView(text);

            bmp = BitmapFactory.decodeFile(infoIcon_arrow.getAbsolutePath());
            //画像のリサイズ
            if(root.getIMAGE_SCALE()!=1.0f) {
                bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
            }
            image = new ImageView(getActivity());
            image.setImageBitmap(bmp);
            l = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
            l.gravity = Gravity.RIGHT |Gravity.CENTER_VERTICAL;
            l.rightMargin = (int) (20 * pos_scale);
            image.setLayoutParams(l);
            frame.addView(image);

            // The first row opens branch 0. move_branch carries that branch's id as INFO_ID, which
            // the next AccessFragment's onCreate matches against root.info_list's branches.
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopInfoData shop = info.getShop_Branch().get(0);
                    Bundle bundle =new Bundle();
                    bundle.putInt("INFO_ID", shop.getShop_ID());
                    listener.move_page(TAG, "move_branch", bundle);
                }
            });
            branch_frame.addView(frame);

            //支店の登録
            for(int i=1; i<info.getShop_Branch().size(); i++) {
                // Each row after the first is preceded by the solid common_line separator. The
                // separator's width, device width when scaled, replaces the rule width in the text
                // width formula.
                file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_line.png";
                bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
                //画像のリサイズ
                if(root.getIMAGE_SCALE()!=1.0f) {
                    bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), (bmp.getHeight() * root.getIMAGE_SCALE()));
                }
                float img_width1 = bmp.getWidth();
                image = new ImageView(getActivity());
                image.setImageBitmap(bmp);
                ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                image.setLayoutParams(ll);
                branch_frame.addView(image);

                bmp = BitmapFactory.decodeFile(infoIcon_arrow.getAbsolutePath());
                //画像のリサイズ
                if(root.getIMAGE_SCALE()!=1.0f) {
                    bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
                }
                shop = info.getShop_Branch().get(i);

                frame = new FrameLayout(getActivity());
                text = new TextView(getActivity());
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                text.setText(shop.getShop_Name());
                text.setPadding((int) (20 * pos_scale), 0, (int) (25 * pos_scale), 0);
                l = new  FrameLayout.LayoutParams(
                        (int) img_width1 - bmp.getWidth() - (int) (50 * root.getIMAGE_SCALE()), LayoutParams.MATCH_PARENT
                );
                l.gravity = Gravity.LEFT |Gravity.CENTER_VERTICAL;
                l.topMargin = (int) (10 * pos_scale);
                l.bottomMargin = (int) (10 * pos_scale);
                text.setLayoutParams(l);
                frame.addView(text);
                image = new ImageView(getActivity());
                image.setImageBitmap(bmp);
                l = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                l.gravity = Gravity.RIGHT |Gravity.CENTER_VERTICAL;
                l.rightMargin = (int) (20 * pos_scale);
                image.setLayoutParams(l);
                frame.addView(image);

                // The loop index is copied into a final local so each click handler opens its own
                // branch. The branch record is looked up again when the row is tapped.
                final int index = i;
                frame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopInfoData shop = info.getShop_Branch().get(index);
                        Bundle bundle =new Bundle();
                        bundle.putInt("INFO_ID", shop.getShop_ID());
                        listener.move_page(TAG, "move_branch", bundle);
                    }
                });
                branch_frame.addView(frame);
            }
            // The top margin is px2dip applied to 30. The bottom margin of 130*pos_scale leaves
            // room below the last card, for example 195 px at scale 1.5.
            int padding = CommonMethod.px2dip(getActivity(), 30);
            ll = new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 34.0f)), LayoutParams.WRAP_CONTENT, 1);
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            ll.topMargin = padding;
            ll.bottomMargin = (int) (130 * pos_scale);
            branch_frame.setLayoutParams(ll);
            layout.addView(branch_frame);
        } else {
            // Without a branch list, the info card is the last card, so its params are rebuilt
            // with the same width plus a 110*pos_scale bottom margin.
            ll = new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 34.0f)), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            ll.bottomMargin = (int) (110 * pos_scale);
            info_frame.setLayoutParams(ll);
        }

    }

    //レイアウトの生成（店舗検索から表示する場合）
    private void
    do_layout_findshop() {
        // Follows do_layout step by step, but reads every shop field from info_findshop and
        // inserts a favorite and reserve card between the buttons and the info card.
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
        LinearLayout layout = (LinearLayout)scroll.findViewById(R.id.access_frame);

        // isBranch and info_img are decided in onCreate exactly as for do_layout, so the header
        // rule is the same.
        if(!isBranch || info_img!=-1) {
            //写真紹介：アクセス
            Bitmap bmp;
            header_img = new ImageView(getActivity());
            header_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            header_img.setAdjustViewBounds(true);
            if(info_img==-1){
                //写真取得
                if(!root.app_data.getAPP_CATEGORY_SHOP()) {
                    if(root.app_data.getTop_Images_Data() != null && root.app_data.getTop_Images_Data().size() > 0) {
                        String idx = String.valueOf(root.app_data.getTop_Images_Data().get(0).getTop_Image_ID());
                        img_get.request_data(getActivity(), "id=" + idx, idx);
                    }
                }else{
                    String idx;
                    ArrayList<ShopDetailData> detail = root.shop_detail.getShop_Branch();
                    for(int i=0;i<detail.size();i++) {
                        // The shop's image id must be a decimal string, since parseInt throws
                        // otherwise. A value above 0 requests that image, sizes the header to the
                        // device width and stops the scan.
                        if(root.shop_detail.getShop_Branch().get(i).getShop_ID() == info_findshop_id){
                            idx = root.shop_detail.getShop_Branch().get(i).getShop_Image_Id();
                            if(Integer.parseInt (idx) > 0){
                                img_get.request_data(getActivity(), "id=" + idx, idx);
                                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)root.getDEVICE_WIDTH(), LinearLayout.LayoutParams.WRAP_CONTENT);
                                ll.gravity = Gravity.TOP;
                                header_img.setLayoutParams(ll);
                                break;

                            }else{
                                // A zero or negative image id clears the header background and
                                // requests no image. The view is still added, empty.
                                header_img.setBackground(null);
                            }

                        }

                    }

                }


            }else {
                //写真取得
                bmp = BitmapFactory.decodeFile(image_access);
                //画像のリサイズ
                if(root.getIMAGE_SCALE()!=1.0f) {
                    // The local access image path matches do_layout: the header is scaled by
                    // IMAGE_SCALE and sized to the bitmap.
                    bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
                }
                header_img.setImageBitmap(bmp);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                ll.gravity = Gravity.TOP;
                header_img.setLayoutParams(ll);
            }
            layout.addView(header_img);
        }

        //画像の読み込み
        LinearLayout btn_frame = new LinearLayout(getActivity());
        btn_frame.setOrientation(LinearLayout.HORIZONTAL);

        //電話ボタン
        String file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "shop/info_btn_call.png";
        Bitmap bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        //画像のリサイズ
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        ImageButton button = new ImageButton(getActivity());
        if (Build.VERSION.SDK_INT < 16) {
            button.setBackgroundDrawable(null);
        } else {
            button.setBackground(null);
        }
        button.setImageBitmap(bmp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call flow as do_layout, except the phone number comes from info_findshop.
                if (info_findshop.getShop_Tlephone() != null && !info_findshop.getShop_Tlephone().equals("")) {
                    String title = resource.getString(R.string.dialog_confirm_title);
                    String mes = resource.getString(R.string.dialog_call_confirm);
                    String button_yes = resource.getString(R.string.dialog_button_yes);
                    String button_no = resource.getString(R.string.dialog_button_no);

                    //Alert Dialogの表示
                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(mes + info_findshop.getShop_Tlephone())
                            .setPositiveButton(button_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //電話発信
                                    listener.send_event(TAG, "CALLING", info_findshop.getShop_Tlephone());
                                }
                            })
                            .setNegativeButton(button_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //何もしない
                                }
                            })
                            .show();
                    alert.setCancelable(false);
                } else {
                    String title = resource.getString(R.string.dialog_confirm_title);
                    String mes = resource.getString(R.string.dialog_call_error);
                    String button_close = resource.getString(R.string.dialog_button_close);

                    // Alert Dialog
                    AlertDialog alert = new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(mes)
                            .setPositiveButton(button_close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    listener.send_event(TAG, "CALLING", null);
                                }
                            })
                            .show();
                    alert.setCancelable(false);
                }
            }
        });
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        ll.leftMargin = (int) (20 * pos_scale);
        ll.topMargin = (int) (20 * pos_scale);
        button.setLayoutParams(ll);
        btn_frame.addView(button);

        final String app_id = resource.getString(R.string.pallet_app_id);

        //地図表示ボタン
        file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "shop/info_btn_map.png";
        bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        if(app_id.equals(Key_AppID_Button_line)) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.info_btn_line);
        }
        //画像のリサイズ
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        button = new ImageButton(getActivity());
        if (Build.VERSION.SDK_INT < 16) {
            button.setBackgroundDrawable(null);
        } else {
            button.setBackground(null);
        }
        button.setImageBitmap(bmp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(app_id.equals(Key_AppID_Button_line)) {
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", resource.getString(R.string.link_button_line));
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                } else {
                    Bundle bundle	= new Bundle();
                    // Map mode sends the coordinates and name of the searched shop rather than the
                    // main shop.
                    String loc = info_findshop.getShop_Latitude() + "," + info_findshop.getShop_Longitude();
                    bundle.putString("LOCATION", loc);
                    bundle.putString("SHOP_NAME", info_findshop.getShop_Name());
                    listener.send_event(TAG, "open_map", bundle);
                }
            }
        });
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        ll.rightMargin = (int) (20 * pos_scale);
        ll.topMargin = (int) (20 * pos_scale);
        button.setLayoutParams(ll);
        btn_frame.addView(button);
        layout.addView(btn_frame);

        //お気に入り・予約ボタンの表示
        findShop_frame = new LinearLayout(getActivity());
        findShop_frame.setOrientation(LinearLayout.VERTICAL);
        findShop_frame.setBackgroundResource(R.drawable.frame_border);
        ll = new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 34.0f)), LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        findShop_frame.setLayoutParams(ll);

        //追加ボタン
        buttonAdd_frame = new FrameLayout(getActivity());
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = (int) (8*root.getIMAGE_SCALE());
        buttonAdd_frame.setLayoutParams(ll);

        buttonAdd_off = new FrameLayout(getActivity());
        file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_info_add.png";
        bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        button = new ImageButton(getActivity());
        if (Build.VERSION.SDK_INT < 16) {
            button.setBackgroundDrawable(null);
        } else {
            button.setBackground(null);
        }
        button.setImageBitmap(bmp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button records a registration request, resets the registration success
                // preference to false, and starts ShopFavorite.
                onoff = true;
                ScreenPreference.getInstance(root.getApplicationContext()).setRegistShopSuccess(false);
                ShopFavorite();
            }
        });
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        button.setLayoutParams(ll);
        buttonAdd_off.addView(button);
        buttonAdd_frame.addView(buttonAdd_off);

        buttonAdd_on = new FrameLayout(getActivity());
        file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_info_added.png";
        bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        button = new ImageButton(getActivity());
        if (Build.VERSION.SDK_INT < 16) {
            button.setBackgroundDrawable(null);
        } else {
            button.setBackground(null);
        }
        button.setImageBitmap(bmp);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The added button records a removal with onoff false and then follows the same
                // path as the add button.
                onoff = false;
                ScreenPreference.getInstance(root.getApplicationContext()).setRegistShopSuccess(false);
                ShopFavorite();
            }
        });
        ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        button.setLayoutParams(ll);
        buttonAdd_on.addView(button);
        buttonAdd_frame.addView(buttonAdd_on);

        // Sets the initial state from onoff, which is false on a new fragment, so the add button
        // shows. The hidden button is INVISIBLE here, so it keeps its space.
        if(onoff) {
            buttonAdd_on.setVisibility(View.VISIBLE);
            buttonAdd_off.setVisibility(View.INVISIBLE);
        } else {
            buttonAdd_off.setVisibility(View.VISIBLE);
            buttonAdd_on.setVisibility(View.INVISIBLE);
        }

        //お気に入り登録済みかどうかで表示を切り替える
        if (root.favorite_list.getFavorite_Ids() != null && root.favorite_list.getFavorite_Ids().size() != 0) {
            if (root.favorite_list.getFavorite_Ids().contains(info_findshop_id)) {
                buttonAdd_on.setVisibility(View.VISIBLE);
                buttonAdd_off.setVisibility(View.GONE);
            } else {
                buttonAdd_on.setVisibility(View.GONE);
                buttonAdd_off.setVisibility(View.VISIBLE);
            }
        }

        findShop_frame.addView(buttonAdd_frame);

        //予約ボタン
        ArrayList<ShopDetailData> detail = root.shop_detail.getShop_Branch();
        // The loop does not break, so the flag comes from the last entry with the matching id.
        // reserverShop keeps its previous value when no entry matches.
        for (int i = 0;i<detail.size();i++) {

            if(detail.get(i).getShop_ID() == info_findshop_id) {
                reserverShop = detail.get(i).getshop_reservation_flag();

            }
        }
        if(reserverShop){
            file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon() + "multi/multi_info_reserve.png";
            bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
            if(root.getIMAGE_SCALE()!=1.0f) {
                bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
            }
            button = new ImageButton(getActivity());
            if (Build.VERSION.SDK_INT < 16) {
                button.setBackgroundDrawable(null);
            } else {
                button.setBackground(null);
            }
            button.setImageBitmap(bmp);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On tap, every entry with the matching id and a non-empty reservation URL
                    // opens that URL through move_web.
                    ArrayList<ShopDetailData> detail = root.shop_detail.getShop_Branch();
                    for(int i=0;i<detail.size();i++) {
                        if(detail.get(i).getShop_ID() == info_findshop_id &&
                                detail.get(i).getshop_reservation_url() != null &&
                                !detail.get(i).getshop_reservation_url().equals("")){
                            Bundle bundle	= new Bundle();
                            bundle.putString("MOVE_URL", detail.get(i).getshop_reservation_url());
                            bundle.putString("ACCESS", "1");
                            listener.move_page(TAG, "move_web", bundle);
                        }

                    }

                }
            });
            ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A negative top margin of 15*IMAGE_SCALE pulls the reserve button up against the
            // favorite button above it.
            ll.topMargin = -(int) (15 * root.getIMAGE_SCALE());
            button.setLayoutParams(ll);
            findShop_frame.addView(button);

        }
        layout.addView(findShop_frame);

        //店舗情報の表示
        info_frame = new LinearLayout(getActivity());
        info_frame.setOrientation(LinearLayout.VERTICAL);
        info_frame.setBackgroundResource(R.drawable.frame_border);
        ll = new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 34.0f)), LayoutParams.WRAP_CONTENT, 1);
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        // An extra top margin of 30*pos_scale separates the info card from the favorite card above
        // it.
        ll.topMargin = (int) (30*pos_scale);
        info_frame.setLayoutParams(ll);

        //タイトル
        TextView text = new TextView(getActivity());
        text.setText(info_findshop.getShop_Name());
        text.setTextSize((20.0f * root.getIMAGE_SCALE()));
        text.setTextColor(Color.BLACK);
        text.setTypeface(Typeface.SERIF, Typeface.BOLD);
        text.setPadding((int) (25 * pos_scale), (int) (10 * pos_scale), (int)(25*pos_scale), 0);
        info_frame.addView(text);

        //点線
        file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_dot_line.png";
        bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
        //画像のリサイズ
        if(root.getIMAGE_SCALE()!=1.0f) {
            bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), (bmp.getHeight() * root.getIMAGE_SCALE()));
        }
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bmp);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bmp.getHeight());
        ll.topMargin =  (int) (10* root.getIMAGE_SCALE());
        image.setLayoutParams(ll);
        info_frame.addView(image);

        //説明文
        text = new TextView(getActivity());
        text.setText(info_findshop.getShop_Explain());
        text.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text.setTextColor(Color.BLACK);
        text.setPadding((int) (25 * pos_scale), (int) (10 * pos_scale), (int) (25 * pos_scale), 0);
        info_frame.addView(text);

        //住所
        LinearLayout detail_frame = new LinearLayout(getActivity());
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        String title = "住所";
        if(resource != null) {
            title = resource.getString(R.string.access_address);
        }
        TextView text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        text2.setBackgroundColor(Color.parseColor("#f0efed"));
        LinearLayout.LayoutParams ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.MATCH_PARENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        TextView text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        // Only the address is tested here, and the postal code is prepended to it unchanged.
        if(info_findshop.getShop_Address() != null && !info_findshop.getShop_Address().isEmpty() && !info_findshop.getShop_Address().equals("") ) {
            text3.setText(info_findshop.getShop_Postal()  + "\n" + info_findshop.getShop_Address());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.bottomMargin = (int) (20 * root.getIMAGE_SCALE());
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0,(int)(25*pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = (int) (10 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //電話番号
        detail_frame = new LinearLayout(getActivity());
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        title = "電話番号";
        if(resource != null) {
            title = resource.getString(R.string.access_telephone);
        }
        text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setGravity(Gravity.CENTER_VERTICAL);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        text2.setBackgroundColor(Color.parseColor("#f0efed"));
        // Here the language code is compared exactly, so only ja and th force the label onto one
        // line.
        if(Locale.getDefault().getLanguage().equals("ja") ||
           Locale.getDefault().getLanguage().equals("th") ){
            //日本語、タイ語の場合
            text2.setSingleLine(true);
        }
        ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        if(info_findshop.getShop_Tlephone() != null && !info_findshop.getShop_Tlephone().isEmpty() && !info_findshop.getShop_Tlephone().equals("")) {
            text3.setText(info_findshop.getShop_Tlephone());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_VERTICAL;
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0, (int) (25 * pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = (int) (2 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //営業時間
        detail_frame = new LinearLayout(getActivity());
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        title = "営業時間";
        if(resource != null) {
            title = resource.getString(R.string.access_officehour);
        }
        text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        text2.setBackgroundColor(Color.parseColor("#f0efed"));
        text2.setGravity(Gravity.CENTER_VERTICAL);

        ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        if(info_findshop.getShop_OfficeHours() != null && !info_findshop.getShop_OfficeHours().isEmpty() && !info_findshop.getShop_OfficeHours().equals("")) {
            text3.setText(info_findshop.getShop_OfficeHours());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.bottomMargin = (int) (20 * pos_scale);
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0,(int)(25*pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = (int) (2 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //定休日
        detail_frame = new LinearLayout(getActivity());
        detail_frame.setOrientation(LinearLayout.HORIZONTAL);

        title = "定休日";
        if(resource != null) {
            title = resource.getString(R.string.access_holiday);
        }
        text2 = new TextView(getActivity());
        text2.setText(title);
        text2.setGravity(Gravity.CENTER_VERTICAL);
        text2.setTextSize((12.0f * root.getIMAGE_SCALE()));
        text2.setTextColor(Color.BLACK);
        if(Locale.getDefault().getLanguage().equals("ja") ||
           Locale.getDefault().getLanguage().equals("th") ){
            //日本語、タイ語のとき
            text2.setSingleLine(true);
        }

        text2.setBackgroundColor(Color.parseColor("#f0efed"));
        ll_text2 = new LinearLayout.LayoutParams((int)(root.getDEVICE_WIDTH()*0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
        text2.setLayoutParams(ll_text2);
        text2.setPadding((int) (15 * pos_scale), (int) (10 * pos_scale),(int)(15*pos_scale), (int) (10 * pos_scale));
        detail_frame.addView(text2);

        text3  = new TextView(getActivity());
        text3.setGravity(Gravity.CENTER_VERTICAL);
        text3.setTextSize((14.0f * root.getIMAGE_SCALE()));
        text3.setTextColor(Color.BLACK);
        if(info_findshop.getShop_Holliday() != null && !info_findshop.getShop_Holliday().isEmpty() && !info_findshop.getShop_Holliday().equals("")) {
            text3.setText(info_findshop.getShop_Holliday());
        }else{
            text3.setText("-");
        }
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_VERTICAL;
        text3.setLayoutParams(ll);
        text3.setPadding((int) (25 * pos_scale), 0,(int)(25*pos_scale), 0);
        detail_frame.addView(text3);
        ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ll.topMargin = -(int) (3 * pos_scale);
        ll.leftMargin = (int) (17 * pos_scale);
        ll.rightMargin  = (int) (17  * pos_scale);  //広げるなら マイナス値　狭めるならプラス
        ll.bottomMargin = (int) (30  * pos_scale);   //広げるなら プラス　狭めるならマイナス
        detail_frame.setLayoutParams(ll);
        info_frame.addView(detail_frame);

        //HomePage/Mail/LINE/Twitter/Facebook/Blog
        TableLayout table = new TableLayout(getActivity());
        AccessTableRow cell = new AccessTableRow(getActivity());
        // The link rows follow the same rules as in do_layout, reading every URL from
        // info_findshop.
        if(info_findshop.getShop_Url()!=null) {
            table.addView(cell.create_table_row(0));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to HomePage
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info_findshop.getShop_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //mail機能
        cell = new AccessTableRow(getActivity());
        if(info_findshop.getShop_Mail()!=null && !info_findshop.getShop_Mail().isEmpty() && !info_findshop.getShop_Mail().equals("")) {
            table.addView(cell.create_table_row(1));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connect to mail
                    Bundle bundle	= new Bundle();
                    bundle.putString("SHOP_MAIL", info_findshop.getShop_Mail());
                    bundle.putString("ACCESS", "1");
                    listener.send_event(TAG, "open_mail", bundle);
                }
            });
        }

        //line
        cell = new AccessTableRow(getActivity());
        if(info_findshop.getShop_Line_Url()!=null && !info_findshop.getShop_Line_Url().isEmpty() && !info_findshop.getShop_Line_Url().equals("")) {
            table.addView(cell.create_table_row(2));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to LINE
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info_findshop.getShop_Line_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //Twitter
        cell = new AccessTableRow(getActivity());
        if(info_findshop.getShop_Twitter_Url()!=null && !info_findshop.getShop_Twitter_Url().isEmpty() && !info_findshop.getShop_Twitter_Url().equals("")) {
            table.addView(cell.create_table_row(3));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to Twitter URL
                    Bundle bundle = new Bundle();
                    bundle.putString("MOVE_URL", info_findshop.getShop_Twitter_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //Facebook
        cell = new AccessTableRow(getActivity());
        if(info_findshop.getShop_FB_Url()!=null && !info_findshop.getShop_FB_Url().isEmpty() && !info_findshop.getShop_FB_Url().equals("")) {
            table.addView(cell.create_table_row(4));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to facebook
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info_findshop.getShop_FB_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        //Blog機能を備えているなら表示する
        cell = new AccessTableRow(getActivity());
        if(info_findshop.getShop_Blog_Url()!=null && !info_findshop.getShop_Blog_Url().isEmpty() && !info_findshop.getShop_Blog_Url().equals("")) {
            table.addView(cell.create_table_row(5));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //link to Blog
                    Bundle bundle	= new Bundle();
                    bundle.putString("MOVE_URL", info_findshop.getShop_Blog_Url());
                    bundle.putString("ACCESS", "1");
                    listener.move_page(TAG, "move_web", bundle);
                }
            });
        }

        info_frame.addView(table);

        //地図情報
        map = new ImageView(getActivity());
        String ht = resource.getString(R.string.google_map);
        String key = resource.getString(R.string.map_key);
        // The map centers on and marks the searched shop's coordinates. Request size, zoom and
        // display size match do_layout.
        String loc = info_findshop.getShop_Latitude() + "," + info_findshop.getShop_Longitude();
        String image_size = String.valueOf((int)(root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 50.0f)));

        String size ="300";
        String url = ht + "?center=" +  loc + "&zoom=15&size=" + size+"x"+ size + "&sensor=false&maptype=roadmap&markers=color:|label:|" + loc + "&sensor=false&language=ja&key=" + key;

        //APIキーはログに出さない
        Log.v(TAG, url.replace("&key=" + key, ""));

        img_get.request_map(getActivity(), url, root.request_map);
        root.request_map ++;

        ll = new LinearLayout.LayoutParams(Integer.valueOf(image_size), Integer.valueOf(image_size));
        ll.gravity = Gravity.CENTER_HORIZONTAL;
        map.setLayoutParams(ll);
        map.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle	= new Bundle();
                String loc = info_findshop.getShop_Latitude() + "," + info_findshop.getShop_Longitude();
                bundle.putString("LOCATION", loc);
                bundle.putString("SHOP_NAME", info_findshop.getShop_Name());
                listener.send_event(TAG, "open_map", bundle);
            }
        });
        info_frame.addView(map);

        info_frame.setClipToPadding(true);
        info_frame.setClipChildren(true);
        layout.addView(info_frame);

        // bmp here is the dotted rule decoded for this card, so the branch rows use the same width
        // arithmetic as do_layout. The list comes from info_findshop's own branches.
        if(!isBranch&&info_findshop.getShop_Branch().size()>0&&info_img==-1) {
            //支店の表示
            float img_width = bmp.getWidth();
            file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_arrow.png";
            final File infoIcon_arrow = new File(file_path);
            bmp = BitmapFactory.decodeFile(infoIcon_arrow.getAbsolutePath());
            //画像のリサイズ
            if(root.getIMAGE_SCALE()!=1.0f) {
                bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
            }

            ShopDetailData shop = info_findshop.getShop_Branch().get(0);
            LinearLayout branch_frame = new LinearLayout(getActivity());
            branch_frame.setOrientation(LinearLayout.VERTICAL);
            branch_frame.setBackgroundResource(R.drawable.frame_border);

            FrameLayout frame = new FrameLayout(getActivity());
            text = new TextView(getActivity());
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            text.setText(shop.getShop_Name());
            text.setPadding((int) (20 * pos_scale), 0, (int) (25 * pos_scale), 0);
            FrameLayout.LayoutParams l = new  FrameLayout.LayoutParams(
                    (int) img_width - bmp.getWidth() - (int) (50 * root.getIMAGE_SCALE()), LayoutParams.MATCH_PARENT
            );
            l.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            l.topMargin = (int) (10 * pos_scale);
            l.bottomMargin = (int) (10 * pos_scale);
            text.setLayoutParams(l);
            frame.addView(text);

            bmp = BitmapFactory.decodeFile(infoIcon_arrow.getAbsolutePath());
            //画像のリサイズ
            if(root.getIMAGE_SCALE()!=1.0f) {
                bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
            }
            image = new ImageView(getActivity());
            image.setImageBitmap(bmp);
            l = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
            l.gravity = Gravity.RIGHT |Gravity.CENTER_VERTICAL;
            l.rightMargin = (int) (20 * pos_scale);
            image.setLayoutParams(l);
            frame.addView(image);

            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopDetailData shop = info_findshop.getShop_Branch().get(0);
                    Bundle bundle =new Bundle();
                    bundle.putInt("INFO_ID", shop.getShop_ID());
                    // The branch id is sent as INFO_ID, which onCreate matches against
                    // root.info_list, not against the shop_id argument.
                    listener.move_page(TAG, "move_branch", bundle);
                }
            });
            branch_frame.addView(frame);

            for(int i=1; i<info_findshop.getShop_Branch().size(); i++) {
                file_path = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "common/common_line.png";
                bmp = BitmapFactory.decodeFile(new File(file_path).getAbsolutePath());
                //画像のリサイズ
                if(root.getIMAGE_SCALE()!=1.0f) {
                    bmp = CommonMethod.img_resize(bmp, root.getDEVICE_WIDTH(), (bmp.getHeight() * root.getIMAGE_SCALE()));
                }
                float img_width1 = bmp.getWidth();
                image = new ImageView(getActivity());
                image.setImageBitmap(bmp);
                ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                image.setLayoutParams(ll);
                branch_frame.addView(image);

                bmp = BitmapFactory.decodeFile(infoIcon_arrow.getAbsolutePath());
                //画像のリサイズ
                if(root.getIMAGE_SCALE()!=1.0f) {
                    bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
                }
                shop = info_findshop.getShop_Branch().get(i);

                frame = new FrameLayout(getActivity());
                text = new TextView(getActivity());
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                text.setText(shop.getShop_Name());
                text.setPadding((int) (20 * pos_scale), 0, (int) (25 * pos_scale), 0);
                l = new  FrameLayout.LayoutParams(
                        (int) img_width1 - bmp.getWidth() - (int) (50 * root.getIMAGE_SCALE()), LayoutParams.MATCH_PARENT
                );
                l.gravity = Gravity.LEFT |Gravity.CENTER_VERTICAL;
                l.topMargin = (int) (10 * pos_scale);
                l.bottomMargin = (int) (10 * pos_scale);
                text.setLayoutParams(l);
                frame.addView(text);
                image = new ImageView(getActivity());
                image.setImageBitmap(bmp);
                l = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
                l.gravity = Gravity.RIGHT |Gravity.CENTER_VERTICAL;
                l.rightMargin = (int) (20 * pos_scale);
                image.setLayoutParams(l);
                frame.addView(image);

                final int index = i;
                frame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShopDetailData shop = info_findshop.getShop_Branch().get(index);
                        Bundle bundle =new Bundle();
                        bundle.putInt("INFO_ID", shop.getShop_ID());
                        listener.move_page(TAG, "move_branch", bundle);
                    }
                });
                branch_frame.addView(frame);
            }
            int padding = CommonMethod.px2dip(getActivity(), 30);
            ll = new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 34.0f)), LayoutParams.WRAP_CONTENT, 1);
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            ll.topMargin = padding;
            ll.bottomMargin = (int) (130 * pos_scale);
            branch_frame.setLayoutParams(ll);
            layout.addView(branch_frame);
        } else {
            ll = new LinearLayout.LayoutParams((int) (root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 34.0f)), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            // Without branches, the info card keeps its 30*pos_scale top gap and gets a
            // 110*pos_scale bottom margin.
            ll.topMargin = (int) (30 * pos_scale);
            ll.bottomMargin = (int) (110 * pos_scale);
            info_frame.setLayoutParams(ll);
        }

    }

    //お気に入りの登録・解除
    public void
    ShopFavorite(){
        // The Handler binds to the calling thread. ShopFavorite runs from button clicks on the
        // main thread, so the posted checks also run there.
        final Handler mHandler = new Handler();
        String mes = resource.getString(R.string.dialog_load_message);
        // This local dialog shadows the pDialog field. The user cannot cancel it, so it closes
        // only through the check below.
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(mes);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        // Both branches send FAVORITE_CHANGE with the shop id. FAVORITE_REGIST is true to add the
        // favorite and false to remove it, and the checks then read root.favorite_list.
        if(onoff){
            Bundle bundle	= new Bundle();
            bundle.putBoolean("FAVORITE_REGIST", true);
            bundle.putInt("FAVORITE_ID", info_findshop_id);


            listener.send_event(TAG, "FAVORITE_CHANGE", bundle);
        }else{
            Bundle bundle	= new Bundle();
            bundle.putBoolean("FAVORITE_REGIST", false);
            bundle.putInt("FAVORITE_ID", info_findshop_id);

            listener.send_event(TAG, "FAVORITE_CHANGE", bundle);
        }
        // A worker thread posts 100 checks 200 ms apart, so polling lasts about 20 seconds. The
        // loop itself never exits early.
        Thread thread = new Thread(new Runnable () {
            @Override
            public void run () {
                for (int i = 0; i<100; i++) {
                    mHandler.post (new Runnable () {
                        @Override
                        public void run () {
                            // Each check, whenever info_findshop_id is absent from the favorite
                            // ids, dismisses the dialog and sets the on or off button according to
                            // onoff.
                            if (!root.favorite_list.getFavorite_Ids().contains(info_findshop_id)) {


                                pDialog.dismiss();



                                if(onoff){
                                    buttonAdd_off.setVisibility(View.GONE);
                                    buttonAdd_on.setVisibility(View.VISIBLE);
                                }else{
                                    buttonAdd_off.setVisibility(View.VISIBLE);
                                    buttonAdd_on.setVisibility(View.GONE);
                                }

                            }
                        }
                    });
                    try {
                        // The 200 ms sleep sets the polling interval. An interruption is printed
                        // and the loop moves on to the next post.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    private TableLayout.LayoutParams
    createParam(int w,int h) {
        // Both arguments are ignored, and the returned params always fill the parent in both
        // directions.
        TableLayout.LayoutParams tl = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return tl;
    }

    //画像取得後の処理
    @Override
    public void
    img_callback(Bitmap bmp, String info) {
        // The callback tag decides which image arrived. Any non-null tag other than "request_map"
        // and "maintenance" is treated as the header photo, including the image id passed as the tag by
        // request_data. The map branch below runs only for the "request_map" tag with a non-null
        // bitmap.
        if(info!=null&&!info.equals("request_map")&&!info.equals("maintenance")) {
            //ヘッダ画像
            if(bmp!=null && root.getIMAGE_SCALE()!=1.0f) {
                // Header bitmaps are scaled by IMAGE_SCALE like the local images. A null bitmap is
                // passed to header_img unchanged.
                bmp = CommonMethod.img_resize(bmp, (bmp.getWidth() * root.getIMAGE_SCALE()), (bmp.getHeight() * root.getIMAGE_SCALE()));
            }
            // header_img is null until a builder has created it, so an early callback changes
            // nothing.
            if(header_img!=null) {
                header_img.setImageBitmap(bmp);
            }
        } else if(info.equals("maintenance")){
            //maintenance
            listener.send_event(TAG, "maintenance", null);
        } else if(bmp!=null) {
            //地図画像
            Log.d(TAG, "requestback");
            // The map is resized to the square display size, for example 1005x1005 for a 1080 px
            // device at scale 1.5, which matches the map view's layout params.
            int size = (int)(root.getDEVICE_WIDTH() - (root.getIMAGE_SCALE() * 50.0f));
            bmp = CommonMethod.img_resize(bmp, size, size);

            Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            Rect rect_b = new Rect(0, 0, bmp.getWidth(), bmp.getHeight() - 5);
            RectF rectf = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
            // A new ARGB_8888 bitmap starts fully transparent, so the rounded rectangle drawn
            // first acts as an alpha mask.
            Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            // The corner radii are width/24 and height/24, computed with integer division; for
            // example, 1005/24 = 41 px.
            canvas.drawRoundRect(rectf, bmp.getWidth() / 24, bmp.getHeight() / 24, paint);
            // SRC_IN keeps the map pixels only where the rounded mask is opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmp, rect, rect, paint);

            // DST_ATOP with the default opaque paint keeps the existing map pixels and fills the
            // transparent corners inside rect_b, which ends 5 px above the bottom. Only the bottom
            // five pixel rows keep the rounded cut.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

            canvas.drawRect(rect_b, paint);

            // The second SRC_IN pass redraws the map over the enlarged mask, replacing the fill in
            // the top corners with map pixels.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bmp, rect, rect, paint);

            // map is null until a builder has created it. Otherwise the rounded copy replaces the
            // view's image.
            if(map!=null) {
                map.setImageBitmap(output);
            }
        }
    }

    /**
     * A TableRow that builds its own icon and label. create_table_row adds children to this
     * instance, so each instance backs exactly one link row.
     */
    private class AccessTableRow extends TableRow {

        public AccessTableRow(Context context) {
            super(context);
        }

        private TableRow create_table_row(int index) {
            // Same pos_scale as the builders, used here for the icon's left inset.
            float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
            TableRow row = this;
            //背景色
            row.setBackgroundResource(R.drawable.info_table_bg);

            //サムネイルの作成
            String id = "";
            String txt = "";

            // Index 0 to 5 picks homepage, mail, LINE, Twitter, Facebook or blog. Only homepage
            // and mail take their labels from string resources; the other four use fixed names.
            switch (index) {
                case 0: //HomePage
                    id = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_homepage.png";
                    txt = "ホームページ";
                    if(resource != null) {
                        txt = resource.getString(R.string.access_homepage);
                    }
                    break;

                case 1: //mail
                    id = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_mail.png";
                    txt = "メールを送る";
                    if(resource != null) {
                        txt = resource.getString(R.string.access_mail);
                    }
                    break;

                case 2: //line
                    id = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_line.png";
                    txt = "LINE";
                    break;

                case 3: //twitter
                    id = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_twitter.png";
                    txt = "Twitter";
                    break;

                case 4: //facebook
                    id = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_facebook.png";
                    txt = "Facebook";
                    break;

                case 5: //blog
                    id = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common() + "shop/infoIcon_blog.png";
                    txt = "Blog";
                    break;
            }

            CommonMethod.px2dip(getActivity(), 25);
            int top_padding = CommonMethod.px2dip(getActivity(), (int) (0 * pos_scale));

            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            //ローカルのアイコン画像を利用する
            Bitmap bmp = BitmapFactory.decodeFile(new File(id).getAbsolutePath());
            // The icon is forced to a square of 10% of the device width, for example 108 px at
            // 1080, whatever the size of the source file.
            int img_size = (int) (root.getDEVICE_WIDTH() * 0.10);
            bmp = CommonMethod.img_resize(bmp, img_size, img_size);
            image.setImageBitmap(bmp);

            TextView text = new TextView(getActivity());
            // The label uses a fixed 17 dip bold font, a single line and the color #5b5b5a.
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            text.setTypeface(null, Typeface.BOLD);
            text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            text.setTextColor(Color.parseColor("#5b5b5a"));
            text.setMaxLines(1);
            //表示情報の設定
            text.setText(txt);
            //画像
            TableRow.LayoutParams tr = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The icon cell wraps its width, fills the row height, sits left and centered
            // vertically, and is inset 15*pos_scale from the left.
            tr.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            tr.leftMargin = (int) (15 * pos_scale);
            tr.topMargin = top_padding;
            tr.bottomMargin = top_padding;
            row.addView(image, tr);

            // The label cell is 15% of the device width tall, 162 px at 1080, which sets the row
            // height.
            int cell_size = (int) (root.getDEVICE_WIDTH() * 0.15);
            tr = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, cell_size);
            tr.gravity = Gravity.LEFT;
            row.addView(text, tr);

            // Returns this same row. The caller adds it to the TableLayout and sets its click
            // listener on it.
            return row;
        }
    }
}
