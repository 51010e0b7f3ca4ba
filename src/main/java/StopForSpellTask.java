/**
 * Runnable that stops its SoundPlayer's current sound when run.
 */
final class StopForSpellTask implements Runnable {

    private final SoundPlayer player;

    StopForSpellTask(SoundPlayer bw) {
        player = bw;
    }

    @Override
    public final void run() {
        player.stopSound();
    }
}
