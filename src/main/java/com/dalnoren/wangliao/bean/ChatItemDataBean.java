/*
 * Serializable holder for one conversation row. unreadcount and status start as "0"; the other
 * fields stay null, false or 0 until filled.
 */
package com.dalnoren.wangliao.bean;

import java.io.Serializable;

/**
 * 会话列表的一项
 */
public class ChatItemDataBean implements Serializable {
    public String id;
    public String chatid;
    public String typeid;
    public String nickname;
    public String avatar;
    public String lastcontent;
    public String lasttime;
    public String updatetime;
    public String unreadcount = "0";
    public String status = "0";
    public String ordervip;
    public String vip;
    public boolean receivestate;
    public int sendstate;
}
