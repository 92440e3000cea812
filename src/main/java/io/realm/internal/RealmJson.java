package io.realm.internal;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public interface RealmJson {

    /**
     * This will populate all the fields of an instance of E using the JSONObject containing the field
     * names and values.
     *
     * @param obj An instance of `RealmObject` to be populated
     * @param json A `JSONObject` containing field names and values to populate on an instance of {@code obj}
     */
    <E extends RealmObject> void populateUsingJsonObject(E obj, JSONObject json) throws JSONException;
}
