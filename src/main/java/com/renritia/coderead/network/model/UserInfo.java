/*
 * Read-only view of a user profile. There are no setters or constructor arguments, so the private
 * fields can be filled only by reflection, as Gson does. vipLevel is an Integer here, whereas
 * DeviceLoginResponse holds it as a String.
 */
package com.renritia.coderead.network.model;

/**
 * 用户信息
 */
public class UserInfo {
    private Long id;
    private String phone;
    private String nickname;
    private String avatar;
    private Integer vipLevel;
    private String vipExpireTime;
    private String imei;

    public String getAvatar() {
        return avatar;
    }

    public Long getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getVipExpireTime() {
        return vipExpireTime;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }
}
