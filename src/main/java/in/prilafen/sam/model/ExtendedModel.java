/*
 * Gives server objects an id and an insertion-ordered attribute map. Subclasses call set before
 * sending, and after reading they use the typed getters, which coerce whatever value type the JSON
 * produced.
 */
package in.prilafen.sam.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** Base of the server objects that carry an id and a free attribute map (Gson reads map numbers as Double). */
public abstract class ExtendedModel {

    private long id;
    private Map<String, Object> attributes = new LinkedHashMap<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /**
     * Recreates the map if it is null, then adds or replaces the entry; a null value is stored
     * under a present key.
     */
    public void set(String key, Object value) {
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
        }
        attributes.put(key, value);
    }

    private Object get(String key) {
        return attributes == null ? null : attributes.get(key);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        // Non-Boolean values are read through their text, ignoring case: "TRUE" gives true, while
        // an absent key, "1" or 1.0 gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public int getInteger(String key) {
        Object value = get(key);
        // Numbers truncate toward zero, so 3.9 gives 3, and a Gson Double of 3e9 saturates to
        // Integer.MAX_VALUE. An absent key gives 0, and non-numeric text such as "true" throws
        // NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : (int) Double.parseDouble(value.toString());
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0L : (long) Double.parseDouble(value.toString());
    }

    public double getDouble(String key) {
        Object value = get(key);
        // Same coercion without truncation: an absent key gives 0.0, and the text "2.5" gives 2.5.
        return value instanceof Number ? ((Number) value).doubleValue() : value == null ? 0.0 : Double.parseDouble(value.toString());
    }

    public String getString(String key) {
        Object value = get(key);
        // Numbers read by Gson come back as Double text, so a JSON 5 yields "5.0".
        return value == null ? null : value.toString();
    }
}
