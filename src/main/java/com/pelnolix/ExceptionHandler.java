package com.pelnolix;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: shows the stack trace in exView with its exit button,
 * then ends the process.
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

		Intent intent = new Intent(activity, exView.class);
		intent.putExtra("text", stackTrace.toString());
		intent.putExtra("button", true);
		activity.startActivity(intent);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
