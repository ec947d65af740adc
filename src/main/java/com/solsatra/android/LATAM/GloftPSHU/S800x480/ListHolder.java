/*
 * Wraps one Vector of items, created empty by the constructor.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.util.Vector;

public final class ListHolder
{
  Vector items;

  public ListHolder()
  {
    items = new Vector();
  }
}
