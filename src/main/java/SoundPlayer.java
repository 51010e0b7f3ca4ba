/*
 * Plays voice clips from voice.dat and sound file resources through a single MMAPI Player, and
 * spells words letter by letter. A request that finds a player in use records what to play next in
 * state, then stops the player on a new thread. The teardown in playerUpdate ends in a CLOSED
 * event, which clears player and dispatches on state: 1 loads the file, 2 plays the voice clip, 3
 * to 5 speak the next letter, and anything else ends playing. With no player, the request starts
 * at once on a new thread.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    
    Player player;
    
    private InputStream source;
    
    /**
     * Set when a voice clip starts; cleared only when the CLOSED handler or speakLetter finds
     * nothing more to play. ScheduledTask waits on it.
     */
    boolean playing;
    
    /**
     * Sets what the next CLOSED event does: 0 nothing, 1 load fileName, 2 play soundIndex, 3 to 5
     * continue spelling.
     */
    int state;
    
    private String fileName;

    private int soundIndex, soundMode;
    
    String word;
    
    /**
     * charIndex is the next position in word to spell; pendingIndex is the clip played in mode 1
     * after the last letter, or -1 for none.
     */
    int charIndex, pendingIndex;
    
 	private final MemoDictMIDlet midlet;

    public SoundPlayer(MemoDictMIDlet midlet) {    
	    this.midlet = midlet;
        source = null;
    }

    /**
     * Skips characters until it finds a letter a-z; 'c' plays clip 2 (c minus 97) in mode 0. When
     * the word is used up, it clears state and either plays the pending clip or ends playing.
     */
    public final void speakLetter() {
    	char ch = '\0';
    	boolean keepGoing = false;
    	
    	while (charIndex < word.length()) {
	    	ch = Character.toLowerCase(word.charAt(charIndex++));
	    	if (ch >= 'a' && ch <= 'z') {
		    	keepGoing = true; 
		    	break;
		    }
	    }	    	    
	    if (keepGoing) MemoDictMIDlet.getPlayer(midlet).restartSound(ch - 97, 0);
	    else {
		    state = 0;
		    if (pendingIndex != -1) restartSound(pendingIndex, 1);
		    else playing = false;
	    }
    }

    /**
     * indx is played after the letters; state 4 keeps each CLOSED event spelling.
     */
    public final void playWord(String w, int indx) {
        word = w;
        charIndex = 0;
        pendingIndex = indx;
        state = 4;
        if (player != null) {
	        new Thread(new StopForWordTask(this)).start();
    }
    	else {
	    	new Thread(new SpellWordTask(this)).start();
    	}
	}	

    final void playIndex(int itm, int md) {
        soundIndex = itm;
        soundMode = md;
        // -1 means no clip follows this one.
        pendingIndex = -1;
        if (player != null) {
            state = 2;
            new Thread(new StopForVoiceTask(this)).start();
        }
        else {
            state = 0;
            new Thread(new PlayVoiceTask(this)).start();
        }
    }

    /**
     * Steps the player down one level. A started player is stopped, and its STOPPED event finishes
     * the teardown in playerUpdate. A prefetched player is deallocated, and a realized or
     * unrealized one is closed, which raises CLOSED.
     */
    public final void stopSound() {
        try {
            if (player == null) {
                return;
            }
            if (player.getState() == Player.STARTED) {
                System.out.println("stopSound STATE: STARTED");   
                try {
                    this.player.stop(); 
                }
                catch (Exception e) {
		            MemoDictMIDlet.logException(e);
		        }
            }
            else if (player.getState() == Player.PREFETCHED) {
                System.out.println("stopSound STATE: PREFETCHED");
                this.player.deallocate();
            }
            else if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                System.out.println("stopSound STATE: REALIZED");
                this.player.close();
            } 
            else {
                System.out.println("stopSound STATE: "+player.getState());
            }
        }
        catch (Exception e) {
	        MemoDictMIDlet.logMessage( " stopSound:"+e.toString()+" " );
        }
    }

    /**
     * Like playIndex, but state 1 makes the CLOSED handler load the file.
     */
    public final void playFile(String fname) {
        this.fileName = fname;
        if (this.player != null) {
            this.state = 1;
            new Thread(new StopForFileTask(this)).start();
        }
        else {
            this.state = 0;
            new Thread(new PlayFileTask(this)).start();
        }
    }

    public final void loadFilePlayer() {
        try {
           this.source = getClass().getResourceAsStream("/" + this.fileName);
           // The MIME type is chosen by extension: .mp3 uses the midlet's MP3 type, .wav uses
           // audio/x-wav, and anything else uses audio/amr.
           if (fileName.endsWith(".mp3")) {
               this.player = Manager.createPlayer(this.source, MemoDictMIDlet.getMp3Mime(midlet));
           }
           else if (fileName.endsWith(".wav")) {
               this.player = Manager.createPlayer(this.source, "audio/x-wav");
           }
           else {
               this.player = Manager.createPlayer(this.source, "audio/amr");
           }
           if (player != null) {
               this.player.realize();
               VolumeControl VC =
                   (VolumeControl) player.getControl("VolumeControl");
               VC.setLevel(MemoDictMIDlet.volume);
               this.player.prefetch();
               this.player.addPlayerListener(this);
               this.player.start();
           }
       }
       catch (Exception ex) {
	        MemoDictMIDlet.logException(ex);
            // State goes back to 0 so that a later CLOSED does not retry the load.
            this.state = 0;
            if (player != null) {
                this.player.close();
            }
            if (this.source != null) {
                try { this.source.close(); } catch (Exception e) {
	 		        MemoDictMIDlet.logException(e);
		        }
                this.source = null;
            }
        }
    }

    /**
     * States 3 to 5 are kept so spelling goes on after this clip. Any other state becomes 2, so
     * the CLOSED from stopSound plays this clip; with no player the state becomes 0 and the clip
     * plays at once.
     */
    final void restartSound(int itm, int md) {
		this.soundIndex = itm;
		this.soundMode = md;
		if (player != null) {
			if (state == 3 || state == 4 || state == 5) { 
			}
			else {
				state = 2;
			}
			stopSound();			
		}
		else {
			if (state == 3 || state == 4 || state == 5) { 
			}
			else {
				state = 0;				
			}
			playVoiceClip();
		}
    }

    final void playVoiceClip() {
        int n;
        if (soundMode == 1) {
            // Clip number: mode 0 uses soundIndex as is (letters 0-25), mode 1 uses 26+2*index and
            // mode 2 the one after it. For example, index 5 gives 36 in mode 1 and 37 in mode 2.
            n = 26 + (soundIndex << 1);
        }
        else if (soundMode == 2) {
            n = 26 + (soundIndex << 1) + 1;
        }
        else {
            n = soundIndex;
        }
        try {
            // voice.dat is opened on first use as a single unsplit file read through a file
            // connection.
            if (MemoDictMIDlet.voiceData == null) {
		        MemoDictMIDlet.voiceData = new IndexedDataFile(MemoDictMIDlet.getBasePath(midlet) + "voice.dat", false, false);
            }
            byte[] bytes = MemoDictMIDlet.voiceData.readBytes(n);
            if (bytes == null) {
				// An empty record is silence.
				skipClip();
				return;
            }
            source = new ByteArrayInputStream(bytes, 0, bytes.length);
            // Letter clips (mode 0) are WAV; the others are AMR.
            if (soundMode == 0) {
                player = Manager.createPlayer(source, "audio/x-wav");
            }
            else {
                player = Manager.createPlayer(source, "audio/amr");
            }
            if (player != null) {
                player.addPlayerListener(this);
                player.realize();
                VolumeControl VC =
                    (VolumeControl) player.getControl("VolumeControl");
                VC.setLevel(MemoDictMIDlet.volume);
                player.prefetch();                                                    
                player.start();
                playing = true;
            }
        } catch (Exception ex) {
	        MemoDictMIDlet.logException(ex);
	        skipClip();
        }
    }

    /**
     * Goes on as when a clip closes: the next letter, the pending clip, or playing ends. A player
     * that was made does so by its own CLOSED event. State 2 is cleared first, or CLOSED would
     * try this same clip again.
     */
    private void skipClip() {
        if (state == 2) state = 0;
        if (player != null) player.close();
        else playerUpdate(null, PlayerListener.CLOSED, null);
    }

    public final void playerUpdate(Player player, String event, Object data) {
        if (event == PlayerListener.STARTED) {		    		    		    	
        }
        else if (event == PlayerListener.STOPPED) {
            // STOPPED and END_OF_MEDIA walk the player down through stop, deallocate and close, so
            // that a CLOSED event follows.
            if (player.getState() == Player.STARTED) {
                try {
                    player.stop(); 
                }
                catch (Exception e) {
		            MemoDictMIDlet.logException(e);
                }
            }
            if (player.getState() == Player.PREFETCHED) {
                System.out.println("STOPPED: PREFETCHED");
                player.deallocate();
            }
            if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) {
                System.out.println("STOPPED: REALIZED");
                player.close();
            }
        }
        else if (event == PlayerListener.END_OF_MEDIA) {
            if (player.getState() == Player.STARTED) {
                try { player.stop(); } catch (Exception e) {
		            MemoDictMIDlet.logException(e);
                }
            }
            if (player.getState() == Player.PREFETCHED) player.deallocate();
            if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) player.close();                                
        }
        else if (event == PlayerListener.VOLUME_CHANGED) {
        }
        else if (event == PlayerListener.CLOSED) {
            // References are cleared before dispatch so the next clip finds no player and starts
            // directly.
            source = null;
            this.player = null;
            if (state == 1) {
                loadFilePlayer();
            }
            else if (state == 2) {
                playVoiceClip();
            }
            else if (state == 3) { // continue with the next letter
				// Returns early: spelling keeps its state, and the reset to 0 below would stop the
				// next letter.
				speakLetter();
				return;
            }
            else if (state == 4) { // continue with the next letter
				speakLetter();
				return;             
            }
            else if (state == 5) { // continue with the next letter
				speakLetter();
				return;             
            }
            else {
                playing = false;
            }
            // After a file or voice clip starts, its own CLOSED event just ends playing.
            state = 0;
        }
    }
}
