package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingTestSwitch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.devtodev.analytics.external.anticheat.AntiCheatTestSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.app.idlesurvival.ui.WindowCharacters;
import org.valrevo.app.idlesurvival.ui.WindowShop;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;

/** Shop, characters and no-ads; the helpers serve PurchaseTest and OfferTest too. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	static final String PRICE = "$0.99";

	@After
	public void unpay() {
		BillingTestSwitch.setPaid(false);
		AntiCheatTestSwitch.setValid(false);
	}

	/** Writes a saved preference before a start, as RemoteSettings keys it. */
	static void pref(String key, Object value) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("game_settings", 0).edit();
		String k = "Val" + Integer.toHexString(key.hashCode());
		if (value instanceof Integer) e.putInt(k, (Integer) value);
		else if (value instanceof Long) e.putLong(k, (Long) value);
		else e.putString(k, (String) value);
		e.commit();
	}

	/**
	 * A player who agreed to GDPR starts level 0 past the tutorial and waits for the store's prices. With offers false
	 * the level's offers are already over, so none pops up.
	 */
	static GameDriver start(boolean offers) throws Exception {
		FirebaseAnalytics.s_events.clear();
		Adjust.s_events.clear();
		pref("gdpr_version", 54);
		if (!offers)
			AdsTest.offersOver();
		GameDriver driver = new GameDriver();
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 30));
		driver.menu().getGameTutorial().setComplete();
		assertTrue(waitFor(driver, () -> texts(IdElement.EShopWindow).contains(PRICE), 10));
		return driver;
	}

	/** The next start of the same install. */
	static GameDriver restart(GameDriver driver) throws Exception {
		driver.finish();
		GameDriver next = new GameDriver();
		assertTrue(next.runUntil(() -> next.state() == IdState.SGame, 30));
		return next;
	}

	/** Runs frames until the condition holds; billing polls once a second of real time, so this waits for real. */
	static boolean waitFor(GameDriver driver, BooleanSupplier condition, int seconds) throws Exception {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
			driver.frames(1);
			Thread.sleep(5);
		}
		return condition.getAsBoolean();
	}

	static <T extends Actor> List<T> all(Actor actor, Class<T> type, List<T> list) {
		if (type.isInstance(actor)) list.add(type.cast(actor));
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren())
				all(child, type, list);
		return list;
	}

	/** The texts of the buy buttons inside a menu element. */
	static List<String> texts(IdElement id) {
		List<String> list = new ArrayList<>();
		for (UiShopButton b : all(Customization.get().getGameMenu().getElement(id).m_actor, UiShopButton.class, new ArrayList<>()))
			list.add(b.getText().toString());
		return list;
	}

	/** The shop item of a product, on the tab shown. */
	static WindowShop.UiScrollPanel.ItemAbstract item(Const.ShopType type) {
		for (WindowShop.UiScrollPanel.ItemAbstract item : all(Customization.get().getGameMenu().getElement(IdElement.EShopWindow).m_actor,
				WindowShop.UiScrollPanel.ItemAbstract.class, new ArrayList<>()))
			if (item.getType() == type && item.getStage() != null) return item;
		throw new AssertionError(type + " not shown");
	}

	static UiShopButton button(Actor item) {
		return all(item, UiShopButton.class, new ArrayList<>()).get(0);
	}

	/** Waits until the menu element holding the actor has slid in: the menu animates on the real clock. */
	static void shown(GameDriver driver, Actor actor) throws Exception {
		for (IdElement id : IdElement.values()) {
			Element element = driver.menu().getElement(id);
			if (element != null && (actor == element.m_actor || actor.isDescendantOf(element.m_actor))) {
				UiAnimation animation = (UiAnimation) GameDriver.field(element, Element.class, "m_animation");
				assertTrue(waitFor(driver, () -> animation.getValue() == 1 && !(Boolean) GameDriver.field(animation, UiAnimation.class, "animationProcess"), 5));
			}
		}
	}

	static void tapWhenShown(GameDriver driver, Actor actor) throws Exception {
		shown(driver, actor);
		driver.tap(actor);
	}

	/** A tab button of the shop: Character, Airdrop or NoAds. */
	static Actor tab(String name) {
		return (Actor) GameDriver.field(Customization.get().getGameMenu().getElement(IdElement.EShopWindow).m_actor, WindowShop.class, "m_tabButton" + name);
	}

	static void openShopTab(GameDriver driver, String name) throws Exception {
		tapWhenShown(driver, driver.menu().getElement(IdElement.EButtonShop).m_actor);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SShopWindow, 3));
		tapWhenShown(driver, tab(name));
	}

	static int firebase(String name) {
		int n = 0;
		synchronized (FirebaseAnalytics.s_events) {
			for (android.util.Pair<String, android.os.Bundle> e : FirebaseAnalytics.s_events)
				if (e.first.equals(name)) n++;
		}
		return n;
	}

	static int adjust(String token) {
		int n = 0;
		synchronized (Adjust.s_events) {
			for (com.adjust.sdk.AdjustEvent e : Adjust.s_events)
				if (e.m_token.equals(token)) n++;
		}
		return n;
	}

	static List<Integer> variants() {
		return Customization.get().getGame().getMap().getVariants();
	}

	@Test
	public void shopShowsPricesAndUnpaidPurchaseGivesNothing() throws Exception {
		GameDriver driver = start(false);
		// The free airdrop is ready, so the shop opens on the airdrop tab: six packs with the store's price.
		tapWhenShown(driver, driver.menu().getElement(IdElement.EButtonShop).m_actor);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SShopWindow, 3));
		for (Const.ShopType pack : new Const.ShopType[] {Const.ShopType.Airdrop_1, Const.ShopType.Airdrop_5, Const.ShopType.Airdrop_12,
				Const.ShopType.Airdrop_30, Const.ShopType.Airdrop_75, Const.ShopType.Airdrop_200})
			assertEquals(PRICE, button(item(pack)).getText().toString());
		tapWhenShown(driver, button(item(Const.ShopType.Airdrop_1)));
		assertTrue((Boolean) GameDriver.field(driver.menu(), GameMenu.class, "m_flagPresentNewCharacter")); // the purchase began
		tapWhenShown(driver, tab("Character"));
		for (Const.ShopType character : new Const.ShopType[] {Const.ShopType.Character_1, Const.ShopType.Character_2, Const.ShopType.Character_3,
				Const.ShopType.Character_4})
			assertEquals(PRICE, button(item(character)).getText().toString());
		tapWhenShown(driver, button(item(Const.ShopType.Character_1)));
		tapWhenShown(driver, tab("NoAds"));
		assertEquals(PRICE, button(item(Const.ShopType.RvPlane)).getText().toString());
		assertEquals(13, all(driver.menu().getElement(IdElement.EShopWindow).m_actor, WindowShop.UiScrollPanel.ItemAbstract.class, new ArrayList<>())
				.stream().filter(i -> i.getStage() != null && i.isVisible()).count());
		tapWhenShown(driver, button(item(Const.ShopType.RvPlane)));

		// The store answers unpaid: no window, no airdrop, no character, no ad-free reward, nothing to analytics.
		driver.frames(2 * GameDriver.Fps);
		assertEquals(IdState.SShopWindow, driver.state());
		assertEquals(0, RemoteSettings.getInteger("airdrop_count", 0));
		assertFalse(RemoteSettings.contains("item_character_1"));
		assertFalse(variants().contains(51));
		assertTrue(((Set<?>) GameDriver.field(driver.menu(), GameMenu.class, "m_rewardNoAds")).isEmpty());
		assertEquals(0, firebase("pu") + adjust("8xum87"));
	}

	@Test
	public void charactersWindowListsTheMapWorkers() throws Exception {
		GameDriver driver = start(false);
		tapWhenShown(driver, driver.menu().getElement(IdElement.EButtonCharacters).m_actor);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowCharacters, 3));
		List<Integer> workers = variants();
		workers.removeAll(Collections.singleton(30));
		workers.removeAll(Collections.singleton(31));
		assertFalse(workers.isEmpty());
		assertEquals(workers.size(), all(driver.menu().getElement(IdElement.EWindowCharacters).m_actor,
				WindowCharacters.UiScrollPanel.ScrollItem.class, new ArrayList<>()).size());
	}

	@Test
	public void boughtCharacterIsPresentedOnceAndRestoredAtTheNextStart() throws Exception {
		BillingTestSwitch.setPaid(true);
		AntiCheatTestSwitch.setValid(true);
		GameDriver driver = start(false);
		int workers = variants().size();
		openShopTab(driver, "Character");
		tapWhenShown(driver, button(item(Const.ShopType.Character_1)));
		// The receipt is verified and acknowledged; the new-character window brings the worker (variant 51).
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowsNewCharacter, 3));
		assertTrue(driver.runUntil(() -> RemoteSettings.getString("item_character_1", "").equals("1"), 2));
		assertEquals(workers + 1, variants().size());
		assertEquals(1, Collections.frequency(variants(), 51));
		// Analytics: the purchase to Firebase (purchase, pu, first unique_pu) and Adjust (revenue, unique).
		assertEquals(1, firebase(FirebaseAnalytics.Event.PURCHASE));
		assertEquals(1, firebase("pu"));
		assertEquals(1, firebase("unique_pu"));
		assertEquals(1, adjust("8xum87"));
		assertEquals(1, adjust("idnk4c"));

		// The player closes the window and leaves the game.
		tapWhenShown(driver, all(driver.menu().getElement(IdElement.EWindowsNewCharacter).m_actor, com.badlogic.gdx.scenes.scene2d.ui.Button.class, new ArrayList<>()).get(0));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));
		// The next start restores the owned character: marked bought, no second window or worker.
		GameDriver next = restart(driver);
		assertTrue(waitFor(next, () -> texts(IdElement.EShopWindow).contains(PRICE), 10));
		openShopTab(next, "Character");
		assertTrue(waitFor(next, () -> !PRICE.equals(button(item(Const.ShopType.Character_1)).getText().toString()), 5));
		assertNotEquals(IdState.SWindowsNewCharacter, next.state());
		assertEquals(workers + 1, variants().size());
		assertEquals(1, Collections.frequency(variants(), 51));
		assertEquals(1, firebase("pu"));
	}

	@Test
	public void noAdsOfferAndAdFreeRewardAreBoughtAndKept() throws Exception {
		pref("AdRemoveFirstStartV2", System.currentTimeMillis() - 3L * 24 * 3600 * 1000); // past the ad-free first day
		BillingTestSwitch.setPaid(true);
		AntiCheatTestSwitch.setValid(true);
		GameDriver driver = start(false);
		assertTrue(driver.runUntil(() -> driver.menu().getElement(IdElement.EButtonNoAds).isVisible(), 2));
		tapWhenShown(driver, driver.menu().getElement(IdElement.EButtonNoAds).m_actor);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 3));
		// The offer built before the prices came is shown with its price, so it can be bought.
		assertEquals(Collections.singletonList(PRICE), texts(IdElement.EWindowOffer));
		tapWhenShown(driver, driver.find(IdElement.EWindowOffer, UiShopButton.class));
		assertTrue(driver.runUntil(() -> !RemoteSettings.getBoolean("AdIsActive", true), 2));
		assertTrue(driver.menu().forcedAdsIsRemoved());
		assertTrue(driver.runUntil(() -> !driver.menu().getElement(IdElement.EButtonNoAds).isVisible(), 2));

		// An ad-free reward from the shop: the plane's reward comes without a video.
		openShopTab(driver, "NoAds");
		tapWhenShown(driver, button(item(Const.ShopType.RvPlane)));
		Set<?> noAds = (Set<?>) GameDriver.field(driver.menu(), GameMenu.class, "m_rewardNoAds");
		assertTrue(driver.runUntil(() -> noAds.contains(GameMenu.ID_WOOD_GOLD_FOR_VIDEO_AD), 2));
		assertNotEquals(PRICE, button(item(Const.ShopType.RvPlane)).getText().toString());

		// Both are kept at the next start: the ad-free reward only lives in memory, the store gives it back.
		GameDriver next = restart(driver);
		Set<?> restored = (Set<?>) GameDriver.field(next.menu(), GameMenu.class, "m_rewardNoAds");
		assertTrue(waitFor(next, () -> restored.contains(GameMenu.ID_WOOD_GOLD_FOR_VIDEO_AD), 10));
		assertTrue(next.menu().forcedAdsIsRemoved());
		assertFalse(next.menu().getElement(IdElement.EButtonNoAds).isVisible());
	}
}
