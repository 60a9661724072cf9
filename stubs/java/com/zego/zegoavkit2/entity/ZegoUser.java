// Stand-in: the vendor SDK's user (id and name used at login).
package com.zego.zegoavkit2.entity;

public class ZegoUser {
    private String mUserId;
    private String mUserName;

    public ZegoUser(String userId, String userName) {
        mUserId = userId;
        mUserName = userName;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    @Override
    public String toString() {
        return "ZegoUser{userId=" + mUserId + ", userName=" + mUserName + "}";
    }
}
