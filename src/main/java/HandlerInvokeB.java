final class HandlerInvokeB implements Runnable {

    private final SoundPlayer player;

    HandlerInvokeB(SoundPlayer x) {
        player = x;
    }

    /**
     * Run as a queued callback; refreshes the player.
     */
    @Override
    public final void run() {
        player.stopSound();
    }
}
