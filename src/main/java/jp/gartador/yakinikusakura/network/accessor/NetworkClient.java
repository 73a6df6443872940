/*
 * Builds server endpoint URLs from string resources according to a request keyword, runs each
 * request as a support-library Loader that yields a String, and hands the result back to a
 * listener along with the keyword and the caller's info. request_data chooses the URL, puts url
 * plus params (or an image uri for IMAGE_REGIST) in a Bundle and starts a loader under a fresh id.
 * onCreateLoader turns that Bundle into an uploader or an XML loader. onLoadFinished looks the id
 * up in the two maps and calls both listener methods, so the listener must be set before any load
 * finishes.
 */
package jp.gartador.yakinikusakura.network.accessor;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import java.util.HashMap;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.xml.PalletXMLLoader;

public class NetworkClient implements LoaderManager.LoaderCallbacks<String>{

	private String TAG = "NetworkClient";
	public interface OnNetworkCallbackListener {
		public void setData(String path, String msg, String info);
		public void setData1(String path, String msg, String info);
	}
	
	private OnNetworkCallbackListener _listener;
	
	public void setOnNetworkCallbackListener(OnNetworkCallbackListener l)
	{
		_listener = l;
	}

	private LoaderManager manager;
	private Context ctx;
	/**
	 * Each request_data call uses the current id and then increments it: the first call runs as
	 * loader 10000, the next as 10001, and so on. This keeps initLoader from reusing a loader that
	 * is still active under an earlier id.
	 */
	private int request_id = 10000;
	
	// リクエスト毎のIDとKW, IDとinfoを保持するMap
	private HashMap<Integer, String> request_map = new HashMap<Integer, String>();
	/**
	 * Holds the caller's info string for each loader id, so onLoadFinished can echo it back
	 * unchanged.
	 */
	private HashMap<Integer, String> request_info = new HashMap<Integer, String>();

	public NetworkClient(Context context) 
	{
        this.ctx = context;
        context.getResources();

	}
	
	public void request_data(String kw, FragmentActivity activity, String params, String info)
	{
		RootActivityImpl root = (RootActivityImpl)activity;
		// Kept in the field so onLoadFinished can destroy the finished loader.
		manager = activity.getSupportLoaderManager();
		
 		Resources res = this.ctx.getResources();
		String app_id = res.getString(R.string.pallet_app_id);

		// Set only for IMAGE_REGIST, where params holds an image uri rather than a form body.
		boolean boo = false;
        String url = res.getString(R.string.base_url);
        // An unmatched keyword leaves url as the bare base URL. Branches that append
        // "apps_id/"+app_id put the app id in the path, not in params.
        if(kw.equals("USER_REGIST")) {
        	url += res.getString(R.string.user_regist_url)+"apps_id/"+app_id;
        }
        else if(kw.equals("FIRSTBOOT_REGIST")) {
        	url += res.getString(R.string.firstboot_regist_url);
        	// Replaces whatever params the caller passed with a fixed body containing the app id.
        	params = "apps_id="+app_id+"&device_type=android";
        }
        else if(kw.equals("PUSH_REQUEST")) {
        	url += res.getString(R.string.push_notice_url);
        }
        else if(kw.equals("BASE_REQUEST")) {
	        url += res.getString(R.string.basis_request);
        }
        else if(kw.equals("APPS_REQUEST")) {
	        url += res.getString(R.string.apps_request)+"id/"+app_id;
        }
        else if(kw.equals("USER_REQUEST")) {
        	url += res.getString(R.string.user_request);
        }
        else if(kw.equals("USER_CHECK_REQUEST")) {
            url += res.getString(R.string.user_check_request)+"apps_id/"+app_id;
        }
    else if(kw.equals("USER_UPDATE_REQUEST")) {
            url += res.getString(R.string.user_update_request);
        }
        else if(kw.equals("USER_INVITE_REQUEST")) {
            url += res.getString(R.string.user_invite_request);
        }
        else if(kw.equals("IMAGE_REGIST")) {
        	url += res.getString(R.string.image_regist);
        	boo = true;
        }
        else if(kw.equals("IMAGE_REQUEST")) {
        	url += res.getString(R.string.image_request);
        }
        else if(kw.equals("STAMP_REQUEST")) {
        	url += res.getString(R.string.stamp_request);
        }
        else if(kw.equals("STAMP_ADD_REQUEST")) {
        	url += res.getString(R.string.stamp_add_request);
        }
        else if(kw.equals("STAMP_USE_REQUEST")) {
        	url += res.getString(R.string.stamp_use_request);
        }
        else if(kw.equals("RESERVE_REQUEST")) {
        	url += res.getString(R.string.reserve_request);
        }
        else if(kw.equals("RESERVE_ADD_REQUEST")) {
        	url += res.getString(R.string.reserve_add_request)+"apps_id/"+app_id;
        }
        else if(kw.equals("TIMELINE_REQUEST")) {
        	url += res.getString(R.string.timeline_request);
        }
        else if(kw.equals("TIMELINE_ADD_REQUEST")) {
        	url += res.getString(R.string.timeline_add_request)+"apps_id/"+app_id;
        }
        else if(kw.equals("NEWS_REQUEST")) {
        	url += res.getString(R.string.news_request);
        }
        else if(kw.equals("NEWS_FIRST_REQUEST")) {
        	url += res.getString(R.string.news_first_request);
        }
        else if(kw.equals("NEWS_READ_REQUEST")) {
        	url += res.getString(R.string.news_read_request)+"apps_id/"+app_id;
        }
        else if(kw.equals("MENU_REQUEST")) {
			url += res.getString(R.string.menu_request);
			// As with FIRSTBOOT_REGIST, the caller's params are discarded.
			params = "apps_id="+app_id;
        }
        else if(kw.equals("COUPON_REQUEST")) {
        	url += res.getString(R.string.coupon_request);
        }
        else if(kw.equals("COUPON_ADD_REQUEST")) {
        	url += res.getString(R.string.coupon_add_request);
        }
        else if(kw.equals("COUPON_USE_REQUEST")) {
        	url += res.getString(R.string.coupon_use_request);
        }
        else if(kw.equals("COUPON_SCRATCH_REQUEST")) {
        	url += res.getString(R.string.coupon_scratch_request);
        }
        else if(kw.equals("FAVORITE_REQUEST")) {
        	url += res.getString(R.string.favorite_request);
        }
        else if(kw.equals("FAVORITE_REGIST_REQUEST")) {
        	url += res.getString(R.string.favorite_regist_request);
        }
        else if(kw.equals("FAVORITE_DELETE_REQUEST")) {
        	url += res.getString(R.string.favorite_delete_request);
        }
        else if(kw.equals("BEACON_REQUEST")) {
        	url += res.getString(R.string.beacon_request)+"apps_id/"+app_id;
        }
        else if(kw.equals("BEACON_AD_REQUEST")) {
        	url += res.getString(R.string.beacon_ad_request)+"apps_id/"+app_id;
        }
        else if(kw.equals("BEACON_NOTICE_REQUEST")) {
        	url += res.getString(R.string.beacon_notice_request)+"apps_id/"+app_id;
        }
        else if(kw.equals("UPDATE_LANGUAGE")) {
            url = url + res.getString(R.string.update_language);
        }
        else if(kw.equals("GET_TEMPLATE_ID")) {
            // Unlike the "apps_id/" branches, this and RETRY_DOWNLOAD append the app id directly
            // after the resource path.
            url = url+ res.getString(R.string.get_theme_id) + res.getString(R.string.pallet_app_id);
        }
        else if(kw.equals("RETRY_DOWNLOAD")) {
            url = url+ res.getString(R.string.get_retry_download) + res.getString(R.string.pallet_app_id);
        }
        else if(kw.equals("GET_VERSION_UPDATE")) {
            url += res.getString(R.string.get_version_update);
        }
        
        // ログのタグにはリクエストのKWを使う
        if(params != null && !params.isEmpty())
        {
        	Log.d(kw, ""+params) ;
        }
        else
        {
        	// Null becomes "" so that the Bundle always carries a "params" or "uri" key.
        	params = "";
        }
        
        
        Log.d(kw, ""+url) ;

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The key chosen here decides the loader type in onCreateLoader: "uri" yields
        // PalletImageUploader, "params" yields PalletXMLLoader.
        if(!boo)
        {
        	bundle.putString("params", params);
        }
        else
        {
        	bundle.putString("uri", params);
        }
        activity.getSupportLoaderManager().initLoader(request_id, bundle, this);
        // Both maps are keyed by the same id that was given to initLoader, which is how
        // onLoadFinished recovers the keyword and info.
        request_map.put(request_id, kw);
        request_info.put(request_id, info);
        request_id++;
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		if (args == null) {
			return null;
		}
	 	try {
        	String url = (String)args.getString("url");
        	
     		Resources res = this.ctx.getResources();
        	String user_id   = res.getString(R.string.user_id);
        	String user_pass = res.getString(R.string.user_pass);
        	if(args.containsKey("uri"))
        	{
        		String uri = "";
        		uri = args.getString("uri", "");
        		// The uri string is parsed as-is. An empty string still yields a Uri object.
        		Uri photo = Uri.parse(uri);
        		return new PalletImageUploader(ctx, url, photo, user_id, user_pass);
        	}
        	else if(args.containsKey("params"))
        	{
        		String params = args.getString("params");
        		return new PalletXMLLoader(ctx, url, params, user_id, user_pass);
        	}
        	else
        	{
        		return new PalletXMLLoader(ctx, url, null, user_id, user_pass);
        	}
        	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String result) {
		// Destroying the loader by id before dispatch stops the same result from being delivered
		// again for this request.
		manager.destroyLoader(loader.getId());
		// A null result is reported with TAG as the path and null info, so listeners can
		// distinguish a failure from a real keyword. In both cases setData1 runs before setData.
		if (result != null){
			String kw = request_map.get(loader.getId());
			String info = request_info.get(loader.getId());

			_listener.setData1(kw, result ,info);
			
			_listener.setData(kw, result ,info);
		}
		else
		{
			_listener.setData1(TAG, result, null);
			_listener.setData(TAG, result, null);
		}
	}

	@Override
	public void onLoaderReset(Loader<String> arg0) {
		
	}
}
