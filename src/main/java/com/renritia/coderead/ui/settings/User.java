/*
 * Holds four string values for a user, readable and writable both through the public fields and
 * through the getters and setters, with a toString for logging.
 */
package com.renritia.coderead.ui.settings;

public class User {
    /**
     * The fields are public, so the setters are not the only way these values change, and no value
     * is checked on assignment.
     */
    public String qqid;
    public String headurl;
    public String name;
    public String gender;

    // 构造方法
    public User(String qqid, String headurl, String name, String gender) {
        this.qqid = qqid;
        this.headurl = headurl;
        this.name = name;
        this.gender = gender;
    }

    public String getQqid() {
        return qqid;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public void setQqid(String qqid) {
        this.qqid = qqid;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    // 方便调试的 toString 方法
    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as the text null, for
        // example name='null'.
        return "User{" +
                "qqid='" + qqid + '\'' +
                ", headurl='" + headurl + '\'' +
                ", name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }
}
