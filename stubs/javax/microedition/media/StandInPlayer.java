/*
 * Stand-in for a phone's media player (JSR-135 Player with a VolumeControl), made by the stand-in
 * Manager. It reads the whole clip and logs its type and size; start() then reports STARTED and,
 * after the clip's playing time, END_OF_MEDIA. stop(), deallocate() and close() move it down the
 * MMAPI states and report STOPPED and CLOSED. Events reach the listener in order on one thread
 * per player, as MMAPI delivers them.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

final class StandInPlayer implements Player, VolumeControl {

    private final String type;

    private final int size;

    private final long duration;

    private final Vector listeners = new Vector();

    private final Vector events = new Vector();

    private int state = UNREALIZED;

    private int level = 100;

    private boolean muted;

    StandInPlayer(InputStream stream, String type) throws IOException {
        ByteArrayOutputStream clip = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0;) {
            clip.write(buf, 0, n);
        }
        byte[] data = clip.toByteArray();
        this.type = type;
        this.size = data.length;
        this.duration = playingTime(data, type);
        System.out.println("audio stand-in: " + type + " " + size + " bytes");
        Thread thread = new Thread() {
            public void run() {
                deliverEvents();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Milliseconds: from the byte rate of a WAV header, 20 ms per 32-byte frame of 12.2k AMR. */
    private static long playingTime(byte[] data, String type) {
        if (type.endsWith("wav") && data.length > 44) {
            int rate = (data[28] & 0xff) | (data[29] & 0xff) << 8 | (data[30] & 0xff) << 16;
            return rate > 0 ? (data.length - 44) * 1000L / rate : 0;
        }
        return type.endsWith("amr") ? data.length / 32 * 20L : 0;
    }

    public void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            post(PlayerListener.STARTED, new Long(0));
            post(PlayerListener.END_OF_MEDIA, new Long(duration * 1000));
        }
    }

    public synchronized void stop() throws MediaException {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            events.removeAllElements();
            post(PlayerListener.STOPPED, new Long(0));
        }
    }

    public synchronized void deallocate() {
        if (state == STARTED) {
            state = PREFETCHED;
            events.removeAllElements();
            post(PlayerListener.STOPPED, new Long(0));
        }
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            events.removeAllElements();
            post(PlayerListener.CLOSED, null);
        }
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private synchronized void post(String event, Object data) {
        events.addElement(new Object[] { event, data });
        notifyAll();
    }

    private void deliverEvents() {
        while (true) {
            Object[] next;
            synchronized (this) {
                while (events.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                next = (Object[]) events.elementAt(0);
                if (next[0] == PlayerListener.END_OF_MEDIA) {
                    // the clip plays for its playing time unless stopped or closed meanwhile
                    try {
                        wait(duration + 1);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (events.isEmpty() || events.elementAt(0) != next) {
                        continue;
                    }
                    state = PREFETCHED;
                }
                events.removeElementAt(0);
            }
            for (int i = 0; i < listeners.size(); i++) {
                ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, (String) next[0], next[1]);
            }
            if (next[0] == PlayerListener.CLOSED) {
                return;
            }
        }
    }

    /**
     * No seeking takes place: this always returns 0, and getMediaTime always gives TIME_UNKNOWN,
     * whereas MMAPI players report the actual media time.
     */
    public long setMediaTime(long now) throws MediaException {
        checkOpen();
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration * 1000;
    }

    public String getContentType() {
        return type;
    }

    /**
     * The loop count is ignored here, so a clip plays once. MMAPI plays it count times, loops with
     * -1 and rejects 0 with IllegalArgumentException.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    public Control getControl(String name) {
        return name.endsWith("VolumeControl") ? this : null;
    }

    /**
     * Here neither setMute nor setLevel sends VOLUME_CHANGED to the listeners, which MMAPI players
     * do.
     */
    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public int getLevel() {
        return level;
    }
}
