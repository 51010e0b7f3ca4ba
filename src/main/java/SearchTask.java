/**
 * Runnable that fetches the MIDlet from the given canvas and runs a search for the current search
 * word.
 */
final class SearchTask implements Runnable
{
    private final MemoDictCanvas view;

    SearchTask(MemoDictCanvas view)
    {
        this.view = view;
    }

    public final void run()
    {
        MemoDictMIDlet midlet = MemoDictCanvas.getMidlet(view);
        MemoDictMIDlet.runSearch(midlet, MemoDictMIDlet.getSearchWord());
    }
}
