/*
 * Fetches one image as a Bitmap on a loader thread. open and read are shared helpers: open builds
 * an authenticated connection and read drains a stream into bytes. loadInBackground sends the
 * params as a POST body if there are any, reads the whole reply and decodes it. If the reply is
 * XML, it is parsed as maintenance data instead. The loader starts a fresh download on every
 * onStartLoading and cancels it on onStopLoading.
 */
package jp.gartador.yakinikusakura.network.accessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.gartador.yakinikusakura.data.MaintenanceData;
import jp.gartador.yakinikusakura.utils.ScreenPreference;

/**
 * Loads one image over the same transport as PalletXMLLoader: Basic auth, a language header and
 * 10 s timeouts. params are POSTed; without params (a map URL that carries its own query) the
 * image is fetched with GET. An XML reply is read as the maintenance reply.
 * @see AsyncTaskLoader
 */
public class PalletImageLoader extends AsyncTaskLoader<Bitmap> {
    private final String TAG = "PalletImageLoader";
    private final String _url;
    private Context ctx;
    private String _params;
    private String id;
    private String pass;
    /** True when the server answered with its maintenance reply instead of an image. */
    public boolean maintenance = false;

    /**
     * large marks a request for a large image; the request and the decoding are the same, as the
     * server decides the size it sends.
     */
    public PalletImageLoader(final Context context, final String url, String params, String id, String pass, boolean large) {
        super(context);
        this._url = url;
        this._params = params;
        this.id = id;
        this.pass = pass;
        ctx = context;
    }

    /**
     * Opens a connection to url with Basic auth from id:pass, the language header and 10 s
     * timeouts.
     */
    public static HttpURLConnection open(Context ctx, String url, String method, String id, String pass) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        // NO_WRAP keeps the Base64 text on one line, because a line break inside the Authorization
        // header would split the header.
        String encoded = Base64.encodeToString((id + ":" + pass).getBytes(), Base64.NO_WRAP);
        con.setRequestProperty("Authorization", "Basic " + encoded);
        con.setRequestProperty("language", ScreenPreference.getInstance(ctx).getLanguage());
        // Both timeouts are in milliseconds; when one runs out an exception is thrown, which
        // loadInBackground catches and turns into a null result.
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        return con;
    }

    /** The whole of a stream (a reply's body or a picked file), which is then closed. */
    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // InputStream.read returns -1 at the end of the stream; a 0-byte read keeps the loop
        // going.
        while ((n = in.read(buffer)) >= 0) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toByteArray();
    }

    /**
     * Returns the decoded image, or null on a failure or a maintenance reply (which sets
     * maintenance).
     */
    @Override
    public Bitmap loadInBackground() {
        HttpURLConnection con = null;
        try {
            // An empty params string counts as none, so it is sent as a GET with nothing in the
            // body.
            boolean post = _params != null && !_params.isEmpty();
            con = open(ctx, _url, post ? "POST" : "GET", id, pass);
            if (post) {
                // Output must be enabled before getOutputStream can send a body.
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                out.write(_params.getBytes());
                out.close();
            }
            byte[] body = read(con.getInputStream());
            // An XML reply (it starts with '<', which no PNG or JPEG does) is no image.
            String text = new String(body, "UTF-8").trim();
            if (text.startsWith("<")) {
                // The reply is parsed as maintenance data, and only its flag is kept; any other
                // XML reply leaves maintenance false and still gives null.
                MaintenanceData reply = new MaintenanceData();
                reply.init_param();
                reply.Parse(text);
                maintenance = reply.getMaintenance_flg();
                return null;
            }
            // decodeByteArray returns null for bytes it cannot decode, so a non-image, non-XML
            // reply also ends as null.
            return BitmapFactory.decodeByteArray(body, 0, body.length);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // The connection is closed on every path, including the early return for a maintenance
            // reply.
            if (con != null) {
                con.disconnect();
            }
        }
        return null;
    }

    @Override
    public void onStartLoading() {
        // No result is kept between loads, so every start downloads the image again.
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(final Bitmap img) {
        try {
            // An exception from delivery is only logged, so it never reaches the loader's caller.
            super.deliverResult(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
