/*
 * Forwards the link this activity was opened with to MainActivity in a fresh task, passing the
 * data URI as the intentUrl extra, then finishes itself.
 */
package org.evbevex.link;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.evbevex.web.MainActivity;
import org.evbevex.web.R;

public class Main extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        String targetURL = getIntent().getDataString();
        Intent startSpIntent = new Intent(Main.this, MainActivity.class);
        startSpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startSpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startSpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startSpIntent.putExtra("intentUrl", targetURL);

        // The timestamp gives each forwarding intent its own action string. The extra is added
        // even when getDataString() returned null.
        startSpIntent.setAction(Long.toString(System.currentTimeMillis()));
        startActivity(startSpIntent);
        finish();
    }

}
