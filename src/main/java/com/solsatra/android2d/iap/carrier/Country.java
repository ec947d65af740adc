package com.solsatra.android2d.iap.carrier;

import java.util.ArrayList;
import java.util.Collection;

/** The country of a carrier profile. */
public final class Country {
	public String name;
	/** Its mobile country codes (MCC). */
	public Collection<Integer> prefixes = new ArrayList<>();
	public String dialCode;
	public String isoCode;
}
