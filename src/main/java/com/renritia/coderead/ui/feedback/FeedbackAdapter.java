/*
 * Binds a list of Feedback to rows from R.layout.adviceitem, keeping each row's views in a Holder
 * stored as the row's tag. The name view also carries the avatar. If bitmapCache has no bitmap for
 * the row's headurl, MyImageView.setImageURL is given the URL and the shared cache. Otherwise the
 * cached bitmap is scaled to 99 by 99 and set as the name's left drawable.
 */
package com.renritia.coderead.ui.feedback;

import common.ScaledBitmapDrawable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renritia.coderead.R;
import com.renritia.coderead.widget.MyImageView;

import java.util.HashMap;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    Activity context;
    List<Feedback> feedbackList;
    /**
     * Keyed by avatar URL and handed to MyImageView.setImageURL, so all rows share one cache.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public FeedbackAdapter(Activity context, List<Feedback> feedbackList) {
        this.context = context;
        this.feedbackList = feedbackList;
    }
    /**
     * Each axis is scaled on its own, so aspect ratio is not kept. A 198×100 image gets factors
     * 0.5 and 0.99 and becomes 99×99. The last createBitmap argument turns on filtering.
     */
    private Bitmap scaleBitmap(Bitmap img, int new_width, int new_height)
    {
        int width = img.getWidth();
        int height = img.getHeight();
    
        Matrix matrix = new Matrix();
        float scale_width = ((float) new_width) / width;
        float scale_height = ((float) new_height) / height;
        matrix.postScale(scale_width, scale_height);
        return Bitmap.createBitmap(img, 0, 0, width, height, matrix,true);
    }

    @Override
    public int getCount() {

        return feedbackList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null and getItemId returns 0 for every row, so neither identifies a Feedback.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * One field shared by all calls; getView reassigns it every time before use.
     */
    Holder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has no view to recycle. Otherwise the Holder
        // saved in the tag is reused, and every field is set again below.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adviceitem, null);
            holder.name = convertView.findViewById(R.id.name);
            holder.time = convertView.findViewById(R.id.time);
            holder.advice = convertView.findViewById(R.id.advice);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(feedbackList.get(position).getName());
        holder.time.setText(feedbackList.get(position).getTime());
        holder.advice.setText(feedbackList.get(position).getAdvice());
        if (bitmapCache.get(feedbackList.get(position).getHeadurl()) == null) {
            holder.name.setImageURL(feedbackList.get(position).getHeadurl(),
                    bitmapCache);
        } else {
            Bitmap bitmap = bitmapCache.get(feedbackList.get(position)
                    .getHeadurl());
            ScaledBitmapDrawable drawable = new ScaledBitmapDrawable(scaleBitmap(bitmap, 99, 99));
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to the
            // 99×99 size first.
            drawable.setBounds(0, 0, 99, 99);
            holder.name.setCompoundDrawables(drawable, null, null, null);
        }
        return convertView;
    }

    public class Holder {
        MyImageView name;// 名字
        TextView time;// 时间
        TextView advice;// 反馈

    }

    public void onScroll() {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
