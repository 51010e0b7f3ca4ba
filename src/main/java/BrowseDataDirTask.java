/**
 * Runnable that asks the canvas's MIDlet to rebuild its file list when run.
 */
final class BrowseDataDirTask implements Runnable {

    private final MemoDictCanvas canvas;

    BrowseDataDirTask(MemoDictCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        MemoDictCanvas.getMidlet(this.canvas).buildFileList();
    }
}
