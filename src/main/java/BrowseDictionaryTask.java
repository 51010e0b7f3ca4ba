/**
 * Runnable that fetches the MIDlet from the given canvas and has it build its file list.
 */
final class BrowseDictionaryTask implements Runnable
{
    private final MemoDictCanvas view;

    BrowseDictionaryTask(MemoDictCanvas view)
    {
        this.view = view;
    }

    public final void run()
    {
        MemoDictMIDlet midlet = MemoDictCanvas.getMidlet(view);
        midlet.buildFileList();
    }
}
