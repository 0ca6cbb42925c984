/*
 * Runs the call-item store on a Robolectric application context. It adds two items, reads them
 * back both as a list and by id, renames one through update and then deletes it. At each step it
 * checks the list order and the number of rows that update reports.
 */
package com.ralverex.fakecallsms;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySQLiteHelperTest {

    @Test
    public void addsGetsListsNewestFirstUpdatesAndDeletes() {
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        db.addCallItem(new CallItem("Ann", "+1 555", "/sdcard/FakeCallImages/a.jpg", 0));
        db.addCallItem(new CallItem("Boss", "+2 555", "img_boss", 1));

        List<CallItem> all = db.getAllCallItems();
        assertEquals(2, all.size());
        // Boss was added second but comes first, so the list is expected newest first.
        assertEquals("Boss", all.get(0).getName());
        // Ann is fetched by the id the list reports, which checks that getCallItem returns each
        // field addCallItem stored.
        CallItem ann = db.getCallItem(all.get(1).getId());
        assertEquals("Ann", ann.getName());
        assertEquals("+1 555", ann.getNumber());
        assertEquals("/sdcard/FakeCallImages/a.jpg", ann.getImage());
        assertEquals(0, ann.getType());

        ann.setName("Anna");
        assertEquals(1, db.updateCallItem(ann));
        assertEquals("Anna", db.getCallItem(ann.getId()).getName());

        db.deleteCallItem(ann);
        all = db.getAllCallItems();
        assertEquals(1, all.size());
        assertEquals("Boss", all.get(0).getName());
        // Once the item is deleted, updating it matches no row, so the count drops from 1 to 0.
        assertEquals(0, db.updateCallItem(ann));
    }
}
