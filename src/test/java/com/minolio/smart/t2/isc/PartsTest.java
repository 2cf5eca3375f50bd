/*
 * Checks the parts list of the host screen against the host's own part table. It covers listing,
 * switching a part, the long-press menu, unlocking a lock and listing its users, and adding parts
 * by hand or from a QR code. open loads the screen and stores its list. part and row read the
 * adapter's item and a freshly bound row view, so a row reflects the adapter's current data.
 * longPress and pick walk the same menu a user would, and every change is followed by Phone.run
 * before the host or the list is checked.
 */
package com.minolio.smart.t2.isc;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.activity.isc.bean.Parts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import standin.AlarmHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The host's parts: the list, switching, the long-press menu, a lock, and adding parts. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest extends HostRun {

    private IscMainActivity a;
    private ListView list;

    private void open() throws Exception {
        a = openHost();
        Phone.run(300);
        list = (ListView) a.findViewById(R.id.list);
    }

    private Parts part(int i) {
        return (Parts) list.getItemAtPosition(i);
    }

    private View row(int i) {
        // Builds row i with no view to reuse, so the row is bound from scratch.
        return list.getAdapter().getView(i, null, list);
    }

    /** Long press on row i, then the menu entry with that text; the host answers. */
    private void longPress(int i, int entry) throws Exception {
        // Calls the long-click listener directly with row i, then picks the menu entry with that
        // text and waits for the host's answer.
        list.getOnItemLongClickListener().onItemLongClick(list, row(i), i, i);
        pick(a, a.getString(entry));
        Phone.run(300);
    }

    @Test
    public void listsPartsInPagesWithTheirNames() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Worked id: String.format("A1B2%02d", 11) gives A1B211, shown as "(A1B211)"; the
            // aliases with non-ASCII letters must come back unchanged in both the Parts item and
            // the row, and all 12 parts appear in one list.
            host.addPart(2, String.format("A1B2%02d", i), "Tür " + i + " 门", 1, 1);
        }
        open();
        assertEquals(12, list.getCount());
        assertEquals("Tür 11 门", part(11).getAlias());
        assertEquals("Tür 11 门", ((TextView) row(11).findViewById(R.id.tv_alias)).getText().toString());
        assertEquals("(A1B211)", ((TextView) row(11).findViewById(R.id.tv_mac)).getText().toString());
    }

    @Test
    public void switchesAPartOffAndOn() throws Exception {
        host.addPart(1, "A1B2C3", "Hall", 1, 1);
        open();
        // The checkbox in row 0 toggles the part's control flag from 1 to 0 with the control_ok
        // toast, then back to 1.
        row(0).findViewById(R.id.cb_state).performClick();
        Phone.run(300);
        assertEquals(0, host.getPart("A1B2C3").getCtrl());
        assertEquals(a.getString(R.string.control_ok), ShadowToast.getTextOfLatestToast());
        row(0).findViewById(R.id.cb_state).performClick();
        Phone.run(300);
        assertEquals(1, host.getPart("A1B2C3").getCtrl());
    }

    @Test
    public void deletesAPart() throws Exception {
        host.addPart(0, "B1B2B3", "Keyfob", 0, 1);
        host.addPart(2, "A1B2C3", "Door", 1, 1);
        open();
        // Row 1 is Door, so only A1B2C3 is deleted and the keyfob remains.
        longPress(1, R.string.del_parts);
        assertNull(host.getPart("A1B2C3"));
        assertEquals(1, list.getCount());
    }

    /** Renames row 0, then picks the third zone type for it. */
    private void renameAndChangeType(String name) throws Exception {
        // The rename goes through the only text field of ModPartsDialog, then its confirm button.
        longPress(0, R.string.mod_desc);
        ((EditText) findView(dialogView(a, "ModPartsDialog"), EditText.class, null)).setText(name);
        press(a, "ModPartsDialog", R.string.confirm);
        Phone.run(300);
        longPress(0, R.string.mod_parts_type);
        // Spinner position 2 of parts_sec_type; the asserts expect it to set type 3.
        pick(a, a.getResources().getStringArray(R.array.parts_sec_type)[2]);
        Phone.run(300);
    }

    @Test
    public void renamesAndChangesTypeAndMode() throws Exception {
        host.addPart(2, "A1B2C3", "Door", 1, 1);
        open();
        renameAndChangeType("Back door");
        longPress(0, R.string.mod_parts_mode);
        // Mode position 3 sets mode 4 on the host.
        pick(a, a.getResources().getStringArray(R.array.parts_modes)[3]);
        Phone.run(300);
        AlarmHost.Part p = host.getPart("A1B2C3");
        assertEquals("Back door", p.getName());
        assertEquals(3, p.getType());
        assertEquals(4, p.getMode());
        assertEquals("Back door", ((TextView) row(0).findViewById(R.id.tv_alias)).getText().toString());
    }

    @Test
    public void aRefusedRenameOrTypeChangeKeepsThePart() throws Exception {
        host.addPart(2, "A1B2C3", "Door", 1, 1);
        open();
        // Two refusals for comm12, one for the rename and one for the type change, so both fail
        // and the part stays "Door" of type 2 in both the item and the row.
        host.refuse("comm12");
        host.refuse("comm12");
        renameAndChangeType("Back door");
        assertEquals("Door 2", part(0).getAlias() + " " + part(0).getType());
        assertEquals("Door", ((TextView) row(0).findViewById(R.id.tv_alias)).getText().toString());
    }

    @Test
    public void aLockRowReusedForAZoneShowsItsModeAndCheckbox() throws Exception {
        host.addPart(21, "E1E2E3", "Gate", 0, 1);
        host.addPart(2, "A1B2C3", "Door", 1, 1);
        open();
        // Passing row 0, a lock row, as the view to reuse for row 1, a zone, checks that binding
        // resets visibility: pid and checkbox shown, lock icon gone.
        View r = list.getAdapter().getView(1, row(0), list); // as the list reuses rows on scrolling
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_pid).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.cb_state).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void switchesDoorbellNotificationsOnAndOff() throws Exception {
        host.addPart(20, "D1D2D3", "Bell", 1, 1);
        open();
        // For doorbell part type 20, turning notifications on sets mode 2 and turning them off
        // sets mode 1.
        longPress(0, R.string.open_notifi);
        assertEquals(2, host.getPart("D1D2D3").getMode());
        assertEquals(a.getString(R.string.control_ok), ShadowToast.getTextOfLatestToast());
        longPress(0, R.string.close_notifi);
        assertEquals(1, host.getPart("D1D2D3").getMode());
    }

    @Test
    public void unlocksALockAndListsItsUsers() throws Exception {
        host.addPart(21, "E1E2E3", "Gate", 0, 1);
        host.addLockUser("E1E2E3", 1, "3", "Anna");
        open();
        // Clicking a lock row opens the lock screen; its open button sends one unlock for E1E2E3,
        // and its logs button opens the user list, where user type 1 shows as a fingerprint with
        // index 3.
        list.performItemClick(row(0), 0, 0);
        Activity lock = start(a);
        lock.findViewById(R.id.open).performClick();
        Phone.run(300);
        assertEquals("[E1E2E3]", host.getUnlocks().toString());
        assertEquals(a.getString(R.string.has_onen_lock), ShadowToast.getTextOfLatestToast());
        lock.findViewById(R.id.logs).performClick();
        Activity users = start(lock);
        Phone.run(300);
        ListView records = (ListView) users.findViewById(R.id.list_record);
        View user = records.getAdapter().getView(0, null, records);
        assertEquals(a.getString(R.string.fingerprint_unlock), ((TextView) user.findViewById(R.id.tv_open_type)).getText().toString());
        assertEquals("3", ((TextView) user.findViewById(R.id.tv_open_index)).getText().toString());
        assertEquals("Anna", ((TextView) user.findViewById(R.id.tv_open_name)).getText().toString());
        // With host and server stopped, a second open must fail: after 3500 ms the host still has
        // only one unlock.
        host.stop(); // out of reach: a failed unlock
        server.stop();
        lock.findViewById(R.id.open).performClick();
        Phone.run(3500);
        assertEquals(1, host.getUnlocks().size());
    }

    /** Adds one part on the add-parts screen: type position, mode position, id, alias (or a scanned code). */
    private void addPart(int type, int mode, String pid, String alias, String code) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_parts));
        Activity add = start(a);
        // With a code, the part comes from the scanner screen's text field and its Confirm button
        // instead of the type spinner and id field; mode and alias are set either way.
        if (code != null) {
            add.findViewById(R.id.scan).performClick();
            Activity scanner = start(add);
            ((EditText) findView(scanner.getWindow().getDecorView(), EditText.class, null)).setText(code);
            findView(scanner.getWindow().getDecorView(), android.widget.Button.class, "Confirm").performClick();
            finishTo(scanner, add);
        } else {
            ((Spinner) add.findViewById(R.id.sp_type)).setSelection(type);
            ((EditText) add.findViewById(R.id.et_pid)).setText(pid);
        }
        ((Spinner) add.findViewById(R.id.sp_mode)).setSelection(mode);
        ((EditText) add.findViewById(R.id.et_alias)).setText(alias);
        // menu_ok sends the part; the add_success toast must follow before control returns to the
        // host screen.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        Phone.run(300);
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        finishTo(add, a);
    }

    @Test
    public void addsPartsAlsoFromAQrCode() throws Exception {
        open();
        // Worked mapping from the asserts below: type position 0 gives type 0; position 2 with
        // mode position 1 gives type 2 and mode 2; position 6 gives type 21, a lock; the scanned
        // code gives B0B0B0 of type 20.
        addPart(0, 0, "B1B2B3", "Keyfob", null);
        addPart(2, 1, "A1B2C3", "Door", null);
        addPart(6, 0, "E1E2E3", "Gate", null);
        addPart(0, 0, null, "Bell", "ob0b0b0");
        // Parts are listed in the order they were added, with the scanned one last.
        assertEquals(4, list.getCount());
        assertEquals("Bell", part(3).getAlias());
        String[] kinds = {"B1B2B3 0 0", "A1B2C3 2 2", "E1E2E3 21 0", "B0B0B0 20 0"};
        for (int i = 0; i < 4; i++) {
            AlarmHost.Part p = host.getParts().get(i);
            assertEquals(kinds[i], p.getPid() + " " + p.getType() + " " + p.getMode());
        }
    }
}
