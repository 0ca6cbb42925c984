/*
 * Receives a scheduled broadcast and either posts a "New message" notification for a fake SMS or
 * opens the incoming-call screen at once. The extras of the incoming intent are read once and then
 * forwarded. For an SMS they go to AnsweredSMSActivity through the notification's pending intent.
 * For a call they go to IncomingCallActivity through an explicit intent. The "isBitmap" flag
 * decides whether "image" travels as a parcelable bitmap or as a drawable resource id.
 */
package com.ralverex.fakecallsms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This <code>BroadcastReceiver</code> brings up the <code>IncomingCallActivity</code> class when
 * the alarm fires, or shows a new message notification for a fake SMS
 */

public class AlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String name = intent.getStringExtra("name");
        String phoneNumber = intent.getStringExtra("phone");
        // The flag defaults to true when the extra is absent, so a missing flag makes the call
        // branch forward "image" as a parcelable.
        Boolean isBitmap = intent.getBooleanExtra("isBitmap", true);
        Boolean isFakeSms = intent.getBooleanExtra("is_fake_sms", false);
        // Theme 1 is used when no theme extra was sent; the value is passed through unchanged to
        // the call screen.
        Integer themeId = intent.getIntExtra("theme", 1);


        if (isFakeSms) {
            String msg1 = intent.getStringExtra("msg1");
            String msg2 = intent.getStringExtra("msg2");
            String msg3 = intent.getStringExtra("msg3");
            // The SMS branch reads its picture from "bitmap", while the call branch reads "image",
            // so senders must use the key that matches the mode.
            Bitmap bitmap = intent.getParcelableExtra("bitmap");


            showNotification(context, bitmap, name, phoneNumber, msg1, msg2, msg3);
        } else {

            Intent mIntent = new Intent();
            mIntent.setClassName("com.ralverex.fakecallsms",
                    "com.ralverex.fakecallsms.IncomingCallActivity");
            // The receiver's Context is not an Activity, so the new-task flag is required for
            // startActivity to succeed from here.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("name", name);
            mIntent.putExtra("phone", phoneNumber);
            mIntent.putExtra("theme", themeId);
            mIntent.putExtra("isBitmap", isBitmap);
            if (isBitmap) {
                mIntent.putExtra("image", (Parcelable) intent.getParcelableExtra("image"));
            } else {
                // The blank drawable stands in when the sender set "isBitmap" false but supplied
                // no resource id.
                mIntent.putExtra("image", intent.getIntExtra("image", R.drawable.img_blank));
            }
            context.startActivity(mIntent);
        }
    }

    private void showNotification(Context context, Bitmap bitmap,  String name, String phone,  String msg1, String msg2, String msg3) {

        Intent mIntent = new Intent(context, AnsweredSMSActivity.class);
        mIntent.putExtra("name", name);
        mIntent.putExtra("phone", phone);
        mIntent.putExtra("msg1", msg1);
        mIntent.putExtra("msg2", msg2);
        mIntent.putExtra("msg3", msg3);
        mIntent.putExtra("bitmap", bitmap);
        // With SINGLE_TOP and CLEAR_TOP, an AnsweredSMSActivity already on top of its task
        // receives the intent instead of a second copy being stacked.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
        // extras, so tapping always opens the most recent fake message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon_sms_sender)
                        .setContentTitle("Messaging")
                        .setContentText("New message");
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 means each new fake SMS replaces the previous notification rather than
        // adding another.
        mNotificationManager.notify(1, mBuilder.build());
    }

}
