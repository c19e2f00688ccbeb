package com.sybeto.yidingdong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs from MainActivity until logout, so the process that holds the IM connection is kept and
 * restarted by the system when it is killed.
 */
public class MessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
