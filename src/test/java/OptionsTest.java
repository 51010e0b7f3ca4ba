/*
 * Tests for the options screen, the data-folder browser and the about screens. The methods run in
 * name order because test a applies the color scheme and a volume of 40, and tests b and c check
 * that those values stay. The class starts its own phone on a memory card with a second MemoDict
 * folder, so the browser has a valid and an invalid target. Options are applied together only by
 * RIGHT_SOFT, and LEFT_SOFT leaves without applying them. The browser rebuilds its list for each
 * folder, so each step waits for a new list object.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 软件设置 (mode 5), 设置文件目录 and 关于软件 (mode 6). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest extends OnPhone {

    /** Hides OnPhone's start: this phone's memory card has a second MemoDict folder. */
    @BeforeClass
    public static void startPhone() throws Exception {
        // The class starts its phone on a fresh home that also holds b/Other/MemoDict, so the
        // browser test has a second folder that it can select.
        File home = Phone.newHome();
        new File(home, ".microemulator/filesystem/b/Other/MemoDict").mkdirs();
        Phone.start(home);
    }

    private static ItemList options() throws Exception {
        // Main list row 3 opens the options in mode 5.
        Phone.choose(3);
        assertEquals(5, MemoDictMIDlet.getMode());
        return MemoDictMIDlet.getOptionList();
    }

    @Test
    public void a_optionsAppliedTogetherWithTheRightSoftKey() throws Exception {
        // The main list and the font height are kept so the test can later prove that the screens
        // were rebuilt and that the font shrank.
        ItemList main = MemoDictMIDlet.getMainList();
        int height = MemoDictMIDlet.getFont().getHeight();
        options();
        Phone.choose(MemoDictMIDlet.getColorSchemeItem() + 2); // 夜间
        Phone.choose(MemoDictMIDlet.getFontSizeItem() + 2); // 小字体
        Phone.choose(MemoDictMIDlet.getBacklightItem());
        Phone.choose(MemoDictMIDlet.getSoundItem() + 1); // 自动朗读单词 off
        Phone.choose(MemoDictMIDlet.getSoundItem() + 3); // 自动拼读 on
        Phone.choose(MemoDictMIDlet.getVolumeItem());
        Phone.editText("40");
        Phone.choose(MemoDictMIDlet.getExampleItem()); // 显示例句 off
        // RIGHT_SOFT applies every choice at once and returns to the main list in mode 0.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MemoDictMIDlet.getMode());
        assertEquals(2, MemoDictMIDlet.getColorScheme());
        assertEquals(2, MemoDictMIDlet.getFontSize());
        assertTrue(MemoDictMIDlet.getFont().getHeight() < height);
        assertNotSame("the screens are rebuilt", main, MemoDictMIDlet.getMainList());
        assertSame(MemoDictMIDlet.getMainList(), MemoDictMIDlet.getCurrentList());
        assertEquals(1, MemoDictMIDlet.getSoundEnabled());
        assertEquals(0, MemoDictMIDlet.getAutoReadWord());
        assertEquals(1, MemoDictMIDlet.getAutoSpell());
        assertEquals(40, MemoDictMIDlet.volume);
        assertEquals(0, MemoDictMIDlet.getExampleOn());
        // Reopening the options shows the applied values: the backlight ticked, examples unticked
        // and the volume text 40.
        ItemList shown = options();
        assertTrue(shown.isChecked(MemoDictMIDlet.getBacklightItem()));
        assertFalse(shown.isChecked(MemoDictMIDlet.getExampleItem()));
        assertEquals("40", shown.getText(MemoDictMIDlet.getVolumeItem()));
    }

    @Test
    public void b_volumeOutsideTheRangeOrEmptyKeepsTheOldOne() throws Exception {
        options();
        Phone.choose(MemoDictMIDlet.getVolumeItem());
        // A volume of 150 is outside the range, so it is ignored and 40 stays.
        Phone.editText("150");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(40, MemoDictMIDlet.volume);
        options();
        Phone.choose(MemoDictMIDlet.getVolumeItem());
        Phone.editText("");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(40, MemoDictMIDlet.volume);
        options();
        Phone.choose(MemoDictMIDlet.getVolumeItem());
        // "4o" is not a number. It still returns to mode 0, and the volume stays 40.
        Phone.editText("4o");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MemoDictMIDlet.getMode());
        assertEquals(40, MemoDictMIDlet.volume);
    }

    @Test
    public void c_leftSoftKeyLeavesWithoutApplying() throws Exception {
        options();
        Phone.choose(MemoDictMIDlet.getColorSchemeItem());
        Phone.choose(MemoDictMIDlet.getVolumeItem());
        Phone.editText("90");
        // LEFT_SOFT drops both changes: the color scheme stays 2, as set by test a, and the volume
        // stays 40.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, MemoDictMIDlet.getMode());
        assertEquals(2, MemoDictMIDlet.getColorScheme());
        assertEquals(40, MemoDictMIDlet.volume);
    }

    private static ItemList folder() {
        return MemoDictMIDlet.getDirectoryList();
    }

    private static void enter(String name) throws Exception {
        ItemList list = folder();
        String before = list.getTitle();
        // The row is the last one whose text equals name. If no row matches, the row count is
        // chosen, which is past the end.
        int row = list.getItemCount();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getText(i).equals(name)) {
                row = i;
            }
        }
        Phone.choose(row);
        // Entering a folder builds a new list with a new title, so the helper waits for both
        // changes.
        assertTrue(Phone.await(() -> folder() != list && !before.equals(folder().getTitle()), 3000));
    }

    @Test
    public void d_dataFolderIsSetOnlyInsideMemoDict() throws Exception {
        options();
        Phone.choose(MemoDictMIDlet.getSwitchDictItem());
        // The browser list appears after a delay and must become the current list.
        assertTrue(Phone.await(() -> folder() != null && folder() == MemoDictMIDlet.getCurrentList(), 3000));
        // The browser starts at the root, where only b/ is listed.
        assertEquals("/", folder().getTitle());
        assertEquals("b/\n", Phone.text(folder()));
        enter("b/");
        assertEquals("..\nMemoDict/\nOther/\n", Phone.text(folder()));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("请进入MemoDict目录进行设置", MemoDictMIDlet.getAlert(Phone.midlet).getString());
        assertEquals("file:///b/MemoDict/", MemoDictMIDlet.getBasePath(Phone.midlet));
        assertSame(MemoDictMIDlet.getOptionList(), MemoDictMIDlet.getCurrentList());

        Phone.choose(MemoDictMIDlet.getSwitchDictItem());
        // Opened again, the browser starts in b/, where the last browse ended.
        assertTrue(Phone.await(() -> "b/".equals(folder().getTitle()), 3000));
        enter("Other/");
        enter("MemoDict/");
        assertEquals("b/Other/MemoDict/", folder().getTitle());
        Phone.press(Phone.RIGHT_SOFT);
        // Confirming inside b/Other/MemoDict/ succeeds and sets the base path to that folder.
        assertEquals("设置MemoDict目录成功!", MemoDictMIDlet.getAlert(Phone.midlet).getString());
        assertEquals("file:///b/Other/MemoDict/", MemoDictMIDlet.getBasePath(Phone.midlet));

        Phone.choose(MemoDictMIDlet.getSwitchDictItem());
        assertTrue(Phone.await(() -> "b/Other/MemoDict/".equals(folder().getTitle()), 3000));
        // Going up twice leads from b/Other/MemoDict/ to b/. Entering MemoDict/ there sets the
        // first folder again, and LEFT_SOFT then leaves without applying the other options.
        enter("..");
        enter("..");
        enter("MemoDict/");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("file:///b/MemoDict/", MemoDictMIDlet.getBasePath(Phone.midlet));
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void e_aboutHelpAndSystemInformation() throws Exception {
        // Main list row 4 is mode 6, whose menu offers help, system information and about.
        Phone.choose(4);
        assertEquals(6, MemoDictMIDlet.getMode());
        assertTrue(Phone.text(MemoDictMIDlet.getCurrentList()).startsWith("记忆宝背单词\n版本: 0.6.5\n"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("帮助\n系统信息\n关于\n", Phone.text(MemoDictMIDlet.getMenu()));
        Phone.choose(0);
        assertTrue(Phone.text(MemoDictMIDlet.getCurrentList()).startsWith("欢迎使用记忆宝背单词\n[按键说明]\n1键 -- 单词降级\n"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(1);
        String info = Phone.text(MemoDictMIDlet.getCurrentList());
        // System information gives the file and media versions, three memory numbers, and a line
        // for each audio type.
        assertTrue(info, info.matches("(?s)文件版本: 1\\.0\n媒体版本: .*\n可用内存:\\d+\n剩余内存:\\d+\n剩余数据库空间:\\d+\n"
                + "audio/amr:  file \naudio/mp3:  file \n"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(2);
        assertTrue(Phone.text(MemoDictMIDlet.getCurrentList()).startsWith("记忆宝背单词\n"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, MemoDictMIDlet.getMode());
    }
}
