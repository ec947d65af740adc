package javax.microedition.sensor;

import com.solsatra.android.wrapper.GameWrapper;
import javax.microedition.device.Sensor;

public final class MotionSensor implements Sensor {
  public static Sensor motionSensor;
  
  public MotionSensor() {
    if (GameWrapper.getContext() == null) {
      throw new RuntimeException("Utils.context is null, can't init motion sensor");
    }
    // The sensor service is looked up, but the result is not kept
    GameWrapper.getContext().getSystemService("sensor");
  }

  @Override
  public final void close() {}
}
