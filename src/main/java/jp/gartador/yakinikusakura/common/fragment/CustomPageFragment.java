/*
 * Fragment that shows one page image, decoded from a file path given in its arguments and scaled
 * by the host activity's image scale. onCreateView inflates the layout and takes the
 * RootActivityImpl host and the "filename" argument, then init_layout decodes and shows the
 * bitmap. update_image repeats that decode later and needs onCreateView to have run first, because
 * it uses root, file_name and image. The common callback methods are implemented empty, so calls
 * routed to this fragment as a listener have no effect.
 */
package jp.gartador.yakinikusakura.common.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.fragment.AbstractCommonFragment.OnCommonFragmentCallbackListener;
import jp.gartador.yakinikusakura.common.method.CommonMethod;
import jp.gartador.yakinikusakura.network.accessor.PalletImageData;

@SuppressLint("NewApi")
public class CustomPageFragment extends Fragment implements OnCommonFragmentCallbackListener {
    String TAG = "CustomPageFragment";
    public ImageView image;
    public int current_width, current_height;
    public HashMap<Integer, Point> img_size = new HashMap<Integer, Point>();
    private float width, height;
    private View root_view;
    public int _position;
    OnCommonFragmentCallbackListener listener;
    RootActivityImpl root;
    String file_name;
    private String target = "";
    private PalletImageData img_get;

    public void setOnCommonFragmentCallbackListener(OnCommonFragmentCallbackListener e) {
        listener = e;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root_view = (FrameLayout) inflater.inflate(R.layout.fragment_custom_page, container, false);
        // The host activity must be a RootActivityImpl, or this cast throws ClassCastException.
        root = (RootActivityImpl) getActivity();

        img_get = new PalletImageData(this.getActivity());

        Bundle args = getArguments();
        // The arguments must hold a "filename" entry with a file system path; with no arguments
        // bundle this line throws.
        file_name = args.getString("filename");
        init_layout();
        return root_view;
    }

    private void init_layout() {
        try {
            float scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

            //画像表示------------------------------------------------------------------------------
            image = (ImageView) root_view.findViewById(R.id.page_image);
            File tutorial = new File(this.file_name);
            // decodeFile returns null for a missing or unreadable file; with an image scale other
            // than 1 the getWidth call then throws and the catch below logs it, otherwise the view
            // is simply shown empty.
            Bitmap bmp = BitmapFactory.decodeFile(tutorial.getAbsolutePath());
            // At scale 1.0 the bitmap is shown as decoded; at 1.5 a 400x300 bitmap is passed to
            // img_resize with a target of 600x450.
            if (root.getIMAGE_SCALE() != 1.0f)
                bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
            image.setImageBitmap(bmp);

            // WRAP_CONTENT lets the ImageView take the bitmap's own size.
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            image.setLayoutParams(fl);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decode and scaling as init_layout but with no try block, so a missing file with a non-1
     * scale throws to the caller.
     */
    public void update_image() {
        File tutorial = new File(this.file_name);
        Bitmap bmp = BitmapFactory.decodeFile(tutorial.getAbsolutePath());
        if (root.getIMAGE_SCALE() != 1.0f)
            bmp = CommonMethod.img_resize(bmp, bmp.getWidth() * root.getIMAGE_SCALE(), bmp.getHeight() * root.getIMAGE_SCALE());
        image.setImageBitmap(bmp);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(fl);
    }

    @Override
    public void move_page(String TAG, String child_tag, Object obj) {
    }

    @Override
    public void send_event(String TAG, String event_name, Object obj) {
    }

    @Override
    public void get_tw_token(String view) {
    }

    @Override
    public void active_page(String TAG) {
    }

}
