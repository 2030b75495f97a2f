package com.sz.stubs.band;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the smart band, the BLE device the app talks to, which can't be had here. It runs
 * on Robolectric's Bluetooth shadows: install(name) puts a device of that name on the default
 * adapter; when the app calls connectGatt it offers the band's GATT service, accepts the link and
 * answers the app's messages (the byte format written at the top of BluetoothLeService_Vidonn2)
 * from the state below, which tests set and read. Callbacks arrive on the main looper, as
 * separate turns, like a real link. Found by LE scans only with ShadowBandScan enabled.
 * The family is only the name: "X6-", "X6C-", "X6S-", "A6-", "DfuTarg", or the old band's name
 * as SelectDevActivity filters for it; every band answers every message.
 */
public class BandStandIn {

	static final UUID SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final List<BandStandIn> installed = new ArrayList<BandStandIn>();
	private static final Charset UTF8 = Charset.forName("UTF-8");

	// What the band holds. Day 6 of the week arrays is today on the band's clock.
	public final String address;
	public final BluetoothDevice device;
	public long clockOffset;								// band clock minus phone clock, ms
	public int battery = 80, rssi = -60, heartRate = 72;
	public String firmware = "V2710", hardware = "H1.0";
	public final int[][][] steps = new int[7][24][30];		// 2-minute slots
	public final int[][][] heart = new int[7][24][6];		// ten-minute bpm samples
	public final int[][] alarms = new int[8][5];			// {type, on, days, hour, minute}
	public final Map<Integer, byte[]> personal = new HashMap<Integer, byte[]>();	// item -> values
	public final List<Integer> notices = new ArrayList<Integer>();
	public int[] notificationHead;							// {event, category}
	public String[] notification;							// {title, text, app label}
	public int restarts, pairCodeShown;
	public boolean upgradeMode, inRange = true;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Object app = RuntimeEnvironment.getApplication();
	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic notify;
	private boolean notifying;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	/** A band with this name at a fresh address; Bluetooth is switched on. */
	public static BandStandIn install(String name) {
		synchronized (installed) {
			for (int i = installed.size() - 1; i >= 0; i--)
				if (installed.get(i).app != RuntimeEnvironment.getApplication())
					installed.remove(i);
			BandStandIn band = new BandStandIn(name, String.format("C0:FF:EE:00:00:%02X", installed.size() + 1));
			installed.add(band);
			return band;
		}
	}

	static List<BandStandIn> installed() {
		synchronized (installed) {
			return new ArrayList<BandStandIn>(installed);
		}
	}

	private BandStandIn(String name, String address) {
		this.address = address;
		// A slot never set is the app's own default alarm: type 1, off, no days, 07:00.
		for (int[] alarm : alarms) {
			alarm[0] = 1;
			alarm[3] = 7;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
		shadowDevice.setName(name);
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				attach(gatt);
			}
		});
	}

	public String name() {
		return device.getName();
	}

	/** The link is lost (the band walks out of range); nothing connects until comeBack(). */
	public void dropLink() {
		inRange = false;
		disconnect();
	}

	public void comeBack() {
		inRange = true;
	}

	public Calendar clock() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return c;
	}

	public int stepsOn(int day, int hour) {
		int sum = 0;
		for (int s : steps[day][hour])
			sum += s;
		return sum;
	}

	public int stepsToday() {
		int sum = 0;
		for (int h = 0; h < 24; h++)
			sum += stepsOn(6, h);
		return sum;
	}

	/*************************************** GATT ***************************************/

	private void attach(final BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		final BluetoothGattCharacteristic newNotify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		newNotify.addDescriptor(new BluetoothGattDescriptor(CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(newNotify);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(newNotify);
		final BluetoothGattCallback callback = shadowGatt.getGattCallback();
		// Sits between the shadow and the app: sees what the app writes, delays every callback.
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
				deliver(g, new Runnable() {
					public void run() {
						callback.onConnectionStateChange(g, status, state);
					}
				});
			}

			@Override
			public void onServicesDiscovered(final BluetoothGatt g, final int status) {
				deliver(g, new Runnable() {
					public void run() {
						callback.onServicesDiscovered(g, status);
					}
				});
			}

			@Override
			public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				deliver(g, new Runnable() {
					public void run() {
						callback.onDescriptorWrite(g, d, status);
					}
				});
			}

			@Override
			public void onReadRemoteRssi(final BluetoothGatt g, int ignored, final int status) {
				deliver(g, new Runnable() {
					public void run() {
						callback.onReadRemoteRssi(g, rssi, status);
					}
				});
			}

			@Override
			public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
				byte[] frame = c.getValue().clone();
				deliver(g, new Runnable() {
					public void run() {
						callback.onCharacteristicWrite(g, c, status);
					}
				});
				receive(frame);
			}
		});
		main.post(new Runnable() {
			public void run() {
				if (inRange && !shadowGatt.isClosed()) {
					gatt = newGatt;
					appCallback = callback;
					notify = newNotify;
					notifying = false;
					shadowGatt.notifyConnection(address);
				}
			}
		});
	}

	// A closed link gets no more callbacks, as on a phone.
	private void deliver(final BluetoothGatt g, final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!((ShadowBluetoothGatt) Shadow.extract(g)).isClosed())
					r.run();
			}
		});
	}

	private void disconnect() {
		if (gatt != null) {
			((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
			gatt = null;
		}
	}

	private void receive(byte[] f) {
		if (f[1] == 0)
			received.reset();
		received.write(f, 3, f.length - 3);
		if ((f[1] & 0xFF) == (f[2] & 0xFF) - 1 && !upgradeMode)
			answer(f[0], received.toByteArray());
	}

	// Sends one answer message as notification frames of 17 payload bytes.
	private void reply(int code, byte[] payload) {
		final BluetoothGatt g = gatt;
		if (g == null || !notifying)
			return;
		int count = Math.max(1, (payload.length + 16) / 17);
		for (int i = 0; i < count; i++) {
			int n = Math.min(17, payload.length - i * 17);
			final byte[] f = new byte[3 + n];
			f[0] = (byte) (code | 0x80);
			f[1] = (byte) i;
			f[2] = (byte) count;
			System.arraycopy(payload, i * 17, f, 3, n);
			final BluetoothGattCallback callback = appCallback;
			final BluetoothGattCharacteristic c = notify;
			deliver(g, new Runnable() {
				public void run() {
					c.setValue(f);
					callback.onCharacteristicChanged(g, c, f);
				}
			});
		}
	}

	private void reply(int code, int... values) {
		byte[] p = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			p[i] = (byte) values[i];
		reply(code, p);
	}

	/*************************************** answers ***************************************/

	private void answer(int code, byte[] p) {
		int first = p.length > 0 ? p[0] : 0;
		switch (code) {
		case 0x01:
			Calendar c = Calendar.getInstance();
			c.set(2000 + p[0], p[1] - 1, p[2], p[3], p[4], p[5]);
			clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
			break;
		case 0x02:
			reply(code, clockBytes());
			return;
		case 0x03:
			int today = stepsToday();
			int distance = today * height() / 241;
			int kcal = weight() * distance / 965;
			reply(code, concat(clockBytes(), int4(today), int4(distance), int4(kcal)));
			return;
		case 0x04:
			reply(code, battery);
			return;
		case 0x05:
			byte[] a = new byte[40];
			for (int i = 0; i < 40; i++)
				a[i] = (byte) alarms[i / 5][i % 5];
			reply(code, a);
			return;
		case 0x06:
			for (int i = 0; i < (p.length - 1) / 5; i++)
				for (int j = 0; j < 5; j++)
					alarms[first + i][j] = p[1 + i * 5 + j] & 0xFF;
			break;
		case 0x07:
			for (int day = 0; day < 7; day++)
				for (int part = 0; part < 8; part++) {
					byte[] w = concat(new byte[] { (byte) day, (byte) part }, dateBytes(day));
					for (int h = part * 3; h < part * 3 + 3; h++)
						w = concat(w, int2(stepsOn(day, h)), int2(stepsOn(day, h) * height() / 241));
					reply(code, w);
				}
			return;
		case 0x09:
			byte[] map = new byte[0];
			for (int day = 0; day < 7; day++)
				map = concat(map, new byte[] { (byte) (day + 1) }, dateBytes(day));
			reply(code, map);
			return;
		case 0x0A:
			for (int day = p[0] - 1; day < 7; day++)
				for (int h = day == p[0] - 1 ? p[1] : 0; h < 24; h++) {
					byte[] d = { (byte) (day + 1), (byte) h };
					for (int s : steps[day][h])
						d = concat(d, new byte[] { (byte) (s > 0 ? 1 : 0) }, int2(s));
					reply(code, d);
				}
			return;
		case 0x0D:
			answerSegment(p[0]);
			return;
		case 0x10:
			reply(code, heartRate);
			return;
		case 0x12:
			notices.add(first);
			break;
		case 0x13:
			restarts++;
			reply(code, 0, first);
			if (first == 1) {
				upgradeMode = true;
				((ShadowBluetoothDevice) Shadow.extract(device)).setName("DfuTarg");
			}
			main.post(new Runnable() {
				public void run() {
					disconnect();
				}
			});
			return;
		case 0x14:
			pairCodeShown++;
			break;
		case 0x15:
			byte[] fw = firmware.getBytes(UTF8);
			reply(code, concat(new byte[] { (byte) fw.length }, fw, hardware.getBytes(UTF8)));
			return;
		case 0x20:
			personal.put(first, Arrays.copyOfRange(p, 1, p.length));
			break;
		case 0x30:
			notificationHead = new int[] { p[0], p[1] };
			break;
		case 0x31:
			int t = p[0], x = p[1 + t];
			notification = new String[] { new String(p, 1, t, UTF8), new String(p, 2 + t, x, UTF8),
					new String(p, 2 + t + x, p.length - 2 - t - x, UTF8) };
			break;
		default:
			return;
		}
		reply(code, 0, first);
	}

	// Segment n = band day n-1: a header, then a sport row per hour with steps and a heart row
	// per hour with samples. A 2-minute slot's steps go to its two minutes, walking if any.
	private void answerSegment(int n) {
		int day = n - 1;
		List<byte[]> rows = new ArrayList<byte[]>();
		for (int h = 0; h < 24; h++) {
			if (stepsOn(day, h) > 0) {
				byte[] r = new byte[122];
				r[0] = 1;
				r[1] = (byte) h;
				for (int k = 0; k < 30; k++) {
					int s = steps[day][h][k];
					r[2 + k * 2] = (byte) (s - s / 2);
					r[3 + k * 2] = (byte) (s / 2);
					r[62 + k * 2] = r[63 + k * 2] = (byte) (s > 0 ? 2 : 0);
				}
				rows.add(r);
			}
			int[] bpm = heart[day][h];
			if (bpm[0] + bpm[1] + bpm[2] + bpm[3] + bpm[4] + bpm[5] > 0)
				rows.add(new byte[] { 2, (byte) h, (byte) bpm[0], (byte) bpm[1], (byte) bpm[2], (byte) bpm[3],
						(byte) bpm[4], (byte) bpm[5] });
		}
		reply(0x0D, concat(new byte[] { 0, (byte) n, 7 }, dateBytes(day), new byte[] { (byte) rows.size() }));
		for (byte[] r : rows)
			reply(0x0D, r);
	}

	private int height() {
		byte[] profile = personal.get(1);
		return profile == null ? 170 : profile[0] & 0xFF;
	}

	private int weight() {
		byte[] profile = personal.get(1);
		return profile == null ? 60 : profile[1] & 0xFF;
	}

	private byte[] clockBytes() {
		Calendar c = clock();
		return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND) };
	}

	/** y-2000, M, d of band day 0..6 (6 = today). */
	private byte[] dateBytes(int day) {
		Calendar c = clock();
		c.add(Calendar.DATE, day - 6);
		return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH) };
	}

	private static byte[] int2(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}
}
