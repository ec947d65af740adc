package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/**
 * The signed-in session: the account the game server answered for "me" (with its ban entry,
 * banned_from, when there is one). NetworkClient fills it and clears it with the session; it is ready
 * once the profile has logged in. The game server gives no key of its own for the profile's local
 * copy, so ProfileManager keeps the key the game passes.
 */
final class SessionManager {
	private static SessionManager instance;
	private boolean loggedIn;
	String account;

	static SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	boolean isReady() {
		return this.loggedIn && (this.account != null);
	}

	/** Puts the account's data into target; -1 while there is none. */
	int fetchData(JsonObject target) {
		String data = this.account;
		if (data == null)
			return -1;
		target.parse(data);
		return 0;
	}

	String getEncryptionKey() {
		return null;
	}

	/** The profile has logged in on this session. */
	static void notifyLogin() {
		getInstance().loggedIn = true;
	}

	/** The session is over. */
	void clear() {
		this.loggedIn = false;
		this.account = null;
	}
}
