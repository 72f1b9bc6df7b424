/*
 * Holds one order with integer product type, status and renewal codes, an amount in fen and
 * millisecond timestamps. Alongside plain accessors it derives display text: the amount in yuan,
 * formatted dates, and Chinese labels for product type, status and renewal.
 */
package com.renritia.coderead.network.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单实体
 */
public class Order {
    private Long id;
    private String orderNo;           // 订单号
    private Long userId;              // 用户ID
    private String deviceId;          // 设备ID
    private String activationCode;    // 激活码
    private Integer productType;      // 商品类型: 1=月卡, 2=季卡, 3=年卡
    private Integer amount;           // 金额 (单位: 分)
    private Integer status;           // 状态: 0=待支付, 1=已支付, 2=已取消, 3=已退款
    private Integer isRenewal;        // 是否续费: 0=新开, 1=续费
    private Long createTime;          // 创建时间 (毫秒时间戳)
    private Long payTime;             // 支付时间 (毫秒时间戳)

    public String getActivationCode() {
        return activationCode;
    }

    public Integer getAmount() {
        return amount;
    }

    public String getAmountYuan() {
        // Dividing by 100.0 forces floating-point division, so 1999 becomes 19.99 and formats as
        // "19.99". amount must be set, since unboxing null throws NullPointerException.
        double yuan = amount / 100.0;
        return String.format("%.2f", yuan);
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 获取格式化的创建时间
     */
    public String getFormattedCreateTime() {
        if (createTime == null) return "";
        // A new formatter is created on each call and uses the device's default time zone, so the
        // same timestamp can show different clock times on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(createTime));
    }

    /**
     * 获取格式化的支付时间
     */
    public String getFormattedPayTime() {
        if (payTime == null) return "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(payTime));
    }

    public Long getId() {
        return id;
    }

    public Integer getIsRenewal() {
        return isRenewal;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Long getPayTime() {
        return payTime;
    }

    public Integer getProductType() {
        return productType;
    }

    public String getProductTypeName() {
        // Switching on a null Integer throws NullPointerException, unlike the date and renewal
        // helpers, which return "" for null; codes outside 1 to 3 give "未知".
        switch (productType) {
            case 1: return "月卡";
            case 2: return "季卡";
            case 3: return "年卡";
            default: return "未知";
        }
    }

    /**
     * 获取续费类型显示文本
     */
    public String getRenewalTypeName() {
        if (isRenewal == null) return "";
        // Any non-null value other than 1, such as 0 or 2, is shown as "新开".
        return isRenewal == 1 ? "续费" : "新开";
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusName() {
        // Same mapping pattern as getProductTypeName: codes 0 to 3 are named, any other code gives
        // "未知", and a null status throws when unboxed.
        switch (status) {
            case 0: return "待支付";
            case 1: return "已支付";
            case 2: return "已取消";
            case 3: return "已退款";
            default: return "未知";
        }
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * 是否是续费订单
     */
    public boolean isRenewalOrder() {
        // Checks null before comparing, so an unset flag counts as a new purchase rather than
        // throwing.
        return isRenewal != null && isRenewal == 1;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsRenewal(Integer isRenewal) {
        this.isRenewal = isRenewal;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
