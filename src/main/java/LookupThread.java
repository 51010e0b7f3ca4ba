/**
 * Runs a search for key on its own thread, repeating it while the search-cancelled flag is set and
 * clearing the flag each time. It then shows the list page at the saved scroll position, sets the
 * scroll index from the selected input row and redraws the canvas. running is true for the whole
 * run.
 */
final class LookupThread extends Thread {
   
    private DictSearcher owner;
    
    String key;

    boolean running;

 	private final MemoDictMIDlet midlet;

    LookupThread(MemoDictMIDlet midlet, DictSearcher owner) {
	    this.midlet = midlet;
        this.owner = owner;
        running = false;
    }

    public final void run() {
        running = true;
        try {		    
		    while (true) {
				MemoDictMIDlet.sleepFor(0);
		    	owner.search(key);
				if (MemoDictMIDlet.isSearchCancelled()) MemoDictMIDlet.setSearchCancelled(false);
				else break;
		    }
	 		MemoDictMIDlet.showListPage(midlet, MemoDictMIDlet.getScrollPos());
			MemoDictMIDlet.setScrollIndex(MemoDictMIDlet.getInputList(midlet).getValueField(MemoDictMIDlet.getInputList(midlet).getSelectedIndex()));
        	MemoDictMIDlet.getCanvas(midlet).redraw();
            MemoDictMIDlet.getCanvas(midlet).repaint();
        } catch (Exception e) {
            MemoDictMIDlet.logException(e);
        }
        running = false;
    }
}
