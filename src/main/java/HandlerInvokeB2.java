final class HandlerInvokeB2 implements Runnable {

    private final SoundPlayer player;

    HandlerInvokeB2(SoundPlayer bw) {
        player = bw;
    }

    /**
     * Run as a queued callback; refreshes the player.
     */
    @Override
    public final void run() {
        player.stopSound();
    }
}
