/*
 * Binds a list of HistoryItem records to item_recent_project rows, showing each name and formatted
 * time, and opens ViewActivity for a row when it is tapped. The list is held by reference and read
 * in getItemCount and onBindViewHolder; HomeFragment builds a new adapter on each refresh rather
 * than changing this one.
 */
package com.renritia.coderead.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renritia.coderead.R;
import com.renritia.coderead.model.HistoryItem;
import com.renritia.coderead.ui.codeview.ViewActivity;

import java.util.List;

/**
 * 最近项目适配器
 * 用于首页展示最近打开的项目列表
 */
public class RecentProjectAdapter extends RecyclerView.Adapter<RecentProjectAdapter.ViewHolder> {

    private Context context;
    private List<HistoryItem> historyList;

    /**
     * 构造函数
     *
     * @param context     上下文
     * @param historyList 历史记录列表
     */
    public RecentProjectAdapter(Context context, List<HistoryItem> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_project, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listener is set on every bind, so a recycled row opens the item now at its position,
        // not the one it showed before.
        HistoryItem item = historyList.get(position);

        // 显示项目名称和最后打开时间
        holder.tvProjectName.setText(item.getName());
        holder.tvProjectTime.setText(item.getFormattedTime());

        // 设置点击事件
        holder.itemView.setOnClickListener(view -> onRecentItemClick(item, view));
    }

    /**
     * 最近项目点击处理
     */
    private void onRecentItemClick(HistoryItem item, View view) {
        // 检查路径是否存在
        java.io.File file = new java.io.File(item.getPath());
        // A path that no longer exists gets a short toast and no navigation, so ViewActivity is
        // only started with a path that existed at click time.
        if (!file.exists()) {
            Toast.makeText(context, "项目文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        // 跳转到代码查看页面
        Intent intent = new Intent(context, ViewActivity.class);
        intent.putExtra("road", item.getPath());
        intent.putExtra("fullname", item.getName());
        // Starting from context works here because HomeFragment passes its Activity; a
        // non-Activity context would need FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProjectName;    // 项目名称
        TextView tvProjectTime;    // 项目最后打开时间

        public ViewHolder(View itemView) {
            super(itemView);
            tvProjectName = itemView.findViewById(R.id.tv_project_name);
            tvProjectTime = itemView.findViewById(R.id.tv_project_time);
        }
    }
}
