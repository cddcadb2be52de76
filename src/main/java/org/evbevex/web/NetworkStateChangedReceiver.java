package org.evbevex.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import broadcast.BroadcastDispatcher;

public class NetworkStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentNew = new Intent("org.evbevex.web.action.networkStateChanged");
        BroadcastDispatcher.getInstance(context).sendBroadcast(intentNew);
    }
}
