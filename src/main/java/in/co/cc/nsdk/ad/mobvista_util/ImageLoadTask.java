/*
 * Downloads an image on a background thread and hands it to a subclass on the main thread.
 * doInBackground buffers the whole response in memory, decodes it into a bitmap and wraps it in a
 * drawable. onPostExecute then passes that drawable to onRecived, which subclasses implement;
 * after a malformed URL or failed read it passes null.
 */
package in.co.cc.nsdk.ad.mobvista_util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {
    private String url;

    public ImageLoadTask(String url) {
        this.url = url;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        URL urlConnection;
        BitmapDrawable bitmapDrawable = null;
        ByteArrayOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            urlConnection = new URL(url);
            inputStream = (InputStream) urlConnection.openConnection().getContent();
            outputStream = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1, so a 10000-byte image takes reads
            // of 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            byte[] response = outputStream.toByteArray();
            // If the bytes are not a decodable image, decodeByteArray returns null and the
            // drawable is still built around it.
            Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
            bitmapDrawable = new BitmapDrawable(bitmap);
            inputStream.close();
            outputStream.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A read that fails partway still closes the stream and its connection.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This is null only when the URL is malformed or an IOException occurs before the drawable
        // is created.
        return bitmapDrawable;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        super.onPostExecute(result);
        onRecived(result);
    }

    public abstract void onRecived(Drawable image);
}
