/*
 * Robolectric tests of the chart tab. openChart enters dates, sets in_app_mode to any_date
 * directly, and calls QuiVentur.checkPaidMode, which must select the chart tab; it then waits for
 * the chart bitmap that background work posts. The tests count exact-colour pixels in the bitmaps,
 * and shift and zoom the period with synthetic one- and two-finger MotionEvents. They also use the
 * start-date picker and run the forecast dialog through to its text report. tap() sends a touch
 * through the window's decor view so it lands on whatever is on top; the other helpers dispatch
 * straight to a view. Most results are read back from chartFragment's static fields.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class ChartJobsTest extends AppTest {

	/** Enters the dates, then buys the chart in test code and opens its tab as the app does. */
	private ImageView openChart() throws Exception {
		start();
		enterDates("12/5/1990", "3/11/1987", "20/8/2024");
		// The paid mode is set in test code rather than through billing; checkPaidMode must then
		// switch to the chart tab.
		QuiVentur.in_app_mode = QuiVentur.any_date;
		QuiVentur.checkPaidMode(activity);
		idle();
		assertEquals(QuiVentur.chartTab, QuiVentur.actionBar.getSelectedTab());
		ImageView chart = (ImageView) activity.findViewById(R.id.chart);
		awaitChart(chart, null);
		return chart;
	}

	/** Waits for a chart bitmap other than the given one. */
	private static Bitmap awaitChart(ImageView chart, Bitmap old) throws Exception {
		// The old bitmap is compared by reference: null accepts the first bitmap, and passing the
		// current one waits for a redraw.
		waitFor(() -> chart.getDrawable() instanceof BitmapDrawable
				&& old != ((BitmapDrawable) chart.getDrawable()).getBitmap());
		return ((BitmapDrawable) chart.getDrawable()).getBitmap();
	}

	/**
	 * Counts pixels of exactly the given colour. Blended edge pixels do not count, so over 100
	 * means a curve was drawn in that colour.
	 */
	private static int countPixels(Bitmap bitmap, int color) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					count++;
		return count;
	}

	@Test
	public void chartDrawsCurvesForBothModels() throws Exception {
		ImageView chart = openChart();
		// The default start must be the later of the mother's birth plus minMotherAge and the
		// father's birth plus minFatherAge, shown as "d/m/y".
		double common = Math.max(settingsFragment.m_bd + statData.minMotherAge, settingsFragment.f_bd + statData.minFatherAge);
		assertEquals(statData.getCorrectDate(common), chartFragment.tvStart.getText().toString());
		Bitmap renewal = ((BitmapDrawable) chart.getDrawable()).getBitmap();
		assertTrue(countPixels(renewal, Color.BLUE) > 100);
		assertTrue(countPixels(renewal, Color.RED) > 100);

		// japan switches to the Japanese-table chart; it must draw both colours and differ from
		// the renewal bitmap.
		activity.findViewById(R.id.japan).performClick();
		Bitmap japan = awaitChart(chart, renewal);
		assertTrue(countPixels(japan, Color.BLUE) > 100);
		assertTrue(countPixels(japan, Color.RED) > 100);
		assertTrue(!japan.sameAs(renewal));
	}

	@Test
	public void startPickerDragAndPinchChangeThePeriod() throws Exception {
		ImageView chart = openChart();
		Bitmap old = ((BitmapDrawable) chart.getDrawable()).getBitmap();
		String shown = chartFragment.tvStart.getText().toString();
		// A year swipe followed by cancel must leave the shown start date as it was.
		tap(chartFragment.tvStart);
		swipe(datePickerFragment.mainView.findViewById(R.id.tvYear), 1);
		datePickerFragment.mainView.findViewById(R.id.cancel).performClick();
		assertEquals(shown, chartFragment.tvStart.getText().toString());
		tap(chartFragment.tvStart);
		assertNotNull(datePickerFragment.mainView.getParent());
		// Done must store 1/1/2020 both as chartFragment.start and as the label text, and trigger
		// a redraw.
		setPicker(1, 1, 2020);
		assertEquals(statData.getDate("1/1/2020"), chartFragment.start, 0);
		assertEquals("1/1/2020", chartFragment.tvStart.getText().toString());
		old = awaitChart(chart, old);

		double start = chartFragment.start, finish = chartFragment.finish;
		int w = chart.getWidth();
		// Dragging left by a tenth of the width must move start later by a hundredth of the period
		// and keep finish. For example, a 3000-day period moves start by 30 days.
		drag(chart, -w / 10f);
		double shift = (finish - start) / 100;
		assertEquals(start + shift, chartFragment.start, 0.01);
		assertEquals(finish, chartFragment.finish, 0.01);
		start = chartFragment.start;
		shift = (finish - start) / 100;
		// The same distance split over two MOVE events must give one drag's shift, within a tenth
		// of it.
		touch(chart, MotionEvent.ACTION_DOWN, 500, 100);
		touch(chart, MotionEvent.ACTION_MOVE, 500 - w / 20f, 100);
		touch(chart, MotionEvent.ACTION_MOVE, 500 - w / 10f, 100);
		touch(chart, MotionEvent.ACTION_UP, 500 - w / 10f, 100);
		assertEquals(start + shift, chartFragment.start, shift / 10);

		start = chartFragment.start;
		finish = chartFragment.finish;
		// The first finger goes down, then a second one 100 px away, and they spread to 200 px
		// apart. The period must narrow and centre on ch_init.
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// POINTER_DOWN with pointer index 1 shifted into the action bits marks the second finger
		// going down.
		pinch(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(chart, MotionEvent.ACTION_MOVE, 200);
		assertTrue(chartFragment.finish - chartFragment.start < finish - start);
		assertEquals(settingsFragment.ch_init, (chartFragment.start + chartFragment.finish) / 2, 0.01);
		awaitChart(chart, old);

		// After a rightward drag the centre lies more than a day from ch_init. A tap and a second
		// spread must then keep that centre rather than return to ch_init.
		drag(chart, w / 10f);
		double centre = (chartFragment.start + chartFragment.finish) / 2;
		assertTrue(Math.abs(centre - settingsFragment.ch_init) > 1);
		touch(chart, MotionEvent.ACTION_DOWN, 300, 100);
		touch(chart, MotionEvent.ACTION_UP, 300, 100);
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pinch(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(chart, MotionEvent.ACTION_MOVE, 200);
		assertEquals(centre, (chartFragment.start + chartFragment.finish) / 2, 0.01);
	}

	/** A quick horizontal drag; positive pixels go right. */
	private static void drag(View chart, float right) {
		touch(chart, MotionEvent.ACTION_DOWN, 500, 100);
		touch(chart, MotionEvent.ACTION_MOVE, 500 + right, 100);
		touch(chart, MotionEvent.ACTION_UP, 500 + right, 100);
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Two fingers, the given distance apart. */
	private static void pinch(View view, int action, float distance) {
		// Pointer ids 0 and 1 sit on y = 100 at x = 300 and 300 + distance; a distance of 200 puts
		// them at 300 and 500.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 300 + i * distance;
			coords[i].y = 100;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void forecastReportListsTheBoyDatesAboveTheMinimum() throws Exception {
		AlertDialog dialog = openForecast();
		// Touching the minimum field, id 101, must open the suggestion popup with five children,
		// where child 1 reads "90%". Picking it fills the field and closes the popup.
		EditText minimum = (EditText) dialog.findViewById(101);
		minimum.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		PopupWindow popup = chartFragmentPopup();
		assertTrue(popup.isShowing());
		ViewGroup choices = (ViewGroup) popup.getContentView();
		assertEquals(5, choices.getChildCount());
		assertEquals("90%", ((TextView) choices.getChildAt(1)).getText().toString());
		choices.getChildAt(1).performClick();
		assertEquals("90%", minimum.getText().toString());
		assertTrue(!popup.isShowing());

		// Choosing item 0, the boy dates, and confirming must set prsMinimum to 90 before the
		// report is built.
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(90f, statData.prsMinimum, 0);
		String report = awaitReport();
		assertTrue(report, report.startsWith(activity.getString(R.string.dates) + " " + activity.getString(R.string.boyTime)));
		assertTrue(report, report.contains(activity.getString(R.string.probability_minimum) + " 90.0%"));
		// A range line is a date, or "date - date", followed by a bracketed percentage or
		// percentage range. The replaceAll keeps the first number after "(", so " (91-95%)" gives
		// 91, which must be at least 90.
		String[] lines = report.split("\n");
		int ranges = 0;
		for (String line : lines)
			if (line.matches("\\d+/\\d+/\\d+( - \\d+/\\d+/\\d+)? \\((\\d+)(-(\\d+))?%\\)")) {
				ranges++;
				int low = Integer.parseInt(line.replaceAll(".*\\((\\d+).*", "$1"));
				assertTrue(line, low >= 90);
			}
		assertTrue(report, ranges > 0);
		// The report must end with the statistics line.
		assertTrue(report, lines[lines.length - 1].startsWith(activity.getString(R.string.statistics) + ": "));
	}

	@Test
	public void forecastWithoutAChoiceReportsTheChoiceShown() throws Exception {
		AlertDialog dialog = openForecast();
		// With no new choice, item 1, the girl dates, is the checked one. A minimum field holding
		// only "%" leaves the minimum at the 85 that AppTest restores.
		assertTrue(dialog.getListView().isItemChecked(1));
		((EditText) dialog.findViewById(101)).setText("%");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String report = awaitReport();
		assertTrue(report, report.startsWith(activity.getString(R.string.dates) + " " + activity.getString(R.string.girlTime)));
		assertTrue(report, report.contains(activity.getString(R.string.probability_minimum) + " 85.0%"));
		assertTrue(report, !report.contains(activity.getString(R.string.noDates)));

		// The report must lie below the start, finish, model group and forecast controls. A tap on
		// tvStart through the window must still reach it and open the picker.
		idle();
		int[] at = new int[2];
		reportView().getLocationInWindow(at);
		for (int id : new int[] { R.id.start, R.id.finish, R.id.groupModel, R.id.forecast }) {
			int[] control = new int[2];
			View view = activity.findViewById(id);
			view.getLocationInWindow(control);
			assertTrue(at[1] >= control[1] + view.getHeight());
		}
		tap(chartFragment.tvStart);
		assertNotNull(datePickerFragment.mainView.getParent());
	}

	@Test
	@Config(qualifiers = "large")
	public void chartDatesWithOneParentAreNotBounded() throws Exception {
		// With the "large" qualifier, after clear and with only the mother's date entered, the
		// start picker's year column must not be capped: one upward swipe adds exactly one year.
		openChart();
		activity.findViewById(R.id.clear).performClick();
		pickDate(settingsFragment.motherBD, 12, 5, 1990);
		chartFragment.tvStart.performClick();
		TextView tvYear = (TextView) datePickerFragment.mainView.findViewById(R.id.tvYear);
		int year = column(tvYear);
		swipe(tvYear, 1);
		assertEquals(year + 1, column(tvYear));
	}

	/**
	 * A tap where the user sees the view, through the window, so whatever lies on top takes it. A
	 * drawn frame first ends the pager's scroll to the page, as the screen does.
	 */
	private void tap(View view) {
		// A second of simulated time runs first so pending posts and animations settle before the
		// frame is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = activity.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's centre in window coordinates; DOWN and UP 50 ms apart at the same spot form a
		// single tap.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Opens the chart, then the forecast dialog from its button. */
	private AlertDialog openForecast() throws Exception {
		openChart();
		activity.findViewById(R.id.forecast).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The report's text once the worker thread has posted it. */
	private String awaitReport() throws Exception {
		waitFor(() -> reportView() != null);
		return reportView().getText().toString();
	}

	/**
	 * The report is the first direct child of chartLayout whose class is exactly TextView and that
	 * has no id, so views with an id are skipped.
	 */
	private TextView reportView() {
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.chartLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child.getClass() == TextView.class && child.getId() == View.NO_ID)
				return (TextView) child;
		}
		return null;
	}

	private static PopupWindow chartFragmentPopup() throws Exception {
		// keyboardAlert is a private static field, so it is read with get(null). The popup is the
		// one cryptoKeyboard.showSuggWindow last kept, and it is null until a popup has been
		// shown.
		java.lang.reflect.Field field = chartFragment.class.getDeclaredField("keyboardAlert");
		field.setAccessible(true);
		PopupWindow popup = ((cryptoKeyboard) field.get(null)).popup;
		assertNotNull(popup);
		return popup;
	}
}
