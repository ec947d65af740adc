package android.support.v4.a;

/** A player's TempoControl (J2ME): the tempo in milli-beats per minute. */
public interface n {
    int n();
}
