/*
 * Plain order record with no derived helpers. Unlike Order, it keeps the product type as a string,
 * the amount as a BigDecimal, and both times as strings passed through unparsed.
 */
package com.renritia.coderead.network.model;

import java.math.BigDecimal;

/**
 * 订单 DTO
 */
public class OrderInfo {
    private Long id;
    private String orderNo;
    private String productType;       // 商品类型
    /**
     * BigDecimal keeps the decimal amount exactly; any formatting for display is left to the
     * caller.
     */
    private BigDecimal amount;        // 订单金额
    private Integer status;           // 状态
    private String activationCode;    // 激活码
    private Integer isRenewal;        // 是否续费
    /**
     * Both times are kept exactly as received; nothing here parses or checks their format.
     */
    private String createTime;        // 创建时间
    private String payTime;           // 支付时间

    public String getActivationCode() {
        return activationCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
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

    public String getPayTime() {
        return payTime;
    }

    public String getProductType() {
        return productType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
