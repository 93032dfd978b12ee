/*
 * Starts the game fresh under Robolectric and runs frames until the menu reaches the GDPR window.
 * It then checks that the screen's m_flagInit is 5 and level 0 is loaded, and that the menu holds
 * the very ad, billing and analytics objects the activity owns, read through GameDriver.field.
 * Agreeing must lead to the game state.
 */
package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.utils.ui.Menu;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartLoadsLevel0AndAsksForGdpr() throws Exception {
		GameDriver driver = new GameDriver();
		// No GDPR answer is stored on a first start, so once level 0 has loaded the menu shows its window.
		assertTrue(driver.runUntil(() -> driver.state() == Customization.IdState.SWindowGDPR, 30));

		// The screen comes from the Main application listener, so its private init flag can be
		// read by reflection.
		Object screen = ((Main) driver.activity().getApplicationListener()).getScreen();
		assertEquals(5, GameDriver.field(screen, ScreenGame.class, "m_flagInit"));
		assertEquals(0, Customization.get().getGame().getLevelIndex());

		AndroidLauncher activity = driver.activity();
		GameMenu menu = driver.menu();
		assertSame(activity, menu.getAppCallback());
		// assertSame tests identity, so each menu callback must be the activity's own engine
		// object, not an equal one.
		assertSame(GameDriver.field(activity, AndroidLauncher.class, "m_adEngine"), GameDriver.field(menu, Menu.class, "m_adsCallback"));
		assertSame(GameDriver.field(activity, AndroidLauncher.class, "m_billingEngine"), GameDriver.field(menu, Menu.class, "m_billingCallback"));
		assertSame(GameDriver.field(activity, AndroidLauncher.class, "m_analytics"), GameDriver.field(menu, Menu.class, "m_analyticsCallback"));

		// The player agrees: the game itself is shown.
		driver.frames(60); // the window slides in
		driver.tap(driver.find(Customization.IdElement.EWindowGDPR, UiShopButton.class));
		assertTrue(driver.runUntil(() -> driver.state() == Customization.IdState.SGame, 5));
	}
}
