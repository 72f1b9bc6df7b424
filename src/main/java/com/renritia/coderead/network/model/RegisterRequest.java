/*
 * Request body for registration, carrying the phone number, password, verification code and
 * nickname, all fixed at construction.
 */
package com.renritia.coderead.network.model;

/**
 * Register request
 */
public class RegisterRequest {
    private String phone;
    private String password;
    private String code;
    private String nickname;

    public RegisterRequest(String phone, String password, String code, String nickname) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.nickname = nickname;
    }

    public String getCode() {
        return code;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }
}
