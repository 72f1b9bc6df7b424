/*
 * Binds each Github record in a list to a row of the dltext layout, showing its full name and time
 * and giving its modify and delete icons a CodeItemClickListener. Rows are recycled through a
 * CodeViewHolder kept as the view's tag, and each listener gets this adapter and its list so it
 * can change the list and refresh the rows.
 */
package com.renritia.coderead.ui.code;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritia.coderead.R;
import com.renritia.coderead.model.Github;

import java.util.List;

public class CodeAdapter extends BaseAdapter {

    Activity activity;

    CodeViewHolder holder;

    CodeAdapter self;

    /**
     * Held by reference, so getCount sees the changes the listeners make once notifyDataSetChanged
     * runs.
     */
    List<Github> githubs;

    public CodeAdapter(Activity activity, List<Github> githubs) {
        this.activity = activity;
        this.githubs = githubs;
        self = this;
    }

    @Override
    public int getCount() {
        return this.githubs.size();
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
        // A new row is inflated and its views cached in a holder; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            holder = new CodeViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.dltext, null);
            holder.item = convertView.findViewById(R.id.dlt);
            holder.time = convertView.findViewById(R.id.time);
            holder.modify = convertView.findViewById(R.id.modify);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (CodeViewHolder) convertView.getTag();
        }

        holder.item.setText(this.githubs.get(position).getFullName());

        // Built on every bind, so a recycled row's buttons act on the record now at its position.
        CodeItemClickListener listener = new CodeItemClickListener(this.githubs.get(position), activity, self, githubs);

        holder.time.setText(this.githubs.get(position).getTime());
        holder.delete.setOnClickListener(listener);
        holder.modify.setOnClickListener(listener);
        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
