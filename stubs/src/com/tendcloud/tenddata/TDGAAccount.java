package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's account: setAccount names the signed-in player (logged like the
 * other TalkingDataGA calls, nothing is sent).
 */
public class TDGAAccount {

    public static void setAccount(String accountId) {
        TalkingDataGA.log("account " + accountId);
    }
}
