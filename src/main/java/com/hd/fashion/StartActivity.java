/*
 * Splash entry screen that creates the default notification channel, logs any launch extras, and
 * after one second opens SplashActivity and finishes. Tapping the splash image opens
 * SplashActivity at once and cancels the timed step. Back and destroy also cancel it, so the
 * runnable cannot start SplashActivity after the screen has gone. The handler is inherited, and
 * navigateRunnable is the only task this class posts to it.
 */
package com.hd.fashion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hd.fashion.ah.Logger;
import com.hd.fashion.nameart.dpandstatus.R;

public class StartActivity extends LocalBaseActivity {

    // Tags to debug log
    private String logTag = this.getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        initNotifications();

        // Clearing before posting keeps at most one pending copy of this runnable on the handler.
        handler.removeCallbacks(navigateRunnable);
        handler.postDelayed(navigateRunnable, 1000);

        ImageView imgSplashStart = (ImageView) findViewById(R.id.img_splash_start);
        imgSplashStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Cancels the timed step so SplashActivity is not started a second time; unlike
                // the runnable, this path does not finish this activity.
                handler.removeCallbacks(navigateRunnable);

                // Create new intent
                Intent mainIntent = new Intent(getActivityContext(), SplashActivity.class);
                // Intent flag clear top
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Start new activity
                startActivityForResult(mainIntent, 9824);
            }
        });
    }

    /**
     * Notification channels exist only from API 26, so older devices skip that step. Creating a
     * channel whose id already exists is allowed by the platform and keeps the user's settings for
     * it.
     */
    private void initNotifications() {

        // Create notification channel for Android 8.0 or higher devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel
            String channelId = getString(R.string.default_notification_channel_id);
            // The user-visible name of the channel.
            String channelName = getString(R.string.default_notification_channel_name);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_LOW);

                // Create channel to show notifications.
                notificationManager.createNotificationChannel(mChannel);
            }


        }

        // Each extra of the launch intent is logged as a key and value pair, which only runs when
        // the intent carries extras.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.info(logTag, "Key: " + key + " Value: " + value);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Remove any pending run request from handler
        handler.removeCallbacks(navigateRunnable);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Remove any pending run request from handler
        handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }

    /**
     * Runs once after the one-second delay and removes itself from the queue. Calling finish()
     * right after starting SplashActivity means this screen takes no part in that result.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // Remove any previous requests from queue
            handler.removeCallbacks(navigateRunnable);
            // Create new intent
            Intent mainIntent = new Intent(getActivityContext(), SplashActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Start new activity
            startActivityForResult(mainIntent, 9824);
            finish();
        }
    };
}
