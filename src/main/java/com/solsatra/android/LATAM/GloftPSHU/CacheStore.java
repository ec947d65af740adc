package com.solsatra.android.LATAM.GloftPSHU;

import com.solsatra.android.wrapper.GameWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file, on its own thread, into the app's cache folder under the key prepared before
 * (prepare); exists/read give the entry once it is there. The setting cache_store_url, when not
 * empty, is fetched in place of the address given (the local stand-in server).
 */
final class CacheStore implements Runnable {
    private static String preparedKey;
    private String key;
    private String url;

    static void prepare(String key) {
        preparedKey = key;
    }

    void fetch(String url) {
        String setting = GameWrapper.getContext().getString(R.string.cache_store_url);
        this.key = preparedKey;
        this.url = setting.length() > 0 ? setting : url;
        new Thread(this).start();
    }

    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
            }
            File part = file(this.key + ".part");
            try (FileOutputStream out = new FileOutputStream(part)) {
                out.write(data.toByteArray());
            }
            part.renameTo(file(this.key));
        } catch (Exception e) {
            // The entry stays absent; the next run tries again.
        }
    }

    private static File file(String key) {
        return new File(GameWrapper.getContext().getCacheDir(), key);
    }

    static boolean exists(String key) {
        return file(key).exists();
    }

    static byte[] read(String key) {
        File f = file(key);
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            for (int n = 0; n < data.length; ) {
                int read = in.read(data, n, data.length - n);
                if (read < 0) {
                    return null;
                }
                n += read;
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
