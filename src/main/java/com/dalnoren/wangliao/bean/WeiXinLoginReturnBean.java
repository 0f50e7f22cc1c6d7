/*
 * Serializable holder for openid, nickname, headimgurl and sex, all kept as strings.
 */
package com.dalnoren.wangliao.bean;

import java.io.Serializable;

public class WeiXinLoginReturnBean implements Serializable {
    public String openid;
    public String nickname;
    public String headimgurl;
    public String sex;
}
