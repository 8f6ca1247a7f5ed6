/*
 * Declares native hooks that take an Activity for its start, resume and destroy events, each
 * returning a boolean.
 */
package com.meldelix.sdk.util;

import android.app.Activity;

/**
 * Class to init jni
 */
public class JNIInitializer {
    public static native boolean onDestroyActivityZDK(Activity activity);
    public static native boolean onResumeActivityZDK(Activity activity);
    public static native boolean onStartZDK(Activity activity);
}
