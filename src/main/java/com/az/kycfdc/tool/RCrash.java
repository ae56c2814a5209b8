package com.az.kycfdc.tool;

/**
 * Installs the app's hook for uncaught exceptions: the handler sees every crash first, then the
 * handler that was in place before the first install ends the process as usual. Installing again
 * replaces the app's handler.
 */
public class RCrash {

    private static Thread.UncaughtExceptionHandler original;
    private static Thread.UncaughtExceptionHandler appHandler;

    public static synchronized void install(Thread.UncaughtExceptionHandler handler) {
        if (handler == null) {
            throw new RException("RCrash.install needs a handler");
        }
        appHandler = handler;
        if (original == null) {
            original = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                try {
                    appHandler.uncaughtException(thread, throwable);
                } finally {
                    if (original != null) {
                        original.uncaughtException(thread, throwable);
                    }
                }
            });
        }
    }
}
