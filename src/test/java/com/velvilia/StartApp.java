/*
 * Starts the app as a launcher would and takes pictures of its screens, driving everything from
 * the test thread. The server address is set first. The launcher activity is then resolved from
 * the manifest and brought up, and the main looper is drained before each picture so that posted
 * work has run. The optional login types into three fields, clicks, and polls until another
 * activity is started, which is then brought up in turn. The native graphics mode gives the
 * drawing real pixels.
 */
package com.velvilia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.velvilia.act.R;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.OrderServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. Robolectric creates the manifest's launcher
 * activity against the ordering server named by -Dserver.url (else the stand-in is started here)
 * and a picture of the screen is written to target/login.png; with -Dlogin=user,password,mobile
 * it logs in as the user would and writes the home page's picture to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		String url = System.getProperty("server.url");
		// A port of 0 lets the server pick a free one, which port() then reports.
		if (url == null) {
			url = "http://127.0.0.1:" + OrderServer.start(0).port() + "/app";
		}
		HttpUtils.url = url;
		// the app's data folder, which a device makes at install
		new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume. The idle that follows runs
		// what those steps posted to the main looper.
		Activity act = Robolectric.buildActivity(cls, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		picture(act, "target/login.png");
		String login = System.getProperty("login");
		if (login != null) {
			// the user's part, when asked for: -Dlogin=user,password,mobile, then the home page's picture
			String[] f = login.split(",");
			((EditText) act.findViewById(R.login.uid)).setText(f[0]);
			((EditText) act.findViewById(R.login.pwd)).setText(f[1]);
			((EditText) act.findViewById(R.id.EditText01)).setText(f[2]);
			act.findViewById(R.login.bntlogin).performClick();
			Intent next = null;
			// Each round sleeps 25 ms so other threads can advance, then runs what they posted to
			// the main looper. 400 rounds bound the wait to about 10 seconds.
			for (int i = 0; i < 400 && next == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(act).getNextStartedActivity();
			}
			Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// Waits, with the same bound, until has_order appears in SystemUtils.marketInfo. Once
			// the rounds run out, the picture is taken either way.
			for (int i = 0; i < 400 && SystemUtils.marketInfo.get("has_order") == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			picture(home, "target/home.png");
		}
	}

	private static void picture(Activity act, String file) throws Exception {
		View root = act.getWindow().getDecorView();
		// The fixed 480 × 800 size keeps the picture independent of the emulated screen. Measure
		// and layout have to come before draw, or the views have no size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The target folder must already exist, or FileOutputStream throws. PNG is lossless, so
		// the quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
