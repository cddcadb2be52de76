// Stand-in for an in-process broadcast dispatcher: one per process; a sent intent reaches each registered receiver whose filter matches, on the main thread.
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BroadcastDispatcher {
    private static BroadcastDispatcher instance;

    private final Context context;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private BroadcastDispatcher(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastDispatcher getInstance(Context context) {
        if (instance == null) instance = new BroadcastDispatcher(context.getApplicationContext());
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    /** Drops every registration of the receiver. */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /** Posts onReceive to the main looper for each matching receiver; returns whether any matched. */
    public synchronized boolean sendBroadcast(Intent intent) {
        Handler main = new Handler(Looper.getMainLooper());
        boolean matched = false;
        for (int i = 0; i < receivers.size(); i++) {
            if (filters.get(i).match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                    intent.getCategories(), "BroadcastDispatcher") >= 0) {
                BroadcastReceiver receiver = receivers.get(i);
                main.post(() -> receiver.onReceive(context, intent));
                matched = true;
            }
        }
        return matched;
    }
}
