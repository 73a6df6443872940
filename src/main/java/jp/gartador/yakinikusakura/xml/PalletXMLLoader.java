/*
 * Loads a server response as text on a background thread for the support Loader framework.
 * loadInBackground sends a POST with Basic authentication built from id and pass, a language
 * header from ScreenPreference and the optional body params, then reads the whole response into a
 * string. A URL or I/O failure produces an empty string rather than an exception, so callers
 * cannot tell failure from an empty body. onStartLoading forces a new request every time the
 * loader starts.
 */
package jp.gartador.yakinikusakura.xml;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Base64;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * @see AsyncTaskLoader
 */
public class PalletXMLLoader extends AsyncTaskLoader<String> {
    private final String TAG = "PalletXMLLoader";
    private final String _url;
    private Context ctx;
    private String _params;
    private String id;
    private String pass;

    public PalletXMLLoader(final Context context, final String url, String params, String id, String pass) {
        super(context);
        this._url = url;
        this._params = params;
        this.id = id;
        this.pass = pass;
        ctx = context;
    }

    @Override
    public String loadInBackground() {
        StringBuilder result = null;
        HttpURLConnection con = null;

        InputStream in = null;
        FileOutputStream fos = null;
        boolean is_canceld = false;
        try {
            /*HttpURLConnectionのコネクションを接続*/
            URL url = new URL(_url);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");

            /*Basic認証*/
            String str = new StringBuilder(String.valueOf(id)).append(":").append(pass).toString();
            byte[] bytes = str.getBytes();
            // NO_WRAP keeps the encoded value on one line, as the header value requires.
            String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            con.setRequestProperty("Authorization", new StringBuilder("Basic ").append(encoded).toString());

            /*言語ヘッダ*/
            con.setRequestProperty("language", ScreenPreference.getInstance(ctx).getLanguage());

            /*各設定*/
            con.setDoOutput(true);
            // Ten seconds for connecting and for each read; going over either raises
            // SocketTimeoutException, handled below.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setUseCaches(true);

            /*POSTパラメータ*/
            if (!_params.isEmpty() && !_params.equals("")) {
                OutputStream out = con.getOutputStream();
                out.write(_params.getBytes());
                out.flush();
                out.close();
            }

            /*ここで接続*/
            in = con.getInputStream();
            // This is -1 when the server sends no length; ensureCapacity then does nothing and the
            // builder just grows.
            int file_size = con.getContentLength();

            /*結果文字列の連結*/
            InputStreamReader isr = null;
            char[] buffer = null;
            int readSize = 0;
            // Decodes with the platform default charset, copying 1024 chars at a time until read
            // returns -1.
            isr = new InputStreamReader(in);
            result = new StringBuilder();
            result.ensureCapacity(file_size);
            buffer = new char[1024];
            while (true) {
                readSize = isr.read(buffer);
                if (readSize < 0)
                    break;
                result.append(buffer, 0, readSize);
            }
            in.close();

        } catch (SocketTimeoutException e) {
            try {
                // The response code is read only for logging; if that read fails too, its
                // exception is printed and handling continues.
                Log.d("responseCode", Integer.toString(con.getResponseCode()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // A timeout discards any partially read response
            result = null;
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An I/O failure discards any partially read response
            result = null;
            try {
                Log.d("responseCode", Integer.toString(con.getResponseCode()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            try {
                Log.d("responseCode", Integer.toString(con.getResponseCode()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            // Running out of memory while buffering ends the whole process with status -1 instead
            // of returning.
            System.exit(-1);
        } finally {
            if (is_canceld) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (result != null) {
                result.trimToSize();
            }
            // Runs on every path, so the connection is released whether the read succeeded or
            // failed.
            if (con != null) {
                con.disconnect();
            }
        }
        // A null result and a zero-length body both come back as "", never null.
        return result == null || result.length() == 0 ? "" : result.toString();
    }

    @Override
    public void onStartLoading() {
        // No result is cached, so each start sends a new request.
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void deliverResult(final String report) {
        // Exceptions raised while delivering to the listener are printed and not passed on.
        try {
            super.deliverResult(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
