/*
 * Request body for logging in by phone, carrying the number, the verification code and a device
 * IMEI.
 */
package com.renritia.coderead.network.model;

/**
 * Phone login request
 */
public class PhoneLoginRequest {
    private String phone;
    private String code;
    private String imei;

    public PhoneLoginRequest(String phone, String code, String imei) {
        this.phone = phone;
        this.code = code;
        this.imei = imei;
    }

    public String getCode() {
        return code;
    }

    public String getImei() {
        return imei;
    }

    public String getPhone() {
        return phone;
    }
}
