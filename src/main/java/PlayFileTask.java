/**
 * Runnable that loads and starts a file clip through loadFilePlayer; playFile runs it on a new
 * thread.
 */
final class PlayFileTask implements Runnable {
     
    private final SoundPlayer player;
    
    PlayFileTask(SoundPlayer pl) {
        player = pl;
    }	    	    

    public final void run() {
    	player.loadFilePlayer();
    }
}
