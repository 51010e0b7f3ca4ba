final class HandlerInvokeA implements Runnable {

    private final SoundPlayer player;

    HandlerInvokeA(SoundPlayer bw) {
        player = bw;
    }

    /**
     * Run as a queued callback; updates the player.
     */
    @Override
    public final void run() {
        player.speakLetter();
    }
}
