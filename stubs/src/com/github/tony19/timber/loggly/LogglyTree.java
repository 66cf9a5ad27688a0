// Stand-in for timber-loggly's LogglyTree, as a tree of the app's own app.logging.Logger:
// no Loggly service here; messages go to logcat under the tag last set.
package com.github.tony19.timber.loggly;

import android.util.Log;

import app.logging.Logger;

public class LogglyTree extends Logger.BaseTree implements Logger.DebugTree {
    private String tag = "LogglyTree";

    public LogglyTree(String token) {
    }

    public void tag(String tag) {
        this.tag = tag;
    }

    @Override
    public void logMessage(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    @Override
    public void logThrowable(Throwable throwable, String message, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
