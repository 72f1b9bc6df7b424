/*
 * Feeds handbook rows to a list from two parallel arrays, names and urls, that share the same
 * index. Each row shows a name and two images whose listeners carry mode 1 or 2 along with that
 * row's name and url.
 */
package com.renritia.coderead.ui.handbook;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritia.coderead.R;

public class HandBookAdapter extends BaseAdapter {
    String[] names;
    String[] urls;
    Activity activity;
    HandHolder holder;

    public HandBookAdapter(Activity activity, String[] names, String[] urls) {
        this.activity = activity;
        this.names = names;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // The row count comes from names alone, so urls must be at least as long or getView fails
        // with an index error.
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Takes the holder stored in a recycled row's tag, so the findViewById lookups run only
        // when a row is first inflated.
        if (view != null)
            holder = (HandHolder) view.getTag();
        else {
            holder = new HandHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.handitem, null);
            holder.titleView = view.findViewById(R.id.name);
            holder.basicImage = view.findViewById(R.id.basic);
            holder.codeImage = view.findViewById(R.id.code);
            view.setTag(holder);
        }
        holder.titleView.setText(names[i]);
        // New listeners are set on every bind because a recycled row's images still hold the
        // listeners of its earlier position.
        holder.basicImage.setOnClickListener(new HandBookItemClickListener(names[i], activity, 1, urls[i]));
        holder.codeImage.setOnClickListener(new HandBookItemClickListener(names[i], activity, 2, urls[i]));
        return view;
    }

    public static
    class HandHolder {
        TextView titleView;
        ImageView basicImage, codeImage;
    }
}
