/*
 * Timer task with three kinds, set by its constructors. Kind 1 repeats a key: while the canvas
 * reports the key still held, each run presses keyCode again. Kind 3 blinks the caret in the
 * status bar, and if the cycling flag is set it runs the input lookup and clears the flag. Kind 2
 * auto-advances: after threshold runs it calls handleNavigation(3), but it holds back while a
 * voice clip plays if sound and any auto-read or spelling option is on.
 */
import java.util.TimerTask;

public final class ScheduledTask extends TimerTask {
    
    private int kind;
    
    private int keyCode;
    
    private int ticks, threshold;

 	private final MemoDictMIDlet midlet;
 		
 	/**
 	 * The speed setting i picks how many runs pass between steps: 1 and 2 step on every run, 3 on
 	 * every 10th, 4 on every 20th and 5 on every 50th. Other values leave threshold 0, so every
 	 * run steps.
 	 */
 	public ScheduledTask(MemoDictMIDlet midlet, int i) {
        this.midlet = midlet;
    	kind = 2;
		switch (i) {
		    case 1 : { threshold = 1; break; }
		    case 2 : { threshold = 1; break; }
		    case 3 : { threshold = 10; break; }
		    case 4 : { threshold = 20; break; }            
		    case 5 : { threshold = 50; break; }
		    default : break;
		}
		ticks = 0;        
    }
    
    public ScheduledTask(MemoDictMIDlet midlet, int kind, int code) {
        
        this.midlet = midlet;
        
        // Only kinds 1 and 3 are stored; any other kind leaves kind 0, and run then does nothing.
        if (kind == 1 || kind == 3) {
            this.kind = kind;
            this.keyCode = code;
            threshold = 1;
        }
    }

    public final void run() {
        if (this.kind == 1) {
            if (MemoDictMIDlet.getCanvas(midlet).keyHeld) {
                MemoDictMIDlet.getCanvas(midlet).keyPressed(this.keyCode);
                MemoDictMIDlet.getCanvas(midlet).serviceRepaints();
            }
        }
        else if (this.kind == 3) {
            if (MemoDictMIDlet.isCycling()) {
                MemoDictMIDlet.getCanvas(midlet).lookUpInput();
            }
            MemoDictMIDlet.setCycling(false);
            this.ticks++;            
            MemoDictMIDlet.setCaretVisible(!MemoDictMIDlet.isCaretVisible());
	        MemoDictMIDlet.getCanvas(midlet).drawStatusBar();	        
            MemoDictMIDlet.getCanvas(midlet).repaint(MemoDictMIDlet.getStatusBarX(), MemoDictMIDlet.getStatusBarY(), MemoDictMIDlet.getStatusBarWidth(), MemoDictMIDlet.getStatusBarHeight());
            MemoDictMIDlet.getCanvas(midlet).serviceRepaints();
        }
        else if (this.kind == 2) {
            this.ticks++;
            if (this.ticks < this.threshold) {
                return;
            }
            // wait while a voice clip is still playing
            if (MemoDictMIDlet.isSoundSupported() &&
                MemoDictMIDlet.getSoundEnabled() != 0 &&
                (MemoDictMIDlet.getAutoReadWord() != 0 ||
                MemoDictMIDlet.getAutoReadExplain() != 0 ||
                MemoDictMIDlet.getAutoSpell() != 0))
            {
                SoundPlayer SP =
                    MemoDictMIDlet.getPlayer(midlet);
                // ticks is not reset while waiting, so once playing ends the next run steps at
                // once.
                if (SP.playing) {
                    return;
                }
            }
            this.ticks = 0;
            MemoDictMIDlet.getCanvas(midlet).handleNavigation(3);
            MemoDictMIDlet.getCanvas(midlet).serviceRepaints();
        }
    }

    public final int getKind() {
        return this.kind;
    }
}
