/*
 * Checks DeviceDao storage and FileUtils file round-trips under Robolectric. The first test adds a
 * device and then a second whose did differs only in case, looks it up, renames it, changes its
 * password and deletes it. The second test writes a long text to a file and reads it back.
 */
package com.minolio.smart.t2;

import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

    @Test
    public void devicesAreStoredFoundRenamedAndDeleted() {
        Device camera = new Device("Door", "abcd-000001-xyz", "", "admin", "123", "", 0, 1);
        DeviceDao.add(camera);
        // This did differs from the first only in letter case; the asserts below expect lookups in
        // either case to find the first device.
        DeviceDao.add(new Device("Again", "ABCD-000001-XYZ", "", "admin", "1", "", 0, 1));
        Device found = DeviceDao.getDeviceByDid("abcd-000001-xyz");
        assertEquals("Door", found.getAlias());
        assertEquals(2, found.getType());
        assertEquals(-1, found.getUserId());

        DeviceDao.modAlias("abcd-000001-xyz", "Gate");
        DeviceDao.modPwd("ABCD-000001-XYZ", "456");
        found = DeviceDao.getDeviceByDid("ABCD-000001-XYZ");
        assertEquals("Gate", found.getAlias());
        assertEquals("456", found.getPass());
        int count = DeviceDao.getAllDevice().size();

        DeviceDao.del(found.getId());
        assertNull(DeviceDao.getDeviceByDid("abcd-000001-xyz"));
        assertEquals(count - 1, DeviceDao.getAllDevice().size());
    }

    @Test
    public void aFileWithLongMultiByteTextIsReadBackWhole() {
        String text = new String(new char[1100]).replace('\0', '警');
        FileUtils.writeToFile("note.txt", text);
        // readFile is expected to add one trailing newline to the text it reads back.
        assertEquals(text + "\n", FileUtils.readFile("note.txt"));
    }
}
