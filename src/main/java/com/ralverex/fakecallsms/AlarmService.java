/*
 * Posts a "New message" notification from an IntentService worker, with a tap action that opens
 * AnsweredSMSActivity carrying only the sender's name. onHandleIntent stores the name in a field
 * before calling sendNotification, which reads it, so that order must hold.
 */
package com.ralverex.fakecallsms;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmService extends IntentService {
    private NotificationManager alarmNotificationManager;
    String name;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        name = intent.getStringExtra("name");
        sendNotification("New message");
    }

    private void sendNotification(String msg) {
        alarmNotificationManager = (NotificationManager)this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent myIntent = new Intent(this, AnsweredSMSActivity.class);
        myIntent.putExtra("name", name);

        // Flags 0 keep the extras of any matching pending intent that already exists, so a later
        // name does not replace an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                myIntent, 0);

        NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(
                this).setContentTitle("New Message").setSmallIcon(R.drawable.icon_sms_sender)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true);

        alarmNotificationBuilder.setContentIntent(contentIntent);
        // Id 1 is also used by AlarmReceiver, so this notification and the fake-SMS one replace
        // each other.
        alarmNotificationManager.notify(1, alarmNotificationBuilder.build());
    }
}
