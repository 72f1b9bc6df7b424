package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renritia.coderead.widget.MyImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the main thread and hands it to the view's ImageLoader. A failed
 * download leaves the view as it is.
 */
public class ImageFetchTask extends Thread {
    private final MyImageView view;
    private final String url;

    public ImageFetchTask(MyImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    /**
     * Returns null on any I/O failure, and when the stream does not decode to an image. Callers
     * must check for null.
     */
    static Bitmap load(String url) {
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void run() {
        Bitmap bitmap = load(url);
        if (bitmap != null) {
            // ImageLoader ignores what and reads the bitmap from obj.
            view.imageLoader.obtainMessage(0, bitmap).sendToTarget();
        }
    }
}
