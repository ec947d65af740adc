/*
 * Holds a flag, a label and a counter, starting false, empty and zero.
 */
package com.solsatra.android2d.iap.utils;

import java.util.ArrayList;

public final class ViewState
{
	boolean active;
	String label;
	int counter;

	public ViewState()
	{
		new ArrayList<>();
		active = false;
		label = "";
		counter = 0;
	}
}
