/*
 * Gives the activity plugin settings hooks that do nothing: they add no item, build no setting,
 * consume no click and draw nothing. Subclasses override only the hooks they need.
 */
package com.elrevik.diypi.plugin.internal;

import android.app.Activity;

import com.elrevik.diypi.adapter.ViewHolder;
import com.elrevik.diypi.settings.SettingOption;

public abstract class BaseActivitySettingsPlugin<T extends Activity> extends BaseActivityEnhancePlugin<T>
        implements SettingsPlugin {

    @Override
    public boolean updateSetting(SettingOption setting) {
        return false;
    }

    @Override
    public SettingOption newSetting() {
        return null;
    }

    @Override
    public boolean onSettingClicked(SettingOption setting, int pos) {
        return false;
    }

    @Override
    public void displaySetting(ViewHolder holder, SettingOption setting, int pos) {
    }

}
