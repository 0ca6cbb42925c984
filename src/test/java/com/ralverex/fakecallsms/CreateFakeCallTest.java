/*
 * Covers the way to a scheduled fake call: the option screen, the suggested list, the create
 * screen's checks, the contact pick, the picture crop and the theme choice, each driven through
 * its visible controls. Each screen is built with start, and the next screen is read from the
 * intent the previous one started, so each step checks both what was shown and what was passed on.
 * The helpers start, alarms and create are package-visible and static because CallScreensTest
 * reuses them. A fake contacts provider answers the contact pick with one fixed contact.
 */
package com.ralverex.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CreateFakeCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through setup, which creates, starts and resumes it; tests pass a null
     * intent where the screen needs no extras.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Asserts which screen was started next and returns its intent, so the test can start that
     * screen.
     */
    private static Intent nextStarted(Class<?> screen) {
        Intent next = Ui.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Static and taking the application itself, so callers in other test classes need no instance.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE));
    }

    /** Fills the create screen and taps Create, as the user does. */
    static void create(CreateFakeCallActivity activity, String name, String phone) {
        ((TextView) activity.findViewById(R.id.edtName)).setText(name);
        ((TextView) activity.findViewById(R.id.edtPhoneNumber)).setText(phone);
        Ui.click(activity, "Create");
    }

    @Test
    public void optionScreenOpensCustomOrSuggested() {
        Ui.click(start(ChooseOptionActivity.class, null), "Custom call");
        CreateFakeCallActivity create = start(CreateFakeCallActivity.class, nextStarted(CreateFakeCallActivity.class));
        // -1 marks a custom call with no suggested item, and its camera button is shown.
        assertEquals(-1, create.selectedSuggestedItem);
        assertEquals(View.VISIBLE, create.findViewById(R.id.imgCamera).getVisibility());
        // Back from a custom call returns to the option screen.
        create.onBackPressed();
        nextStarted(ChooseOptionActivity.class);

        Ui.click(start(ChooseOptionActivity.class, null), "Suggested call");
        nextStarted(ChooseSuggestedPrankActivity.class);
    }

    @Test
    public void suggestedListTapFillsCreateScreen() {
        MySQLiteHelper db = new MySQLiteHelper(app);
        db.addCallItem(new CallItem("Ann", "+1 555", "", 0));
        db.addCallItem(new CallItem("Boss", "+2 555", "img_boss", 1));
        db.addCallItem(new CallItem("Kim", "+3 555", "img_k", 1));

        ListView list = start(ChooseSuggestedPrankActivity.class, null).findViewById(R.id.lstCalls);
        // The list shows the newest row first, so position 1 is Boss, the second of the three rows
        // added.
        assertEquals("Kim", list.getItemAtPosition(0));
        assertEquals("Boss", list.getItemAtPosition(1));
        assertEquals("Ann", list.getItemAtPosition(2));
        shadowOf(list).performItemClick(1);

        Intent next = nextStarted(CreateFakeCallActivity.class);
        assertEquals(1, next.getIntExtra("selected", -1));
        CreateFakeCallActivity create = start(CreateFakeCallActivity.class, next);
        assertEquals("Boss", Ui.text(create, R.id.edtName));
        assertEquals("+2 555", Ui.text(create, R.id.edtPhoneNumber));
        // The stored name img_boss is shown as R.drawable.img_boss, and a suggested caller's
        // camera button is hidden.
        assertEquals(R.drawable.img_boss,
                shadowOf(((ImageView) create.findViewById(R.id.imgImage)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, create.findViewById(R.id.imgCamera).getVisibility());
        // Back from a suggested caller returns to the suggested list.
        create.onBackPressed();
        nextStarted(ChooseSuggestedPrankActivity.class);
    }

    @Test
    public void createRefusesEmptyFieldsThenStoresCallAndSetsAlarm() {
        CreateFakeCallActivity activity = start(CreateFakeCallActivity.class, null);
        // Each empty field is refused with its own toast, leaving no alarm and the screen still
        // open.
        create(activity, "", "+1 555");
        assertEquals("Name is empty!", ShadowToast.getTextOfLatestToast());
        create(activity, "Ann", "");
        assertEquals("Phone number is empty!", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().getNextScheduledAlarm());
        assertFalse(activity.isFinishing());

        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(5);
        // Idling lets the spinner's posted selection reach the screen; index 5 yields the 900000
        // ms (15 minute) delay checked below.
        ShadowLooper.idleMainLooper();
        create(activity, "Ann", "+1 555");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time may differ from now plus 15 minutes by up to 1000 ms, the time that
        // passes between Create and this check.
        assertEquals(System.currentTimeMillis() + 900000, alarm.getTriggerAtMs(), 1000);
        // The alarm's saved intent targets AlarmReceiver and carries the caller's extras.
        Intent call = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), call.getComponent().getClassName());
        assertEquals("Ann", call.getStringExtra("name"));
        CallItem stored = new MySQLiteHelper(app).getAllCallItems().get(0);
        assertEquals("Ann", stored.getName());
        // A call made on the create screen is stored as a custom item of type 0, and the screen
        // finishes.
        assertEquals(0, stored.getType());
        assertTrue(activity.isFinishing());
    }

    /** The contacts app's provider: one contact with one phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * Serves both lookups the create screen makes: a query on a Phone URI gets a cursor of
         * numbers, filled only when the first selection argument is contact id 7, and any other
         * URI gets the single contact row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    phones.addRow(new Object[] {"+44 20 7946 0000"});
                }
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[] {"7", "Jane Doe", "1"});
            return contact;
        }

        /**
         * Returning true reports the provider as loaded; the write methods below change nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactPickFillsNameAndNumber() {
        // Registers the provider under the contacts authority so the screen's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CreateFakeCallActivity activity = start(CreateFakeCallActivity.class, null);
        Ui.click(activity, "Contacts");
        ShadowActivity screen = shadowOf(activity);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is the contact's URI ending in id 7, which the provider resolves to Jane
        // Doe and her number.
        screen.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Jane Doe", Ui.text(activity, R.id.edtName));
        assertEquals("+44 20 7946 0000", Ui.text(activity, R.id.edtPhoneNumber));
    }

    /** Picks a picture and crops it, the crop screen leaving a red square at its output. */
    private static void pickAndCrop(CreateFakeCallActivity activity) throws Exception {
        // The camera button starts an image pick; its result, a media URI, makes the screen start
        // the crop screen.
        activity.findViewById(R.id.imgCamera).performClick();
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The crop screen's output location comes in its EXTRA_OUTPUT, so the test writes the
        // 400x400 red PNG there before reporting success.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    @Test
    public void croppedPictureIsSavedAndSentWithTheCall() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "FakeCallImages");
        // With no external storage, the crop is refused with a toast and the FakeCallImages folder
        // is never made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pickAndCrop(start(CreateFakeCallActivity.class, null));
        assertEquals("No SD card available. This call will not be saved!", ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CreateFakeCallActivity activity = start(CreateFakeCallActivity.class, null);
        pickAndCrop(activity);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file is saved, named cropped_image_ followed by four or five digits and
        // .jpg.
        assertTrue(saved[0].getName().matches("cropped_image_\\d{4,5}\\.jpg"));

        create(activity, "Ann", "+1 555");
        // The stored item keeps the saved file's path as its image.
        assertEquals(saved[0].getPath(), new MySQLiteHelper(app).getAllCallItems().get(0).getImage());
        Intent call = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        // The alarm carries a bitmap made from the saved file, 250 pixels wide.
        Bitmap sent = call.getParcelableExtra("image");
        assertEquals(250, sent.getWidth());
        assertTrue(shadowOf(sent).getDescription().startsWith("Bitmap for file:" + saved[0].getPath()));
    }

    @Test
    public void themeScreenSavesThemeAndReturnsWithTypedCaller() {
        CreateFakeCallActivity activity = start(CreateFakeCallActivity.class, null);
        ((TextView) activity.findViewById(R.id.edtName)).setText("Ann");
        ((TextView) activity.findViewById(R.id.edtPhoneNumber)).setText("+1 555");
        // Tapping the theme preview opens the theme screen, which gets the typed name and phone as
        // extras.
        activity.findViewById(R.id.imgCurrentTheme).performClick();
        ChooseThemeActivity themes = start(ChooseThemeActivity.class, nextStarted(ChooseThemeActivity.class));
        // Preview views are found by their tag, which is the theme id as a string.
        themes.getWindow().getDecorView().findViewWithTag("3").performClick();
        assertEquals(3, GamePreferences.restoreCurrentTheme(app));
        assertTrue(themes.isFinishing());

        // The typed name and phone survive the round trip, the call stays custom, and the preview
        // now shows theme 3.
        activity = start(CreateFakeCallActivity.class, nextStarted(CreateFakeCallActivity.class));
        assertEquals("Ann", Ui.text(activity, R.id.edtName));
        assertEquals("+1 555", Ui.text(activity, R.id.edtPhoneNumber));
        assertEquals(-1, activity.selectedSuggestedItem);
        assertEquals(R.drawable.theme_preview_3,
                shadowOf(((ImageView) activity.findViewById(R.id.imgCurrentTheme)).getDrawable()).getCreatedFromResId());
    }
}
