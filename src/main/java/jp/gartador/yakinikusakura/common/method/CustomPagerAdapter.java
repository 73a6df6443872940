/*
 * Pager adapter whose pages are built in code from integer ids added through add; each page stacks
 * a top image with a shadow overlay above a slide shadow and a caption. For an id above 0,
 * instantiateItem calls PalletImageData.request_data with "id=<id>" and the id string, and
 * img_callback puts a returned bitmap into the cached ImageView whose tag equals its info
 * argument. ImageViews are kept in a list and reused by tag across instantiations, while layouts,
 * shadows and captions are rebuilt every time. Sizes come from the host RootActivityImpl's window
 * scale, image scale and device width.
 */
package jp.gartador.yakinikusakura.common.method;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.data.AppData;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class CustomPagerAdapter extends PagerAdapter implements PalletImageData.OnPalletImageDataCallbackListener {

    String TAG = "CustomPagerAdapter";

    private List<Integer> mList;
    private List<String> mImageList;
    private RootActivityImpl root ;
    private Context mContext;
    private float  width = 0;
    /**
     * ImageViews created for pages, each tagged with its id as a string; the list only grows, so a
     * reopened page gets its earlier view back.
     */
    private ArrayList<ImageView> image;
    private PalletImageData img_get;
    public CustomPagerAdapter(FragmentActivity activity) {
        // The activity must be a RootActivityImpl; the adapter registers itself as the image
        // callback so results reach img_callback.
        root = (RootActivityImpl) activity;
        mContext = activity.getApplicationContext();
        mList = new ArrayList<Integer>();
        image = new ArrayList<ImageView>();
        img_get = new PalletImageData(root);
        img_get.setOnPalletImageDataCallbackListener(this);
        width = root.getDEVICE_WIDTH();
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position ) {
        //データ取得
        final Integer idx = mList.get(position);
        final String tag = String.valueOf(idx);

        Log.d(TAG, "position "+position+" tag "+ tag);
        float pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
        //開いているタグ画像の検索
        ImageView tmp = null;
        // If several cached views share the tag the last one is used; each match is detached from
        // its old parent because a View can have only one parent and addView below would otherwise
        // throw.
        for(ImageView img: image)
            if( img.getTag().equals( tag ))
            {
                //再度同じタグのimageViewがあった場合は情報を更新
                ViewGroup parent = (ViewGroup) img.getParent();
                if(parent != null )parent.removeView(img);
                tmp = img;
            }

        LinearLayout linear = null;
        try {
            linear = new LinearLayout(mContext);
            linear.setOrientation(LinearLayout
                    .VERTICAL);
            //top image
            if (tmp == null) {
                tmp = new ImageView(mContext);
                image.add(tmp);
            }
            tmp.setTag(String.valueOf(idx));

            LinearLayout.LayoutParams ll;

            // Ids of 0 or below request nothing, leaving a new ImageView empty and a reused one
            // with its earlier bitmap.
            if( idx > 0 ) {
                String file_name = (String.valueOf(idx));
                // file_name equals the tag set above and is passed as the last argument;
                // img_callback matches view tags against its info argument.
                img_get.request_data( root , "id="+ file_name,file_name);
            }
            FrameLayout frame_top = new FrameLayout(mContext);
            ImageView image_top_shadow = new ImageView(mContext);
            Bitmap bmp_nav = null;

            // A missing shadow file gives a null bitmap; with a non-1 image scale getHeight then
            // throws into the catch, and the page layout is returned without being added to the
            // container.
            String filename = ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate_Common() + "nav_bar_shadow.png";
            File shadow_file = new File(filename);

            bmp_nav = BitmapFactory.decodeFile(shadow_file.getAbsolutePath());
            // Resized to the full device width with the height scaled, so a 30 px tall shadow at
            // image scale 2.0 is requested at device width by 60.
            if(root.getIMAGE_SCALE() != 1.0f)bmp_nav = CommonMethod.img_resize(bmp_nav, root.getDEVICE_WIDTH(), bmp_nav.getHeight()*root.getIMAGE_SCALE());
            image_top_shadow.setImageBitmap(bmp_nav);

            // The top image is device-wide and 536 units times pos_scale tall: at window scale 1.5
            // and image scale 1.0 that is 804 px.
            ll = new LinearLayout.LayoutParams(
                    (int) root.getDEVICE_WIDTH(),
                    (int)(536.0f * pos_scale));
            tmp.setLayoutParams(ll);
            // CENTER_CROP fills the fixed box and trims the overflow, so any image aspect ratio
            // fits.
            tmp.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A tap asks the host to open this id under the "move_top_image" child tag.
            tmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String file_name = (String.valueOf(idx));
                    root.move_page(TAG, "move_top_image", file_name);
                }
            });

            // Added before the shadow, so the shadow is drawn on top of the image in the
            // FrameLayout.
            frame_top.addView(tmp);
            frame_top.addView( image_top_shadow);
            linear.addView(frame_top);

            //slide shadow

            FrameLayout frame  = new FrameLayout(mContext);
            ImageView shadow = new ImageView(mContext);

            filename = ScreenPreference.getInstance(root.getApplicationContext()).getURLTemplate_Common() + "slide_shadow.png";
            shadow_file = new File(filename);

            Bitmap bmp1 = null;
            bmp1 = BitmapFactory.decodeFile(shadow_file.getAbsolutePath());
            if(root.getIMAGE_SCALE() != 1.0f)bmp1 = CommonMethod.img_resize(bmp1, root.getDEVICE_WIDTH(), bmp1.getHeight()*root.getIMAGE_SCALE());
            shadow.setImageBitmap(bmp1);
            shadow.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams ll1 = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll1.gravity = Gravity.TOP;
            // Shifts the slide shadow up by 3 units times pos_scale inside its frame; at pos_scale
            // 2.0 the margin is -6 px.
            ll1.setMargins(0, (int) (-3.0f * pos_scale), 0, 0);
            shadow.setLayoutParams(ll1);
            frame.addView(shadow);

            TextView text = new TextView(mContext);
            // Placeholder caption kept when no TopImage in app_data has this id.
            text.setText("-");
            text.setLines(1);
            text.setTypeface(null, Typeface.BOLD);
            text.setTextColor(Color.parseColor(root.getTextColor(ScreenPreference.getInstance(root.getApplicationContext()).getTheme_Color())));
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(11 * root.getIMAGE_SCALE());
            // Scans all top images; if several match, the last one's content is kept.
            for (AppData.TopImage top : RootActivityImpl.app_data.getTop_Images_Data()) {
                if (top.getTop_Image_ID() == idx) text.setText(top.getTop_Content());
            }

            FrameLayout.LayoutParams ll2 = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll2.topMargin = (int) (13.0f * pos_scale);
            text.setLayoutParams(ll2);
            frame.addView(text);

            linear.addView(frame);
            // The page is added here, and the same object is returned so isViewFromObject can
            // match it by identity.
            container.addView(linear);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception came before addView, this returns a layout that is not in the container,
        // or null if the LinearLayout could not be created.
        return linear;
    }

    /**
     * Pages appear in insertion order; PagerAdapter requires notifyDataSetChanged after the count
     * changes.
     */
    public void add(Integer item){
        mList.add(item);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Receives the LinearLayout returned by instantiateItem; the ImageView inside stays in the
        // image list for reuse.
        container.removeView((View) object);
    }

    //表示ページ数を返却
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //img setter
    @Override
    public void img_callback(Bitmap bmp, String info) {
        // A null bitmap is ignored, so the matching view keeps its current image.
        if (bmp != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();

                // inJustDecodeBounds = true で画像の中身をデコードせずにサイズだけ取得
                options.inJustDecodeBounds = true;
                options.inDensity = root.getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                options.inSampleSize = 1;

                BitmapFactory.decodeFile(info, options);

                //画像の大きさを求める
                int imageHeight = options.outHeight;
                int imageWidth = options.outWidth;

                //スクリーンサイズとの比率を求める
                float scale_x = (float) (imageWidth / root.getDEVICE_WIDTH());
                float scale_y = (float) (imageHeight / root.getDEVICE_HEIGHT());

                int scale = (int) (Math.min(scale_x, scale_y));

                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;

                //初期値
                int inSampleSize = options.inSampleSize;

                float widthRatio;
                widthRatio = width / (float) (bmp.getWidth());

                // Only the first view whose tag equals info receives the bitmap, which is shown as
                // passed in.
                for (int i = 0; i < image.size(); i++) {
                    ImageView tmp = image.get(i);
                    if (tmp != null) {
                        if (tmp.getTag().equals(info)) {
                            Log.v(TAG, "set image");
                            tmp.setImageBitmap(bmp);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
