/*
 * Holds one feedback entry as five strings: name, qqid, advice text, send time and avatar URL.
 * FeedbackActivity builds a list of them from JSON with Gson, and FeedbackAdapter reads each field
 * for one row.
 */
package com.renritia.coderead.ui.feedback;

public class Feedback {
    private String name;//名字
    private String qqid;//qqid
    private String advice;//反馈建议
    private String time;//发送时间
    private String headurl;//头像链接
    /**
     * The parameter order (qqid, advice, time, name, headurl) differs from the field order, so
     * callers must pass arguments in this order.
     */
    public Feedback(String qqid, String advice, String time, String name,String headurl) {
        super();
        this.qqid = qqid;
        this.advice = advice;
        this.time = time;
        this.name = name;
        this.headurl = headurl;
    }
    public String getAdvice() {
        return advice;
    }
    public String getHeadurl() {
        return headurl;
    }
    public String getName() {
        return name;
    }
    public String getQqid() {
        return qqid;
    }
    public String getTime() {
        return time;
    }
    public void setAdvice(String advice) {
        this.advice = advice;
    }
    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setQqid(String qqid) {
        this.qqid = qqid;
    }
    public void setTime(String time) {
        this.time = time;
    }
    @Override
    public String toString() {
        // The output is labelled "Advice" and lists the fields in the constructor's order.
        return "Advice [qqid=" + qqid + ", advice=" + advice + ", time="
                + time + ", name=" + name + ", headurl=" + headurl
                + "]";
    }
    

}
