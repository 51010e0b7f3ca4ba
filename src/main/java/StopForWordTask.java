/**
 * Runnable that stops its SoundPlayer's sound, exactly as StopForSpellTask does.
 */
final class StopForWordTask implements Runnable {

    private final SoundPlayer player;

    StopForWordTask(SoundPlayer x) {
        player = x;
    }

    @Override
    public final void run() {
        player.stopSound();
    }
}
