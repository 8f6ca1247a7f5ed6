/*
 * Checks that Log, once initialized with a context, writes its lines to zlog.log in the cache
 * directory. It also checks that a file last changed two days earlier is started over, and that
 * each line begins with its level letter.
 */
package com.meldelix.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldelix.sdk.SdkTestRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SdkTestRunner.class)
public class LogTest {

    @After
    public void stopLogging() {
        Log.init(null, true);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, because the line may reach the file
     * later. It returns the last content read even if the text is missing, so the caller's assert
     * message shows what the file held.
     */
    private static String waitFor(File file, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 100 && !content.contains(text); i++) {
            Thread.sleep(50);
            content = file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        }
        return content;
    }

    @Test
    public void linesGoToZlogInTheCacheDirectoryAndAStaleFileStartsOver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "zlog.log");
        Files.write(file.toPath(), "yesterday's line\n".getBytes());
        // Two days back in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000.
        file.setLastModified(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);

        Log.init(context, true);
        Log.i("LogTest", "first line");
        String content = waitFor(file, "first line");
        assertTrue(content, content.contains("LogTest\tfirst line"));
        assertFalse(content.contains("yesterday's line"));

        Log.e("LogTest", "second line");
        content = waitFor(file, "second line");
        assertTrue(content.startsWith("I  "));
        assertTrue(content.contains("first line"));
        assertTrue(content, content.contains("\nE  "));
    }
}
