/*
 * Checks that state survives an exit and restart. The test starts its own phone, not OnPhone's, on
 * a fresh home with a second MemoDict folder. It raises a word's level, moves the study position,
 * changes the options and the data folder, adds a search history entry, and then writes two level
 * bytes directly. 退出 writes everything to the record store. The test resets the static fields so
 * that only the store can restore them, restarts the phone on the same home, and compares the
 * results.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** 退出 saves options, study records, positions, the data folder and the search history. */
public class PersistenceTest {

    @Test
    public void exitAndRestartRestoreTheSavedState() throws Exception {
        File home = Phone.newHome();
        new File(home, ".microemulator/filesystem/b/Other/MemoDict").mkdirs();
        Phone.start(home);
        // In mode 2, two presses of 3 raise ability to level 2. Two selects reveal it and move on
        // to position 1.
        Phone.choose(1);
        Phone.press('3', '3');
        Phone.select();
        Phone.select();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(3);
        Phone.choose(MemoDictMIDlet.getColorSchemeItem() + 1);
        Phone.choose(MemoDictMIDlet.getVolumeItem());
        Phone.editText("60");
        // Each step waits until the directory list is current, finds the row by name, and then
        // waits for the next folder's list.
        Phone.choose(MemoDictMIDlet.getSwitchDictItem());
        for (String name : new String[] { "b/", "Other/", "MemoDict/" }) {
            ItemList list = MemoDictMIDlet.getDirectoryList();
            assertTrue(Phone.await(() -> MemoDictMIDlet.getDirectoryList() != null
                    && MemoDictMIDlet.getCurrentList() == MemoDictMIDlet.getDirectoryList(), 3000));
            int row = 0;
            while (!MemoDictMIDlet.getDirectoryList().getText(row).equals(name)) {
                row++;
            }
            Phone.choose(row);
            assertTrue(Phone.await(() -> MemoDictMIDlet.getDirectoryList() != list, 3000));
        }
        // The first RIGHT_SOFT sets the folder and the second applies the options.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(0);
        // One dictionary search for river becomes the single history entry. Two RIGHT_SOFT presses
        // then return to mode 0.
        Phone.choose(MemoDictMIDlet.getSearchItem());
        Phone.editText("river");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MemoDictMIDlet.getMode());

        // record 2 keeps a word of exactly 0x05 as a bit and any other studied word as an entry
        MemoDictMIDlet.getLevels(Phone.midlet)[20] = 0x05;
        // (byte) 0x9c has the sign bit set and level bits 4 (0x9c & 7), so it goes through the
        // entry path.
        MemoDictMIDlet.getLevels(Phone.midlet)[35] = (byte) 0x9c;
        Phone.press(Phone.LEFT_SOFT); // 退出
        // The store is written after the key, so the test waits until the home's .microemulator
        // folder has more than one entry.
        assertTrue(Phone.await(() -> new File(home, ".microemulator").list().length > 1, 3000));
        // forget what this JVM still holds, so only the record store can bring it back
        MemoDictMIDlet.setColorScheme(0);
        MemoDictMIDlet.volume = 100;
        MemoDictMIDlet.setWordPosition(0);
        MemoDictMIDlet.setSearchOffset(0);
        Phone.start(home);

        assertEquals(1, MemoDictMIDlet.getColorScheme());
        assertEquals(60, MemoDictMIDlet.volume);
        assertEquals(1, MemoDictMIDlet.getWordPosition());
        assertEquals(2, MemoDictMIDlet.getLevels(Phone.midlet)[1] & 7);
        assertTrue("still due for review", MemoDictMIDlet.getLevels(Phone.midlet)[1] < 0);
        // Each level is worth 2 points: ability at level 2 gives 4, word 20 at level 5 gives 10,
        // and word 35 at level 4 gives 8, for a total of 22.
        assertEquals("2 + 2 for ability, 10 for happy, 8 for water", 22, MemoDictMIDlet.getScore());
        assertEquals(0x05, MemoDictMIDlet.getLevels(Phone.midlet)[20]);
        assertEquals((byte) 0x9c, MemoDictMIDlet.getLevels(Phone.midlet)[35]);
        // The word next to the bit-coded one stays 0.
        assertEquals(0, MemoDictMIDlet.getLevels(Phone.midlet)[21]);
        assertEquals(1, MemoDictMIDlet.getHistoryCount());
        assertEquals("river", MemoDictMIDlet.getHistory()[0]);
        assertEquals("file:///b/Other/MemoDict/", MemoDictMIDlet.getBasePath(Phone.midlet));
    }
}
