/*
 * Shows server-state changes and limit events as status-bar notifications or toasts, chosen by
 * AppPreferences.getShowEvents (1 for notifications, 2 for toasts, any other value for neither).
 * Each one is also recorded through EventHelper whatever that choice is. init must run first,
 * since it stores the notification manager and the activity used by the builders, the intents and
 * the toast runnables.
 */
package modbus.tesla.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

import modbus.tesla.provider.EventHelper;
import modbus.tesla.scada.AppPreferences;
import modbus.tesla.scada.EventTab;
import modbus.tesla.scada.R;

/**
 * Server notifications and system/user notifications
 */
public final class Notifier {
	
	/**
	 * Package-visible so EventToast and ServerStateToast can show toasts on it; null until init.
	 */
	static Activity activity;
	/**
	 * Incremented after each post, so each notification gets a new id and does not replace an
	 * earlier one.
	 */
	private static int notificationId = 0;
	private static NotificationManager notificationManager;
	private static final String CHANNEL_ID = "events";
	
	public static void init(NotificationManager manager, Activity activ) {
		notificationManager = manager;
		activity = activ;
		// Android 8 and later post notifications only through a channel
		if (Build.VERSION.SDK_INT >= 26)
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, activ.getString(R.string.events_title), NotificationManager.IMPORTANCE_DEFAULT));
	}

	// Icon, ticker text and time of a new status-bar notification
	private static Notification.Builder newBuilder(int icon, String tickerText) {
		Notification.Builder builder = (Build.VERSION.SDK_INT >= 26) ? new Notification.Builder(activity, CHANNEL_ID) : new Notification.Builder(activity);
		return builder.setSmallIcon(icon).setTicker(tickerText).setWhen(System.currentTimeMillis());
	}
	
	public static void notifyServerState(String serverName, int notifyMessage) {
		// notifyMessage is a string resource id, resolved through the activity.
		String message = activity.getString(notifyMessage);
		String contentTitle = activity.getString(R.string.server_event_title);
		String alertText = activity.getString(R.string.server_state_notify)+ " " + serverName + ": " + message;
		
		if (AppPreferences.getShowEvents() == 1) {
			Notification.Builder builder = newBuilder(R.drawable.server, alertText);
			Intent notificationIntent = new Intent(activity, EventTab.class);
			PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = builder.setContentTitle(contentTitle).setContentText(message).setContentIntent(contentIntent).build();
			// Auto-cancel removes the notification once tapped; tapping opens EventTab through the
			// immutable pending intent.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notificationManager.notify(notificationId, notification);
			notificationId++;
		} else if (AppPreferences.getShowEvents() == 2) {			
			// runOnUiThread makes the toast on the activity's main thread, whichever thread
			// reports the change.
			activity.runOnUiThread(new ServerStateToast(alertText));
		}
		
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		String dataString = dateFormat.format(date);
		// Stored with limit value 0 and 1 in the slot where notifyEvent passes 2.
		EventHelper.insertEvent(activity, dataString, 0, contentTitle, alertText, 1, 0, "");
	}
	
	public static void notifyEvent(String title, String dataString, String message, int limitValue, int eventType) {		
		if (AppPreferences.getShowEvents() == 1) {
			Notification.Builder builder;
			// eventType 1 with limitValue above 500 gets the error icon, 1 with 500 or less the
			// warning icon, and any other type the check icon; 600 gives error, 500 warning.
			if (eventType == 1) {
				if (limitValue > 500) {
					builder = newBuilder(R.drawable.error, message);
				} else {
					builder = newBuilder(R.drawable.warning, message);
				}
			} else {
				builder = newBuilder(R.drawable.okcheck, message);
			}
			Intent notificationIntent = new Intent(activity, EventTab.class);
			PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = builder.setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notificationManager.notify(notificationId, notification);
			notificationId++;
		} else if (AppPreferences.getShowEvents() == 2) {
			activity.runOnUiThread(new EventToast(message));
		}
		
		// Stored whatever the display setting, with the date string given by the caller.
		EventHelper.insertEvent(activity, dataString, limitValue, title, message, 2, eventType, "");
	}

}
