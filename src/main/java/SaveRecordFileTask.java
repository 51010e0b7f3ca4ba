/**
 * Runnable that has the canvas's MIDlet save its record file when run.
 */
final class SaveRecordFileTask implements Runnable {

    private final MemoDictCanvas canvas;

    SaveRecordFileTask(MemoDictCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        MemoDictCanvas.getMidlet(this.canvas).saveRecordFile();
    }
}
