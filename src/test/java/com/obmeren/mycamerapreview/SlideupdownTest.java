/*
 * Robolectric tests that drive the Slideupdown screen the way the capture step does and check what
 * it shows, saves and starts. The open helper writes a 60x40 capture to Asw/screeshot.png, starts
 * the screen with the int extra "flag", and waits until its background work has delivered a result
 * on the main thread. The choose helper then taps Yes and picks a row in the format list of the
 * screen's dialog d. The tests check the rotation, the autosave, the alert, each save format, the
 * No path and the failure path.
 */
package com.obmeren.mycamerapreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideupdownTest {
	/**
	 * Matches six two-digit groups such as "01-02-03 04-05-06", the timestamp part of saved file
	 * names.
	 */
	static final String STAMP = "\\d\\d-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d";

	static File asw() {
		return new File(Environment.getExternalStorageDirectory(), "Asw");
	}

	/**
	 * Writes a 60x40 blue capture with a red top-left corner (unless write is false), opens the
	 * screen with the flag as the capture step does, and waits for its background work.
	 */
	static Slideupdown open(int flag, boolean write) throws Exception {
		// The folder must exist before the capture is written, and also for tests that write no
		// capture at all.
		asw().mkdirs();
		if (write) {
			Bitmap capture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			capture.eraseColor(Color.BLUE);
			// Paints a 10x10 red square at the top-left: x is i%10 and y is i/10, so i=57 paints
			// (7,5).
			for (int i = 0; i < 100; i++) {
				capture.setPixel(i % 10, i / 10, Color.RED);
			}
			try (FileOutputStream out = new FileOutputStream(new File(asw(), "screeshot.png"))) {
				capture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Slideupdown.class).putExtra("flag", flag);
		Slideupdown activity = Robolectric.buildActivity(Slideupdown.class, intent).setup().get();
		// The serial executor runs this only after the screen's task has posted its result.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The 30-second bound makes a stuck task fail the test instead of hanging it.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Runs whatever the background task posted to the main looper, so its result is applied
		// before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void choose(Slideupdown activity, int position) {
		// Yes opens the format list. Rows 0 to 3 are PDF, JPG, PNG and JPEG, as the tests below
		// use them.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView formats = activity.d.findViewById(R.id.listView_project_inapp);
		// Passes the row position as the id too, with no row view.
		formats.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap shown(Slideupdown activity) {
		return ((BitmapDrawable) activity.Whole.getDrawable()).getBitmap();
	}

	/**
	 * Returns the FilesView intent so a caller can start FilesView from it.
	 */
	static Intent assertSavedAndFilesViewStarted(Slideupdown activity) {
		assertFalse(new File(asw(), "screeshot.png").exists());
		assertEquals("image saved", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilesView.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void flag1TurnsTheCapture270AutosavesItAndAsksToSave() throws Exception {
		Slideupdown activity = open(1, true);
		assertFalse(activity.pd.isShowing());
		Bitmap shown = shown(activity);
		// The 60x40 capture, turned 270 degrees, gives 40x60. The red square at x 0..9, y 0..9
		// moves to x 0..9, y 50..59, so (5,55) is red.
		assertEquals(40, shown.getWidth());
		assertEquals(60, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(5, 55));
		assertEquals(Color.BLUE, shown.getPixel(35, 5));
		assertTrue(new File(activity.filePath).getName().matches(STAMP + "\\.png"));
		// A height of 60 shows that the autosave holds the turned image, not the raw capture.
		assertEquals(60, BitmapFactory.decodeFile(activity.filePath).getHeight());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Image Saved", shadowOf(alert).getTitle());
		assertEquals("Do You Want to Save Your Image", shadowOf(alert).getMessage());
		assertEquals("Yes", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("No", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void otherFlagsTurnTheCapture90() throws Exception {
		Bitmap shown = shown(open(0, true));
		assertEquals(40, shown.getWidth());
		// Turned 90 degrees, the red square lands at x 30..39, y 0..9 instead, so (35,5) is red.
		assertEquals(Color.RED, shown.getPixel(35, 5));
		assertEquals(Color.BLUE, shown.getPixel(5, 55));
	}

	@Test
	public void optionsMenuGivesSettings() throws Exception {
		Slideupdown activity = open(1, true);
		Menu menu = new PopupMenu(activity, activity.Whole).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
		// Selecting Settings must still report the item as handled.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void saveInPdfWritesTheTurnedImageAndFilesViewListsIt() throws Exception {
		Slideupdown activity = open(1, true);
		choose(activity, 0);
		PdfReader pdf = new PdfReader(new File(asw(), "image.pdf").getPath());
		assertEquals(1, pdf.getNumberOfPages());
		PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		// Takes the first image XObject on page 1. Its size of 40x60 proves the turned image was
		// written to the PDF.
		PdfStream image = images.getAsStream(images.getKeys().iterator().next());
		assertEquals(40, image.getAsNumber(PdfName.WIDTH).intValue());
		assertEquals(60, image.getAsNumber(PdfName.HEIGHT).intValue());
		Intent started = assertSavedAndFilesViewStarted(activity);
		ListAdapter files = Robolectric.buildActivity(FilesView.class, started).setup().get().getListAdapter();
		boolean listed = false;
		// Scans every row, because the folder may also hold the timestamped autosave.
		for (int i = 0; i < files.getCount(); i++) {
			listed |= files.getItem(i).equals("image.pdf");
		}
		assertTrue(listed);
	}

	@Test
	public void saveAsJpgAndJpegWriteATimestampedJpg() throws Exception {
		// Rows 1 (JPG) and 3 (JPEG) must both write a .jpg file.
		for (int position : new int[] {1, 3}) {
			Slideupdown activity = open(1, true);
			choose(activity, position);
			assertSavedAndFilesViewStarted(activity);
			File[] jpgs = asw().listFiles((dir, name) -> name.matches(STAMP + "\\.jpg"));
			assertEquals(1, jpgs.length);
			Bitmap saved = BitmapFactory.decodeFile(jpgs[0].getPath());
			assertEquals(40, saved.getWidth());
			assertEquals(60, saved.getHeight());
			// Deleting the file keeps the check for exactly one .jpg valid on the next loop pass.
			assertTrue(jpgs[0].delete());
		}
	}

	@Test
	public void saveAsPngWritesATimestampedPng() throws Exception {
		Slideupdown activity = open(1, true);
		// Deleting the autosave means the decode below succeeds only if the save step wrote a new
		// PNG at filePath.
		assertTrue(new File(activity.filePath).delete());
		choose(activity, 2);
		assertSavedAndFilesViewStarted(activity);
		assertTrue(new File(activity.filePath).getName().matches(STAMP + "\\.png"));
		assertEquals(40, BitmapFactory.decodeFile(activity.filePath).getWidth());
	}

	@Test
	public void noDeletesTheCaptureAndTheAutosave() throws Exception {
		Slideupdown activity = open(1, true);
		File autosaved = new File(activity.filePath);
		assertTrue(autosaved.exists());
		// No must remove both the capture and the autosave.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(asw(), "screeshot.png").exists());
		assertFalse(autosaved.exists());
	}

	@Test
	public void withNoCaptureTheScreenSaysNotSavedAndAsksNothing() throws Exception {
		// With no capture written, the screen has nothing to turn or save.
		open(1, false);
		assertEquals("image not saved", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aFormatThatCannotBeWrittenSaysNotSavedAndKeepsTheScreenOpen() throws Exception {
		for (int position = 0; position < 4; position++) {
			Slideupdown activity = open(1, true);
			// A file in the folder's place makes every write into Asw/ fail.
			for (File file : asw().listFiles()) {
				assertTrue(file.delete());
			}
			// A plain file now sits where the folder was, so every format's write fails.
			assertTrue(asw().delete() && asw().createNewFile());
			choose(activity, position);
			assertEquals("image not saved", ShadowToast.getTextOfLatestToast());
			// On failure the screen stays open and starts no FilesView.
			assertFalse(activity.isFinishing());
			assertNull(shadowOf(activity).getNextStartedActivity());
			// Removes the blocking file so the next pass's open can make the folder again.
			assertTrue(asw().delete());
		}
	}

	@Test
	public void filesViewOnAMissingFolderListsNothing() {
		// This test never calls open, so it never creates the folder, and FilesView's adapter has
		// no rows.
		assertEquals(0, Robolectric.buildActivity(FilesView.class).setup().get().getListAdapter().getCount());
	}
}
