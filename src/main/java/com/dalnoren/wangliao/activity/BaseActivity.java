/*
 * Gives every subclass one process-wide static list of Context objects, shared across all
 * instances, on top of AppCompatActivity.
 */
package com.dalnoren.wangliao.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * 基础Activity，CONTEXTLIST 保存打开的页面，便于统一关闭
 */
public class BaseActivity extends AppCompatActivity {
    public static ArrayList<Context> CONTEXTLIST = new ArrayList<>();
}
