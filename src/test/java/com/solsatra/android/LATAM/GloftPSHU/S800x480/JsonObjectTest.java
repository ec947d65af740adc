/*
 * Checks JsonObject's parsing, typed getters, key order and text round trips, both directly and
 * through CrmAction. CrmAction's parseAction returns 0 for a valid action and -34 for a field of
 * the wrong JSON type. Its matchAction returns -33 for another id.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** JsonObject through CrmAction, the first commit's reader and writer of CRM actions. */
public class JsonObjectTest {

    @Test
    public void actionReadThroughTypedGettersAndImpressionsRoundTrip() {
        CrmAction action = new CrmAction();
        assertEquals(0, action.parseAction(new JsonObject("{\"id\":\"a1\",\"type\":\"give_object\",\"frequency\":\"2.5\","
                + "\"item\":\"bone\",\"quantity\":3,\"limit\":[{\"max\":1,\"interval\":60}],\"pointcuts\":[{}]}")));
        // The test expects type give_object to be stored as crm_action_type 9.
        assertEquals(9, action.params.getInt("crm_action_type"));
        // A JSON number comes back as an Integer, not as a Long or a String.
        assertEquals(Integer.valueOf(3), action.params.get("quantity"));
        assertEquals("bone", action.params.getString("item"));

        assertEquals(0, action.matchAction(new JsonObject("{\"id\":\"a1\",\"impressions\":[1700000000000,5]}")));
        // The record is written to text and parsed again, so the check covers both the writer and
        // the reader.
        JsonObject record = new JsonObject(action.toRecord().toString());
        assertEquals("a1", record.getString("id"));
        assertTrue(record.isLongArray("impressions"));
        // 1700000000000 is above Integer.MAX_VALUE (2147483647), so the array must be read as
        // longs for that value to survive.
        assertArrayEquals(new long[] {1700000000000L, 5}, record.getLongArray("impressions"));
        assertEquals(-33, action.matchAction(new JsonObject("{\"id\":\"other\"}")));
    }

    @Test
    public void invalidFieldsAreRefused() {
        assertEquals(-34, new CrmAction().parseAction(new JsonObject("{\"id\":\"a\",\"type\":\"popup\",\"frequency\":\"1\","
                + "\"limit\":[{\"max\":\"x\",\"interval\":1}],\"popup_id\":\"p\"}")));
        // Typing is strict: quantity given as the string "3" is refused, though frequency is
        // accepted as a string.
        assertEquals(-34, new CrmAction().parseAction(new JsonObject("{\"id\":\"a\",\"type\":\"give_object\",\"frequency\":\"1\","
                + "\"item\":\"bone\",\"quantity\":\"3\"}")));
        assertEquals(-34, new CrmAction().parseAction(new JsonObject("{\"id\":\"a\",\"type\":\"ad_3rd_party\",\"frequency\":\"1\","
                + "\"tags\":5}")));
        CrmAction tagged = new CrmAction();
        assertEquals(0, tagged.parseAction(new JsonObject("{\"id\":\"a\",\"type\":\"ad_3rd_party\",\"frequency\":\"1\","
                + "\"tags\":[\"x\",\"y\"]}")));
        // A tags array is joined with "-": ["x","y"] becomes "x-y".
        assertEquals("x-y", tagged.params.getString("tags"));
        // Unlike the give_object action, which had impressions matched in before toRecord, this
        // one yields no record.
        assertNull(tagged.toRecord());
    }

    @Test
    public void keysFollowPutAndRemoveAndArraysOfObjectsNest() {
        JsonObject profile = new JsonObject();
        profile.putInt("level", 3);
        JsonObject store = new JsonObject();
        store.put("name", "ios");
        profile.put("stores", new JsonObject[] {store, new JsonObject()});
        profile.put("inventory", store);
        assertEquals(3, profile.count);
        // Keys keep insertion order, and count is 3 after a putInt and two puts.
        assertArrayEquals(new String[] {"level", "stores", "inventory"}, profile.keys);
        profile.remove("level");
        assertEquals(2, profile.count);
        assertFalse(profile.has("level"));

        JsonObject copy = new JsonObject(profile.toString());
        assertTrue(copy.isObjectArray("stores"));
        // An array of objects is told apart from an array of numbers.
        assertFalse(copy.isLongArray("stores"));
        assertEquals("ios", copy.getObjectArray("stores")[0].getString("name"));
        assertEquals("ios", copy.getObject("inventory").getString("name"));
        // A body that is an array, such as the gift list, is read under "json".
        assertEquals(2, new JsonObject("[{\"id\":\"g\"},{}]").getObjectArray("json").length);
    }
}
