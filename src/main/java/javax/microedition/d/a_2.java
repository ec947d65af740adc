package javax.microedition.d;

import com.solsatra.android.wrapper.GameWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The J2ME RecordStore: numbered records (from 1) under a name, kept in a file of the app's private files and
 * written at each change, so that they survive a restart. Errors are unchecked: a missing store or record throws
 * IllegalArgumentException, a failed write IllegalStateException.
 */
public class a_2 {
    private static final HashMap<String, a_2> open = new HashMap<String, a_2>();

    private final String name;
    private final List<byte[]> records = new ArrayList<byte[]>();
    private int openCount;

    private a_2(String name) {
        this.name = name;
    }

    private static File file(String name) {
        return new File(GameWrapper.getContext().getFilesDir(), "rms_" + name);
    }

    /** openRecordStore: the store of that name, made empty when it doesn't exist and create is set. */
    public static synchronized a_2 m(String name, boolean create) {
        a_2 store = open.get(name);
        if (store == null) {
            store = new a_2(name);
            File file = file(name);
            if (file.exists()) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                    for (int count = in.readInt(); count > 0; count--) {
                        byte[] data = new byte[in.readInt()];
                        in.readFully(data);
                        store.records.add(data);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("record store " + name, e);
                }
            } else if (create) {
                store.save();
            } else {
                throw new IllegalArgumentException("no record store " + name);
            }
            open.put(name, store);
        }
        store.openCount++;
        return store;
    }

    /** deleteRecordStore. */
    public static synchronized void eo(String name) {
        open.remove(name);
        if (!file(name).delete()) {
            throw new IllegalArgumentException("no record store " + name);
        }
    }

    /** closeRecordStore. */
    public synchronized void rG() {
        synchronized (a_2.class) {
            if (--openCount == 0) {
                open.remove(name);
            }
        }
    }

    /** getNumRecords. */
    public synchronized int rH() {
        return records.size();
    }

    /** addRecord: returns the new record's id. */
    public synchronized int f(byte[] data, int offset, int length) {
        records.add(copy(data, offset, length));
        save();
        return records.size();
    }

    /** setRecord. */
    public synchronized void b(int id, byte[] data, int offset, int length) {
        check(id);
        records.set(id - 1, copy(data, offset, length));
        save();
    }

    /** getRecord: a copy of the record's data, or null when it holds none. */
    public synchronized byte[] getRecord(int id) {
        check(id);
        byte[] data = records.get(id - 1);
        return data.length == 0 ? null : data.clone();
    }

    private void check(int id) {
        if (id < 1 || id > records.size()) {
            throw new IllegalArgumentException("no record " + id + " in " + name);
        }
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        return copy;
    }

    private void save() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(name)))) {
            out.writeInt(records.size());
            for (byte[] data : records) {
                out.writeInt(data.length);
                out.write(data);
            }
        } catch (IOException e) {
            throw new IllegalStateException("record store " + name, e);
        }
    }
}
