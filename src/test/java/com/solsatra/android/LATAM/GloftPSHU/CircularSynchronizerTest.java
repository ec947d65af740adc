/*
 * Checks the file-backed message store, where serialize writes an event message into a numbered
 * slot and load reads it without removing it. pop removes the message but keeps a copy that
 * peekAsync reads until clearAsync. If that copy can't be written, the message stays in the slot.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.solsatra.android.wrapper.GameWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

@RunWith(GameTestRunner.class)
public class CircularSynchronizerTest {
    /**
     * A minimal event message whose uuid tells the messages apart in the assertions.
     */
    private static EventMessage message(String uuid) throws Exception {
        return new EventMessage("{\"uuid\":\"" + uuid + "\",\"proto_ver\":\"1\",\"events\":[{\"type\":3}]}");
    }

    @Test
    public void keepsMessagesOnFileAndPopsThemInOrder() throws Exception {
        GameWrapper.handleLaunch(Robolectric.buildActivity(Activity.class).setup().get(), null);
        CircularSynchronizer store = CircularSynchronizer.getInstance();
        CircularSynchronizer.serialize(message("first"), 1);
        assertEquals("first", store.load(1).getUuid());

        assertEquals("first", store.pop(1).getUuid());
        assertNull(store.load(1));
        CircularSynchronizer.serialize(message("second"), 1);
        // The popped first message is still held as the copy, even after second was written to the
        // slot.
        assertEquals("first", store.peekAsync(1).getUuid());
        store.clearAsync(1);
        assertEquals("second", store.pop(1).getUuid());

        CircularSynchronizer.serialize(message("third"), 1);
        // Once checkVersion reports a different version (2), the test expects slot 1 emptied of
        // the third message.
        assertFalse(store.checkVersion(2));
        assertFalse(store.hasData(1));
        assertNull(store.load(1));
    }

    @Test
    public void aPopWhoseCopyCannotBeSavedKeepsTheMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameWrapper.handleLaunch(activity, null);
        CircularSynchronizer store = CircularSynchronizer.getInstance();
        CircularSynchronizer.serialize(message("kept"), 2);
        // A folder stands where the copy goes, so the copy can't be written.
        new File(activity.getFilesDir(), "GLOT_Batched_Async").mkdirs();
        // When the copy fails, pop gives null, and the message stays in the slot, as the next line
        // checks.
        assertNull(store.pop(2));
        assertEquals("kept", store.load(2).getUuid());
    }
}
