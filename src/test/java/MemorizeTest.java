/*
 * Tests for word-book mode: stepping, levels, the menu and the browse modes. The methods run in
 * name order on one shared phone, so the word book, group size and position that one test leaves
 * are known to the next. A test that changes the browse settings sets 手动, 英-汉 and 正常 again at its
 * end. Helpers read the current word from the searcher's buffer and a word's level from the low
 * bits of its level byte. Timed behaviour, such as page filling and auto-browse, is checked with
 * Phone.await.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 学习词汇 (mode 2): stepping, levels, the menu, and the look-up modes 自动, 拼写 and 测试. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MemorizeTest extends OnPhone {

    /**
     * The current word is the first lenOf characters of the searcher's buffer.
     */
    private static String word() {
        DictSearcher words = MemoDictMIDlet.getWordSearcher(Phone.midlet);
        return new String(DictSearcher.bufferOf(words), 0, DictSearcher.lenOf(words));
    }

    private static int level(int word) {
        // The low three bits hold the level, and a set sign bit marks the word for review. For
        // example, (byte) 0x9c & 7 gives level 4, and the byte is negative.
        return MemoDictMIDlet.getLevels(Phone.midlet)[word] & 7;
    }

    /** 浏览设置: rows of look-up (手动 自动 拼写 测试), order (英-汉 汉-英), speed (快速 正常 慢速). */
    private static void browseSettings(int lookUp, int order, int speed) throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        // Menu row 2 is 浏览设置. Each group's rows start at its get…Item index, and the argument is
        // the offset within that group. RIGHT_SOFT then applies the choices.
        Phone.choose(2);
        Phone.choose(MemoDictMIDlet.getLookUpItem() + lookUp);
        Phone.choose(MemoDictMIDlet.getOrderItem() + order);
        Phone.choose(MemoDictMIDlet.getSpeedItem() + speed);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void a_stepsThroughTheWordBook() throws Exception {
        // Main list row 1 opens mode 2 on the 高中 book, which has 28 words in one group.
        Phone.choose(1);
        assertEquals(2, MemoDictMIDlet.getMode());
        assertEquals("高中", MemoDictMIDlet.getDictNames(Phone.midlet)[MemoDictMIDlet.getDictNumber()]);
        assertEquals(28, MemoDictMIDlet.getWordCount());
        assertEquals(1, MemoDictMIDlet.getGroupCount());
        // prompt side 英-汉: word and phonetic only
        assertTrue(MemoDictMIDlet.isPrompting());
        // On the 英-汉 prompt the page holds only the word line and the bracketed phonetic.
        assertTrue(Phone.wordPage(), Phone.wordPage().matches("ability\n\\[.+\\]\n"));
        // The first select reveals the meaning and the example. The second select moves on to the
        // next word, able, at position 1.
        Phone.select();
        assertFalse(MemoDictMIDlet.isPrompting());
        assertTrue(Phone.await(() -> Phone.wordPage().contains("n. 能力；才能\nShe has"), 3000));
        Phone.select();
        assertEquals("able", word());
        assertEquals(1, MemoDictMIDlet.getWordPosition());
        Phone.down(1); // down at the page's end goes on too
        assertEquals("absent", word());
        Phone.up(1);
        assertEquals("able", word());

        // With 汉-英, the two selects reveal able and then move to absent, whose prompt page lists
        // only its meanings.
        browseSettings(0, 1, 1); // 汉-英: the prompt is the meaning
        Phone.select();
        Phone.select();
        assertEquals("absent", word());
        assertEquals("adj. 缺席的；不在场的\nv. 使缺席\n", Phone.wordPage());
        browseSettings(0, 0, 1);
    }

    @Test
    public void b_levelsFollowKeys1And3() throws Exception {
        Phone.choose(1);
        // The index of the word shown is kept so that its level byte can be read directly.
        int w = MemoDictMIDlet.getWordSearcher(Phone.midlet).currentIndex();
        int score = MemoDictMIDlet.getScore();
        int zero = MemoDictMIDlet.getLevelCounts()[0];
        Phone.press('3');
        Phone.press('3');
        // Each press of 3 raises the level by one and adds 2 to the score: 0 to 2 adds 4. The word
        // also moves from the level-0 count to the level-2 count.
        assertEquals(2, level(w));
        assertEquals(score + 4, MemoDictMIDlet.getScore());
        assertEquals(zero - 1, MemoDictMIDlet.getLevelCounts()[0]);
        assertEquals(1, MemoDictMIDlet.getLevelCounts()[2]);
        assertTrue("marked for review", MemoDictMIDlet.getLevels(Phone.midlet)[w] < 0);
        // Key 1 lowers the level by one and takes back 2 points, from level 2 and score+4 to level
        // 1 and score+2.
        Phone.press('1');
        assertEquals(1, level(w));
        assertEquals(score + 2, MemoDictMIDlet.getScore());
        assertEquals(1, MemoDictMIDlet.getLevelCounts()[1]);
        assertEquals(0, MemoDictMIDlet.getLevelCounts()[2]);
        for (int i = 0; i < 6; i++) {
            Phone.press('3');
        }
        // Six presses from level 1 would pass 5, but the level stops at 5, so the score rises by
        // exactly 5 × 2 = 10.
        assertEquals(5, level(w));
        assertEquals(score + 10, MemoDictMIDlet.getScore());
        for (int i = 0; i < 6; i++) {
            Phone.press('1');
        }
        // Six presses of 1 from level 5 stop at 0, and the score falls back to its starting value.
        assertEquals(0, level(w));
        assertEquals(score, MemoDictMIDlet.getScore());
    }

    /** 选择词库: ticks word book row book (-1 keeps the tick) and types the group size. */
    private static void wordBook(int book, String size) throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        // Menu row 0 is 选择词库. A book row is ticked at getDictItem plus the book's offset. The
        // group size is typed into the row at getGroupSizeItem, and RIGHT_SOFT applies it.
        Phone.choose(0);
        if (book >= 0) {
            Phone.choose(MemoDictMIDlet.getDictItem() + book);
        }
        Phone.choose(MemoDictMIDlet.getGroupSizeItem());
        Phone.editText(size);
        Phone.press(Phone.RIGHT_SOFT);
    }

    /** The new word is asked first (word and phonetic), and revealed shows its own example. */
    private static void askedThenRevealedWith(String example) throws Exception {
        assertTrue(MemoDictMIDlet.isPrompting());
        // The page must be only the current word and its phonetic before the select reveals the
        // rest.
        assertTrue(Phone.wordPage(), Phone.wordPage().matches(word() + "\n\\[.+\\]\n"));
        Phone.select();
        assertTrue(Phone.wordPage(), Phone.await(() -> Phone.wordPage().contains(example), 3000));
    }

    @Test
    public void c_menuChoosesWordBookGroupAndShowsStatistics() throws Exception {
        Phone.choose(1);
        Phone.press(Phone.LEFT_SOFT);
        // LEFT_SOFT opens the menu and pressing it again closes it.
        assertEquals("选择词库\n指定分组\n浏览设置\n统计信息\n", Phone.text(MemoDictMIDlet.getMenu()));
        Phone.press(Phone.LEFT_SOFT);
        Phone.select(); // the word before the change is revealed, with its example
        assertTrue(Phone.await(() -> MemoDictMIDlet.getWordNote().length() > 0, 3000));
        // Book row 2 is dictionary number 3. Its 7 words in groups of 5 make 2 groups, and the
        // position resets to 0 at benefit.
        wordBook(2, "5"); // 六级
        assertEquals(3, MemoDictMIDlet.getDictNumber());
        assertEquals(7, MemoDictMIDlet.getWordCount());
        assertEquals(2, MemoDictMIDlet.getGroupCount());
        assertEquals(0, MemoDictMIDlet.getWordPosition());
        assertEquals("benefit", word());
        askedThenRevealedWith("Regular exercise");

        Phone.press(Phone.LEFT_SOFT);
        // 指定分组 lists one row per group. Choosing List 2 jumps to position 5, the start of the
        // second group (1 × 5).
        Phone.choose(1);
        assertEquals("List 1\nList 2\n", Phone.text(MemoDictMIDlet.getCurrentList()));
        Phone.choose(1);
        assertEquals(5, MemoDictMIDlet.getWordPosition());
        assertEquals("meticulous", word());
        askedThenRevealedWith("He keeps meticulous");

        // text that is not a number keeps the size; a group size of 0 becomes 1; an empty one keeps it
        wordBook(-1, "7x");
        assertEquals(5, MemoDictMIDlet.getGroupSize());
        wordBook(-1, "0");
        assertEquals(1, MemoDictMIDlet.getGroupSize());
        assertEquals(7, MemoDictMIDlet.getGroupCount());
        // An empty size keeps 1, so the 28 words of 高中 make 28 groups, starting again at ability.
        wordBook(0, ""); // 高中
        assertEquals(1, MemoDictMIDlet.getGroupSize());
        assertEquals(28, MemoDictMIDlet.getGroupCount());
        assertEquals("ability", word());

        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(3);
        String stats = Phone.text(MemoDictMIDlet.getCurrentList());
        // All 28 words are at level 0 here, since test b brought its word back to 0.
        assertTrue(stats, stats.startsWith("高中总词汇: 28\n记忆熟悉程度\n 0级(生词): 28\n 1级(初学): 0\n"));
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(MemoDictMIDlet.getCurrentList());
        // A size of 100 puts the whole book back in one group for the later tests.
        wordBook(-1, "100");
        assertEquals(1, MemoDictMIDlet.getGroupCount());
    }

    private static void tap(int x, int y) throws InterruptedException {
        Phone.canvas.pointerPressed(x, y);
        Phone.canvas.pointerReleased(x, y);
        // Touch sends press and release at one point, then waits for the phone to settle.
        Phone.settle();
    }

    @Test
    public void d_autoBrowseAdvancesStopsInMenuAndResumes() throws Exception {
        Phone.choose(1);
        browseSettings(1, 0, 0); // 自动, 快速
        assertEquals(1, MemoDictMIDlet.getMemorizeLookUp());
        int start = MemoDictMIDlet.getWordPosition();
        // With 自动 and 快速 the position must advance by at least two words without any key.
        assertTrue(Phone.await(() -> MemoDictMIDlet.getWordPosition() >= start + 2, 15000));
        // by touch, which has no key release: the menu, 浏览设置, back with the right half of
        // the bottom bar, and the menu again
        int bar = MemoDictMIDlet.getBottomBarY() + 1, left = MemoDictMIDlet.getBottomBarX() + 1;
        tap(left, bar);
        ItemList menu = MemoDictMIDlet.getMenu();
        // The tap lands two and a half rows below innerTop, corrected for scrolling, which is the
        // middle of row 2 (浏览设置). For example, with 20-pixel rows it lands 50 pixels down.
        tap(menu.innerLeft + 5, menu.innerTop + menu.rowHeight * 5 / 2 - menu.scrollOffset);
        assertSame(MemoDictMIDlet.getSpeedList(), MemoDictMIDlet.getCurrentList());
        // A tap three pixels inside the right end of the bar goes back, and the next left tap
        // reopens the menu.
        tap(left + MemoDictMIDlet.getBottomBarWidth() - 3, bar);
        tap(left, bar);
        assertTrue(MemoDictMIDlet.isMenuShown());
        int stopped = MemoDictMIDlet.getWordPosition();
        boolean prompting = MemoDictMIDlet.isPrompting();
        // While the menu is shown, neither the position nor the prompt state changes over five
        // seconds.
        Thread.sleep(5000); // longer than a clip, which auto-browse waits for
        assertEquals(stopped, MemoDictMIDlet.getWordPosition());
        assertEquals(prompting, MemoDictMIDlet.isPrompting());
        Phone.press(Phone.LEFT_SOFT); // closing the menu resumes
        assertTrue(Phone.await(() -> MemoDictMIDlet.getWordPosition() > stopped, 15000));
        browseSettings(0, 0, 1);
        // Switching back to 手动 leaves no repeat task behind.
        assertNull(MemoDictMIDlet.getRepeatTask(Phone.midlet));
    }

    @Test
    public void e_spellingUncoversRightLettersOnly() throws Exception {
        Phone.choose(1);
        browseSettings(2, 0, 1); // 拼写
        Phone.press(Phone.LEFT_SOFT);
        // 指定分组 row 0 is List 1, which returns to the first word, ability. The select then starts
        // spelling with no letters uncovered.
        Phone.choose(1);
        Phone.choose(0); // back to the first word: ability
        Phone.select();
        assertEquals(0, MemoDictMIDlet.getSpelledCount());
        assertEquals("ability", word());
        // A letter that is not next in the word uncovers nothing.
        Phone.press('x');
        assertEquals(0, MemoDictMIDlet.getSpelledCount());
        Phone.press('a');
        assertEquals(1, MemoDictMIDlet.getSpelledCount());
        // A digit counts when the letter needed is on that key. b is on 2 and counts; i is not on
        // 3 and does not.
        Phone.press('2'); // 'b' is on key 2
        assertEquals(2, MemoDictMIDlet.getSpelledCount());
        Phone.press('3'); // 'i' is not on key 3
        assertEquals(2, MemoDictMIDlet.getSpelledCount());
        Phone.press('4', 'l', 'i', 't', 'y');
        // 4 covers i, and then l, i, t, y complete all 7 letters of ability.
        assertEquals(7, MemoDictMIDlet.getSpelledCount());
        browseSettings(0, 0, 1);
    }

    @Test
    public void f_testModeAnswers() throws Exception {
        Phone.choose(1);
        browseSettings(3, 0, 1); // 测试
        ItemList page = MemoDictMIDlet.getWordPage(Phone.midlet);
        // Test mode adds four answer rows to the word page, starting at getAnswerStartLine.
        int first = MemoDictMIDlet.getAnswerStartLine();
        int right = MemoDictMIDlet.getCorrectAnswer();
        assertEquals(first + 4, page.getItemCount());
        assertEquals(MemoDictMIDlet.getWordSearcher(Phone.midlet).currentIndex(), MemoDictMIDlet.getAnswerWords()[right]);
        DictSearcher words = MemoDictMIDlet.getWordSearcher(Phone.midlet);
        // The right row shows the third field of the current entry, cut from the searcher's
        // buffer.
        assertEquals(new String(DictSearcher.bufferOf(words), DictSearcher.thirdStartOf(words),
                DictSearcher.thirdLenOf(words)), page.getText(first + right));
        // The wrong row is the next answer row, wrapping at 4: if right is 3, wrong is 0.
        int wrong = (right + 1) % 4;
        String meaning = page.getText(first + wrong);
        // A wrong choice keeps the prompt open and replaces that row's text with the matching
        // entry of getAnswerTexts. A right choice ends the prompt.
        Phone.choose(first + wrong);
        assertTrue(MemoDictMIDlet.isPrompting());
        String flipped = MemoDictMIDlet.getWordPage(Phone.midlet).getText(first + wrong);
        assertNotEquals(meaning, flipped);
        assertEquals(MemoDictMIDlet.getAnswerTexts()[wrong], flipped);
        Phone.choose(first + right);
        assertFalse(MemoDictMIDlet.isPrompting());
        browseSettings(0, 0, 1);
    }
}
