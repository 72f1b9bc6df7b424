/*
 * Lets the user type an activation code and bind it to this device through the server. On success
 * it stores the code locally and starts a device login whose reply refreshes the saved token and
 * VIP expiry. It then closes with RESULT_OK without waiting for that reply. On failure it
 * re-enables the button and shows a message picked by status code. onCreate must create the
 * repository and look up the views before setupListeners wires the buttons.
 */
package com.renritia.coderead.ui.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renritia.coderead.R;
import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.network.TokenManager;
import com.renritia.coderead.network.model.DeviceLoginResponse;
import com.renritia.coderead.utils.DeviceIdUtil;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipManager;

public class ActivationCodeActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and used as the Context for toasts and helpers, including inside the
     * callbacks.
     */
    private Activity activity;
    private Button btnBind;
    private Button btnCancel;
    private EditText etActivationCode;
    private ApiRepository apiRepository;

    private void bindActivationCode() {
        // Whitespace is trimmed, so input of only spaces counts as empty and returns before any
        // network call.
        final String str = etActivationCode.getText().toString().trim();
        if (str.isEmpty()) {
            Toast.makeText(activity, "请输入激活码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled and relabelled while the request runs, which blocks a second
        // bind. Only the error path restores it, because success finishes the activity.
        btnBind.setEnabled(false);
        btnBind.setText("绑定中...");
        String deviceId = DeviceIdUtil.getDeviceId(activity);

        apiRepository.bindActivationCode(deviceId, str, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // runOnUiThread moves the storage, toast and finish calls onto the UI thread,
                // which toasts and finish need.
                runOnUiThread(() -> {
                    // The third argument is 365*24*60*60 = 31,536,000, the number of seconds in
                    // 365 days.
                    SpUtils.getInstance(activity).setString(
                            "activation_code", str, 365 * 24 * 60 * 60);

                    String deviceIdCurrent = DeviceIdUtil.getDeviceId(activity);
                    // A fresh device login after binding fetches this device's updated token and
                    // VIP expiry.
                    apiRepository.deviceLogin(deviceIdCurrent, new ApiCallback<DeviceLoginResponse>() {
                        @Override
                        public void onSuccess(DeviceLoginResponse response) {
                            if (response != null) {
                                // A null or empty token leaves the token already saved in place.
                                if (response.getToken() != null && !response.getToken().isEmpty()) {
                                    TokenManager.getInstance().saveToken(response.getToken());
                                }
                                // VIP state changes only when the reply carries an expiry.
                                // 90*24*60*60 = 7,776,000 seconds, or 90 days, and the bound code
                                // is passed to VipManager along with the expiry.
                                if (response.getVipExpireTime() != null) {
                                    SpUtils.getInstance(activity).setString(
                                            "vip", response.getVipExpireTime(), 90 * 24 * 60 * 60);
                                    VipManager.getInstance(activity).updateVipStatus(true, "01",
                                            response.getVipExpireTime(), str);
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String message) {}
                    });

                    // These run as soon as the login request is issued, so the activity finishes
                    // without waiting for the login reply.
                    Toast.makeText(activity, "激活成功！", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> {
                    btnBind.setEnabled(true);
                    btnBind.setText("绑定激活码");
                    String msg;
                    // 404 and 400 get their own texts, and every other code gets the generic
                    // failure text. The server message is appended in all cases, so code 500 with
                    // message "timeout" shows "绑定失败: timeout".
                    if (code == 404) {
                        msg = "激活码不存在或已过期";
                    } else if (code == 400) {
                        msg = "激活码已达到最大设备数";
                    } else {
                        msg = "绑定失败";
                    }
                    Toast.makeText(activity, msg + ": " + message, Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void initViews() {
        etActivationCode = findViewById(R.id.et_activation_code);
        btnBind = findViewById(R.id.btn_bind);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    private void setupListeners() {
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindActivationCode();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_code);
        activity = this;
        // The repository is created before setupListeners, so any bind click finds it set.
        apiRepository = new ApiRepository();
        initViews();
        setupListeners();
    }
}
