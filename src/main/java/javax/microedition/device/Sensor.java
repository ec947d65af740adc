package javax.microedition.device;

/** A device sensor that can be released. */
public interface Sensor {
    void close();
}
