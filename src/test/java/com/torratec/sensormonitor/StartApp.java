/*
 * Runs the single test below through JUnit so the Robolectric runner prepares the Android
 * environment even when started from a plain main. The test reads the activity's list adapter,
 * flattening each row's view tree into one line of text, then lays out the whole window at 480x800
 * and draws it into a bitmap saved as PNG.
 */
package com.torratec.sensormonitor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric the way Android does (the manifest's Application class, then
 * the launcher activity), prints the main screen's rows and writes a screenshot to
 * target/main-screen.png. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		int iFailures = 0;
		// Failures are collected rather than thrown, so every trace is printed before exiting.
		for (Failure failure : JUnitCore.runClasses(StartApp.class).getFailures()) {
			System.out.println(failure.getTrace());
			iFailures++;
		}
		// A non-zero exit status lets the build see a failed run.
		System.exit(iFailures == 0 ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ActivityMain activityMain = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Draining the main looper runs work posted during setup before the list is read.
		shadowOf(Looper.getMainLooper()).idle();

		View viewRoot = activityMain.getWindow().getDecorView();
		ListView listView = (ListView) activityMain.findViewById(R.id.listViewMain);
		ListAdapter adapter = listView.getAdapter();
		System.out.println("Main screen: " + adapter.getCount() + " sensors");
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			// Passing no convertView inflates a fresh row per index, so rows beyond the visible
			// area are printed too.
			collectText(adapter.getView(i, null, listView), sb);
			System.out.println("  " + sb.toString().trim());
		}

		// The measure and layout sizes match the bitmap, so the drawn screen fills it exactly.
		viewRoot.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		viewRoot.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		viewRoot.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and that directory must already exist or
		// the stream constructor throws.
		File file = new File("target/main-screen.png");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void collectText(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			// Texts "A" and "B" build "A | B | ", which trim turns into "A | B |".
			sb.append(((TextView) view).getText()).append(" | ");
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				collectText(viewGroup.getChildAt(i), sb);
			}
		}
	}
}
