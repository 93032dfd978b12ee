package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.CraftObject;
import org.valrevo.app.idlesurvival.game.GameStateStorage;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.app.idlesurvival.ui.WindowStack;
import org.valrevo.utils.RemoteSettings;

/** Lifecycle saves, the loading screen's pref migration, and the save/load of a level. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {
	static List<?> workers() {
		return (List<?>) GameDriver.field(EconomyTest.map(), Map.class, "m_units");
	}

	static CraftObject craft() {
		return (CraftObject) CraftTest.craftObject();
	}

	static Set<String> records(String save) {
		return new HashSet<>(Arrays.asList(save.split("\\|")));
	}

	@Test
	public void loadingMigratesOldPrefs() throws Exception {
		int today = Calendar.getInstance().get(Calendar.DATE);
		GameDriver.pref("LastGameTime", 1234L);
		GameDriver.pref("GameStatesStorage_v3", "1!(.5,.6);0;0;0;1;-100;0;|2!15;1|9!5#|");
		GameDriver.pref("RewardStack1CurDay", today);
		GameDriver.pref("RewardStack1Item", 2);
		GameDriver.pref("RewardStack1Items", 24);
		RuntimeEnvironment.getApplication().getSharedPreferences("game_settings", 0).edit()
				.putBoolean("Val" + Integer.toHexString("RewardStack1Enable".hashCode()), false).commit();
		GameDriver.pref("RewardStack2CurDay", today);
		GameDriver.pref("RewardStack2Item", 1);
		// Already migrated keys are kept.
		GameDriver.pref("RewardStack2Item0", 3);
		GameDriver d = EconomyTest.start(null);

		assertEquals(1234L, RemoteSettings.getLong("LastGameTime0", 0));
		assertEquals(1, d.menu().getCraftBuildWindow().getItem(Const.ObjType.Axe).getLevel());
		WindowStack.RewardStack stack1 = ((WindowStack) d.menu().getElement(Customization.IdElement.EWindowStack1).m_actor).get();
		WindowStack.RewardStack stack2 = ((WindowStack) d.menu().getElement(Customization.IdElement.EWindowStack2).m_actor).get();
		assertEquals(2, GameDriver.field(stack1, WindowStack.RewardStack.class, "m_index"));
		assertEquals(24, ((int[]) GameDriver.field(stack1, WindowStack.RewardStack.class, "m_rewardId"))[4]);
		assertFalse(stack1.isEnable());
		assertEquals(3, GameDriver.field(stack2, WindowStack.RewardStack.class, "m_index"));
	}

	@Test
	public void pauseSavesResumeReloadsAfterAMinuteDestroyDisposes() throws Exception {
		GameDriver d = EconomyTest.start(null);
		Object worker = workers().get(0);
		long now = System.currentTimeMillis() / 1000;
		d.pause();
		assertTrue(RemoteSettings.getString("GameStatesStorage_v1_0", "").startsWith("1!"));
		assertTrue(Math.abs(RemoteSettings.getLong("LastGameTime0", 0) - now) < 5);
		assertTrue(RemoteSettings.contains("play_time_second"));
		// Back within a minute: the level goes on as it was.
		d.resume();
		assertSame(worker, workers().get(0));
		// Back after two minutes: the level is loaded again from its save.
		d.pause();
		RemoteSettings.putLong("LastGameTime0", now - 120);
		d.resume();
		assertNotSame(worker, workers().get(0));
		assertEquals(1, workers().size());
		// The tutorial is not done, so the time away earned nothing.
		d.frames(60);
		assertEquals(Customization.IdState.SGame, d.state());

		d.finish();
		assertNull(GameDriver.field(null, Customization.class, "instance"));
	}

	/** The records that stay put while the level runs: all but the workers' positions and the reward timers. */
	static Set<String> lasting(String save) {
		Set<String> records = records(save);
		records.removeIf(r -> r.matches("(1|7|8|10|11|12)!.*"));
		return records;
	}

	@Test
	public void saveLoadKeepsTheLevel() throws Exception {
		// A workbench upgrade running, a manual worker split, a bigger storage reward and a faster move speed.
		GameDriver d = EconomyTest.start(CraftTest.base(30, 20).replace("4!0;0", "4!0;3") + "6!17#3#2#0#0#-1#0.0#|12!200.0|15!1|16!1|19!0|");
		int needWood = craft().getNeedWood();
		// Closing the app pauses it, which saves.
		d.finish();
		String save = RemoteSettings.getString("GameStatesStorage_v1_0", "");
		GameDriver d2 = EconomyTest.start(null);
		assertEquals(2, workers().size());
		assertEquals(600, d2.menu().getResourceWood().getResMax());
		assertEquals(3, d2.menu().getAbilityWindow().getItem(Const.AbilityType.MoveSpeed).getLevel());
		assertEquals(Const.ObjType.Workbench, craft().target.getType());
		assertEquals(needWood, craft().getNeedWood());
		d2.pause();
		assertEquals(lasting(save), lasting(RemoteSettings.getString("GameStatesStorage_v1_0", "")));
		assertTrue(records(save).containsAll(Arrays.asList("9!0#", "15!1", "16!1", "19!0", "13!false")));
	}

	@Test
	public void offlineTimeBuildsAndFillsTheStorages() throws Exception {
		// Two hours away while the workbench upgrade (6 wood, 4 gold) waits for its resources.
		GameDriver.pref("LastGameTime0", System.currentTimeMillis() / 1000 - 7200);
		GameDriver.pref("gdpr_version", 54);
		GameDriver.pref("GameStatesStorage_v1_0", CraftTest.base(30, 20) + "6!17#3#0#0#0#-1#0.0#|");
		GameDriver d = new GameDriver();
		assertTrue(d.runUntil(() -> d.state() == Customization.IdState.SOfflineRevenue, 30));
		d.frames(60);
		assertEquals(2, d.menu().getCraftBuildWindow().getItem(Const.ObjType.Workbench).getLevel());
		assertEquals(200, CraftTest.stock(Const.ObjType.WoodStorage));
		assertEquals(320, CraftTest.stock(Const.ObjType.GoldStorage));
		// The hour cap was hit, so the window offers to remove it.
		d.tap(d.find(Customization.IdElement.EOfflineRevenueWindow, UiShopButton.class));
		assertTrue(d.runUntil(() -> d.state() == Customization.IdState.SWindowOffer, 2));
	}

	@Test
	public void gameStateStorageRoundTripAndMalformedFallback() {
		String save = "1!(0.5,0.6);-45.0;12;3;7;-100.0;0;|2!16;2|3!2;true|4!0;3|5!2;2=30#1=2#|6!16#2#4#0#0#-1#0.25#|7!12.5|8!0.0|9!5#|10!0.0|11!0.0|12!0.0|13!true|14!42|15!1|16!2|17!3|18!0|19!0|";
		GameStateStorage.Data data = GameStateStorage.load(save);
		assertNotNull(data);
		assertEquals(records(save), records(GameStateStorage.save(data)));
		// One malformed record drops the whole save: a level 0 default with one worker and ids 200-229 visible.
		GameStateStorage storage = new GameStateStorage(save.replace("2!16;2", "2!16;x"), new java.util.ArrayList<>(Arrays.asList(5)));
		assertEquals(1, storage.m_data.m_workerStates.size());
		assertEquals(5, storage.m_data.m_workerStates.get(0).variant);
		assertEquals(0, storage.getLevel(Const.ObjType.WoodStorage));
		assertTrue(storage.isVisible(200) && storage.isVisible(229) && !storage.isVisible(2));
		assertNull(storage.getTutorialState());
		assertNull(GameStateStorage.load(""));
		// So does a worker carrying a resource type one past the last.
		assertNull(GameStateStorage.load(save.replace(";-45.0;12;", ";-45.0;" + Const.ObjType.values().length + ";")));
	}
}
