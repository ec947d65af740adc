/*
 * MIDlet that stores itself in static fields when built and, on the first cH call, creates and
 * starts one GameEngine shared by engine, game and gameEngine.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import javax.microedition.midlet.MIDlet;

public class GloftPSHU extends MIDlet {
	public static GloftPSHU instance = null;
	public static GloftPSHU midlet = null;
	public static GameEngine engine = null;
	public static GameEngine game = null, gameEngine = null;

	@Override
	public final void cH() {
		if (engine == null) {
			engine = new GameEngine(instance, javax.microedition.b.o.b(instance));
			game = gameEngine = engine;
			engine.startGame();
		}
	}

	public GloftPSHU() {
		instance = midlet = this;
	}

}
