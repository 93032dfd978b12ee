package org.valrevo.app;

import static org.valrevo.app.GameDriver.pref;
import static org.junit.Assert.*;
import static org.valrevo.app.AdsTest.*;

import com.badlogic.gdx.scenes.scene2d.Actor;

import com.android.billingclient.api.BillingTestSwitch;
import com.devtodev.analytics.external.anticheat.AntiCheatTestSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.AirdropObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.WindowShop;
import org.valrevo.app.idlesurvival.ui.UiOffer;
import org.valrevo.app.idlesurvival.ui.WindowAirdropChoice;
import org.valrevo.utils.RemoteSettings;

@RunWith(RobolectricTestRunner.class)
public class AirdropTest {
	@Test
	public void shopAirdropsLandAsCratesOfTheChosenResource() throws Exception {
		GameDriver d = start(TOWER);
		// No airdrop yet: the call button opens the shop's airdrop tab.
		open(d, IdElement.EButtonCall, IdElement.EShopWindow);
		// The free one, then one for a rewarded ad (and its analytics); the counts are saved.
		d.tap(shopButton(d, Const.ShopType.Airdrop_free));
		d.tap(shopButton(d, Const.ShopType.Airdrop_ad));
		d.frames(30);
		assertEquals(1, RemoteSettings.getInteger("airdrop_free_count", 0));
		assertEquals(1, RemoteSettings.getInteger("airdrop_reward_count", 0));
		assertEquals(1, events("ad_reward_airdrop"));
		assertEquals(1, events("reward_finish"));
		// A paid one: the store takes the money for a pack of one.
		BillingTestSwitch.setPaid(true);
		AntiCheatTestSwitch.setValid(true);
		try {
			Object pack = shopItem(d, Const.ShopType.Airdrop_1);
			assertTrue(ShopTest.waitFor(d, () -> GameDriver.field(pack, WindowShop.UiScrollPanel.ScrollItem.class, "m_itemName") != null, 20));
			d.tap(shopButton(d, Const.ShopType.Airdrop_1));
			assertTrue(d.runUntil(() -> RemoteSettings.getInteger("airdrop_count", 0) == 1, 5));
		} finally {
			BillingTestSwitch.setPaid(false);
			AntiCheatTestSwitch.setValid(false);
		}
		close(d, IdElement.EShopWindow);

		// Each call spends the next airdrop, free first, then ad, then paid, on the chosen resource. Only resources
		// shown in the HUD can be chosen: there is no gold storage, so gold is refused.
		int[] sizes = {Const.AirdropFreeResCount, Const.AirdropRewardResCount, Const.AirdropPaidResCount};
		for (int size : sizes) {
			int before = crate(Const.ObjType.AirdropWood);
			open(d, IdElement.EButtonCall, IdElement.EAirdropChoice);
			d.tap(tile(d, "m_resGold"));
			d.frames(10);
			assertEquals(IdState.SAirdropChoice, d.state());
			assertNull(map().getObject(Const.ObjType.AirdropGold));
			d.tap(tile(d, "m_resWood"));
			d.frames(2);
			assertEquals(before + size, crate(Const.ObjType.AirdropWood));
			assertTrue(d.runUntil(() -> !d.menu().getElement(IdElement.EAirdropChoice).isVisibleOnScreen(), 3));
		}
		assertEquals(0, RemoteSettings.getInteger("airdrop_free_count", -1) + RemoteSettings.getInteger("airdrop_reward_count", -1) + RemoteSettings.getInteger("airdrop_count", -1));
	}

	@Test
	public void freeAirdropEveryFourHoursAndThreeAdAirdropsPerTwelve() throws Exception {
		long hour = 3600 * 1000L;
		// The last free airdrop was taken 4 h less a minute ago.
		pref("AirdropFreeTime", System.currentTimeMillis() - 4 * hour + 60000);
		GameDriver d = start(TOWER);
		open(d, IdElement.EButtonCall, IdElement.EShopWindow);
		d.tap(shopButton(d, Const.ShopType.Airdrop_free));
		assertEquals(0, RemoteSettings.getInteger("airdrop_free_count", 0));
		// Three airdrops for ads, then no more.
		for (int i = 1; i <= 4; i++) {
			adReady(d);
			d.tap(shopButton(d, Const.ShopType.Airdrop_ad));
			d.frames(30);
			assertEquals(Math.min(i, 3), events("ad_reward_airdrop"));
		}
		assertEquals(3, RemoteSettings.getInteger("airdrop_reward_count", 0));
		d.finish();

		// The hours pass: the free airdrop is due, and the ad airdrops come back 12 h after the last.
		pref("AirdropFreeTime", RemoteSettings.getLong("AirdropFreeTime", 0) - 60000 - 1000);
		pref("AirdropRewardTime", RemoteSettings.getLong("AirdropRewardTime", 0) - 12 * hour - 1000);
		GameDriver d2 = launch();
		// The shop button, marked for the free airdrop, opens the airdrop tab.
		open(d2, IdElement.EButtonShop, IdElement.EShopWindow);
		d2.tap(shopButton(d2, Const.ShopType.Airdrop_free));
		d2.tap(shopButton(d2, Const.ShopType.Airdrop_free));
		d2.tap(shopButton(d2, Const.ShopType.Airdrop_ad));
		d2.frames(30);
		assertEquals(1, RemoteSettings.getInteger("airdrop_free_count", 0));
		assertEquals(4, RemoteSettings.getInteger("airdrop_reward_count", 0));
		assertEquals(2, RemoteSettings.getInteger("AirdropRewardCount", 0));
	}

	@Test
	public void planeAndCowBringCratesForAnAd() throws Exception {
		// The tower is being raised to level 2 (nothing delivered yet) and the house (food storage) is empty.
		prefs(TOWER + "2!20;1|3!6;true|5!6;1=1|6!18#4#0#0#0#-1#0.0#|");
		pref("OfferLastTimeRvNoAds", 0L);
		GameDriver d = launch();
		// The plane comes 30 s in, while a build is running.
		assertTrue(d.runUntil(() -> map().getObject(Const.ObjType.Plane) != null, 35));
		tapObject(d, map().getObject(Const.ObjType.Plane));
		assertTrue(d.menu().getElement(IdElement.EPanelPlane).isVisible());
		d.frames(30);
		assertEquals(1, events("ad_reward_wood_gold"));
		assertTrue(crate(Const.ObjType.AirdropWood) >= Const.AirdropPlaneMin);
		// Four menu ticks later the ad is followed by its no-ads upsell; the player closes it.
		assertTrue(d.runUntil(() -> d.state() == IdState.SWindowOffer, 3));
		assertEquals(Const.OfferType.RvPlane, GameDriver.field(GameDriver.field(d.menu(), GameMenu.class, "m_windowOffer"), UiOffer.class, "m_offerType"));
		close(d, IdElement.EWindowOffer);
		// The cow came 10 s in, while food is short, and walks in from the edge of the map.
		assertNotNull(map().getObject(Const.ObjType.Cow));
		adReady(d);
		tapObject(d, map().getObject(Const.ObjType.Cow));
		assertTrue(d.menu().getElement(IdElement.EPanelCow).isVisible());
		d.frames(30);
		assertEquals(1, events("ad_reward_food"));
		assertTrue(crate(Const.ObjType.AirdropFood) >= Const.AirdropCowMin);
	}

	static int crate(Const.ObjType type) {
		Object crate = map().getObject(type);
		return crate == null ? 0 : (Integer) GameDriver.field(crate, AirdropObject.class, "m_count");
	}

	static Actor tile(GameDriver d, String name) {
		return (Actor) GameDriver.field(GameDriver.field(d.menu(), GameMenu.class, "m_windowAirdropChoice"), WindowAirdropChoice.class, name);
	}

	static Object shopItem(GameDriver d, Const.ShopType type) {
		Object panel = GameDriver.field(GameDriver.field(d.menu(), GameMenu.class, "m_windowShop"), WindowShop.class, "m_panelAirdrop");
		return ((java.util.Map<?, ?>) GameDriver.field(panel, WindowShop.UiScrollPanel.class, "m_mapItems")).get(type);
	}

	static Actor shopButton(GameDriver d, Const.ShopType type) {
		return (Actor) GameDriver.field(shopItem(d, type), WindowShop.UiScrollPanel.ScrollItem.class, "m_butAction");
	}
}
