/*
 * Stand-in for the crash-reporter library com.rohitss.uceh (not served by any registry reachable
 * here). Written from the app's calls only: Builder(Context), addCommaSeparatedEmailAddresses,
 * build(). On an uncaught exception it offers the stack trace in an e-mail to the configured
 * addresses, then hands the exception on to the handler that was in place before.
 */
package com.rohitss.uceh;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class UCEHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final String[] emailAddresses;
    private final Thread.UncaughtExceptionHandler previous;

    private UCEHandler(Builder builder) {
        context = builder.context;
        emailAddresses = builder.emailAddresses;
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_EMAIL, emailAddresses)
                    .putExtra(Intent.EXTRA_SUBJECT, context.getPackageName() + " crash report")
                    .putExtra(Intent.EXTRA_TEXT, trace.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(email, "Send crash report").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            Log.e("UCEHandler", "could not offer the crash report", e);
        }
        if (previous != null)
            previous.uncaughtException(thread, throwable);
    }

    public static class Builder {
        private final Context context;
        private String[] emailAddresses = new String[0];

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addCommaSeparatedEmailAddresses(String addresses) {
            emailAddresses = addresses == null ? new String[0] : addresses.trim().split("\\s*,\\s*");
            return this;
        }

        public UCEHandler build() {
            UCEHandler handler = new UCEHandler(this);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            return handler;
        }
    }
}
