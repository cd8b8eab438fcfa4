/*
 * Stand-in for the toast-compatibility library: a Toast that hands its calls to the Toast it
 * wraps.
 */
package com.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastCompat extends Toast {
	private final Toast toast;

	public ToastCompat(Context context, Toast base) {
		super(context);
		toast = base;
	}

	@Override
	public void setView(View view) {
		toast.setView(view);
	}

	@Override
	public void setDuration(int duration) {
		toast.setDuration(duration);
	}

	@Override
	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	@Override
	public void show() {
		toast.show();
	}
}
