// Stand-in for the Facebook Android SDK 3 (sign-in service): GraphObject/GraphUser on a JSONObject.
package com.facebook.model;

import org.json.JSONObject;

public final class GraphObjects implements GraphUser {
    private final JSONObject json;

    public GraphObjects(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    @Override
    public String getId() {
        return json.optString("id", null);
    }

    @Override
    public String getName() {
        return json.optString("name", null);
    }

    @Override
    public String getUsername() {
        return json.optString("username", null);
    }

    @Override
    public String toString() {
        return "GraphObject{" + json + "}";
    }
}
