/*
 * A Fragment that lists three VIP plans, creates an order through ApiRepository and runs the
 * Alipay SDK payment on a worker thread. When payment succeeds it verifies the order and stores
 * the returned activation code. The plan buttons write selectedPlan, and the open button reads it
 * when it starts an order. Worker threads and network callbacks report to mhandler with numbered
 * messages rather than touching views; mhandler shows a toast and, for message 1, moves on to
 * settings. A stored "vipcount" counter records cancelled or failed payments and blocks new orders
 * once it reaches six.
 */
package com.renritia.coderead.ui.vip;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;
import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.network.model.OrderResponse;
import com.renritia.coderead.utils.DeviceIdUtil;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipExpirationHelper;

import java.util.Map;
import java.util.Objects;

public class VipActivity extends Fragment {
    Button monthButton;
    Button seasonButton;
    Button yearButton;
    Button open;
    TextView tipText;
    String type;
    String amount;
    View view;
    Activity activity;
    Map<String, String> result;
    PayResult payResult;
    /**
     * Holds the month count of the chosen plan, 1, 3 or 12, which Rqorder turns into a plan type.
     */
    int selectedPlan = 1; // 默认月度套餐
    /**
     * Set to 1 when the stored "vip" value is anything but "00". It only switches the open button
     * between renew and open wording.
     */
    int vip = 0;
    private ApiRepository apiRepository;
    /**
     * Message codes are 1 success, 2 cancelled, 3 payment failed, 4 network error, 5 order without
     * payment data, 6 verification without activation code and 7 no device ID. Built with the
     * no-argument constructor, it binds to the looper of the thread that constructs the fragment.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Toast.makeText(activity, "开通成功！", Toast.LENGTH_LONG).show();
                    navigateToSettings();
                    break;
                }
                case 2:
                    Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(activity, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(activity, "订单创建失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(activity, "系统错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(activity, "设备ID获取失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Inside MainActivity it switches to the settings fragment on the UI thread. Under any other
     * host, or if that throws, it finishes the host activity instead, so the user leaves this
     * screen either way unless activity is null.
     */
    private void navigateToSettings() {
        try {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.navigateToSettingFragment();
                    }
                });
            } else {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Called only after Alipay reports status 9000. A non-null activation code is stored with a
     * lifetime argument of 3600*24*365 = 31,536,000, and vipcount is reset to 0 so earlier failed
     * attempts stop blocking new orders.
     */
    private void verifyOrderAndActivate(String orderNo) {
        apiRepository.verifyOrder(orderNo, new ApiCallback<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse response) {
                if (response != null) {
                    String activationCode = response.getActivationCode();
                }
                
                if (response != null && response.getActivationCode() != null) {
                    SpUtils.getInstance(activity).setString("activation_code", response.getActivationCode(), 3600 * 24 * 365);
                    SpUtils.getInstance(activity).setInt("vipcount", 0, 3600 * 3);
                    mhandler.sendEmptyMessage(1);
                } else {
                    mhandler.sendEmptyMessage(6);
                }
            }

            @Override
            public void onError(int code, String message) {
                // A verification error is not treated as a payment failure, because the payment
                // already went through. The user sees a processing notice and is still sent on to
                // settings.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "支付成功，正在处理中...", Toast.LENGTH_LONG).show();
                        // Created inside runOnUiThread, so this Handler uses the main looper and
                        // the navigation runs there 1500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateToSettings();
                            }
                        }, 1500);
                    }
                });
            }
        });
    }
    /**
     * Builds the order from selectedPlan, a freshly fetched device ID and any stored activation
     * code (an empty string if none). When the reply holds a usable Alipay order string, payment
     * starts on a new thread.
     */
    public void Rqorder(String price, String randomNums) {
        String deviceId = DeviceIdUtil.getDeviceId(activity);
        String existingActivationCode = SpUtils.getInstance(activity).getString("activation_code", "");
        
        // Maps months to plan type: 1 gives "1", 3 gives "2", and any other value, here 12 from
        // the year button, gives "3".
        String planType = "1";
        if (selectedPlan == 1) {
            planType = "1";
        } else if (selectedPlan == 3) {
            planType = "2";
        } else {
            planType = "3";
        }
        
        apiRepository.createOrder(planType, deviceId, existingActivationCode, new ApiCallback<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse response) {
                if (response != null) {
                    String orderNo = response.getOrderNo();
                    String alipayOrderString = response.getAlipayOrderString();
                }
                
                // An order can be paid only if it carries a non-empty Alipay order string;
                // otherwise message 5 is sent.
                if (response != null && response.getAlipayOrderString() != null && !response.getAlipayOrderString().isEmpty()) {
                    final String alipayParams = response.getAlipayOrderString();
                    final String orderNo = response.getOrderNo();
                    
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // payV2 blocks until the Alipay flow ends, which is why it runs on
                                // its own thread. Passing true asks the SDK to show its loading
                                // indicator.
                                PayTask alipay = new PayTask(activity);
                                result = alipay.payV2(alipayParams, true);
                                Objects.toString(result);
                                payResult = new PayResult(result);
                                payResult.getResultStatus();
                                // In Alipay's result codes, 9000 is success and 6001 is user
                                // cancellation. Cancellations and other failures both add one to
                                // vipcount, stored with a lifetime argument of 3*3600 = 10,800.
                                // For example, a count of 5 becomes 6, and the next tap on open is
                                // refused.
                                if (payResult.getResultStatus().equals("9000")) {
                                    verifyOrderAndActivate(orderNo);
                                } else if (payResult.getResultStatus().equals("6001")) {
                                    int orderCount = SpUtils.getInstance(activity).getInt("vipcount", 0) + 1;
                                    SpUtils.getInstance(activity).setInt("vipcount", orderCount, 3600 * 3);
                                    mhandler.sendEmptyMessage(2);
                                } else {
                                    int orderCount = SpUtils.getInstance(activity).getInt("vipcount", 0) + 1;
                                    SpUtils.getInstance(activity).setInt("vipcount", orderCount, 3600 * 3);
                                    mhandler.sendEmptyMessage(3);
                                }
                            } catch (Exception e) {
                                mhandler.sendEmptyMessage(3);
                            }
                        }
                    };
                    new Thread(payRunnable).start();
                } else {
                    if (response != null) {
                        String alipayOrderString = response.getAlipayOrderString();
                    }
                    mhandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failed order request is reported as message 4, kept apart from 5, which covers
                // a reply without payment data.
                mhandler.sendEmptyMessage(4);
            }
        });
    }

    public void OrderRecord(String id, String order, String time) {
    }

    /**
     * Needs view and activity set first, because it finds views in the inflated layout and reads
     * preferences through activity. A stored "vip" value of "00", also the default when nothing is
     * stored, counts as no membership.
     */
    public void loading() {
        monthButton = view.findViewById(R.id.one);
        seasonButton = view.findViewById(R.id.three);
        yearButton = view.findViewById(R.id.year);
        open = view.findViewById(R.id.open);
        tipText = view.findViewById(R.id.tishi);
        String vipStatus = SpUtils.getInstance(activity).getString("vip", "00");
        //此处UI线程
        if (vipStatus.equals("00")) {
            tipText.setText("开通VIP会员，无限查看代码\n畅享收藏功能，提升阅读体验");
        } else {
            
            // Days left pick the wording: 0 or less says expired, 1 to 7 shows the count (5 gives
            // a five-day warning), and more than 7 shows the helper's status text.
            long remainingDays = VipExpirationHelper.getVipDaysLeft(activity);
            String expirationText = VipExpirationHelper.getVipStatusText(activity);
            
            if (remainingDays <= 0) {
                tipText.setText("您的VIP已过期\n立即续费恢复所有权益");
            } else if (remainingDays <= 7) {
                tipText.setText("您的VIP还有 " + remainingDays + " 天到期\n续费享优惠，继续畅享VIP权益");
            } else {
                tipText.setText("您是尊贵的VIP会员\n" + expirationText + "，续费享优惠");
            }
        }
        if (vipStatus.equals("00")) {
            vip = 0;
        } else {
            vip = 1;
        }
        // Each plan button highlights itself, dims the other two, records its month count and
        // relabels open with the price and renew or open wording. The price is only a label, since
        // the order request carries just the plan type.
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthButton.setTextColor(activity.getResources().getColor(R.color.primary));
                seasonButton.setTextColor(activity.getResources().getColor(R.color.fontcolor));
                yearButton.setTextColor(activity.getResources().getColor(R.color.fontcolor));
                selectedPlan = 1;
                if (vip == 1) {
                    open.setText("￥9.9 立即续费");
                } else {
                    open.setText("￥9.9 立即开通");
                }
            }
        });
        seasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seasonButton.setTextColor(activity.getResources().getColor(R.color.primary));
                monthButton.setTextColor(activity.getResources().getColor(R.color.fontcolor));
                yearButton.setTextColor(activity.getResources().getColor(R.color.fontcolor));
                selectedPlan = 3;
                if (vip == 1) {
                    open.setText("￥24.9 立即续费");
                } else {
                    open.setText("￥24.9 立即开通");
                }
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearButton.setTextColor(activity.getResources().getColor(R.color.primary));
                seasonButton.setTextColor(activity.getResources().getColor(R.color.fontcolor));
                monthButton.setTextColor(activity.getResources().getColor(R.color.fontcolor));
                selectedPlan = 12;
                if (vip == 1) {
                    open.setText("￥79.9 立即续费");
                } else {
                    open.setText("￥79.9 立即开通");
                }
            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                
                // Refuses to order once six cancelled or failed payments are counted; a successful
                // verification resets the count.
                int orderCount = SpUtils.getInstance(activity).getInt("vipcount", 0);
                if (orderCount >= 6) {
                    Toast.makeText(activity,
                            "您未处理的订单太多，请稍后再试",
                            Toast.LENGTH_LONG).show();
                } else {
                    // Device lookup and order creation run off the UI thread. A null or empty ID
                    // stops with message 7 before any network call.
                    Runnable loading = new Runnable() {
                        @Override
                        public void run() {
                            String deviceId = DeviceIdUtil.getDeviceId(activity);
                            if (deviceId == null || deviceId.isEmpty()) {
                                mhandler.sendEmptyMessage(7);
                                return;
                            }
                            Rqorder(String.valueOf(selectedPlan), deviceId);
                        }
                    };
                    new Thread(loading).start();
                }
            }
        });
        // Simulates a month tap, so the default plan is highlighted and open has its label when
        // the screen first shows.
        monthButton.performClick();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.vip, null);
        // Must be set before loading(), which uses activity for preferences, colours and toasts.
        activity = getActivity();
        apiRepository = new ApiRepository();
        loading();
        return view;
    }
}
