package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import javax.microedition.midlet.MIDlet;

public class GloftPSHU extends MIDlet {
	public static GloftPSHU instance = null;
	public static GameEngine engine = null;

	@Override
	public final void cH() {
		// Only the first call creates and starts the engine; later calls keep the running one.
		if (engine == null) {
			engine = new GameEngine(instance, javax.microedition.b.o.b(instance));
			engine.startGame();
		}
	}

	public GloftPSHU() {
		instance = this;
	}

}
