import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sound through the phone-audio stand-in: word and meaning clips, replay, letters, quiz sounds. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends OnPhone {

    private static ByteBuffer voice;

    @BeforeClass
    public static void readVoiceFile() throws Exception {
        voice = ByteBuffer.wrap(Files.readAllBytes(Paths.get(Phone.home().getPath(),
                ".microemulator/filesystem/b/MemoDict/voice.dat"))).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** End of voice.dat's block n, counted from the end of the header; 0 for n = -1. */
    private static int blockEnd(int n) {
        // Block end offsets are little-endian ints in an 8-byte-per-block table starting at byte
        // 16, taken from each entry's second int.
        return n < 0 ? 0 : voice.getInt(16 + 8 * n + 4);
    }

    /** Size of voice.dat's clip n: one clip a block, each block a 4-byte table and the clip. */
    private static int clip(int n) {
        // Worked: clip 0 is blockEnd(0) - 0 - 4, its block without the 4-byte table.
        return blockEnd(n) - blockEnd(n - 1) - 4;
    }

    /** Where the block of voice.dat's clip n starts. */
    private static int clipStart(int n) {
        // The int at byte 4 is where block data begins; block n starts where block n - 1 ends.
        return voice.getInt(4) + blockEnd(n - 1);
    }

    private static int resource(String name) throws Exception {
        try (InputStream in = SoundTest.class.getResourceAsStream(name)) {
            return in.readAllBytes().length;
        }
    }

    /** Waits for the stand-in's log line of a clip played after mark. */
    private static boolean played(int mark, String type, int size) throws InterruptedException {
        String line = "audio stand-in: " + type + " " + size + " bytes";
        // Searching from mark keeps clips logged earlier from matching.
        return Phone.await(() -> Phone.log().indexOf(line, mark) >= 0, 5000);
    }

    private static void memorize(int lookUp) throws Exception {
        // Enters memorize, opens row 2 of its menu and picks look-up option lookUp.
        Phone.choose(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(2);
        Phone.choose(MemoDictMIDlet.getLookUpItem() + lookUp);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void a_settingsShowTheSoundSection() throws Exception {
        Phone.choose(3);
        assertTrue(MemoDictMIDlet.isSoundSupported());
        assertTrue(Phone.text(MemoDictMIDlet.getOptionList()).contains(
                "语音设置\n开启声音\n自动朗读单词\n自动朗读解释\n自动拼读\n开启音效(拼写测试)\n音量大小(0-100)\n100\n"));
    }

    @Test
    public void b_wordAndMeaningClipsAndReplay() throws Exception {
        memorize(0);
        int word = MemoDictMIDlet.getWordSearcher(Phone.midlet).currentIndex();
        int mark = Phone.log().length();
        Phone.select(); // the meaning side
        // Turning to the meaning plays the current word's meaning clip, 27 + 2w.
        assertTrue(played(mark, "audio/amr", clip(27 + 2 * word)));
        // Gives the clip time to end before the next key.
        Thread.sleep(3000);
        mark = Phone.log().length();
        Phone.select(); // the next word
        int next = MemoDictMIDlet.getWordSearcher(Phone.midlet).currentIndex();
        assertTrue(played(mark, "audio/amr", clip(26 + 2 * next)));
        Thread.sleep(3000);
        mark = Phone.log().length();
        // The star key replays the word clip of the word now shown.
        Phone.press(Phone.STAR);
        assertTrue(played(mark, "audio/amr", clip(26 + 2 * next)));
    }

    @Test
    public void c_spellingPlaysLettersAndWrongKeys() throws Exception {
        memorize(2);
        Phone.select();
        String word = new String(DictSearcher.bufferOf(MemoDictMIDlet.getWordSearcher(Phone.midlet)), 0,
                DictSearcher.lenOf(MemoDictMIDlet.getWordSearcher(Phone.midlet)));
        Thread.sleep(3000);
        int mark = Phone.log().length();
        Phone.press(word.charAt(0));
        // A letter key plays that letter's WAV clip, record letter - 'a'.
        assertTrue(played(mark, "audio/x-wav", clip(word.charAt(0) - 'a')));
        mark = Phone.log().length();
        // Always a wrong key: q unless the right letter is q.
        Phone.press(word.charAt(1) == 'q' ? 'z' : 'q');
        assertTrue(played(mark, "audio/x-wav", resource("/sound/wrong.wav")));
    }

    @Test
    public void d_rightQuizAnswerClicks() throws Exception {
        memorize(3);
        int first = MemoDictMIDlet.getAnswerStartLine();
        int mark = Phone.log().length();
        // The right answer's row is the first answer row plus the index of the correct answer.
        Phone.choose(first + MemoDictMIDlet.getCorrectAnswer());
        assertTrue(played(mark, "audio/x-wav", resource("/sound/click.wav")));
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose(2);
        // Sets look-up back to option 0 for the next test.
        Phone.choose(MemoDictMIDlet.getLookUpItem());
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void e_autoSpellGoesOnPastAnEmptyLetterClip() throws Exception {
        Phone.choose(3);
        Phone.choose(MemoDictMIDlet.getSoundItem() + 3); // 自动拼读 on
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose(1);
        int word = MemoDictMIDlet.getCurrentWord();
        DictSearcher.decodeKeyOf(MemoDictMIDlet.getWordSearcher(Phone.midlet), word);
        String text = MemoDictMIDlet.getWordSearcher(Phone.midlet).getText();
        // the first letter's record is made empty: its block's table ends where it starts
        try (RandomAccessFile file = new RandomAccessFile(Phone.home().getPath()
                + "/.microemulator/filesystem/b/MemoDict/voice.dat", "rw")) {
            file.seek(clipStart(text.charAt(0) - 'a') + 2);
            file.write(new byte[] { 4, 0 });
        }
        MemoDictMIDlet.voiceData = null;
        int mark = Phone.log().length();
        Phone.press(Phone.STAR); // the word is spelled
        // Spelling goes on to the second letter's clip even though the first letter's clip is
        // empty.
        assertTrue(played(mark, "audio/x-wav", clip(text.charAt(1) - 'a')));
        // The player must also reach its end, within ten seconds.
        assertTrue(Phone.await(() -> !MemoDictMIDlet.getPlayer(Phone.midlet).playing, 10000));
    }
}
