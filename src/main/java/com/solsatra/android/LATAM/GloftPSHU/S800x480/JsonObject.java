/*
 * The game's JSON object, over org.json: keys keeps the keys in their order and count their number.
 * A nested object comes back as a JsonObject on the same data, an array of objects as JsonObject[].
 * Text that holds an array rather than an object is kept under the key "json".
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonObject {
    private JSONObject json;
    String[] keys;
    int count;

    public JsonObject() {
        this(new JSONObject());
    }

    public JsonObject(String text) {
        parse(text);
    }

    private JsonObject(JSONObject json) {
        this.json = json;
        listKeys();
    }

    /** Replaces the content with the object (or array, under "json") that text holds. */
    public void parse(String text) {
        try {
            Object value = new JSONTokener(text).nextValue();
            // "[1,2]" is kept as {"json":[1,2]}; a text holding a lone string or number fails the
            // cast, and the ClassCastException becomes an IllegalArgumentException like a syntax
            // error.
            json = value instanceof JSONArray ? new JSONObject().put("json", value) : (JSONObject) value;
        } catch (JSONException | ClassCastException e) {
            throw new IllegalArgumentException("not a JSON object: " + text, e);
        }
        // Assignment happens only after a successful read, so when parse throws, an object that
        // was already filled keeps its old content and keys.
        listKeys();
    }

    private void listKeys() {
        // The array is sized from the object before filling, so after the loop count equals
        // keys.length and json.length().
        keys = new String[json.length()];
        count = 0;
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            keys[count++] = it.next();
        }
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /** The value, or null when the key is absent. */
    public Object get(String key) {
        Object value = json.opt(key);
        // A key holding JSON null gives org.json's NULL marker, not null, and nested arrays come
        // back as a plain JSONArray.
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : value;
    }

    public String getString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public int getInt(String key) {
        try {
            // A missing key or a value org.json can't read as an int throws
            // IllegalArgumentException, as the other getters here do.
            return json.getInt(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public JsonObject getObject(String key) {
        try {
            // The new wrapper shares the inner object, so a put through it changes this object's
            // data, though this object's keys array is left as it was.
            return new JsonObject(json.getJSONObject(key));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private JSONArray array(String key) {
        try {
            // A missing key or a value that isn't an array throws, so every array reader below
            // fails the same way.
            return json.getJSONArray(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public JsonObject[] getObjectArray(String key) {
        JSONArray a = array(key);
        JsonObject[] out = new JsonObject[a.length()];
        try {
            for (int i = 0; i < out.length; i++) {
                // One element that isn't an object throws, so no partly filled array is returned.
                out[i] = new JsonObject(a.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return out;
    }

    public String[] getStringArray(String key) {
        JSONArray a = array(key);
        String[] out = new String[a.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = a.optString(i);
        }
        return out;
    }

    public long[] getLongArray(String key) {
        JSONArray a = array(key);
        long[] out = new long[a.length()];
        for (int i = 0; i < out.length; i++) {
            // Elements that can't be read as numbers become 0: [1,"x"] gives {1, 0}; isLongArray
            // tells such arrays apart beforehand.
            out[i] = a.optLong(i);
        }
        return out;
    }

    public boolean isNumber(String key) {
        // A number kept as text, such as "5", is false.
        return json.opt(key) instanceof Number;
    }

    public boolean isLongArray(String key) {
        return isArrayOf(key, Number.class);
    }

    public boolean isObjectArray(String key) {
        return isArrayOf(key, JSONObject.class);
    }

    /**
     * An empty array passes every type, so for [] both isLongArray and isObjectArray are true.
     */
    private boolean isArrayOf(String key, Class<?> type) {
        Object value = json.opt(key);
        if (!(value instanceof JSONArray)) {
            return false;
        }
        JSONArray a = (JSONArray) value;
        for (int i = 0; i < a.length(); i++) {
            if (!type.isInstance(a.opt(i))) {
                return false;
            }
        }
        return true;
    }

    /** value: a String, a number, a JsonObject, a JsonObject[], a long[] or a value get gave. */
    public void put(String key, Object value) {
        if (value instanceof JsonObject) {
            // The inner object is stored itself, not copied, so later changes through the given
            // JsonObject show here too.
            value = ((JsonObject) value).json;
        } else if (value instanceof JsonObject[]) {
            JSONArray a = new JSONArray();
            for (JsonObject o : (JsonObject[]) value) {
                a.put(o.json);
            }
            value = a;
        } else if (value instanceof long[]) {
            JSONArray a = new JSONArray();
            for (long l : (long[]) value) {
                a.put(l);
            }
            value = a;
        }
        try {
            // Through org.json, a null value removes the key, and a NaN or infinite number throws,
            // which surfaces as IllegalArgumentException.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // The keys are listed again since a new key grows count; putting an existing key leaves
        // count as it was.
        listKeys();
    }

    public void putInt(String key, int value) {
        put(key, Integer.valueOf(value));
    }

    public void remove(String key) {
        json.remove(key);
        listKeys();
    }

    @Override
    public String toString() {
        // For text that held an array this gives the wrapper {"json":[...]}, not the array alone.
        return json.toString();
    }
}
