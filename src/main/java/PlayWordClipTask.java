/**
 * Runnable that restarts the player's sound at its pending index, passing 1.
 */
final class PlayWordClipTask implements Runnable {

    private final SoundPlayer player;

    PlayWordClipTask(SoundPlayer bw) {
        player = bw;
    }

    @Override
    public final void run() {
        player.restartSound(player.pendingIndex, 1);
    }
}
