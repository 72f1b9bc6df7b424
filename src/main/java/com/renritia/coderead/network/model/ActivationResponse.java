/*
 * Describes an activation code as returned to the client. It holds the full code and a masked form
 * for display, the VIP level, the expiry time as an unparsed string, the device limit with its
 * current usage, and a status. Every field has a setter, so it can be filled field by field.
 */
package com.renritia.coderead.network.model;

/**
 * 激活码响应
 */
public class ActivationResponse {
    private String code;           // 激活码
    private String codeMasked;     // 脱敏显示
    private String vipLevel;       // VIP 等级
    private String expireTime;     // 过期时间
    /**
     * Counts and status are boxed and start as null, so a check such as usedCount < maxDevices
     * must test both for null before unboxing.
     */
    private Integer maxDevices;    // 最大设备数
    private Integer usedCount;     // 已使用设备数
    private Integer status;        // 状态

    public String getCode() {
        return code;
    }

    public String getCodeMasked() {
        return codeMasked;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public Integer getMaxDevices() {
        return maxDevices;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getUsedCount() {
        return usedCount;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeMasked(String codeMasked) {
        this.codeMasked = codeMasked;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setMaxDevices(Integer maxDevices) {
        this.maxDevices = maxDevices;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUsedCount(Integer usedCount) {
        this.usedCount = usedCount;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
