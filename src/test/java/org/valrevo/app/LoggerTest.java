/*
 * Exercises Logger's UDP link on loopback. A socket on port 13103 plays the console and receives
 * each logged line, and packets sent to port 13105 come back to Logger as values for its callbacks
 * and as an echo. A GameDriver supplies the activity for LoggerToast and the frames that let the
 * main looper show toasts. After each test, Logger is disposed and both singletons are cleared by
 * reflection, so the next create starts anew.
 */
package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.valrevo.utils.Logger;
import org.valrevo.utils.LoggerToast;

/** Logger over UDP and LoggerToast: nothing in the game starts them; these are their public calls. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	/** Reads packets until one has the text; false after 5 s of silence. */
	private static boolean receive(DatagramSocket socket, String text) throws Exception {
		// One 512-byte packet object is reused for every receive, and a longer datagram is cut to
		// 512 bytes.
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		try {
			while (true) {
				socket.receive(packet);
				if (new String(packet.getData(), 0, packet.getLength(), "UTF-8").equals(text)) return true;
			}
		} catch (java.net.SocketTimeoutException e) {
			// Reached only when the caller's socket timeout runs out before a matching packet
			// arrives.
			return false;
		}
	}

	@Test
	public void loggerSendsLinesAndTakesValuesOverUdp() throws Exception {
		GameDriver driver = new GameDriver();
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (DatagramSocket console = new DatagramSocket(13103, loopback)) {
			console.setSoTimeout(5000);
			Logger.create(loopback.getHostAddress());
			Logger.get().setDebugToastCallback(LoggerToast.getInstance(driver.activity()));
			List<String> values = new CopyOnWriteArrayList<>();
			Logger.get().regCallback((tag, vali, valf) -> values.add(tag + " " + vali + " " + valf));

			Logger.log("Test", "hello");
			// The tag carries the id of the thread that logged, which here is the test thread.
			String line = "[Test[" + Thread.currentThread().getId() + "]] hello";
			assertTrue(receive(console, line));
			assertTrue(driver.runUntil(() -> ShadowToast.showedToast(line), 5));

			// A value from the console: handed to the callbacks and echoed back.
			byte[] value = "speed=1A=0".getBytes("UTF-8");
			console.send(new DatagramPacket(value, value.length, loopback, 13105));
			assertTrue(receive(console, "[] speed=1A=0"));
			// The echo is queued before the callbacks run, so it can come first.
			assertTrue(driver.runUntil(() -> !values.isEmpty(), 5));
			// The value text splits into the tag speed, an int read as hexadecimal 0x1A = 26, and
			// the float 0.0.
			assertEquals("[speed 26 0.0]", values.toString());
		}
	}

	@Test
	public void loggerWhosePortIsTakenThrowsNothing() throws Exception {
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		// Holding port 13105 makes Logger's own bind fail. Any exception thrown on a background
		// thread during the 500 ms wait lands in the replaced default handler.
		try (DatagramSocket taken = new DatagramSocket(13105)) {
			Logger.create(InetAddress.getLoopbackAddress().getHostAddress());
			Thread.sleep(500);
			assertTrue(uncaught.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@After
	public void reset() throws Exception {
		if (Logger.get() != null) Logger.get().dispose();
		for (Class<?> type : new Class<?>[] {Logger.class, LoggerToast.class}) {
			java.lang.reflect.Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
