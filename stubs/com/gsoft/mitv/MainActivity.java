// Stand-in for the MiTV streaming engine's service (not served here): a Service that does nothing.
package com.gsoft.mitv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainActivity extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
