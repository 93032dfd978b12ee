package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.valrevo.app.ShopTest.all;
import static org.valrevo.app.ShopTest.button;
import static org.valrevo.app.ShopTest.firebase;
import static org.valrevo.app.ShopTest.item;
import static org.valrevo.app.ShopTest.openShopTab;
import static org.valrevo.app.ShopTest.restart;
import static org.valrevo.app.ShopTest.start;
import static org.valrevo.app.ShopTest.tapWhenShown;
import static org.valrevo.app.ShopTest.texts;
import static org.valrevo.app.ShopTest.waitFor;

import com.android.billingclient.api.BillingTestSwitch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.devtodev.analytics.external.anticheat.AntiCheatTestSwitch;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.app.idlesurvival.ui.WindowPremDailyReward;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;

/** Purchase results: verify, acknowledge or consume, reward once, restore at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	static final long DAY = 24L * 3600 * 1000;

	@After
	public void unpay() {
		BillingTestSwitch.setPaid(false);
		AntiCheatTestSwitch.setValid(false);
	}

	static int paidAirdrops() {
		return RemoteSettings.getInteger("airdrop_count", 0);
	}

	/** Lets the store's answer to the start's purchase query reach the game. */
	static void settle(GameDriver driver) throws Exception {
		assertTrue(waitFor(driver, () -> texts(IdElement.EShopWindow).contains(ShopTest.PRICE), 10));
		driver.frames(3 * GameDriver.Fps);
	}

	@Test
	public void airdropPackIsConsumed() throws Exception {
		BillingTestSwitch.setPaid(true);
		AntiCheatTestSwitch.setValid(true);
		GameDriver driver = start(false);
		openShopTab(driver, "Airdrop");
		tapWhenShown(driver, button(item(Const.ShopType.Airdrop_5)));
		assertTrue(driver.runUntil(() -> paidAirdrops() == 5, 2));
		assertEquals(1, firebase("pu"));

		// Consumed: the store no longer holds it, so the next start gives nothing again.
		GameDriver next = restart(driver);
		settle(next);
		assertEquals(5, paidAirdrops());
	}

	@Test
	public void notValidReceiptGivesNothingUntilItIsValid() throws Exception {
		BillingTestSwitch.setPaid(true);
		GameDriver driver = start(false);
		openShopTab(driver, "Airdrop");
		tapWhenShown(driver, button(item(Const.ShopType.Airdrop_5)));
		driver.frames(3 * GameDriver.Fps);
		assertEquals(0, paidAirdrops());
		assertEquals(0, firebase("pu"));

		// Not acknowledged, the purchase stays with the store; the next start checks it again and, valid now, gives it.
		AntiCheatTestSwitch.setValid(true);
		GameDriver next = restart(driver);
		settle(next);
		assertEquals(5, paidAirdrops());
		assertEquals(1, firebase("pu"));
	}

	@Test
	public void starterPackBonusIsGivenOnce() throws Exception {
		BillingTestSwitch.setPaid(true);
		AntiCheatTestSwitch.setValid(true);
		GameDriver driver = start(true);
		// Past the tutorial the starter pack pops up; bought, it brings its character, 10 airdrops and no ads.
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 5));
		tapWhenShown(driver, driver.find(IdElement.EWindowOffer, UiShopButton.class));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowsNewCharacter, 3));
		assertEquals(Const.StarterPackOfferAirdrop, paidAirdrops());
		assertTrue(driver.menu().forcedAdsIsRemoved());
		assertFalse(RemoteSettings.getBoolean("AdIsActive", true));
		assertTrue(driver.runUntil(() -> Customization.get().getGame().getMap().getVariants().contains(90), 2));
		// Analytics: the popup's show, then its purchase.
		assertEquals(2, firebase("offer"));
		tapWhenShown(driver, all(driver.menu().getElement(IdElement.EWindowsNewCharacter).m_actor, Button.class, new ArrayList<>()).get(0));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));
		assertFalse(driver.menu().getElement(IdElement.EButtonStarterPack).isVisible());

		// Restored at the next start: no ads again, but the bonus is not given twice.
		GameDriver next = restart(driver);
		settle(next);
		assertEquals(Const.StarterPackOfferAirdrop, paidAirdrops());
		assertTrue(next.menu().forcedAdsIsRemoved());
		assertFalse(next.menu().getElement(IdElement.EButtonStarterPack).isVisible());
	}

	@Test
	public void ownedItemsCachedAtTheLastStartAreGivenBack() throws Exception {
		// The last start cached the no-ads purchase; this start the store has nothing to say about it (offline).
		ShopTest.pref("AdRemoveFirstStartV2", System.currentTimeMillis() - 3 * DAY);
		ShopTest.pref("KeyCached", "item_noads_forced;");
		GameDriver driver = start(false);
		assertTrue(driver.runUntil(() -> !RemoteSettings.getBoolean("AdIsActive", true), 2));
		assertTrue(driver.menu().forcedAdsIsRemoved());
	}

	@Test
	public void premiumSubscriptionPaysADailyRewardPerMissedDay() throws Exception {
		BillingTestSwitch.setPaid(true);
		AntiCheatTestSwitch.setValid(true);
		GameDriver driver = start(false);
		float production = Customization.get().getGame().getMap().getGlobalSkill().productionSpeed;
		// The premium pack's HUD button, through the menu's click path (its trigger needs a bought starter pack).
		driver.menu().action(IdElement.EButtonPremiumPack, Element.EventType.Click, new Variant(), new Variant());
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 3));
		assertEquals(2, texts(IdElement.EWindowOffer).size()); // a month and a week
		tapWhenShown(driver, driver.find(IdElement.EWindowOffer, UiShopButton.class));
		// A second at a device's pace: the offer slides out before the purchase result arrives.
		for (int i = 0; i < GameDriver.Fps; i++) {
			driver.frames(1);
			Thread.sleep(1000 / GameDriver.Fps);
		}
		assertEquals(IdState.SWindowsNewCharacter, driver.state());
		assertTrue(waitFor(driver, () -> Customization.get().getGame().getMap().getVariants().contains(92), 3));
		assertEquals(1, firebase("sub_30"));
		assertEquals(production * 1.1f, Customization.get().getGame().getMap().getGlobalSkill().productionSpeed, 1e-4f);
		// On level 0 the workers get the base five times faster production and the pack's 10% once.
		assertEquals(5 * 1.1f, ((Map.GlobalSkill) GameDriver.field(Customization.get().getGame().getMap(), Map.class, "m_globalSkill")).productionSpeed, 1e-4f);
		long started = RemoteSettings.getLong("PremStartTime", 0);
		assertTrue(started > 0);

		// Back in the game, the first day's reward is offered at once.
		tapWhenShown(driver, all(driver.menu().getElement(IdElement.EWindowsNewCharacter).m_actor, Button.class, new ArrayList<>()).get(0));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowPremDailyReward, 3));
		WindowPremDailyReward window = (WindowPremDailyReward) GameDriver.field(driver.menu(), GameMenu.class, "m_windowsPremDaily");
		assertEquals(Const.PremiumPackOfferResourceEveryDay, window.getResCount());
		assertEquals(Const.PremiumPackOfferResourceFoodEveryDay, window.getResFoodCount());
		tapWhenShown(driver, driver.find(IdElement.EWindowPremDailyReward, UiShopButton.class));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));
		assertTrue(RemoteSettings.getLong("PremLastTime", 0) > started);

		// Three days later: the subscription is restored and the reward counts the three missed days.
		RemoteSettings.putLong("PremStartTime", System.currentTimeMillis() - 4 * DAY);
		RemoteSettings.putLong("PremLastTime", System.currentTimeMillis() - 3 * DAY);
		GameDriver next = restart(driver);
		assertTrue(waitFor(next, () -> next.state() == IdState.SWindowPremDailyReward, 10));
		WindowPremDailyReward restored = (WindowPremDailyReward) GameDriver.field(next.menu(), GameMenu.class, "m_windowsPremDaily");
		assertEquals(3 * Const.PremiumPackOfferResourceEveryDay, restored.getResCount());
		assertEquals(3 * Const.PremiumPackOfferResourceFoodEveryDay, restored.getResFoodCount());
		assertEquals(production * 1.1f, Customization.get().getGame().getMap().getGlobalSkill().productionSpeed, 1e-4f);
		assertEquals(1, firebase("sub_30"));
	}
}
