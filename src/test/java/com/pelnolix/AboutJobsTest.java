/*
 * Robolectric tests of the information tab and of postView, the web page activity. They drive
 * QuiVentur and postView with clicks and back-key events, then check the intents that were
 * started, the address loaded into the WebView, and the exit counter kept in statData.FILENAME.
 * Tests that need the main activity call AppTest.start() first. The counter test writes the file
 * content it wants, then reaches the private QuiVentur.getSetNumber through reflection.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

public class AboutJobsTest extends AppTest {

	/**
	 * Takes the oldest started intent not yet read from the shadow's queue, so a call made right
	 * after a click returns the intent that click started, or null when it started none.
	 */
	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aboutPageOpensLinksAndShares() {
		start();
		QuiVentur.infoTab.select();
		idle();
		TextView about = (TextView) activity.findViewById(R.id.about);
		// The about text must hold the localized version label followed by the version number this
		// test fixes.
		assertTrue(about.getText().toString().contains(activity.getString(R.string.version) + " 1.0"));

		// Each click is read back with next() at once; an unread intent would shift every later
		// assertion by one.
		about.performClick();
		Intent company = next();
		assertEquals(postView.class.getName(), company.getComponent().getClassName());
		// postView gets its page address in the "mail" extra, here already expanded to a full URL.
		assertEquals("http://www.example.com", company.getStringExtra("mail"));

		activity.findViewById(R.id.confi).performClick();
		assertTrue(next().getStringExtra("mail").endsWith("/privacy-policy"));

		activity.findViewById(R.id.another_product).performClick();
		Intent market = next();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(activity.getString(R.string.anotherProductLink), market.getDataString());
		activity.findViewById(R.id.another_product_next).performClick();
		assertEquals(activity.getString(R.string.newProductLink), next().getDataString());

		activity.findViewById(R.id.share).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT; its text must end with this
		// package's details query.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.pelnolix"));
	}

	/**
	 * Sets up postView with only the address extra. Without dontAdd, the address rules checked in
	 * webPageAddressRules apply.
	 */
	private static postView openPage(String address) {
		Intent intent = new Intent().putExtra("mail", address);
		return Robolectric.buildActivity(postView.class, intent).setup().get();
	}

	/**
	 * The URL last handed to the page's WebView, as the shadow records it.
	 */
	private static String loaded(postView page) {
		return shadowOf((WebView) page.findViewById(R.id.WView)).getLastLoadedUrl();
	}

	@Test
	public void webPageLoadsGoesBackAndLeavesOnTwoBacks() {
		postView page = openPage("example.com");
		WebView web = (WebView) page.findViewById(R.id.WView);
		assertEquals("http://www.example.com", loaded(page));
		// With a second page loaded and the shadow told it can go back, the first back key must go
		// back inside the WebView, once, rather than leave.
		web.loadUrl("http://www.example.com/next");
		shadowOf(web).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// With no history left, one back press only shows the twoClicks toast, and the next one
		// finishes the page.
		shadowOf(web).setCanGoBack(false);

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LinearLayout toastView = (LinearLayout) ShadowToast.getLatestToast().getView();
		assertEquals(page.getString(R.string.twoClicks), ((TextView) toastView.getChildAt(0)).getText().toString());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void webPageAddressRules() {
		// A bare name must gain a scheme, a www prefix and a .com ending. A name with its own
		// domain and path keeps them, and a complete URL passes unchanged.
		assertEquals("http://www.site.com", loaded(openPage("site")));
		assertEquals("http://www.site.ru/page", loaded(openPage("site.ru/page")));
		assertEquals("http://www.site.com/a", loaded(openPage("http://www.site.com/a")));
		// With dontAdd true the address is loaded exactly as given, scheme and host included.
		Intent exact = new Intent().putExtra("mail", "https://site.org").putExtra("dontAdd", true);
		postView page = Robolectric.buildActivity(postView.class, exact).setup().get();
		assertEquals("https://site.org", loaded(page));
	}

	@Test
	public void backMovesLeftThenEndsCountingExits() throws Exception {
		start();
		// The counter file is deleted first, so the exit below writes a fresh count of "1".
		new File(activity.getFilesDir(), statData.FILENAME).delete();
		QuiVentur.infoTab.select();
		idle();
		// infoTab is page 1. The first back press moves the pager to page 0 without finishing, and
		// only the second finishes the activity.
		assertEquals(1, QuiVentur.tabsViewPager.getCurrentItem());
		activity.onBackPressed();
		assertEquals(0, QuiVentur.tabsViewPager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("1", readCounter());
	}

	private String readCounter() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), statData.FILENAME).toPath()));
	}

	/**
	 * Deletes the counter file and rewrites it with stored, or leaves it absent when stored is
	 * null. Then it invokes getSetNumber(set) and unboxes its Byte result.
	 */
	private byte getSetNumber(String stored, String set) throws Exception {
		File file = new File(activity.getFilesDir(), statData.FILENAME);
		file.delete();
		if (stored != null)
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(stored.getBytes());
			}
		Method method = QuiVentur.class.getDeclaredMethod("getSetNumber", String.class);
		method.setAccessible(true);
		return (Byte) method.invoke(activity, set);
	}

	@Test
	public void exitCounterCases() throws Exception {
		start();
		// Expected cases: no file gives 1 and writes "1"; "5\n" gives 5 and writes "6"; empty and
		// non-numeric content give -1 and write "1" and "0"; set "-1" gives -1 and stores it;
		// "127" gives 127 while the file then holds "128".
		assertEquals(1, getSetNumber(null, null));
		assertEquals("1", readCounter());
		assertEquals(5, getSetNumber("5\n", null));
		assertEquals("6", readCounter());
		assertEquals(-1, getSetNumber("", null));
		assertEquals("1", readCounter());
		assertEquals(-1, getSetNumber("x", null));
		assertEquals("0", readCounter());
		assertEquals(-1, getSetNumber("7", "-1"));
		assertEquals("-1", readCounter());
		assertEquals(127, getSetNumber("127", null));
		assertEquals("128", readCounter());
	}
}
