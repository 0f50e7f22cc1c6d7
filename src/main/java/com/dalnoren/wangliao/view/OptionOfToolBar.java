/*
 * Plain holder of toolbar settings: icon and logo ids, titles, title style and a right-side view.
 */
package com.dalnoren.wangliao.view;

import android.view.View;

public class OptionOfToolBar {

    public int leftIconIds;
    public String title, subtitle;
    public int titleStyle;
    public int logoIds;
    public View rightView;
}
