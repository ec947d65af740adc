/*
 * Lazily built singleton that holds carrier purchase profiles parsed from an encrypted asset and
 * narrows them to the selected profiles in two stages. filterByCountry fills matchedProfiles for
 * the chosen country, or for the detected country prefix when none is chosen, and collects the
 * sorted country and operator names. filterByOperator then narrows matchedProfiles by operator
 * name or carrier code into filteredProfiles and selectedProfiles. detectCarrier runs both stages
 * from the device carrier code, and selectCountry and selectOperator run them from user choices,
 * so a country must be filtered before an operator.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.CryptoUtil;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.RequestConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class ProfileManager {
	private static ProfileManager instance = null;
	/**
	 * Set by detectCarrier when the carrier code is not in the known list.
	 */
	static boolean noCarrierDetected = false;
	private ArrayList<Profile> profiles = null;	
	/**
	 * Profiles of the selected or detected country.
	 */
	private ArrayList<Profile> matchedProfiles = null;	
	private ArrayList<Profile> filteredProfiles = null;	
	/**
	 * Result of both stages; getPrimaryProfile returns its first entry.
	 */
	private ArrayList<Profile> selectedProfiles = null;
	private ArrayList<String> countries = null;	
	private ArrayList<String> operators = null;	
	/**
	 * The first three digits of the carrier code; -1 until detectCarrier parses one.
	 */
	private int countryPrefix = -1;	
	/**
	 * Starts as the full device code and is replaced by the first code of the matching operator.
	 */
	private int carrierCode = -1;	
	private String selectedCountry = null;	
	private String selectedOperator = null;	

	public ProfileManager() {
		this.profiles = new ArrayList<>();
		this.matchedProfiles = new ArrayList<>();
		this.filteredProfiles = new ArrayList<>();
		new HashSet<>();
		this.selectedProfiles = new ArrayList<>();
		this.countries = new ArrayList<>();
		this.operators = new ArrayList<>();
	}

	/**
	 * The instance is stored before loading. If reading, decrypting or parsing fails, the
	 * exception is swallowed, and later calls get the same instance with whatever profiles were
	 * added.
	 */
	public static ProfileManager getInstance() {
		if (instance == null) {
			ProfileManager manager = new ProfileManager();
			instance = manager;
			manager.profiles.clear();

			try {
				byte[] data;
				if ((data = IapUtils.readAsset(IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_EmbeddedProfilesPath)))) != null) {
					IapUtils.logResource(IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_EmbeddedProfilesPath)));
					byte[] decrypted;
					if ((decrypted = CryptoUtil.decrypt(data, IapManager.getDecodedKey(IapUtils.getConfigString(R.string.k_kdefaultKey)))) != null) {
						String content;
						if (!(content = new String(decrypted)).equals("")) {
							// One profile per line; lines that Profile.parse rejects with null are
							// skipped.
							String[] lines = content.split("\n");

							for (int i = 0; i < lines.length; ++i) {
								Profile profile;
								if ((profile = Profile.parse(lines[i])) != null) {
									manager.profiles.add(profile);
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}

			return instance;
		} else {
			return instance;
		}
	}

	public static Profile getPrimaryProfile() {
		ArrayList<Profile> list;
		// Null when nothing is selected.
		return ((list = getInstance().selectedProfiles) == null) || (list.size() <= 0) ? null : list.get(0);
	}

	private boolean filterByCountry() {
		this.matchedProfiles.clear();
		// The country list is rebuilt only while no country is chosen, so after a choice the
		// dialog keeps the full list.
		if (this.selectedCountry == null) {
			this.countries.clear();
		}

		this.operators.clear();
		// In the single-carrier case every profile goes straight to selectedProfiles and the
		// operator list stays empty.
		if (isSingleCarrier()) {
			this.selectedProfiles.clear();

			for (int i = 0; i < this.profiles.size(); ++i) {
				this.selectedProfiles.add(this.profiles.get(i));
			}

			return true;
		} else {
			boolean found = false;

			for (int i = 0; i < this.profiles.size(); ++i) {
				Profile profile = this.profiles.get(i);
				String name = profile.country.name;
				if ((this.selectedCountry == null) && (!this.countries.contains(name))) {
					this.countries.add(name);
				}

				// With a chosen country, a profile matches by name; otherwise it matches when its
				// prefixes contain the detected prefix.
				if (((this.selectedCountry != null) && (this.selectedCountry.equalsIgnoreCase(name))) || ((this.selectedCountry == null) && (profile.country.prefixes.contains(this.countryPrefix)))) {
					found = true;
					this.matchedProfiles.add(profile);
					ArrayList<Operator> operatorList = profile.operators;

					for (int j = 0; j < operatorList.size(); ++j) {
						name = operatorList.get(j).name;
						if (!this.operators.contains(name)) {
							this.operators.add(name);
						}
					}
				}
			}

			Collections.sort(this.countries, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(this.operators, String.CASE_INSENSITIVE_ORDER);
			if (found) {
				// Adopts the profile's spelling of the name, since matching ignores case.
				this.selectedCountry = this.matchedProfiles.get(0).country.name;
			}

			return found;
		}
	}

	private boolean filterByOperator() {
		if (isSingleCarrier()) {
			return true;
		} else {
			boolean found = false;
			String operatorName = null;
			this.filteredProfiles.clear();

			for (int i = 0; i < this.matchedProfiles.size(); ++i) {
				Profile profile = this.matchedProfiles.get(i);
				ArrayList<Operator> operatorList = profile.operators;

				for (int j = 0; j < operatorList.size(); ++j) {
					Operator operator = operatorList.get(j);
					ArrayList<Integer> codes = operator.codes;
					// An operator matches by name when one is chosen, otherwise by listing the
					// carrier code. The break adds each profile at most once.
					if (((this.selectedOperator == null) || (!this.selectedOperator.equalsIgnoreCase(operator.name))) && ((this.selectedOperator != null) || (codes == null) || (!codes.contains(this.carrierCode)))) {
						continue;
					}

					this.filteredProfiles.add(profile);
					operatorName = operator.name;
					// The carrier code becomes the matching operator's first code, so later code
					// matches use that value.
					this.carrierCode = codes.get(0).intValue();
					found = true;
					break;
				}
			}

			if (found) {
				// The last matching operator's name wins.
				this.selectedOperator = operatorName;
				this.selectedProfiles.clear();
				boolean hasOther = false;
				boolean hasOpenMarket = false;
				boolean hasSpecial = false;

				for (int i = 0; i < this.filteredProfiles.size(); ++i) {
					Profile profile = this.filteredProfiles.get(i);
					if (profile.isSpecial()) {
						hasSpecial = true;
					} else if (profile.label.contains("Open Market")) {
						hasOpenMarket = true;
					} else {
						hasOther = true;
					}
				}

				// Special profiles take precedence over the others
				for (int i = 0; i < this.filteredProfiles.size(); ++i) {
					Profile profile = this.filteredProfiles.get(i);
					// Non-special profiles are dropped only when specials are mixed with others.
					// One special and one Open Market profile keep just the special one, while two
					// Open Market profiles keep both.
					if (hasSpecial && (hasOpenMarket || hasOther)) {
						if (profile.isSpecial()) {
							this.selectedProfiles.add(profile);
						}
					} else {
						this.selectedProfiles.add(profile);
					}
				}

				return true;
			} else {
				this.selectedProfiles.clear();
				return false;
			}
		}
	}

	// True when all profiles share the same country, operator and payment flag
	private boolean isSingleCarrier() {
		String Prev_country = null;
		String Prev_operator = null;
		int Prev_flag_payment = 0;

		for (int i = 0; i < this.profiles.size(); ++i) {
			Profile profile = this.profiles.get(i);
			String country = profile.country.name;
			ArrayList<Operator> operatorList = profile.operators;
			String operator;
			// An operator name is taken only from single-operator profiles; the rest are grouped
			// as Open Market or Other carriers by their label.
			if (operatorList.size() == 1) {
				operator = operatorList.get(0).name;
			} else if (profile.label.contains("Open Market")) {
				operator = "Open Market";
			} else {
				operator = "Other carriers";
			}

			if ((Prev_country != null) && (Prev_operator != null)) {
				// Payment flags are compared only as zero versus non-zero, so 1 and 2 count as
				// equal.
				if (!country.equalsIgnoreCase(Prev_country) || !operator.equalsIgnoreCase(Prev_operator) || (Prev_flag_payment == 0 && profile.getPaymentFlag() != 0) || (Prev_flag_payment != 0 && profile.getPaymentFlag() == 0)) {
					return false;
				}

				country = Prev_country;
				operator = Prev_operator;
			} else {
				// The first profile's flag is the reference for all later ones.
				Prev_flag_payment = profile.getPaymentFlag();
			}

			Prev_country = country;
			Prev_operator = operator;
		}

		// An empty profile list also counts as a single carrier.
		return true;
	}

	/**
	 * Sets the field without refiltering, unlike selectCountry.
	 */
	public final void setSelectedCountry(String country) {
		this.selectedCountry = country;
	}

	public final void setSelectedOperator(String operator) {
		this.selectedOperator = operator;
	}

	/**
	 * Forgets the operator of the previous country; filterByCountry then rebuilds the operator
	 * names for the new one.
	 */
	public final boolean selectCountry(String country) {
		this.selectedCountry = country;
		this.selectedOperator = null;
		return this.filterByCountry();
	}

	/**
	 * Relies on matchedProfiles from an earlier country filter.
	 */
	public final boolean selectOperator(String operator) {
		this.selectedOperator = operator;
		return this.filterByOperator();
	}

	/**
	 * These getters return the manager's own lists, so a caller's changes reach later filtering.
	 */
	public final ArrayList<Profile> getProfiles() {
		return this.profiles;
	}

	public final ArrayList<String> getCountries() {
		return this.countries;
	}

	public final ArrayList<String> getOperators() {
		return this.operators;
	}

	public final ArrayList<Profile> getSelectedProfiles() {
		return this.selectedProfiles;
	}

	public final boolean detectCarrier() {
		noCarrierDetected = false;
		this.filteredProfiles.clear();
		this.operators.clear();
		this.selectedProfiles.clear();
		String code = RequestConfig.getCarrierCode();
		boolean detected;
		// An unknown code marks no carrier and leaves the selection empty.
		if (IapUtils.findCarrierIndex(code) == -1) {
			noCarrierDetected = true;
			detected = false;
		} else {
			this.carrierCode = Integer.parseInt(code);
			// The first three characters become the prefix, so code 12345 gives prefix 123.
			this.countryPrefix = Integer.parseInt(code.substring(0, 3));
			Integer.parseInt(code.substring(3));
			// Operator filtering runs only if a country matched.
			if (this.filterByCountry()) {
				this.filterByOperator();
			}

			for (int i = 0; i < this.selectedProfiles.size(); ++i) {
				this.selectedProfiles.get(i);
			}

			// Returns true for any known code, even when no profile matched.
			detected = true;
		}

		return detected;
	}

	public final String getSelectedCountry() {
		return this.selectedCountry;
	}
}
