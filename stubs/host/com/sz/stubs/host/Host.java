package com.sz.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * The host's part of running the app under Robolectric: what the Android system does for it. It
 * starts the manifest's launcher activity, starts each activity and service the app asks for and
 * keeps the activities' back stack, delivers results to the activity that asked for them, lets
 * bindService hand out the app's bound services (unbindService calls no onServiceDisconnected),
 * and lets the main looper run while the app's own threads work in real time. It holds no app
 * logic. The start command (AppHost) and the job tests use it.
 */
public class Host {

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		Intent newIntent;	// a launch of this singleTask activity, handed to it when it shows again
		final List<Object[]> results = new ArrayList<Object[]>();	// {requestCode, resultCode, data} held while covered

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/** The app's process ending: the app called System.exit, which the host turns into this. */
	public static class AppExit extends SecurityException {
		AppExit(int status) {
			super("app exited with " + status);
		}
	}

	static {
		// The app ends its process with System.exit; in the host that ends the app, not the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getClassName().startsWith("com.sz.") && !e.getClassName().startsWith("com.sz.stubs.")) {
						exitCalled = true;
						throw new AppExit(status);
					}
			}
		});
	}

	/** True once the app has ended its process (also where the app catches the host's AppExit). */
	public boolean exited;
	private static volatile boolean exitCalled;

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Deque<Entry> stack = new ArrayDeque<Entry>();

	/** The phone the host stands for has Bluetooth LE, and mounted external storage with room (2 GB free). */
	public Host() {
		exitCalled = false;
		// unbindService leaves the connection's callbacks alone: onServiceDisconnected is for a service's process dying.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000000, 500000, 500000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
	}

	/** Makes the app's bound services bindable, then starts the launcher activity. */
	@SafeVarargs
	public final Activity launch(Class<? extends Service>... boundServices) {
		for (Class<? extends Service> service : boundServices)
			bindable(service);
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
	}

	/** Creates the service once and lets bindService hand out its binder, as the system would. */
	public <T extends Service> T bindable(Class<T> service) {
		Intent intent = new Intent(app, service);
		T instance = service(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), instance.onBind(intent));
		return instance;
	}

	/** The service of that class, created when the app first started or bound it. */
	public <T extends Service> T service(Class<T> service) {
		return service(new Intent(app, service));
	}

	/**
	 * Shows the activity the intent names on top of the one shown, which is paused and stopped. An
	 * activity whose manifest launch mode is singleTask and that is on the stack already is not made
	 * again: the activities above it finish, and it gets the intent in onNewIntent as it shows.
	 */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
				for (Entry e : stack)
					if (e.controller.get().getClass() == cls && !e.controller.get().isFinishing()) {
						if (e == stack.peek())
							e.controller.newIntent(intent);
						else
							e.newIntent = intent;
						for (Entry above : stack) {
							if (above == e)
								break;
							above.controller.get().finish();
						}
						return current();
					}
			Entry top = stack.peek();
			if (top != null && !top.controller.get().isFinishing())
				top.controller.pause().stop();
			stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode));
			return current();
		} catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity shown. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Presses Back on the activity shown. */
	public Activity back() {
		current().onBackPressed();
		return run(100);
	}

	/**
	 * Lets the app run for about the given real time: the main looper runs its due messages and its
	 * clock follows the real one; services the app started get their start commands, an activity
	 * the app started in its own package is shown, and a finished activity goes, its result to the
	 * one below. Returns the activity shown at the end.
	 */
	public Activity run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
		return current();
	}

	/** Runs until the activity shown is of the given class, or the time is up. */
	public Activity runUntil(final Class<? extends Activity> cls, long millis) {
		runUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return cls.isInstance(current());
			}
		}, millis);
		return current();
	}

	/** Runs until the condition holds, or the time is up; returns whether it holds. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		step();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			step();
		return condition.getAsBoolean();
	}

	private void step() {
		exited |= exitCalled;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent;
		while ((intent = shadowApp.getNextStartedService()) != null) {
			if (ours(intent))
				service(intent).onStartCommand(intent, 0, 1);
		}
		while ((intent = shadowApp.peekNextStartedActivity()) != null && ours(intent)) {
			shadowApp.getNextStartedActivity();
			int requestCode = -1;
			ShadowActivity.IntentForResult forResult = current() == null ? null : shadowOf(current()).peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent == intent) {
				shadowOf(current()).getNextStartedActivityForResult();
				requestCode = forResult.requestCode;
			}
			start(intent, requestCode);
		}
		// A finished activity under the one shown goes too; its result waits until the one below shows.
		for (Iterator<Entry> it = stack.iterator(); it.hasNext();) {
			Entry e = it.next();
			if (e != stack.peek() && e.controller.get().isFinishing() && it.hasNext()) {
				Entry below = it.next();
				ShadowActivity finished = shadowOf(e.controller.get());
				if (e.requestCode >= 0)
					below.results.add(new Object[] { e.requestCode, finished.getResultCode(), finished.getResultIntent() });
				stack.remove(e);
				destroy(e.controller);
				break;
			}
		}
		while (!stack.isEmpty() && current().isFinishing()) {
			Entry done = stack.pop();
			ShadowActivity finished = shadowOf(done.controller.get());
			destroy(done.controller);
			if (stack.isEmpty())
				break;
			if (stack.peek().newIntent != null)
				stack.peek().controller.newIntent(stack.peek().newIntent);
			stack.peek().newIntent = null;
			if (done.requestCode >= 0)
				stack.peek().results.add(new Object[] { done.requestCode, finished.getResultCode(), finished.getResultIntent() });
			for (Object[] r : stack.peek().results)
				shadowOf(current()).callOnActivityResult((Integer) r[0], (Integer) r[1], (Intent) r[2]);
			stack.peek().results.clear();
			if (!current().isFinishing())
				stack.peek().controller.restart().resume();
		}
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private boolean ours(Intent intent) {
		return intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName());
	}

	@SuppressWarnings("unchecked")
	private <T extends Service> T service(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<T>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
		}
		return (T) controller.get();
	}

	/** The system ends the service (as when it needs the memory); a later start makes it anew. */
	public void kill(Class<? extends Service> service) {
		destroy(services.remove(service.getName()));
	}

	/** Ends the app as the system does: its activities, top first, then its services. */
	public void close() {
		while (!stack.isEmpty())
			destroy(stack.pop().controller);
		for (ServiceController<? extends Service> service : services.values())
			destroy(service);
		services.clear();
		// Service starts not yet delivered end with the app, as its process does; its own threads
		// can't be killed, so they get a while to see that the app has ended and stop.
		while (shadowOf(app).getNextStartedService() != null)
			;
		long end = System.currentTimeMillis() + 5000;
		while (appThreadRunning() && System.currentTimeMillis() < end)
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread())
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().startsWith("com.sz.") && !e.getClassName().startsWith("com.sz.stubs."))
						return true;
		return false;
	}

	private void destroy(ActivityController<? extends Activity> controller) {
		try {
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		} catch (AppExit e) {
			exited = true;
		}
	}

	private void destroy(ServiceController<? extends Service> controller) {
		try {
			controller.destroy();
		} catch (AppExit e) {
			exited = true;
		}
	}

	/** Answers an activity the app started outside its package (a system screen) with a result. */
	public void answer(int resultCode, Intent data) {
		ShadowActivity.IntentForResult asked = shadowOf(current()).getNextStartedActivityForResult();
		// Off the started list before the result, which may start the app's next activity.
		shadowOf(app).getNextStartedActivity();
		shadowOf(current()).receiveResult(asked.intent, resultCode, data);
	}

	/** Writes a picture of the activity's window, as the screen shows it, to the file. */
	public void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The window is drawn at the clock's time, as the system draws a frame (views' animations at their step now).
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
