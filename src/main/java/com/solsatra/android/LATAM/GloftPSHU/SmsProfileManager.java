/*
 * Manages the SMS payment profiles: it loads them from an online feed, a cached feed or embedded
 * resource lists, keeps them in a map keyed by profile id, and tracks which profile is current.
 * The online loaders fall back in a fixed order: they use the cached feed if one exists, otherwise
 * the embedded list, and each fallback also loads the local TnC texts when that mode is on.
 * parseProfileMap must run before any lookup by country code, parseProfileTnC before getTnCText or
 * getBuyScreenText, and parseProfileTexts before getProfileText. A separate DIGP profile is loaded
 * through its own online, cached and embedded paths, and it is also used when no current profile
 * is set in promo mode. Most state is shared through static GameState flags, which decide promo
 * mode, local TnC use and whether the backup profiles get loaded.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class SmsProfileManager {
	
	/**
	 * Public and mutable, and sent by both parseProfilesFromOnlineFeed (when promo mode is off)
	 * and loadDigpFromOnlineFeed, so changing it redirects both requests.
	 */
	public static String url = "https://secure.publisher.example/android/unlock/android_2d.php";
	/**
	 * Profile endpoint used by parseProfilesFromOnlineFeed only when GameState.useTnBPromo is set.
	 */
	private static String urlPromo = "https://secure.publisher.example/android/unlock/android_2d_pp.php";
	
	/**
	 * Looks up the country-map line for a code, using only the part before the first '|' as the
	 * key; for example "208|x" looks up "208". countryProfileMap is only built by parseProfileMap,
	 * so calling this earlier throws a NullPointerException.
	 */
	private String findProfileMapEntry(String MCC) {
		int separatorIndex = MCC.indexOf("|");
		if(separatorIndex == -1)
			return countryProfileMap.get(MCC);
		else
			return countryProfileMap.get(MCC.substring( 0, separatorIndex));
	}

	/**
	 * True for null, for an empty or whitespace-only string, and also for the literal text "null",
	 * which some data sources store in place of a missing value.
	 */
	static boolean isEmptyString (String s){
		return s == null || s.length() == 0 || s.equals("null") || s.trim().length() == 0;
	}

	/**
	 * Profile id to profile. Each load replaces the whole map rather than merging into it, so
	 * after the backup branch in a load the map holds the embedded profiles instead of the single
	 * feed profile.
	 */
	private HashMap<String, SMSProfile> mapProfiles;
	
	/**
	 * Only filled in promo mode: from the feed (promo and standard parse of the same text) or,
	 * offline, from the carrier fields of the SIM's country map entry.
	 */
	private SMSProfile standardProfile = null;
	private SMSProfile promoProfile = null;
	
	private SMSProfile digpProfile = null;
	/**
	 * Only changed through setBackupProfile; none of the loaders here write it.
	 */
	private SMSProfile backupProfile = null;
	/**
	 * Set lazily: getCurrentProfile restores it from the saved PREFERENCES_SELECTED_PROFILE id
	 * when it is still null.
	 */
	private SMSProfile currentProfile;
	
	public final SMSProfile getDigpProfile() {
		return digpProfile;
	}
	
	/**
	 * A null argument is only logged and leaves the previous DIGP profile in place, so a failed
	 * parse never clears an earlier good one.
	 */
	private void setDigpProfile(SMSProfile digpProfile) {
		if(digpProfile == null){
			Utils.log("DIGP profile is null");
		} else {
			Utils.log("set DIGP profile id = " + digpProfile.getProperty(0));
			this.digpProfile = digpProfile;
		}
	}
	
	/**
	 * Scans the embedded list and returns the first accepted profile whose field 3 passes
	 * GameState.matchesProfileCode, without storing anything in mapProfiles. It returns null when
	 * the list is missing or nothing matches.
	 */
	public static SMSProfile loadEmbeddedProfile() {
		Utils.log("********* SMSProfileManager: load profile follow MCC & MNC from Embeed List *********");
		// Promo mode reads the "profilesPromo" list, otherwise "profiles"; each line is one
		// profile whose fields are separated by ';'.
		String profiles[] = Utils.strArrFromRMS(GameState.useTnBPromo ? "profilesPromo": "profiles", "UTF-8", "\n");
		
		if (profiles == null) {
			Utils.log(GameState.useTnBPromo ? "profilesPromois null" : "profilesis null");
			return null; // embedded profile is null
		}

		// DefaultProfiles is a ';'-separated id list. A list holding only "0" lets every profile
		// through; any other list limits parsing to the ids it names.
		String df[] = Utils.strArrFromRMS("DefaultProfiles", "UTF-8", ";");
		SMSProfile mp = null;
		
		for (int i = 0; i < profiles.length; i++) {
			
			// Every line needs at least one ';', because the id is the text before the first one;
			// without it subSequence is given -1 and throws.
			int separatorIndex = profiles[i].indexOf(";", 0);
			String profileId = (String) profiles[i].subSequence(0, separatorIndex);

			// Despite its name, blocked being true means this profile is parsed and considered;
			// with DefaultProfiles "1;4", only ids "1" and "4" get through.
			boolean blocked = true;
			if (df.length != 1 || !df[0].equals("0")) {
				blocked = false;
				for (int j = 0; j < df.length; j++) {
					if (df[j].equals(profileId)) {
						blocked = true;
						break;
					}
				}
			}

			if (blocked) {
				mp = null;
				int token = 0;
				// Reads exactly SMSProfile.TOTAL_FIELDS fields, each ending in ';', so the last
				// field also needs a trailing ';' or indexOf returns -1 and the line throws.
				for(int j = 0; j < SMSProfile.TOTAL_FIELDS; j++) {
					
					separatorIndex = profiles[i].indexOf(";", token);
					String substr = (String) profiles[i].subSequence(token, separatorIndex);
					
					if (j == 0) {
						mp = new SMSProfile(substr);
					} else if (j == 2) { // process scoring
						
						// Scoring becomes five slots: command, MCC, MNC, min and max. Traced for
						// "cmd(310:26:5:9)": command "cmd", MCC "310", MNC "26", min "5", max "9".
						// A field without '(' keeps only the command and leaves the other four
						// null.
						String[] parsedScore =  new String[5];
						String scoreCommand = null,
								scoreMCC = null,
								scoreMNC = null,
								scoreMin = null,
								scoreMax = null;
						int parenIndex = substr.indexOf("(");
						
						if(parenIndex == -1){
							scoreCommand = substr;
						} else {
							int colonIdx = substr.indexOf(":",  parenIndex);
							scoreCommand = substr.substring(0, parenIndex);
							scoreMCC = substr.substring(parenIndex + 1, colonIdx);
							colonIdx++;

							// The MNC is always exactly the two characters after the first colon,
							// whatever follows them.
							scoreMNC = substr.substring(colonIdx, colonIdx + 2);
							// Moves past the colon after the MNC, so colonIdx now points at the
							// start of the min value.
							colonIdx = substr.indexOf(":",  colonIdx) + 1;

							// Without a third colon, neither min nor max is set.
							int colonIdx2 = substr.indexOf(":",  colonIdx);
							if(colonIdx2 == -1){
								scoreMax = null;
								scoreMin = null;
							} else {
								scoreMin = substr.substring(colonIdx, colonIdx2);
								colonIdx = colonIdx2 + 1;
								scoreMax = substr.substring(colonIdx, substr.indexOf(")",  colonIdx));
							}
							
						}
						
						parsedScore[0] = scoreCommand;
						parsedScore[1] = scoreMCC;
						parsedScore[2] = scoreMNC;
						parsedScore[3] = scoreMin;
						parsedScore[4] = scoreMax;
						
						mp.setProperty(2, parsedScore);
						
						// These counters compare the whole scoring text exactly and grow on every
						// parse pass; nothing in this class resets them.
						if(substr.equals("s_isTurkey(90:TR)")) {
							GameState.turkeyProfileCount++;
						}
						if(substr.equals("s_isSFR(33:FR)"))
							SMS.sfrProfileCount++;
					} else if(j == 6){					
						// Field 6 is also stored as it stands; it only adds to the count when it
						// equals "WAP".
						if(substr.equals("WAP"))
							GameState.wapProfileCount++;
						mp.setProperty(j, substr);
					} else if(j == 14){
						substr = (String) profiles[i].subSequence(token, separatorIndex);
						int propertyToken = 0;
						// Field 14 becomes seven strings, all starting empty.
						// "[en]Hello||a||b||c||d||e" gives code "en", text "Hello", then "a" to
						// "e" in slots 2 to 6; if fewer fields follow, the remaining slots stay
						// empty.
						String[] languages = new String[7];
						for(int l = 0; l < languages.length; l++)
							languages[l] = "";
						
						PropParser:
						while(true){
							// The loop stops at once when the field is empty, leaving all seven
							// slots as "".
							int propertySeparatorIndex = substr.indexOf(";", propertyToken);
							if(propertySeparatorIndex == -1 && propertyToken >= substr.length())
								break; // no more properties
							
							// Only the part before the first "||" is searched for the [code]text
							// pair; a part without '[' leaves slots 0 and 1 empty.
							int doublePipePropertiesSeparator = substr.indexOf("||", propertyToken);
							String innerSubstr;
							if(doublePipePropertiesSeparator >= 0)
								innerSubstr = substr.substring(propertyToken, doublePipePropertiesSeparator);
							else 
								innerSubstr = substr.substring(propertyToken);
							
							// language code between [ and ], followed by its text
							int splitIndex = innerSubstr.indexOf('[');
							if(splitIndex != -1){
								int endIndex = innerSubstr.indexOf(']', splitIndex);
								languages[0] = innerSubstr.substring(splitIndex +1, endIndex);
								languages[1] = innerSubstr.substring(endIndex + 1, innerSubstr.length());
							}
							
							if (doublePipePropertiesSeparator == -1) // this is last property
								break;
							
							// remaining "||"-separated fields
							doublePipePropertiesSeparator += 2;
							// Each following "||" piece fills the next slot; when no further "||"
							// is found, the rest of the field goes into the current slot and
							// parsing ends.
							int nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[2] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[2] = substr.substring(doublePipePropertiesSeparator, nextPipe);
	
							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[3] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[3] = substr.substring(doublePipePropertiesSeparator, nextPipe);
							
							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[4] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[4] = substr.substring(doublePipePropertiesSeparator, nextPipe);
							
							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[5] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[5] = substr.substring(doublePipePropertiesSeparator, nextPipe);
							
							doublePipePropertiesSeparator = nextPipe + 2;
							// propertyToken only advances when a sixth "||" exists; the loop then
							// parses again from the start of slot 6's text.
							propertyToken = doublePipePropertiesSeparator;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[6] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[6] = substr.substring(doublePipePropertiesSeparator, nextPipe);
		
						}
						
						mp.setProperty(14, languages);
						
					} else {
						mp.setProperty(j, substr);
					}
					
					// Skips past the ';' so the next field starts right after it.
					token = separatorIndex + 1;
				}
				
				// An exception from the profile-code check is only logged, and the scan moves on
				// to the next line instead of failing the whole load.
				try {
					boolean b = GameState.matchesProfileCode(mp.getProperty(3));
					
					if (b) {
						return mp;
					}
				} catch (Exception e) {
					Utils.printStackTrace(e);
				}
			} // if (blocked)
		}
			
		return null;
	}

	/**
	 * Rebuilds the manager in GameState.profileManager from the cached feed text. It sets the
	 * current profile and writes the feed back to the cache. This step comes after the TnC map is
	 * parsed, because the language rebuild below may read it. The method assumes the cached feed
	 * parses to a non-null default profile.
	 */
	public static void loadProfilesFromCache() {
		Utils.log("********* SMSProfileManager: loadProfiles from cached *********");

		SmsProfileManager manager = GameState.profileManager;
		String currentKey = GameState.getCachedProfileFeed();
		Utils.log("initDynamicProfile()");
		SMSProfile defaultProfile;
		// In promo mode the same cached text is parsed twice, once for the promo profile and once
		// for the standard one. The promo profile is used only when the user picked promo and it
		// parsed successfully.
		if(GameState.useTnBPromo) {
			manager.promoProfile = Utils.parseFeedProfile(currentKey, true);
			manager.standardProfile = Utils.parseFeedProfile(currentKey, false);
			Utils.log("currentProfileStandard == null? " + String.valueOf(manager.standardProfile == null));
			Utils.log("currentProfilePromo == null? " + String.valueOf(manager.promoProfile == null));
			if(GameState.promoSelected && manager.promoProfile != null) {
				defaultProfile = manager.promoProfile;
			} else {
				defaultProfile = manager.standardProfile;
			}
		} else {
			defaultProfile = Utils.parseProfileFeed(currentKey);
		}
		
		// The map starts with only the default profile; the backup branch below replaces it with
		// the embedded profiles.
		manager.mapProfiles = new HashMap<String, SMSProfile>();
		manager.mapProfiles.put(defaultProfile.getProperty(0), defaultProfile);

		// When an SMS was recorded as sent but the game is not marked unlocked, the embedded
		// profiles are loaded as well. Local TnC texts are parsed too if that mode is on.
		if(Utils.isPropertySet("PREFERENCES_SMS_WAS_SENT")
				&& !Utils.getPropertyBool("PREFERENCES_GAME_UNLOCKED")) {
			GameState.useBackupProfile = true;
			manager.parseProfilesFromOfflineFeed();
			if(GameState.useLocalTnC) {
				GameState.localTnCActive = true;
				manager.parseProfileTnC();
			}
		}

		Utils.log("Save wrapper language in initDynamicProfile 1: " + LocaleHelper.getLocale().getLanguage());
		Utils.savePreference("PREFERENCES_SELECTED_LANGUAGE", LocaleHelper.getLocale().getLanguage());
		Utils.log(" setCurrentProfile initDynamicProfile");
		// This also saves the profile id to preferences, so a later getCurrentProfile call can
		// restore it after currentProfile is cleared.
		manager.setCurrentProfile(defaultProfile);
		GameState.cacheProfileFeed(currentKey);
		
        ///// check first time game language does not match profile language, set profile language to game language
		Utils.log(" cache language  " + defaultProfile.getSubProperty(14, 0) );
		Utils.log(" game language  " + LocaleHelper.getLocale().getLanguage());
        // When the profile's language code (field 14, slot 0) differs from the device locale, the
        // language texts are rebuilt outside promo mode. Slots 0 to 2 come from the local TnC
        // texts when they are active, otherwise from the matching embedded profile. Slot 3 comes
        // from the embedded profile, and slots 4 to 6 are kept from the current profile.
        if(!defaultProfile.getSubProperty(14, 0).equalsIgnoreCase(LocaleHelper.getLocale().getLanguage())) {
        	if(!GameState.useTnBPromo) {
	        	final String[] tmp_cachedProfileLanguages = new String[7];
	        	// Needs the embedded list to contain a profile that passes matchesProfileCode,
	        	// since slot 3 below is always read from it.
	        	final SMSProfile e_defaultProfile = loadEmbeddedProfile();
	
	        	tmp_cachedProfileLanguages[0] = "";
	        	tmp_cachedProfileLanguages[1] = "";
	        	tmp_cachedProfileLanguages[2] = "";
	        	tmp_cachedProfileLanguages[3] = "";
	        	tmp_cachedProfileLanguages[4] = "";
	        	tmp_cachedProfileLanguages[5] = "";
	        	tmp_cachedProfileLanguages[6] = "";
	        	// The language code is the wrapper language, or the device locale when no wrapper
	        	// language is set. getTnCText and getBuyScreenText then cut it to two letters and
	        	// fall back to English.
	        	if(GameState.useLocalTnC && GameState.localTnCActive) {
	        		String code = GameState.wrapperLanguage;
	        		if(code==null || code.equalsIgnoreCase("")) {
	        			code = LocaleHelper.getLocale().getLanguage(); // use wrapper language
	        		}
	        		String messageId = defaultProfile.getProperty(0);
	        		String descr = manager.getTnCText(messageId, code);
	        		String ok = manager.getBuyScreenText(messageId, code);
	            	
        			// Field 4 holds the formatted price, which replaces every "<formatted_price>"
        			// placeholder in both texts. Texts stay unchanged when the price is empty.
        			String formatted_price = defaultProfile.getProperty(4);
	            	if(formatted_price != null && !formatted_price.equalsIgnoreCase("") ){
	            		descr = descr.replace("<formatted_price>", formatted_price); 
	            		ok = ok.replace("<formatted_price>", formatted_price);
	            	}
            		
            		tmp_cachedProfileLanguages[0] = code;
            		tmp_cachedProfileLanguages[1] = descr;
	            	tmp_cachedProfileLanguages[2] = ok;
	        	} else {
	        		tmp_cachedProfileLanguages[0] = e_defaultProfile.getSubProperty(14, 0);
	            	tmp_cachedProfileLanguages[1] = e_defaultProfile.getSubProperty(14, 1);
	            	tmp_cachedProfileLanguages[2] = e_defaultProfile.getSubProperty(14, 2);
	        	}
	        	tmp_cachedProfileLanguages[3] = e_defaultProfile.getSubProperty(14, 3);
	        	tmp_cachedProfileLanguages[4] = manager.getCurrentProfile().getSubProperty(14, 4);
	        	tmp_cachedProfileLanguages[5] = manager.getCurrentProfile().getSubProperty(14, 5);
	        	tmp_cachedProfileLanguages[6] = manager.getCurrentProfile().getSubProperty(14, 6);
	        	
	        	Utils.log("CachedProfileLanguages leng = " + tmp_cachedProfileLanguages.length);
	        	for(int i = 0; i < tmp_cachedProfileLanguages.length; i ++) {
	        		Utils.log("i = " + i + " " + tmp_cachedProfileLanguages[i]);
	        	}
	        	// Replaces the default profile's language array in place; that profile is the same
	        	// object just stored as current and in the map.
	        	defaultProfile.setProperty(14, tmp_cachedProfileLanguages);
        	}
        }
		
        // Set only when this method finishes without an exception.
        GameState.profilesLoaded = true;
	}
	
	/**
	 * Requests the profile feed and waits for it on the calling thread. It returns true only when
	 * an online feed was parsed, made current and cached. On a cancelled request it returns false
	 * without loading anything; on a connection error, an empty response or an exception it falls
	 * back to the cache or the embedded profiles and also returns false.
	 */
	public final boolean parseProfilesFromOnlineFeed(SMSXPlayer xplayer) {
		
		String feed = null;
		boolean success = false;
		// Cleared first so that only a fallback path below can turn local TnC mode back on.
		if(GameState.useLocalTnC) {
			GameState.localTnCActive = false;
		}
		
		try {
			Utils.log("********* SMSProfileManager: loadProfiles from server *********");		
			
			Utils.log("********* SMSProfileManager: loadProfiles: send profile request");
			if(GameState.useTnBPromo) {
				xplayer.requestProfile(urlPromo);
			}else {
				xplayer.requestProfile(SmsProfileManager.url);
			}
			Utils.log("********* SMSProfileManager: loadProfiles: Profile request sent");
	
			// Busy-waits on this thread until the request finishes or
			// GameState.isCancelHTTPRequest is set, so this must not run where blocking is a
			// problem.
			while(SMSXPlayer.isRequestInProgress() && !GameState.isCancelHTTPRequest) {
				// wait until the request finishes or is cancelled
			}
			
			Utils.log("********* SMSProfileManager: loadProfiles: SMSModel.isCancelHTTPRequest = " + GameState.isCancelHTTPRequest + 
					" xplayer =  " + xplayer);
			if(GameState.isCancelHTTPRequest) {
				return success;
			}
	
			// CHECK IF URL PROFILE FAIL
			if(SMSXPlayer.getConnection().hasError()) {
				Utils.log(" ********* SMSProfileManager: Error when get online feed xplayer = " + xplayer);
				
				// parseProfileTnC runs before loadProfilesFromCache because the cache loader may
				// call getTnCText and getBuyScreenText, which read the TnC map.
				if(GameState.hasCachedProfile()) {
					Utils.log(" ********* SMSProfileManager: try to get cache profile");	
					if(GameState.useLocalTnC) {
						GameState.localTnCActive = true;
						parseProfileTnC();
					}
					loadProfilesFromCache();
				} else {
					Utils.log(" ********* SMSProfileManager: Use embeed profile");
					parseProfilesFromOfflineFeed();
					if(GameState.useLocalTnC){
						GameState.localTnCActive = true;
						parseProfileTnC();
					}
				}
				return success;
			}
			
			feed = SMSXPlayer.getResponse();
		
			// CHECK CORRECT FEED 
			if(feed == null || (feed != null && feed.length() <= 0)) { // server down
				Utils.log(" ********* SMSProfileManager: response is null or error");
				if(GameState.hasCachedProfile()) {
					if(GameState.useLocalTnC){
						GameState.localTnCActive = true;
						parseProfileTnC();
					}
					loadProfilesFromCache();
				} else {
					parseProfilesFromOfflineFeed();
					if(GameState.useLocalTnC){
						GameState.localTnCActive = true;
						parseProfileTnC();
					}
				}
				return success;
			}
			Utils.log(1 + " ********* SMSProfileManager: parse response");

			SMSProfile onlineProfile;
			// Promo mode parses the feed twice, for the promo and standard profiles. The standard
			// parse must succeed, since its id is logged right away.
			if(GameState.useTnBPromo ) {
				promoProfile = Utils.parseFeedProfile(feed, true);
				if(promoProfile != null)
					Utils.log("currentProfilePromo: " + promoProfile.getProperty(0));
				standardProfile = Utils.parseFeedProfile(feed, false);
				Utils.log("currentProfileStandard: " + standardProfile.getProperty(0));
				if(GameState.promoSelected && promoProfile != null) {
					onlineProfile = promoProfile;
				}else {
					onlineProfile = standardProfile;
				}		
			} else {
				onlineProfile = Utils.parseProfileFeed(feed);
			}

			// The fresh map holds only the online profile unless the backup branch below replaces
			// it with the embedded set.
			mapProfiles = new HashMap<String, SMSProfile>();
			Utils.log("Set current online profile id : " + onlineProfile.getProperty(0));
			mapProfiles.put(onlineProfile.getProperty(0), onlineProfile);

			// Besides requiring an SMS sent and the game not unlocked, this branch is skipped when
			// unlock verification is on and the unlock has been verified.
			if( Utils.isPropertySet("PREFERENCES_SMS_WAS_SENT")
					&& !Utils.getPropertyBool("PREFERENCES_GAME_UNLOCKED")
					&& (!GameState.verifyUnlock ||  !GameState.isUnlockVerified() ) ) {
				GameState.useBackupProfile = true;
				parseProfilesFromOfflineFeed();
				if(GameState.useLocalTnC){
					GameState.localTnCActive = true;
					parseProfileTnC();
				}
			}
			Utils.log("Save wrapper language in loadProfiles(SMSXPlayer player) 1: " + LocaleHelper.getLocale().getLanguage());
			
			Utils.savePreference("PREFERENCES_SELECTED_LANGUAGE", LocaleHelper.getLocale().getLanguage());
			
			Utils.log(" setCurrentProfile loadProfiles(SMSXPlayer player) online profile ");
			// The current profile is always the online profile, even when the backup branch filled
			// mapProfiles with embedded profiles.
			this.setCurrentProfile(onlineProfile);
			// Caching only after a successful parse means a later failure will find this feed in
			// the cache.
			GameState.cacheProfileFeed(feed);
			success = true;
		}catch (Exception e) {
			e.printStackTrace();
			Utils.log(2 + " ********* SMSProfileManager: parse response");
			if(GameState.hasCachedProfile()) {
				if(GameState.useLocalTnC){
					GameState.localTnCActive = true;
					parseProfileTnC();
				}
				loadProfilesFromCache();
			} else {
				parseProfilesFromOfflineFeed();
				if(GameState.useLocalTnC){
					GameState.localTnCActive = true;
					parseProfileTnC();
				}
			}
		}
		return success;
	}
	
	/**
	 * DIGP counterpart of parseProfilesFromOnlineFeed, using the same endpoint and the same
	 * blocking wait. It returns true only when the online DIGP feed was parsed and cached. A
	 * cancelled request returns false without any fallback; other failures use the cached DIGP
	 * feed if one exists, else the embedded list.
	 */
	public final boolean loadDigpFromOnlineFeed(SMSXPlayer xplayer) {
		boolean success = false;
		try {
			Utils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed from server *********");
			Utils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed: send profile request");
			// The xplayer argument is only logged; the request goes through the static
			// SMSXPlayer.sendRequest.
			SMSXPlayer.sendRequest(url, true);
			Utils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed: Profile request sent");
			
			while(SMSXPlayer.isRequestInProgress() && !GameState.isCancelHTTPRequest) {
				// wait until the request finishes or is cancelled
			}
			
			Utils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed: SMSModel.isCancelHTTPRequest = " + GameState.isCancelHTTPRequest
					+ " xplayer = " + String.valueOf(xplayer) + " Start.s_SMSModel.useTnBPromo " + GameState.useTnBPromo);
			if(!GameState.isCancelHTTPRequest) {
				if(SMSXPlayer.getConnection().hasError()) {
					Utils.log(" ********* SMSProfileManager: Error when get online feed " + xplayer);
					Utils.log(" ********* SMSProfileManager: Use embeed profile");
					if(GameState.hasCachedDigpProfile()) {
						setDigpProfile(Utils.parseDigpFeed(GameState.getCachedDigpFeed()));
					} else {
						loadDigpFromOfflineFeed();
					}
				} else {
					String feed = SMSXPlayer.getResponse();
					if(feed != null && feed.length() > 0) {
						Utils.log("3 ********* SMSProfileManager: parse response");
						SMSProfile digp = Utils.parseDigpFeed(feed);
						// If this backup branch loads an embedded DIGP profile, the setDigpProfile
						// call below replaces it with the online one, unless parsing the online
						// one returned null.
						if( Utils.isPropertySet("PREFERENCES_SMS_WAS_SENT")
								&& !Utils.getPropertyBool("PREFERENCES_GAME_UNLOCKED")
								&& (!GameState.verifyUnlock ||  !GameState.isUnlockVerified() ) ) {
							GameState.useBackupProfile = true;
							loadDigpFromOfflineFeed();
						}
						setDigpProfile(digp);
						// The feed is cached even when parsing it gave a null profile.
						GameState.cacheDigpFeed(feed);
						success = true;
					} else if(GameState.hasCachedDigpProfile()) {
						setDigpProfile(Utils.parseDigpFeed(GameState.getCachedDigpFeed()));
					} else {
						loadDigpFromOfflineFeed();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.log("4 ********* SMSProfileManager: parse response");
			if(GameState.hasCachedDigpProfile()) {
				setDigpProfile(Utils.parseDigpFeed(GameState.getCachedDigpFeed()));
			} else {
				loadDigpFromOfflineFeed();
			}
		}
		return success;
	}
	
	/**
	 * Returns the standard (mode 0) or promo (mode 1) profile id for the carrier whose code list
	 * holds MCC+MNC. Field 2 of the country line is split on '~' into entries of the form
	 * name<codes>standard|promo. For "X<31026|31027>101|201" with MCC "310" and MNC "27", mode 0
	 * gives "101" and mode 1 gives "201".
	 */
	public final String getCarrierField(String MCC, String MNC, int gamePromo_OR_standard) {
		String profileMap = null;
		try {
			profileMap = findProfileMapEntry(MCC);
			if (profileMap != null) {
				String MCCStrings[] = profileMap.split(";")[2].split("~");
				
				for(int i = 0; i < MCCStrings.length; i++){
					// The codes are the '|'-separated text between the first '<' and the first '>'
					// of each carrier entry, compared with the joined MCC and MNC strings.
					String MCCs[] = MCCStrings[i].substring(MCCStrings[i].indexOf("<") + 1, MCCStrings[i].indexOf(">")).split("\\|");
					for(int j = 0; j < MCCs.length; j++){
						if(MCCs[j].equals(MCC + MNC)){
							// Any mode other than 0 or 1 never returns from the loop and ends in
							// null.
							if(gamePromo_OR_standard == 0){
								return MCCStrings[i].substring(MCCStrings[i].indexOf(">") + 1).split("\\|")[0];
							}
							if(gamePromo_OR_standard == 1){
								return MCCStrings[i].substring(MCCStrings[i].indexOf(">") + 1).split("\\|")[1];
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// a malformed map entry yields no carrier field
		}
		return null;
	}
		
	/**
	 * Compares profiles by id, ignoring case. A null p gives false, and list must not be null.
	 */
	private static boolean containsProfile(ArrayList<SMSProfile> list, SMSProfile p) {
		Utils.log(" list = null? " + (list == null));
		boolean result = false;
		if(p != null){
			for (SMSProfile profile : list) {
				Utils.log(" p = null? " + (profile == null));
				if(profile != null){
					if (profile.getProperty(0).equalsIgnoreCase(p.getProperty(0))){
						return true;
					}
				}
			}
			return false;
		}
		Utils.log(" profile = null? " + (p == null));
		return result;
	}
	
	private static boolean containsString(ArrayList<String> list, String p) {
		boolean result = false;
			for (String profile : list) {
				if (profile.equalsIgnoreCase(p)){
					return true;
				}
			}
		return result;
	}
	
	
	/**
	 * Collects one profile per carrier entry in the SIM country's map line, with no duplicate ids.
	 * Mode 0 takes the standard id; mode 1 takes the promo id and falls back to the standard one
	 * when no promo profile with that id is loaded. It returns an empty list when the country has
	 * no map entry.
	 */
	public final ArrayList<SMSProfile> getPromoProfilesList(String simMCC, int GamePromo) {
		Utils.log(" getPromoProfilesListFromCountry MCC = " + simMCC + " type= " + GamePromo);
		ArrayList<SMSProfile> countryPromoProfiles = new ArrayList<SMSProfile> ();

		// simMCC is matched only on the part before any '|', as findProfileMapEntry does.
		String profileMap = findProfileMapEntry(simMCC);
		if (profileMap != null) {
			Utils.log(" profileMap MCC = " + profileMap);
			String MCCStrings[] = profileMap.split(";")[2].split("~");

			for (int i = 0; i < MCCStrings.length; i++) {
				SMSProfile profile;
				if( GamePromo == 0){
					String MCCs[] = MCCStrings[i].substring(MCCStrings[i].indexOf(">") + 1).split("\\|");
					profile = mapProfiles.get(MCCs[0]);
					if( !containsProfile(countryPromoProfiles, profile)){
						countryPromoProfiles.add(profile);
					}		
				} else if(GamePromo == 1){
					String MCCs[] = MCCStrings[i].substring(MCCStrings[i].indexOf(">") + 1).split("\\|");
					profile = mapProfiles.get(MCCs[1]);
					if(profile == null) {
						profile = mapProfiles.get(MCCs[0]);
					}
					if(!containsProfile(countryPromoProfiles, profile)){
						countryPromoProfiles.add(profile);
					}
				}
			}
		} 

		return countryPromoProfiles;
	}
	
	/**
	 * Like getPromoProfilesList, but builds "carrierName|profileId" strings and skips profiles
	 * that GameState.isProfileUnavailable rejects. For entry "X<...>101|201" in mode 0 the result
	 * is "X|101". Unlike that method, it returns null rather than an empty list when the country
	 * has no map entry.
	 */
	public final ArrayList<String> getCarriersNameInCountry(String simMCC, int GamePromo) {
		Utils.log(" getCarriersNameInCountry MCC = " + simMCC + " type= " + GamePromo);
		String profileMap;
		
		profileMap = findProfileMapEntry(simMCC);
		if (profileMap == null) {
			return null;
		}
		
		ArrayList<String> countryPromoProfiles = new ArrayList<String> ();
		
		String MCCStrings[] = profileMap.split(";")[2].split("~");
		
		for (int i = 0; i < MCCStrings.length; i++) {
			SMSProfile profile;
			String MCCs[];
			if( GamePromo == 0){
				MCCs = MCCStrings[i].substring(MCCStrings[i].indexOf(">") + 1).split("\\|");
				profile = mapProfiles.get(MCCs[0]);
				if( !GameState.isProfileUnavailable(profile) ) {
					// The carrier name is the text before the first '<' of the entry.
					String carrierName = MCCStrings[i].substring(0, MCCStrings[i].indexOf("<"));
					String s_value = carrierName+"|"+profile.getProperty(0);
					if(!containsString(countryPromoProfiles, s_value)){
						countryPromoProfiles.add(s_value);
					}
				}				
			} else if(GamePromo == 1){
				MCCs = MCCStrings[i].substring(MCCStrings[i].indexOf(">") + 1).split("\\|");
				profile = mapProfiles.get(MCCs[1]);
				if(profile == null) {
					profile = mapProfiles.get(MCCs[0]);
				}
				if( !GameState.isProfileUnavailable(profile) ) {
					String carrierName = MCCStrings[i].substring(0, MCCStrings[i].indexOf("<"));
					String s_value = carrierName+"|"+profile.getProperty(0);
					if(!containsString(countryPromoProfiles, s_value)){
						countryPromoProfiles.add(s_value);
					}
				}
			}
		}

		return countryPromoProfiles;
	}

	/**
	 * Returns the same 0 or 1 that getCarrierField and the carrier-list methods take for standard
	 * or promo.
	 */
	public static int getPromoState() {
		if(GameState.useTnBPromo && GameState.promoSelected)
			return 1;

		return 0;
	}
	
	/**
	 * Returns the current profile, restoring it when needed. It first tries the DIGP profile, then
	 * the saved id looked up in mapProfiles. A missing SIM, a SIM error or a missing map gives
	 * null, and nothing is cached on those paths, so each later call checks again.
	 */
	public final SMSProfile getCurrentProfile() {
		Utils.log(" getCurrentProfile currentProfile == null? " + (currentProfile == null));
		if (currentProfile == null) {
			
			// In promo mode with the wrapper open, a loaded DIGP profile is returned without
			// becoming currentProfile.
			if(GameState.useTnBPromo && SMS.wrapperOpen && digpProfile != null) {
				return digpProfile;
			}

			SimInfo mSimInfo = new SimInfo();
			// SIM states 0 and 1, or any non-empty GameState.simError, end the lookup with null.
			if( mSimInfo.getSimState() == 1 
					|| mSimInfo.getSimState() == 0
					|| (GameState.simError != null && !GameState.simError.equalsIgnoreCase("")) ) {
				Utils.log(" getCurrentProfile No sim card insert ");
				return null;
			}
			
			Utils.log(" setCurrentProfile getCurrentProfile ");
			String profileKey = Utils.getPropertyString("PREFERENCES_SELECTED_PROFILE");
			if (mapProfiles == null) {
				Utils.log("setCurrentProfile(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
			} else {
				// An unknown saved id gives null; setCurrentProfile ignores it, so currentProfile
				// stays null.
				setCurrentProfile(mapProfiles.get(profileKey));
			}
		}
		return currentProfile;
	}
		
	/**
	 * Loads the profiles again on a worker thread (after a language change), with
	 * isReInitProfileList set until GameState.onProfileInitFinished.
	 */
	public final void reloadProfile() {
		GameState.isReInitProfileList = true;
		new Thread(new ProfileInitializer()).start();
	}

	/**
	 * A null argument is ignored, keeping the previous standard profile.
	 */
	public final void setStandardProfile(SMSProfile profile) {
		if(profile != null) {
			Utils.log(" setStandardProfile " + profile.getProperty(0));
			standardProfile = profile;
		}
	}

	public final SMSProfile getStandardProfile() {
		if(standardProfile == null) {
			return null;
		}
		Utils.log(" getStandardProfile " + standardProfile.getProperty(0));
		return standardProfile;

	}
	
	public final void setBackupProfile(SMSProfile profile) {
		if(profile != null) {
			Utils.log(" setBackupProfile " + profile.getProperty(0));
			backupProfile = profile;
		}
	}
	
	public final SMSProfile getBackupProfile() {
		if(backupProfile == null) {
			return null;
		}
		Utils.log(" getBackupProfile " + backupProfile.getProperty(0));
		return backupProfile;
	}
	
	/**
	 * Stores the profile and saves its id to preferences. It returns true when given null, which
	 * leaves the current profile unchanged, and false after storing.
	 */
	public final boolean setCurrentProfile(final SMSProfile profile) {
		if (profile == null) {
			Utils.log("setCurrentProfile(): Not a valid key or SMSProfile");
			return true; 
		}
		Utils.log("setCurrentProfile(): profile id: " + profile.getProperty(0));
		if(!GameState.useTnBPromo){
			Utils.log("getProperty(SMSProfile.PROFILE_LANGUAGES, SMSLanguage.LANGUAGE_CODE) " + profile.getSubProperty(14, 0));
		}
		
		currentProfile = profile;		
		Utils.savePreference("PREFERENCES_SELECTED_PROFILE", currentProfile.getProperty(0));
		return false;
	}
	
	/**
	 * Returns slot 2 of property 2 for each loaded profile, in HashMap iteration order; the
	 * embedded parsers fill that slot with the scoring MNC.
	 */
	public final String[] getProfileNames(final int start, final int end) {
		if (mapProfiles == null) {
			Utils.log("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
			return null;
		}

		String[] names = null;
		String key;
		final Vector vec = new Vector();
		Set<String> keys = mapProfiles.keySet();
		Iterator itr = keys.iterator();
	     
	    while (itr.hasNext()) {
	         key = (String)itr.next();
	         vec.add( mapProfiles.get(key).getSubProperty(2, 2));
	    }
	    
	    names = new String[vec.size()];
	    vec.copyInto(names);
	    
	    return names;
	}
	
	/**
	 * Lists the loaded profiles in the reverse of the key set's iteration order, or returns null
	 * before any load.
	 */
	public final ArrayList<SMSProfile> getProfilesList() {
		if (mapProfiles == null) {
			Utils.log("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
			return null;
		}
		ArrayList<SMSProfile> profiles = new ArrayList<SMSProfile>();
		Set<String> keys = mapProfiles.keySet();
		for ( int i = keys.size()-1; i >= 0 ; i--){
			 profiles.add(mapProfiles.get(keys.toArray()[i]));
		}
		return profiles;
	}
	
	/**
	 * Throws a NullPointerException if no load has created mapProfiles yet.
	 */
	public final SMSProfile getProfile(String key) {
		return mapProfiles.get(key); 
	}
	
	/**
	 * Builds the code-to-line country map from the embedded "profilesMap" list. It returns true
	 * when the list is missing, leaving an empty map, and false after parsing.
	 */
	public final boolean parseProfileMap() {
		Utils.log("********* SMSProfileManager: loadProfiles map from data *********");
		countryProfileMap = new HashMap<String, String> ();
		
		String[] profiles = Utils.strArrFromRMS( "profilesMap", "UTF-8", "\n");

		if (profiles == null) {
			Utils.log("profilesMapis null");
			return true;
		}
		
		for (int i = 0; i < profiles.length; i++) {
			Utils.log("profilesMap: " + profiles[i]);
			// Field 1 of each line is a '|'-separated code list. "A;208|209;..." maps both "208"
			// and "209" to the whole line, and a code that appears on a later line replaces the
			// earlier mapping.
			String MCCs = profiles[i].split(";")[1];	
			int separatorIdx;

			do {
				separatorIdx = MCCs.indexOf("|");
				String mccs;
				if (separatorIdx != -1) {
					mccs = MCCs.substring(0, separatorIdx);
					MCCs = MCCs.substring(separatorIdx + 1, MCCs.length());
				} else { // if it's last MCC string
					mccs = MCCs;
				}
				
				countryProfileMap.put(mccs, profiles[i]);
			} while (separatorIdx != -1);
		}
		return false;
	}
	
	// Text and TnC map
	private HashMap<String, ProfileTexts> tncProfiles;
	
	/**
	 * Country code (before any '|') to its full profile-map line, used by getCarrierField and the
	 * carrier-list methods.
	 */
	private HashMap<String, String> countryProfileMap;
	/**
	 * Profile id to its full text line with every '|' removed, filled by parseProfileTexts and
	 * read by getProfileText.
	 */
	private HashMap<String, String> profileTextLines;

	/**
	 * Parses "profilesTnC" into per-profile TnC and buy-screen text maps keyed by language.
	 * "profile_id:" opens a profile, "tnc:" and "buyscreen:" open an entry of the form lang`text,
	 * and any other non-empty line continues the open entry. It returns false when the list is
	 * missing, leaving tncProfiles empty.
	 */
	public final boolean parseProfileTnC() {
		tncProfiles = new HashMap<String, ProfileTexts> ();
		String[] profiles = Utils.strArrFromRMS("profilesTnC", "UTF-8", "\n");
		if (profiles == null) {
			Utils.log("profilesTnCis null");
			return false;
		}
		String currentProfile = "";
		HashMap<String, String> TnC = new HashMap<String, String>();
		HashMap<String, String> text = new HashMap<String, String>();
		String key = "";
		String value = "";
		
		// mode is -1 before any profile, 0 inside a profile before its first entry, 1 while
		// collecting a TnC entry and 2 while collecting a buy-screen entry.
		int mode = -1;
		for (int i = 0; i < profiles.length; i++){
			if(!profiles[i].equalsIgnoreCase("")){
				
				// A new profile header first saves the open entry, then stores the finished
				// profile. Traced for "profile_id:7", "tnc:en`One|", "two", "buyscreen:en`Buy":
				// profile "7" gets TnC en "One<br/>two" and buy-screen en "Buy".
				if(profiles[i].startsWith("profile_id:")){					
					if(mode == 1){
						if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
							TnC.put(key, value);
							value = "";
							key = "";
						}
					} else if(mode == 2){
						if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
							text.put(key, value);
							value = "";
							key = "";
						}
					}
					if(!currentProfile.equalsIgnoreCase("")){
						ProfileTexts pfTexts = new ProfileTexts(TnC, text); 
						tncProfiles.put(currentProfile, pfTexts);
					}
					
					// "profile_id:" is 11 characters long, so the rest of the line is the id.
					currentProfile = profiles[i].substring(11);
					
					TnC = new HashMap<String, String>();
					text = new HashMap<String, String>();
					mode = 0;
				}
				else if(profiles[i].startsWith("tnc:")){
					if(mode == 1){
						if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
							TnC.put(key, value);
						}
					} else if(mode == 2){
						if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
							text.put(key, value);
						}
					}
					// Needs a '`' on the header line, otherwise header[1] throws. TnC text has its
					// '|' characters removed; buy-screen text keeps them.
					String[] header = profiles[i].substring(4).split("`");
					key = header[0];
					value = header[1].replace("|", "");
					mode = 1;
				}
				else if(profiles[i].startsWith("buyscreen:")){
					if(mode ==1)
					{
						if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
							TnC.put(key, value);
						}
					} else if(mode == 2){
						if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
							text.put(key, value);
						}
					}
					
					String[] header = profiles[i].substring(10).split("`");
					key = header[0];
					value = header[1];
					mode = 2;
				}
				else{
					// Continuation lines are joined with an HTML line break rather than a newline.
					String newline = "<br/>";
					value += newline;
					value += profiles[i];
				}
			}
		}
		
		// The last open entry and profile are saved here, because no later header triggers the
		// save.
		if(mode == 1){
			if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
				TnC.put(key, value);
			}
		} else if(mode == 2){
			if(!key.equalsIgnoreCase("") && !value.equalsIgnoreCase("")){
				text.put(key, value);
			}
		}
		
		if(!currentProfile.equalsIgnoreCase("")){
			ProfileTexts pfTexts  = new ProfileTexts(TnC, text);
			tncProfiles.put(currentProfile, pfTexts); 
		}
		
		return true;
	}
	
	// profile Text Lines in the file profileTexts
	
	public final boolean parseProfileTexts() {

		// Builds profileTextLines from "profileTexts". It returns true when the list is missing
		// and leaves the map unset; it returns false after parsing.
		Utils.log("********* SMSProfileManager: load Profile Texts from data *********");
		String[] profiles = Utils.strArrFromRMS( "profileTexts", "UTF-8", "\n");

		if (profiles == null) {
			Utils.log("profileTextsis null");
			return true;
		}
		else
		{
			profileTextLines = new HashMap<String, String> ();
			for (int i = 0; i < profiles.length; i++) {
				Utils.log("profileTexts: " + profiles[i]);
				// All '|' characters are removed before storing, and the text before the first ';'
				// becomes the key; a repeated id keeps its last line.
				profiles[i] = profiles[i].replace("|", "");
				String profileId = profiles[i].split(";")[0];
				profileTextLines.put(profileId, profiles[i] );
			}
		}
		return false;
	}

	
	
	/**
	 * Case-insensitive check that term is one of the pieces of original split on the regex delim.
	 * With "208|209", "209" and "\\|" it is true; any null argument gives false.
	 */
	private static boolean containsInSplit(String original, String term, String delim) {
		if(original == null || term == null || delim == null)
			return false;
		
		String[] splitterms = original.split(delim);
		if(splitterms == null || splitterms.length == 0)
			return original.equalsIgnoreCase(term);
		
		for(int i = 0; i < splitterms.length; i++){
			if(splitterms[i].equalsIgnoreCase(term))
				return true;
		}
		return false;
	}
	
	/**
	 * Finds the text for textId in a profile's line in the requested language, falling back to
	 * English and then to profile "0". Profile "0" finally falls back to built-in app strings.
	 * When nothing is found the result is the literal string "null", not a Java null.
	 */
	public final String getProfileText(String profileCode, String textId, String pricePointType){
		
		String message = "null";
		// Only the unlock TnC and buy-screen texts vary by payment type: "psms" when the current
		// profile has a non-empty field 6 other than "null", else "http".
		String type = "any";
		if(textId.equalsIgnoreCase("unlock_tnc") || textId.equalsIgnoreCase("unlock_buy_screen"))
		{
			SMSProfile profile = GameState.profileManager.getCurrentProfile();
			boolean usePsms = profile != null && profile.getProperty(6) != null
					&& !profile.getProperty(6).equalsIgnoreCase("") && !profile.getProperty(6).equalsIgnoreCase("null");
			if( usePsms )
				type = "psms";
			else
				type = "http";
		}
		
		// "ec" is read as "le", as getTnCText and getBuyScreenText also do.
		if(pricePointType.equalsIgnoreCase("ec"))
			pricePointType = "le";
		
		Utils.log("getProfileText: "+profileCode + " - " + textId + " - " + type + " - " + pricePointType);
		message = "null";
		String line = profileTextLines.get(profileCode);
		pricePointType = pricePointType.toLowerCase(); //input may not be lowercase 
		
		if (line != null && line.length() > 0)
	    {
			// The line is id;block##block..., with each block shaped
			// textId&type!lang:text~lang:text. For "5;ok&any!en:Fine~fr:Bien", textId "ok" asks
			// for "fr" and gets "Bien"; asking for "de" gets "Fine".
			String textBlock = line.substring(line.indexOf(";") + 1);
			String[] textBlocks = textBlock.split("##");
			
			// startsWith is a prefix match, so the first block whose header begins with
			// textId&type is used, and only that block is searched.
			for (int i = 0 ; i<textBlocks.length ; i ++)
				if (textBlocks[i].startsWith(textId+"&"+type))
				{
					
					String langBlock = textBlocks[i].substring((textId+"&"+type+"!").length());
					String[] langBlocks = langBlock.split("~");
					
					String enText = null;
					for (int j =0 ; j< langBlocks.length ; j++)
					{
						if (langBlocks[j].startsWith(pricePointType+":"))
						{
							message = langBlocks[j].substring((pricePointType+":").length());
							break;
						}
						else if (langBlocks[j].startsWith("en:"))
							enText = langBlocks[j].substring("en:".length());	
					}
						
					// The English text is used only when the asked-for language was not found; it
					// is captured from any "en:" entry passed before the loop ends.
					if (message.equals("null") && enText != null)
						message = enText;
					
					break;	
				}
		}
		
		// fall back to the default profile "0"
		if (message.equals("null") && !profileCode.equals("0"))
			return (getProfileText("0", textId , pricePointType));
		
		// Profile "0" falls back to app resources. The buy-screen text is built only before the
		// game has started, with a tax sentence added when field 5 of the current profile is "1",
		// and the field 4 price put in by GameState.formatPrice.
		if (message.equals("null") && profileCode.equals("0"))
		{
			if (textId.equalsIgnoreCase("unlock_buy_screen") )
			{
				String partMsg = Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
				if(!SMS.isGameStarted()) {
					if(getCurrentProfile().getProperty(5).equalsIgnoreCase("1")) {
						String partMsg2 = Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
						partMsg = partMsg + " " + partMsg2;
					}
					
					getCurrentProfile().getProperty(10);
					message = GameState.formatPrice(partMsg, getCurrentProfile().getProperty(4));
				}
			}
			else if (textId.equalsIgnoreCase("later"))
				message = Start.instance.getResources().getString(R.string.MAINTEXT_POPUP_CANCEL);
			else if (textId.equalsIgnoreCase("ok"))
				message = Start.instance.getResources().getString(R.string.COMMAND_OK);
			else if (textId.equalsIgnoreCase("tnc_title"))
				message = Start.instance.getResources().getString(R.string.MENUITEM_LEGAL);

		}
		return message;
	}
	
	// Loads the DIGP profile whose scoring MCC list contains the SIM's MCC from the embedded list.
	public final boolean loadDigpFromOfflineFeed() {
		
		Utils.log("********* SMSProfileManager: loadDIGPFromOfflineFeed from data *********");
		
		// Unlike the other embedded loaders, this always reads "profiles", even in promo mode, and
		// reads a fixed 17 fields per line.
		String[] profiles = Utils.strArrFromRMS( "profiles", "UTF-8", "\n");
		
		if (profiles == null) {
			Utils.log("profilesis null");
			return true;
		}

		// Same DefaultProfiles filter as in loadEmbeddedProfile.
		String[] df = Utils.strArrFromRMS("DefaultProfiles", "UTF-8", ";");

		for (int i = 0; i < profiles.length; i++) {
			
			int token = 0;
			int separatorIndex = profiles[i].indexOf(";", 0);
			String profileId = (String) profiles[i].subSequence(0, separatorIndex);

			boolean blocked = true;
			if (df.length != 1 || !df[0].equals("0")) {
				blocked = false;
				for (int j = 0; j < df.length; j++) {
					if (df[j].equals(profileId)) {
						blocked = true;
						break;
					}
				}
			}

			if (blocked) {
				SMSProfile mp = null;
				for (int j = 0; j < 17; j++) {

					Utils.log(" profiles[i]= "+profiles[i] + " cursor " + token);
					separatorIndex = profiles[i].indexOf(";", token);

					Utils.log(" nextSeparatorIndex= "+separatorIndex);
					String substr = (String) profiles[i].subSequence(token, separatorIndex);

					// Fields are split and parsed the same way as in loadEmbeddedProfile.
					if (j == 0) {
						mp = new SMSProfile(substr);
					} else if (j == 2) { // process scoring

						String[] parsedScore = new String[5];
						String scoreCommand = null, scoreMCC = null, scoreMNC = null, scoreMin = null, scoreMax = null;
						int parenIndex = substr.indexOf("(");

						if (parenIndex == -1) {
							scoreCommand = substr;
						} else {
							int colonIdx = substr.indexOf(":", parenIndex);
							scoreCommand = substr.substring(0, parenIndex);
							scoreMCC = substr.substring(parenIndex + 1, colonIdx);

							colonIdx++;
							scoreMNC = substr.substring(colonIdx, colonIdx + 2);
							colonIdx = substr.indexOf(":", colonIdx) + 1;

							int colonIdx2 = substr.indexOf(":", colonIdx);
							if (colonIdx2 == -1) {
								scoreMax = null;
								scoreMin = null;
							} else {
								scoreMin = substr.substring(colonIdx, colonIdx2);
								colonIdx = colonIdx2 + 1;
								scoreMax = substr.substring(colonIdx, substr.indexOf(")", colonIdx));
							}

						}

						parsedScore[0] = scoreCommand;
						parsedScore[1] = scoreMCC;
						parsedScore[2] = scoreMNC;
						parsedScore[3] = scoreMin;
						parsedScore[4] = scoreMax;

						mp.setProperty(2, parsedScore);

						if (substr.equals("s_isTurkey(90:TR)")) {
							GameState.turkeyProfileCount++;
						}
						if (substr.equals("s_isSFR(33:FR)"))
							SMS.sfrProfileCount++;
					} else if (j == 6) {
						if (substr.equals("WAP"))
							GameState.wapProfileCount++;
						mp.setProperty(j, substr);
					} else if (j == 14) {
						substr = (String) profiles[i].subSequence(token, separatorIndex);
						int propertyToken = 0;
						String[] languages = new String[7];
						for (int l = 0; l < languages.length; l++)
							languages[l] = "";

						PropParser: while (true) {
							int propertySeparatorIndex = substr.indexOf(";", propertyToken);
							if (propertySeparatorIndex == -1 && propertyToken >= substr.length())
								break; // no more properties

							int doublePipePropertiesSeparator = substr.indexOf("||", propertyToken);
							String innerSubstr;
							if (doublePipePropertiesSeparator >= 0)
								innerSubstr = substr.substring(propertyToken, doublePipePropertiesSeparator);
							else
								innerSubstr = substr.substring(propertyToken);

							// language code between [ and ], followed by its text
							int splitIndex = innerSubstr.indexOf('[');
							if (splitIndex != -1) {
								int endIndex = innerSubstr.indexOf(']', splitIndex);
								languages[0] = innerSubstr.substring(splitIndex + 1, endIndex);
								languages[1] = innerSubstr.substring(endIndex + 1, innerSubstr.length());
							}

							if (doublePipePropertiesSeparator == -1) // this is last property
								break;

							// remaining "||"-separated fields
							doublePipePropertiesSeparator += 2;
							int nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if (nextPipe < 0) {
								languages[2] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[2] = substr.substring(doublePipePropertiesSeparator, nextPipe);

							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if (nextPipe < 0) {
								languages[3] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[3] = substr.substring(doublePipePropertiesSeparator, nextPipe);

							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if (nextPipe < 0) {
								languages[4] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[4] = substr.substring(doublePipePropertiesSeparator, nextPipe);

							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if (nextPipe < 0) {
								languages[5] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[5] = substr.substring(doublePipePropertiesSeparator, nextPipe);

							doublePipePropertiesSeparator = nextPipe + 2;
							propertyToken = doublePipePropertiesSeparator;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if (nextPipe < 0) {
								languages[6] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[6] = substr.substring(doublePipePropertiesSeparator, nextPipe);

						}

						mp.setProperty(14, languages);

					} else {
						mp.setProperty(j, substr);
					}

					token = separatorIndex + 1;
				}
				
				// Picks the first accepted profile whose scoring MCC list, split on '|', contains
				// the SIM's MCC and whose field 3 passes matchesProfileCode. The method returns
				// true both here and when the list is missing, and false when no line matches.
				String profileCode = mp.getProperty(3);
				if (mp.getScoring().mcc != null && containsInSplit(mp.getScoring().mcc, GameState.MCC, "\\|")
						&& GameState.matchesProfileCode(profileCode)) {
					setDigpProfile(mp);
					return true;
				}
			} // if (blocked)
		}
		return false;
	}
	
	/**
	 * Marks the DIGP profile as loaded from cache and parses the cached DIGP feed with
	 * Utils.parseProfileFeed; a null result leaves the previous DIGP profile in place.
	 */
	public final void loadDigpFromCacheProfile() {
		Utils.log("********* SMSProfileManager: loadDIGPFromCacheProfile from cached *********");
		GameState.digpLoadedFromCache = true;
		setDigpProfile(Utils.parseProfileFeed(GameState.getCachedDigpFeed()));
	}
	
	/**
	 * Loads every accepted embedded profile into a new mapProfiles keyed by id, with later
	 * duplicates replacing earlier ones. In promo mode it also resolves the standard and promo
	 * profiles for the SIM's carrier. It returns true only when the list is missing, which leaves
	 * the old map untouched.
	 */
	public final boolean parseProfilesFromOfflineFeed() {

		Utils.log("********* SMSProfileManager: loadProfiles from data *********");
		
		String[] profiles = Utils.strArrFromRMS(GameState.useTnBPromo ? "profilesPromo": "profiles", "UTF-8", "\n");
		
		if (profiles == null) {
			Utils.log(GameState.useTnBPromo ? "profilesPromois null" : "profilesis null");
			return true;
		}
		
		// Same DefaultProfiles rule: only "0" accepts all profiles, any other list limits them to
		// its ids.
		String[] df = Utils.strArrFromRMS("DefaultProfiles", "UTF-8", ";");

		mapProfiles = new HashMap<String, SMSProfile>();
		
		for (int i = 0; i < profiles.length; i++) {
			
			int separatorIndex = profiles[i].indexOf(";", 0);
			String profileId = (String) profiles[i].subSequence(0, separatorIndex);

			boolean blocked = true;
			if (df.length != 1 || !df[0].equals("0")) {
				blocked = false;
				for (int j = 0; j < df.length; j++) {
					if (df[j].equals(profileId)) {
						blocked = true;
						break;
					}
				}
			}

			if (blocked) {
				int token = 0;
				SMSProfile mp = null;
				// Fields are read exactly as in loadEmbeddedProfile, including the scoring and
				// language-slot parsing.
				for(int j = 0; j < SMSProfile.TOTAL_FIELDS; j++) {
					
					separatorIndex = profiles[i].indexOf(";", token);
					String substr = (String) profiles[i].subSequence(token, separatorIndex);
					
					if (j == 0) {
						mp = new SMSProfile(substr);
					} else if (j == 2) { // process scoring
						
						String[] parsedScore =  new String[5];
						String scoreCommand = null,
								scoreMCC = null,
								scoreMNC = null,
								scoreMin = null,
								scoreMax = null;
						int parenIndex = substr.indexOf("(");
						
						if(parenIndex == -1){
							scoreCommand = substr;
						} else {
							int colonIdx = substr.indexOf(":",  parenIndex);
							scoreCommand = substr.substring(0, parenIndex);
							scoreMCC = substr.substring(parenIndex + 1, colonIdx);
							
							colonIdx++;
							scoreMNC = substr.substring(colonIdx, colonIdx + 2);
							colonIdx = substr.indexOf(":",  colonIdx) + 1;

							int colonIdx2 = substr.indexOf(":",  colonIdx);
							if(colonIdx2 == -1){
								scoreMax = null;
								scoreMin = null;
							} else {
								scoreMin = substr.substring(colonIdx, colonIdx2);
								colonIdx = colonIdx2 + 1;
								scoreMax = substr.substring(colonIdx, substr.indexOf(")",  colonIdx));
							}
							
						}
						
						parsedScore[0] = scoreCommand;
						parsedScore[1] = scoreMCC;
						parsedScore[2] = scoreMNC;
						parsedScore[3] = scoreMin;
						parsedScore[4] = scoreMax;
						
						mp.setProperty(2, parsedScore);
						
						if(substr.equals("s_isTurkey(90:TR)")) {
							GameState.turkeyProfileCount++;
						}
						if(substr.equals("s_isSFR(33:FR)"))
							SMS.sfrProfileCount++;
					} else if(j == 6){					
						if(substr.equals("WAP"))
							GameState.wapProfileCount++;
						mp.setProperty(j, substr);
					} else if(j == 14){
						substr = (String) profiles[i].subSequence(token, separatorIndex);
						int propertyToken = 0;
						String[] languages = new String[7];
						for(int l = 0; l < languages.length; l++)
							languages[l] = "";
						
						PropParser:
						while(true){
							int propertySeparatorIndex = substr.indexOf(";", propertyToken);
							if(propertySeparatorIndex == -1 && propertyToken >= substr.length())
								break; // no more properties
							
							int doublePipePropertiesSeparator = substr.indexOf("||", propertyToken);
							String innerSubstr;
							if(doublePipePropertiesSeparator >= 0)
								innerSubstr = substr.substring(propertyToken, doublePipePropertiesSeparator);
							else 
								innerSubstr = substr.substring(propertyToken);
							
							// language code between [ and ], followed by its text
							int splitIndex = innerSubstr.indexOf('[');
							if(splitIndex != -1){
								int endIndex = innerSubstr.indexOf(']', splitIndex);
								languages[0] = innerSubstr.substring(splitIndex +1, endIndex);
								languages[1] = innerSubstr.substring(endIndex + 1, innerSubstr.length());
							}
							
							if (doublePipePropertiesSeparator == -1) // this is last property
								break;
							
							// remaining "||"-separated fields
							doublePipePropertiesSeparator += 2;
							int nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[2] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[2] = substr.substring(doublePipePropertiesSeparator, nextPipe);
	
							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[3] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[3] = substr.substring(doublePipePropertiesSeparator, nextPipe);
							
							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[4] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[4] = substr.substring(doublePipePropertiesSeparator, nextPipe);
							
							doublePipePropertiesSeparator = nextPipe + 2;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[5] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[5] = substr.substring(doublePipePropertiesSeparator, nextPipe);
							
							doublePipePropertiesSeparator = nextPipe + 2;
							propertyToken = doublePipePropertiesSeparator;
							nextPipe = substr.indexOf("||", doublePipePropertiesSeparator);
							if(nextPipe < 0){
								languages[6] = substr.substring(doublePipePropertiesSeparator);
								break PropParser;
							}
							languages[6] = substr.substring(doublePipePropertiesSeparator, nextPipe);
		
						}
						
						mp.setProperty(14, languages);
						
					} else {
						mp.setProperty(j, substr);
					}
					
					token = separatorIndex + 1;
				}
				
				try {
 					// A failure while storing is only logged, so the remaining lines still load.
 					mapProfiles.put(mp.getProperty(0), mp);
				} catch (Exception e) {
					Utils.printStackTrace(e);
				}
			} // if (blocked)
		}

		
		if(GameState.useTnBPromo) {
			String mcc = GameState.MCC;
			String mnc = GameState.MNC;
			
			// look up the standard and promo profiles for the SIM's carrier
			Utils.log("initTempProfiles - MCC: "+mcc+" MNC: "+mnc);
			// Depends on parseProfileMap having run; without the country map, getCarrierField
			// returns null, and standardProfile and promoProfile keep their earlier values.
			if(getCarrierField(mcc, mnc, 0) != null)
				standardProfile = mapProfiles.get(getCarrierField(mcc, mnc, 0));
			if(getCarrierField(mcc, mnc, 1) != null)
				promoProfile = mapProfiles.get(getCarrierField(mcc, mnc, 1));
			Utils.log("currentProfileStandard == null? " + String.valueOf(standardProfile == null));
			Utils.log("currentProfilePromo == null? " + String.valueOf(promoProfile == null));
		}

		return false;
	}
	
	/**
	 * Returns a profile's TnC text for a language after normalizing the code: shorter than two
	 * letters becomes "en", longer is cut to two ("pt-BR" to "pt"), "in" becomes "id" and "ec"
	 * becomes "le". Lookup order is the profile in that language, Spanish for "le", the profile in
	 * English, profile "0" in that language, then profile "0" in English.
	 */
	public final String getTnCText (String messageId, String code){
		if(code.length() < 2)
			code = "en";
		if(code.length() > 2)
			code = code.substring(0,2);
		code = code.toLowerCase();
		if(code.equalsIgnoreCase("in")) {
			code = "id";
		}
		if(code.equalsIgnoreCase("ec"))
			code = "le";
		String message = null;
		
		// A profile id missing from tncProfiles goes straight to profile "0", which must exist
		// once this point is reached.
		ProfileTexts profileText = tncProfiles.get(messageId);
		if(profileText != null && profileText.tncTexts != null) {
			message = profileText.tncTexts.get(code);
			if(message != null) return message;
			
			if(code.equalsIgnoreCase("le")) {
				message = profileText.tncTexts.get("es");
				if(message != null) return message;
			}
			
			message = profileText.tncTexts.get("en");
			if(message != null) return message;
		}
		
		profileText = tncProfiles.get("0");
		message = profileText.tncTexts.get(code);
		if(message != null) return message;
		
		message = profileText.tncTexts.get("en");
		if(message != null) return message;
		
		return null;
	}
	
	/**
	 * Same code normalization and fallback order as getTnCText, applied to the buy-screen texts.
	 */
	public final String getBuyScreenText (String messageId, String code){
		if(code.length() < 2)
			code = "en";
		if(code.length() > 2)
			code = code.substring(0,2);
		
		code = code.toLowerCase();
		if(code.equalsIgnoreCase("in")) {
			code = "id";
		}
		
		if(code.equalsIgnoreCase("ec"))
			code = "le";
		
		String message = null;
		
		ProfileTexts profileText = tncProfiles.get(messageId);
		if(profileText != null && profileText.buyScreenTexts != null) {
			message = profileText.buyScreenTexts.get(code);
			if(message != null) return message;
			if(code.equalsIgnoreCase("le")) {
				message = profileText.buyScreenTexts.get("es");
				if(message != null) return message;
			}
			
			message = profileText.buyScreenTexts.get("en");
			if(message != null) return message;
		}
		
		// Profile "0" is the last fallback; this returns null only when it has neither the
		// language nor English.
		profileText = tncProfiles.get("0");
		message = profileText.buyScreenTexts.get(code);
		if(message != null) return message;
		
		message = profileText.buyScreenTexts.get("en");
		if(message != null) return message;
		
		return null;
	}
	
}
