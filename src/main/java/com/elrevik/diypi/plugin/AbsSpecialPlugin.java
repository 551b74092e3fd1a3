/*
 * Abstract base for player-screen settings plugins. It keeps the Application as its context from
 * onAppInit and recognises the "扩展菜单" parent option by its name.
 */
package com.elrevik.diypi.plugin;

import android.app.Application;
import android.content.Context;

import com.elrevik.diypi.plugin.internal.BasePlayerActivitySettingsPlugin;
import com.elrevik.diypi.settings.SettingOption;

abstract class AbsSpecialPlugin extends BasePlayerActivitySettingsPlugin {
    protected Context context;
    protected static final String PARENT_MENU_NAME = "扩展菜单";

    protected AbsSpecialPlugin() {}

    protected boolean isNotSpecial(SettingOption setting) {
        return !PARENT_MENU_NAME.equals(setting.name);
    }

    protected abstract String prefixMethod();

    /**
     * Joins the subclass prefix and a name with '#': prefix "Foo" and name "show" give "Foo#show".
     */
    protected String method(String name) {
        return prefixMethod() + "#" + name;
    }

    @Override
    public void onAppInit(Application app) {
        super.onAppInit(app);
        this.context = app;
    }
}
