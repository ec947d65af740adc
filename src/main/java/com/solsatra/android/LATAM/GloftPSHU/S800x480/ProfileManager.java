/*
 * Keeps a player profile in step with a server through NetworkClient and holds it locally as an
 * encrypted, encoded string that is decoded on each read. startTask refuses new work while busy,
 * sets opCode and starts a ProfileWorker; the worker writes status, clears busy and sets
 * resultReady, and takeResult hands the op code back once. Each request blocks its thread in
 * waitForResponse until storeResult delivers an answer with the same type and name. Profile
 * operations other than refreshProfile return -28 until setup's worker run sets loggedIn; an
 * encoded template decides which fields may be written.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.io.IOException;

public final class ProfileManager {
	private static ProfileManager instance = null;
	/**
	 * Result of the last operation: 0 on success, a negative local code, -1 for a failed request,
	 * or an HTTP status above 200 such as 404.
	 */
	static int status;
	static boolean busy = false;
	static boolean resultReady = false;
	static int opCode;
	/**
	 * Encrypted sample profile whose keys and value classes decide which fields filterFields and
	 * updateProfile accept.
	 */
	String encodedTemplate;
	/**
	 * Encrypted copy of the server's profile, replaced by each successful refreshProfile.
	 */
	String encodedProfile;
	String profileId;
	boolean loggedIn = false;
	/**
	 * Key for encrypting and decrypting both encoded strings; chosen in setup.
	 */
	private String cipherKey = null;
	/**
	 * -1 means no unread answer; waitForResponse resets it after taking one.
	 */
	private static volatile int requestType = -1;
	private static String requestName;
	private static String responseBody;
	private static Exception requestError = null;
	private static int httpStatus;

	/**
	 * Answers whose name doesn't start with "std" are dropped; a null name throws
	 * NullPointerException.
	 */
	public static void storeResult(int type, String body,
			String name, int httpCode,
			Exception error) {
		if (name.startsWith("std")) {
			responseBody = body;
			requestName = name;
			httpStatus = httpCode;
			requestError = error;
			requestType = type;
		}
	}

	/**
	 * Returns false without starting anything while another operation runs; args[0] must be an
	 * Integer op code, which the worker reads back from opCode.
	 */
	private boolean startTask(Object[] args) {
		boolean started = false;
		if (!busy) {
			busy = true;
			opCode = ((Integer) args[0]).intValue();
			new ProfileWorker(this, args).start();
			started = true;
		}
		return started;
	}

	/**
	 * Reverses encodeProfile: decode, decrypt with cipherKey, build a string with the default
	 * charset and parse it into target; returns 0, or -24 on IOException.
	 */
	private int decodeProfile(String data, JsonObject target) {
		int i = -24;
		try {
			Object decoded = GLLib.decode(data);
			decoded = GLLib.decrypt((byte[]) decoded,
					this.cipherKey, true);
			String text = new String((byte[]) decoded);
			target.parse(text);
			i = 0;
		} catch (IOException e) {
			// undecodable data keeps the error code
		}
		return i;
	}

	/**
	 * Sends only the template-accepted fields in "merge" mode and refreshes the local copy on
	 * success; if the template can't be decoded, fields go out as given.
	 */
	int mergeProfile(JsonObject fields, String extraData) {
		int i = -28;
		if (this.loggedIn) {
			filterFields(fields);
			NetworkClient.postProfile(this.profileId, null,
					fields.toString(), extraData, "merge",
					"stdMergeProfile");
			waitForResponse(RequestCodes.SET_PROFILE,
					"stdMergeProfile");
			i = status;
			if (i == 0)
				i = refreshProfile();
		}
		return i;
	}

	/**
	 * Copies one key's value from the decoded profile into result; -27 if the key is absent, -24
	 * if decoding fails, -28 before login.
	 */
	public final int getProfileField(String key,
			JsonObject result) {
		int i = 0;
		if (!this.loggedIn) {
			i = -28;
		} else {
			JsonObject stored = new JsonObject();
			i = decodeProfile(this.encodedProfile, stored);
			if (i == 0) {
				if (stored.get(key) != null)
					result
							.put(key, stored.get(key));
				else {
					i = -27;
				}
			}
		}
		return i;
	}

	/**
	 * Only the first key of fields is checked and sent; if filtering drops it or changes its text,
	 * -31 comes back with no request, e.g. for a key missing from the template without a leading
	 * "_". Empty fields give -29.
	 */
	final int setProfileField(JsonObject fields,
			String extraData) {
		int i = 0;
		if (!this.loggedIn) {
			i = -28;
		} else {
			if (fields.count <= 0) {
				i = -29;
			} else {
				i = 0;
				String key = fields.keys[i];
				JsonObject filtered = new JsonObject();
				filtered.put(key, fields.get(key));
				filterFields(filtered);
				String filteredValue = (filtered.get(key) == null) ? null
						: filtered.get(key).toString().toString();
				String value = fields.get(key).toString()
						.toString();
				if ((filteredValue == null) || (filteredValue.compareTo(value) != 0)) {
					i = -31;
				} else {
					NetworkClient.postProfile(this.profileId,
							key, filtered.get(key).toString(),
							extraData, "set", "stdSetProfileField");
					waitForResponse(RequestCodes.SET_PROFILE,
							"stdSetProfileField");
					i = status;
					if (i == 0)
						i = refreshProfile();
				}
			}
		}
		return i;
	}

	public static int getStatus() {
		return status;
	}

	public static ProfileManager getInstance() {
		if (instance == null)
			instance = new ProfileManager();
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Returns the finished op code once, then -1 until another task completes; the result itself
	 * is read with getStatus.
	 */
	public static int takeResult() {
		int i = -1;
		if (resultReady) {
			resultReady = false;
			i = opCode;
		}
		return i;
	}

	/**
	 * A GET answered 404 leads to a set of {"total_playtime": 0} and a second GET; any other error
	 * code returns before encodedProfile changes.
	 */
	final int refreshProfile() {
		NetworkClient.requestProfile(this.profileId, null, null,
				"stdRefreshGetProfile");
		waitForResponse(RequestCodes.GET_PROFILE,
				"stdRefreshGetProfile");
		int i = status;
		if (i != 0) {
			if (i != 404)
				return i;
			// no profile on the server yet: create one and fetch it again
			JsonObject initial = new JsonObject();
			initial.putInt("total_playtime", 0);
			NetworkClient.postProfile(this.profileId, null,
					initial.toString(), null, "set",
					"stdRefreshSetProfile");
			waitForResponse(RequestCodes.SET_PROFILE,
					"stdRefreshSetProfile");
			i = status;
			if (i != 0)
				return i;
			NetworkClient.requestProfile(this.profileId, null, null,
					"stdRefreshGetProfile");
			waitForResponse(RequestCodes.GET_PROFILE,
					"stdRefreshGetProfile");
			i = status;
			if (i != 0)
				return i;
		}
		// responseBody holds the body of the last matched answer; an empty body clears the local
		// copy and gives -30.
		if ((responseBody != null) && (responseBody.length() > 0)) {
			this.encodedProfile = encodeProfile(new JsonObject(responseBody));
		} else {
			this.encodedProfile = "";
			i = -30;
		}
		return i;
	}

	/**
	 * Rebuilds the server profile without its "_"-prefixed keys: deletes it, posts the remaining
	 * keys, then refreshes; a decode failure returns before any request.
	 */
	final int deleteProfileFields() {
		int i = 0;
		if (!this.loggedIn) {
			i = -28;
		} else {
			JsonObject stored = new JsonObject();
			JsonObject kept = new JsonObject();
			String key = "";
			i = decodeProfile(this.encodedProfile, stored);
			if (i != 0)
				return i;
			else {
				int j = stored.count;
				for (int k = 0; k < j; k++) {
					key = stored.keys[k];
					if ((key == null) || (key.indexOf("_") == 0))
						continue;
					kept.put(key, stored.get(key));
				}
			}
			NetworkClient.deleteProfile("stdDelCTDelProfile");
			waitForResponse(RequestCodes.DELETE_PROFILE,
					"stdDelCTDelProfile");
			i = status;
			if (i == 0) {
				NetworkClient.postProfile(this.profileId, null,
						kept.toString(), null, "set",
						"stdDelCTSetProfile");
				waitForResponse(RequestCodes.SET_PROFILE,
						"stdDelCTSetProfile");
				i = status;
				if (i == 0)
					i = refreshProfile();
			}
		}
		return i;
	}

	/**
	 * If the server then answers 404, refreshProfile creates a new profile holding only
	 * total_playtime 0.
	 */
	final int deleteProfile() {
		int i = 0;
		if (!this.loggedIn) {
			i = -28;
		} else {
			NetworkClient.deleteProfile("stdDeleteProfile");
			waitForResponse(RequestCodes.DELETE_PROFILE,
					"stdDeleteProfile");
			i = status;
			if (i == 0)
				i = refreshProfile();
		}
		return i;
	}

	/**
	 * Keeps keys that start with "_" or exist in the template with a value whose class
	 * isAssignableFrom the template value's class, and writes the result back into fields through
	 * parse; returns -24 and leaves fields alone if the template can't be decoded.
	 */
	private int filterFields(JsonObject fields) {
		JsonObject template = new JsonObject();
		int i = decodeProfile(this.encodedTemplate, template);
		if (i == 0) {
			JsonObject filtered = new JsonObject();
			int j = fields.count;
			for (int k = 0; k < j; k++) {
				String key = fields.keys[k];
				if (key == null)
					continue;
				if ((key.indexOf("_") == 0)
						|| ((template.get(key) != null) && (fields
								.get(key)
								.getClass()
								.isAssignableFrom(
										template.get(key).getClass()))))
					filtered.put(key, fields.get(key));
			}
			fields.parse(filtered.toString());
			i = 0;
		}
		return i;
	}

	/**
	 * Inverse of decodeProfile; the charset and cipherKey must match those used when decoding.
	 */
	final String encodeProfile(JsonObject profile) {
		String text = profile.toString();
		byte[] bytes = text.getBytes();
		bytes = GLLib.encrypt(bytes, this.cipherKey, true);
		return GLLib.encode(bytes);
	}

	// polls until storeResult() delivers the answer to the given request
	private void waitForResponse(int type, String name) {
		boolean waiting = true;
		// Blocks the calling thread with no time limit, checking every 100 ms. The answer may
		// arrive before this starts; storeResult sets requestType last, and an answer is taken
		// once, so one left by an earlier request with the same type and name isn't this one's.
		do {
			if ((requestType == type) && (requestName.equals(name))) {
				requestType = -1;
				// An HTTP status above 200 wins over any exception and becomes status directly,
				// e.g. 404 for a missing profile.
				if (httpStatus > 200) {
					status = httpStatus;
					return;
				}
				if (requestError != null) {
					if (("java.io.IOException"
							.equals(requestError.getClass().getName()))
							|| ("java.net.ConnectException"
									.equals(requestError.getClass().getName())))
						GLLib.debugLog("No Internet connection");
					// Any request exception gives -1; only IOException and ConnectException,
					// matched by exact class name, are logged as no connection.
					status = -1;
					return;
				}
				if (requestError != null) {
					if (("java.io.IOException"
							.equals(requestError.getClass().getName()))
							|| ("java.net.ConnectException"
									.equals(requestError.getClass().getName())))
						GLLib.debugLog("No Internet connection");
					status = -1;
					return;
				}
				waiting = false;
			} else
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
		} while (waiting);
		// Reached only when the matched answer had no error and a status of 200 or below.
		status = 0;
	}

	public final boolean isLoggedIn() {
		return this.loggedIn;
	}

	/**
	 * Sends the whole profile in "set" mode: accepted fields are laid over the decoded current
	 * profile and fields is replaced by the result, so current {level:3, xp:1000} with fields
	 * {xp:1200} sends {level:3, xp:1200} if xp passes the template check. If either decode fails,
	 * fields is sent as given.
	 */
	int updateProfile(JsonObject fields,
			String extraData) {
		int i = -28;
		if (this.loggedIn) {
			JsonObject current = new JsonObject();
			JsonObject template = new JsonObject();
			if ((decodeProfile(this.encodedProfile, current) == 0)
					&& (decodeProfile(this.encodedTemplate, template) == 0)) {
				// apply the accepted fields on top of the current profile
				int j = fields.count;
				for (int k = 0; k < j; k++) {
					String key = fields.keys[k];
					if ((key != null)
							&& ((key.indexOf("_") == 0)
									|| ((template.get(key) != null) && (fields
											.get(key)
											.getClass()
											.isAssignableFrom(
													template.get(key).getClass())))))
						current.put(key, fields.get(key));
				}
				fields.parse(current.toString());
			}
			NetworkClient.postProfile(this.profileId, null,
					fields.toString(), extraData, "set",
					"stdUpdateProfile");
			waitForResponse(RequestCodes.SET_PROFILE,
					"stdUpdateProfile");
			i = status;
			if (i == 0)
				i = refreshProfile();
		}
		return i;
	}

	public final boolean refreshAsync() {
		Object[] args = { new Integer(1) };
		return startTask(args);
	}

	public final int readProfile(JsonObject target) {
		int i = -28;
		if (this.loggedIn)
			i = decodeProfile(this.encodedProfile, target);
		return i;
	}

	/**
	 * A non-null session key takes precedence over key; cipherKey changes even when busy keeps the
	 * task from starting.
	 */
	public final boolean setup(String id, String key) {
		Object[] args = { new Integer(0), id };
		String sessionKey = SessionManager.getInstance().getEncryptionKey();
		if (sessionKey == null)
			this.cipherKey = key;
		else
			this.cipherKey = sessionKey;
		return startTask(args);
	}
}
