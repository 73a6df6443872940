/*
 * Static helpers that store and read files in the app's private internal storage through the
 * passed Context: PNG images through the image methods, and UTF-8 text through onFileSave and
 * onFileLoad. Each method except onImageDelete catches its own exceptions, so callers get null, an
 * empty string or a silent no-op instead of an error. Only the two text methods synchronize on the
 * static lock.
 */
package jp.gartador.yakinikusakura.common.data.accessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class DataFileAccessor {

    /**
     * Static, so every text save and load in the process is serialized on this one monitor,
     * whichever Context is passed.
     */
    private static Object lock = new Object();
    private Context context;

    public DataFileAccessor(Context context) {
        this.context = context;
    }

    public static void onImageSave(Context ctx, String fileName, Bitmap _data) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 is ignored.
            _data.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            // MODE_PRIVATE replaces any existing file of this name.
            FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.d("FileSaver", e.toString());
        }
    }

    public static Bitmap onImageLoad(Context ctx, String fileName) {
        Bitmap bmp = null;

        try {
            File file = ctx.getFileStreamPath(fileName);
            boolean result = file.exists();

            // A missing file is not an error here: bmp stays null and null is returned.
            if (result == false) {
            } else { //ファイルが存在する場合----------------------------------------------------------
                FileInputStream fis = ctx.openFileInput(fileName);
                bmp = BitmapFactory.decodeStream(fis);
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static boolean onImageDelete(Context ctx, String fileName) {
        boolean result = false;

        File file = ctx.getFileStreamPath(fileName);
        result = file.exists();

        if (result == false) {
            Log.d("data file", "delete file");
        } else {
            Log.d("data file", "delete success");
            file.delete();
            result = true;
        }
        // True whenever the file existed before the call, false otherwise.
        return result;
    }

    public static void onFileSave(Context context, String fileName, String data) {
        synchronized (lock) {
            try {
                // Mode 0 is MODE_PRIVATE, so the file is rewritten rather than appended to.
                OutputStream out = context.openFileOutput(fileName, 0);

                PrintWriter writer;
                writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.append(data);
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String onFileLoad(Context context, String fileName) {
        synchronized (lock) {
            // Stays empty on a missing file or a failed read, so callers cannot tell those cases
            // from an empty file.
            String read = "";
            try {
                FileInputStream fis = context.openFileInput(fileName);

                byte[] readBytes = new byte[fis.available()];

                fis.read(readBytes);
                fis.close();

                read = new String(readBytes);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (Throwable e) {
            }

            return read;
        }
    }
}
