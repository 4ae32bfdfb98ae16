/*
 * Builds the settings screen and ties each row to one action: the privacy policy in a web view,
 * more apps, sharing the app, a feedback email, clearing caches and choosing whether to get push
 * notifications. The notification choice is a single-choice dialog held in alertDialog and saved
 * in the "send_push" boolean preference. Actions that need the network check it first and show a
 * connection alert instead.
 */
package com.hd.fashion;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hd.fashion.aa.BorderDao;
import com.hd.fashion.ah.AppLinkHelper;
import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.ab.DialogHelper;
import com.hd.fashion.nameart.dpandstatus.R;

import java.util.Date;
import java.util.List;

public class SettingActivity extends LocalBaseActivity {
	/**
	 * At most one notification dialog is kept; dismissNotificationDialog closes and clears it
	 * before a new one is built.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		RelativeLayout layView;
		layView = (RelativeLayout) findViewById(R.id.lay_privacy_policy);
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(getActivityContext(), WebViewActivity.class);
					intent.putExtra("web_url",getString(R.string.privacy_policy_url));
					// Uses request code 108, the same code sendFeedback uses.
					startActivityForResult(intent,108);
				}catch (Exception e){
					Logger.logException(e);
				}
			}
		});
		layView = (RelativeLayout) findViewById(R.id.lay_more_from_us);
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreFromUs();
			}
		});
		layView = (RelativeLayout) findViewById(R.id.lay_tell_a_friend);
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tellAFriend();
			}
		});
		layView = (RelativeLayout) findViewById(R.id.lay_feedback);
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		layView = (RelativeLayout) findViewById(R.id.lay_clear_cache);
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache();
			}
		});
		layView = (RelativeLayout) findViewById(R.id.lay_notification);
		layView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotificationDialog();
			}
		});
		ImageView imgView = (ImageView) findViewById(R.id.img_cancel);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (AppUtils.isNetworkAvailable(getActivityContext())) {
			loadNativeAd();
			checkProcessAd();
		}
	}

	/**
	 * Does nothing when no dialog exists; otherwise it dismisses and cancels it and drops the
	 * reference so the next show builds a fresh one.
	 */
	private void dismissNotificationDialog() {
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void showNotificationDialog() {
		try {
			dismissNotificationDialog();
			// Defaults to true, so with no stored value the second option is preselected; index 0
			// means off and index 1 means on, and the array's order must match.
			final Boolean sendNoti = AppUtils.getBooleanPref(getActivityContext(), "send_push", true);
			int selectedIndex = 0;
			if (sendNoti) {
				selectedIndex = 1;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
			builder.setTitle(R.string.title_freq_notification);
			builder.setCancelable(true);
			builder.setSingleChoiceItems(R.array.freq_notification, selectedIndex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any index other than 0 turns notifications on; the choice is saved at once
					// and the dialog closes with no confirm button.
					if (which == 0) {
						AppUtils.setBooleanPref(getActivityContext(), "send_push", false);
					} else {
						AppUtils.setBooleanPref(getActivityContext(), "send_push", true);
					}
					dismissNotificationDialog();
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
		} catch (Exception e) {
			try {
				Logger.logException(e);
			} catch (Exception e1) {
				Logger.logException(e1);
			}
		}
	}

	/**
	 * Deletes all rows in the BorderDao store, the same store the ideas category screen reads
	 * before it decides whether to request categories from the server.
	 */
	private void clearCache() {
		try {
			BorderDao store = new BorderDao(getActivityContext());
			store.deleteAll();
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (imageLoader != null) {
				imageLoader.clearMemoryCache();
				imageLoader.clearDiskCache();
				imageLoader.clearDiscCache();
				// Written only when the image loader instance is non-null; the date is formatted
				// dd-MM-yyyy with day and month zero-padded.
				AppUtils.setStringPref(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
			}
			// Reached only if nothing above threw; an exception skips the message and is logged.
			DialogHelper.showMessage(getActivityContext(), getString(R.string.message_cache_cleared));
		} catch (Exception e) {
			try {
				Logger.logException(e);
			} catch (Exception e1) {
				Logger.logException(e1);
			}
		}
	}

	private void tellAFriend() {
		try {
			// Offline, the alert is shown and nothing is shared.
			if (!AppUtils.isNetworkAvailable(getActivityContext())) {
				DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			} else {
				AppLinkHelper.shareApp(getActivityContext());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void moreFromUs() {
		try {
			// Offline, the alert is shown and nothing is opened.
			if (!AppUtils.isNetworkAvailable(getActivityContext())) {
				DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
			} else {
				AppLinkHelper.openMoreApps(getActivityContext());
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Opens an email to the support address. With BRAND_NAME "X" and app_name "Y", the subject is
	 * "Feedback for X Y".
	 */
	public void sendFeedback() {
		try {
			if (!AppUtils.isNetworkAvailable(getActivityContext())) {
				DialogHelper.showAlert(getActivityContext(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
				// Returning here means no email intent is built while offline.
				return;
			}
			String appName = AppLinkHelper.BRAND_NAME;
			String emailSubject = "Feedback for " + appName + " " + getString(R.string.app_name);
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			// Prefer a Gmail activity when one can handle the intent; the last match is used
			ResolveInfo gmailResInfo = null;
			List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
			for (ResolveInfo resolveInfo : resInfos) {
				if (resolveInfo.activityInfo.packageName.endsWith(".gm") || resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
					gmailResInfo = resolveInfo;
				}
			}
			// With no match the intent stays implicit and the system picks the handler.
			if (gmailResInfo != null)
				emailIntent.setClassName(gmailResInfo.activityInfo.packageName, gmailResInfo.activityInfo.name);
			// If no activity can take the intent, the exception is caught and logged below.
			startActivityForResult(emailIntent, 108);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
