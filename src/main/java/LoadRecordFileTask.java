/**
 * Runnable that has the canvas's MIDlet load its record file when run.
 */
final class LoadRecordFileTask implements Runnable {

    private final MemoDictCanvas canvas;

    LoadRecordFileTask(MemoDictCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        MemoDictCanvas.getMidlet(this.canvas).loadRecordFile();
    }
}
