/*
 * Shows the devices bound to an activation code in a RecyclerView, one row per DeviceInfo with its
 * ID, its bind time to the minute, and a marker on the row whose ID matches the current device.
 * Each row's unbind button hands its DeviceInfo to the listener given at construction, which
 * decides what happens next. setDevices replaces the whole list and redraws every row.
 */
package com.renritia.coderead.ui.vip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renritia.coderead.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private String currentDeviceId;
    private List<DeviceInfo> devices = new ArrayList<>();
    private OnDeviceActionListener listener;

    /**
     * Implemented by the host screen, which receives the row's DeviceInfo when that row's unbind
     * button is pressed.
     */
    public interface OnDeviceActionListener {
        void onUnbindClick(DeviceInfo deviceInfo);
    }

    public static class DeviceInfo {
        private Date bindTime;
        private String deviceId;

        public DeviceInfo(String str, Date date) {
            this.deviceId = str;
            this.bindTime = date;
        }

        public Date getBindTime() {
            return bindTime;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBindTime;
        TextView tvCurrentDevice;
        TextView tvDeviceId;
        Button btnUnbind;

        public ViewHolder(View view) {
            super(view);
            tvDeviceId = view.findViewById(R.id.tv_item_device_id);
            tvBindTime = view.findViewById(R.id.tv_item_bind_time);
            tvCurrentDevice = view.findViewById(R.id.tv_item_current_device);
            btnUnbind = view.findViewById(R.id.btn_unbind);
        }

        public void bind(DeviceInfo deviceInfo) {
            tvDeviceId.setText(deviceInfo.getDeviceId());

            // Minute precision on a 24-hour clock. A null bind time would make format throw.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            tvBindTime.setText(simpleDateFormat.format(deviceInfo.getBindTime()));

            // equals is called on the row's ID, so a null row ID throws, while a null
            // currentDeviceId just hides the marker on every row.
            tvCurrentDevice.setVisibility(deviceInfo.getDeviceId().equals(currentDeviceId) ? View.VISIBLE : View.GONE);

            // The click listener is set again on every bind, so a recycled holder always reports
            // the item it currently shows.
            btnUnbind.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUnbindClick(deviceInfo);
                }
            });
        }
    }

    public DeviceAdapter(String str, OnDeviceActionListener onDeviceActionListener) {
        this.currentDeviceId = str;
        this.listener = onDeviceActionListener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void setDevices(List<DeviceInfo> list) {
        // The caller's list is stored as is, so the adapter shares it with the caller. Changes
        // made to it afterwards appear only after another notify.
        this.devices = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.bind(devices.get(i));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device, viewGroup, false));
    }
}
