/**
 * Runnable that plays the current voice clip through playVoiceClip; playIndex runs it on a new
 * thread.
 */
final class PlayVoiceTask implements Runnable {
     
    private final SoundPlayer player;
    
    PlayVoiceTask(SoundPlayer pl) {
        player = pl;
    }	    	    

    public final void run() {
    	player.playVoiceClip();
    }
}
