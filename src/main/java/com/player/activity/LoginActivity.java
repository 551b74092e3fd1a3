/*
 * A loading screen that builds a spinning indicator, starts two services and then checks storage
 * permission. Once permission is held or granted, loadSplash passes this object to
 * LoginActivityHotfix.downloadImage as the Function and passes the data loader on as well. A
 * Drawable given to apply and the onDataLoaded callback both post to a main-looper handler.
 * Message 24 shows the image, and message 23, sent half a second after loading, opens the player
 * and closes this screen. A denied permission shows a dialog whose OK asks again and whose cancel
 * finishes the activity.
 */
package com.player.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tv.core.data.DataLoader;
import tv.core.ui.ScreenMetrics;

import com.gsoft.mitv.MainActivity;
import com.elrevik.diypi.function.Function;
import com.player.diyp2021.hotfix.LoginActivityHotfix;
import com.tvbus.engine.TVService;

import setting.MySettings;

public class LoginActivity extends AppCompatActivity implements DialogInterface.OnClickListener, DataLoader.Callback, Handler.Callback, Function<Drawable, Void> {

    public DataLoader dataLoader;
    public RelativeLayout background;
    /**
     * The handler is bound to the main looper, so work posted from apply or onDataLoaded runs on
     * the UI thread whichever thread makes the call.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), this);
    public ImageView loading;
    public TextView text;
    public Drawable splash;
    /**
     * This is null when the layout has no android.R.id.icon view, and the splash then becomes the
     * background instead.
     */
    private ImageView splashView;

    /**
     * Runs only after storage access is settled: directly when it is already held, or after the
     * grant result comes back.
     */
    private void loadSplash() {
        LoginActivityHotfix.downloadImage(MySettings.get().getSplashPng(), this);
        LoginActivityHotfix.onRequestPermissionsResult(dataLoader);
    }

    /**
     * Below Android M permissions are granted at install, so loading starts at once. Otherwise it
     * loads only when both storage permissions are held, and if not it asks for both with request
     * code 7.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            boolean requestWritePermission = false;
            for (String s : permissions) {
                // Any missing permission triggers one request for both.
                if (checkCallingOrSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    requestWritePermission = true;
                    break;
                }
            }
            if (!requestWritePermission) {
                loadSplash();
            } else {
                requestPermissions(permissions, 7);
            }
        } else {
            loadSplash();
        }
    }

    @Override
    public void onDataLoaded(String data) {
        // Waits 500 ms before switching screens, and posts through the handler so the switch runs
        // on the main thread.
        handler.sendEmptyMessageDelayed(23, 500);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 23) {
            startActivity(new Intent(this, com.elrevik.diypi.ui.PlayerActivity.class));
            finish();
        } else if (message.what == 24) {
            Object obj = message.obj;
            if (obj instanceof Drawable) {
                Drawable splash = (Drawable) obj;
                if (splashView != null) {
                    splashView.setImageDrawable(splash);
                } else {
                    background.setBackground(splash);
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // OK asks again, cancel closes the activity.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            requestStoragePermission();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.player.diyp2027.R.layout.layout001c);
        dataLoader = new DataLoader(this);
        dataLoader.callback = this;
        new ScreenMetrics(this);
        background = findViewById(com.player.diyp2027.R.id.id00f4);
        splashView = findViewById(android.R.id.icon);
        loading = findViewById(com.player.diyp2027.R.id.id00a7);
        text = findViewById(com.player.diyp2027.R.id.id0147);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenMetrics.textSize);
        text.setText("数据加载中…");
        text.setTextColor(Color.WHITE);
        // The spinner is a square one eighth of the screen height, so a 1080 px tall screen gives
        // 135 px.
        int loadingSize = ScreenMetrics.screenSize.y / 8;
        ViewGroup.LayoutParams layoutParams = loading.getLayoutParams();
        layoutParams.width = loadingSize;
        layoutParams.height = loadingSize;
        loading.setLayoutParams(layoutParams);
        // It rotates about its own centre and loops forever, one turn per 1080 ms.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1080);
        loading.setAnimation(rotateAnimation);
        loading.startAnimation(rotateAnimation);
        startService(new Intent(this, TVService.class));
        startService(new Intent(this, MainActivity.class));
        requestStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean showAlert = false;
        for (int result : grantResults) {
            // One denial is enough to show the prompt instead of loading.
            if (result == PackageManager.PERMISSION_DENIED) {
                showAlert = true;
                break;
            }
        }
        if (showAlert) {
            String appName;
            try {
                // If the package lookup fails, an empty app name is used so the prompt still
                // appears.
                appName = getResources().getString(getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.labelRes);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appName = "";
            }
            AlertDialog alert = new AlertDialog.Builder(this).setTitle("提示").setMessage(new StringBuilder()
                    .append("开启存储权限，以便您正常的使用")
                    .append(appName)
                    .toString())
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(android.R.string.ok, this)
                    .create();
            // The dialog cannot be cancelled, so back cannot dismiss it and leave the screen
            // waiting with no way to load.
            alert.setCancelable(false);
            alert.show();
            return;
        }
        loadSplash();
    }

    @Override
    public Void apply(Drawable splash) {
        // Drops a null image and any image that arrives once the activity is finishing, so a
        // closing screen is not updated.
        if (!isFinishing() && splash != null) {
            handler.sendMessage(Message.obtain(handler, 24, splash));
        }
        return null;
    }
}
