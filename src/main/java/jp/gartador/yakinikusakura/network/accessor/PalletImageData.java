/*
 * Fetches images as Bitmaps through loaders, answering from the memory cache or the disk cache
 * when possible, and stores fresh downloads in both caches before passing them to a listener.
 * request_data checks the caches unless navi is set, then starts a loader and records the info and
 * output-file path for its id. request_map starts a loader for any URL under an id the caller
 * supplies. onLoadFinished routes each result by the info recorded for its id.
 */
package jp.gartador.yakinikusakura.network.accessor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import jp.gartador.yakinikusakura.R;
import jp.gartador.yakinikusakura.RootActivityImpl;
import jp.gartador.yakinikusakura.common.cache.MemoryCache;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

public class PalletImageData implements LoaderManager.LoaderCallbacks<Bitmap>{

	private String TAG = "PalletImageData";
	public interface OnPalletImageDataCallbackListener {
		public void img_callback(Bitmap img,  String kw);
	}
	
	private OnPalletImageDataCallbackListener _listener;
	
	public void setOnPalletImageDataCallbackListener(OnPalletImageDataCallbackListener l)
	{
		_listener = l;
	}

	private LoaderManager manager;
	private RootActivityImpl root;
	private Context ctx;
	/**
	 * request_data adds the numeric info to this value: starting at 20000, info "5" gives id
	 * 20005, and a later info "3" gives 20008. request_map overwrites it with the caller's id.
	 */
	private int request_id = 20000;
	/**
	 * Passed into every PalletImageLoader that onCreateLoader creates.
	 */
	public boolean boo;
	/**
	 * Only the most recently created loader is kept. Its maintenance flag is what onLoadFinished
	 * checks.
	 */
	private PalletImageLoader loader;
	
	private HashMap<Integer, String> request_map = new HashMap<Integer, String>();
	private HashMap<Integer, String> request_info = new HashMap<Integer, String>();
	private HashMap<Integer, String> request_out = new HashMap<Integer, String>();
	private String out_file;

	public PalletImageData(Context context) 
	{
        this.ctx = context;
		context.getResources();

	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	public boolean request_data(FragmentActivity activity, String params, String info)
	{
		return request_data(activity, params, info, false);
	}
	
	/**
	 * navi true bypasses both caches. Returns true when the image was served from a cache or a
	 * loader was started. Returns false for a null activity, a missing listener, or empty params,
	 * and no callback follows in those cases.
	 */
	public boolean request_data(FragmentActivity activity, String params, String info, boolean navi)
	{
		root = (RootActivityImpl)activity;

		if (activity == null) {
			return false;
		}
		if (_listener == null) {
			return false;
		}
		
		// キャッシュにあればそれを返す
		if(!navi)
		{
			try {
				// Memory is checked before disk. A NullPointerException or IOException is printed
				// and the request falls through to the network.
				if (MemoryCache.hasImage(info)) {
					Bitmap bmp = MemoryCache.getImage(info);
					_listener.img_callback(bmp, info);
					return true;
				}
				else if(root.disk_cache.getCachedBitmap(info) != null){
					Bitmap bmp = root.disk_cache.getCachedBitmap(info);
					_listener.img_callback(bmp, info);
					return true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
 		Resources res = this.ctx.getResources();
        
        String url = res.getString(R.string.base_url);
        url += res.getString(R.string.image_request);
        
        if(params != null && !params.isEmpty())
        {
        	Log.d(TAG, ""+params) ;
        }
        else
        {
        	return false;
        }
        
        
        String PREF_KEY = ctx.getResources().getString(R.string.pref_key);
        // Resolves to <filesDir>/<pref_key>/<info>. onLoadFinished checks whether this file
        // exists.
        String out_file = ctx.getApplicationContext().getFilesDir() + "/" + PREF_KEY + "/" + info;

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("params", params);

        // info must parse as an integer, otherwise Integer.valueOf throws NumberFormatException
        // here.
        request_id += Integer.valueOf(info);
        
        manager = activity.getSupportLoaderManager();
        activity.getSupportLoaderManager().initLoader(request_id, bundle, this);
        request_info.put(request_id, info);
        request_out.put(request_id, out_file);
        return true;
	}
	
    /**
     * Bypasses the caches and sends no params, so onCreateLoader falls back to "". The
     * "request_map" info tells onLoadFinished to pass the bitmap through without caching it.
     */
    public void request_map(FragmentActivity activity, String uri_text, int request_id) 
    {
		Resources res = activity.getResources();
		res.getString(R.string.google_map);
        Bundle bundle = new Bundle();
        bundle.putString("url", uri_text);
        this.request_id = request_id;
        manager = activity.getSupportLoaderManager();
        activity.getSupportLoaderManager().initLoader(this.request_id, bundle, this);
        request_info.put(this.request_id, "request_map");
    }

	@Override
	public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
		PalletImageLoader loader = null;
		if (args != null) {
     		Resources res = this.ctx.getResources();
        	String user_id   = res.getString(R.string.user_id);
        	String user_pass = res.getString(R.string.user_pass);

        	String url = (String)args.getString("url");
        	String params = "";
        	if(args.containsKey("params"))
        	{
	        	params = args.getString("params");
        	}
        	
	       	loader = new PalletImageLoader(ctx, url, params, user_id, user_pass, boo);
        	
        	this.loader = loader;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Bitmap> loader, Bitmap img){
		// The loader is destroyed first, so the id can be started again later.
		manager.destroyLoader(loader.getId());
		if (_listener != null){
			String info = request_info.get(loader.getId());
			String out = request_out.get(loader.getId());
			
			// Three routes: request_map results go straight back; a loader in maintenance reports
			// null with "maintenance"; everything else goes through the file and cache handling
			// below.
			if(info.equals("request_map"))
			{
				_listener.img_callback(img, info);
			}
			else if(this.loader != null && this.loader.maintenance)
			{
				_listener.img_callback(null, "maintenance");
			}
			else
			{
				Bitmap map2 = null;
				// When the output file exists, only its bounds are decoded. The bitmap used is
				// timeline_icon_link.png from the common URL folder, and the output file is then
				// deleted.
				if(out != null)
				{
					File if_file = new File(out);
					if(if_file.exists())
					{
						Log.d(TAG, "load file");
						
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;                  // 画像を読み込まない
						option.inDensity = this.ctx.getResources().getDisplayMetrics().densityDpi;
						option.inScaled = true;
						option.inSampleSize = 1;

						// jpgファイル読み込み、サイズ取得のみ
						BitmapFactory.decodeFile(out, option);
						
						String URL = ScreenPreference.getInstance(root.getApplicationContext()).getURLCommon_Common();
						String out2 = URL + "history/timeline_icon_link.png";
						
						File timeline_icon_link = new File(out2);
						map2 = BitmapFactory.decodeFile(timeline_icon_link.getAbsolutePath());
						
						if_file.delete();
					}
				}
				// A downloaded image takes precedence for caching. map2 is cached only when img is
				// null.
				if(img != null)
				{
					MemoryCache.setImage(info, img);
					try {
						root.disk_cache.saveCache(info, img);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				else if(map2 != null)
				{
					MemoryCache.setImage(info, map2);
					try {
						root.disk_cache.saveCache(info, map2);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Log.d(TAG, "FALSE IMAGE");
				}
				
				// The callback receives map2 whenever it was loaded, and img otherwise, which may
				// be null.
				if(map2 != null)
				{
					_listener.img_callback(map2, info);
				}
				else
				{
					_listener.img_callback(img, info);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Bitmap> loader) {
		
	}
}
