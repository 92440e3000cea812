// Stand-in for the Facebook Android SDK 3 (sign-in service): a Graph API object over its JSON.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    Object getProperty(String propertyName);
}
