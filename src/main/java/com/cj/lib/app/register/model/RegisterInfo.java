/*
 * Holds one register_table row; RegisterDao copies each field to and from the column of the
 * matching name. Defaults are "register" for keyName, "" for the other text fields and 0 for the
 * numbers, so a fresh instance can be inserted without setting anything.
 */
package com.cj.lib.app.register.model;

public class RegisterInfo {

    /**
     * Keep this as "register". RegisterDao.update matches rows on that literal, so a record
     * inserted under another keyName can never be updated.
     */
    private String keyName = "register";
    private String guid = "";
    /**
     * long fields go to INT8 columns and int fields to INTEGER columns; RegisterDao.query reads
     * them back with getLong and getInt.
     */
    private long nextCheckTime = 0L;
    private int registerState = 0;
    private int apkUpLoadOk = 0;
    private long appHeartTime = 0L;
    private String imei = "";
    private long lastUpdateTime = 0L;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getRegisterState() {
        return registerState;
    }

    public void setRegisterState(int registerState) {
        this.registerState = registerState;
    }

    public int getApkUpLoadOk() {
        return apkUpLoadOk;
    }

    public void setApkUpLoadOk(int apkUpLoadOk) {
        this.apkUpLoadOk = apkUpLoadOk;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getNextCheckTime() {
        return nextCheckTime;
    }

    public void setNextCheckTime(long nextCheckTime) {
        this.nextCheckTime = nextCheckTime;
    }

    public long getAppHeartTime() {
        return appHeartTime;
    }

    public void setAppHeartTime(long appHeartTime) {
        this.appHeartTime = appHeartTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
