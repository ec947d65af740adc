/*
 * Holds two Store objects; reset swaps both for new instances, dropping whatever they held.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public final class StateHolder
{
  Store firstStore = new Store();
  Store secondStore = new Store();

  public final void reset()
  {
    new String();
    new String();
    this.firstStore = new Store();
    this.secondStore = new Store();
  }

  public StateHolder()
  {
  }
}
