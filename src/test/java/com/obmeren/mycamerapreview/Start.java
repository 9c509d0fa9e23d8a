package com.obmeren.mycamerapreview;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (mvn test -Dtest=Start [-Dflag=1]). Robolectric hosts the screen, and this stands in
 * for the app's capture step and its camera: it leaves a capture at Asw/screeshot.png and starts
 * Slideupdown with the int extra "flag", then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Integer.getInteger gives 0 when the flag property is absent or not a number, which picks
		// the 90 turn.
		Slideupdown screen = SlideupdownTest.open(Integer.getInteger("flag", 0), true);
		Bitmap shown = SlideupdownTest.shown(screen);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Slideupdown shows the 60x40 capture turned to " + shown.getWidth() + "x"
				+ shown.getHeight() + ", autosaved as " + screen.filePath);
		// Only the latest dialog is printed.
		System.out.println(shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage() + " [Yes] [No]");
	}
}
