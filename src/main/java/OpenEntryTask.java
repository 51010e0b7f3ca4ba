/**
 * Runnable that acts on one entry name. A name ending in '/' or equal to '..' changes the MIDlet's
 * current directory. When the directory purpose is 2, any other name is opened from root plus
 * current directory as a DictSearcher, and the first list page is shown. For any other purpose
 * value, such names are ignored.
 */
final class OpenEntryTask implements Runnable {

    private final String name;

    private final MemoDictCanvas canvas;

    OpenEntryTask(MemoDictCanvas canvas, String name) {
        this.canvas = canvas;
        this.name = name;
    }

    @Override
    public final void run() {
        boolean shouldQueueFlush = this.name.endsWith("/") || this.name.equals("..");
        if (shouldQueueFlush) {
            MemoDictCanvas.getMidlet(this.canvas).changeDirectory(this.name);
        } else if (MemoDictMIDlet.getDirectoryPurpose() != 1) {
            if (MemoDictMIDlet.getDirectoryPurpose() == 2) {
                // The full path is root URL plus current directory plus entry name; both path
                // parts must already end with a separator.
                String path = String.valueOf(MemoDictMIDlet.getRootPath(MemoDictCanvas.getMidlet(this.canvas)))
                        + String.valueOf(MemoDictMIDlet.getCurrentDir(MemoDictCanvas.getMidlet(this.canvas)))
                        + this.name;
                // The new searcher is stored on the MIDlet and tagged 'D'. The list is then
                // cleared and the scroll index reset to 0 before page 0 is shown and the canvas
                // repainted.
                MemoDictMIDlet.setBrowseSearcher(MemoDictCanvas.getMidlet(this.canvas), new DictSearcher(MemoDictCanvas.getMidlet(this.canvas), path, false,false));
                MemoDictMIDlet.getBrowseSearcher(MemoDictCanvas.getMidlet(this.canvas)).kind = 'D';
                MemoDictMIDlet.setCurrentList(null);
                MemoDictMIDlet.setScrollIndex(0);
                MemoDictMIDlet.showListPage(MemoDictCanvas.getMidlet(this.canvas), MemoDictMIDlet.getScrollIndex());
                this.canvas.redraw();
                this.canvas.repaint();
            }
        }
    }
}
