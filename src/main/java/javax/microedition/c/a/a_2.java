package javax.microedition.c.a;

/** J2ME's RateControl: the playback rate in milli-percent (100000 is normal speed). */
public interface a_2 {
    int rv();

    int eC(int rate);
}
