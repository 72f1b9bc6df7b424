package common;

import android.graphics.Bitmap;

import com.renritia.coderead.widget.MyImageView;

import java.util.HashMap;

/**
 * Like ImageFetchTask, and also keeps the image in the caller's cache under its URL (the cache is
 * filled on the main thread, where the adapters read it).
 */
public class ImageDownloadTask extends Thread {
    private final MyImageView view;
    private final String url;
    private final HashMap<String, Bitmap> caches;

    public ImageDownloadTask(MyImageView view, String url, HashMap<String, Bitmap> caches) {
        this.view = view;
        this.url = url;
        this.caches = caches;
    }

    @Override
    public void run() {
        final Bitmap bitmap = ImageFetchTask.load(url);
        if (bitmap != null) {
            // The HashMap is not thread-safe, so it is only written on the handler's thread, never
            // on this one.
            view.imageLoader.post(() -> caches.put(url, bitmap));
            // This is queued after the cache post on the same handler, so the image is already
            // cached when it is shown.
            view.imageLoader.obtainMessage(0, bitmap).sendToTarget();
        }
    }
}
