package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.game.GameState;
import org.valrevo.app.idlesurvival.game.StorageObject;
import org.valrevo.app.idlesurvival.ui.UiUpdateButton;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.RemoteSettings;

/** Craft and build from the craft window, its lock rules, a build kept across a reload, the tower's camera and worker. */
@RunWith(RobolectricTestRunner.class)
public class CraftTest {
	/** Level 0 after the tutorial: two workers; axe, pickaxe, workbench, tower and the wood and gold storages (holding wood and gold) at level 1. */
	static String base(int wood, int gold) {
		return "1!(.57,.8);0;0;0;1;-100;0;|1!(.5,.827);0;0;0;2;-100;0;|2!15;1|2!16;1|2!17;1|2!18;1|2!19;1|2!22;1|"
				+ "3!2;true|3!3;true|3!4;true|3!5;true|5!2;2=" + wood + "#1=1#|5!3;1=1#|5!4;1=1#|5!5;2=" + gold + "#1=1#|"
				+ "4!0;0|4!1;0|4!2;0|4!3;0|9!0#|";
	}

	static WindowCraftBuild.UiScrollPanel.ScrollItem item(GameDriver d, ObjType type) {
		return d.menu().getCraftBuildWindow().getItem(type);
	}

	static UiUpdateButton button(GameDriver d, ObjType type) {
		return (UiUpdateButton) GameDriver.field(item(d, type), WindowCraftBuild.UiScrollPanel.ScrollItem.class, "m_butAction");
	}

	/** Opens the craft window and taps the item's button. */
	static void craft(GameDriver d, ObjType type) throws Exception {
		EconomyTest.tapElement(d, IdElement.EButtonCraft);
		assertTrue(d.runUntil(() -> d.state() == IdState.SBuildMenu, 2));
		d.frames(60);
		EconomyTest.tapInList(d, button(d, type));
		d.frames(30);
	}

	static Object craftObject() {
		return GameDriver.field(EconomyTest.map().getGameState(), GameState.class, "m_craftObject");
	}

	static int stock(ObjType storage) {
		return (int) GameDriver.field(EconomyTest.map().getObject(storage), StorageObject.class, "m_count");
	}

	@Test
	public void storageUpgradeKeepsItsStockAcrossAReload() throws Exception {
		GameDriver d = EconomyTest.start(base(30, 20));
		// The wood storage pays its own 18 wood up front.
		craft(d, ObjType.WoodStorage);
		assertNotNull(craftObject());
		assertEquals(12, stock(ObjType.WoodStorage));
		d.finish();
		GameDriver d2 = EconomyTest.start(null);
		assertNotNull(craftObject());
		assertEquals(12, stock(ObjType.WoodStorage));
		assertEquals(12, d2.menu().getResourceWood().getRes());
		// Nothing else can be built meanwhile, however affordable.
		assertFalse(button(d2, ObjType.Workbench).active());
	}

	@Test
	public void craftButtonsFollowTheirLockRules() throws Exception {
		// 3 wood: the axe at its max level, the tower waiting for a backpack, the gold storage for a tower at level 2,
		// the workbench upgrade costing 6 wood.
		GameDriver d = EconomyTest.start(base(3, 20).replace("2!15;1", "2!15;5"));
		assertEquals("Full", GameDriver.field(button(d, ObjType.Axe), UiUpdateButton.class, "m_type").toString());
		assertEquals("Locked", GameDriver.field(button(d, ObjType.Tower), UiUpdateButton.class, "m_type").toString());
		assertEquals("Required", GameDriver.field(button(d, ObjType.GoldStorage), UiUpdateButton.class, "m_type").toString());
		assertEquals("Update", GameDriver.field(button(d, ObjType.Workbench), UiUpdateButton.class, "m_type").toString());
		assertFalse(button(d, ObjType.Axe).active() || button(d, ObjType.Tower).active() || button(d, ObjType.Workbench).active());
		craft(d, ObjType.Workbench);
		assertNull(craftObject());
		assertEquals(IdState.SBuildMenu, d.state());
		d.finish();
		// Variant 0 plays without the progress lock: the workbench upgrade starts short of wood.
		GameDriver.pref("variant_version_v2", 0);
		GameDriver d2 = EconomyTest.start(null);
		craft(d2, ObjType.Workbench);
		assertNotNull(craftObject());
	}

	@Test
	public void towerUpgradeIsBuiltZoomsOutAndBringsAWorker() throws Exception {
		// The tower's next level needs a backpack, 15 wood and 4 gold, which the storages hold.
		GameDriver d = EconomyTest.start(base(30, 20) + "2!21;1|");
		craft(d, ObjType.Tower);
		assertTrue(d.menu().getElement(IdElement.EProgressBuild).isVisible());
		// Workers carry wood and gold from their storages, then build.
		assertTrue(d.runUntil(() -> craftObject() == null, 120));
		assertEquals(2, item(d, ObjType.Tower).getLevel());
		assertTrue(RemoteSettings.getBoolean("key_ev_build_Tower_l_2", false));
		d.frames(30);
		assertFalse(d.menu().getElement(IdElement.EProgressBuild).isVisible());
		// The tower's new level zooms the camera out a step and a new worker arrives.
		assertTrue(d.runUntil(() -> SaveLoadTest.workers().size() == 3, 2));
		assertSame(Const.CameraStates[3], EconomyTest.cameraState());
	}
}
