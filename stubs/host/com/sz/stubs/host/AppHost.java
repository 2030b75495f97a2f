package com.sz.stubs.host;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import com.sz.stubs.band.BandStandIn;
import com.sz.stubs.band.ShadowBandScan;
import com.sz.stubs.server.AppServer;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;

/**
 * The start command: runs the app in its host, Robolectric, from the manifest's launcher activity
 * through the app's real MyAplication, with the server replacement running and a band stand-in
 * in range. It lets the app run until its screen settles, prints which activity shows, and writes
 * a picture of the screen to target/start.png. Robolectric is entered through its JUnit runner,
 * the only door it has; Start is the host's body, not a test.
 */
public class AppHost {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "start"));
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = { ShadowBandScan.class, ShadowLegacyToast.class })
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Start {
		@org.junit.Test
		public void start() throws Exception {
			AppServer.ensureRunning();
			BandStandIn.install("X6-0001");
			Host host = new Host();
			host.launch(BluetoothLeService_Vidonn2.class);
			Activity shown = host.run(3000);
			System.out.println("Showing: " + shown.getClass().getName());
			File png = new File("target/start.png");
			host.screenshot(shown, png);
			System.out.println("Screen: " + png.getAbsolutePath());
		}
	}
}
