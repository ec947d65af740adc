/*
 * Accepts audio focus change callbacks and ignores them; the constructor stores nothing.
 */
package javax.microedition.midlet;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  AudioFocusListener(BaseActivity activity) {}
  
  @Override
  public final void onAudioFocusChange(int focusChange) {}
}
