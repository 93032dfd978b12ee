/*
 * Drives offer windows through GameDriver and the ShopTest helpers: the starter pack's first
 * popup, its HUD timer button, the last-chance window after its time runs out, and the show rules
 * of showWindowOffer. Offer time stamps are backdated in RemoteSettings and the game is restarted,
 * which skips hours of real time. The checks read the menu state or private fields, and read
 * analytics through FirebaseAnalytics.s_events.
 */
package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.valrevo.app.ShopTest.PRICE;
import static org.valrevo.app.ShopTest.all;
import static org.valrevo.app.ShopTest.restart;
import static org.valrevo.app.ShopTest.start;
import static org.valrevo.app.ShopTest.tapWhenShown;
import static org.valrevo.app.ShopTest.texts;
import static org.valrevo.app.ShopTest.waitFor;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiOffer;
import org.valrevo.app.idlesurvival.ui.UiOfferButton;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

/** Offers: trigger, timer, last chance, intervals, and their analytics. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {
	/** Taps the offer's close button. */
	static void closeOffer(GameDriver driver) throws Exception {
		// Gathers every UiButton in the offer window and taps the first one that is not a
		// UiShopButton, taken as the close button; get throws if there is none.
		tapWhenShown(driver, all(driver.menu().getElement(IdElement.EWindowOffer).m_actor, UiButton.class, new ArrayList<>()).stream()
				.filter(b -> !(b instanceof UiShopButton)).findFirst().get());
	}

	static boolean lastChance(GameDriver driver) {
		// Reads UiOffer.m_flagLastChance from the menu's private offer window.
		return (Boolean) GameDriver.field(GameDriver.field(driver.menu(), GameMenu.class, "m_windowOffer"), UiOffer.class, "m_flagLastChance");
	}

	@Test
	public void starterPackOfferRunsItsTimerThenGivesALastChance() throws Exception {
		GameDriver driver = start(true);
		// Past the tutorial the starter pack pops up with its price, and analytics hears of it as a popup.
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 5));
		assertEquals(Collections.singletonList(PRICE), texts(IdElement.EWindowOffer));
		ShopTest.shown(driver, driver.menu().getElement(IdElement.EWindowOffer).m_actor);
		assertEquals(1, ShopTest.firebase("offer"));
		Pair<String, Bundle> event = FirebaseAnalytics.s_events.stream().filter(e -> e.first.equals("offer")).findFirst().get();
		assertEquals("starter_pack show popup", event.second.getString("sku") + " " + event.second.getString("status") + " " + event.second.getString("type"));
		assertEquals(1, RemoteSettings.getInteger("OfferModeStarterPack", 0));
		closeOffer(driver);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));
		// Its 48 h run on a HUD button.
		assertTrue(driver.runUntil(() -> driver.menu().getElement(IdElement.EButtonStarterPack).isVisible(), 2));
		UiLabel timer = (UiLabel) GameDriver.field(driver.menu().getElement(IdElement.EButtonStarterPack).m_actor, UiOfferButton.class, "m_label");
		// Some time has passed since the offer opened, so the text already shows one hour less;
		// with a 48 h offer it starts 47:59:. The full text is the failure message.
		assertTrue(timer.getText().toString(), timer.getText().toString().startsWith((Const.StarterPackOfferTime - 1) + ":59:"));
		// The button opens the offer again, for analytics a main one.
		tapWhenShown(driver, driver.menu().getElement(IdElement.EButtonStarterPack).m_actor);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 3));
		ShopTest.shown(driver, driver.menu().getElement(IdElement.EWindowOffer).m_actor);
		assertEquals(2, ShopTest.firebase("offer"));
		// skip(1) picks the second offer event, the one from the HUD button.
		assertEquals("main", FirebaseAnalytics.s_events.stream().filter(e -> e.first.equals("offer")).skip(1).findFirst().get().second.getString("type"));
		closeOffer(driver);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));

		// 49 hours later the time is over: the offer comes back as a last chance.
		RemoteSettings.putLong("OfferTimeStarterPack", System.currentTimeMillis() - 49 * 3600 * 1000L);
		GameDriver next = restart(driver);
		assertTrue(waitFor(next, () -> next.state() == IdState.SWindowOffer, 10));
		assertTrue(lastChance(next));
		// Once the time is over, the HUD timer button is no longer visible.
		assertFalse(next.menu().getElement(IdElement.EButtonStarterPack).isVisible());
		// Closing it asks once more; Back returns to the offer.
		closeOffer(next);
		assertTrue(next.runUntil(() -> next.state() == IdState.SWindowsLastChance, 3));
		tapWhenShown(next, next.find(IdElement.EWindowsLastChance, UiShopButton.class));
		assertTrue(next.runUntil(() -> next.state() == IdState.SWindowOffer, 3));
		closeOffer(next);
		assertTrue(next.runUntil(() -> next.state() == IdState.SWindowsLastChance, 3));
		// The close button works after 5 s; then the offer is over for good.
		UiButton close = all(next.menu().getElement(IdElement.EWindowsLastChance).m_actor, UiButton.class, new ArrayList<>()).get(0);
		tapWhenShown(next, close);
		next.frames(30);
		// Half a second after the tap the window is still shown, since the close button is not
		// active yet.
		assertEquals(IdState.SWindowsLastChance, next.state());
		next.frames(5 * GameDriver.Fps);
		// Another 300 frames, five seconds of game time, have now passed, so a plain tap closes
		// the window.
		next.tap(close);
		assertTrue(next.runUntil(() -> next.state() == IdState.SGame, 3));
		// The mode reads 5 once the offer is over for good, where it was 1 after the first show.
		assertTrue(next.runUntil(() -> RemoteSettings.getInteger("OfferModeStarterPack", 0) == 5, 2));
	}

	@Test
	public void offerIntervals() throws Exception {
		GameDriver driver = start(false);
		GameMenu menu = driver.menu();
		// One offer waits at a time.
		assertEquals(Const.ShowResult.Show, menu.showWindowOffer(Const.OfferType.NoAdsForced, 2));
		// A second request while one offer is pending is refused as Busy.
		assertEquals(Const.ShowResult.Busy, menu.showWindowOffer(Const.OfferType.RvPlane, 4));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 3));
		closeOffer(driver);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));
		// The no-ads offer shows at most once an hour.
		assertEquals(Const.ShowResult.NotShow, menu.showWindowOffer(Const.OfferType.NoAdsForced, 2));
		// The interval is counted in seconds: the last show is set NoAdsOfferTimeInterval + 1
		// seconds back, for example 3601 s for a 3600 s interval, so it has just run out.
		RemoteSettings.putLong("OfferLastTimeNoAdsForced", System.currentTimeMillis() - (Const.NoAdsOfferTimeInterval + 1) * 1000L);
		assertEquals(Const.ShowResult.Show, menu.showWindowOffer(Const.OfferType.NoAdsForced, 2));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 3));
		closeOffer(driver);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));
		// The ad-free reward offers share one interval.
		assertEquals(Const.ShowResult.Show, menu.showWindowOffer(Const.OfferType.RvPlane, 2));
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SWindowOffer, 3));
		closeOffer(driver);
		assertTrue(driver.runUntil(() -> driver.state() == IdState.SGame, 3));
		// RvCow is refused because RvPlane was just shown and the two share one interval.
		assertEquals(Const.ShowResult.NotShow, menu.showWindowOffer(Const.OfferType.RvCow, 2));
	}
}
