/**
 * Runnable that stops the current player; under state 2, the player's CLOSED event plays the
 * queued voice clip. playIndex runs it on a new thread.
 */
final class StopForVoiceTask implements Runnable {
 	      
    private final SoundPlayer player;
    
    StopForVoiceTask(SoundPlayer pl) {
        player = pl;
    }	    	    

    public final void run() {
    	player.stopSound();
    }
}
