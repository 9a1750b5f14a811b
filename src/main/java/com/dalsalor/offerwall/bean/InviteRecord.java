package com.dalsalor.offerwall.bean;

/**
 * One row of the invite history. It is UserBean under the name the share screens use: its fields
 * hold the invitee id (uid), amount (mobile), time in seconds (sessionId), task title (avatar) and
 * app name (nickname), as ShareHistoryActivity fills them from invite_record.php.
 */
public class InviteRecord extends UserBean {
}
