/*
 * Holds a menu title and its returnTag string, both null by default.
 */
package com.dalnoren.wangliao.bean;

/**
 * 网页配置的顶部菜单
 */
public class ConfigMenuDataBean {
    public String title;
    public String returnTag;
}
