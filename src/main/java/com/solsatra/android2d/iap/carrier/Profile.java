package com.solsatra.android2d.iap.carrier;

import java.util.ArrayList;

/**
 * A carrier profile: how the packs are billed and priced through one country's operators. One
 * line of the embedded profiles, fields split by ';':
 * productId;label;channel;subType;amount;currency;numericCode;priceText;supportNumber;
 * country;dialCode;isoCode;mcc|mcc;operator:mccmnc,mccmnc|operator:mccmnc
 */
public final class Profile {
	public String productId;
	public String label;
	/** "SMS" or "HTTP". */
	public String channel;
	public int subType;
	public float amount;
	public String currency;
	public String numericCode;
	public String priceText;
	public String supportNumber;
	public Country country = new Country();
	public ArrayList<Operator> operators = new ArrayList<>();
	public int carrierId;

	/** The profile of a line, or null for a line that is not one. */
	public static Profile parse(String line) {
		String[] f = line.trim().split(";", -1);
		if (f.length != 14) {
			return null;
		}
		try {
			Profile p = new Profile();
			p.productId = f[0];
			p.label = f[1];
			p.channel = f[2];
			p.subType = Integer.parseInt(f[3]);
			p.amount = Float.parseFloat(f[4]);
			p.currency = f[5];
			p.numericCode = f[6];
			p.priceText = f[7];
			p.supportNumber = f[8];
			p.country.name = f[9];
			p.country.dialCode = f[10];
			p.country.isoCode = f[11];
			for (String mcc : f[12].split("\\|")) {
				p.country.prefixes.add(Integer.valueOf(mcc));
			}
			for (String entry : f[13].split("\\|")) {
				Operator operator = new Operator();
				operator.name = entry.substring(0, entry.indexOf(':'));
				for (String code : entry.substring(entry.indexOf(':') + 1).split(",")) {
					operator.codes.add(Integer.valueOf(code));
				}
				p.operators.add(operator);
			}
			p.carrierId = MessageFormatter.resolveOperatorId(p);
			return p;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A profile of the special billing (sub-type 17), preferred over the others of its operator. */
	public boolean isSpecial() {
		return subType == 17;
	}

	/** 1 when the profile is paid over HTTP, 0 over SMS. */
	public int getPaymentFlag() {
		return channel.equalsIgnoreCase("HTTP") ? 1 : 0;
	}
}
