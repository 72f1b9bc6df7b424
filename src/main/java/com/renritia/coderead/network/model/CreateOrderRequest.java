/*
 * Request body for creating an order. It carries the product type as a string, the device id and
 * any locally held activation code. It has no setters, so its values are fixed at construction.
 */
package com.renritia.coderead.network.model;

/**
 * 创建订单请求
 */
public class CreateOrderRequest {
    private String productType;
    private String deviceId;
    private String localActivationCode; // 本地激活码

    public CreateOrderRequest(String productType, String deviceId, String localActivationCode) {
        this.productType = productType;
        this.deviceId = deviceId;
        this.localActivationCode = localActivationCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLocalActivationCode() {
        return localActivationCode;
    }

    public String getProductType() {
        return productType;
    }
}
