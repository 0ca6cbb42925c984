/*
 * Tests the fake message path: a broadcast to AlarmReceiver flagged is_fake_sms, or AlarmService
 * handling an intent, posts one notification, and tapping it opens AnsweredSMSActivity with the
 * sender and the scripted messages. The conversation test then checks that each typed reply
 * appears at once and that the next scripted message follows ten seconds later.
 */
package com.ralverex.fakecallsms;

import static com.ralverex.fakecallsms.CreateFakeCallTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FakeSmsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The one notification posted, and the intent its tap opens. */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(1);
    }

    private static Intent tap(Notification notification) {
        // The notification's tap intent, read from its PendingIntent, must open the conversation
        // screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AnsweredSMSActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void receiverPostsMessageThatOpensConversation() {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("is_fake_sms", true)
                .putExtra("name", "Kim").putExtra("phone", "+3 555").putExtra("msg1", "Are you there?")
                .putExtra("msg2", "Call me").putExtra("msg3", "Bye").putExtra("bitmap", picture));
        // The broadcast is delivered on the main looper, so the looper must run before the
        // notification exists.
        ShadowLooper.idleMainLooper();

        Notification notification = notification();
        // The receiver's notification reads New message, while the one from AlarmService below is
        // titled New Message.
        assertEquals("New message", shadowOf(notification).getContentText());
        AnsweredSMSActivity sms = start(AnsweredSMSActivity.class, tap(notification));
        assertEquals("Kim", Ui.text(sms, R.id.txtName));
        assertEquals("+3 555", Ui.text(sms, R.id.txtPhone));
        assertEquals("Are you there?", Ui.text(sms, R.id.txtMsg1));
        // The conversation shows the very bitmap sent with the broadcast.
        assertSame(picture, ((BitmapDrawable) ((ImageView) sms.findViewById(R.id.imgMsg1)).getDrawable()).getBitmap());
    }

    /** Types a reply in the field the user has tapped, so it has focus, and taps Send. */
    private static void reply(AnsweredSMSActivity sms, String message) {
        EditText field = sms.findViewById(R.id.editText);
        field.requestFocus();
        shadowOf(sms).setCurrentFocus(field);
        field.setText(message);
        Ui.click(sms, "Send");
    }

    @Test
    public void repliesAreAnsweredTenSecondsLater() {
        AnsweredSMSActivity sms = start(AnsweredSMSActivity.class, new Intent(app, AnsweredSMSActivity.class)
                .putExtra("name", "Kim").putExtra("msg1", "Hi").putExtra("msg2", "Call me").putExtra("msg3", "Bye"));
        // An empty reply only shows a toast, and no slot opens.
        reply(sms, "");
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sms.findViewById(R.id.layMsg2).getVisibility());

        reply(sms, "Who is this?");
        assertEquals(View.VISIBLE, sms.findViewById(R.id.layMsg2).getVisibility());
        // A reply fills the next slot at once and clears the field.
        assertEquals("Who is this?", Ui.text(sms, R.id.txtMsg2));
        assertEquals("", Ui.text(sms, R.id.editText));
        // After 9 s the scripted answer has not shown; at the 10th second msg2, Call me, appears
        // in slot 3.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(View.GONE, sms.findViewById(R.id.layMsg3).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, sms.findViewById(R.id.layMsg3).getVisibility());
        assertEquals("Call me", Ui.text(sms, R.id.txtMsg3));

        reply(sms, "Why?");
        // Slots alternate: replies take the even ones and the scripted messages msg1 to msg3 take
        // the odd ones, so Why? goes to slot 4 and Bye to slot 5.
        assertEquals("Why?", Ui.text(sms, R.id.txtMsg4));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Bye", Ui.text(sms, R.id.txtMsg5));
        // A reply sent after the last scripted message still gets slot 6.
        reply(sms, "Bye then");
        assertEquals(View.VISIBLE, sms.findViewById(R.id.layMsg6).getVisibility());
        assertEquals("Bye then", Ui.text(sms, R.id.txtMsg6));
    }

    @Test
    public void alarmServicePostsMessageWithCallerName() {
        // Builds the IntentService and runs handleIntent directly, with only a name extra.
        Robolectric.buildIntentService(AlarmService.class, new Intent(app, AlarmService.class).putExtra("name", "Boss"))
                .create().handleIntent();

        Notification notification = notification();
        assertEquals("New Message", shadowOf(notification).getContentTitle());
        AnsweredSMSActivity sms = start(AnsweredSMSActivity.class, tap(notification));
        // The caller's name from the service intent reaches the conversation.
        assertEquals("Boss", Ui.text(sms, R.id.txtName));
    }
}
