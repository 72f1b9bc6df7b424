/*
 * An activity with three plan rows, each of which creates an order for a fixed plan type and pays
 * it through the Alipay SDK on a worker thread. The SDK's result map comes back to mHandler as a
 * SDK_PAY_FLAG message. On status 9000 it logs the device in again to fetch a fresh token and VIP
 * expiry, stores them and finishes with RESULT_OK. A cancellation or failure only shows a toast
 * and leaves the screen open.
 */
package com.renritia.coderead.ui.vip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.renritia.coderead.R;
import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.network.TokenManager;
import com.renritia.coderead.network.model.DeviceLoginResponse;
import com.renritia.coderead.network.model.OrderResponse;
import com.renritia.coderead.utils.DeviceIdUtil;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipManager;

import java.math.BigDecimal;
import java.util.Map;

public class VipPurchaseActivity extends AppCompatActivity {

    /**
     * The only message code mHandler acts on; messages with any other what value are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Activity activity;
    private ApiRepository apiRepository;

    private LinearLayout layoutMonth;
    private LinearLayout layoutSeason;
    private LinearLayout layoutYear;
    private Button btnCancel;

    /**
     * msg.obj is the raw payV2 map. TextUtils.equals copes with a missing resultStatus, which
     * falls through to the failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> resultMap = (Map<String, String>) msg.obj;
                String resultStatus = resultMap.get("resultStatus");
                
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "支付成功！正在激活VIP...", Toast.LENGTH_SHORT).show();
                    refreshVipStatusAndFinish();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_purchase);

        // Kept so the anonymous callbacks and the pay thread can reach this activity.
        activity = this;
        apiRepository = new ApiRepository();

        initViews();
        setupListeners();
    }

    private void initViews() {
        layoutMonth = findViewById(R.id.layout_month);
        layoutSeason = findViewById(R.id.layout_season);
        layoutYear = findViewById(R.id.layout_year);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    private void setupListeners() {
        layoutMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plan types "1", "2" and "3" stand for month, season and year in createOrder.
                purchaseVip("1", new BigDecimal("9.9"), "月卡会员");
            }
        });

        layoutSeason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseVip("2", new BigDecimal("24.9"), "季卡会员");
            }
        });

        layoutYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseVip("3", new BigDecimal("79.9"), "年卡会员");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void purchaseVip(String planType, BigDecimal amount, String planName) {
        Toast.makeText(activity, "正在创建订单...", Toast.LENGTH_SHORT).show();
        
        String deviceId = DeviceIdUtil.getDeviceId(activity);
        // Sends an empty activation code, unlike the fragment, which sends the stored one. Only a
        // reply with a non-empty pay parameter goes on to payment.
        apiRepository.createOrder(planType, deviceId, "", new ApiCallback<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse response) {
                if (response != null && !TextUtils.isEmpty(response.getPayParam())) {
                    payWithAlipay(response.getPayParam(), response.getOrderNo());
                } else {
                    Toast.makeText(activity, "订单创建失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(activity, "创建订单失败: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void payWithAlipay(final String payParam, final String orderNo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes in Alipay, so it must not run on the UI
                // thread.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payParam, true);
                
                // Sending the result through mHandler makes the toasts and finish() run on the
                // handler's thread, not on the pay thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Payment success does not end the flow at once: a device login first refreshes the token and
     * the expiry. Every branch still finishes with RESULT_OK, because the payment itself
     * succeeded.
     */
    private void refreshVipStatusAndFinish() {
        String deviceId = DeviceIdUtil.getDeviceId(activity);
        
        apiRepository.deviceLogin(deviceId, new ApiCallback<DeviceLoginResponse>() {
            @Override
            public void onSuccess(DeviceLoginResponse response) {
                if (response != null) {
                    // A null or empty token keeps whatever token was saved before.
                    if (response.getToken() != null && !response.getToken().isEmpty()) {
                        TokenManager.getInstance().saveToken(response.getToken());
                    }
                    
                    if (response.getVipExpireTime() != null) {
                        // Stores the expiry under "vip" with a lifetime argument of 24*3600*30*3 =
                        // 7,776,000, then mirrors it into VipManager as active, with the literal
                        // "01".
                        SpUtils.getInstance(activity).setString("vip", response.getVipExpireTime(), 24 * 3600 * 30 * 3);
                        
                        VipManager.getInstance(activity).updateVipStatus(true, "01", response.getVipExpireTime(), "");
                        
                        Toast.makeText(activity, "VIP激活成功！", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // With no expiry in the reply, the user is told VIP will apply later, but
                        // the result is still RESULT_OK.
                        Toast.makeText(activity, "支付成功，VIP信息稍后生效", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    Toast.makeText(activity, "支付成功，VIP信息稍后生效", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(activity, "支付成功，VIP信息稍后生效", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
