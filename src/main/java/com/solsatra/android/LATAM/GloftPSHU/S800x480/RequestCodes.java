package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/**
 * The ids of NetworkClient's requests; each answer reaches onRequestComplete with the id of its
 * request. REQUEST_SEND_DATA and REQUEST_GAME_COMPLETE are the ids of the reports the game
 * compares answers with.
 */
final class RequestCodes {
	static final int loginRequest = 1;
	static final int accessRequest = 2;
	static final int meRequest = 3;
	static final int GET_PROFILE = 4;
	static final int SET_PROFILE = 5;
	static final int DELETE_PROFILE = 6;
	static final int REQUEST_GIFTS = 7;
	static final int REQUEST_SEND_DATA = 8;
	static final int REQUEST_GAME_COMPLETE = 9;
	static final int banListRequest = 10;
	static final int banTextRequest = 11;
}
