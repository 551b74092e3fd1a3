/*
 * Extends the base player screen, keeps the most recently created instance in a static field and
 * routes EPG requests to OkDiyp.
 */
package com.elrevik.diypi.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.player.diyp2021.DanyProxy;
import com.player.diyp2021.OkDiyp;

import tv.core.common.Channel;

public class PlayerActivity extends com.player.activity.PlayerActivity {
    @SuppressLint("StaticFieldLeak")
    public static PlayerActivity activity;

    public void replay() {
        restartPlayback();
    }

    @Override
    public void requestEpg2(Channel channel) {
        OkDiyp.getDiyp().requestEpg(channel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the field already points here when DanyProxy receives this
        // instance.
        activity = this;
        DanyProxy.onPlayerActivityCreate(this, savedInstanceState);
    }
}
