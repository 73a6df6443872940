/*
 * Base fragment that forwards page moves and events to a host-supplied
 * OnCommonFragmentCallbackListener, passing -1 as the payload when none is given. The listener
 * must be set through the setter before move_page or send_event is called, because both use it
 * directly.
 */
package jp.gartador.yakinikusakura.common.fragment;

import android.support.v4.app.Fragment;

public abstract class AbstractCommonFragment extends Fragment {
    protected OnCommonFragmentCallbackListener listener;
    protected String TAG;
    //コールバック用リスナ
    public interface OnCommonFragmentCallbackListener {
        public void move_page(String TAG, String child_tag, Object obj);

        public void send_event(String TAG, String event_name, Object obj);

        public void get_tw_token(String view);

        public void active_page(String TAG);
    }

    //リスナーセッター
    public void setOnCommonFragmentCallbackListener(OnCommonFragmentCallbackListener listener) {
        this.listener = listener;
    }

    public void move_page(String TAG) {
        // Sends this fragment's own TAG as the source and the argument as the target page.
        listener.move_page(this.TAG, TAG, -1);
    }

    public void send_event(String TAG, String event_name) {
        send_event(TAG, event_name, -1);
    }

    public void send_event(String TAG, String event_name, Object obj) {
        listener.send_event(TAG, event_name, obj);
    }
}
