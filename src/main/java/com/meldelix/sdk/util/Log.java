/*
 * Sends log messages to logcat when debug mode is on, and also writes each one as a formatted line
 * to zlog.log in the app's cache directory. Every level method makes the optional logcat call,
 * then hands off to the Logging singleton. That singleton lazily starts a handler thread and posts
 * each file write there, off the caller's thread. File output starts only once init has stored a
 * Context.
 */
package com.meldelix.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {

  /**
   * Defaults to true, so logcat output happens even before init is called.
   */
  private static boolean DEBUG_MODE = true;
  private static Context CONTEXT;


	/**
	 * Must run before file logging takes effect; until then CONTEXT is null and Logging.log drops
	 * every message.
	 */
	public static void init(Context context, boolean debug_mode) {
		CONTEXT = context;
		DEBUG_MODE = debug_mode;
	}
	
	/**
	 * Same location the background writer uses: the cache dir plus zlog.log. Returns null before
	 * init.
	 */
	public static String pathToFile() {
	   if (CONTEXT != null)
	     return CONTEXT.getCacheDir().getAbsolutePath() + "/zlog.log";
	   else
	     return null;
	}
	
	/**
	 * Every level method has this shape. The Throwable variants append ", " plus tr's toString, so
	 * the file gets the class name and message but no stack trace.
	 */
	public static void i(String tag, String msg) {
	  if (DEBUG_MODE) android.util.Log.i(tag, msg);
	  Logging.INSTANCE.log("i", tag, msg);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.i(tag, msg, tr);
	  Logging.INSTANCE.log("i", tag, msg + ", " + tr);
	}
	
	public static void w(String tag, String msg) {
	  if (DEBUG_MODE) android.util.Log.w(tag, msg);
	  Logging.INSTANCE.log("w", tag, msg);
	}
	
	/**
	 * tr must be non-null here, because toString is called on it directly.
	 */
	public static void w(String tag, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.w(tag, tr);
	  Logging.INSTANCE.log("w", tag, tr.toString());
	}
	
	public static void w(String tag, String msg, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.w(tag, msg, tr);
	  Logging.INSTANCE.log("w", tag, msg + ", " + tr);
	}
	
	public static void d(String tag, String msg) {
	  if (DEBUG_MODE) android.util.Log.d(tag, msg);
	  Logging.INSTANCE.log("d", tag, msg);
	}
	
	public static void d(String tag, String msg, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.d(tag, msg, tr);
	  Logging.INSTANCE.log("d", tag, msg + ", " + tr);
	}
	
	public static void e(String tag, String msg) {
	  if (DEBUG_MODE) android.util.Log.e(tag, msg);
	  Logging.INSTANCE.log("e", tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.e(tag, msg, tr);
	  Logging.INSTANCE.log("e", tag, msg + ", " + tr);
	}
	
	public static void v(String tag, String msg) {
	  if (DEBUG_MODE) android.util.Log.v(tag, msg);
	  Logging.INSTANCE.log("v", tag, msg);
	}
	
	public static void v(String tag, String msg, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.v(tag, msg, tr);
	  Logging.INSTANCE.log("v", tag, msg + ", " + tr);
	}
	
	public static void wtf(String tag, String msg, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.wtf(tag, msg, tr);
    Logging.INSTANCE.log("wtf", tag, msg + ", " + tr);
	}
	
	public static void wtf(String tag, String msg) {
	  if (DEBUG_MODE) android.util.Log.wtf(tag, msg);
	  Logging.INSTANCE.log("wtf", tag, msg);
	}
	
	public static void wtf(String tag, Throwable tr) {
	  if (DEBUG_MODE) android.util.Log.wtf(tag, tr);
    Logging.INSTANCE.log("wtf", tag, tr.toString());
	}
	
	/**
	 * Enum with a single constant gives one lazily built holder. Its synchronized methods share
	 * INSTANCE's monitor, so log on the caller's thread and formatDate and fileIsStale on the
	 * worker never interleave.
	 */
	private static enum Logging {

	  INSTANCE;
	  
	  private SimpleDateFormat mDateFormat;
	  private File mConsoleFile;
    private static String LOG_THREAD_NAME = "ZLogHandler";
    private static String LOG_TAG = "Logging";
	  
	  private HandlerThread mBackgroundThread = null;
	  private Handler mBackgroundHandler = null;
	  
	  // the file is stale when it is older than a day or larger than 64 KiB
	  private synchronized boolean fileIsStale(Context context, String filename) {
	    // Cached on first call, so the filename passed on later calls is ignored.
	    if (mConsoleFile == null) {
	      mConsoleFile = new File(context.getCacheDir(), filename);
	    }
	    boolean stale = mConsoleFile.exists();
	    if (stale) {
	      long now = System.currentTimeMillis();
	      long oldest = mConsoleFile.lastModified();
	      // One day is 1000*60*60*24 = 86,400,000 ms and the size limit is 1024*64 = 65,536 bytes;
	      // a missing file counts as not stale.
	      stale = (now - oldest) > (1000 * 60 * 60 * 24) || (mConsoleFile.length() > (1024 * 64));
	    }
	    return stale;
	  }
	  
	  private synchronized String formatDate(Date today) {
      if (mDateFormat == null) {
        // Built once and reused; SimpleDateFormat is not thread-safe, which is one reason this
        // method is synchronized.
        mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
      }
      return mDateFormat.format(today);
	    
	  }
	  
	  public synchronized void log(final String level, final String tag, final String item) {
	    if (CONTEXT != null) {
        // Thread and handler are created once, on first use. If start throws, the thread field is
        // already set and the handler stays null, so no later call retries.
        if (mBackgroundHandler == null && mBackgroundThread == null) {
          try {
            mBackgroundThread = new HandlerThread(LOG_THREAD_NAME);
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
          } catch (IllegalThreadStateException te) {
            android.util.Log.e(LOG_TAG, te.getMessage());
          }
        }
        if (mBackgroundHandler != null) {
          // Pads one-letter levels to three characters, so "i" becomes "i  " and lines up with
          // "wtf".
          final String levelTag = level.length() == 1 ? level + "  " : level;
          mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {

              final StringBuilder fb = new StringBuilder();

              // Line layout is the upper-cased level, a space, an MM-dd HH:mm:ss.SSS timestamp, a
              // tab, the tag right-aligned in 50 columns (longer tags are not cut), a tab, the
              // message and a newline. The time is taken when the task runs on the worker.
              fb.append(levelTag.toUpperCase()).append(" ").append(formatDate(new Date())).append("\t").append(String.format("%50s", tag)).append("\t").append(item).append("\n");

              // a stale file is overwritten instead of appended to
              FileUtils.saveTextFile(CONTEXT.getCacheDir(), "zlog.log", fb.toString(), !fileIsStale(CONTEXT, "zlog.log"));
            }
          });
        }
      }
	  }
	  
	}
}
