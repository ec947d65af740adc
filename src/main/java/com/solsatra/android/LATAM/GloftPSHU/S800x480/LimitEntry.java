/*
 * Empty marker; CrmAction adds one for each validated limit object.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class LimitEntry
{
  private LimitEntry(CrmAction action)
  {
  }

  LimitEntry(CrmAction action, byte ignored)
  {
    this(action);
  }
}
