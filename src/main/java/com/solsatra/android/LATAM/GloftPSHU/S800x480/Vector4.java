/*
 * Holds four floats in a public array that starts at zero for each new instance.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public final class Vector4 {
	public float[] values = new float[4];
}
