/*
 * Holds the user as a serializable plain bean. Fields start as empty strings, "0.00" amounts and
 * id -1, so a screen can show a user before one is loaded. The bound checks are emptiness tests on
 * the stored text, and the aliases at the end read or write these same fields.
 */
package com.dalsalor.offerwall;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The signed-in user as AppUser loads, saves and updates it. The screens name several of these
 * fields in more than one way; each such name reads or writes the same field (e.g. getUid and
 * getId are both the user id, setAccount and setBalance both set the balance, as each caller
 * passes the server's "account").
 */
public class User implements Serializable {

    /**
     * -1 until a user is loaded; AppUser reloads from its preferences while it stays -1.
     */
    private int id = -1;
    private String sessionId = "";
    private String name = "";
    private String phone = "";
    private int isDelete;
    /**
     * Money is kept as text, such as "0.00", not as a number, so it is shown as received and never
     * rounded here.
     */
    private String balance = "0.00";
    private String wxName = "";
    private String aliId = "";
    private String aliName = "";
    private int wealthLevel;
    private int wealthIntegral;
    private String wealthRank = "";
    /**
     * The next-step and after-next-step integral and rank pairs are stored as given; nothing here
     * relates them to wealthIntegral or checks their order.
     */
    private int nextWealthIntegral;
    private String nextWealthRank = "";
    private int afterNextWealthIntegral;
    private String afterNextWealthRank = "";
    /**
     * Text like balance; getTotalIncome and setTotalIncome read and write this same field.
     */
    private String historyIncome = "0.00";
    private String todayIncome = "0.00";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Null and "" both count as no phone, through TextUtils.isEmpty; a phone made only of spaces
     * counts as bound.
     */
    public boolean hasPhone() {
        return !TextUtils.isEmpty(phone);
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    /**
     * WeChat counts as bound once a WeChat name is stored, while the Alipay check below looks at
     * aliId, not aliName.
     */
    public boolean isWxBound() {
        return !TextUtils.isEmpty(wxName);
    }

    public String getAliId() {
        return aliId;
    }

    public void setAliId(String aliId) {
        this.aliId = aliId;
    }

    public boolean isAliBound() {
        return !TextUtils.isEmpty(aliId);
    }

    public String getAliName() {
        return aliName;
    }

    public void setAliName(String aliName) {
        this.aliName = aliName;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    public int getWealthIntegral() {
        return wealthIntegral;
    }

    public void setWealthIntegral(int wealthIntegral) {
        this.wealthIntegral = wealthIntegral;
    }

    public String getWealthRank() {
        return wealthRank;
    }

    public void setWealthRank(String wealthRank) {
        this.wealthRank = wealthRank;
    }

    public int getNextWealthIntegral() {
        return nextWealthIntegral;
    }

    public void setNextWealthIntegral(int nextWealthIntegral) {
        this.nextWealthIntegral = nextWealthIntegral;
    }

    public String getNextWealthRank() {
        return nextWealthRank;
    }

    public void setNextWealthRank(String nextWealthRank) {
        this.nextWealthRank = nextWealthRank;
    }

    public int getAfterNextWealthIntegral() {
        return afterNextWealthIntegral;
    }

    public void setAfterNextWealthIntegral(int afterNextWealthIntegral) {
        this.afterNextWealthIntegral = afterNextWealthIntegral;
    }

    public String getAfterNextWealthRank() {
        return afterNextWealthRank;
    }

    public void setAfterNextWealthRank(String afterNextWealthRank) {
        this.afterNextWealthRank = afterNextWealthRank;
    }

    public String getHistoryIncome() {
        return historyIncome;
    }

    public void setHistoryIncome(String historyIncome) {
        this.historyIncome = historyIncome;
    }

    public String getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(String todayIncome) {
        this.todayIncome = todayIncome;
    }

    // The same fields under the other names the screens use.
    public int getUid() { return id; }
    /**
     * The nickname is the name field, so setNickname also changes what getName returns.
     */
    public String getNickname() { return name; }
    public void setNickname(String nickname) { this.name = nickname; }
    /**
     * isPhoneBound and isMobileBound both just call hasPhone.
     */
    public boolean isPhoneBound() { return hasPhone(); }
    public boolean isMobileBound() { return hasPhone(); }
    /**
     * Returns the balance text that getBalance, setBalance and setAccount also use.
     */
    public String getMoney() { return balance; }
    public void setAccount(String account) { this.balance = account; }
    public boolean isWechatBound() { return isWxBound(); }
    /**
     * The experience shown is wealthIntegral itself, with no conversion.
     */
    public int getExperience() { return wealthIntegral; }
    public String getTotalIncome() { return historyIncome; }
    public void setTotalIncome(String totalIncome) { this.historyIncome = totalIncome; }
}
