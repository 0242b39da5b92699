package com.milaren.getshitdone;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

/**
 * Posts the break-added notification with sound and vibration when the alarm fires.
 */
public class BreakAddedAlarmService extends Service {
	/* Title, text and tapped screen of the notification; the other alarm services set their own */
	protected int titleId = R.string.mission_notification_breakadded_title;
	protected int subtitleId = R.string.mission_notification_breakadded_subtitle;
	protected Class<?> screen = MissionActivity.class;
	
	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}  
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Vibration pattern: 0 ms wait, 200 ms on, 50 ms off, 200 ms on.
		long[] pattern = {0, 200, 50, 200};
		NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this.getApplicationContext())
			        .setSmallIcon(R.drawable.ic_stat_not_icon)
			        .setContentTitle(this.getString(titleId))
			        .setContentText(this.getString(subtitleId))
			        .setSound(uri)
			        .setVibrate(pattern);
		
		Intent resultIntent = new Intent(this, screen);
		// Marks that the screen was opened from this notification.
		resultIntent.putExtra("notificationinit", true);

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
				0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

	
		// The id allows you to update the notification later on.
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 keeps this apart from the break notification with id 0.
		mNotificationManager.notify(1, mBuilder.build());

        // The work is done in one pass, so the service stops itself and is not restarted if killed.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
	}  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
