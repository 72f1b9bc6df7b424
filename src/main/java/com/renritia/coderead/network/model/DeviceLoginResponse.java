/*
 * Result of a device login. It carries the session token, the VIP level and expiry as strings, the
 * bound activation code in full and masked form, a VIP flag and the device id, all with getters
 * and setters.
 */
package com.renritia.coderead.network.model;

/**
 * 设备登录响应
 */
public class DeviceLoginResponse {
    private String token;
    private String vipLevel;
    private String vipExpireTime;
    private String activationCode;
    private String activationCodeMasked;
    /**
     * The VIP flag is a boxed Boolean that defaults to null, so if (r.getIsVip()) throws
     * NullPointerException unless the field was set; Boolean.TRUE.equals(...) treats null as
     * false.
     */
    private Boolean isVip;
    private String deviceId;

    public String getActivationCode() {
        return activationCode;
    }

    public String getActivationCodeMasked() {
        return activationCodeMasked;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Boolean getIsVip() {
        return isVip;
    }

    public String getToken() {
        return token;
    }

    public String getVipExpireTime() {
        return vipExpireTime;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setActivationCodeMasked(String activationCodeMasked) {
        this.activationCodeMasked = activationCodeMasked;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVipExpireTime(String vipExpireTime) {
        this.vipExpireTime = vipExpireTime;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
