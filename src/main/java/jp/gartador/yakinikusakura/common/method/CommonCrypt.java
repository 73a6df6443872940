package jp.gartador.yakinikusakura.common.method;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.gartador.yakinikusakura.R;

/**
 * AES helper. The key is stored as Base64 in SharedPreferences named from pref_key plus "_" plus
 * pallet_app_id.
 */
public class CommonCrypt {
	private Context context = null;
	private int KEY_LENGTH = 128;
	private SecretKeySpec SECRET_KEY = null;	

	private final String SECRET_KEY_TMP = "ABCDEFGHIJKLMNOP";
	/**
	 * This constructor keeps the activity as the context that encrypt or decrypt pass to
	 * generate_key.
	 */
	public CommonCrypt(Activity activity) {
		this.context = activity;
	}
	public CommonCrypt(Context context) {
		this.context = context;
	}
	//鍵の生成・読み込み
	public void generate_key( Context context )
	{
		String key_code   = (String) context.getResources().getString(R.string.pref_key);
		key_code += "_"+ (String) context.getResources().getString(R.string.pallet_app_id);
		SharedPreferences pref = context.getSharedPreferences(key_code, Context.MODE_PRIVATE);
		String SECRET_KEY_STR = pref.getString("SECRET_KEY", null);

		// The first run creates and stores a 128-bit key; later runs rebuild the same key from the
		// stored string.
		if( SECRET_KEY_STR == null )
		{
			try {
				KeyGenerator  generator;
				generator = KeyGenerator.getInstance("AES");

				//鍵生成の乱数アルゴリズムの設定
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
				//鍵長の設定と生成
				generator.init(KEY_LENGTH, random);

				// The cast assumes the provider returns a SecretKeySpec; any other key class
				// throws ClassCastException.
				this.SECRET_KEY = (SecretKeySpec) generator.generateKey();
				// These flags must match the decode flags in the else branch, or the stored key
				// will not read back.
				String crypt_key = Base64.encodeToString( SECRET_KEY.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("SECRET_KEY", crypt_key);
				// apply() writes in the background, but SECRET_KEY is usable at once.
				editor.apply();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}else
		{
			byte[] bytes;
			bytes = Base64.decode(SECRET_KEY_STR, Base64.URL_SAFE | Base64.NO_WRAP);
			this.SECRET_KEY = new SecretKeySpec(bytes,"AES");
		}
	}
	//暗号化
	public byte[] encrypt(Object in){
		return encrypt( in, 1);
	}	
	/**
	 * type 1 uses the stored key; any other value uses the fixed key built from SECRET_KEY_TMP.
	 * Returns null on any failure. The result starts with the random 16-byte IV that decrypt reads back.
	 */
	public byte[] encrypt(Object in,int type){
		if( SECRET_KEY == null )
		{
			generate_key( context );
		}

		byte[] bytes=null;
		byte[] keySrc = SECRET_KEY_TMP.getBytes();
		SecretKeySpec key = new SecretKeySpec(keySrc,"AES");

		if( type == 1 )
		{
			key = SECRET_KEY;
		}
		try {
			// CBC with a fresh random IV for each call, so equal texts give unequal results; decrypt
			// must use the same transformation string.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			//暗号化モードの設定
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] body = cipher.doFinal(in.toString().getBytes());
			bytes = ByteBuffer.allocate(16 + body.length).put(cipher.getIV()).put(body).array();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	//復号化
	public byte[] decrypt(byte[]out){
		return decrypt( out, 1);
	}
	public byte[] decrypt(byte[]out,int type){
		if( SECRET_KEY == null )
		{
			generate_key(context);
		}

		byte[] bytes=null;
		byte[] keySrc = SECRET_KEY_TMP.getBytes();
		SecretKeySpec key = new SecretKeySpec(keySrc,"AES");
		if( type == 1 )
		{
			key = SECRET_KEY;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			//復号モードの設定
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(out, 0, 16));
			// doFinal resets the cipher, so the next line decrypts the same input again. A failure
			// here skips the assignment and null is returned.
			android.util.Log.d("TE",cipher.doFinal(out, 16, out.length - 16).toString());
			bytes = cipher.doFinal(out, 16, out.length - 16);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}
}
