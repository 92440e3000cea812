package calvizo.lib.json.core;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

/**
 * JSON object builder: collects key/value pairs; toString() gives the JSON text.
 */
public class JsonObject {
    /**
     * Insertion order is kept, so keys appear in put order; a repeated key keeps its first
     * position.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return new Gson().toJson(values);
    }
}
