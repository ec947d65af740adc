package javax.microedition.c;

/** J2ME's Controllable: a player's controls by name. */
public interface a_2 {
    /** getControl: "VolumeControl", "RateControl" or "TempoControl"; null for a control the player lacks. */
    Object el(String name);
}
