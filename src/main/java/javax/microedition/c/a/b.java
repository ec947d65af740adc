package javax.microedition.c.a;

/** J2ME's VolumeControl: the level 0-100. */
public interface b {
    int eB(int level);

    int getLevel();
}
