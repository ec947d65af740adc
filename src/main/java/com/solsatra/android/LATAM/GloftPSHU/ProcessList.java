/*
 * Lists the numeric entries of /proc, reads each one's cmdline and keeps its first argument,
 * trimmed, once each in listing order; without access to /proc the list is empty.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The names of the running processes: the first word of each /proc/<pid>/cmdline (an app's is its package). */
final class ProcessList {
    static List<String> getRunningProcesses() {
        List<String> names = new ArrayList<String>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return names;
        }
        for (File entry : entries) {
            // Only numeric names are process ids, so entries such as "self" are skipped.
            if (!entry.getName().matches("[0-9]+")) {
                continue;
            }
            ByteArrayOutputStream cmdline = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(new File(entry, "cmdline"))) {
                byte[] buffer = new byte[256];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    cmdline.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // A process may end or refuse reading between listing and reading, and it is then
                // left out.
                continue;
            }
            String name = cmdline.toString();
            // Arguments are separated by NUL, so "com.app\0--x" gives "com.app".
            int end = name.indexOf('\0');
            name = (end >= 0 ? name.substring(0, end) : name).trim();
            if (name.length() > 0 && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
