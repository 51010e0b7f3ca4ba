/*
 * Tests for dictionary mode, driven through the Phone helper. Each test opens mode 1 from the main
 * list, presses keys, and reads the outcome back through MemoDictMIDlet's static getters. Look-ups
 * and entry pages fill in after the key press, so most checks poll with Phone.await under a time
 * limit instead of asserting at once. OnPhone gives the class one phone and returns it to the main
 * list after every test. A static setting that a test changes is put back in a finally block so
 * later tests see the default.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** 英汉词典 (mode 1): look-up while typing, the entry, example sentences, the search screen. */
public class DictionaryTest extends OnPhone {

    /**
     * Row 0 of the main list is the dictionary. Every test can start here because OnPhone returns
     * to the main list after each test.
     */
    private static void openDictionary() throws Exception {
        Phone.choose(0);
        assertEquals(1, MemoDictMIDlet.getMode());
        assertTrue(MemoDictMIDlet.isInputMode());
    }

    @Test
    public void lookUpWhileTyping() throws Exception {
        openDictionary();
        // The typing list follows the typed prefix, so after "ri" the selected row is river.
        Phone.type("ri");
        assertEquals("ri", MemoDictMIDlet.getInput().toString());
        assertEquals("river", Phone.selectedWord());
        // The input is cleared before the multi-tap check so that the check starts from an empty
        // field.
        Phone.press(Phone.STAR, Phone.STAR);
        assertEquals("", MemoDictMIDlet.getInput().toString());

        // multi-tap: 2 2 is "b", a pause commits it, then 6 6 6 is "o"
        Phone.press('2', '2');
        assertEquals("b", MemoDictMIDlet.getInput().toString());
        // The letter b is committed only after a pause, so the test waits for cycling to end
        // before it types o. The jump of the selection to book also lags behind the keys, so it is
        // awaited too.
        assertTrue(Phone.await(() -> !MemoDictMIDlet.isCycling(), 2000));
        Phone.press('6', '6', '6');
        assertEquals("bo", MemoDictMIDlet.getInput().toString());
        assertTrue(Phone.await(() -> "book".equals(Phone.selectedWord()), 2000));

        // the caret blinks
        boolean shown = MemoDictMIDlet.isCaretVisible();
        // The caret state is sampled once, and a change within two seconds with no key pressed
        // shows that it toggles on its own timer.
        assertTrue(Phone.await(() -> MemoDictMIDlet.isCaretVisible() != shown, 2000));

        ItemList list = MemoDictMIDlet.getInputList(Phone.midlet);
        Phone.down(1);
        assertEquals("brave", Phone.selectedWord());
        // RIGHT pages forward by the list's row count, and LEFT pages back. For example, with 8
        // rows and entry 40 on the top row, RIGHT shows 48 there and LEFT shows 40 again.
        int first = list.getValueField(0);
        Phone.press(Phone.game(Canvas.RIGHT));
        assertEquals(first + list.getItemCount(), list.getValueField(0));
        Phone.press(Phone.game(Canvas.LEFT));
        assertEquals(first, list.getValueField(0));
        // up past the top row scrolls the page back by one entry
        Phone.up(list.getSelectedIndex() + 1);
        assertEquals(first - 1, list.getValueField(0));
        assertEquals(0, list.getSelectedIndex());
    }

    @Test
    public void entryWithLevelsPhoneticMeaningBooksAndExample() throws Exception {
        openDictionary();
        Phone.type("abs");
        // Selecting a typed word leaves input mode. The page is filled after the key, so the test
        // waits for the example text.
        Phone.select();
        assertFalse(MemoDictMIDlet.isInputMode());
        assertTrue(Phone.await(() -> Phone.wordPage().contains("Two students"), 3000));
        String page = Phone.wordPage();
        // The expected page has the word line, then the phonetic in brackets, then one line per
        // meaning, then the word's levels in brackets, and the example as the last line.
        assertTrue(page, page.startsWith("absent\n["));
        assertTrue(page, page.contains("adj. 缺席的；不在场的\nv. 使缺席\n[高中 四级]\n"));
        assertTrue(page, page.endsWith("Two students were absent from class today.\n"));

        // In the entry view down and up step through the dictionary: absent, then accept, then two
        // steps back to able.
        Phone.down(1);
        assertTrue(Phone.await(() -> Phone.wordPage().startsWith("accept\n"), 3000));
        Phone.up(2);
        assertTrue(Phone.await(() -> Phone.wordPage().startsWith("able\n"), 3000));
        // Key 0 toggles expandedView between 1 and 0.
        Phone.press('0');
        assertEquals(1, MemoDictMIDlet.expandedView);
        Phone.press('0');
        assertEquals(0, MemoDictMIDlet.expandedView);

        // Select toggles between the entry and the typing list. RIGHT_SOFT steps back one level,
        // from the entry to typing and from typing to the main list in mode 0.
        Phone.select();
        assertTrue(MemoDictMIDlet.isInputMode());
        Phone.select();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(MemoDictMIDlet.isInputMode());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MemoDictMIDlet.getMode());
        assertSame(MemoDictMIDlet.getMainList(), MemoDictMIDlet.getCurrentList());
    }

    @Test
    public void noExampleWhenSwitchedOff() throws Exception {
        // The switch is static and outlives this test, so the finally block turns it back on for
        // the other tests on the shared phone.
        MemoDictMIDlet.setExampleOn(0);
        try {
            openDictionary();
            Phone.type("cat");
            Phone.select();
            // A missing text cannot be awaited, so a fixed wait gives the entry time to fill
            // before the test checks that sofa is absent.
            Thread.sleep(500);
            assertFalse(Phone.wordPage(), Phone.wordPage().contains("sofa"));
        } finally {
            MemoDictMIDlet.setExampleOn(1);
        }
    }

    private static ItemList openSearchScreen() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(0); // 查词, the menu's one row: 打开词典 has id 0, which hides it
        ItemList search = MemoDictMIDlet.getSearchList(Phone.midlet);
        // The search list must be the current list before the caller picks one of its rows.
        assertSame(search, MemoDictMIDlet.getCurrentList());
        return search;
    }

    private static void search(String word) throws Exception {
        ItemList search = openSearchScreen();
        // Choosing the search row opens a TextBox on the display. After the edit the row shows the
        // typed word, and RIGHT_SOFT runs the search.
        Phone.choose(MemoDictMIDlet.getSearchItem());
        assertSame(MemoDictMIDlet.getTextBox(), MemoDictMIDlet.getDisplay(Phone.midlet).getCurrent());
        Phone.editText(word);
        assertEquals(word, search.getText(MemoDictMIDlet.getSearchItem()));
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void searchScreenJumpsListsMeaningsAndKeepsHistory() throws Exception {
        openDictionary();
        // from an entry view the typing list comes back, on the page that starts at the word
        Phone.type("ri");
        Phone.select();
        Phone.down(1);
        assertTrue(Phone.await(() -> Phone.wordPage().startsWith("teacher\n"), 3000));
        // A search started from an entry view returns to the typing list, where no ItemList is
        // current. The page starts at the found word.
        search("nature");
        assertTrue(Phone.await(() -> "nature".equals(Phone.selectedWord()), 3000));
        assertTrue(MemoDictMIDlet.isInputMode());
        assertTrue(Phone.text(MemoDictMIDlet.getInputList(Phone.midlet)).startsWith("nature\nocean\n"));
        assertNull(MemoDictMIDlet.getCurrentList());
        search("zebra");
        // zebra is not listed, and the selection settles on water.
        assertTrue(Phone.await(() -> "water".equals(Phone.selectedWord()), 3000));

        // a leading '*' searches the meanings and lists word and meaning
        search("*勇");
        // The two results appear only after the search ends, so the count is awaited. Each row
        // holds the word followed by its meaning.
        assertTrue(Phone.await(() -> MemoDictMIDlet.getResultList(Phone.midlet).getItemCount() == 2, 5000));
        ItemList results = MemoDictMIDlet.getResultList(Phone.midlet);
        assertEquals("brave adj. 勇敢的", results.getText(0));
        assertEquals("courage n. 勇气；胆量", results.getText(1));
        assertSame(results, MemoDictMIDlet.getCurrentList());
        Phone.down(1);
        Phone.select();
        assertTrue(Phone.await(() -> Phone.wordPage().startsWith("courage\n"), 3000));
        // RIGHT_SOFT from an entry opened from the results goes back to the results, not to the
        // typing list.
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(results, MemoDictMIDlet.getCurrentList());

        ItemList screen = openSearchScreen();
        // History rows start at getHistoryStartItem with the newest search first. Choosing a row
        // copies its text into the search field.
        int history = MemoDictMIDlet.getHistoryStartItem();
        assertEquals("*勇", screen.getText(history));
        assertEquals("zebra", screen.getText(history + 1));
        assertEquals("nature", screen.getText(history + 2));
        Phone.choose(history + 2);
        assertEquals("nature", screen.getText(MemoDictMIDlet.getSearchItem()));
        // an empty field searches nothing and adds no history
        Phone.choose(MemoDictMIDlet.getSearchItem());
        Phone.editText("");
        // An empty search changes nothing: the history count stays at 3 and the typing list keeps
        // the same top entry.
        int shown = MemoDictMIDlet.getInputList(Phone.midlet).getValueField(0);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, MemoDictMIDlet.getHistoryCount());
        assertEquals(shown, MemoDictMIDlet.getInputList(Phone.midlet).getValueField(0));
        // 清除历史查询
        openSearchScreen();
        Phone.choose(MemoDictMIDlet.getSearchButtonItem());
        assertEquals(0, MemoDictMIDlet.getHistoryCount());
        // After the history is cleared, the screen has two rows: the prompt and the empty field.
        assertEquals("输入查询单词\n\n", Phone.text(MemoDictMIDlet.getCurrentList()));
    }
}
