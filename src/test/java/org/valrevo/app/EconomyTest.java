package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.Game;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.DynamicObject;
import org.valrevo.app.idlesurvival.game.Ground;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.game.TapObject;
import org.valrevo.app.idlesurvival.ui.WindowAbility;
import org.valrevo.app.idlesurvival.ui.WindowWorkerControl;
import org.valrevo.app.idlesurvival.ui.WindowLocations;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.ui.UiButton;

/** Levels, locations and game end, camera, map taps, abilities, worker control, hidden HUD. */
@RunWith(RobolectricTestRunner.class)
public class EconomyTest {
	/** Starts the installed game with GDPR agreed, offers dismissed and the given level 0 save; returns once it runs. */
	static GameDriver start(String save) throws Exception {
		GameDriver.pref("gdpr_version", 54);
		AdsTest.offersOver();
		if (save != null) GameDriver.pref("GameStatesStorage_v1_0", save);
		GameDriver d = new GameDriver();
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 30));
		d.frames(60);
		return d;
	}

	static String asset(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/main/assets", name))).trim();
	}

	static Map map() {
		return Customization.get().getGame().getMap();
	}

	static void tapElement(GameDriver d, IdElement id) throws Exception {
		d.tap(d.menu().getElement(id).m_actor);
	}

	/** Scrolls the actor's list to it, as a swipe would, and taps it. */
	static void tapInList(GameDriver d, Actor actor) throws Exception {
		Actor pane = actor;
		while (!(pane instanceof ScrollPane)) pane = pane.getParent();
		((ScrollPane) pane).layout();
		Vector2 p = actor.localToAscendantCoordinates(((ScrollPane) pane).getActor(), new Vector2());
		((ScrollPane) pane).scrollTo(p.x, p.y, actor.getWidth(), actor.getHeight());
		((ScrollPane) pane).updateVisualScroll();
		d.frames(1);
		d.tap(actor);
	}

	/** Taps the screen where the object's body is drawn. */
	static void tapObject(GameDriver d, BaseObject obj) throws Exception {
		Vector2 p = obj.m_body.getPosition();
		Vector2 screen = ((Camera) GameDriver.field(Customization.get().getGame(), Game.class, "m_camera")).project(p.x, p.y);
		d.tap(screen.x, GameDriver.Height - screen.y);
	}

	@Test
	public void longPressHidesTheHudWhileHeld() throws Exception {
		GameDriver d = start(null);
		View view = ((AndroidGraphics) d.activity().getGraphics()).getView();
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 540, 900, 0));
		// libGDX times the long press on the real clock.
		for (long end = System.nanoTime() + 1300000000L; System.nanoTime() < end; Thread.sleep(20))
			d.frames(1);
		assertTrue(d.runUntil(() -> d.state() == IdState.SHideState, 1));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 540, 900, 0));
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 1));
	}

	static int levelIndex() {
		return Customization.get().getGame().getLevelIndex();
	}

	/** The Go button of location i in the locations window. */
	static Actor go(GameDriver d, int i) {
		WindowLocations w = (WindowLocations) d.menu().getElement(IdElement.EWindowLocations).m_actor;
		Object location = ((Object[]) GameDriver.field(w, WindowLocations.class, "m_locations"))[i];
		return (Actor) GameDriver.field(location, location.getClass(), "m_butGo");
	}

	static void openLocations(GameDriver d) throws Exception {
		d.frames(60); // the HUD slides in
		// The whole button is on the screen.
		Actor button = d.menu().getElement(IdElement.EButtonLocations).m_actor;
		Vector2 corner = button.localToStageCoordinates(new Vector2());
		assertTrue(corner.x >= 0 && corner.y >= 0 && corner.x + button.getWidth() <= GameDriver.Width && corner.y + button.getHeight() <= GameDriver.Height);
		tapElement(d, IdElement.EButtonLocations);
		assertTrue(d.runUntil(() -> d.state() == IdState.SWindowLocations, 2));
		d.frames(60);
	}

	@Test
	public void finalCartEndsTheLevelAndLocationsGoOn() throws Exception {
		// Every building at its max level, the final cart included.
		GameDriver d = start(asset("final0.sav"));
		assertTrue(d.runUntil(() -> d.state() == IdState.SWindowGameEnd, 10));
		d.frames(60);
		d.tap(d.find(IdElement.EWindowGameEnd, UiButton.class));
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 2));
		assertTrue(RemoteSettings.getString("GameStatesStorage_v1_0", "").contains("|13!true|"));
		assertEquals(0, levelIndex());
		// The window does not come back.
		d.frames(300);
		assertEquals(IdState.SGame, d.state());

		openLocations(d);
		// Location 2 is still locked.
		tapInList(d, go(d, 2));
		d.frames(30);
		assertEquals(IdState.SWindowLocations, d.state());
		// The location played now only saves.
		RemoteSettings.putLong("LastGameTime0", 0);
		tapInList(d, go(d, 0));
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 2));
		assertTrue(RemoteSettings.getLong("LastGameTime0", 0) > 0);
		assertEquals(0, levelIndex());
		// The unlocked location 1 starts level 1, whose tutorial is skipped.
		openLocations(d);
		tapInList(d, go(d, 1));
		assertTrue(d.runUntil(() -> d.state() == IdState.SLoading, 2));
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 10));
		assertEquals(1, levelIndex());
		// Level 0's ground left the world with its walls.
		Array<Body> bodies = new Array<>();
		((World) GameDriver.field(map(), Map.class, "m_world")).getBodies(bodies);
		int grounds = 0;
		for (Body body : bodies)
			if (body.getFixtureList().get(0).getUserData() instanceof Ground) grounds++;
		assertEquals(1, grounds);
		assertTrue(d.menu().getGameTutorial().isComplete());
		assertEquals(1, SaveLoadTest.workers().size());
		// Its cart, and so the locations button, is in the first view.
		openLocations(d);
	}

	static Actor abilityButton(GameDriver d, Const.AbilityType type) {
		return (Actor) GameDriver.field(d.menu().getAbilityWindow().getItem(type), WindowAbility.UiScrollPanel.ScrollItem.class, "m_butAction");
	}

	@Test
	public void abilityUpgradesPayFoodOrAnAd() throws Exception {
		// A house with 5 of its 20 food; wood mining speed at level 11, whose 24 food exceed the house.
		GameDriver d = start(CraftTest.base(30, 20).replace("4!1;0", "4!1;11") + "2!20;1|3!6;true|5!6;2=5#1=1#|");
		AdsTest.adReady(d);
		tapElement(d, IdElement.EButtonUpdate);
		assertTrue(d.runUntil(() -> d.state() == IdState.SUpgradeAbility, 2));
		d.frames(60);
		WindowAbility window = d.menu().getAbilityWindow();
		// 4 food: paid from the house.
		tapInList(d, abilityButton(d, Const.AbilityType.MoveSpeed));
		assertEquals(1, window.getItem(Const.AbilityType.MoveSpeed).getLevel());
		assertEquals(1, d.menu().getResourceFood().getRes());
		assertEquals(1f + 0.8f / 40, (float) GameDriver.field(SaveLoadTest.workers().get(0), DynamicObject.class, "m_moveSpeed"), 1e-4f);
		// 5 food with 1 in the house: a rewarded ad pays.
		tapInList(d, abilityButton(d, Const.AbilityType.MoveSpeed));
		assertTrue(d.runUntil(() -> window.getItem(Const.AbilityType.MoveSpeed).getLevel() == 2, 3));
		assertEquals(1, d.menu().getResourceFood().getRes());
		// More food than the house holds, or a locked ability: nothing.
		AdsTest.adReady(d);
		tapInList(d, abilityButton(d, Const.AbilityType.WoodMiningSpeed));
		tapInList(d, abilityButton(d, Const.AbilityType.FishingSpeed));
		d.frames(120);
		assertEquals(11, window.getItem(Const.AbilityType.WoodMiningSpeed).getLevel());
		assertEquals(-1, window.getItem(Const.AbilityType.FishingSpeed).getLevel());
		assertEquals(IdState.SUpgradeAbility, d.state());
		// Coming back from the ad is no return after a long time: the one resume after it keeps the level running.
		Object worker = SaveLoadTest.workers().get(0);
		for (int i = 0; i < 2; i++) {
			d.pause();
			RemoteSettings.putLong("LastGameTime0", System.currentTimeMillis() / 1000 - 120);
			d.resume();
			assertEquals(i == 0, worker == SaveLoadTest.workers().get(0));
		}
	}

	static Object cameraState() {
		return GameDriver.field(GameDriver.field(Customization.get().getGame(), Game.class, "m_camera"), Camera.class, "m_state_current");
	}

	static Actor workerButton(GameDriver d, Const.ObjType row, String name) {
		Object controller = ((java.util.Map<?, ?>) GameDriver.field(d.menu().getElement(IdElement.EWindowWorkerControl).m_actor, WindowWorkerControl.class, "m_controllers")).get(row);
		return (Actor) GameDriver.field(controller, controller.getClass(), name);
	}

	@Test
	public void towerTapOpensWorkerControl() throws Exception {
		GameDriver d = start(CraftTest.base(30, 20));
		// The tower at level 1 has set the camera one step out.
		assertSame(Const.CameraStates[2], cameraState());
		tapObject(d, map().getObject(Const.ObjType.Tower));
		assertTrue(d.runUntil(() -> d.state() == IdState.SWindowWorkerControl, 2));
		assertSame(Const.CameraStates[12], cameraState());
		d.frames(60);
		WindowWorkerControl window = (WindowWorkerControl) d.menu().getElement(IdElement.EWindowWorkerControl).m_actor;
		// Manual mode: rows of missing storages stay disabled; "+" stops once both workers are placed, "-" frees one.
		d.tap((Actor) GameDriver.field(window, WindowWorkerControl.class, "m_buttonAuto"));
		assertTrue(((UiButton) workerButton(d, Const.ObjType.Food, "m_butPlus")).isDisabled());
		for (int i = 0; i < 2; i++)
			d.tap(workerButton(d, Const.ObjType.Wood, "m_butPlus"));
		d.tap(workerButton(d, Const.ObjType.Gold, "m_butPlus"));
		d.tap(workerButton(d, Const.ObjType.Wood, "m_butMinus"));
		d.tap(workerButton(d, Const.ObjType.Gold, "m_butPlus"));
		d.tap(d.find(IdElement.EWindowWorkerControl, UiButton.class));
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 2));
		assertSame(Const.CameraStates[2], cameraState());
		d.pause();
		assertTrue(SaveLoadTest.records(RemoteSettings.getString("GameStatesStorage_v1_0", "")).containsAll(java.util.Arrays.asList("15!1", "16!1", "19!0")));
	}

	@Test
	public void tapOnTheMapSpeedsUpNearbyWorkers() throws Exception {
		GameDriver d = start(CraftTest.base(30, 20));
		java.util.List<?> objects = (java.util.List<?>) GameDriver.field(map(), Map.class, "m_objects");
		BaseObject tapped = (BaseObject) SaveLoadTest.workers().get(0);
		Vector2 at = new Vector2(tapped.m_body.getPosition());
		tapObject(d, tapped);
		assertTrue(objects.stream().anyMatch(o -> o instanceof TapObject));
		// Workers within 7 units run faster (those near that edge may have crossed it during the tap).
		for (Object w : SaveLoadTest.workers()) {
			float far = ((BaseObject) w).m_body.getPosition().dst(at);
			if (far < 6 || far > 8)
				assertEquals(far < 7 ? 1.9f : 1f, (float) GameDriver.field(w, DynamicObject.class, "m_speedUp"), 1e-4f);
		}
	}
}
