/**
 * Background worker that keeps re-running the search until no newer search is queued, then shows
 * the last result and redraws the canvas.
 */
final class RefreshThread extends Thread {
   
    private DictSearcher owner;
    
    String key;

    boolean running;

 	private final MemoDictMIDlet midlet;

    RefreshThread(MemoDictMIDlet inv, DictSearcher DS) {
	    midlet = inv;
        this.owner = DS;
        running = false;
    }

    public final void run() {
        running = true;
        try {		    
		    while (true) {
				MemoDictMIDlet.sleepFor(0);
		    	owner.search(key);
				// A search queued while this one ran makes the loop run again instead of exiting.
				if (MemoDictMIDlet.hasMoreSearches()) MemoDictMIDlet.setBusy(false);
				else break;
		    }
	 		MemoDictMIDlet.setSearchResult(midlet, MemoDictMIDlet.getLastResult());
			MemoDictMIDlet.showValue(MemoDictMIDlet.getList(midlet).getValueField(MemoDictMIDlet.getList(midlet).getSelected()));
        	MemoDictMIDlet.getCanvas(midlet).redraw();
            MemoDictMIDlet.getCanvas(midlet).repaint();
        } catch (Exception e) {
        }
        running = false;
    }
}
