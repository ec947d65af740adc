/*
 * Stand-in for the Facebook Android SDK's com.facebook.model.GraphObject: an object of the Graph API's answer, read
 * by property name. Values are as the JSON holds them (text, number, boolean, JSONObject, JSONArray). Not Facebook's
 * code.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public interface GraphObject {
    Map<String, Object> asMap();

    Object getProperty(String propertyName);

    /** Makes graph objects of a JSON object. */
    final class Factory {
        private Factory() {
        }

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            return graphObjectClass.cast(new Json(json));
        }
    }

    /** A graph object (and graph user) over its JSON. */
    final class Json implements GraphUser {
        private final JSONObject json;

        Json(JSONObject json) {
            this.json = json;
        }

        public Map<String, Object> asMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, getProperty(key));
            }
            return map;
        }

        public Object getProperty(String propertyName) {
            Object value = json.opt(propertyName);
            return value == JSONObject.NULL ? null : value;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
