/*
 * VIP status with level, expiry string, remaining days and an expiry flag. Every field is boxed
 * and may be null when unset.
 */
package com.renritia.coderead.network.model;

/**
 * VIP 状态信息
 */
public class VipInfo {
    private Integer vipLevel;
    private String vipExpireTime;
    private Integer remainingDays;
    private Boolean isExpired;

    /**
     * Named getExpired, not getIsExpired, even though the field is isExpired; callers must use
     * this name.
     */
    public Boolean getExpired() {
        return isExpired;
    }

    public Integer getRemainingDays() {
        return remainingDays;
    }

    public String getVipExpireTime() {
        return vipExpireTime;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }
}
