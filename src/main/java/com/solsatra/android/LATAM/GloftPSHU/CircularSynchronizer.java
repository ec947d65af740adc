/*
 * Persists one EventMessage per queue type (0 stream, 1 priority, 2 batched) as text files through
 * Logger. Each type has a main file and a second file whose name ends in the async suffix. pop
 * moves a message from the main file to the async file and writes the async copy before it deletes
 * the main one, so a failed write leaves the message where it was. Async files are read, written
 * and deleted under a per-type lock held by the instance, while main-file access is static and
 * takes no lock. checkVersion deletes all six files when the stored version differs from the
 * caller's.
 */
package com.solsatra.android.LATAM.GloftPSHU;

public final class CircularSynchronizer
{
    /**
     * File names for types 1, 0 and 2; the static block below sets them.
     */
    private static String priorityKey;
    private static String streamKey;
    private static String batchedKey;
    /**
     * Appended to a type's file name to name its async copy, e.g. GLOT_Stream_Async.
     */
    private static String asyncSuffix;
    private static CircularSynchronizer instance = null;
    /**
     * Each lock guards only its type's async file, so work on different types does not wait on
     * each other.
     */
    private final Object priorityLock = new Object();
    private final Object streamLock = new Object();
    private final Object batchedLock = new Object();

    public CircularSynchronizer()
    {
        return;
    }

    /**
     * Writes the message text to the type's main file without a lock, and a type outside 0..2
     * writes nothing. A thrown exception is logged and gives false.
     */
    public static boolean serialize(EventMessage message, int type)
    {
        boolean saved = true;
        // getBytes uses the platform default charset; readers turn the bytes back into text with
        // Logger.bytesToString.
        byte[] bytes = message.toString().getBytes();
        try {
            switch (type) {
                case 0:
                    if (!Logger.saveFile(CircularSynchronizer.streamKey, bytes)) {
                        Logger.log(new StringBuilder().append("CircularSynchronizer.serialize: cannot save \'").append(CircularSynchronizer.streamKey).append("\' file!!!").toString());
                    }
                    break;
                case 1:
                    if (!Logger.saveFile(CircularSynchronizer.priorityKey, bytes)) {
                        Logger.log(new StringBuilder().append("CircularSynchronizer.serialize: cannot save \'").append(CircularSynchronizer.priorityKey).append("\' file!!!").toString());
                    }
                    break;
                case 2:
                    if (!Logger.saveFile(CircularSynchronizer.batchedKey, bytes)) {
                        Logger.log(new StringBuilder().append("CircularSynchronizer.serialize: cannot save \'").append(CircularSynchronizer.batchedKey).append("\' file!!!").toString());
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
            saved = false;
        }
        return saved;
    }

    public static CircularSynchronizer getInstance()
    {
        // Creates the shared instance on the first call and returns that same instance on later
        // calls.
        if (CircularSynchronizer.instance == null) {
            CircularSynchronizer.instance = new CircularSynchronizer();
        }
        return CircularSynchronizer.instance;
    }

    // Deletes the stored file; failures are ignored.
    private static void deleteStore(int type)
    {
        // Touches only main files; a type outside 0..2 deletes nothing.
        switch (type) {
            case 0:
                try {
                    Logger.deleteFile(CircularSynchronizer.streamKey);
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    Logger.deleteFile(CircularSynchronizer.priorityKey);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    Logger.deleteFile(CircularSynchronizer.batchedKey);
                } catch (Exception e) {
                }
                break;
        }
        return;
    }

    // Deletes the stored async file; failures are ignored.
    private void deleteAsyncStore(int type)
    {
        // Each delete takes the type's lock, the same lock used by the async reads, writes and
        // checks.
        switch (type) {
            case 0:
                try {
                    synchronized(this.streamLock) {
                        Logger.deleteFile(new StringBuilder().append(CircularSynchronizer.streamKey).append(CircularSynchronizer.asyncSuffix).toString());
                    }
                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    synchronized(this.priorityLock) {
                        Logger.deleteFile(new StringBuilder().append(CircularSynchronizer.priorityKey).append(CircularSynchronizer.asyncSuffix).toString());
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    synchronized(this.batchedLock) {
                        Logger.deleteFile(new StringBuilder().append(CircularSynchronizer.batchedKey).append(CircularSynchronizer.asyncSuffix).toString());
                    }
                } catch (Exception e) {
                }
                break;
        }
        return;
    }

    /**
     * Returns null when the type is outside 0..2, when the read gives null, or when parsing into
     * EventMessage throws, in which case the exception is logged.
     */
    private static EventMessage deserialize(int type)
    {
        byte[] data = null;
        switch (type) {
            case 0:
                data = Logger.readFile(CircularSynchronizer.streamKey);
                break;
            case 1:
                data = Logger.readFile(CircularSynchronizer.priorityKey);
                break;
            case 2:
                data = Logger.readFile(CircularSynchronizer.batchedKey);
                break;
        }
        if (data != null) {
            try {
                String content = Logger.bytesToString(data, 0);
                return new EventMessage(content);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Works like deserialize but on the async file and under the type's lock; the lock is released
     * before parsing.
     */
    private EventMessage deserializeAsync(int type)
    {
        byte[] data;
        switch (type) {
            case 0:
                synchronized(this.streamLock) {
                    data = Logger.readFile(new StringBuilder().append(CircularSynchronizer.streamKey).append(CircularSynchronizer.asyncSuffix).toString());
                }
                break;
            case 1:
                synchronized(this.priorityLock) {
                    data = Logger.readFile(new StringBuilder().append(CircularSynchronizer.priorityKey).append(CircularSynchronizer.asyncSuffix).toString());
                }
                break;
            case 2:
                synchronized(this.batchedLock) {
                    data = Logger.readFile(new StringBuilder().append(CircularSynchronizer.batchedKey).append(CircularSynchronizer.asyncSuffix).toString());
                }
                break;
            default:
                data = null;
                break;
        }
        if (data != null) {
            try {
                String content = Logger.bytesToString(data, 0);
                return new EventMessage(content);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Writes the async file under the type's lock. It returns false on an exception or when the
     * file cannot be saved.
     */
    public final boolean serializeAsync(EventMessage message, int type)
    {
        boolean saved = true;
        byte[] bytes = message.toString().getBytes();
        try {
            switch (type) {
                case 0:
                    // The lock serializes this write with the async reads, checks and deletes of
                    // the same type.
                    synchronized(this.streamLock) {
                        if (!Logger.saveFile(new StringBuilder().append(CircularSynchronizer.streamKey).append(CircularSynchronizer.asyncSuffix).toString(), bytes)) {
                            Logger.log(new StringBuilder().append("CircularSynchronizer.serialize: cannot save \'").append(CircularSynchronizer.streamKey).append(CircularSynchronizer.asyncSuffix).append("\' file!!!").toString());
                            saved = false;
                        }
                    }
                    break;
                case 1:
                    synchronized(this.priorityLock) {
                        if (!Logger.saveFile(new StringBuilder().append(CircularSynchronizer.priorityKey).append(CircularSynchronizer.asyncSuffix).toString(), bytes)) {
                            Logger.log(new StringBuilder().append("CircularSynchronizer.serialize: cannot save \'").append(CircularSynchronizer.priorityKey).append(CircularSynchronizer.asyncSuffix).append("\' file!!!").toString());
                            saved = false;
                        }
                    }
                    break;
                case 2:
                    synchronized(this.batchedLock) {
                        if (!Logger.saveFile(new StringBuilder().append(CircularSynchronizer.batchedKey).append(CircularSynchronizer.asyncSuffix).toString(), bytes)) {
                            Logger.log(new StringBuilder().append("CircularSynchronizer.serialize: cannot save \'").append(CircularSynchronizer.batchedKey).append(CircularSynchronizer.asyncSuffix).append("\' file!!!").toString());
                            saved = false;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
            saved = false;
        }
        return saved;
    }

    /**
     * Uses the first main file that parses, trying stream, then priority, then batched. With none
     * stored it returns true and deletes nothing. Example: stored version 3 and caller version 4
     * do not match, so all three main and all three async files are deleted and false is returned.
     */
    public final boolean checkVersion(int version)
    {
        boolean matches = true;
        EventMessage message = CircularSynchronizer.deserialize(0);
        if (message == null) {
            message = CircularSynchronizer.deserialize(1);
        }
        if (message == null) {
            message = CircularSynchronizer.deserialize(2);
        }
        if ((message != null) && (version != message.getVersion())) {
            CircularSynchronizer.deleteStore(0);
            CircularSynchronizer.deleteStore(1);
            CircularSynchronizer.deleteStore(2);
            this.deleteAsyncStore(0);
            this.deleteAsyncStore(1);
            this.deleteAsyncStore(2);
            matches = false;
        }
        return matches;
    }

    /**
     * Reads the main file without removing it.
     */
    public final EventMessage load(int type)
    {
        return CircularSynchronizer.deserialize(type);
    }

    /**
     * Checks the async file under the type's lock; a type outside 0..2 gives false.
     */
    public final boolean existsAsync(int type)
    {
        boolean exists = false;
        switch (type) {
            case 0:
                synchronized(this.streamLock) {
                    exists = Logger.fileExists(new StringBuilder().append(CircularSynchronizer.streamKey).append(CircularSynchronizer.asyncSuffix).toString());
                    break;
                }
            case 1:
                synchronized(this.priorityLock) {
                    exists = Logger.fileExists(new StringBuilder().append(CircularSynchronizer.priorityKey).append(CircularSynchronizer.asyncSuffix).toString());
                    break;
                }
            case 2:
                synchronized(this.batchedLock) {
                    exists = Logger.fileExists(new StringBuilder().append(CircularSynchronizer.batchedKey).append(CircularSynchronizer.asyncSuffix).toString());
                }
            default:
                break;
        }
        return exists;
    }

    /**
     * True only when the async file exists and also parses into an EventMessage; a file that fails
     * to parse counts as absent.
     */
    public final boolean hasData(int type)
    {
        boolean present;
        if ((!this.existsAsync(type)) || (this.deserializeAsync(type) == null)) {
            present = false;
        } else {
            present = true;
        }
        return present;
    }

    /**
     * Deletes only the async file and leaves the main file in place.
     */
    public final void clearAsync(int type)
    {
        this.deleteAsyncStore(type);
        return;
    }

    /**
     * Returns null when the main file is missing or unreadable or when the async write fails; on a
     * failed write the main file is kept, so a later pop can retry. Example: with a message in
     * GLOT_Priority, pop(1) writes it to GLOT_Priority_Async, deletes GLOT_Priority and returns
     * the message.
     */
    public final EventMessage pop(int type)
    {
        EventMessage message = CircularSynchronizer.deserialize(type);
        if ((message == null) || (!this.serializeAsync(message, type))) {
            message = null;
        } else {
            CircularSynchronizer.deleteStore(type);
        }
        return message;
    }

    /**
     * Reads the async copy without deleting it; the copy stays until clearAsync or a version
     * mismatch removes it.
     */
    public final EventMessage peekAsync(int type)
    {
        return this.deserializeAsync(type);
    }

    /**
     * Runs after the field initializers, and here instance is set to null again.
     */
    static 
    {
        CircularSynchronizer.priorityKey = "GLOT_Priority";
        CircularSynchronizer.streamKey = "GLOT_Stream";
        CircularSynchronizer.batchedKey = "GLOT_Batched";
        CircularSynchronizer.asyncSuffix = "_Async";
        CircularSynchronizer.instance = null;
    }
}
