/*
 * Opens the URL passed in the "app_url" intent extra and then finishes. onCreate first creates the
 * default notification channel on Android 8.0 and later and logs every extra, then logs the title,
 * message, app_url and icon_url extras when present. openUrl treats store URLs that carry an id
 * parameter as app ids: an app that is not installed gets its store page, and an installed one is
 * launched. Other URLs go to an ACTION_VIEW intent. A missing or empty app_url finishes the
 * activity without opening anything.
 */
package com.hd.fashion;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.nameart.dpandstatus.R;

public class MyAlertDialogActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Runs before the extras are read, so the channel exists even when the activity finishes
        // at once.
        initNotifications();

        String appUrl = "";
        if (getIntent() != null && getIntent().hasExtra("title")) {
            Logger.debug("MyAlertDialogActivity", "title: " + getIntent().getStringExtra("title"));
        }
        if (getIntent() != null && getIntent().hasExtra("message")) {
            Logger.debug("MyAlertDialogActivity", "message: " + getIntent().getStringExtra("message"));
        }
        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            appUrl = getIntent().getStringExtra("app_url");
            Logger.debug("MyAlertDialogActivity", "app_url: " + appUrl);
        }
        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            Logger.debug("MyAlertDialogActivity", "icon_url: " + getIntent().getStringExtra("icon_url"));
        }

        // No app_url extra leaves appUrl as "", and an extra that is present but null also ends
        // here.
        if (appUrl == null || appUrl.length() == 0) {
            finish();
        } else {
            openUrl(appUrl);
        }
    }

    /**
     * Creates the default notification channel and logs the intent extras.
     */
    private void initNotifications() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }


        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.info("MyAlertDialogActivity", "Key: " + key + " Value: " + value);
            }
        }
    }

    public void openUrl(String appUrl) {
        try {
            if (appUrl.contains("play.google.com")) {
                String appId = Uri.parse(appUrl).getQueryParameter("id");
                try {
                    if (appId == null || appId.length() == 0) {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)), 108);
                    } else {
                        // Both branches go through AppLinkHelper: installed apps are launched,
                        // others get their store page.
                        if (!AppUtils.isAppInstalled(getActivityContext(), appId)) {
                            AppLinkHelper.openPlayStore(getActivityContext(), appId);
                        } else {
                            AppLinkHelper.launchApp(getActivityContext(), appId);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)), 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Finishes after every attempt, whether it worked or not, since each start has its own
            // try. Results for request code 108 are not handled here.
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
