/*
 * Started service that opens the shared XmppManager connection on every start command and closes
 * it on destroy; binding is refused by returning null.
 */
package com.ixlefen.meeting.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixlefen.meeting.MyApplication;

/**
 * Keeps the chat connection while the app runs.
 */
public class XmppEndPointService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ((MyApplication) getApplication()).xmpp.connect(false, null);
        // The system recreates the service after killing it, which reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((MyApplication) getApplication()).xmpp.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
