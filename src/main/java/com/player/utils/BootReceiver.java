/*
 * Opens LoginActivity six seconds after receiving a broadcast, but only if the start-at-power-on
 * setting is on and no earlier launch has run in this process. The intent action is never checked.
 */
package com.player.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.tv.util.DeviceInfo;

import com.player.activity.LoginActivity;

import setting.MySettings;

public class BootReceiver extends BroadcastReceiver {
    /**
     * The Handler is bound to the looper of the thread that creates the receiver, and the delayed
     * launch runs there.
     */
    public Handler handler=new Handler();
    /**
     * This is static, so it lasts for the whole process. It is set only after the delayed launch
     * has run.
     */
    public static boolean launchLoginActivity;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!launchLoginActivity && new MySettings(context).isStartAtPowerOn()){
            String deviceInfo = DeviceInfo.read();
            // With empty device info the receiving thread blocks for 2 seconds, then returns
            // without scheduling anything, so the launch must wait for a later broadcast.
            if (deviceInfo.isEmpty()){
                try {
                    Thread.sleep(2000);
                    return;
                } catch (InterruptedException e) {
                    // sneakyThrow never returns normally. The throw keyword just tells the
                    // compiler that this branch ends here.
                    throw sneakyThrow(e);
                }
            }
            handler.postDelayed(()->{
                Intent mainActivityIntent;
                mainActivityIntent = new Intent(context,LoginActivity.class);
                // NEW_TASK is required because the receiver's context is not an activity.
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainActivityIntent);
                launchLoginActivity = true;
            },6000);
        }
    }

    // 不包装地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // unchanged.
        throw (T) thrown;
    }

}
