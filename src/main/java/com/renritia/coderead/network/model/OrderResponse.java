/*
 * Response to order creation: order identity, product, amount, status, activation code and the
 * payment parameter string. It has only getters.
 */
package com.renritia.coderead.network.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 订单响应
 */
public class OrderResponse {
    private Long id;
    private String orderNo;
    private String productType;
    private BigDecimal amount;
    private Integer status;
    private String activationCode;
    /**
     * Gson maps the JSON key "alipayParams" onto payParam; getAlipayOrderString and getPayParam
     * both return this same value.
     */
    @SerializedName("alipayParams")
    private String payParam;

    public String getActivationCode() {
        return activationCode;
    }

    public String getAlipayOrderString() {
        return payParam;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayParam() {
        return payParam;
    }

    public String getProductType() {
        return productType;
    }

    public Integer getStatus() {
        return status;
    }
}
