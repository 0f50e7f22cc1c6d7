/*
 * Contract with two setup hooks, one for views and one for data.
 */
package com.dalnoren.wangliao.utils;

public interface ViewCommonInterface {

    //初始化布局信息
    void initView();

    //初始化数据信息
    void initData();
}
