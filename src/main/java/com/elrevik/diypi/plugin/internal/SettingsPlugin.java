package com.elrevik.diypi.plugin.internal;

import com.elrevik.diypi.adapter.ViewHolder;
import com.elrevik.diypi.settings.SettingOption;

/**
 * 设置菜单插件：新增菜单、修改菜单项、显示菜单行、处理点击
 */
public interface SettingsPlugin {

    /** 修改一个菜单的菜单项，有修改时返回 true */
    boolean updateSetting(SettingOption setting);

    /** 新增的菜单，没有则为 null */
    SettingOption newSetting();

    /** 菜单项被点击，已处理时返回 true */
    boolean onSettingClicked(SettingOption setting, int pos);

    /** 显示菜单行 */
    void displaySetting(ViewHolder holder, SettingOption setting, int pos);
}
