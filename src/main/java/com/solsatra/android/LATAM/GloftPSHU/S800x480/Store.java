package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** A store of StateHolder's; nothing is kept in it yet. */
final class Store {
}
