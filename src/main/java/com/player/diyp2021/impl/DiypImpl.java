/*
 * Builds the player's settings menu and passes its display, click and creation steps to every
 * registered SettingsPlugin, so plugins can add whole groups and rewrite item lists. onMenuCreate
 * first adds the built-in groups, then appends the groups that plugins return, then gives every
 * group to each plugin for editing. Clicks read the selected group and item from MenuController's
 * static indices. TV info and channel row updates go to the plugin registered as "Shw.Special" by
 * reflective invoke.
 */
package com.player.diyp2021.impl;

import androidx.recyclerview.widget.RecyclerView;

import app.tv.channel.ChannelData;
import app.tv.channel.ChannelInfo;
import app.tv.menu.MenuAdapter;
import app.tv.menu.MenuController;
import app.tv.menu.MenuGroup;

import com.elrevik.dev2.Platform;
import com.elrevik.dev2.plugin.EnhancePlugin;
import com.elrevik.diypi.adapter.ViewHolder;
import com.elrevik.diypi.plugin.internal.SettingsPlugin;
import com.elrevik.diypi.settings.SettingOption;
import com.elrevik.diypi.ui.PlayerActivity;
import com.player.diyp2021.Diyp;
import com.player.diyp2021.OkDiyp;

import java.util.ArrayList;
import java.util.Arrays;

import setting.MySettings;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DiypImpl extends Diyp {

    /**
     * A fresh SettingOption is built from the current group on each call, and the row's cached
     * ViewHolder adapter is reused, so every SettingsPlugin sees the same wrapper and may render
     * the row at this position.
     */
    @Override
    public void displayMenu(MenuAdapter menu, MenuAdapter.ItemHolder item, int position) {
        // 交给设置插件处理菜单项的显示
        SettingOption setting = new SettingOption(menu.currentGroup.name);
        setting.addItems(menu.currentGroup.items);
        ViewHolder viewHolder = MenuItemViewHolder.get(item);
        for (EnhancePlugin plugin : Platform.get().plugins()) {
            if (plugin instanceof SettingsPlugin) {
                ((SettingsPlugin) plugin).displaySetting(viewHolder, setting, position);
            }
        }
    }

    @Override
    public void onMenuChildClicked(MenuController controller) {
        // MenuController.groupIndex and itemIndex are static and must already point at the clicked
        // entry, because nothing is passed in to say which one it is.
        MenuGroup group = controller.groups.get(MenuController.groupIndex);
        SettingOption setting = new SettingOption(group.name);
        setting.addItems(group.items);
        for (EnhancePlugin plugin : Platform.get().plugins()) {
            if (plugin instanceof SettingsPlugin) {
                ((SettingsPlugin) plugin).onSettingClicked(setting,
                        MenuController.itemIndex);
            }
        }
    }

    @Override
    public void onMenuCreate(ArrayList<MenuGroup> menu) {
        // 先加入内置菜单
        onMenuInit(menu);
        // Plugin settings are collected before any are added, so every plugin group comes after
        // all built-in groups. A plugin that returns null adds no group.
        ArrayList<SettingOption> list = new ArrayList<>();
        EnhancePlugin[] plugins = Platform.get().plugins();
        for (EnhancePlugin plugin : plugins) {
            if (plugin instanceof SettingsPlugin) {
                SettingOption setting = ((SettingsPlugin) plugin).newSetting();
                if (setting != null)
                    list.add(setting);
            }
        }
        for (SettingOption setting : list) {
            // 加入插件新增的菜单
            MenuGroup group = new MenuGroup();
            group.name = setting.name;
            group.items.addAll(setting.getItems());
            menu.add(group);
        }
        // This covers built-in groups and the groups plugins just added, so a plugin may also edit
        // groups from other plugins.
        for (MenuGroup group : menu) {
            // 让插件按菜单名修改菜单项
            ArrayList<String> listNames = group.items;
            SettingOption setting = new SettingOption(group.name);
            setting.addItems(listNames);
            boolean modified = false;
            for (EnhancePlugin plugin : plugins) {
                if (plugin instanceof SettingsPlugin) {
                    // The |= operator, unlike ||, still calls updateSetting on the later plugins
                    // after one has reported a change.
                    modified |= ((SettingsPlugin) plugin).updateSetting(setting);
                }
            }
            // Items are copied back only when some plugin reported a change. Otherwise the group
            // keeps its original list unchanged.
            if (modified) {
                listNames.clear();
                listNames.addAll(setting.getItems());
            }
        }
    }

    /**
     * The order of the groups built here is the order of the menu. The first group starts with no
     * items.
     */
    protected void onMenuInit(ArrayList<MenuGroup> menu) {
        MenuGroup group;

        group = new MenuGroup();
        group.name = "线路选择";
        menu.add(group);

        group = new MenuGroup();
        group.name = "画面比例";
        group.items.addAll(Arrays.asList("全屏显示", "原始比例", "16:9", "4:3"));
        menu.add(group);

        group = new MenuGroup();
        group.name = "解码方式";
        group.items.add("软解");
        group.items.add("硬解");
        group.items.add("原生");
        group.items.add("内置");
        group.items.add("智能");
        menu.add(group);

        group = new MenuGroup();
        group.name = "超时换源";
        group.items.add("5秒");
        group.items.add("10秒");
        group.items.add("15秒");
        group.items.add("20秒");
        group.items.add("25秒");
        group.items.add("30秒");
        menu.add(group);

        // With no channel categories the channel management group is left out, and the stored
        // "HIDE_我的收藏" flag is set back to false.
        if (ChannelData.categories.isEmpty()) {
            MySettings.get().ed.putBoolean("HIDE_我的收藏", false).commit();
        } else {
            group = new MenuGroup();
            group.name = "频道管理";
            // The favourites entry always comes before the categories, so category k sits at item
            // index k+1.
            group.items.add("我的收藏");
            group.items.addAll(ChannelData.categories);
            menu.add(group);
        }

        group = new MenuGroup();
        group.name = "接口设置";
        group.items.add("免费软件");
        group.items.add("测试用");
        group.items.add("请勿传播");
        group.items.add("24小时内删除");
        group.items.add("UserAgent");
        group.items.add("自定义源");
        menu.add(group);

        group = new MenuGroup();
        group.name = "线路设置";
        group.items.add("一线EPG");
        group.items.add("二线EPG");
        group.items.add("三线EPG");
        group.items.add("节目一线");
        group.items.add("节目二线");
        group.items.add("节目三线");
        menu.add(group);

        group = new MenuGroup();
        group.name = "显示设置";
        group.items.add("显示时间");
        group.items.add("显示网速");
        group.items.add("传统列表");
        group.items.add("EPG功能");
        group.items.add("回看列表");
        group.items.add("节目信息");
        group.items.add("隐藏序号");
        group.items.add("护眼模式");
        group.items.add("窗口播放");
        menu.add(group);

        group = new MenuGroup();
        group.name = "偏好设置";
        group.items.add("快速退出");
        group.items.add("换台反转");
        group.items.add("玩转原力");
        group.items.add("记忆进度");
        group.items.add("记忆多源");
        group.items.add("跨选分类");
        group.items.add("开启时移");
        group.items.add("清除数据");
        group.items.add("开机自启");
        menu.add(group);
    }

    @Override
    public void setTelevisionInfo(PlayerActivity activity) {
        // Nothing happens when no plugin is registered under this name.
        EnhancePlugin plugin = Platform.obtain("Shw.Special");
        if (plugin != null)
            plugin.invoke(null, OkDiyp.genSpecialMethod(
                    "BenchMark",
                    "setTelevision"), activity);
    }

    @Override
    public void updateTelecast(ChannelInfo info, RecyclerView.ViewHolder viewHolder, int position) {
        EnhancePlugin plugin = Platform.obtain("Shw.Special");
        // The arguments go in the order info, view holder, position. BenchMarkPlugin's
        // setBenchMark branch reads them as args[0], args[1] and args[2], so the order must match.
        if (plugin != null)
            plugin.invoke(null, OkDiyp.genSpecialMethod(
                    "BenchMark",
                    "setBenchMark"), info,
                    viewHolder, position);
    }

    @Override
    public IMediaPlayer createPlayer(int playerType) {
        return null;
    }

}
