/*
 * Drives a GameDriver through GDPR agreement via ServicesTest.agree, then tests the rate window
 * and the daily reward dialog. The rate window is reached by closing the craft window. The tests
 * steer its timing by writing DialogLastShowTime to RemoteSettings before a close, then read
 * DialogDeltaTime back. Analytics are checked by counting FirebaseAnalytics.s_events before an
 * action and passing that mark to ServicesTest.events. The daily reward test calls
 * DailyRewardEngine statics directly and rewinds its stored day to yesterday to step the streak.
 */
package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.utils.DailyRewardEngine;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiCheckBox;
import org.valrevo.utils.ui.UiDialog;
import org.valrevo.utils.ui.UiTextButton;

/** The rate window and DailyRewardEngine's dialog. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
	/** Opens the craft window and closes it: the rate window may follow. */
	private static void closeCraft(GameDriver driver) throws Exception {
		ServicesTest.tap(driver, Customization.IdElement.EButtonCraft);
		ServicesTest.open(driver, Customization.IdState.SBuildMenu);
		// Takes the first UiButton that ServicesTest.all returns for the craft window as its close
		// button, so reordering that window's children would change what is tapped.
		driver.tap(ServicesTest.all(driver.menu().getElement(Customization.IdElement.ECraftBuild).m_actor, UiButton.class, new ArrayList<>()).get(0));
		// The 60 frames let the close, and any window it triggers, settle before callers read
		// driver.state().
		driver.frames(60);
	}

	private static Actor rate(GameDriver driver) {
		return driver.menu().getElement(Customization.IdElement.EWindowsRate).m_actor;
	}

	@Test
	public void rateWindowOpensTheStoreForFourStars() throws Exception {
		GameDriver driver = new GameDriver();
		ServicesTest.agree(driver);
		// The first close only arms the window, for 15 minutes later.
		closeCraft(driver);
		assertEquals(Customization.IdState.SGame, driver.state());
		// 16 × 60000 ms puts the last show 16 minutes back, past the 15-minute delay the first
		// close armed, so this close opens the window.
		RemoteSettings.putLong("DialogLastShowTime", System.currentTimeMillis() - 16 * 60000L);
		closeCraft(driver);
		ServicesTest.open(driver, Customization.IdState.SWindowsRate);

		List<UiCheckBox> stars = ServicesTest.all(rate(driver), UiCheckBox.class, new ArrayList<>());
		// Index 3 is the fourth check box, which matches the rate_app_star_4 event asserted below.
		driver.tap(stars.get(3));
		// Only events logged after this mark are searched, so earlier ones cannot satisfy the
		// check.
		int events = FirebaseAnalytics.s_events.size();
		driver.tap(driver.find(Customization.IdElement.EWindowsRate, UiShopButton.class));
		assertEquals(ServicesTest.Store + "com.buildvillage.valrevo", ServicesTest.url(driver));
		assertTrue(ServicesTest.events(events).contains("rate_app_star_4"));
		ServicesTest.open(driver, Customization.IdState.SGame);
		// Rated: never asked again.
		RemoteSettings.putLong("DialogLastShowTime", 1L);
		closeCraft(driver);
		// DialogLastShowTime of 1 is past any delay, so staying in SGame shows the window is off
		// for good once rated.
		assertEquals(Customization.IdState.SGame, driver.state());
	}

	@Test
	public void rateWindowStopsAfterThreeCloses() throws Exception {
		GameDriver driver = new GameDriver();
		ServicesTest.agree(driver);
		int events = FirebaseAnalytics.s_events.size();
		// Closes 1 to 3 each open the window and dismiss it with its first UiButton; close 4 must
		// not open it, so the loop breaks before waiting. Delays: close 1 gives 1 × 2 × 3600000 =
		// 7200000 ms, close 2 gives 14400000 ms.
		for (int close = 1; close <= 4; close++) {
			// Long enough ago for any delay.
			RemoteSettings.putLong("DialogLastShowTime", 1L);
			closeCraft(driver);
			if (close == 4) break;
			ServicesTest.open(driver, Customization.IdState.SWindowsRate);
			driver.tap(ServicesTest.all(rate(driver), UiButton.class, new ArrayList<>()).get(0));
			ServicesTest.open(driver, Customization.IdState.SGame);
			// Asked again 2 hours after the first close, 4 hours after the second.
			if (close < 3)
				assertEquals(close * 2 * 3600000L, RemoteSettings.getLong("DialogDeltaTime", 0));
		}
		assertEquals(Customization.IdState.SGame, driver.state());
		assertTrue(ServicesTest.events(events).contains("rate_app_no"));
		// No activity was started, so no dismissal opened the store.
		assertNull(shadowOf(driver.activity()).getNextStartedActivity());
	}

	@Test
	public void dailyRewardDialogShowsOnceADay() throws Exception {
		GameDriver driver = new GameDriver();
		ServicesTest.agree(driver);
		assertFalse(DailyRewardEngine.showDialog());
		DailyRewardEngine.setEnable();
		assertTrue(DailyRewardEngine.showDialog());
		driver.frames(30);
		assertTrue(driver.menu().getElement(Customization.IdElement.EBgDialog).isVisible());
		UiDialog dialog = null;
		// If the stage held several UiDialogs, the last one found would be kept.
		for (Actor actor : ServicesTest.stage(driver).getActors())
			if (actor instanceof UiDialog) dialog = (UiDialog) actor;
		assertEquals(TR.get(Customization.TRKey.StrDailyReward), ((Label) GameDriver.field(dialog, UiDialog.class, "m_labelTitle")).getText().toString());
		// Five days of coins; the first is framed as today's.
		TextureRegion frame = Customization.getAtlas("static_reward").findRegion("daily_reward_frame");
		int frames = 0;
		for (Image image : ServicesTest.all(dialog, Image.class, new ArrayList<>()))
			if (image.getDrawable() instanceof TextureRegionDrawable && ((TextureRegionDrawable) image.getDrawable()).getRegion() == frame) frames++;
		assertEquals(1, frames);
		assertEquals(DailyRewardEngine.DailyReward.DR_100_Coins, DailyRewardEngine.getReward());

		driver.tap(ServicesTest.all(dialog, UiTextButton.class, new ArrayList<>()).get(0));
		driver.frames(60);
		assertFalse(dialog.hasParent());
		assertFalse(driver.menu().getElement(Customization.IdElement.EBgDialog).isVisible());
		// Once the day's reward is taken, showDialog stays false for the rest of that day.
		assertFalse(DailyRewardEngine.showDialog());

		// The next day the streak goes on.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Setting Value232 to yesterday's time and Value231 to its day of month makes the last
		// claim look one day old, so the streak moves to its second reward.
		RemoteSettings.putLong("Value232", yesterday.getTimeInMillis());
		RemoteSettings.putInteger("Value231", yesterday.get(Calendar.DAY_OF_MONTH));
		assertTrue(DailyRewardEngine.showDialog());
		assertEquals(DailyRewardEngine.DailyReward.DR_200_Coins, DailyRewardEngine.getReward());
	}
}
