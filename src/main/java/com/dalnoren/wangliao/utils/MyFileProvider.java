/*
 * Subclasses the support FileProvider unchanged, adding no behavior of its own.
 */
package com.dalnoren.wangliao.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
