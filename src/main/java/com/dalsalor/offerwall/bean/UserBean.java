/*
 * Plain holder of user identity and profile strings: uid, session id, nickname, avatar and mobile,
 * each with a getter and setter. All fields start as null, and the class is not Serializable,
 * unlike most beans in this package.
 */
package com.dalsalor.offerwall.bean;

public class UserBean {
    private String uid;
    private String sessionId;
    private String nickname;
    private String avatar;
    private String mobile;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
