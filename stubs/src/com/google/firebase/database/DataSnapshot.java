// Stand-in for Firebase Realtime Database's DataSnapshot: a node of the JSON tree read from the file.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only child, exists and getValue exist here, unlike the library's class, which also offers
 * getKey, getChildren and typed getValue(Class).
 */
public final class DataSnapshot {
    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node;
    }

    public DataSnapshot child(String path) {
        JsonElement child = node;
        for (String key : path.split("/")) {
            child = child != null && child.isJsonObject() ? child.getAsJsonObject().get(key) : null;
        }
        return new DataSnapshot(child);
    }

    public boolean exists() {
        return getValue() != null;
    }

    // As the library answers: Boolean, String, Long (whole numbers), Double, Map or List; null if absent.
    public Object getValue() {
        return valueOf(node);
    }

    private static Object valueOf(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), valueOf(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(valueOf(item));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) p.getAsLong() : (Object) d;
    }
}
