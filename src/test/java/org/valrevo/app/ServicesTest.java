package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.buildvillage.valrevo.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

/** The host callbacks, the settings window and the debug panel. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	static final String Store = "https://play.google.com/store/apps/details?id=";

	/** Waits for the state and for its window to slide in. */
	static void open(GameDriver driver, Customization.IdState state) throws Exception {
		assertTrue(state.toString(), driver.runUntil(() -> driver.state() == state, 30));
		driver.frames(60);
	}

	/** The first start's GDPR window: the player agrees and the game is shown. */
	static void agree(GameDriver driver) throws Exception {
		open(driver, Customization.IdState.SWindowGDPR);
		driver.tap(driver.find(Customization.IdElement.EWindowGDPR, UiShopButton.class));
		open(driver, Customization.IdState.SGame);
	}

	static void tap(GameDriver driver, Customization.IdElement id) throws Exception {
		driver.tap(driver.menu().getElement(id).m_actor);
	}

	/** The URL of the ACTION_VIEW intent the game started last. */
	static String url(GameDriver driver) {
		Intent intent = shadowOf(driver.activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** Firebase events logged since the given count. */
	static List<String> events(int from) {
		List<String> names = new ArrayList<>();
		for (int i = from; i < FirebaseAnalytics.s_events.size(); i++)
			names.add(FirebaseAnalytics.s_events.get(i).first);
		return names;
	}

	/** Every actor of the type (exactly) under the root, depth first. */
	static <T extends Actor> List<T> all(Actor root, Class<T> type, List<T> found) {
		if (root.getClass() == type) found.add(type.cast(root));
		if (root instanceof Group)
			for (Actor child : ((Group) root).getChildren())
				all(child, type, found);
		return found;
	}

	static Stage stage(GameDriver driver) {
		return (Stage) GameDriver.field(driver.menu(), Menu.class, "stage");
	}

	private static Thread poll(Object service) {
		return (Thread) GameDriver.field(service, service.getClass(), "m_backgroundWorkThread");
	}

	@Test
	public void launcherRunsTheServicesWithItsLifecycle() throws Exception {
		GameDriver driver = new GameDriver();
		AndroidLauncher activity = driver.activity();
		// The game view sits in the layout's lsurface; the ad container next to it is hidden until a banner shows.
		assertSame(((AndroidGraphics) activity.getGraphics()).getView(), ((LinearLayout) activity.findViewById(R.id.lsurface)).getChildAt(0));
		assertEquals(View.GONE, activity.findViewById(com.applovin.sdk.R.id.ad_view_container).getVisibility());
		assertEquals(54, Customization.get().getVersionCode());

		// Resumed, ads, billing and analytics each poll on their own thread; pause stops them, resume starts new ones.
		Object[] services = {GameDriver.field(activity, AndroidLauncher.class, "m_adEngine"),
				GameDriver.field(activity, AndroidLauncher.class, "m_billingEngine"), GameDriver.field(activity, AndroidLauncher.class, "m_analytics")};
		Thread[] threads = new Thread[3];
		for (int i = 0; i < 3; i++)
			assertTrue((threads[i] = poll(services[i])).isAlive());
		driver.pause();
		for (int i = 0; i < 3; i++) {
			assertNull(poll(services[i]));
			assertFalse(threads[i].isAlive());
		}
		assertTrue(RemoteSettings.contains("play_time_second"));
		driver.resume();
		for (Object service : services)
			assertTrue(poll(service).isAlive());

		// Billing connects at its first tick, once a second; destroying the activity ends the connection.
		BillingClient client = (BillingClient) GameDriver.field(services[1], services[1].getClass(), "m_billingClient");
		for (int i = 0; i < 100 && !client.isReady(); i++) {
			Thread.sleep(50);
			driver.frames(1);
		}
		assertTrue(client.isReady());
		driver.finish();
		assertFalse(client.isReady());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void settingsSaveTheTogglesAndOpenThePrivacyLink() throws Exception {
		GameDriver driver = new GameDriver();
		agree(driver);
		tap(driver, Customization.IdElement.EButSettings);
		open(driver, Customization.IdState.SSettings);
		Actor window = driver.menu().getElement(Customization.IdElement.ESettingsWindow).m_actor;
		// Close, music, sound effects.
		List<UiButton> buttons = all(window, UiButton.class, new ArrayList<>());
		UiButton music = buttons.get(1), fx = buttons.get(2);
		assertTrue(music.isChecked() && fx.isChecked());

		driver.tap(music);
		driver.tap(fx);
		assertFalse(RemoteSettings.getBoolean("SoundMusic", true));
		assertFalse(RemoteSettings.getBoolean("SoundFx", true));
		assertFalse(Customization.sound().getSoundMusicEnable() || Customization.sound().getSoundFxEnable());
		driver.tap(music);
		assertTrue(RemoteSettings.getBoolean("SoundMusic", false));
		Map<?, Music> tracks = (Map<?, Music>) GameDriver.field(Customization.sound(), SoundHelper.class, "m_musicArr");
		assertTrue(tracks.get(Customization.getDefaultMusic()).isPlaying());

		// The privacy link opens the page; with no app to take it, the player is told so.
		UiLabel privacy = null;
		for (UiLabel label : all(window, UiLabel.class, new ArrayList<>()))
			if (label.getListeners().size > 0) privacy = label;
		driver.tap(privacy);
		assertEquals("https://app-vendor.example/privacy-policy-2/", url(driver));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		driver.tap(privacy);
		assertNull(shadowOf(driver.activity()).getNextStartedActivity());
		assertEquals("Error open url", ShadowToast.getTextOfLatestToast());
	}

	/** A touch of the game view by the given fingers (ids 0, 1, ...). */
	private static void touch(GameDriver driver, long downTime, int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
			coords[i].pressure = 1;
		}
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		((AndroidGraphics) driver.activity().getGraphics()).getView().dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void debugPanelBehindTheHiddenGestureBuildsAll() throws Exception {
		GameDriver driver = new GameDriver();
		agree(driver);
		// One finger held on the map hides the UI (libGDX times the long press on the real clock)...
		float[] map = {GameDriver.Width / 2f, GameDriver.Height * 0.55f};
		long downTime = SystemClock.uptimeMillis();
		touch(driver, downTime, MotionEvent.ACTION_DOWN, map);
		for (long end = System.nanoTime() + 1200000000L; System.nanoTime() < end; ) {
			Thread.sleep(50);
			driver.frames(1);
		}
		open(driver, Customization.IdState.SHideState);
		// ...and a second finger taps the invisible button at the top, which brings the UI back with the debug toggle.
		Actor restore = driver.menu().getElement(Customization.IdElement.EButRestoreUi).m_actor;
		Vector2 p = stage(driver).stageToScreenCoordinates(restore.localToStageCoordinates(new Vector2(restore.getWidth() / 2, restore.getHeight() / 2)));
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(driver, downTime, MotionEvent.ACTION_POINTER_DOWN | second, map, new float[] {p.x, p.y});
		driver.frames(1);
		touch(driver, downTime, MotionEvent.ACTION_POINTER_UP | second, map, new float[] {p.x, p.y});
		driver.frames(1);
		touch(driver, downTime, MotionEvent.ACTION_UP, map);
		open(driver, Customization.IdState.SGame);
		tap(driver, Customization.IdElement.EButDebug);
		driver.frames(60);

		// Build All puts the level's final state in place: its workers, the tutorial done.
		int workers = 0;
		for (String record : Gdx.files.internal("final" + Customization.getDefaultRes() + ".sav").readString().split("\\|"))
			if (record.startsWith("1!")) workers++;
		assertTrue(workers > 1);
		tap(driver, Customization.IdElement.EDbgBuildAll);
		driver.frames(1);
		assertEquals(workers, Customization.get().getGame().getMap().getGameState().getWorkerCount());
		assertTrue(driver.menu().getGameTutorial().isComplete());
	}
}
