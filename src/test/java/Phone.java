import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MemoDictMIDlet in MicroEmulator's Headless host inside this JVM,
 * with a copy of the project's memory card as its file system and record stores in files beside
 * it, then sends key presses to the real MemoDictCanvas. One phone per JVM (surefire forks one
 * JVM per test class).
 */
final class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;

    static MemoDictMIDlet midlet;

    static MemoDictCanvas canvas;

    /** Everything printed since the phone started (the audio stand-in's log lines among it). */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static File home;

    private Phone() {
    }

    /** A fresh phone home: the project's memory card copied, no record store yet. */
    static File newHome() throws IOException {
        File dir = Files.createTempDirectory("phone").toFile();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException e) {
                // left for the system's temp cleaner
            }
        }));
        Path from = Paths.get("data", ".microemulator", "filesystem");
        Path to = dir.toPath().resolve(".microemulator").resolve("filesystem");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(q);
                } else {
                    Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return dir;
    }

    /** Starts the MIDlet with the given home and waits until it shows the main list. */
    static void start(File phoneHome) throws Exception {
        home = phoneHome;
        System.setProperty("user.home", home.getAbsolutePath());
        if (midlet == null) {
            PrintStream console = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                public void write(int b) {
                    console.write(b);
                    synchronized (out) {
                        out.write(b);
                    }
                }
            }, true));
        }
        MemoDictMIDlet before = midlet;
        Headless.main(new String[] { "--appclassloader", "system", "--impl",
                "org.microemu.cldc.file.FileSystem", "--rms", "file", "MemoDictMIDlet" });
        for (int i = 0; i < 600 && (MemoDictMIDlet.getMode() != 0 || MIDletBridge.getCurrentMIDlet() == null
                || MIDletBridge.getCurrentMIDlet() == before); i++) {
            Thread.sleep(50);
        }
        midlet = (MemoDictMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = MemoDictMIDlet.getCanvas(midlet);
        if (MemoDictMIDlet.getMode() != 0 || canvas == null) {
            throw new IllegalStateException("the MIDlet did not reach its main list");
        }
    }

    static File home() {
        return home;
    }

    /** Presses and releases each key, as the phone's keypad does, and lets the app settle. */
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            Thread.sleep(60);
        }
        settle();
    }

    /** The platform's code for a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static int game(int action) {
        return canvas.getKeyCode(action);
    }

    static void up(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(game(Canvas.UP));
        }
    }

    static void down(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(game(Canvas.DOWN));
        }
    }

    /** Moves the cursor of the open menu, the shown list or the quiz answers to row index and selects it. */
    static void choose(int index) throws InterruptedException {
        ItemList list = MemoDictMIDlet.isMenuShown() ? MemoDictMIDlet.getMenu() : MemoDictMIDlet.getCurrentList();
        if (list == null) {
            list = MemoDictMIDlet.getWordPage(midlet);
        }
        if (index >= list.getItemCount()) {
            throw new IllegalArgumentException("no row " + index + " in\n" + text(list));
        }
        for (int i = 0; i < 50 && list.getSelectedIndex() != index; i++) {
            press(game(list.getSelectedIndex() < index ? Canvas.DOWN : Canvas.UP));
        }
        select();
    }

    static void select() throws InterruptedException {
        press(game(Canvas.FIRE));
    }

    /** Types text on a full keyboard: each character is its own key code. */
    static void type(String text) throws InterruptedException {
        for (char c : text.toCharArray()) {
            press(c);
        }
    }

    /** Types into the shared system TextBox and presses its OK command, as the user does. */
    static void editText(String text) throws Exception {
        MemoDictMIDlet.getTextBox().setString(text);
        java.lang.reflect.Field ok = MemoDictMIDlet.class.getDeclaredField("okCmd");
        ok.setAccessible(true);
        midlet.commandAction((javax.microedition.lcdui.Command) ok.get(null), MemoDictMIDlet.getTextBox());
        settle();
    }

    /** Leaves whatever is shown with the right soft key until the main list is back. */
    static void toMainList() throws InterruptedException {
        for (int i = 0; i < 5 && MemoDictMIDlet.getMode() != 0; i++) {
            if (MemoDictMIDlet.isMenuShown()) {
                press(LEFT_SOFT);
            }
            press(RIGHT_SOFT);
        }
    }

    /** Text of the selected row of the typing screen's word list. */
    static String selectedWord() {
        ItemList list = MemoDictMIDlet.getInputList(midlet);
        return list.getText(list.getSelectedIndex());
    }

    /** Waits for the app's own threads (look-up, timers) to finish their work. */
    static void settle() throws InterruptedException {
        Thread.sleep(150);
        for (int i = 0; i < 100 && MemoDictMIDlet.getLookupThread() != null
                && MemoDictMIDlet.getLookupThread().running; i++) {
            Thread.sleep(50);
        }
    }

    /** Waits until the condition holds, at most ms milliseconds. */
    static boolean await(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** The text rows of a list, or of the shown word page. */
    static String text(ItemList list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getItemCount(); i++) {
            b.append(list.getText(i)).append('\n');
        }
        return b.toString();
    }

    static String wordPage() {
        return text(MemoDictMIDlet.getWordPage(midlet));
    }

    static String log() {
        synchronized (out) {
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
