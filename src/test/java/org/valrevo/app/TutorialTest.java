package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.Game;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.game.CowObject;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.game.PlaneObject;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.WindowAirdropChoice;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.app.idlesurvival.ui.WindowRoulette;
import org.valrevo.app.idlesurvival.ui.WindowShop;
import org.valrevo.app.idlesurvival.ui.WindowWorkerControl;
import org.valrevo.utils.RemoteSettings;

/** The tutorial, step by step, and what it keeps the player from doing meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	static String step(GameDriver d) {
		return d.menu().getGameTutorial().getState();
	}

	/** The item each step that waits for a build start wants. */
	static final java.util.Map<Integer, ObjType> BUILD = new java.util.HashMap<>();
	static {
		Object[] steps = {3, ObjType.Axe, 7, ObjType.WoodStorage, 13, ObjType.Workbench, 17, ObjType.Tower, 29, ObjType.Pickaxe,
				33, ObjType.GoldStorage, 37, ObjType.House, 46, ObjType.Backpack, 53, ObjType.Tower};
		for (int i = 0; i < steps.length; i += 2) BUILD.put((Integer) steps[i], (ObjType) steps[i + 1]);
	}

	static void open(GameDriver d, IdElement button, IdState state) throws Exception {
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 5));
		d.frames(60);
		EconomyTest.tapElement(d, button);
		assertTrue(d.runUntil(() -> d.state() == state, 3));
		d.frames(60);
	}

	/** Does what each prompt asks, as a player reading it would, until the tutorial reaches the given step. */
	static void walk(GameDriver d, int until) throws Exception {
		for (int frames = 0, s; (s = Integer.parseInt(step(d).replace("#", ""))) != until; frames += 30) {
			assertTrue("stuck at " + s, frames < 60 * 900);
			switch (s) {
				case 2: case 6: case 12: case 16: case 28: case 32: case 36: case 45: case 52:
					open(d, IdElement.EButtonCraft, IdState.SBuildMenu);
					break;
				case 20: case 56: // a message: any tap on the map goes on, one that misses the cow and the plane
					Vector2 p = ((Camera) GameDriver.field(Customization.get().getGame(), Game.class, "m_camera")).unproject(540, 900);
					assertTrue(d.runUntil(() -> {
						Object found = EconomyTest.map().findObj(p) ? GameDriver.field(EconomyTest.map(), Map.class, "m_overlapObject") : null;
						return !(found instanceof CowObject || found instanceof PlaneObject);
					}, 30));
					d.tap(540, 900);
					break;
				case 22:
					open(d, IdElement.EButtonShop, IdState.SShopWindow);
					Object shop = GameDriver.field(GameDriver.field(d.menu(), GameMenu.class, "m_windowShop"), WindowShop.class, "m_panelAirdrop");
					Object free = ((java.util.Map<?, ?>) GameDriver.field(shop, WindowShop.UiScrollPanel.class, "m_mapItems")).get(Const.ShopType.Airdrop_free);
					EconomyTest.tapInList(d, (Actor) GameDriver.field(free, WindowShop.UiScrollPanel.ScrollItem.class, "m_butAction"));
					break;
				case 25:
					open(d, IdElement.EButtonCall, IdState.SAirdropChoice);
					d.tap((Actor) GameDriver.field(GameDriver.field(d.menu(), GameMenu.class, "m_windowAirdropChoice"), WindowAirdropChoice.class, "m_resWood"));
					break;
				case 30: // the tower's villager holds a sign and idles at the bonfire; while it has no wood skill, calcWork's skill
					// pass keeps the lone wood worker on wood, so no gold comes till the player has the roulette make it a worker
					assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 5));
					for (Object w : SaveLoadTest.workers())
						if (((WorkerObject) w).isSign()) {
							EconomyTest.tapObject(d, (WorkerObject) w);
							AdsTest.slidIn(d, IdElement.EWindowRoulette); // its free spin starts
							Object roulette = GameDriver.field(GameDriver.field(d.menu(), GameMenu.class, "m_windowRoulette"), WindowRoulette.class, "m_roulette");
							assertTrue(d.runUntil(() -> (Boolean) GameDriver.field(roulette, roulette.getClass(), "m_finish"), 20));
							AdsTest.close(d, IdElement.EWindowRoulette);
						}
					break;
				case 42:
					open(d, IdElement.EButtonUpdate, IdState.SUpgradeAbility);
					EconomyTest.tapInList(d, EconomyTest.abilityButton(d, Const.AbilityType.MoveSpeed));
					break;
				case 49:
					assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 5));
					d.frames(60);
					AdsTest.tapObject(d, EconomyTest.map().getObject(ObjType.Tower)); // where no cow stands on it
					d.frames(90);
					break;
				case 50: // the worker window shows the switch, then the wood row
					d.tap((Actor) GameDriver.field(d.menu().getElement(IdElement.EWindowWorkerControl).m_actor, WindowWorkerControl.class, "m_buttonAuto"));
					d.tap(EconomyTest.workerButton(d, ObjType.Wood, "m_butPlus"));
					break;
				default: // a build the prompt points at, once its cost is in the storage
					ObjType item = BUILD.get(s);
					if (item != null && d.state() == IdState.SBuildMenu && CraftTest.button(d, item).active())
						EconomyTest.tapInList(d, CraftTest.button(d, item));
			}
			d.frames(30);
		}
	}

	@Test
	public void tutorialFromAFreshInstallToTheEnd() throws Exception {
		FirebaseAnalytics.s_events.clear();
		GameDriver d = EconomyTest.start(null);
		walk(d, 28);
		WindowCraftBuild craft = d.menu().getCraftBuildWindow();
		for (ObjType built : new ObjType[] {ObjType.Axe, ObjType.WoodStorage, ObjType.Workbench, ObjType.Tower})
			assertEquals(1, craft.getItem(built).getLevel());
		// The tower brought a villager; the called airdrop brought wood.
		assertEquals(2, SaveLoadTest.workers().size());
		// Each prompt was reported, the first and the pickaxe's among them.
		java.util.List<String> reported = new java.util.ArrayList<>();
		for (android.util.Pair<String, android.os.Bundle> e : FirebaseAnalytics.s_events)
			if (e.first.equals("tutorial")) reported.add(e.second.getString("step_name"));
		assertEquals("StrTutorial_1", reported.get(0));
		assertEquals("StrTutorial_16", reported.get(reported.size() - 1));
		walk(d, 0);
		for (ObjType built : new ObjType[] {ObjType.Pickaxe, ObjType.GoldStorage, ObjType.House, ObjType.Backpack})
			assertEquals(1, craft.getItem(built).getLevel());
		assertEquals(2, craft.getItem(ObjType.Tower).getLevel());
		assertEquals(1, d.menu().getAbilityWindow().getItem(Const.AbilityType.MoveSpeed).getLevel());
		// After the tutorial the locations button appears, on screen: a tap on it opens the locations.
		assertTrue(d.runUntil(() -> d.menu().getElement(IdElement.EButtonLocations).isVisible(), 2));
		EconomyTest.openLocations(d);
		d.pause();
		assertTrue(RemoteSettings.getString("GameStatesStorage_v1_0", "").contains("|9!0#|"));
	}

	@Test
	public void tutorialBlocksOffScriptActions() throws Exception {
		// The tutorial asks for the house next; the axe could be upgraded too.
		GameDriver d = EconomyTest.start(CraftTest.base(30, 20).replace("9!0#", "9!35#"));
		assertTrue(CraftTest.button(d, ObjType.Axe).active());
		EconomyTest.tapElement(d, IdElement.EButtonCraft);
		assertTrue(d.runUntil(() -> d.state() == IdState.SBuildMenu, 2));
		d.frames(60);
		EconomyTest.tapInList(d, CraftTest.button(d, ObjType.Axe));
		d.frames(30);
		assertNull(CraftTest.craftObject());
		assertEquals(IdState.SBuildMenu, d.state());
		EconomyTest.tapInList(d, CraftTest.button(d, ObjType.House));
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 2));
		assertNotNull(CraftTest.craftObject());
		assertEquals("38#", step(d));
		// While the house is built the craft window stays shut.
		d.frames(60);
		EconomyTest.tapElement(d, IdElement.EButtonCraft);
		d.frames(60);
		assertEquals(IdState.SGame, d.state());
	}
}
