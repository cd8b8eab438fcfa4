/*
 * Builds and shows the app's dialogs, popups and in-layout hints, many of which read and write
 * static fields on settingsFragment, calculFragment, statData and QuiVentur. selfChecking walks a
 * staged question sequence kept in the static STAGE (first question, RH factors, outside impacts,
 * exit). Each button handler advances STAGE and often calls selfChecking again to show the next
 * dialog. outside_impacts shows a per-parent check list with a maturity radio group and a weeks
 * seek bar. These share checkedHelthItems, currentPosition and addMaturityInWeeks until OK copies
 * them into settingsFragment or Cancel resets them. dialogGrypto, singleChoice and multiChoice
 * build the yellow-styled builders the other methods start from.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class dialogs {
	/**
	 * Stage values are ordered so selfChecking can compare them with >=. Handlers also set STAGE
	 * to stage_exit + 1, which lies past every stage, so the stage computation in selfChecking
	 * leaves it unchanged.
	 */
	public static final int stage_first = 0, stage_RH = 1, stage_Outside_Impacts = 2, stage_exit = 3;
	/**
	 * Current stage of the selfChecking sequence; static, so it survives between dialogs and
	 * between calls.
	 */
	public static int		STAGE = stage_first;
	/**
	 * Timeout in milliseconds for each wait step in selfChecking when firstTime is true.
	 */
	public static long		timeToSleep = 2000;
    /**
     * Public listener whose click handler does nothing.
     */
    public static AdapterView.OnItemClickListener singleChoiceListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };    
	/**
	 * Most recently created dialog. selfChecking dismisses it before building a new one, and
	 * outside_impacts and messageAbout overwrite it.
	 */
	static AlertDialog 		alDialog = null;
	/**
	 * Set by the RH list's click listener and cleared at the start of each selfChecking call. The
	 * RH positive button reads it to decide whether settings must be reset and the result
	 * recomputed.
	 */
	static boolean 			rhChanged = false;
	/**
	 * One value per outside-impacts row, copied from settingsFragment when the dialog opens: 2
	 * rows for the father, 4 for the mother. 0 means unchecked; a positive value means checked and
	 * is formatted by statData.getCorrectDate. Set to null on Cancel.
	 */
	static double[] 		checkedHelthItems = null;
	/**
	 * Index of the outside-impacts row last clicked; reset to -1 on Cancel.
	 */
	static int				currentPosition = -1;
	/**
	 * Signed maturity offset in weeks: negative is premature, positive is postmature, 0 is norm.
	 * The radio group and seek bar write it while the dialog is open.
	 */
	static int				addMaturityInWeeks = 0;
	/**
	 * Fixed view ids that let each builder find and remove the previous calendar or seek bar row
	 * in the same container, so a new one replaces the old.
	 */
	static int 	id_cv		= 1111111;
	static int 	id_seekbar	= 1111112;
	
	/**
	 * Returns a builder from dialogGrypto whose list shows the strings with optional leading
	 * images. setAdapter gets a null listener, so item clicks must be handled by the caller
	 * through the dialog's list.
	 */
	public static AlertDialog.Builder singleChoice(Context context, String[] arrayStrings, 
			Drawable[] images, String strTitle, String strMessage) {
		AlertDialog.Builder builder = dialogGrypto(context, strTitle, strMessage);
		@SuppressWarnings("deprecation")
		CustomSingleChoiceAdapter singleAdapter = new CustomSingleChoiceAdapter(context, arrayStrings, images);   
		builder.setAdapter(singleAdapter, null);
		return builder;
	}

	/**
	 * Same as singleChoice but with multiple-choice rows and no images. Callers set the choice
	 * mode and checked states on the list after show, as selfChecking and outside_impacts do.
	 */
	public static AlertDialog.Builder multiChoice(Context context, String[] arrayStrings, 
			String strTitle, String strMessage) {
		AlertDialog.Builder builder = dialogGrypto(context, strTitle, strMessage);
		@SuppressWarnings("deprecation")
		CustomMultiAdapter multi = new CustomMultiAdapter(context, arrayStrings);   
		builder.setAdapter(multi, null);		
		return builder;
	}
	
	@SuppressLint({ "InflateParams", "NewApi" })
	public static AlertDialog.Builder dialogGrypto(Context context, String strTitle, String strMessage) {
        ContextThemeWrapper contextBackground = new ContextThemeWrapper(context, R.style.dialogAlert);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextBackground);
        if ((null != strTitle) && (0 < strTitle.length())) {
        	TextView tvTempTitle = new TextView(context);
        	tvTempTitle.setText(strTitle);
        	tvTempTitle.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
        	builder.setCustomTitle(tvTempTitle);
        	tvTempTitle.setId(R.id.title);
        }
        if ((null != strMessage) && (0 < strMessage.length())) {
        	TextView tvTempMessage = new TextView(context);
        	// At least two lines keep a short message from collapsing. The scrolling movement
        	// method lets a long message scroll inside its TextView.
        	tvTempMessage.setMinLines(2);
        	tvTempMessage.setText(strMessage);
        	tvTempMessage.setGravity(Gravity.CENTER);
        	tvTempMessage.setMovementMethod(new ScrollingMovementMethod());
        	tvTempMessage.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
        	builder.setView(tvTempMessage);
        	tvTempMessage.setId(R.id.message);
        }
        // Back and outside taps do not close these dialogs; only the buttons added by callers do.
        builder.setCancelable(false);
        return builder;  
	}
	
    /**
     * Adapter for single-choice rows that adds the radio-button check mark and an optional image
     * at the start of each row.
     */
    public static class CustomSingleChoiceAdapter extends ArrayAdapter<String> {
        private Drawable[] images;

        public CustomSingleChoiceAdapter(Context context, String[] arrayStrings, Drawable[] images) { 
            super(context, R.layout.single_choice_item, arrayStrings);
            this.images = images;            
        }

        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates R.layout.single_choice_item and sets the row text. The
            // styling below applies only when the row root is a CheckedTextView.
            View view = super.getView(position, convertView, parent);

            if(view instanceof CheckedTextView) {
            	CheckedTextView tv = (CheckedTextView)view;
                tv.setCheckMarkDrawable(R.drawable.radiobutton_design);
                // images may be null or shorter than the strings. For example, 2 images for 3
                // strings leave the third row without an icon.
                if(this.images != null && position < this.images.length) {
                	// From API 17 the relative variant puts the image at the start edge, which is
                	// the right side in right-to-left layouts. Older devices always place it on
                	// the left.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                		tv.setCompoundDrawablesRelativeWithIntrinsicBounds(this.images[position], null, null, null);
                	} else {
                		tv.setCompoundDrawablesWithIntrinsicBounds(this.images[position], null, null, null);
                	}                    
                }                
                // The 12dp gap is converted to pixels for the screen density; at density 2.0 it
                // becomes 24 px. It is applied even when the row has no image.
                tv.setCompoundDrawablePadding(
                		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                		12, getContext().getResources().getDisplayMetrics()));                      
            }            
            return view;
        }
    }    

    /**
     * Plain adapter whose rows come from R.layout.multiple_choice_item.
     */
    public static class CustomMultiAdapter extends ArrayAdapter<String> {
        public CustomMultiAdapter(Context context, String[] arrayStrings) { 
            super(context, R.layout.multiple_choice_item, arrayStrings);                              
        }
    }
    
	/**
	 * Turns the entries into a row or column of tappable TextViews inside an unshown PopupWindow;
	 * tapping one writes its text into the anchor view. The anchor must be an EditText because of
	 * the cast. Returns null when the view or list is null, or when the list is empty after
	 * filtering. The caller's list is modified in place.
	 */
	public static PopupWindow showCompleteList(final Context context, View view, ArrayList<String> stringMenu) {
		if ((null != view) && (null != stringMenu)) {
			// drop empty and blank entries
			for (int j = 0; j < stringMenu.size(); j++) {
				String item = stringMenu.get(j); 
				if ((null == item) || !(0 < item.length()) || (item.equals(" "))) {
					stringMenu.remove(j);
					j--;
				}
			}
		}
		if ((null == view) || (null == stringMenu) || stringMenu.isEmpty())
			return null;
		final EditText editText = (EditText)view;
		LinearLayout layoutOfCryptoPopup = new LinearLayout(context);
		layoutOfCryptoPopup.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
		// Tablets lay the choices out horizontally, phones vertically.
		layoutOfCryptoPopup.setOrientation(statData.isTablet(context)? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		// The PopupMenu is never shown. It only turns each string into a MenuItem whose id and
		// title feed a TextView, and it is cleared once those views exist.
		PopupMenu popupMenu = new PopupMenu(context, view);
		for (String menu : stringMenu) {
			popupMenu.getMenu().add(menu);
		}
		for (int j = 0; j < popupMenu.getMenu().size(); j++) {
			MenuItem item = popupMenu.getMenu().getItem(j);
			int idItem = item.getItemId();
			final String strTitle = item.getTitle().toString();
			TextView tView = new TextView(context);
			tView.setBackgroundResource(R.drawable.edit);
			tView.setTextColor(Color.BLACK);
			tView.setId(idItem);
			tView.setText(strTitle);
			tView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap gives a 50 ms vibration and a key-click at half volume before
					// copying the title into the EditText.
					AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			        Vibrator v1 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			        v1.vibrate(50);
			        am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
			        editText.setText(strTitle);
				}
			});
			layoutOfCryptoPopup.addView(tView);
		}
		popupMenu.getMenu().clear();
		// The popup wraps its content. It is returned unshown, so the caller positions and shows
		// it.
		PopupWindow popup = new PopupWindow(layoutOfCryptoPopup, 
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setContentView(layoutOfCryptoPopup);
		return popup;
	}
	
	/**
	 * Returns true only when there is an active network that reports both available and connected.
	 * Any Throwable, such as a missing service, yields false.
	 */
	public static boolean isNetworkConnectionEnabled(Context context) {
	    boolean flag = false;
	    try {
	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if ((ni != null) && ni.isAvailable() && ni.isConnected()) {
	            flag = true;
	        }
	    } catch(Throwable e) {	    	
	    }
	    return flag;
	}

	/**
	 * Shows one dialog of the staged sequence. With firstTime true it asks the first question: No
	 * re-enters with firstTime false, and Yes ends the sequence. With firstTime false it resolves
	 * STAGE and shows the RH, outside-impacts or exit dialog. Button handlers move STAGE forward
	 * and may call this method again.
	 */
	public static void selfChecking(final Context context, final boolean firstTime) {
        // The ad banner is hidden while the sequence runs. Only the first question's Yes button
        // makes it visible again.
        if (QuiVentur.mAdView != null) {
        	QuiVentur.mAdView.setVisibility(View.GONE);
        }
		// Only one sequence dialog stays on screen; the previous one is dismissed first.
		if (alDialog != null) {
			alDialog.dismiss();
		}
		AlertDialog.Builder builder = null;
		String strTitle		= context.getString(R.string.first_question);
		String strMessage	= null;
		String strNegButton = context.getString(R.string.no);
		String strPosButton = context.getString(R.string.yes);				
		// When STAGE is at most stage_RH and RH factors are not yet persisted, the stage is RH.
		// Otherwise, when STAGE is at most stage_Outside_Impacts, it is exit if outside impacts
		// are paid and already checked, or outside impacts if not. Larger values are kept.
		// Example: STAGE 0, factors persisted, paid but unchecked, gives stage_Outside_Impacts
		// (2).
		STAGE = ((stage_RH >= STAGE) && !settingsFragment.bPresisRHFactors)? stage_RH : 
			((stage_Outside_Impacts >= STAGE)? 
					(QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode)
							&& settingsFragment.AreOutsideImpactsChecked()? stage_exit : stage_Outside_Impacts) : STAGE);
		// Seeded from the saved RH flags. It is a final array so the list click listener below can
		// flip its entries.
		final boolean[] checkedItems = {settingsFragment.motherRh, settingsFragment.fatherRh};
		rhChanged = false;		
		ArrayList<String> listItems = new ArrayList<String>();
		// The first question has a title and Yes/No buttons but no message or list.
		if (firstTime) {
			builder = dialogGrypto(context, strTitle, strMessage);
		} else {
			if (stage_RH == STAGE) {
				strTitle	= context.getString(R.string.plus_RH);
				strNegButton = context.getString(android.R.string.cancel);
				strPosButton = context.getString(android.R.string.ok);
				// Each row label reflects the stored flag, for example the mother string followed
				// by "RH+" when motherRh is true.
				String  strAdd = checkedItems[0]? "RH+" : "RH-";
				listItems.add(context.getString(R.string.mother) + " " + strAdd);	
				strAdd = checkedItems[1]? "RH+" : "RH-";				
				listItems.add(context.getString(R.string.father) + " " + strAdd);	
				String[] items = new String[listItems.size()];
				for (int i = 0; i < listItems.size(); i++) {
					items[i] = listItems.get(i);
				}
				builder = multiChoice(context, items, strTitle, strMessage);
			} else if (stage_Outside_Impacts == STAGE) {	
				// Without a valid purchase, the title gets a second line about the in-app option.
				if (!QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode)) {
					strTitle = context.getString(R.string.plus_outside_impacts) + "\n(" 
							+ context.getString(R.string.take_in_app) + ")";
				} else {
					strTitle = context.getString(R.string.plus_outside_impacts);
				}
				builder = dialogGrypto(context, strTitle, strMessage);
			} else { // stage_exit
				strTitle = QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode) ? 
						context.getString(R.string.apologies) : 
						context.getString(R.string.apologies_free);
				// Recomputes the result with one of the two statData routines chosen by
				// mode_model. The text left in statData.strPresist is then appended to the exit
				// title when it is non-empty.
				if (QuiVentur.mode_model == QuiVentur.mode_renewal) {
					statData.getResultWithProbability(context, calculFragment.gender, settingsFragment.ch_init, true);
				} else {
					statData.getJapanGender(context, settingsFragment.m_bd, settingsFragment.f_bd, settingsFragment.ch_init, true);					
				}

				if ((null != statData.strPresist) && (0 < statData.strPresist.length())) {
					strTitle += ("\n" + statData.strPresist);
				}

				strPosButton = context.getString(android.R.string.ok);			
				builder = dialogGrypto(context, strTitle, strMessage);
			}
		}
		// The exit stage gets no negative button unless firstTime is true, so its only choice is
		// OK.
		if ((stage_exit != STAGE) || firstTime) {
			builder.setNegativeButton(strNegButton, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// No on the first question starts the staged questions. No on any later stage
					// ends the sequence by moving STAGE past stage_exit, without showing another
					// dialog.
					if (firstTime) {
						selfChecking(context, false);
					} else {
						STAGE = stage_exit + 1;
					}
				}
			});
		}
		builder.setPositiveButton(strPosButton, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Yes on the first question ends the sequence and restores the ad banner.
				if (firstTime) {
					STAGE = stage_exit + 1;
					if (QuiVentur.mAdView != null) {
						QuiVentur.mAdView.setVisibility(View.VISIBLE);
					}
					return;
				} else if (stage_RH == STAGE) {
					STAGE++; 
					settingsFragment.bPresisRHFactors = true;
					if (rhChanged) {
						settingsFragment.reset(context);
						settingsFragment.bPresisRHFactors = true;
						calculFragment.result(context);
						selfChecking(context, true);
					} else {
						selfChecking(context, false);
					}
				} else if (stage_Outside_Impacts == STAGE) {
					// Without a purchase this opens the in-app flow for the outside-impacts item.
					// With one, it clicks the father and then the mother external buttons. In both
					// cases the stage advances without another selfChecking call.
					if (!QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode)) {
						infoFragment.InApp(context, QuiVentur.sku_With_Outside_Impacts);
					} else {
					    settingsFragment.fatherExternal.performClick();
					    settingsFragment.motherExternal.performClick();				    
					}
					STAGE++;
				} else {
					STAGE++;
				}
			}
		});
		alDialog = builder.create();
		// On the first call, the loop waits in timeToSleep-millisecond steps until the thread is
		// interrupted. Any exception ends the loop and the dialog is still shown.
		if (firstTime) {
			try {
				while (!Thread.interrupted())
					alDialog.wait(timeToSleep);
			} catch (Exception e) {
			}
		}	
		// Keeps the soft keyboard hidden and clears the not-focusable flags so the dialog's views
		// can take focus.
		Window window = alDialog.getWindow();
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
			    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The dialog is shown before its window attributes and buttons are adjusted, because
		// AlertDialog buttons exist only once the dialog has been created.
		alDialog.show();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Places the dialog at the top of the screen and removes the dim behind it.
		wlp.gravity = Gravity.TOP;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		// The negative button is null on the exit stage, hence the check. Tablets get 30-sp button
		// text.
		Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (null != buttonNegative) {
			buttonNegative.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			if (statData.isTablet(context)) {
				buttonNegative.setTextSize(30);
			}
		}
		Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (null != buttonPositive) {
			buttonPositive.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			if (statData.isTablet(context)) {
				buttonPositive.setTextSize(30);
			}
		}
		// A list exists only on the RH stage, built with multiChoice. Row 0 is the mother and row
		// 1 the father, and their checked states are restored from checkedItems.
		final ListView list = alDialog.getListView();
		if (null != list) {
			list.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.requestFocus();
			list.setItemChecked(0, checkedItems[0]);           
			list.setItemChecked(1, checkedItems[1]);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          
    			@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// Each tap flips the parent's flag, rewrites the row label and check mark, and
	            	// writes both flags to settingsFragment at once, before OK is pressed.
	            	// rhChanged tells the positive button to reset and recompute.
	            	checkedItems[position] = !checkedItems[position];
	            	String strToSet = position == 0 ? context.getString(R.string.mother) : context.getString(R.string.father);
	            	if (checkedItems[position]) {
	            		((TextView)view).setText(strToSet + " " + "RH+");
	                	((CheckedTextView)view).setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
	                } else { 
	                	((TextView)view).setText(strToSet + " " + "RH-");
	                	((CheckedTextView)view).setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
	            	}
	            	settingsFragment.motherRh = checkedItems[0];
	            	settingsFragment.fatherRh = checkedItems[1];
	            	rhChanged = true;
	            }
	        });
		}
	}
	
	/**
	 * Inflates R.layout.alert and adds it centred inside parent, which is given RelativeLayout
	 * params. An empty title or message view is hidden. The separator is hidden only when title or
	 * message is null, so an empty string keeps it. The button removes the view from parent.
	 * Returns the added view.
	 */
	public static View messageDialog(Context context, String strTitle, final String strMessage, final ViewGroup parent) {
		final View alertDialog = View.inflate(context, R.layout.alert, null);
        if ((null != strTitle) && (0 < strTitle.length())) {
            TextView tvTemp = (TextView) alertDialog.findViewById(R.id.title); 
            tvTemp.setText(strTitle);
        } else {
            alertDialog.findViewById(R.id.title).setVisibility(View.GONE);
        }
        
        if ((null != strMessage) && (0 < strMessage.length())) {
            TextView tvTemp = (TextView) alertDialog.findViewById(R.id.message); 
            tvTemp.setText(strMessage);
        } else {
            alertDialog.findViewById(R.id.message).setVisibility(View.GONE);
        }            
        if ((null == strTitle) || (null == strMessage)) {
            alertDialog.findViewById(R.id.separator).setVisibility(View.GONE);
        }            
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(alertDialog, params);
        Button button = (Button)alertDialog.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.removeView(alertDialog);
			}
		});
        return alertDialog;
	}
	
	/**
	 * Opens the outside-impacts dialog for one parent. The mother's button selects the girl
	 * gender; any other button selects the boy gender. The mother gets four rows and the father
	 * two. The dialog also holds the maturity radio group and, on demand, a weeks seek bar; OK and
	 * Cancel settle the shared static state into settingsFragment.
	 */
	public static void outside_impacts(final Context context, final ImageButton imageButton) {
		final int capturedGender = (settingsFragment.motherExternal == imageButton) ? statData.girl : statData.boy;
		String[] items = new String[(statData.boy == capturedGender)? 2 : 4];
		items[0] = context.getString(R.string.surgical_operation);
		items[1] = context.getString(R.string.trauma);
		if (statData.girl == capturedGender) {
			items[2] = context.getString(R.string.miscarriage);
			items[3] = context.getString(R.string.childbirth);
		}	
		final int yellow = context.getResources().getColor(R.color.myColorYellowLight);
		final LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		checkedHelthItems = new double[items.length];
		// The working copy is read from the chosen parent's saved array, using only as many
		// entries as there are rows. A row with a positive value shows its formatted date in
		// parentheses after its label.
		for (int i = 0; i < checkedHelthItems.length; i++) {
			checkedHelthItems[i] = (statData.girl == capturedGender)? settingsFragment.checkedMotherHelthItems[i] : 
				settingsFragment.checkedFatherHelthItems[i];
			if (0 < checkedHelthItems[i]) {
				items[i] += " (" + statData.getCorrectDate(checkedHelthItems[i]) + ")";
			}
		}
		final RadioGroup rgMaturity = (RadioGroup) View.inflate(context, R.layout.rg_maturity, null);
		addMaturityInWeeks = (statData.girl == capturedGender)? settingsFragment.addMotherMaturityInWeeks
				: settingsFragment.addFatherMaturityInWeeks;
		// The radio group is pre-checked by the sign of the saved offset. A nonzero offset is
		// shown on its button; for example, -5 gives the premature string with "5" and the weeks
		// string.
		rgMaturity.check(addMaturityInWeeks < 0 ? R.id.prematurity : (addMaturityInWeeks > 0 ? R.id.postmaturity: R.id.norm));
		if (0 != addMaturityInWeeks) {
			if (addMaturityInWeeks < 0) {
				((TextView)rgMaturity.findViewById(R.id.prematurity)).setText(
						context.getString(R.string.premature) + " " + (addMaturityInWeeks * -1) + " " + context.getString(R.string.weeks));
			} else {
				((TextView)rgMaturity.findViewById(R.id.postmaturity)).setText(
						context.getString(R.string.postmature) + " " + addMaturityInWeeks + " " + context.getString(R.string.weeks));					
			}
		}
		rgMaturity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup rg, int idChecked) {
				// Any open seek bar or calendar is removed before the new choice takes effect.
				if (ll.findViewById(id_cv) != null) {
					ll.removeView(ll.findViewById(id_cv));
				}
				if (ll.findViewById(id_seekbar) != null) {
					ll.removeView(ll.findViewById(id_seekbar));
				}
				boolean bNext = false;
				switch (idChecked) {
				case R.id.prematurity:
					bNext = true;
					// Premature and postmature start from the saved offset clamped to their side.
					// For example, a saved +4 gives 0 under prematurity and 4 under postmaturity.
					// Norm also zeroes the parent's saved offset at once.
					addMaturityInWeeks = (statData.girl == capturedGender)? 
						Math.min(0, settingsFragment.addMotherMaturityInWeeks) : 
						Math.min(0, settingsFragment.addFatherMaturityInWeeks);
					break;
				case R.id.postmaturity:
					bNext = true;
					addMaturityInWeeks = (statData.girl == capturedGender)? 
						Math.max(0, settingsFragment.addMotherMaturityInWeeks) : 
						Math.max(0, settingsFragment.addFatherMaturityInWeeks);
					break;
				case R.id.norm:
				default:
					addMaturityInWeeks = 0;
					if (statData.girl == capturedGender) {
						settingsFragment.addMotherMaturityInWeeks = 0;
					} else {
						settingsFragment.addFatherMaturityInWeeks = 0;
					}
				}
				// All three buttons go back to their plain titles. The seek bar then rewrites the
				// chosen button's label with a week count.
				int[] ids 		= {R.id.norm, R.id.prematurity, R.id.postmaturity};
				String[] titles	= {context.getString(R.string.norm), 
								   context.getString(R.string.premature),
								   context.getString(R.string.postmature)};
				for (int i = 0; i < ids.length; i++) {
					RadioButton rb = (RadioButton) rg.findViewById(ids[i]);
					if (rb != null) {
						rb.setText(titles[i]);
					}
				}
				if (bNext) {
					howMatchInWeeks(context, ll, idChecked, capturedGender);
				}				
			}
		});
		String strTitle = (statData.girl == capturedGender)? context.getString(R.string.mother) : context.getString(R.string.father);
		String strMessage = context.getString(R.string.hemorrhage);
		AlertDialog.Builder builder = multiChoice(context, items, strTitle, strMessage);
		builder.setCancelable(false)
			.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					dialog.cancel();
					checkedHelthItems = null;
					currentPosition = -1;
					addMaturityInWeeks = 0;
					if (R.id.motherExt == imageButton.getId()) {
						settingsFragment.m_ext = 0;
						settingsFragment.addMotherMaturityInWeeks = 0;
						settingsFragment.checkedMotherHelthItems = new double[]{0, 0, 0, 0};
					} else {
						settingsFragment.f_ext = 0;
						settingsFragment.addFatherMaturityInWeeks = 0;
						settingsFragment.checkedFatherHelthItems = new double[]{0, 0};
					} 
					double init = settingsFragment.getInitiation(capturedGender);
					if (statData.girl == capturedGender) {
						settingsFragment.m_init = init;
					} else {
						settingsFragment.f_init = init;
					}
					settingsFragment.reset(context);
				}
			})
			.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				// OK copies the row values into the parent's saved array; the father's copy is
				// bounded by that array's length. Initiation is then recomputed. Maturity weeks
				// need no copy here because the seek bar and norm choice already wrote them to
				// settingsFragment.
				public void onClick(DialogInterface dialog, final int id) {
					dialog.cancel();
					for (int i = 0; i < checkedHelthItems.length; i++) {
						double dValue = checkedHelthItems[i];
						if (statData.girl == capturedGender) {
							settingsFragment.checkedMotherHelthItems[i] = dValue;	
						} else if (i < settingsFragment.checkedFatherHelthItems.length) {
							settingsFragment.checkedFatherHelthItems[i] = dValue;
						}
					}
					double init = settingsFragment.getInitiation(capturedGender);
					if (statData.girl == capturedGender) {
						settingsFragment.m_init = init;
					} else {
						settingsFragment.f_init = init;
					}
					
					// Restarts the result display from the pie step.
					calculFragment.stepResult = calculFragment.stepPie; 
					calculFragment.result(context);
				}
			});
		ll.setBackgroundColor(yellow);
		TextView tvTemp = new TextView(context);
		tvTemp.setText((statData.girl == capturedGender)? 
				context.getString(R.string.mother) + " " + context.getString(R.string.was_m)
				: context.getString(R.string.father) + " " + context.getString(R.string.was));
		tvTemp.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTemp.setBackgroundColor(yellow);
		ll.addView(tvTemp);
		ll.addView(rgMaturity);
		// The builder keeps only the last view set, so this layout takes the place of the message
		// view set by dialogGrypto and is shown with the list.
		builder.setView(ll);
		alDialog = builder.create();
		alDialog.show();
		// The icon and button styling are applied after show, once the buttons exist.
		alDialog.setIcon(R.drawable.ic_impact);
		Button positiveButton = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (null != positiveButton) {
			positiveButton.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
		}
		if (statData.isTablet(context)) {
			positiveButton.setTextSize(35);
		}
		Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (null != buttonNegative) {
			buttonNegative.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
		}
		if (statData.isTablet(context)) {
			buttonNegative.setTextSize(35);
		}	
		// The list uses multiple choice; rows whose working value is positive start checked.
		ListView list = alDialog.getListView();
		list.setBackgroundColor(yellow);
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.requestFocus();
		for (int i = 0; i < checkedHelthItems.length; i++) {
	        list.setItemChecked(i, 0 < checkedHelthItems[i]);
	        Adapter adapter =  list.getAdapter();
	        CheckedTextView chView = (CheckedTextView) adapter.getView(i, null, null); 
	        chView.setCheckMarkDrawable((0 < checkedHelthItems[i]) ? 
	        		android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
	    }
		// Row clicks are handled by onHemorrItemClick, which shares ll and the static state with
		// this dialog.
		list.setOnItemClickListener(new onHemorrItemClick(context, ll, capturedGender));
	}
	
	/**
	 * Replaces any existing seek bar or calendar in ll with a row holding a week label and a seek
	 * bar. Weeks equal progress + 3. Prematurity has max 15 (3 to 18 weeks) and postmaturity max 7
	 * (3 to 10 weeks). Starting progress comes from addMaturityInWeeks; for example, -5 gives
	 * progress 2, and 0 gives progress 0.
	 */
	private static void howMatchInWeeks(final Context context, final LinearLayout ll, final int idChecked, final int gender) {
		if (ll.findViewById(id_cv) != null) {
			ll.removeView(ll.findViewById(id_cv));
		}
		if (ll.findViewById(id_seekbar) != null) {
			ll.removeView(ll.findViewById(id_seekbar));
		}
		LinearLayout lSeekbar = new LinearLayout(context);
		lSeekbar.setLayoutParams(new RelativeLayout.LayoutParams(ll.getLayoutParams()));
		lSeekbar.setOrientation(LinearLayout.HORIZONTAL);
		lSeekbar.setId(id_seekbar);
		final TextView tvSeekbar = new TextView(context);
		lSeekbar.addView(tvSeekbar);		
		SeekBar seekbar = new SeekBar(context);
		seekbar.setLayoutParams(new RelativeLayout.LayoutParams(ll.getLayoutParams()));
		lSeekbar.addView(seekbar);		
		
		String strNumberInWeeks = (addMaturityInWeeks < 0 ? addMaturityInWeeks * -1 : addMaturityInWeeks) + " " 
				+ context.getString(R.string.weeks);
		tvSeekbar.setText(strNumberInWeeks);
		
		// progress 0 stands for 3 weeks
		seekbar.setMax(idChecked == R.id.prematurity? 15 : 7);
		seekbar.setProgress(addMaturityInWeeks < 0 ? addMaturityInWeeks * -1 - 3 
				: (addMaturityInWeeks > 0 ? addMaturityInWeeks - 3 : 0));
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar sb) {
				int weeks = sb.getProgress() + 3;
				if (R.id.prematurity == idChecked) {
					weeks *= -1;
				}
				addMaturityInWeeks = weeks;
				if (statData.girl == gender) {
					settingsFragment.addMotherMaturityInWeeks = addMaturityInWeeks;
				} else if (statData.boy == gender) {
					settingsFragment.addFatherMaturityInWeeks = addMaturityInWeeks;
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar sb) {				
			}
			
			@Override
			public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
				int weeks = sb.getProgress() + 3;
				RadioButton rb = (RadioButton) ll.findViewById(idChecked);
				String strText = null;
				switch (idChecked) {
				case R.id.prematurity:
					strText = context.getString(R.string.premature);
					addMaturityInWeeks = weeks * -1;
					break;
				case R.id.postmaturity:
					strText = context.getString(R.string.postmature);
					addMaturityInWeeks = weeks;
					break;
				case R.id.norm:
				default:
					strText = context.getString(R.string.norm);
					addMaturityInWeeks = 0;
				}
				
				if (null != strText) {
					if (weeks > 0) {
						String strNumberWeeks = weeks + " " + context.getString(R.string.weeks);
						strText += " " + strNumberWeeks;
						tvSeekbar.setText(strNumberWeeks);						
					}					
					rb.setText(strText);								
				}
			}
		});		
		ll.addView(lSeekbar);		
	}
	
	@SuppressLint("ResourceAsColor") 
	private static CalendarView getCalendarDate(final Context context, final TextView editDate, final Date minDate, 
			final Date maxDate, final ViewGroup vg, final String strIntern) {		
		if (vg.findViewById(id_cv) != null) {
			vg.removeView(vg.findViewById(id_cv));
		}
		if (vg.findViewById(id_seekbar) != null) {
			vg.removeView(vg.findViewById(id_seekbar));
		}
		final CalendarView cv = new CalendarView(context);
		cv.setId(id_cv);
		if (null != maxDate) {
			cv.setMaxDate(maxDate.getTime());
		}
		if (null != minDate) {
			cv.setMinDate(minDate.getTime());
		}	
		if (null != minDate) {
			cv.setDate(minDate.getTime(), false, true);
		}	
		cv.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				SimpleDateFormat sFormat = new SimpleDateFormat("dd/MM/yyyy");
				Calendar calendar = Calendar.getInstance();
				// CalendarView months are zero-based, the same as Calendar.set, so the month is
				// passed through unchanged.
				calendar.set(year, month, dayOfMonth);
				String s = null != strIntern ? strIntern : "";
				String strText = s + " (" + sFormat.format(calendar.getTime()) + ") ";
				editDate.setText(strText);
				if (vg != null) {
					vg.removeView(cv);
				}
			}
		});
		return cv;
	}
	
	/**
	 * Shows a non-cancelable message with a single yellow OK button. The keyboard is hidden, and
	 * tablets get 35-sp button text.
	 */
	public static void messageAbout(Context context, String strTitle, String strMessage) {
		AlertDialog.Builder builder = dialogGrypto(context, strTitle, strMessage);
		builder.setCancelable(false)
				.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();						
					}
				});
		alDialog = builder.create();
		alDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
		alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
			    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alDialog.show();
		
		Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (null != buttonPositive) {
			buttonPositive.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
		}
		if (statData.isTablet(context)) {
			buttonPositive.setTextSize(35);
		}
	}
	
	@SuppressLint("NewApi")
	public static View resultIndication(final Context context, String strMessage, int resId) {
		View resultView = null;
		if (-1 != resId) {
		    resultView = View.inflate(context, R.layout.result, null);
		    // From Jelly Bean on, the background goes on the card view; older API levels put it on
		    // the inner linear layout.
		    if (Build.VERSION_CODES.JELLY_BEAN <= statData.getAPIVerison()) {
			    CardView card = (CardView) resultView.findViewById(R.id.cardViewChild);
			    card.setBackgroundResource(resId);
		    } else {
			    LinearLayout ll = (LinearLayout) resultView.findViewById(R.id.ll);
			    ll.setBackgroundDrawable(context.getResources().getDrawable(resId));
		    }
		    if (null != strMessage) {
		    	TextView tvResult = (TextView) resultView.findViewById(R.id.result);
		    	SpannableStringBuilder span = new SpannableStringBuilder(strMessage);
				// A RelativeSizeSpan of 2 over the whole text shows the message at twice the
				// TextView's size.
				span.setSpan(new RelativeSizeSpan(2f), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  		    	
		    	tvResult.setText(span);
		    }
		    final Button buttonDetails = (Button) resultView.findViewById(R.id.details);
		    buttonDetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					calculFragment.stepResult++;
					calculFragment.reset(context);
				}
			});
		} else {
			final TextView tvTemp = new TextView(context);
			tvTemp.setBackgroundResource(R.drawable.edit);
			tvTemp.setText(strMessage);
			tvTemp.setGravity(Gravity.CENTER);
			tvTemp.setTextSize(statData.isTablet(context)? 30 : 18);
			tvTemp.setTextColor(Color.BLACK);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			calculFragment.frameLayout.addView(tvTemp, params);
			final Button buttonDetails	= new Button(context);
			buttonDetails.setText(context.getString(R.string.details));
			buttonDetails.setBackgroundResource(R.drawable.action_button);
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.BOTTOM | Gravity.END;			
			calculFragment.frameLayout.addView(buttonDetails, params1);
			buttonDetails.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The frame-layout variant removes both of its views before advancing, so
					// repeated results do not pile up.
					calculFragment.frameLayout.removeView(buttonDetails);
					calculFragment.frameLayout.removeView(tvTemp);
					calculFragment.stepResult++;
					calculFragment.reset(context);
				}
			});
		}
		return resultView;
	}
	
	/**
	 * Places a fading up-arrow below the target view, aligned with its left edge, inside viewGroup
	 * or, when that is null, the target's parent. Both must be a RelativeLayout for the rules to
	 * apply, and the target needs an id. Any QuiVentur.hintView in that group is removed first.
	 * Returns null when the target is null.
	 */
	public static ImageView activeHint(final Context context, final View viewForHint, ViewGroup viewGroup) {
		if (null == viewForHint) {
			return null;
		}
	    if (null == viewGroup) {
	    	viewGroup = (ViewGroup) viewForHint.getParent();
	    }
	    if (null != QuiVentur.hintView) {
	    	viewGroup.removeView(QuiVentur.hintView);
	    }
	    ImageView hint = new ImageView(context);
	    hint.setBackgroundResource(R.drawable.ic_arrow_up);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.addRule(RelativeLayout.BELOW, viewForHint.getId());
	    params.addRule(RelativeLayout.ALIGN_LEFT, viewForHint.getId());
	    viewGroup.addView(hint, params);
	   	hint.startAnimation(alertKeyboard.fadeAnimation());
	    return hint;
	}
	
	/**
	 * Handles taps on outside-impacts rows. A row with value 0 is handed to a datePickerFragment
	 * listener, which is clicked at once. A checked row is cleared and loses its date suffix.
	 */
	public static class onHemorrItemClick implements AdapterView.OnItemClickListener {
		public onHemorrItemClick (final Context context, final LinearLayout ll, final int gender) {
			this.context = context;
			this.ll = ll;
			this.gender = gender;
		}
		
		private Context 		context;
		private LinearLayout	ll;
		private int				gender;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any open calendar or seek bar is removed before a row is handled.
			if (ll.findViewById(id_cv) != null) {
				ll.removeView(ll.findViewById(id_cv));
			}
			if (ll.findViewById(id_seekbar) != null) {
				ll.removeView(ll.findViewById(id_seekbar));
			} 
			TextView tvTemp = (TextView) view;
			// The row view gets the mother or father external id, and currentPosition records the
			// row for the date listener.
			tvTemp.setId(statData.girl == gender? R.id.motherExt : R.id.fatherExt);
			currentPosition = position;
			if (0 == checkedHelthItems[position]) {
				View.OnClickListener listener = new datePickerFragment(context, tvTemp, ll);
				tvTemp.setOnClickListener(listener);
				tvTemp.performClick();
			} else {
				// Unchecking sets the value to 0 and cuts the label at the first " (", so a label
				// like "trauma (date)" becomes "trauma".
				checkedHelthItems[position] = 0;
				String strExternal = tvTemp.getText().toString();
				if (-1 != strExternal.indexOf(" (")) {
					strExternal = strExternal.substring(0, strExternal.indexOf(" ("));
				}
				tvTemp.setText(strExternal);
			}
		}
		
	}
	
	/**
	 * Blocks the calling thread for about msc milliseconds by spinning on the clock. Each pass
	 * posts a no-op runnable, delayed by msc, to a new Handler on the current thread's looper.
	 */
	public static void delay(int msc) {
	    final long  nextTimeReper = System.currentTimeMillis() + msc;
	    while(nextTimeReper > System.currentTimeMillis())
	    {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, msc);	    	
	    }
	}
	
	@SuppressLint("NewApi")
	public static Drawable convertDrawableToGrayScale(Drawable drawable) {
	    if (null == drawable) {
	        return null;
	    }
	    Drawable res = drawable.mutate();
	    res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
	    
	    return res;
	}
	
    /**
     * Plays the default notification sound. Exceptions, including those from a missing ringtone,
     * are swallowed.
     */
    public static void Beep(Context context) {
    	try {
    		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    		Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
    		ringtone.play();
    	} catch (Exception e) {    		
    	}
    }
	
}
