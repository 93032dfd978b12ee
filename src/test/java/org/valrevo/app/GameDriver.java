package org.valrevo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.ui.Menu;

/**
 * Runs AndroidLauncher under Robolectric on the test thread, making the renderer calls a device's GL
 * thread would make. Every frame hands the game a 1/60 s delta and moves Robolectric's clock as much, however
 * fast it really runs.
 */
public class GameDriver {
	public static final int Width = 1080;
	public static final int Height = 1920;
	public static final int Fps = 60;
	private static final long FrameNanos = 1000000000L / Fps;

	private final ActivityController<AndroidLauncher> m_controller;
	private final AndroidGraphics m_graphics;
	// Only glGetString (the version picks AndroidGL20) and glViewport are asked of it.
	private final GL10 m_gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
	private final Field m_lastFrameTime;
	private final long m_clockStart;
	private long m_frames = 0;

	public GameDriver() throws Exception {
		// Audio stand-in: Robolectric's MediaPlayer takes every sound file as an hour-long clip, ready at once. Its
		// looping doubles the pending playback events at each loop, so short looping music floods the main looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
		// Each driver is a fresh install in a fresh process: singletons an earlier game of this JVM left are dropped.
		setStatic(Customization.class, "instance");
		setStatic(RemoteSettings.class, "m_instance");
		// The cached level index (-1 = not read from the saves yet).
		Field levelIndex = org.valrevo.app.idlesurvival.game.Const.class.getDeclaredField("m_levelIndex");
		levelIndex.setAccessible(true);
		levelIndex.setInt(null, -1);
		// The remote config is fetched from this machine only: a test's ConfigServer, else a closed port (the fetch fails).
		if (System.getProperty("RemoteSettingsUrl") == null)
			System.setProperty("RemoteSettingsUrl", "http://127.0.0.1:1/config.txt");
		// The A/B variant comes from the clock at the first launch; unless the test stored one, it is 1 (progress lock on).
		if (!prefs().contains(prefName("variant_version_v2")))
			pref("variant_version_v2", 1);
		m_controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		m_graphics = (AndroidGraphics) m_controller.get().getGraphics();
		m_lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
		m_lastFrameTime.setAccessible(true);
		m_graphics.onSurfaceCreated(m_gl, new EGLConfig() {});
		// Calls create() and the first resize().
		m_graphics.onSurfaceChanged(m_gl, Width, Height);
		m_clockStart = SystemClock.uptimeMillis();
	}

	public AndroidLauncher activity() {
		return m_controller.get();
	}

	public void frames(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			m_lastFrameTime.setLong(m_graphics, System.nanoTime() - FrameNanos);
			m_graphics.onDrawFrame(m_gl);
			// Robolectric's clock keeps pace with the frames, whole milliseconds at a time.
			m_frames++;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, m_clockStart + m_frames * 1000 / Fps - SystemClock.uptimeMillis())));
		}
	}

	/** Runs frames until the condition holds or the given seconds of game time pass; returns the condition. */
	public boolean runUntil(BooleanSupplier condition, float seconds) throws Exception {
		for (int i = (int) (seconds * Fps); i > 0 && !condition.getAsBoolean(); i--)
			frames(1);
		return condition.getAsBoolean();
	}

	private void touch(int action, long downTime, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		m_graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Screen coordinates, origin top left, as libGDX input reports them. */
	public void tap(float x, float y) throws Exception {
		long downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, downTime, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, downTime, x, y);
		frames(1);
	}

	/** Taps the middle of an actor of the menu's stage, where a player's finger would. */
	public void tap(Actor actor) throws Exception {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		((Stage) field(menu(), Menu.class, "stage")).stageToScreenCoordinates(p);
		tap(p.x, p.y);
	}

	/** The first actor of the given type in the element's actor, depth first; null if none. */
	public <T extends Actor> T find(Customization.IdElement id, Class<T> type) {
		return find(menu().getElement(id).m_actor, type);
	}

	private static <T extends Actor> T find(Actor actor, Class<T> type) {
		if (type.isInstance(actor)) return type.cast(actor);
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * libGDX's GestureDetector times a long press (1.1 s) on the real clock, so this sleeps between frames,
	 * then holds for half a second of game time before releasing.
	 */
	public void longPress(float x, float y) throws Exception {
		long downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, downTime, x, y);
		for (long end = System.nanoTime() + 1200000000L; System.nanoTime() < end; ) {
			Thread.sleep(50);
			frames(1);
		}
		frames(Fps / 2);
		touch(MotionEvent.ACTION_UP, downTime, x, y);
		frames(1);
	}

	public void pause() {
		m_controller.pause();
	}

	public void resume() throws Exception {
		m_controller.resume();
		frames(1);
	}

	/**
	 * AndroidGraphics.destroy() waits for a frame, so the GL thread draws it while the activity finishes: after the
	 * game's pause (its save), as on a device; this returns once the game is disposed.
	 */
	public void finish() throws Exception {
		Thread gl = new Thread(() -> {
			try {
				while (!(Boolean) field(m_graphics, AndroidGraphics.class, "destroy"))
					Thread.sleep(1);
				onGlThread(() -> m_graphics.onDrawFrame(m_gl));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		m_controller.get().finish();
		gl.start();
		m_controller.pause().stop().destroy();
		gl.join();
	}

	/** Runs the task on the GL thread once what is queued there is done, and waits for it. */
	private void onGlThread(Runnable task) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		((GLSurfaceView) m_graphics.getView()).queueEvent(() -> {
			task.run();
			done.countDown();
		});
		done.await();
	}

	public GameMenu menu() {
		return Customization.get().getGameMenu();
	}

	/** The menu's shown state (Menu.m_currentState); null before the menu exists. */
	public Customization.IdState state() {
		return menu() == null ? null : (Customization.IdState) field(menu(), Menu.class, "m_currentState");
	}

	private static void setStatic(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Stores a Long, Integer, Boolean or String preference as RemoteSettings keeps it; it also works between two
	 * drivers of one test (they share the app's preferences, as launches of one install do).
	 */
	public static void pref(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		String name = prefName(key);
		if (value instanceof Long) editor.putLong(name, (Long) value);
		else if (value instanceof Integer) editor.putInt(name, (Integer) value);
		else if (value instanceof Boolean) editor.putBoolean(name, (Boolean) value);
		else editor.putString(name, (String) value);
		editor.commit();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("game_settings", Context.MODE_PRIVATE);
	}

	private static String prefName(String key) {
		return "Val" + Integer.toHexString(key.hashCode());
	}

	/** Reads a field the game keeps to itself. */
	public static Object field(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
