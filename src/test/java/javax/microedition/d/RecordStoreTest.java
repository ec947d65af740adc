/*
 * Writes records into the store named Tree, reopens it by name and checks the record count and
 * contents read back.
 */
package javax.microedition.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solsatra.android.wrapper.GameWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;

@RunWith(GameTestRunner.class)
public class RecordStoreTest {
    @Test
    public void aRecordWrittenAndClosedIsReadBackAfterReopening() {
        GameWrapper.handleLaunch(Robolectric.buildActivity(Activity.class).setup().get(), "");
        a_2 store = a_2.m("Tree", true);
        store.f(new byte[] {9, 1, 2, 3}, 1, 3);
        store.b(1, new byte[] {4, 5}, 0, 2);
        store.f(new byte[] {6}, 0, 1);
        store.rG();

        a_2 reopened = a_2.m("Tree", false);
        // The reopened store is expected to hold two records: record 1 is {4, 5}, not bytes from
        // the first write, and record 2 is {6}.
        assertEquals(2, reopened.rH());
        assertArrayEquals(new byte[] {4, 5}, reopened.getRecord(1));
        assertArrayEquals(new byte[] {6}, reopened.getRecord(2));
        reopened.rG();
    }
}
