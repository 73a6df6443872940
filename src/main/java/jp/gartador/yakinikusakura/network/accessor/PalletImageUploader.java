/*
 * Reads the whole picked image into memory, then sends it as a single-part multipart POST over a
 * connection that PalletImageLoader.open prepares with the id and pass, and returns the reply body
 * as text. The loader framework drives it: onStartLoading always forces a fresh run, onStopLoading
 * cancels it, and the result of loadInBackground goes out through deliverResult. That result is ""
 * after any exception or OutOfMemoryError.
 */
package jp.gartador.yakinikusakura.network.accessor;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Uploads the image at a content Uri over the same transport as PalletXMLLoader, as a
 * multipart/form-data POST whose one part, "image", holds the file's bytes. Returns the reply XML,
 * or "" on any failure.
 * @see AsyncTaskLoader
 */
public class PalletImageUploader extends AsyncTaskLoader<String> {
    private final String TAG = "PalletImageUploader";
    private static final String BOUNDARY = "----PalletImageBoundary7d93b2";
    private final String _url;
    private Context ctx;
    private Uri photo;
    private String id;
    private String pass;

    public PalletImageUploader(final Context context, final String url, Uri photo, String id, String pass) {
        super(context);
        this._url = url;
        this.photo = photo;
        this.id = id;
        this.pass = pass;
        ctx = context;
    }

    @Override
    public String loadInBackground() {
        HttpURLConnection con = null;
        try {
            // The image is fully buffered before any connection opens, so a Uri that cannot be
            // opened never reaches the network. An OutOfMemoryError while buffering ends in the
            // same empty result as any other failure.
            byte[] image = PalletImageLoader.read(ctx.getContentResolver().openInputStream(photo));
            String type = ctx.getContentResolver().getType(photo);
            if (type == null) {
                type = "application/octet-stream";
            }
            // Only image/png gets a .png name. Every other type, the octet-stream default
            // included, is named image.jpg, while the part's Content-Type header still carries the
            // real type.
            String name = "image." + (type.equals("image/png") ? "png" : "jpg");

            con = PalletImageLoader.open(ctx, _url, "POST", id, pass);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = con.getOutputStream();
            out.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"image\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
            out.write(image);
            // The closing delimiter ends with "--" after the boundary, which is what tells the
            // receiver that the form has ended.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Reading the input stream is what sends the request and waits for the reply, and the
            // body is decoded as UTF-8.
            return new String(PalletImageLoader.read(con.getInputStream()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return "";
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(final String report) {
        try {
            super.deliverResult(report);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
