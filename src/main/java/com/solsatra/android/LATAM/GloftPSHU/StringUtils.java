/*
 * Returns its argument as given in every case, including null and empty.
 */
package com.solsatra.android.LATAM.GloftPSHU;

public final class StringUtils extends BaseHelper {
    public static String nullIfEmpty(String str) {
        if (str != null && str.equals("")) {
        }
        return str;
    }
}
