package com.lorbedex.oos.pos;

import com.lorbedex.oos.pos.app.base.BootstrapConfiguration;
import com.lorbedex.oos.pos.app.base.PosApplication;
import com.lorbedex.oos.pos.app.base.TaskListener;
import com.lorbedex.oos.pos.app.setup.OpenPosActivity;
import com.lorbedex.oos.pos.app.setup.SplashActivity;
import com.lorbedex.oos.pos.app.setup.UpdatePairingDataTask;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.portal.PortalServer;

/**
 * Shared test support. Every Robolectric test gets its own back-office stand-in: PortalPlugin
 * (registered in META-INF/services) starts it before the application is created, on a free
 * loopback port with a fresh store folder and a copy of stubs/data/portal (portalData(), editable
 * by the test), and sets pos.portal.uri; the next test's start stops it and clears the setting.
 */
public final class PosTestSupport {

	/** Pairing keys (tenant 4711 + pairing code) of POS 1 (counter mode) and POS 2 (restaurant mode) in stubs/data/portal. */
	public static final String COUNTER_KEY = "47111234";
	public static final String RESTAURANT_KEY = "47115678";

	/** The pos.portal.uri value this class set last (a system property, as each SDK sandbox has its own statics). */
	private static final String OWN_PORTAL_PROPERTY = "pos.test.portal.uri";

	private static PortalServer portal;
	private static File storeDirectory;

	private PosTestSupport() {
	}

	/**
	 * Robolectric calls this before it creates the application of each test. It gives the device
	 * the ANDROID_ID every real device has (Robolectric has none) and, unless pos.portal.uri was
	 * set from outside (e.g. the Launcher pointed at a running stand-in), starts the stand-in.
	 */
	public static class PortalPlugin implements TestEnvironmentLifecyclePlugin {
		@Override
		public void onSetupApplicationState() {
			Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5e1f00d0c0ffee42");
			// Each test is a new app process, so ACRA starts uninitialised (it ignores a second init).
			ReflectionHelpers.setStaticField(org.acra.ACRA.class, "mApplication", null);
			// A dialog left open by the test before would block this one's (one dialog at a time).
			com.lorbedex.oos.pos.app.base.PosDialogFragment.clearCurrentDialog();
			stopCustomerDisplayServer();
			String uri = System.getProperty(BootstrapConfiguration.PORTAL_URI_PROPERTY);
			if (uri == null || uri.equals(System.getProperty(OWN_PORTAL_PROPERTY))) {
				try {
					startPortal();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Starts a fresh stand-in (stopping the one before) and points the app at it. */
	public static synchronized PortalServer startPortal() throws IOException {
		stopPortal();
		storeDirectory = Files.createTempDirectory("portal-store").toFile();
		Path data = new File(storeDirectory, "shop").toPath();
		Files.createDirectories(data);
		try (Stream<Path> files = Files.list(new File("stubs/data/portal").toPath())) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, data.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		portal = new PortalServer(data.toFile(), new File(storeDirectory, "received"));
		portal.start(0);
		System.setProperty(BootstrapConfiguration.PORTAL_URI_PROPERTY, "http://127.0.0.1:" + portal.getPort());
		System.setProperty(OWN_PORTAL_PROPERTY, System.getProperty(BootstrapConfiguration.PORTAL_URI_PROPERTY));
		return portal;
	}

	/** The stand-in of the running test. */
	public static PortalServer portal() {
		return portal;
	}

	/** The test's own copy of the shop data the stand-in serves (read on every request). */
	public static File portalData() {
		return new File(storeDirectory, "shop");
	}

	/** Stops the stand-in (the app then finds no back office), deletes its folder, clears the setting. */
	public static synchronized void stopPortal() throws IOException {
		System.clearProperty(BootstrapConfiguration.PORTAL_URI_PROPERTY);
		if (portal != null) {
			portal.stop();
			portal = null;
			try (Stream<Path> files = Files.walk(storeDirectory.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Pairs the device as PairingActivity does (UpdatePairingDataTask); fails on an error. */
	public static void pair(String key) {
		AtomicReference<Object> outcome = new AtomicReference<>();
		UpdatePairingDataTask task = new UpdatePairingDataTask(PosApplication.getInstance(), key, "Test device");
		task.setTaskListener(new TaskListener<Void>() {
			@Override
			public void onSuccess(Void result) {
				outcome.set(Boolean.TRUE);
			}

			@Override
			public void onError(Exception e) {
				outcome.set(e);
			}
		});
		task.execute();
		waitFor(() -> outcome.get() != null);
		if (outcome.get() instanceof Exception) {
			throw new AssertionError("pairing failed", (Exception) outcome.get());
		}
	}

	/**
	 * Opens the shift through the portal as a user does on OpenPosActivity (its commit button runs
	 * RemoteOpenPosTask), then tells the application as SplashActivity does on the result.
	 */
	public static void openShift() {
		ActivityController<OpenPosActivity> controller = Robolectric.buildActivity(OpenPosActivity.class).setup();
		OpenPosActivity open = controller.get();
		open.findViewById(R.id.open_pos_commit).performClick();
		// The commit button is disabled while the task runs and enabled again when it failed.
		waitFor(() -> open.isFinishing() || open.findViewById(R.id.open_pos_commit).isEnabled(), 60000);
		if (!open.isFinishing() || Shadows.shadowOf(open).getResultCode() != Activity.RESULT_OK) {
			throw new AssertionError("opening failed");
		}
		controller.destroy();
		PosApplication.getInstance().onPosOpened();
	}

	/**
	 * Starts the app from its launcher (SplashActivity) as a user who allows the permissions it
	 * asks for, and returns the screen it leads to once Splash has finished (sale screen or table
	 * plan on a paired device with an open shift), or SplashActivity itself while it waits
	 * (unpaired, asking for a USB permission).
	 */
	public static Activity startApp() {
		Shadows.shadowOf(PosApplication.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.POST_NOTIFICATIONS);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		if (!splash.isFinishing() || next == null) {
			return splash;
		}
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The object of the given type that owner holds in a field, e.g. field(activity,
	 * ConfigManager.class) for the app's own ConfigManager (Dagger 1 hands out only entry points).
	 */
	public static <T> T field(Object owner, Class<T> type) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == type) {
					try {
						f.setAccessible(true);
						return type.cast(f.get(owner));
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + owner.getClass());
	}

	/** Runs the main looper and lets background threads work until the condition holds (30 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		waitFor(condition, 30000);
	}

	public static void waitFor(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met within " + timeoutMillis + " ms");
				}
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** a printer stand-in on a free port; the shop data's printer/drawer URIs tcp://127.0.0.1:shippedPort (19100 bill printer + drawer, 19101 kitchen) point at it. Call before pair. */
	public static stubs.printer.PrinterServer startPrinter(int shippedPort) throws IOException {
		stubs.printer.PrinterServer printer = new stubs.printer.PrinterServer(new File(storeDirectory, "printer-" + shippedPort + ".bin"));
		printer.start(0);
		for (File file : portalData().listFiles((dir, name) -> name.startsWith("deviceConfig"))) {
			String text = new String(Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
			Files.write(file.toPath(), text.replace("tcp://127.0.0.1:" + shippedPort + "\"", "tcp://127.0.0.1:" + printer.getPort() + "\"").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		return printer;
	}

	/** A printer stand-in for the bill printer's shipped port, started before each test and stopped after it. */
	public static class BillPrinter extends org.junit.rules.ExternalResource {
		public stubs.printer.PrinterServer server;

		@Override
		protected void before() throws IOException {
			server = startPrinter(19100);
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** edits the "deviceConfig" object of every device file in the shop data (specialParams, pos.posEngineConfig ...). Call before pair. */
	public static void editDeviceConfig(java.util.function.Consumer<com.google.gson.JsonObject> edit) throws IOException {
		for (File file : portalData().listFiles((dir, name) -> name.startsWith("deviceConfig"))) {
			com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
			edit.accept(json.getAsJsonObject("deviceConfig"));
			Files.write(file.toPath(), json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	/** on the sale screen, taps the menu buttons with these labels, then Pay; returns the payment screen it opens. */
	public static com.lorbedex.oos.pos.app.payment.PaymentActivity sellAndPay(Activity sale, String... labels) {
		for (String label : labels) {
			android.view.View button = findText(sale.findViewById(com.lorbedex.oos.pos.R.id.screen_menu_fragment), label);
			while (button != null && !button.hasOnClickListeners()) {
				button = (android.view.View) button.getParent();
			}
			if (button == null) {
				throw new AssertionError("no sale button " + label);
			}
			button.performClick();
			waitFor(() -> true);
		}
		sale.findViewById(com.lorbedex.oos.pos.R.id.pay_button).performClick();
		waitFor(() -> Shadows.shadowOf(sale).peekNextStartedActivity() != null);
		// as on a device: the sale screen pauses, the payment screen comes up, then the sale screen stops
		android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(sale);
		com.lorbedex.oos.pos.app.payment.PaymentActivity payment = Robolectric.buildActivity(com.lorbedex.oos.pos.app.payment.PaymentActivity.class,
				Shadows.shadowOf(sale).getNextStartedActivity()).setup().get();
		instrumentation.callActivityOnStop(sale);
		ShadowLooper.idleMainLooper();
		return payment;
	}

	/** the visible view that shows this text, or null. */
	public static android.view.View findText(android.view.View view, String text) {
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return null;
		}
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** an OPI card terminal stand-in (logged in, approving up to limit) that the shop data's device configurations point at. Call before pair. */
	public static stubs.opi.OpiTerminal startCardTerminal(String limit) throws IOException {
		int devicePort;
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			devicePort = free.getLocalPort();
		}
		stubs.opi.OpiTerminal terminal = new stubs.opi.OpiTerminal(new java.math.BigDecimal(limit), devicePort, "T1");
		terminal.setLoggedIn(true);
		terminal.start(0);
		editDeviceConfig(c -> {
			c.getAsJsonObject("pos").getAsJsonObject("posEngineConfig").addProperty("cardPaymentType", "OPI");
			c.getAsJsonObject("pos").getAsJsonObject("posEngineConfig").addProperty("cardPaymentConfig", terminal.getConfig());
		});
		return terminal;
	}

	/**
	 * each test is a new process, so the customer display's event server that an earlier test's app started
	 * (PosEventRetrievalServer, on its fixed port 36524, with nothing that stops it) ends here: its loop flag is cleared
	 * and a connection wakes its accept. Its SumUp status (a static) goes with the process too.
	 */
	public static void stopCustomerDisplayServer() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getClass().getName().equals("com.lorbedex.oos.pos.app.display.PosEventRetrievalServer")) {
				ReflectionHelpers.setField(thread, "running", false);
				ReflectionHelpers.setStaticField(thread.getClass(), "lastSumupStatus", null);
				try {
					new java.net.Socket("127.0.0.1", 36524).close();
					thread.join(10000);
				} catch (IOException | InterruptedException e) {
					// not listening (its port was taken): it has ended already
				}
			}
		}
	}
}
