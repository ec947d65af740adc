package javax.microedition.c;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

/**
 * The J2ME Player, over Android's MediaPlayer, with its volume and rate controls. Its state follows J2ME's
 * (0 closed, 100 unrealized, 300 prefetched, 400 started) even where Android can't play the sound.
 */
public class c implements a_2, javax.microedition.c.a.b, javax.microedition.c.a.a_2 {
    public static final int CLOSED = 0, UNREALIZED = 100, PREFETCHED = 300, STARTED = 400;

    /** The players that play: a hidden MIDlet's sound stops (stopAll). */
    private static final java.util.Set<c> playing = new java.util.HashSet<c>();

    private final byte[] data;
    private MediaPlayer player;
    private int state = UNREALIZED;
    private int loops = 1, loopsLeft;
    private int level = 100, rate = 100000;

    c(byte[] data) {
        this.data = data;
    }

    /** realize and prefetch: readies the Android player. */
    public void rt() {
        if (state != UNREALIZED) {
            return;
        }
        state = PREFETCHED;
        try {
            player = new MediaPlayer();
            player.setDataSource(new MediaDataSource() {
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    if (position >= data.length) {
                        return -1;
                    }
                    int n = (int) Math.min(size, data.length - position);
                    System.arraycopy(data, (int) position, buffer, offset, n);
                    return n;
                }

                public long getSize() {
                    return data.length;
                }

                public void close() {
                }
            });
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (--loopsLeft != 0 && state == STARTED) {
                        mp.start();
                    } else {
                        state = PREFETCHED;
                        playing.remove(c.this);
                    }
                }
            });
            apply();
        } catch (Exception e) {
            release();
        }
    }

    public void start() {
        rt();
        if (state == PREFETCHED) {
            state = STARTED;
            playing.add(this);
            loopsLeft = loops;
            if (player != null) {
                player.start();
                apply();
            }
        }
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            playing.remove(this);
            if (player != null) {
                player.pause();
            }
        }
    }

    /** Stops every player that plays, as J2ME does when the MIDlet goes out of sight. */
    public static void stopAll() {
        for (c player : new java.util.ArrayList<c>(playing)) {
            player.stop();
        }
    }

    public void close() {
        playing.remove(this);
        release();
        state = CLOSED;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public int getState() {
        return state;
    }

    /** setLoopCount: how many times the sound plays; -1 loops for ever. */
    public void eA(int count) {
        loops = count;
    }

    /** setMediaTime, in microseconds. */
    public void k(long time) {
        rt();
        if (player != null) {
            player.seekTo((int) (time / 1000));
        }
    }

    /** getMediaTime, in microseconds. */
    public long ru() {
        return player == null ? 0 : player.getCurrentPosition() * 1000L;
    }

    /** Plays the sound at the volume level (0-100) and rate (milli-percent); the priority is Android's to choose. */
    public void C(int volume, int priority, int playRate) {
        eB(volume);
        eC(playRate);
        start();
    }

    public Object el(String name) {
        return name.equals("VolumeControl") || name.equals("RateControl") ? this : null;
    }

    public int eB(int newLevel) {
        level = Math.max(0, Math.min(100, newLevel));
        apply();
        return level;
    }

    public int getLevel() {
        return level;
    }

    public int rv() {
        return rate;
    }

    public int eC(int newRate) {
        rate = Math.max(1000, newRate);
        apply();
        return rate;
    }

    private void apply() {
        if (player != null) {
            try {
                player.setLooping(loops == -1);
                player.setVolume(level / 100f, level / 100f);
                if (state == STARTED) {
                    // Android starts a player that gets a speed, so the rate is set only while it plays.
                    player.setPlaybackParams(new PlaybackParams().setSpeed(rate / 100000f));
                }
            } catch (Exception e) {
                // The Android player can't take the setting in its state: the sound plays on without it.
            }
        }
    }
}
