/**
 * Refreshes the shown entry from the selected list row in mode 1, or from the searcher's index
 * otherwise, then redraws and plays the entry's sound.
 */
final class ScreenUpdateTask implements Runnable {
 		
 		   
    private final DictSearcher owner; 
	
    ScreenUpdateTask(DictSearcher inv) {
        owner = inv;
    }
    
	public final void run() {
		if (MemoDictMIDlet.getMode() == 1) {
			// In list view the selection comes from the result list rather than the input list.
			if (MemoDictMIDlet.isListView()) {
				MemoDictMIDlet.setWordNote(owner.lookupEntry(MemoDictMIDlet.getResultList(DictSearcher.midletOf(owner)).getValueField(MemoDictMIDlet.getResultList(DictSearcher.midletOf(owner)).getSelectedIndex())));
			}
			else {
				MemoDictMIDlet.setWordNote(owner.lookupEntry(MemoDictMIDlet.getInputList(DictSearcher.midletOf(owner)).getValueField(MemoDictMIDlet.getInputList(DictSearcher.midletOf(owner)).getSelectedIndex())));
			}
		}
		else {
			MemoDictMIDlet.setWordNote(owner.lookupEntry(owner.currentIndex()));
		}
		MemoDictMIDlet.getCanvas(DictSearcher.midletOf(owner)).drawWordLines();
		MemoDictMIDlet.getCanvas(DictSearcher.midletOf(owner)).redraw();
                        
		MemoDictMIDlet.getCanvas(DictSearcher.midletOf(owner)).repaint();
		MemoDictMIDlet.getCanvas(DictSearcher.midletOf(owner)).playEntrySound();
	}
}
