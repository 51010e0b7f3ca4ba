/*
 * Drives the review screen on the running phone in one test, since each step relies on the levels
 * and settings the step before left. It checks the empty review, memorizes three words, builds a
 * review list from ticked level rows, and answers every word off it. It then keeps review's
 * settings apart from memorize's and rebuilds the list from the recent-words row.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** 复习词汇 (mode 3): the empty review, 选择复习 with its counts, answering the review list. */
public class ReviewTest extends OnPhone {

    @Test
    public void reviewsTheTickedWordsAndTakesEachOffTheList() throws Exception {
        // Main-list row 2 enters review; with no word studied yet, nothing is due.
        Phone.choose(2);
        assertEquals(3, MemoDictMIDlet.getMode());
        assertEquals(0, MemoDictMIDlet.getReviewCount());
        Phone.press(Phone.RIGHT_SOFT);

        // memorize: ability to level 1, able to level 2, absent stays at 0 but is seen
        Phone.choose(1);
        Phone.press('3');
        Phone.select();
        Phone.press('3', '3');
        Phone.select();
        Phone.press('1');
        Phone.press(Phone.RIGHT_SOFT);

        // The filter counts below follow from the memorizing above: one word at level 1, one at
        // level 2, and all three under 最近新学的词.
        Phone.choose(2);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("选择复习\n浏览设置\n", Phone.text(MemoDictMIDlet.getMenu()));
        Phone.choose(0);
        ItemList filter = MemoDictMIDlet.getCurrentList();
        assertEquals("根据遗忘曲线复习\n最近新学的词(3)\n已到时间的词(0)\n总记不住的词(0)\n选择熟悉程度复习\n"
                + "1级初学的词(1)\n2级见过的词(1)\n3级模糊的词(0)\n4级认识的词(0)\n5级掌握的词(0)\n", Phone.text(filter));
        Phone.choose(MemoDictMIDlet.getLevelFilterItem()); // 1级
        Phone.choose(MemoDictMIDlet.getLevelFilterItem() + 1); // 2级
        Phone.press(Phone.RIGHT_SOFT);
        // The right soft key closes the filter list and builds the review list from the two ticked
        // level rows. It then shows the first of them, ability.
        assertNull(MemoDictMIDlet.getCurrentList());
        assertEquals(2, MemoDictMIDlet.getReviewCount());
        assertTrue(Phone.wordPage().startsWith("ability\n"));

        // The first select turns to the meaning, awaited for up to three seconds; the second
        // answers ability and moves on to able.
        Phone.select();
        assertTrue(Phone.await(() -> Phone.wordPage().contains("n. 能力；才能"), 3000));
        Phone.select();
        assertEquals(1, MemoDictMIDlet.getReviewCount());
        assertTrue(Phone.wordPage().startsWith("able\n"));
        assertTrue("answered words leave the list", MemoDictMIDlet.getLevels(Phone.midlet)[1] > 0);
        Phone.select();
        Phone.select();
        assertEquals(0, MemoDictMIDlet.getReviewCount());

        // 浏览设置 in review sets review's own look-up, order and speed
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(1);
        // Each choice is an offset from its section's first row. Speed row +2 reads back as speed
        // 3. Memorize's look-up 0 and speed 2 must not change.
        Phone.choose(MemoDictMIDlet.getLookUpItem() + 3);
        Phone.choose(MemoDictMIDlet.getOrderItem() + 1);
        Phone.choose(MemoDictMIDlet.getSpeedItem() + 2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, MemoDictMIDlet.getReviewLookUp());
        assertEquals(1, MemoDictMIDlet.getReviewOrder());
        assertEquals(3, MemoDictMIDlet.getReviewSpeed());
        assertEquals(0, MemoDictMIDlet.getMemorizeLookUp());
        assertEquals(2, MemoDictMIDlet.getMemorizeSpeed());

        // with the filter's 最近新学的词 ticked, all three seen words are due again
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(0);
        // Ticking the day row brings back all three seen words, even the two just answered.
        Phone.choose(MemoDictMIDlet.getDayFilterItem());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, MemoDictMIDlet.getReviewCount());
    }
}
