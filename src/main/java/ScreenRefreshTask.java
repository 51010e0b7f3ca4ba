final class ScreenRefreshTask implements Runnable {

    private final MemoDictCanvas canvas;

    ScreenRefreshTask(MemoDictCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Queued redraw of the midlet's screen.
     */
    @Override
    public final void run() {
        MemoDictCanvas.getMidlet(this.canvas).loadRecordFile();
    }
}
