package org.valrevo.app;

import static org.valrevo.app.GameDriver.pref;
import static org.junit.Assert.*;
import static org.valrevo.app.AdsTest.*;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.GameState;
import org.valrevo.app.idlesurvival.game.WorkerObject;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.WindowRoulette;
import org.valrevo.utils.RemoteSettings;

@RunWith(RobolectricTestRunner.class)
public class RouletteTest {
	@Test
	public void signWorkerSpinsFourTimesFirstFreeThenTicketThenAds() throws Exception {
		// A sign worker (variant 30) makes for the bonfire; the player holds one roulette ticket.
		pref("KeyTicketCount", 1);
		GameDriver d = start(TOWER_7 + "1!(.45,.75);0;0;0;30;-100;0;|");
		WorkerObject sign = null;
		for (WorkerObject w : (List<WorkerObject>) GameDriver.field(gs(), GameState.class, "m_workers"))
			if (w.isSign()) sign = w;
		tapObject(d, sign);
		slidIn(d, IdElement.EWindowRoulette);
		Object window = GameDriver.field(d.menu(), GameMenu.class, "m_windowRoulette");
		Object roulette = GameDriver.field(window, WindowRoulette.class, "m_roulette");
		Actor roll = (Actor) GameDriver.field(window, WindowRoulette.class, "m_buttonRoll");
		Actor close = closeButton(d, IdElement.EWindowRoulette);
		// Spin 1 is free and starts as the window opens; the close button only stops a spin, and spin 2 takes the ticket.
		assertEquals(1, spins(roulette));
		d.tap(close);
		d.tap(roll);
		assertEquals(2, spins(roulette));
		assertEquals(0, RemoteSettings.getInteger("KeyTicketCount", -1));
		assertEquals(0, events("ad_reward_roulette"));
		// Spins 3 and 4 are for an ad each; then there is no roll button.
		for (int spin = 3; spin <= 4; spin++) {
			d.tap(close);
			adReady(d);
			d.tap(roll);
			d.frames(30); // the menu picks up the ad's result
			assertEquals(spin, spins(roulette));
			assertEquals(spin - 2, events("ad_reward_roulette"));
		}
		d.tap(close);
		assertFalse(roll.isVisible());
		adReady(d);
		d.tap(roll);
		d.frames(30);
		assertEquals(4, spins(roulette));
		// Closing gives the worker the last spin's character.
		Method won = roulette.getClass().getDeclaredMethod("getIndex");
		won.setAccessible(true);
		d.tap(close);
		d.frames(30);
		assertEquals(IdState.SGame, d.state());
		assertFalse(sign.isSign());
		assertEquals(Arrays.asList(1, won.invoke(roulette)), map().getVariants());
		// and counts towards the extra-slot offer
		assertEquals(1, RemoteSettings.getInteger("OfferExtraSlotTrigger", 0));
	}

	static int spins(Object roulette) {
		return (Integer) GameDriver.field(roulette, roulette.getClass(), "m_spinCount");
	}
}
