/*
 * Shows this device's ID, the locally stored activation code and the devices under that code, and
 * lets the user copy the ID or code and unbind a device. loadDeviceInfo rereads the stored code in
 * onCreate and again in every onResume. With no code it shows a placeholder and an empty list. An
 * unbind asks for confirmation, calls the server and passes the result to UnbindDeviceCallback,
 * which reads the package-visible activity and currentDeviceId fields and may call loadDeviceList.
 */
package com.renritia.coderead.ui.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renritia.coderead.R;
import com.renritia.coderead.network.ApiRepository;
import com.renritia.coderead.utils.DeviceIdUtil;
import com.renritia.coderead.utils.SpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceManageActivity extends AppCompatActivity implements DeviceAdapter.OnDeviceActionListener {
    /**
     * Package-visible, as is currentDeviceId, because UnbindDeviceCallback reads both.
     */
    Activity activity;
    private ApiRepository apiRepository;
    private String currentActivationCode;
    String currentDeviceId;
    private DeviceAdapter deviceAdapter;
    private RecyclerView rvDevices;
    private TextView tvActivationCode;
    private TextView tvDeviceId;

    /**
     * Static bridges that let other classes in the package reach the private copy handlers.
     */
    public static void copyActivationCode(DeviceManageActivity activity, View view) {
        activity.onCopyActivationCodeClick(view);
    }

    public static void copyDeviceId(DeviceManageActivity activity, View view) {
        activity.onCopyDeviceIdClick(view);
    }

    /**
     * The first argument serves both as the clip label and as the prefix of the confirmation
     * toast.
     */
    private void copyToClipboard(String str, String str2) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(str, str2));
        Toast.makeText(activity, str + "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        tvDeviceId = findViewById(R.id.tv_device_id);
        tvActivationCode = findViewById(R.id.tv_activation_code);
        rvDevices = findViewById(R.id.rv_devices);

        // This must be set before the adapter is built, because the adapter keeps the ID to mark
        // the current row.
        currentDeviceId = DeviceIdUtil.getDeviceId(activity);

        rvDevices.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new DeviceAdapter(currentDeviceId, this);
        rvDevices.setAdapter(deviceAdapter);

        // Taps on the two text views go through DeviceManageClickListener with index 0 for the ID
        // and 1 for the code.
        tvDeviceId.setOnClickListener(new DeviceManageClickListener(this, 0));
        tvActivationCode.setOnClickListener(new DeviceManageClickListener(this, 1));
    }

    private void onCopyActivationCodeClick(View view) {
        String charSequence = tvActivationCode.getText().toString();
        // The placeholder text and an empty string are skipped, so only a real code reaches the
        // clipboard.
        if (!charSequence.equals("未绑定") && !charSequence.isEmpty()) {
            copyToClipboard("激活码", charSequence);
        }
    }

    private void onCopyDeviceIdClick(View view) {
        copyToClipboard("设备ID", tvDeviceId.getText().toString());
    }

    private void loadDeviceInfo() {
        // The empty default sends a device with no saved code into the unbound branch.
        currentActivationCode = SpUtils.getInstance(activity).getString("activation_code", "");
        tvDeviceId.setText(currentDeviceId);

        if (currentActivationCode.isEmpty()) {
            tvActivationCode.setText("未绑定");
            tvActivationCode.setTextColor(getResources().getColor(R.color.warning));
            // The list is cleared as well, so a code removed since the last load leaves no stale
            // rows.
            deviceAdapter.setDevices(new ArrayList<>());
        } else {
            tvActivationCode.setText(currentActivationCode);
            tvActivationCode.setTextColor(getResources().getColor(R.color.success));
            loadDeviceList();
        }
    }

    /**
     * Builds a one-row list holding only the current device, stamped with the present time, and
     * replaces the adapter's contents. It is package-visible so the unbind callback can refresh
     * after another device is removed.
     */
    final void loadDeviceList() {
        List<DeviceAdapter.DeviceInfo> deviceList = new ArrayList<>();
        deviceList.add(new DeviceAdapter.DeviceInfo(currentDeviceId, new Date()));
        deviceAdapter.setDevices(deviceList);
    }

    private void unbindDevice(String deviceId) {
        Toast.makeText(activity, "正在解绑...", Toast.LENGTH_SHORT).show();

        // The callback keeps the ID so it can tell whether the device unbound was this one.
        apiRepository.unbindActivationCode(deviceId, new UnbindDeviceCallback(this, deviceId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        activity = this;
        apiRepository = new ApiRepository();
        initViews();
        loadDeviceInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so on first start the info loads twice, and it reloads
        // each time the screen returns to the foreground.
        loadDeviceInfo();
    }

    @Override
    public void onUnbindClick(DeviceAdapter.DeviceInfo deviceInfo) {
        new AlertDialog.Builder(activity)
                .setTitle("解除绑定")
                .setMessage("确定要解除该设备的绑定吗？\n\n设备ID: " + deviceInfo.getDeviceId() + "\n\n解绑后，该设备将无法使用VIP功能。")
                .setPositiveButton("确定", (dialog, which) -> {
                    // Only the positive button triggers the server call, and cancel just dismisses
                    // the dialog.
                    unbindDevice(deviceInfo.getDeviceId());
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
