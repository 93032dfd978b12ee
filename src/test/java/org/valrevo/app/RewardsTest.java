package org.valrevo.app;

import static org.valrevo.app.GameDriver.pref;
import static org.junit.Assert.*;
import static org.valrevo.app.AdsTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.badlogic.gdx.math.Vector2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameState;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.game.StorageObject;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiOffer;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.app.idlesurvival.ui.WindowStack;
import org.valrevo.utils.RemoteSettings;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
	@Test
	public void timedRewardButtonPaysOnceWhileItsTimerRuns() throws Exception {
		// No storage yet (none is low) and no build runs, so the engine offers one of these four, all timed.
		GameDriver d = start(TOWER.replace("2!16;1|", "").replace("3!2;true|", "").replace("5!2;1=1|", ""));
		IdElement[] buttons = {IdElement.EButtonSpeed, IdElement.EButtonInvite, IdElement.EButtonInvite5, IdElement.EButtonX3StorageCapacity};
		String[] events = {"ad_reward_speed_up", "ad_reward_invite", "ad_reward_invite5", "ad_reward_x3_capacity"};
		float[] seconds = {300, 240, 90, 240};
		int[] workers = {0, 1, 5, 0};
		assertTrue(d.runUntil(() -> shown(d, buttons) >= 0, 25));
		int b = shown(d, buttons);
		int units = map().getVariants().size();
		slidIn(d, buttons[b]);
		d.tap(d.menu().getElement(buttons[b]).m_actor);
		d.frames(30); // the menu picks up the ad's result
		assertEquals(1, events("reward_finish"));
		assertEquals(1, events(events[b]));
		float time = timer(b);
		assertTrue(time > seconds[b] - 2 && time <= seconds[b]);
		assertEquals(units + workers[b], map().getVariants().size());

		// The button stays and counts down; a tap on it while the timer runs shows no ad.
		adReady(d);
		assertTrue(d.menu().getElement(buttons[b]).isVisible());
		d.tap(d.menu().getElement(buttons[b]).m_actor);
		d.frames(30);
		assertEquals(1, events("reward_finish"));
		assertTrue(timer(b) < time);
	}

	@Test
	public void extraWorkerWindowOffersAWorkerAsTheInviteEnds() throws Exception {
		// An invited worker (group 1) has 5 s left.
		GameDriver d = start(TOWER + "1!(.52,.5);0;0;0;31;5.0;1;|8!5.0|");
		assertTrue(d.runUntil(() -> d.state() == IdState.SWindowExtraWorker, 5));
		slidIn(d, IdElement.EWindowExtraWorker);
		d.tap(d.find(IdElement.EWindowExtraWorker, UiShopButton.class));
		d.frames(30);
		assertEquals(IdState.SGame, d.state());
		assertEquals(1, events("ad_reward_extra_worker"));
		// One and a half invites' time (360 s), for the one invited worker.
		assertTrue(data().m_timeRewardInvite > 359);
		int invited = 0;
		for (WorkerObject w : (List<WorkerObject>) GameDriver.field(gs(), GameState.class, "m_workers"))
			if (w.getGroup() == 1 && !w.isDeleteProcess()) invited++;
		assertEquals(1, invited);
	}

	@Test
	public void rewardStacksAdvanceSlotBySlotAndKeepTheirPlacePerLevel() throws Exception {
		// Today stack 1 of level 0 stands at its last slot, which today is "fill the storages".
		pref("RewardStack1CurDay0", Calendar.getInstance().get(Calendar.DATE));
		pref("RewardStack1Item0", 4);
		pref("RewardStack1Items0", GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD);
		GameDriver d = start(TOWER);
		WindowStack stack2 = (WindowStack) GameDriver.field(gs(), GameState.class, "m_windowStack2");
		open(d, IdElement.EButtonStack1, IdElement.EWindowStack1);
		d.tap(d.find(IdElement.EWindowStack1, UiShopButton.class));
		d.frames(30);
		assertEquals(1, events("ad_reward_stack_full_storage"));
		assertTrue((Integer) GameDriver.field(map().getObject(Const.ObjType.WoodStorage), StorageObject.class, "m_count") > 0);
		// Stack 1 is used up for the day: its button goes.
		assertTrue(d.runUntil(() -> !d.menu().getElement(IdElement.EButtonStack1).isVisible(), 2));
		// Stack 2's first slot: 50 wood, dropped at once.
		adReady(d);
		open(d, IdElement.EButtonStack2, IdElement.EWindowStack2);
		d.tap(d.find(IdElement.EWindowStack2, UiShopButton.class));
		d.frames(30);
		assertEquals(1, events("ad_reward_stack_wood"));
		assertEquals(Const.StackWoodResCount, AirdropTest.crate(Const.ObjType.AirdropWood));
		assertEquals(GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD, stack2.get().getRewardId());
		d.finish();

		// The next start on the same day goes on from there, on this level only.
		GameDriver d2 = launch();
		WindowStack stack1 = (WindowStack) GameDriver.field(gs(), GameState.class, "m_windowStack1");
		stack2 = (WindowStack) GameDriver.field(gs(), GameState.class, "m_windowStack2");
		assertFalse(stack1.get().isEnable());
		assertFalse(d2.menu().getElement(IdElement.EButtonStack1).isVisible());
		assertEquals(GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD, stack2.get().getRewardId());
		assertEquals(1, RemoteSettings.getInteger("RewardStack2Item0", 0));
		assertFalse(RemoteSettings.contains("RewardStack2Item1"));

		// On another day stack 1 starts over, with a random last slot: x3 storage, full storage or the big airdrop.
		Set<Integer> last = new HashSet<>();
		for (int i = 0; i < 40; i++) {
			pref("RewardStack1CurDay0", -1);
			stack1.changeLevel();
			assertTrue(stack1.get().isEnable());
			assertEquals(GameMenu.ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD, stack1.get().getRewardId());
			last.add(RemoteSettings.getInteger("RewardStack1Items0", 0));
		}
		assertEquals(new HashSet<>(Arrays.asList(GameMenu.ID_STACK_X3_CAPACITY_FOR_VIDEO_AD, GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD,
				GameMenu.ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD)), last);
	}

	@Test
	public void boughtBuildOfferRaisesTheUniqueBuildingWhoseWhipSpeedsWorkersUp() throws Exception {
		// The build offer's timer runs: its sign stands on the map, in sight.
		prefs(TOWER_7);
		pref("OfferModeBuildOffer", 1);
		pref("OfferTimeBuildOffer", System.currentTimeMillis());
		GameDriver d = launch();
		assertTrue(d.runUntil(() -> map().getObject(Const.ObjType.BuildingOffer) != null, 2));
		tapObject(d, map().getObject(Const.ObjType.BuildingOffer));
		slidIn(d, IdElement.EWindowOffer);
		UiOffer offer = (UiOffer) GameDriver.field(d.menu(), GameMenu.class, "m_windowOffer");
		assertEquals(Const.OfferType.BuildOffer, GameDriver.field(offer, UiOffer.class, "m_offerType"));
		buyOffer(d, offer, () -> map().getObject(Const.ObjType.UniqueBuilding) != null);
		assertTrue(d.runUntil(() -> map().getObject(Const.ObjType.BuildingOffer) == null, 2));
		assertEquals(1.3f, map().getGlobalSkill(0).tabSpeed, 1e-4);
		// It stays. At the next start a worker stands beside it; a tap on it at once cracks the whip: workers within
		// 22.4 units speed up, for 0.7 of a tap's 2.5 s (times the tap skill).
		Vector2 at = new Vector2(map().getObject(Const.ObjType.UniqueBuilding).m_body.getPosition()).add(0, 9).scl(0.01f).add(0.5f, 0.5f);
		d.finish();
		pref("GameStatesStorage_v1_0", RemoteSettings.getString("GameStatesStorage_v1_0", "") + "1!(" + at.x + "," + at.y + ");0;0;0;2;-100;0;|");
		GameDriver d2 = new GameDriver();
		assertTrue(d2.runUntil(() -> d2.state() == IdState.SGame, 30));
		BaseObject building = map().getObject(Const.ObjType.UniqueBuilding);
		List<WorkerObject> workers = (List<WorkerObject>) GameDriver.field(gs(), GameState.class, "m_workers");
		for (WorkerObject w : workers)
			assertEquals(0f, speedUp(w), 0);
		tapObject(d2, building);
		assertTrue(d2.runUntil(() -> workers.stream().anyMatch(w -> speedUp(w) > 0), 2));
		float whip = 2.5f * 0.7f * ((Map.GlobalSkill) GameDriver.field(map(), Map.class, "m_globalSkill")).tabSpeed;
		int near = 0;
		for (WorkerObject w : workers) {
			boolean in = w.m_body.getPosition().dst(building.m_body.getPosition()) <= 22.4f;
			assertEquals(in ? whip : 0, speedUp(w), 0.05f);
			if (in) near++;
		}
		assertTrue(near > 0);
	}

	static float speedUp(WorkerObject w) {
		return (Float) GameDriver.field(w, WorkerObject.class, "m_speedUpTime");
	}

	static int shown(GameDriver d, IdElement[] buttons) {
		for (int i = 0; i < buttons.length; i++)
			if (d.menu().getElement(buttons[i]).isVisible()) return i;
		return -1;
	}

	static float timer(int b) {
		switch (b) {
			case 0: return data().m_timeRewardSpeedUp;
			case 1: return data().m_timeRewardInvite;
			case 2: return data().m_timeRewardInvite5;
			default: return data().m_timeRewardX3Capacity;
		}
	}
}
