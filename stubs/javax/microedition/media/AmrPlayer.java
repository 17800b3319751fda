/*
 * Stand-in for the phone's AMR player, which MicroEmulator lacks. Own code, written from the
 * MMAPI interfaces it implements. It reads the AMR-NB clip to count its frames (20 ms each) and
 * keeps the clip's time as a player would, moving through the MMAPI states and telling its
 * listeners; it makes no sound: the loudspeaker is the device.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

/**
 * Each start launches a daemon clock thread that waits on the player's lock until the clip's
 * remaining time has passed. Stop and close wake it, and a later start bumps the run count, so a
 * stale clock returns without posting END_OF_MEDIA. Listener events are sent after the lock is
 * released, to a copy of the listener list.
 */
final class AmrPlayer implements Player, VolumeControl, Runnable {

    private static final byte[] HEADER = { '#', '!', 'A', 'M', 'R', '\n' };

    /** Bytes after the frame header, by frame type; -1 for a type an AMR-NB file can't hold. */
    private static final int[] FRAME_BYTES =
        { 12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1, -1, 0 };

    /** Microseconds of sound in one frame. */
    private static final long FRAME_TIME = 20000;

    private final long duration;
    private int state = UNREALIZED;
    private final Vector listeners = new Vector();

    /** Media time when the clip last stopped, in microseconds. */
    private long mediaTime;
    /** System time of the last start, in milliseconds. */
    private long startedAt;
    /** Counts the starts, so that a clock knows when its run is over. */
    private int runs;

    private int level = 50;
    private boolean muted;

    AmrPlayer(InputStream stream) throws IOException, MediaException {
        byte[] clip = readAll(stream);
        for (int i = 0; i < HEADER.length; i++) {
            if (i >= clip.length || clip[i] != HEADER[i]) {
                throw new MediaException("not an AMR-NB clip");
            }
        }
        long frames = 0;
        for (int at = HEADER.length; at < clip.length; frames++) {
            int size = FRAME_BYTES[(clip[at] >> 3) & 0x0F];
            if (size < 0 || at + 1 + size > clip.length) {
                throw new MediaException("bad AMR frame at byte " + at);
            }
            at += 1 + size;
        }
        duration = frames * FRAME_TIME;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = stream.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    private void post(String event, Object data) {
        Vector copy;
        synchronized (listeners) {
            copy = (Vector) listeners.clone();
        }
        for (int i = 0; i < copy.size(); i++) {
            ((PlayerListener) copy.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() throws MediaException {
        long from;
        synchronized (this) {
            prefetch();
            if (state == STARTED) {
                return;
            }
            if (mediaTime >= duration) {
                mediaTime = 0;
            }
            from = mediaTime;
            state = STARTED;
            startedAt = System.currentTimeMillis();
            runs++;
            Thread clock = new Thread(this, "AmrPlayer");
            clock.setDaemon(true);
            clock.start();
        }
        post(PlayerListener.STARTED, new Long(from));
    }

    /** The clip's clock: ends the clip once its time has run out, unless it stops first. */
    public void run() {
        synchronized (this) {
            int run = runs;
            try {
                while (state == STARTED && runs == run) {
                    long left = (duration - mediaTime) / 1000
                        - (System.currentTimeMillis() - startedAt);
                    if (left <= 0) {
                        break;
                    }
                    wait(left);
                }
            } catch (InterruptedException e) {
                return;
            }
            if (state != STARTED || runs != run) {
                return;
            }
            mediaTime = duration;
            state = PREFETCHED;
        }
        post(PlayerListener.END_OF_MEDIA, new Long(duration));
    }

    public void stop() throws MediaException {
        long at;
        synchronized (this) {
            checkOpen();
            if (state != STARTED) {
                return;
            }
            at = mediaTime = getMediaTime();
            state = PREFETCHED;
            notifyAll();
        }
        post(PlayerListener.STOPPED, new Long(at));
    }

    public void deallocate() {
        if (getState() == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
            }
        }
        synchronized (this) {
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) {
                return;
            }
            state = CLOSED;
            notifyAll();
        }
        post(PlayerListener.CLOSED, null);
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("this player can't seek");
    }

    public synchronized long getMediaTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        checkOpen();
        return duration;
    }

    public String getContentType() {
        checkOpen();
        return "audio/amr";
    }

    /** The clip is played once. */
    public void setLoopCount(int count) {
        // The count is ignored and nothing is checked, unlike MMAPI, where the clip repeats count
        // times, and a count of 0 or a started player throws.
        checkOpen();
    }

    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
        synchronized (listeners) {
            if (listener != null) {
                listeners.addElement(listener);
            }
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    public Control[] getControls() {
        checkOpen();
        return new Control[] { this };
    }

    public Control getControl(String type) {
        // A null type throws NullPointerException here, unlike MMAPI, which throws
        // IllegalArgumentException; an unrealized player also answers, where MMAPI throws
        // IllegalStateException.
        checkOpen();
        return type.equals("VolumeControl")
            || type.equals("javax.microedition.media.control.VolumeControl") ? this : null;
    }

    /**
     * Level and mute changes post no VOLUME_CHANGED event, unlike MMAPI's VolumeControl.
     */
    public synchronized int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }
}
