/*
 * Stores Bitmaps as image files in a folder under the app's private files directory and reads them
 * back by name. saveCache and getCachedBitmap both build the path with createFilePath, so an image
 * is found only under the exact string it was saved with.
 */
package jp.gartador.yakinikusakura.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.gartador.yakinikusakura.R;

/**
 * 
 * 画像をキャッシュするクラスです。
 */
public class DiskCache {
	
	private static final int IO_BUFFER_SIZE = 1024;                             // 1KB
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG; // 画像圧縮の形式
	private int mCompressQuality = 100;                                         // 画像圧縮の品質
	private Context context;
	private String chache_dir_path; // キャッシュ保管パス
	private File cacheDir; // キャッシュ保管ディレクトリ
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public DiskCache(Context context) {
		
		this.context = context;
		
		// アプリケーションのプリファレンス名を取得
		String pref_key = context.getResources().getString(R.string.pref_key);
		
		// キャッシュの保管場所をローカルに決めます
		chache_dir_path = context.getApplicationContext().getFilesDir() + "/" + pref_key + "/";
		
		// ディレクトリの生成
		this.cacheDir = new File(chache_dir_path);
		if(this.cacheDir.exists() == false) this.cacheDir.mkdir();
	}
	
	/**
	 * キャッシュファイルの名前を生成（URLの場合、名前にできない文字があるのでハッシュ値に変換）
	 * @param key キャッシュファイルの名前
	 * @return
	 */
	private String getKeyHashString(String key) {
		return String.valueOf(Math.abs(key.hashCode()));
	}
	
	/**
	 * Bitmap画像をファイルキャッシュに保存。
	 * @param url キャッシュファイルの名前
	 * @param bitmap 対象のBitmap画像
	 * @throws FileNotFoundException
	 */
	public void saveCache(String url, Bitmap bitmap) throws FileNotFoundException {
		// The format is chosen per call and kept in the shared field: an alpha channel means PNG,
		// which keeps transparency and ignores the quality of 100; otherwise JPEG.
		if (bitmap.hasAlpha()){ // 透過PNGの場合
			mCompressFormat = Bitmap.CompressFormat.PNG;
		}
		else {
			mCompressFormat = Bitmap.CompressFormat.JPEG;
		}
		String fileName = createFilePath(cacheDir, url);
		// An existing file with this name is overwritten.
		OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName), IO_BUFFER_SIZE);
		try {
			bitmap.compress(mCompressFormat, mCompressQuality, out); // クライアントに保存
		} finally {
			try {
				// Closing flushes the buffer; the finally block runs it even when compress throws.
				out.close();
			} catch (IOException e) {
				// クローズ失敗は無視
			}
		}
	}
	
	/**
	 * Bitmap画像を取得。
	 * @param key キャッシュの名前
	 * @return
	 * @throws IOException
	 */
	public Bitmap getCachedBitmap(String key) throws IOException {
		String existingFile = createFilePath(cacheDir, key);
		
		// 画像の存在の有無
		if (new File(existingFile).exists()) {
			// decodeFile gives null for an unreadable image, so a null result can mean either that
			// or no file at all.
			return BitmapFactory.decodeFile(existingFile);
		}
		
		return null;
	}
	
	/**
	 * キャッシュディレクトリのすべてのキャッシュを消去
	 */
	public void clearCache() {
		// Files in subfolders are deleted as well, but every folder stays.
		clearFiles(cacheDir.listFiles());
	}
	
	private void clearFiles(File[] files) {
		
		for(int i=0; i<files.length; i++) {
			File f = files[i];
			if(f.isFile()) {	// ファイルの削除
				f.delete();
			} else if(f.isDirectory()) {	// ディレクトリのファイルもチェック
				clearFiles(f.listFiles());
			}
		}
	}
	
	/**
	 * キャッシュファイル名を作成をユーザーに提供するメソッドです。
	 * @param cacheDir ファイルディレクトリ
	 * @param url ファイル名
	 * @return
	 */
	public static String createFilePath(File cacheDir, String url) {
		// The name is appended as is, with nothing escaped or hashed.
		return new StringBuilder(cacheDir.getAbsolutePath()).append(File.separator).append(url).toString();
	}
}
