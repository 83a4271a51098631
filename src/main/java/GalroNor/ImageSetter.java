package GalroNor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a picture from its local file, downloading it into that file first when it is missing.
 */
public class ImageSetter {

    /**
     * The whole picture is saved as JPEG at the given quality, because the news details screen
     * reads the same file and scales it to the screen width.
     */
    public void download(final String file, final String url, final ImageView view, final int quality) {
        if (new File(file).exists()) {
            Bitmap bitmap = decodeBitmapFromFilesystem(file);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return;
            }
        }
        new AsyncTask<String, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                        out.close();
                    }
                    return bitmap;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * Returns null when the file is missing or is not a picture.
     */
    public Bitmap decodeBitmapFromFilesystem(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
