// Stand-in for Adobe AIR's runtime API, which AIR (the host program that loads this extension) hands in.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A context of the extension: its functions, the host's Activity and the status events it sends to ActionScript.
 */
public abstract class FREContext {
    private Activity activity;
    private final BlockingQueue<String[]> statusEvents = new LinkedBlockingQueue<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Queues a status event for ActionScript; safe from any thread. */
    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(new String[] { code, level });
    }

    /** Host side: the Activity the application runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Host side: the next status event as { code, level }, or null if none comes in time. */
    public String[] nextStatusEvent(long timeout, TimeUnit unit) throws InterruptedException {
        return statusEvents.poll(timeout, unit);
    }
}
