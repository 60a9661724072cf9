/*
 * Holds one session's ids as plain strings filled one by one through setters. Only the channel id
 * and the session id can be read back. Nothing is checked or defaulted, so unset fields stay null.
 */
package com.qihoo.livecloud.tools;

/**
 * Ids of one session: channel, user, app version, business, session, machine, network, serial
 * number, app key and sign.
 */
public class LiveCloudConfig {
    private String cid;
    private String uid;
    private String ver;
    private String bid;
    private String sid;
    private String mid;
    private String net;
    private String sn;
    /**
     * The key and sign are stored as given; nothing here derives one from the other.
     */
    private String appKey;
    private String sign;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
