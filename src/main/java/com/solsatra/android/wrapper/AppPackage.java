package com.solsatra.android.wrapper;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The installed package of the app: its size and the sizes of its entries. */
public final class AppPackage {
    private static AppPackage instance;

    public static AppPackage getInstance() {
        if (instance == null) {
            instance = new AppPackage();
        }
        return instance;
    }

    private static String path() {
        return GameWrapper.getContext().getApplicationInfo().sourceDir;
    }

    /** The size of an entry of the package, or 0 when it has none. */
    public long getFileSize(String name) {
        try (ZipFile zip = new ZipFile(path())) {
            ZipEntry entry = zip.getEntry(name);
            return entry == null ? 0 : entry.getSize();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getPackageSize() {
        String path = path();
        return path == null ? 0 : new File(path).length();
    }
}
