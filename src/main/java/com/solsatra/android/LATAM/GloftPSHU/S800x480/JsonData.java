package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** The JSON object under the name the online ban text uses. */
final class JsonData extends JsonObject {
}
