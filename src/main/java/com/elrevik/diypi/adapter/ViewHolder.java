/*
 * One menu row as plugins see it, with lookups by attribute or id.
 */
package com.elrevik.diypi.adapter;

import android.view.View;

/**
 * 插件看到的菜单行
 */
public interface ViewHolder {

    <V extends View> V findViewByAttr(String attr);

    <V extends View> V findViewById(int id);

    View getItemView();
}
