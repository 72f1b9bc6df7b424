/*
 * Feeds a list of theme entries, where each row shows the icon from mDatas and the label from
 * titles at the same position. Tapping a row's icon applies that entry's theme to the shared
 * CodeView through a TitleListener. The row views are recycled with the holder pattern, and the
 * Holder is kept on the view's tag.
 */
package com.renritia.coderead.ui.codeview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritia.coderead.R;

import java.util.List;

import thereisnospon.codeview.CodeView;

public class TitleAdapter extends BaseAdapter {
    String[] titles;
    List<Integer> mDatas;
    CodeView codeView;//代码显示器
    Activity activity;
    /**
     * Shared field that each getView call reassigns to the holder of the row currently being
     * bound.
     */
    Holder holder;

    public class Holder {
        ImageView icon;
        TextView text;
    }


    public TitleAdapter(Activity activity, String[] titles, List<Integer> mDatas, CodeView codeView) {
        this.activity = activity;
        this.titles = titles;
        this.mDatas = mDatas;
        this.codeView = codeView;
    }



    @Override
    public int getCount() {
        // The count comes from titles alone, so mDatas must hold at least titles.length entries
        // for getView to find an icon for every row.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 每个item布局
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.titleitem, null);
            holder.icon = convertView.findViewById(R.id.im);
            holder.text = convertView.findViewById(R.id.tx);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its holder in the tag, so the child views are not looked up
            // again.
            holder = (Holder) convertView.getTag();
        }

        //设置图标
        holder.icon.setImageResource(mDatas.get(position));
        //设置文本
        holder.text.setText(titles[position]);


        //点击监听
        TitleListener titleListener = new TitleListener(activity, this.codeView, titles[position]);
        holder.icon.setOnClickListener(titleListener);


        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void onScroll() {

    }


}
