// Stand-in for the TVBus streaming engine's service (not served here): a Service that does nothing.
package com.tvbus.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TVService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
