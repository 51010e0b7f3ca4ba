final class QueueFlushTask implements Runnable {

    private final MemoDictCanvas canvas;

    QueueFlushTask(MemoDictCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Triggers the midlet's autosave from a queued task.
     */
    @Override
    public final void run() {
        MemoDictCanvas.getMidlet(this.canvas).buildFileList();
    }
}
