/*
 * Holds an item's name, extra and detail text and an id passed through GameEngine.encodeValue; the
 * full constructor drops info and note and keeps extra empty when it is null.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public final class ItemInfo {

    String name = "";
    int id = GameEngine.encodeValue(0);
    String extra = "";
    String detail = "";

    public ItemInfo() {
    }

    public ItemInfo(String name, int id, String extra, String detail, String info, String note) {
        this.name = name;
        this.id = GameEngine.encodeValue(id);
        if(extra != null)
            this.extra = extra;
        this.detail = detail;
    }
}
