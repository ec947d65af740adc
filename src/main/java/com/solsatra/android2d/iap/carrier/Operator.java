package com.solsatra.android2d.iap.carrier;

import java.util.ArrayList;

/** A mobile operator of a carrier profile. */
public final class Operator {
	public String name;
	/** Its MCC+MNC codes. */
	public ArrayList<Integer> codes = new ArrayList<>();
}
