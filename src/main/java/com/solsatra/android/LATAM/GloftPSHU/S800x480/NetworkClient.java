package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android.wrapper.GameWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * The game server's client: signs in (anonymously with OnlineAccount's name and password, or with
 * the account set, such as Facebook's user id and token), checks the account's access, asks for the
 * account ("me"), the profile, gifts and assets. The server is the app property ONLINE-URL; no
 * address there turns online play off.
 *
 * Requests run one after another on one thread, never on the game's. Every request gets one answer,
 * handed with its id (RequestCodes) and name to onRequestComplete of the game's canvas (GLLib): the
 * HTTP code and text, or -1 and the exception when the server couldn't be reached.
 */
final class NetworkClient {
	private static String server;
	private static String userId;
	private static boolean anonymous = true;
	private static String accountType;
	private static String accountId;
	private static String accountPassword;
	/** The session's access token; null while signed out. */
	private static String token;
	/** Counts the ended sessions; a sign-in answer counts only for the session it was sent in. */
	private static int sessions;
	/** Requests not answered yet, each { id, name, method, path, form, session }; the first one runs. */
	private static final Vector queue = new Vector();

	private static String server() {
		if (server == null) {
			String url = javax.microedition.midlet.c.b(GameWrapper.getContext(), "ONLINE-URL");
			server = (url == null) ? "" : url.trim();
		}
		return server;
	}

	/** Online play is on: the settings name a server. */
	static boolean isEnabled() {
		return server().length() > 0;
	}

	/** The device has a network. */
	static boolean isOnline() {
		return GLLib.hasNetwork();
	}

	static boolean isOnlineEnabled() {
		return isEnabled() && isOnline();
	}

	/** Signed in: a session is open. */
	static boolean isConnected() {
		return token != null;
	}

	static String getDeviceId() {
		return (userId != null) ? userId : GLLib.getDeviceUid();
	}

	static int getProductId() {
		return Integer.parseInt(GameInfo.productId);
	}

	/** The device's user id; newSession ends the session, so the next connect signs in anew. */
	static void setUserId(String id, boolean newSession) {
		userId = id;
		if (newSession)
			endSession();
	}

	static void setAnonymous(boolean value) {
		anonymous = value;
	}

	static void setAccountType(String type) {
		accountType = type;
	}

	static void setAccountId(String id) {
		accountId = id;
	}

	static void setAccountPassword(String password) {
		accountPassword = password;
	}

	/** Ends the session and goes back to the anonymous account. */
	static void clearSession() {
		endSession();
		userId = null;
		anonymous = true;
		accountType = null;
		accountId = null;
		accountPassword = null;
	}

	// The profile logged in on the session ends with it. Requests already sent still get their
	// answers.
	private static synchronized void endSession() {
		token = null;
		sessions++;
		SessionManager.getInstance().clear();
		ProfileManager.resetInstance();
	}

	static void connect() {
		connect(false);
	}

	/**
	 * Signs in when signed out; once signed in, poll asks for new gifts. Nothing is sent while an
	 * earlier request waits for its answer, nor before the game has loaded its settings (state 0):
	 * the answers save them (the access check), so an earlier answer would save the defaults over a
	 * first start's own choices.
	 */
	static synchronized void connect(boolean poll) {
		if (!isEnabled() || !queue.isEmpty() || GameEngine.gameState == 0)
			return;
		if (token == null) {
			String name = anonymous ? OnlineAccount.getUserName() : accountId;
			String password = anonymous ? OnlineAccount.makePassword(name) : accountPassword;
			send(RequestCodes.loginRequest, "login", "POST", "/login", new String[] {
					"credential_type", anonymous ? "anonymous" : accountType, "username", name,
					"password", password });
		} else if (poll) {
			send(RequestCodes.REQUEST_GIFTS, "gifts", "GET", "/messages", null);
		}
	}

	static int getPendingRequestCount() {
		return queue.size();
	}

	/** Signs in first when signed out. */
	static void prepare() {
		if (token == null)
			connect();
	}

	/**
	 * Posts a message of the game (a report, such as REQUEST_GAME_COMPLETE, or a request for
	 * gifts) with json as its data; the server's answer carries the account's new messages. The
	 * game sends none with an id of its own (-1), queued (async), with the one try (-1) and answered
	 * to its canvas (no listener), so those arguments choose nothing else.
	 */
	static void postRequest(int request, String json, int messageId, boolean async, int retries,
			Object listener, String requestName, String extra) {
		send(request, requestName, "POST", "/messages", new String[] { "data", json, "extra", extra });
	}

	/** field and credential may be null: the whole profile, and the player's own. */
	static void requestProfile(String profileId, String field, String credential, String requestName) {
		String query = ((field == null) ? "" : "&field=" + encode(field))
				+ ((credential == null) ? "" : "&credential=" + encode(credential));
		send(RequestCodes.GET_PROFILE, requestName, "GET", "/profile/" + profileId
				+ ((query.length() == 0) ? "" : "?" + query.substring(1)), null);
	}

	/**
	 * operation "set" writes data as the profile, or as the value of field when field isn't null;
	 * "merge" writes data's keys over the profile.
	 */
	static void postProfile(String profileId, String field, String data, String extraData,
			String operation, String requestName) {
		send(RequestCodes.SET_PROFILE, requestName, "POST", "/profile/" + profileId, new String[] {
				"operation", operation, "field", field, "data", data, "extra", extraData });
	}

	static void deleteProfile(String requestName) {
		send(RequestCodes.DELETE_PROFILE, requestName, "DELETE", "/profile/me", null);
	}

	/** Asks where the asset is; storeResponse takes that answer and fetches the asset. */
	static void loadAsset(String asset, String requestName) {
		send(RequestCodes.banListRequest, requestName, "GET", "/assets/" + asset, null);
	}

	static void storeResponse(String content, String requestName) {
		send(RequestCodes.banTextRequest, requestName, "GET", new JsonObject(content).getString("url"), null);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized void send(int id, String name, String method, String path, String[] form) {
		queue.addElement(new Object[] { new Integer(id), name, method, path, form, new Integer(sessions) });
		if (queue.size() == 1) {
			Thread worker = new Thread(NetworkClient::work, "NetworkClient");
			worker.setDaemon(true);
			worker.start();
		}
	}

	// Runs the queue until it is empty; a request sent after that starts a new thread.
	private static void work() {
		Object[] request;
		synchronized (NetworkClient.class) {
			request = (Object[]) queue.firstElement();
		}
		while (true) {
			perform(request);
			synchronized (NetworkClient.class) {
				queue.removeElementAt(0);
				if (queue.isEmpty())
					return;
				request = (Object[]) queue.firstElement();
			}
		}
	}

	private static void perform(Object[] request) {
		int id = ((Integer) request[0]).intValue();
		String path = (String) request[3];
		String[] form = (String[]) request[4];
		int code = -1;
		String message = null;
		String content = null;
		Exception error = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(path.startsWith("http") ? path
					: server() + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod((String) request[2]);
			if ((token != null) && !path.startsWith("http"))
				connection.setRequestProperty("Authorization", "Bearer " + token);
			if (form != null) {
				StringBuffer body = new StringBuffer();
				for (int i = 0; i < form.length; i += 2) {
					if (form[i + 1] != null)
						body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
								.append(encode(form[i + 1]));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
			}
			code = connection.getResponseCode();
			message = connection.getResponseMessage();
			InputStream in = (code < 400) ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				in.close();
			}
			content = new String(out.toByteArray(), "UTF-8");
			if ((code == 200) && (id == RequestCodes.loginRequest)) {
				synchronized (NetworkClient.class) {
					if (((Integer) request[5]).intValue() == sessions) {
						token = new JsonObject(content).getString("access_token");
						send(RequestCodes.accessRequest, "access", "GET", "/access", null);
						send(RequestCodes.meRequest, "me", "GET", "/me", null);
					}
				}
			} else if ((code == 200) && (id == RequestCodes.meRequest)) {
				SessionManager.getInstance().account = content;
			}
		} catch (Exception e) {
			error = e;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		javax.microedition.b.d canvas = javax.microedition.b.o.b(GLLib.midlet).getCurrent();
		if (canvas instanceof GLLib) {
			try {
				((GLLib) canvas).onRequestComplete(id, content, (String) request[1], code, message, error);
			} catch (RuntimeException e) {
				// the game's handler failed on this answer: the requests after it still run
				GLLib.log("online answer " + id + ": " + e);
			}
		}
	}
}
