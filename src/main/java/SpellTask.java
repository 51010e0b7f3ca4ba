/**
 * Runnable that has its SoundPlayer speak a letter when run.
 */
final class SpellTask implements Runnable {

    private final SoundPlayer player;

    SpellTask(SoundPlayer bw) {
        player = bw;
    }

    @Override
    public final void run() {
        player.speakLetter();
    }
}
