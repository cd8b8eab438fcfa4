package com.pelnolix;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * Own keyboard on a KeyboardView, typing into the focused field of the host's window (the
 * keyboard view's window when no host is given), and the suggestion popup shown beside it.
 */
public class cryptoKeyboard {
	public Context keyContext;
	public PopupWindow popup = null;
	private final Activity host;
	private final KeyboardView keyboardView;

	public cryptoKeyboard(Activity host, KeyboardView keyboardView, int keyboardXml) {
		this.host = host;
		this.keyboardView = keyboardView;
		keyContext = keyboardView.getContext();
		keyboardView.setKeyboard(new Keyboard(keyContext, keyboardXml));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				View focus = (null != cryptoKeyboard.this.host) ? cryptoKeyboard.this.host.getCurrentFocus()
						: cryptoKeyboard.this.keyboardView.getRootView().findFocus();
				if (!(focus instanceof EditText))
					return;
				Editable editable = ((EditText)focus).getText();
				int start = ((EditText)focus).getSelectionStart();
				if (Keyboard.KEYCODE_DELETE == primaryCode) {
					if (0 < start)
						editable.delete(start - 1, start);
				} else
					editable.insert(Math.max(0, start), Character.toString((char)primaryCode));
			}

			@Override
			public void onPress(int primaryCode) {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void onText(CharSequence text) {
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}
		});
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
		keyboardView.setEnabled(false);
	}

	/**
	 * Keeps the popup and shows it under the field being edited, which the keyboard view sits
	 * beneath. A null popup shows nothing.
	 */
	public void showSuggWindow(PopupWindow suggestions) {
		popup = suggestions;
		if (null != popup)
			popup.showAsDropDown(keyboardView);
	}
}
