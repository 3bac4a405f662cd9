// Stand-in for the sandbox engine's guest-application lifecycle callback (not served). Java, so
// that Kotlin overrides may declare the parameters nullable or not. SandBoxCore's activity manager
// runs the application phases when it binds a package's application.
package com.hello.sandbox.app.configuration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class AppLifecycleCallback {

    public void beforeCreateApplication(String packageName, String processName, Context context, int userId) {
    }

    public void beforeApplicationOnCreate(String packageName, String processName, Application application, int userId) {
    }

    public void afterApplicationOnCreate(String packageName, String processName, Application application, int userId) {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onBindApplicationError(String packageName, String processName, Throwable throwable) {
    }
}
