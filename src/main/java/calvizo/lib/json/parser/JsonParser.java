package calvizo.lib.json.parser;

import java.lang.reflect.Type;

import com.google.gson.Gson;

/**
 * JSON binder: converts between JSON text and objects, handing on to Gson.
 * Parse errors surface as the unchecked com.google.gson.JsonParseException; null text parses to null.
 */
public class JsonParser {
    private final Gson gson;

    public JsonParser() {
        gson = new Gson();
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Use this overload for generic targets, such as a TypeToken type for a List of beans.
     */
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * parse and parseJson behave exactly like fromJson with a class.
     */
    public <T> T parse(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }

    public <T> T parseJson(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }
}
