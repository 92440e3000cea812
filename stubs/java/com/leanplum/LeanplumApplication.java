// Stand-in for Leanplum (analytics and A/B-variables service): the Application base class.
package com.leanplum;

import android.app.Application;

public class LeanplumApplication extends Application {
}
