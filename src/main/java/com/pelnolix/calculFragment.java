/*
 * Runs a fragment page that shows a sex-prediction result and a follow-up question flow, and keeps
 * all of its state in static fields that its static methods and callbacks share. Choosing a mode
 * in the radio group, or building the view, leads to reset. Reset measures the pie view and calls
 * result. Result shows a spinner, works out the gender on a background thread, and then a Handler
 * draws what stepResult selects: a boy-or-girl message, the pie chart through graphics, or the
 * explanation text. The "no" button walks dialogs.STAGE through a chain of dialogs, re-entering
 * itself with performClick to skip stages that need no question.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class calculFragment extends Fragment {
	private static ImageView pie;
	/**
	 * Measured size of the pie view. Both stay 0 until the first global layout after reset, and
	 * graphics draws nothing while either is 0.
	 */
	private static int width = 0, height = 0;
	public static Context calculContext;
	public static FrameLayout frameLayout;
	/**
	 * Compared with statData.prsMinimum to decide whether the "more" view is offered, and drawn
	 * only when above 0.
	 */
	public static float probability = 0f;
	private static Bitmap bitmap = null;
	public static Button buttonNo = null;
	public static CardView button_layout = null;
	private static ViewTreeObserver viewObserver = null;
	private static TextView tvTemp = null;
	/**
	 * Result window around settingsFragment.ch_init, filled once by reset while it is 0 or below.
	 * With the paid any_date mode it spans two statData.yearLong on each side, otherwise three
	 * statData.monthLong.
	 */
	public static double start;
	public static double finish = 0.0;
	public static ImageView more;
	public static RadioGroup rgMode;
	/**
	 * 0 means no decision and shows R.string.resultsDifferent. Other values are matched against
	 * statData.boy and statData.girl.
	 */
	public static int gender = 0;
	public static Button buttonYes;
	static final int stepBoyOrGirl = 0, stepPie = 1, stepFullInformation = 2;
	/**
	 * Selects which branch result's handler runs when the background computation finishes.
	 */
	public static int stepResult = stepBoyOrGirl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.calcul, container, false);
		// Every new view starts at the boy-or-girl step, even if an earlier view had advanced it.
		stepResult = stepBoyOrGirl;
		calculContext = container.getContext();
		frameLayout = (FrameLayout) view.findViewById(R.id.frame);
		rgMode = (RadioGroup) view.findViewById(R.id.groupMode);
		rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A mode change restarts the "no" dialog chain from its first stage.
				dialogs.STAGE = dialogs.stage_first;
				switch (checkedId) {
				case R.id.japan_table:
					QuiVentur.mode_model = QuiVentur.mode_japan_table;
					break;
				default:
					QuiVentur.mode_model = QuiVentur.mode_renewal;
					break;
				}
				// A conception date in its initial mode shows the boy-or-girl text, and any other
				// mode shows the pie.
				stepResult = (settingsFragment.mode_conception == settingsFragment.mode_initial) ? stepBoyOrGirl : stepPie;
				settingsFragment.changeModeModel();
				calculFragment.reset(calculContext);
			}
		});
		// Zeroing the size makes reset register a layout listener for the pie view that was just
		// inflated.
		width = height = 0;
		pie = (ImageView) view.findViewById(R.id.chartReport);
		more = (ImageView) view.findViewById(R.id.More);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to the full-information step, with more hidden below, makes result
				// return early until the explanation is closed again.
				stepResult = stepFullInformation;
				new MyToast(calculContext, v.getContentDescription().toString()).MakeToast(v);
				if(statData.strPresist != null)
					putExplanation(calculContext, calculFragment.frameLayout, new SpannableStringBuilder(statData.strPresist), calculFragment.pie, 1000);
				more.setVisibility(View.INVISIBLE); 
			}
		});
		button_layout = (CardView) view.findViewById(R.id.button_layout);
		buttonNo = (Button) view.findViewById(R.id.no);
		buttonNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				setVisibilityButtons(View.GONE);
				// Held in an array so that the final inner listeners can change the values. It is
				// seeded from the current mother and father Rh settings.
				final boolean[] checkedItems = { settingsFragment.motherRh, settingsFragment.fatherRh };
				// The Rh factors as they were when the dialog opened, for Done to tell a change.
				final boolean[] openedItems = checkedItems.clone();
				AlertDialog alDialog = null;
				ListView list = null;
				AlertDialog.Builder builder = null;
				switch(dialogs.STAGE){
				case dialogs.stage_first:
					// The Japanese table model goes straight to the outside-impacts stage. Other
					// models fall through into the Rh stage without a break.
					dialogs.STAGE = (QuiVentur.mode_japan_table == QuiVentur.mode_model) ? dialogs.stage_Outside_Impacts : dialogs.stage_RH;
					if (dialogs.stage_Outside_Impacts == dialogs.STAGE){
						// performClick re-enters this handler with the new STAGE, so the next
						// stage's dialog is built there. This call only ends.
						buttonNo.performClick();
						break;
					}
				case dialogs.stage_RH: {
					// When the Rh factors were already given, the Rh question is skipped and the
					// chain moves on to outside impacts.
					if (settingsFragment.bPresisRHFactors){
						dialogs.STAGE = dialogs.stage_Outside_Impacts;
						buttonNo.performClick();
						break;
					}
					final String strTitle = calculContext.getString(R.string.plus_RH);
					final String strMessage = null;
					String strAdd = (checkedItems[0]) ? "RH + " : "RH - ";
					ArrayList<String> listItems = new ArrayList<String>();
					listItems.add(calculContext.getString(R.string.mother) + " " + strAdd);
					strAdd = (checkedItems[1]) ? "RH + " : "RH - ";
					listItems.add(calculContext.getString(R.string.father) + " " + strAdd);
					String[] items = new String[listItems.size()];
				    for (int i = 0; i < listItems.size(); i++)
				        items[i] = listItems.get(i);	
					builder = dialogs.multiChoice(calculContext, items, strTitle, strMessage);
					builder.setCancelable(true);
					builder.setPositiveButton(calculContext.getString(R.string.done),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									dialog.dismiss();
									// Moves the chain on to the stage after Rh, whatever was
									// chosen.
									dialogs.STAGE++;
									boolean bChanged = false;
									settingsFragment.bPresisRHFactors = true;
									if ((checkedItems[0] != openedItems[0])
											|| (checkedItems[1] != openedItems[1]))
										bChanged = true;
									if (bChanged) {
										// Only a real change of either factor resets the settings.
										// The flag is set again afterwards so that the Rh question
										// is not asked a second time.
										settingsFragment.reset(calculContext);
										settingsFragment.bPresisRHFactors = true;
									}
									// Recalculates with the Rh values that are now stored, whether
									// or not they changed.
									calculFragment.result(calculContext);
								}
							});
					alDialog = builder.create();
					// The list is taken before show so that its choice mode and checks can be set.
					// If it is null, none of this runs.
					list = alDialog.getListView();
					if (list != null) {
						list.setBackgroundColor(calculContext.getResources().getColor(R.color.myColorYellowLight));
						list.setItemsCanFocus(false);
                        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        list.requestFocus();
						list.setItemChecked(0, checkedItems[0]);
						list.setItemChecked(1, checkedItems[1]);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Each tap toggles one factor, relabels that row as "RH +"
										// or "RH -" and writes both values to settingsFragment
										// right away. Done only compares them with openedItems.
										checkedItems[position] = !checkedItems[position];
										String strToSet;
										if(position == 0)
											strToSet = calculContext.getString(R.string.mother);
										else
											strToSet = calculContext.getString(R.string.father);
										if (checkedItems[position])
											((TextView) view).setText(strToSet + " " + "RH + ");
										else
											((TextView) view).setText(strToSet + " " + "RH - ");
										settingsFragment.motherRh = checkedItems[0];	settingsFragment.fatherRh = checkedItems[1];
									}
								});
					}
					break;
				}
				case dialogs.stage_Outside_Impacts: {
					// A null title means the paid outside-impacts mode is valid and already
					// checked, so the stage is skipped. An unpaid mode gets the in-app note added
					// to the title.
					final String strTitle = QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode) ? 
								( settingsFragment.AreOutsideImpactsChecked() ? null : calculContext.getString(R.string.plus_outside_impacts) )
								: calculContext.getString(R.string.plus_outside_impacts) + "\n("+ calculContext.getString(R.string.take_in_app) + ")";
					if (null == strTitle){
						dialogs.STAGE++;
						buttonNo.performClick();
						break;
					}
					final String strMessage = null;
					builder = dialogs.dialogGrypto(calculContext, strTitle, strMessage);
					builder.setCancelable(true);
					builder.setPositiveButton(calculContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											// Without the paid mode, OK starts the purchase flow.
											// With it, and when the settings page exists, OK
											// clicks both external-impact toggles there.
											if (!QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode))
												infoFragment.InApp(calculContext, QuiVentur.sku_With_Outside_Impacts);
											else if (null != settingsFragment.settingsContext){
												settingsFragment.fatherExternal.performClick();
												settingsFragment.motherExternal.performClick();
											}
											dialogs.STAGE++;
											// The buttons come back, so that the next "no" reaches the last stage.
											setVisibilityButtons(View.VISIBLE);
										}
									});
					alDialog = builder.create();
					break;
				}
				// The last stage shows the apology message and falls into default. There the stage
				// advances and the method returns, so no dialog setup follows.
				case dialogs.stage_exit: {
					final String strTitle = calculContext.getString(QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode) ? 
																				R.string.apologies : R.string.apologies_free);
					dialogs.messageAbout(calculContext, strTitle, null);
				}
				default:
					dialogs.STAGE++;
					return;
				}
				if (alDialog != null) {
					Window window = alDialog.getWindow(); 
					// Hides the soft keyboard and clears the not-focusable flags so the list in
					// the dialog can take focus.
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					alDialog.show();
					if (null != list){
						// The checks are set again after show, now that the dialog's list is laid
						// out.
						for (int i = 0; i < checkedItems.length; i++){
							list.setItemChecked(i, checkedItems[i]);							
							CheckedTextView chView = (CheckedTextView) list.getAdapter().getView(i, null, null);
							chView.setCheckMarkDrawable(checkedItems[i] ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
						}
					}
					final Button buttonPositive = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (buttonPositive != null) {
						buttonPositive.setBackgroundColor(calculContext.getResources().getColor(R.color.myColorYellowLight));
						// On tablets, as judged by statData.isTablet, the Done or OK text is
						// enlarged to 30.
						if (statData.isTablet(calculContext))
							buttonPositive.setTextSize(30);
					}
				}
			}
		});
		buttonYes = (Button) view.findViewById(R.id.yes);
		buttonYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Moving STAGE past stage_exit ends the dialog chain. setVisibilityButtons will
				// then not show the buttons again until STAGE is reset.
				dialogs.STAGE = dialogs.stage_exit + 1;
				setVisibilityButtons(View.GONE);
			}
		});
		reset(calculContext);
        return view;
    }
	
	/**
	 * Does nothing until the view exists (rgMode is set) and the mother, father and child dates
	 * are all positive.
	 */
	@SuppressLint("NewApi") public static void reset(Context context){
		if (rgMode != null) {
			if ((0. >= settingsFragment.m_bd) || (0. >= settingsFragment.f_bd) || (0. >= settingsFragment.ch_init)) return;
			if (0. >= start)
				start = settingsFragment.ch_init - (QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode) ? 2 * statData.yearLong : 3 * statData.monthLong);
			if (0. >= finish)
				finish = settingsFragment.ch_init + (QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode) ? 2 * statData.yearLong : 3 * statData.monthLong);
			// Measures only once per view. The listener removes itself at the first layout, so
			// later layouts don't overwrite the size.
			if ((0 == width) || (0 == height)) {
				viewObserver = pie.getViewTreeObserver();
				if (viewObserver.isAlive()) {
					viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							if (null != pie) {
								if (null != this) {
									ViewTreeObserver obs = pie.getViewTreeObserver();
									// removeOnGlobalLayoutListener exists from Jelly Bean onward.
									// Older versions use the deprecated name.
									if( statData.getAPIVerison() >= Build.VERSION_CODES.JELLY_BEAN)
										obs.removeOnGlobalLayoutListener(this);
									else 
										obs.removeGlobalOnLayoutListener(this);
									width = pie.getWidth();
									height = pie.getHeight();
								}
							}
						}
					});
				}
			}
			// result only starts the background work. The "more" check below reads probability and
			// strPresist before the new values arrive.
			result(context);
			more.setVisibility((statData.prsMinimum > probability) && (statData.strPresist != null) && (statData.strPresist.length() > 0) ? View.VISIBLE : View.GONE);
		}
	}
		
	/**
	 * Hiding always goes ahead. Showing needs three things: a child date not after currentDate,
	 * the birth-day mode in its initial value, and a STAGE not past stage_exit.
	 */
	@SuppressLint("NewApi") private static void setVisibilityButtons(final int visibility){
		if(View.VISIBLE != visibility || ((settingsFragment.ch_bd <= settingsFragment.currentDate) && (settingsFragment.mode_birth_day == settingsFragment.mode_initial) && (dialogs.stage_exit >= dialogs.STAGE))) {
			// From Android M onward the change is animated. Showing slides in from the right and
			// slows down, and hiding slides out to the left and speeds up.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				ViewGroup viewGroup = (ViewGroup) button_layout.getParent();
				TransitionSet set = new TransitionSet()
				.addTransition(new Slide((View.VISIBLE == visibility) ? Gravity.RIGHT : Gravity.LEFT))
				.addTransition(new Fade())
				.setInterpolator((View.VISIBLE == visibility) ? new LinearOutSlowInInterpolator() : new FastOutLinearInInterpolator());
				TransitionManager.beginDelayedTransition(viewGroup, set);
			}
			button_layout.setVisibility(visibility);
		}
	}
	
	/**
	 * Removes every child except the chart view, whose bitmap is only cleared.
	 */
	private static void clearLayout(final Context context, final FrameLayout fl){
		for (int i = 0; i < fl.getChildCount(); i++){
			final View view = fl.getChildAt(i);
			if(view.getId() != R.id.chartReport){
				// Removing the child shifts the next one into index i, so i is stepped back to
				// visit it.
				fl.removeView(view); --i;
			}
			else //removed GRAPHICS
				((ImageView) view).setImageBitmap(null);
		}
	}
	
	@SuppressLint("NewApi") public static void result(final Context context){
		// Nothing is redone before the calculation page has its views, nor in the full-information
		// step while "more" is hidden, that is while the explanation is already on screen.
		if(null == context || null == frameLayout || ((stepFullInformation == stepResult) && (more.getVisibility() != View.VISIBLE))) return;
		if (frameLayout != null) clearLayout(context, frameLayout);
		// The yes/no buttons stay hidden until the new result is shown.
		if (button_layout.getVisibility() == View.VISIBLE)
			setVisibilityButtons(View.GONE);
		// A spinner stands in the frame until the handler removes it.
		final View spinnerView = View.inflate(context, R.layout.spinner, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		frameLayout.addView(spinnerView, params);
		// Created on the calling thread, the UI thread here, so handleMessage can change views.
		final Handler handler = new Handler() {
			@SuppressWarnings("deprecation")
			@SuppressLint({ "WrongCall", "NewApi" })
			@Override
			public void handleMessage(Message msg) {
				frameLayout.removeView(spinnerView);
				switch(stepResult){
				case stepBoyOrGirl:
					// Without a gender, only the "results differ" text is shown. Otherwise
					// congratulations are followed by "a boy" or "a girl" for a child date after
					// currentDate, and by "was a boy" or "was a girl" for one on or before it.
					final String strResultForUser = (0 == gender) ? context.getString(R.string.resultsDifferent)
							: statData.Congratulations(context, settingsFragment.ch_bd) + "\n" + 
							((settingsFragment.ch_bd > settingsFragment.currentDate) ? ((statData.boy == gender) ? context.getString(R.string.a_boy) : context.getString(R.string.a_girl))
											   : ((statData.boy == gender) ? context.getString(R.string.was_a_boy) : context.getString(R.string.was_a_girl)));
					// An image is only chosen for a future child date with a boy or girl result.
					// -1 means no image.
					final int resourceId = (settingsFragment.ch_bd > settingsFragment.currentDate) ? ((statData.boy == gender) ? R.drawable.boy : ((statData.girl == gender) ? R.drawable.girl : -1))
																 : -1;
					View frameResult = dialogs.resultIndication(context, strResultForUser, resourceId);
					if(null != frameResult){
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							TransitionSet set = new TransitionSet()
							.addTransition(new Slide(Gravity.BOTTOM))
							.addTransition(new Fade()).setDuration(3000)
							.setInterpolator(new LinearOutSlowInInterpolator() );
							TransitionManager.beginDelayedTransition(frameLayout, set);
						}
						frameLayout.addView(frameResult);
					}					
					break;
				case stepPie:
					graphics(context);
					break;
				case stepFullInformation:
					// Reopens the explanation through the "more" click handler.
					more.performClick();
					break;
				}
				super.handleMessage(msg);
				// Only the boy-or-girl step shows the buttons here. graphics shows them itself for
				// the pie step.
				if(stepPie > stepResult)
					setVisibilityButtons(View.VISIBLE);
			}
		};
		// The gender is computed off the UI thread after dialogs.timeToSleep. gender and
		// statData.strPresist are written here and read in the handler once the message arrives.
		// One run computes at a time, and gender takes only the final value.
		new Thread() {
            @Override
            public void run() {
            	try {
            		Thread.sleep(dialogs.timeToSleep);
                } catch (Exception ee) {
                }
            	synchronized (calculFragment.class) {
            	// When outside impacts are checked, the explanation is emptied. This keeps the
            	// "more" view hidden.
            	boolean bNeedPresistInformation = !settingsFragment.AreOutsideImpactsChecked();
            	if(!bNeedPresistInformation) statData.strPresist = "";
    			// The renewal model derives an approximation from the father, mother and child
    			// dates before deciding. The Japanese table works from the parents' birth dates
    			// instead.
    			if (QuiVentur.mode_renewal == QuiVentur.mode_model){
					int approximation = statData.getApproximationGender(settingsFragment.f_init, settingsFragment.m_init, settingsFragment.ch_init);
					gender = statData.getResultWithProbability(context, approximation, settingsFragment.ch_init, bNeedPresistInformation);
				}
				else
					gender = statData.getJapanGender(context, settingsFragment.m_bd, settingsFragment.f_bd, settingsFragment.ch_init, bNeedPresistInformation);
				// Sent inside the lock, so the handler is queued only after gender and strPresist
				// for this run have been written.
				handler.sendEmptyMessage(0);
            	}
            }
        }.start();
	}
	
	@SuppressLint("WrongCall") public static void graphics(Context context){
		if(null == context) return;
		// Nothing is drawn until the layout listener in reset has recorded a non-zero pie size.
		if ((width <= 0) || (height <= 0)) return;
		if (tvTemp != null) frameLayout.removeView(tvTemp);
		pie.setVisibility(View.VISIBLE);
		// Each call draws onto a new bitmap the size of the pie.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);				
		clearLayout(context, frameLayout);
		dialogs.Beep(context);
		// At a probability of 0 or less, no chart is drawn and the pie shows an empty bitmap. The
		// "more" view is also left as it was.
		if (0f < probability) {
			pie_chart pieChart = new pie_chart(context, probability, gender);
			pieChart.onDraw(canvas);
			if((statData.prsMinimum > probability) && (statData.strPresist != null) && (statData.strPresist.length() > 0))
				more.setVisibility(View.VISIBLE);
			else
				more.setVisibility(View.GONE);
		}
		canvas.save();
		if (bitmap != null)	pie.setImageBitmap(bitmap);
		// The label follows the gender. It speaks of conception in the initial conception mode and
		// of birth otherwise. It falls back to a plain probability label when the gender is
		// neither boy nor girl, and the value passed through statData.rounding with 2 is added.
		String strPrs = ((statData.boy == gender) ? 
				((settingsFragment.mode_conception == settingsFragment.mode_initial) ?
				context.getString(R.string.boy_probability) : context.getString(R.string.boy_birth_probability)) : ((statData.girl == gender) ? 
					(settingsFragment.mode_conception == settingsFragment.mode_initial) ?
							context.getString(R.string.girl_probability) : context.getString(R.string.girl_birth_probability) :
								context.getString(R.string.probability))) + "\n" + statData.rounding(probability, 2) + "%";
		// With the "more" view offered, the text goes to dialogs.resultIndication, and the view it
		// returns is not added here. Otherwise the text is shown under the pie as the explanation,
		// with id 1000.
		if(more.getVisibility() == View.VISIBLE){
			dialogs.resultIndication(context, strPrs, -1);
		}
		else
			calculFragment.putExplanation(calculContext, calculFragment.frameLayout, new SpannableStringBuilder(strPrs), calculFragment.pie, 1000);
		setVisibilityButtons(View.VISIBLE);
	}
    
	@SuppressLint("NewApi") 
	public static void putExplanation(final Context context, final ViewGroup rl, final SpannableStringBuilder span, final View vAnchor, final int id) {
		// A null or empty span adds nothing and keeps any earlier explanation.
		if (span != null && span.length() > 0) {
			// Only one explanation is kept. A new one replaces the last one.
			if (tvTemp != null) rl.removeView(tvTemp);
			tvTemp = new TextView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tvTemp.setId(id);
			tvTemp.setTag("text");
			tvTemp.setBackgroundResource(R.drawable.edit);
			// With an anchor, the text sits below it and is aligned to its right edge. Without
			// one, it is centered in the parent.
			if (vAnchor != null) { 
				params.addRule(RelativeLayout.BELOW, vAnchor.getId());
				params.addRule(RelativeLayout.ALIGN_RIGHT, vAnchor.getId());
			}
			else{
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
			rl.addView(tvTemp, params);
			tvTemp.setGravity(Gravity.RIGHT);
			tvTemp.setClickable(true);
			tvTemp.setMovementMethod(new ScrollingMovementMethod());
			tvTemp.append(span);
			if (statData.isTablet(context))
					tvTemp.setTextSize(30);
			tvTemp.setClickable(true);
    		tvTemp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the text closes it and offers the "more" view again to reopen it.
					rl.removeView(tvTemp);
					more.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}
}
