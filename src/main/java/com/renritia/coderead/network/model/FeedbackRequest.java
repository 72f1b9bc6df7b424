/*
 * Request body that pairs free-text feedback with the sender's contact details, both fixed at
 * construction.
 */
package com.renritia.coderead.network.model;

/**
 * 意见反馈请求
 */
public class FeedbackRequest {
    private String content;
    private String contact;

    public FeedbackRequest(String content, String contact) {
        this.content = content;
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }
}
