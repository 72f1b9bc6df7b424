/*
 * A text view that shows a picture as its left compound drawable. Its setImageURL overloads hand a
 * URL to ImageFetchTask or, with a caller-supplied bitmap cache, to ImageDownloadTask, each
 * started with start(). Each constructor builds its own ImageLoader bound to this view.
 */
package com.renritia.coderead.widget;

import common.ImageDownloadTask;
import common.ImageFetchTask;
import common.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

public class MyImageView extends AppCompatTextView {

    public final ImageLoader imageLoader;

    // 将位图缩放为 99x99
    public static Bitmap scaleBitmap(MyImageView myImageView, Bitmap b) {
        // Throws NullPointerException when the view is null; the view is not used otherwise.
        myImageView.getClass();
        float px = 99;
        int h = b.getHeight();
        int w = b.getWidth();
        Matrix matrix = new Matrix();
        // Scales each axis separately to 99 pixels, ignoring aspect ratio; e.g. 198×99 scales by
        // 0.5 and 1.0, and the final true turns on bilinear filtering.
        matrix.postScale(px / w, px / h);
        return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
    }

    public MyImageView(Context context) {
        super(context);
        imageLoader = new ImageLoader(this);
    }

    public void setImageURL(int iid) {

    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = new ImageLoader(this);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageLoader = new ImageLoader(this);
    }


    public void setImageURL(String url) {
        new ImageFetchTask(this, url).start();
    }

    public void setImageURL(String url, HashMap<String, Bitmap> caches) {
        new ImageDownloadTask(this, url, caches).start();
    }

    public void setImageDrawable(Drawable d) {
       // setCompoundDrawables uses the drawable's existing bounds, so nothing visible is drawn
       // unless those bounds were set beforehand.
       setCompoundDrawables(d, null, null, null);
    }
}
