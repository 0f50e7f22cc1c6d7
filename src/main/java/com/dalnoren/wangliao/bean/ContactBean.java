/*
 * Holds one friend row; FriendsFragment fills letters from the first character of the nickname
 * before sorting.
 */
package com.dalnoren.wangliao.bean;

/**
 * 通讯录的一项，letters 为排序用的首字母
 */
public class ContactBean {
    public String userid;
    public String nickname;
    public String avatar;
    public String ordervip;
    public String vip;
    public String letters;

    public String getLetters() {
        return letters;
    }
}
