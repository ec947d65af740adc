package javax.microedition.midlet;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  AudioFocusListener(BaseActivity paramBaseActivity) {}
  
  @Override
  public final void onAudioFocusChange(int focusChange) {}
}
