package common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renritia.coderead.widget.MyImageView;

/**
 * Receives a downloaded avatar on the main thread and shows it, scaled to 99x99, as the left
 * drawable of its view.
 */
public class ImageLoader extends Handler {
    private final MyImageView view;

    public ImageLoader(MyImageView view) {
        // Bound to the main looper, so handleMessage touches the view on the main thread whichever
        // thread sent the message.
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        ScaledBitmapDrawable d = new ScaledBitmapDrawable(MyImageView.scaleBitmap(view, (Bitmap) msg.obj));
        // Bounds are set here because ScaledBitmapDrawable leaves them to its caller. Both sizes
        // are 99 pixels.
        d.setBounds(0, 0, 99, 99);
        view.setImageDrawable(d);
    }
}
