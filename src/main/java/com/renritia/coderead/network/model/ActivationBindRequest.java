/*
 * Request body that pairs a device id with an activation code to bind. The constructor takes
 * deviceId first and the code second, which is the reverse of the field order.
 */
package com.renritia.coderead.network.model;

/**
 * 激活码绑定请求
 */
public class ActivationBindRequest {
    private String activationCode;
    private String deviceId;

    public ActivationBindRequest(String deviceId, String activationCode) {
        this.deviceId = deviceId;
        this.activationCode = activationCode;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
