/*
 * Checks the MIDlet's word-data rules by calling its methods and fields directly on one phone
 * started for the whole class, with no key presses. Most tests write into flags, the MIDlet's own
 * byte per headword. As the hex values show, the low three bits hold the level, bits 3 to 6 a day
 * count and bit 7 the due mark, so a due word's byte is negative. reset restores flags, mode, word
 * book and group mask after every test, so the tests do not depend on their order.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called on the running MIDlet's own objects. */
public class RulesTest {

    private static byte[] flags;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(Phone.newHome());
        // The very array the MIDlet uses, so writes here change what its methods see.
        flags = MemoDictMIDlet.getLevels(Phone.midlet);
    }

    @After
    public void reset() {
        Arrays.fill(flags, (byte) 0);
        MemoDictMIDlet.setMode(0);
        MemoDictMIDlet.setDictNumber(1);
        // Recomputed from the reset word book 1, so the mask is 0x01.
        MemoDictMIDlet.setGroupMask(MemoDictMIDlet.groupMask());
    }

    private static DictSearcher words() {
        return MemoDictMIDlet.getWordSearcher(Phone.midlet);
    }

    private static String key(int i) {
        // Decodes headword i into the searcher's buffer; getText then reads it back.
        DictSearcher.decodeKeyOf(words(), i);
        return words().getText();
    }

    @Test
    public void indexedDataFileReadsBlocksForwardAndBackward() {
        // split resource blocks of 8 headwords
        assertEquals("water", key(35));
        assertEquals("abandon", key(0));
        assertEquals("benefit", key(8));
        assertEquals("apple", key(5));
        // one file on the memory card, reopened to go backwards
        IndexedDataFile examples = new IndexedDataFile("file:///b/MemoDict/dict.dat", false, false);
        // One record per headword, 36 in all.
        assertEquals(36, examples.totalSize);
        assertEquals("Please water the flowers every morning.", examples.readString(35));
        assertEquals("They had to abandon the car in the deep snow.", examples.readString(0));
        assertEquals("It takes courage to tell the truth.", examples.readString(13));
        assertEquals("Two students were absent from class today.", examples.readString(3));
        IndexedDataFile voice = new IndexedDataFile("file:///b/MemoDict/voice.dat", false, false);
        // 26 letter clips, then two clips per headword: the word at 26 + 2w and its meaning at 27
        // + 2w. Record 27 is the first word's meaning clip, in AMR, and record 0 a WAV letter
        // clip; the two formats' file headers are checked.
        assertEquals(26 + 2 * 36, voice.totalSize);
        byte[] amr = voice.readBytes(27);
        assertEquals("#!AMR\n", new String(amr, 0, 6));
        assertEquals("RIFF", new String(voice.readBytes(0), 0, 4));
    }

    private static int findHeadword(String key) {
        // Search mode 1 is headword search; the position found is read from the scroll position.
        MemoDictMIDlet.setSearchMode(1);
        MemoDictMIDlet.setSearchCancelled(false);
        words().search(key);
        return MemoDictMIDlet.getScrollPos();
    }

    @Test
    public void headwordSearchFindsExactNextAndLast() {
        assertEquals(32, findHeadword("river"));
        assertEquals(8, findHeadword("benefit"));
        // A missing key gives the next headword after where it would sort; "zzz" gives the last,
        // 35.
        assertEquals(11, findHeadword("bz"));
        assertEquals(0, findHeadword("a"));
        assertEquals(35, findHeadword("zzz"));
    }

    @Test
    public void meaningSearchFindsEachMatchFromTheStart() {
        // Search mode 2 matches meanings from matchIndex on. 勇 occurs at 10 and 13; starting at 14
        // finds none, so the start is -1.
        MemoDictMIDlet.setSearchMode(2);
        MemoDictMIDlet.setSearchCancelled(false);
        MemoDictMIDlet.setMatchIndex(0);
        words().search("勇");
        assertEquals(10, MemoDictMIDlet.getSearchStart());
        MemoDictMIDlet.setMatchIndex(11);
        words().search("勇");
        assertEquals(13, MemoDictMIDlet.getSearchStart());
        MemoDictMIDlet.setMatchIndex(14);
        words().search("勇");
        assertEquals(-1, MemoDictMIDlet.getSearchStart());
    }

    @Test
    public void moveNextAndPrevKeepToTheWordBookAndSkipMasteredWords() {
        MemoDictMIDlet.setMode(2);
        MemoDictMIDlet.setDictNumber(4); // 考研: abandon accept chaos elaborate hypothesis ubiquitous
        MemoDictMIDlet.setGroupMask(MemoDictMIDlet.groupMask());
        flags[12] = 5; // chaos is mastered
        words().setPosition(4);
        MemoDictMIDlet.setWordPosition(1);
        // moveNext and movePrev return false when they moved and true when no word is left. From
        // accept (4), next skips chaos (12), which flags marks as level 5, and lands on elaborate
        // (17).
        assertFalse(words().moveNext());
        assertEquals(17, words().currentIndex());
        assertFalse(words().movePrev());
        assertEquals(4, words().currentIndex());
        assertFalse(words().movePrev());
        assertEquals(0, words().currentIndex());
        assertTrue("no word before the first", words().movePrev());
        assertEquals(0, words().currentIndex());
        words().setPosition(34);
        assertTrue("no word after the last", words().moveNext());

        // review steps only through words marked due, wrapping round
        MemoDictMIDlet.setMode(3);
        // In mode 3 only bytes with bit 7 set count. From 3, next goes to 30 and then wraps to 3,
        // and prev from 3 wraps to 30.
        flags[3] = (byte) 0x89;
        flags[30] = (byte) 0x8a;
        words().setPosition(3);
        assertFalse(words().moveNext());
        assertEquals(30, words().currentIndex());
        assertFalse(words().moveNext());
        assertEquals(3, words().currentIndex());
        assertFalse(words().movePrev());
        assertEquals(30, words().currentIndex());
    }

    @Test
    public void groupMaskPicksOneWordBookOrAll() {
        // Code 0 selects all seven books, code c from 1 to 7 the single bit 1 << (c - 1), and code
        // 8 no book.
        int[] masks = { 0x7f, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x00 };
        for (int code = 0; code < masks.length; code++) {
            MemoDictMIDlet.setDictNumber(code);
            assertEquals(masks[code], MemoDictMIDlet.groupMask());
        }
    }

    @Test
    public void recountWordsAndBuildWordIndexFollowTheWordBook() {
        MemoDictMIDlet.setDictNumber(7); // GRE: chaos elaborate hypothesis meticulous ubiquitous
        MemoDictMIDlet.setGroupMask(MemoDictMIDlet.groupMask());
        int size = MemoDictMIDlet.getGroupSize();
        MemoDictMIDlet.setGroupSize(2);
        flags[12] = 3;
        flags[26] = (byte) 0x8d; // level 5, due
        flags[27] = 4; // mother is not a GRE word
        flags[34] = 7; // a level above 5 counts as 0
        try {
            Phone.midlet.recountWords();
            // Five GRE words with group size 2 make three groups, the last holding one word. Level
            // counts: 17, 21 and 34 at level 0 (34's 7 counts as 0), 12 at level 3 and 26 at level
            // 5.
            assertEquals(5, MemoDictMIDlet.getWordCount());
            assertEquals(3, MemoDictMIDlet.getGroupCount());
            assertArrayEquals(new int[] { 3, 0, 0, 1, 0, 1 }, MemoDictMIDlet.getLevelCounts());
            assertEquals(16, MemoDictMIDlet.getScore());
            assertArrayEquals(new short[] { 12, 17, 21, 26, 34 }, Phone.midlet.buildWordIndex());
        } finally {
            // The group size is shared MIDlet state, and reset does not restore it.
            MemoDictMIDlet.setGroupSize(size);
        }
    }

    /**
     * Puts the last study date days before startDate, then calls the private applyDecay, so it
     * ages every word by exactly days days.
     */
    private static void applyDecay(int days) throws Exception {
        Field start = MemoDictMIDlet.class.getDeclaredField("startDate");
        Field last = MemoDictMIDlet.class.getDeclaredField("lastStudyDate");
        start.setAccessible(true);
        last.setAccessible(true);
        long now = ((Date) start.get(Phone.midlet)).getTime();
        last.set(Phone.midlet, new Date(now - days * 86400000L));
        Method decay = MemoDictMIDlet.class.getDeclaredMethod("applyDecay");
        decay.setAccessible(true);
        decay.invoke(Phone.midlet);
    }

    @Test
    public void applyDecayAgesDayCountsAndMarksDueWords() throws Exception {
        // due days start as 1, 2, 4, 8 and 15
        flags[0] = 0x0a; // day 1, level 2
        flags[1] = 0x3b; // day 7, level 3
        flags[2] = 0x7c; // day 15 stays 15
        flags[3] = 0x03; // no day count: never due
        flags[4] = 0x0d; // day 1, level 5: mastered words are not aged
        flags[5] = 0x08; // day 1, level 0: nor are new ones
        int due = MemoDictMIDlet.getReviewCount();
        applyDecay(0);
        assertEquals(0x0a, flags[0]);
        applyDecay(1);
        // Aging moves day 1 to 2, day 7 to 8 and keeps day 15, each a due day, so each gets bit 7.
        // 0x0a becomes 0x80 | 2 << 3 | 2 = 0x92, and three more words are due.
        assertEquals((byte) 0x92, flags[0]); // day 2
        assertEquals((byte) 0xc3, flags[1]); // day 8
        assertEquals((byte) 0xfc, flags[2]);
        assertEquals(0x03, flags[3]);
        assertEquals(0x0d, flags[4]);
        assertEquals(0x08, flags[5]);
        assertEquals(due + 3, MemoDictMIDlet.getReviewCount());
        // after three days away the days following each due day are due too: 1-6, 8-10, 15
        flags[0] = 0x0a;
        flags[1] = 0x19; // day 3, level 1
        flags[2] = 0x5c; // day 11, level 4
        flags[3] = 0x3c; // day 7, level 4
        // Worked: 0x19 is day 3, level 1. Three days on it is day 6, inside 1-6, so it becomes
        // 0x80 | 6 << 3 | 1 = 0xb1. Day 11 becomes 14, outside every range, so 0x74 has no mark.
        applyDecay(3);
        assertEquals((byte) 0xa2, flags[0]); // day 4
        assertEquals((byte) 0xb1, flags[1]); // day 6
        assertEquals(0x74, flags[2]); // day 14, not due
        assertEquals((byte) 0xd4, flags[3]); // day 10
    }

    /** Text whose characters, measured one by one as TextCell does, are width pixels wide. */
    private static String textOfWidth(javax.microedition.lcdui.Font font, int width) {
        // Looks for n copies of a followed by copies of b whose widths add up to exactly width.
        // With n = 0 the text is all b's; if no pair of letters fits, it throws.
        for (char a = 'a'; a <= 'z'; a++) {
            for (char b = 'a'; b <= 'z'; b++) {
                for (int n = 0; n * font.charWidth(a) <= width; n++) {
                    int rest = width - n * font.charWidth(a);
                    if (rest % font.charWidth(b) == 0) {
                        char[] text = new char[n + rest / font.charWidth(b)];
                        Arrays.fill(text, b);
                        Arrays.fill(text, 0, n, a);
                        return new String(text);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no text of width " + width);
    }

    @Test
    public void rowsAreAsTallAsTheLinesTheirTextIsDrawnOn() {
        // The label text one pixel narrower stays on one line, so wrapping starts exactly at
        // innerWidth - 12.
        ItemList list = new ItemList("", MemoDictMIDlet.getOffscreenGraphics(), 0, 0, 176, 200, 16, 0, 0);
        // text is drawn from one pixel in; a header is indented 2 more, so innerWidth - 2 wraps
        assertEquals(2 * list.rowHeight, list.addButton(textOfWidth(list.font, list.innerWidth - 2)).height);
        // a label's two check marks and their gap take 12 pixels more
        assertEquals(2 * list.rowHeight, list.addLabel(textOfWidth(list.font, list.innerWidth - 12), 0x72).height);
        assertEquals(list.rowHeight, list.addLabel(textOfWidth(list.font, list.innerWidth - 13), 0x72).height);
    }

    @Test
    public void collectReviewWordsFollowsTheTickedFilters() {
        flags[2] = (byte) 0x8a; // day 1, level 2, due
        flags[5] = 0x0b; // day 1, level 3
        flags[9] = 0x7d; // day 15, level 5
        flags[11] = 0x21; // day 4, level 1
        // These are the MIDlet's own filter arrays: the day filter is indexed by day count and the
        // level filter by level.
        boolean[] days = MemoDictMIDlet.getDayFilter();
        boolean[] levels = MemoDictMIDlet.getLevelFilter();
        Arrays.fill(days, false);
        Arrays.fill(levels, false);
        days[15] = true;
        levels[1] = true;
        Phone.midlet.rebuildReviewList();
        // Day 15 picks word 9 and level 1 picks word 11. Word 5 matches neither, and word 2 loses
        // the due mark it had. The review starts at 9, the first due word.
        assertEquals(2, MemoDictMIDlet.getReviewCount());
        assertEquals(9, MemoDictMIDlet.getReviewWord());
        assertTrue(flags[9] < 0 && flags[11] < 0);
        assertEquals("an unticked word loses its mark", 0x0a, flags[2]);
        assertEquals(0x0b, flags[5]);
        Arrays.fill(days, false);
        Arrays.fill(levels, false);
        Phone.midlet.rebuildReviewList();
        assertEquals(0, MemoDictMIDlet.getReviewCount());
        // With nothing ticked no word is due, yet the current review word is left at 9.
        assertEquals(9, MemoDictMIDlet.getReviewWord());
    }

    @Test
    public void changeDirectoryGoesIntoAndUpFolders() {
        MemoDictMIDlet.setCurrentDir(Phone.midlet, "/");
        // ".." at the root stays at "/". A folder name is appended with no leading slash, and ".."
        // drops the last folder.
        Phone.midlet.changeDirectory("..");
        assertEquals("/", MemoDictMIDlet.getCurrentDir(Phone.midlet));
        Phone.midlet.changeDirectory("b/");
        assertEquals("b/", MemoDictMIDlet.getCurrentDir(Phone.midlet));
        Phone.midlet.changeDirectory("MemoDict/");
        assertEquals("b/MemoDict/", MemoDictMIDlet.getCurrentDir(Phone.midlet));
        // Inside a folder the list starts with a ".." row; at the root it shows only the card's
        // folders, here b/.
        assertEquals("..\n", Phone.text(MemoDictMIDlet.getDirectoryList()).substring(0, 3));
        Phone.midlet.changeDirectory("..");
        assertEquals("b/", MemoDictMIDlet.getCurrentDir(Phone.midlet));
        Phone.midlet.changeDirectory("..");
        assertEquals("/", MemoDictMIDlet.getCurrentDir(Phone.midlet));
        assertEquals("b/\n", Phone.text(MemoDictMIDlet.getDirectoryList()));
        // reset does not restore the current list, so the main list is put back by hand.
        MemoDictMIDlet.setCurrentList(MemoDictMIDlet.getMainList());
    }
}
