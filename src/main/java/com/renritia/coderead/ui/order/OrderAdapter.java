/*
 * Binds Order objects to item_order rows: order number, product type name, an optional renewal
 * tag, amount, a status name tinted by status code, creation time and, for status 1 only, the
 * activation code with a copy button. Every bind sets visibility on each optional view in both
 * branches, so a recycled row never keeps a tag or code from the order it showed before. The list
 * is held by reference, so the owner can change it in place and call notifyDataSetChanged, as
 * OrderHistoryActivity does.
 */
package com.renritia.coderead.ui.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renritia.coderead.R;
import com.renritia.coderead.network.model.Order;

import java.util.List;

/**
 * 订单列表适配器
 * 用于显示历史订单列表
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context context;
    private List<Order> orderList;

    public OrderAdapter(Context context, List<Order> orderList) {
        this.context = context;
        this.orderList = orderList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Order order = orderList.get(position);

        // 设置订单号
        holder.tvOrderNo.setText("订单号：" + order.getOrderNo());

        // 设置产品类型
        holder.tvProductType.setText(order.getProductTypeName());

        // 显示续费标签
        if (order.isRenewalOrder()) {
            holder.tvRenewalTag.setVisibility(View.VISIBLE);
            holder.tvRenewalTag.setText("续费");
        } else {
            holder.tvRenewalTag.setVisibility(View.GONE);
        }

        // 设置金额
        holder.tvAmount.setText("¥" + order.getAmountYuan());

        // 设置状态
        holder.tvStatus.setText(order.getStatusName());
        // Colour follows the numeric status, not the displayed name, so the two come from separate
        // getters and must agree.
        setStatusColor(holder.tvStatus, order.getStatus());

        // 设置创建时间
        holder.tvCreateTime.setText(order.getFormattedCreateTime());

        // 显示激活码（仅状态为 1 的订单）
        if (order.getStatus() == 1) {
            // Status 1 with a non-empty code shows it with a copy button; status 1 with a null or
            // empty code shows the placeholder text and hides the button, so there is nothing to
            // copy.
            if (order.getActivationCode() != null && !order.getActivationCode().isEmpty()) {
                holder.tvActivationCode.setVisibility(View.VISIBLE);
                holder.btnCopy.setVisibility(View.VISIBLE);
                holder.tvActivationCode.setText("激活码：" + order.getActivationCode());

                // 复制按钮
                holder.btnCopy.setOnClickListener(view -> onCopyClick(order, view));
            } else {
                // 激活码尚未生成
                holder.tvActivationCode.setVisibility(View.VISIBLE);
                holder.btnCopy.setVisibility(View.GONE);
                holder.tvActivationCode.setText("激活码生成中...");
            }
        } else {
            holder.tvActivationCode.setVisibility(View.GONE);
            holder.btnCopy.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * 复制按钮点击
     */
    private void onCopyClick(Order order, View view) {
        // Reads the code from the order at click time; the button is only visible when that code
        // was non-empty at bind.
        copyToClipboard(order.getActivationCode());
    }

    /**
     * 复制到剪贴板
     */
    private void copyToClipboard(String content) {
        // Places the code on the system clipboard as plain text labelled 激活码, replacing the
        // previous clip, then confirms with a toast.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("激活码", content);
        cm.setPrimaryClip(clip);
        Toast.makeText(context, "激活码已复制", Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置状态颜色
     */
    private void setStatusColor(TextView tvStatus, int status) {
        int colorResId;
        // Maps status codes to platform colours: 1 green, 0 orange, 3 red, and 2 as well as any
        // unknown code gray; e.g. status 7 falls to default and shows darker_gray.
        switch (status) {
            case 1:
                colorResId = android.R.color.holo_green_dark;
                break;
            case 0:
                colorResId = android.R.color.holo_orange_dark;
                break;
            case 3:
                colorResId = android.R.color.holo_red_dark;
                break;
            case 2:
                colorResId = android.R.color.darker_gray;
                break;
            default:
                colorResId = android.R.color.darker_gray;
                break;
        }
        tvStatus.setTextColor(context.getResources().getColor(colorResId));
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderNo;
        TextView tvProductType;
        TextView tvRenewalTag;
        TextView tvAmount;
        TextView tvStatus;
        TextView tvCreateTime;
        TextView tvActivationCode;
        Button btnCopy;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOrderNo = itemView.findViewById(R.id.tv_order_no);
            tvProductType = itemView.findViewById(R.id.tv_product_type);
            tvRenewalTag = itemView.findViewById(R.id.tv_renewal_tag);
            tvAmount = itemView.findViewById(R.id.tv_amount);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvCreateTime = itemView.findViewById(R.id.tv_create_time);
            tvActivationCode = itemView.findViewById(R.id.tv_activation_code);
            btnCopy = itemView.findViewById(R.id.btn_copy);
        }
    }
}
