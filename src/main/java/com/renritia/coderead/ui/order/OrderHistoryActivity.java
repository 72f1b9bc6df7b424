/*
 * Fetches orders through ApiRepository.getMyOrders, converts each OrderInfo into an Order and
 * shows them in a RecyclerView through OrderAdapter, with an empty-state view when there is
 * nothing to show. initViews must run before loadOrders because the load uses the refresh layout,
 * adapter and list it creates. Pull-to-refresh goes through OrderHistoryRefreshListener back into
 * refreshOrders, which reloads the same way. orderList is shared with the adapter, so results are
 * written into it in place and the adapter is then notified.
 */
package com.renritia.coderead.ui.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renritia.coderead.R;
import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.network.model.Order;
import com.renritia.coderead.network.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends Activity {

    private RecyclerView rvOrders;
    private LinearLayout llEmpty;
    private SwipeRefreshLayout swipeRefresh;
    private OrderAdapter adapter;
    /**
     * Same list instance the adapter holds; it is cleared and refilled in place, never replaced,
     * so the adapter sees each new result.
     */
    private List<Order> orderList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        initViews();
        loadOrders();
    }

    private void initViews() {
        // 返回按钮
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(view -> finish());

        // 标题
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("历史订单");

        // 订单列表
        rvOrders = findViewById(R.id.rv_orders);
        rvOrders.setLayoutManager(new LinearLayoutManager(this));

        // 空状态
        llEmpty = findViewById(R.id.ll_empty);

        // 下拉刷新
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // The listener casts its argument back to OrderHistoryActivity to call refreshOrders, so
        // it must be given this activity.
        swipeRefresh.setOnRefreshListener(new OrderHistoryRefreshListener(this));

        // 初始化订单列表
        orderList = new ArrayList<>();
        adapter = new OrderAdapter(this, orderList);
        rvOrders.setAdapter(adapter);
    }

    public static void onBackClick(OrderHistoryActivity activity, View view) {
        activity.finish();
    }

    /**
     * Package-private entry point for OrderHistoryRefreshListener; reloads through the same path
     * as onCreate.
     */
    void refreshOrders() {
        loadOrders();
    }

    private void loadOrders() {
        // Turns the spinner on for the first load as well; both callbacks turn it off before
        // touching anything else.
        swipeRefresh.setRefreshing(true);

        ApiRepository repository = new ApiRepository();
        repository.getMyOrders(new ApiCallback<List<OrderInfo>>() {
            @Override
            public void onSuccess(List<OrderInfo> orderInfoList) {
                swipeRefresh.setRefreshing(false);

                // A null or empty result shows the empty state and hides the list without clearing
                // orderList.
                if (orderInfoList == null || orderInfoList.isEmpty()) {
                    llEmpty.setVisibility(View.VISIBLE);
                    rvOrders.setVisibility(View.GONE);
                } else {
                    llEmpty.setVisibility(View.GONE);
                    rvOrders.setVisibility(View.VISIBLE);
                    // Clearing before adding makes a refresh replace the old orders instead of
                    // appending duplicates.
                    orderList.clear();

                    // 转换数据
                    for (OrderInfo orderInfo : orderInfoList) {
                        Order order = convertToOrder(orderInfo);
                        orderList.add(order);
                    }

                    // A full notify is used because the whole list content has been replaced.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                swipeRefresh.setRefreshing(false);
                Toast.makeText(OrderHistoryActivity.this, message, Toast.LENGTH_SHORT).show();

                // 如果没有数据，显示空状态
                if (orderList.isEmpty()) {
                    llEmpty.setVisibility(View.VISIBLE);
                    rvOrders.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 转换 OrderInfo 为 Order
     *
     * @param orderInfo 网络返回的订单信息
     * @return 转换后的订单
     */
    private Order convertToOrder(OrderInfo orderInfo) {
        Order order = new Order();
        order.setId(orderInfo.getId());
        order.setOrderNo(orderInfo.getOrderNo());

        // 产品类型转换
        String productType = orderInfo.getProductType();
        // Known names map to 1, 2 and 3; any other string is tried as a number and otherwise, like
        // null, becomes 0. E.g. "VIP_QUARTER" gives 2, "5" gives 5, "abc" gives 0.
        if (productType != null) {
            switch (productType) {
                case "VIP_MONTH":
                    order.setProductType(1);
                    break;
                case "VIP_QUARTER":
                    order.setProductType(2);
                    break;
                case "VIP_YEAR":
                    order.setProductType(3);
                    break;
                default:
                    // 尝试按数字字符串解析
                    try {
                        order.setProductType(Integer.parseInt(productType));
                    } catch (NumberFormatException e) {
                        order.setProductType(0);
                    }
                    break;
            }
        } else {
            order.setProductType(0);
        }

        // 金额（元转分）
        if (orderInfo.getAmount() != null) {
            // Yuan to hundredths: 19.99 × 100 = 1999.00 and intValue gives 1999; digits past the
            // second decimal are cut off, e.g. 19.995 also gives 1999. A null amount leaves the
            // field unset.
            order.setAmount(orderInfo.getAmount().multiply(new java.math.BigDecimal(100)).intValue());
        }

        // 状态
        order.setStatus(orderInfo.getStatus() != null ? orderInfo.getStatus() : 0);
        order.setActivationCode(orderInfo.getActivationCode());
        order.setIsRenewal(orderInfo.getIsRenewal());

        // 时间（String转Long）
        try {
            // Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss in the device's default
            // time zone into epoch milliseconds; a string that fails to parse is stored as null
            // instead of stopping the conversion, and a null or empty string leaves the field
            // unset.
            if (orderInfo.getCreateTime() != null && !orderInfo.getCreateTime().isEmpty()) {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                order.setCreateTime(sdf.parse(orderInfo.getCreateTime()).getTime());
            }
        } catch (Exception e) {
            order.setCreateTime(null);
        }

        try {
            if (orderInfo.getPayTime() != null && !orderInfo.getPayTime().isEmpty()) {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                order.setPayTime(sdf.parse(orderInfo.getPayTime()).getTime());
            }
        } catch (Exception e) {
            order.setPayTime(null);
        }

        return order;
    }
}
