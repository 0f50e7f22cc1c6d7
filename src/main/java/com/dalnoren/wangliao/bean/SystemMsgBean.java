/*
 * friendapply starts at "0", which FriendsFragment treats as no pending request.
 */
package com.dalnoren.wangliao.bean;

/**
 * 系统消息（好友申请）的内容
 */
public class SystemMsgBean {
    public String friendapply = "0";
    public String fname;
    public String freason;
}
