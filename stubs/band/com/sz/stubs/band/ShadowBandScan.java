package com.sz.stubs.band;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

/**
 * Part of the band stand-in (see BandStandIn): the air between the phone and the installed
 * bands. Robolectric's adapter only records LE scan callbacks; with this shadow every band in
 * range is reported to a started scan, on the main looper, until the scan is stopped.
 * Enable it with @Config(shadows = ShadowBandScan.class).
 */
@Implements(BluetoothAdapter.class)
public class ShadowBandScan extends ShadowBluetoothAdapter {

	@Implementation
	@Override
	protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
		if (!super.startLeScan(serviceUuids, callback))
			return false;
		Handler main = new Handler(Looper.getMainLooper());
		for (final BandStandIn band : BandStandIn.installed()) {
			main.post(new Runnable() {
				public void run() {
					if (band.inRange && getLeScanCallbacks().contains(callback))
						callback.onLeScan(band.device, band.rssi, new byte[0]);
				}
			});
		}
		return true;
	}
}
