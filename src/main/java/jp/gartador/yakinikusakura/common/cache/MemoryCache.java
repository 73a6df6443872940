package jp.gartador.yakinikusakura.common.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 
 * @brief 画像をキャッシュするクラスです。
 */
public class MemoryCache {
	
	// 最大キャッシュサイズを指定（デフォルト10MB）
	private static int cacheSize = 10 * 1024 * 1024; //10MB
	
	/**
	 * キャッシュマップ生成
	 * @return キャッシュマップ
	 */
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

		// Entries are weighed in bytes, so the 10MB limit counts pixel memory rather than entries;
		// a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, so about two of them fit.
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {

		    //!< キャッシュサイズをBitmapのバイト数として定義
			return bitmap.getByteCount();
		}
	    
	    @Override
	    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
	        if( oldValue != null ){
	            oldValue.isRecycled();
	        }
	    }
	};
	
	/**
	 * メモリーキャッシュ画像の取得
	 * @param key キーの名前
	 * @return Bitmap画像
	 */
	public static Bitmap getImage(String key) {
		
		Bitmap bmp = null;
		
		// OSバージョンチェック
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 12) { //2.x系の場合処理なし
			//!< キャッシュの使用を行わないようにする
			return bmp;
		}
		else {
			// キャッシュ参照
			bmp = mMemoryCache.get(key);
			// リサイクル済みの画像は無効
			if(bmp != null && bmp.isRecycled())bmp = null;
		}
		return bmp;
	}
	
	/**
	 * メモリーキャッシュ画像の書き込み
	 * @param key キーの名前
	 * @param bmp Bitmap画像
	 */
	public static void setImage(String key, Bitmap bmp){
		
		// OSバージョンチェック
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 12) { //2.x系の場合処理なし
			//!< キャッシュの使用を行わないようにする
		}
		else {
			// 認識していないキーがあれば、新しく生成
			if(MemoryCache.hasImage(key) == false) {
				// Stores only when no valid entry exists, so an existing bitmap for the key is
				// never replaced; a recycled one counts as absent and is overwritten.
				if(bmp != null) mMemoryCache.put(key, bmp);
			}
		}
	}
	
	/**
	 * キーが存在するかどうか
	 * @param key キーの名前
	 * @return
	 */
	public static boolean hasImage(String key){
		// Goes through getImage, so on SDK below 12 this is always false and a recycled entry
		// reads as missing.
		boolean f = getImage(key) == null ? false : true;
		return f;
	}
	
	/**
	 * メモリーキャッシュ画像の完全消去
	 */
	public static void clear() {
		// Empties the cache; entryRemoved runs for each entry removed.
		mMemoryCache.evictAll();
	}
}
