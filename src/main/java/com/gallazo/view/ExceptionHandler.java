package com.gallazo.view;

import android.app.Activity;
import android.content.Intent;

import com.gallazo.navicaranausers.ExceptionHandlerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * On an uncaught exception shows the crash screen (ExceptionHandlerActivity, extra "error" = the
 * stack trace) in a new task and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        Intent intent = new Intent(activity, ExceptionHandlerActivity.class);
        intent.putExtra("error", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
