package org.evbevex.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetworkStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentNew = new Intent("org.evbevex.web.action.networkStateChanged");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentNew);
    }
}
