// Stand-in for the Facebook Android SDK 3 (sign-in service): the Graph API user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getUsername();
}
