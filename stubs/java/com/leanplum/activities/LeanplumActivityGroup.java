// Stand-in for Leanplum (analytics and A/B-variables service): activity base class; the service
// would track the activity's life, which here is left to the app's own logging.
package com.leanplum.activities;

@SuppressWarnings("deprecation")
public class LeanplumActivityGroup extends android.app.ActivityGroup {
}
