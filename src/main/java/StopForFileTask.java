/**
 * Runnable that stops the current player; under state 1, the player's later CLOSED event loads the
 * file. playFile runs it on a new thread.
 */
final class StopForFileTask implements Runnable {
 	      
    private final SoundPlayer player;
    
    StopForFileTask(SoundPlayer pl) {
        player = pl;
    }	    	    

    public final void run() {
    	player.stopSound();
    }
}
