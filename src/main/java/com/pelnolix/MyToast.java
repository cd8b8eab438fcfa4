/*
 * Wraps a text in a themed popup toast through ToastCompat, optionally placed over a given view.
 * Each constructor themes the context with R.style.QuoPopup and stores the description as the
 * toast text, and the MakeToast overloads build and show the toast from those fields.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toast.ToastCompat;

public class MyToast extends View {
	/**
	 * Passed straight to Toast.setDuration. It stays 0 (Toast.LENGTH_SHORT) unless the
	 * three-argument constructor gets a positive value.
	 */
	private int duration = 0;
	private Context MyContext;

	public MyToast(Context context, String description) {
		super(context);
		//Create a Wrapper with the Style as Parameter
		MyContext = new ContextThemeWrapper(context, R.style.QuoPopup);
		setContentDescription(description);
		strDescription = this.getContentDescription().toString();
	}

	public MyToast(Context context, String description, int toastDuration) {
		super(context);
		//Create a Wrapper with the Style as Parameter
		MyContext = new ContextThemeWrapper(context, R.style.QuoPopup);
		setContentDescription(description);
		strDescription = this.getContentDescription().toString();
		if(toastDuration > 0){
			duration = toastDuration;
			// Waiting on this object blocks the constructing thread for up to duration
			// milliseconds before the constructor returns. Any exception is ignored.
			try
		    {
		        synchronized (this) {
		            this.wait(duration);
		        }
		    }
		    catch(Exception ex){}
		}
	}

	/**
	 * Cached copy of the content description. Both MakeToast overloads read it, and they show
	 * nothing when it is empty.
	 */
	private String strDescription;

	public MyToast(Context context, AttributeSet attrs,
			String description) {
		super(context, attrs);
		//Create a Wrapper with the Style as Parameter
		MyContext = new ContextThemeWrapper(context, R.style.QuoPopup);
		setContentDescription(description);
		strDescription = this.getContentDescription().toString();
	}

	@SuppressLint("ResourceAsColor")
	public void MakeToast(View target) {
		int[] pos = new int[2];
		// The target's window coordinates become the x and y gravity offsets below, so the toast's
		// top-left corner lands on the target's top-left corner.
		target.getLocationInWindow(pos);
		if (strDescription.length() > 0
		) {
			LinearLayout toastView = new LinearLayout(MyContext);
			TextView textViewToast = new TextView(MyContext);
			textViewToast.setText(strDescription);
			toastView.addView(textViewToast);
			// The ToastCompat wrapper gets the view, duration and gravity and is the one shown.
			Toast toast = new ToastCompat(MyContext, new Toast(MyContext));
			toast.setView(toastView);
			toast.setDuration(duration);
			// Top-left gravity, placed at the target view's position
			toast.setGravity(Gravity.TOP | Gravity.LEFT, pos[0], pos[1]);
			toast.show();
		}
	}

	/**
	 * Same toast as the positioned overload, but with no gravity set, so it appears at the toast's
	 * default position.
	 */
	public void MakeToast() {
		if (strDescription.length() > 0) {
			LinearLayout toastView = new LinearLayout(MyContext);
			TextView textViewToast = new TextView(MyContext);
			textViewToast.setText(strDescription);
			toastView.addView(textViewToast);
			Toast toast = new ToastCompat(MyContext, new Toast(MyContext));
			toast.setView(toastView);
			toast.setDuration(duration);
			toast.show();
		}
	}

}
