package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.security.MessageDigest;

/**
 * The player's online account. Until a user name is set it is made from the device id; the
 * password is made from the user name.
 */
final class OnlineAccount {
    private static String userName;
    private static String password;
    private static String nickname;

    static String getUserName() {
        return userName != null ? userName : "anonymous_" + GLLib.getDeviceUid();
    }

    static void setUserName(String name) {
        userName = name;
    }

    static void setPassword(String value) {
        password = value;
    }

    static void setNickname(String value) {
        nickname = value;
    }

    /** The first 16 hex digits of the SHA-1 of the user name. */
    static String makePassword(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(name.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < 8; i++) {
                hex.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
