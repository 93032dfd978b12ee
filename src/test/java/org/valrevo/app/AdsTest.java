package org.valrevo.app;

import static org.valrevo.app.GameDriver.pref;
import static org.junit.Assert.*;

import android.util.Pair;
import android.view.View;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.android.billingclient.api.BillingTestSwitch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.devtodev.analytics.external.anticheat.AntiCheatTestSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.Game;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameState;
import org.valrevo.app.idlesurvival.game.GameStateStorage;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiOffer;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.utils.AdEngine;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiButton;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/** A level 0 save the way Map.save writes it: tutorial over, axe, wood storage, workbench and tower built, one worker. */
	static final String TOWER = "1!(.5,.5);0;0;0;1;-100;0;|2!15;1|2!16;1|2!17;1|2!18;1|3!2;true|3!3;true|3!4;true|5!2;1=1|5!3;1=1|5!4;1=1|9!0#|";

	/** The same with the tower at level 7: the camera has zoomed out to show most of the map. */
	static final String TOWER_7 = TOWER.replace("2!18;1", "2!18;7").replace("5!4;1=1", "5!4;1=7");

	/** Starts the game on the given level 0 save, GDPR agreed and offers dismissed, and waits for SGame and a loaded rewarded ad. */
	static GameDriver start(String save) throws Exception {
		prefs(save);
		return launch();
	}

	static void prefs(String save) {
		pref("gdpr_version", 54);
		pref("GameStatesStorage_v1_0", save);
		offersOver();
		pref("OfferLastTimeRvNoAds", System.currentTimeMillis());
	}

	/** The level's offers have run their course, so none pops up. */
	static void offersOver() {
		for (String offer : new String[] {"StarterPack", "MetalOffer", "PremiumPack", "X2ProductionOffer", "BuildOffer", "ExtraSlotOffer"})
			pref("OfferMode" + offer, 5);
	}

	/** Starts the game on what the preferences hold (after a finish: the same device again). */
	static GameDriver launch() throws Exception {
		FirebaseAnalytics.s_events.clear();
		GameDriver d = new GameDriver();
		assertTrue(d.runUntil(() -> d.state() == IdState.SGame, 30));
		adReady(d);
		return d;
	}

	/** AdEngine loads its ads on a poll thread that ticks once a real second; this lets that time pass. */
	static void adReady(GameDriver d) throws Exception {
		for (int i = 0; i < 300 && !d.menu().rewardAdReady(); i++) {
			Thread.sleep(10);
			d.frames(1);
		}
		assertTrue(d.menu().rewardAdReady());
	}

	static void interstitialReady(GameDriver d) throws Exception {
		MaxInterstitialAd ad = (MaxInterstitialAd) GameDriver.field(engine(d), AdEngine.class, "m_interstitialAd");
		for (int i = 0; i < 300 && (ad == null || !ad.isReady()); i++) {
			Thread.sleep(10);
			d.frames(1);
			ad = (MaxInterstitialAd) GameDriver.field(engine(d), AdEngine.class, "m_interstitialAd");
		}
		assertTrue(ad.isReady());
	}

	static int events(String name) {
		int n = 0;
		synchronized (FirebaseAnalytics.s_events) {
			for (Pair<String, ?> p : FirebaseAnalytics.s_events)
				if (p.first.equals(name)) n++;
		}
		return n;
	}

	@Test
	public void interstitialAfterACraftWindowWaitsItsIntervalAndTheBannerFollowsTheWindow() throws Exception {
		// Installed two and a half days ago: an interstitial at most every 60 s.
		pref("AdRemoveFirstStartV2", System.currentTimeMillis() - 60 * HOUR);
		GameDriver d = start(TOWER);
		View banner = d.activity().findViewById(com.applovin.sdk.R.id.ad_view_container);
		assertEquals(View.GONE, banner.getVisibility());
		interstitialReady(d);
		craftWindow(d);
		assertEquals(View.VISIBLE, banner.getVisibility());
		d.tap(closeButton(d, IdElement.ECraftBuild));
		d.frames(30);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(1, events("interstitial_finish"));
		// Its end brings the no-ads offer.
		assertTrue(d.runUntil(() -> d.state() == IdState.SWindowOffer, 2));
		assertEquals(Const.OfferType.NoAdsForced, GameDriver.field(GameDriver.field(d.menu(), GameMenu.class, "m_windowOffer"), UiOffer.class, "m_offerType"));
		close(d, IdElement.EWindowOffer);
		// 50 s after it, none; at 70 s, the next.
		for (int seconds : new int[] {50, 70}) {
			interstitialReady(d);
			craftWindow(d);
			pref("LastAdInterstitialShowTime", System.currentTimeMillis() - seconds * 1000L);
			d.tap(closeButton(d, IdElement.ECraftBuild));
			d.frames(30);
			assertEquals(seconds / 60 + 1, events("interstitial_finish"));
		}
	}

	@Test
	public void noForcedAdsOnTheFirstDay() throws Exception {
		GameDriver d = start(TOWER);
		// The first start pauses interstitials and banners for 1440 minutes; the no-ads button is not offered.
		assertEquals(System.currentTimeMillis() + 24 * HOUR, RemoteSettings.getLong("RemBannerAdTime", 0), 60000);
		slidIn(d, IdElement.EButtonShop);
		assertFalse(d.menu().getElement(IdElement.EButtonNoAds).isVisible());
		noForcedAds(d);
		assertEquals(IdState.SGame, d.state());
	}

	@Test
	public void noAdsPurchaseStopsInterstitialsAndBannersButNotRewardedAds() throws Exception {
		pref("AdRemoveFirstStartV2", System.currentTimeMillis() - 80 * HOUR);
		GameDriver d = start(TOWER);
		open(d, IdElement.EButtonNoAds, IdElement.EWindowOffer);
		UiOffer offer = (UiOffer) GameDriver.field(d.menu(), GameMenu.class, "m_windowOffer");
		assertEquals(Const.OfferType.NoAdsForced, GameDriver.field(offer, UiOffer.class, "m_offerType"));
		buyOffer(d, offer, () -> !RemoteSettings.getBoolean("AdIsActive", true));
		assertTrue(d.runUntil(() -> !d.menu().getElement(IdElement.EButtonNoAds).isVisible(), 2));
		d.finish();

		// From now on: no banner with the craft window, no interstitial after it; rewarded ads still play.
		GameDriver d2 = launch();
		noForcedAds(d2);
		assertFalse(d2.menu().getElement(IdElement.EButtonNoAds).isVisible());
		open(d2, IdElement.EButtonStack1, IdElement.EWindowStack1);
		d2.tap(d2.find(IdElement.EWindowStack1, UiShopButton.class));
		d2.frames(30);
		assertEquals(1, events("ad_reward_airdrop_small"));
	}

	static final long HOUR = 3600 * 1000L;

	/** With the craft window open no banner shows, and closing it plays no interstitial. */
	static void noForcedAds(GameDriver d) throws Exception {
		View banner = d.activity().findViewById(com.applovin.sdk.R.id.ad_view_container);
		interstitialReady(d);
		craftWindow(d);
		assertEquals(View.GONE, banner.getVisibility());
		d.tap(closeButton(d, IdElement.ECraftBuild));
		d.frames(30);
		assertEquals(0, events("interstitial_finish"));
	}

	static AdEngine engine(GameDriver d) {
		return (AdEngine) GameDriver.field(d.activity(), AndroidLauncher.class, "m_adEngine");
	}

	static void craftWindow(GameDriver d) throws Exception {
		open(d, IdElement.EButtonCraft, IdElement.ECraftBuild);
	}

	/** Taps the HUD button, once it is in place, and waits till the window it opens has slid in. */
	static void open(GameDriver d, IdElement button, IdElement window) throws Exception {
		slidIn(d, button);
		d.tap(d.menu().getElement(button).m_actor);
		slidIn(d, window);
	}

	/** Buys the offer on screen once its price is in, with billing and the receipt check paid, and waits till it is given. */
	static void buyOffer(GameDriver d, UiOffer offer, BooleanSupplier given) throws Exception {
		// Prices come from billing's poll thread, on the real clock.
		assertTrue(ShopTest.waitFor(d, () -> GameDriver.field(offer, UiOffer.class, "m_itemName") != null, 20));
		d.frames(2); // the offer is laid out again with its price
		BillingTestSwitch.setPaid(true);
		AntiCheatTestSwitch.setValid(true);
		try {
			d.tap((Actor) GameDriver.field(offer, UiOffer.class, "m_butBuy"));
			assertTrue(d.runUntil(given, 5));
		} finally {
			BillingTestSwitch.setPaid(false);
			AntiCheatTestSwitch.setValid(false);
		}
	}

	static void slidIn(GameDriver d, IdElement element) throws Exception {
		UiAnimation a = (UiAnimation) GameDriver.field(d.menu().getElement(element), Element.class, "m_animation");
		assertTrue(element + " not shown", d.runUntil(() -> !a.isActive() && a.getValue() == 1, 10));
	}

	/** A window's close button: its one plain UiButton. */
	static Actor closeButton(GameDriver d, IdElement window) {
		return find(d.menu().getElement(window).m_actor);
	}

	/** Closes the window, once it has slid in, and waits till it has slid out. */
	static void close(GameDriver d, IdElement window) throws Exception {
		slidIn(d, window);
		d.tap(closeButton(d, window));
		assertTrue(d.runUntil(() -> !d.menu().getElement(window).isVisibleOnScreen(), 3));
	}

	private static Actor find(Actor actor) {
		if (actor.getClass() == UiButton.class) return actor;
		if (actor instanceof Group)
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * Taps the object once the player can: at a point of it on screen, not under the menu, where the map finds it
	 * (a worker is found by its distance to the tap instead).
	 */
	static void tapObject(GameDriver d, BaseObject obj) throws Exception {
		Vector2[] spot = new Vector2[1];
		assertTrue("not in sight: " + obj, d.runUntil(() -> (spot[0] = spot(d, obj)) != null, 90));
		d.tap(spot[0].x, spot[0].y);
	}

	private static Vector2 spot(GameDriver d, BaseObject obj) {
		Camera camera = (Camera) GameDriver.field(Customization.get().getGame(), Game.class, "m_camera");
		Stage stage = (Stage) GameDriver.field(d.menu(), Menu.class, "stage");
		float r = obj.m_body.getFixtureList().get(0).getShape().getRadius() * 0.7f;
		for (float[] o : new float[][] {{0, 0}, {r, 0}, {0, r}, {-r, 0}, {0, -r}, {r, r}, {-r, r}, {r, -r}, {-r, -r}}) {
			Vector2 p = obj.m_body.getWorldPoint(new Vector2(o[0], o[1]));
			Vector2 screen = camera.project(p.x, p.y);
			screen.y = GameDriver.Height - screen.y;
			if (screen.x > 0 && screen.x < GameDriver.Width && screen.y > 0 && screen.y < GameDriver.Height
					&& stage.hit(screen.x * stage.getWidth() / GameDriver.Width, stage.getHeight() - screen.y * stage.getHeight() / GameDriver.Height, true) == null
					&& (obj instanceof WorkerObject || map().findObj(p) && GameDriver.field(map(), Map.class, "m_overlapObject") == obj))
				return screen;
		}
		return null;
	}

	static Map map() { return Customization.get().getGame().getMap(); }
	static GameState gs() { return map().getGameState(); }
	static GameStateStorage.Data data() { return ((GameStateStorage) GameDriver.field(gs(), GameState.class, "m_state")).m_data; }
}
