package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiIconButton;
import org.valrevo.app.idlesurvival.ui.UiShopButton;
import org.valrevo.stubs.ConfigServer;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.MenuState;

/** The remote config and what it drives: update prompt, redirect, more games; GDPR. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
	private static final long Hour = 3600 * 1000L;

	/** A launch with the config server: it returns once the fetch has stored the key, then the game is closed. */
	private static void fetch(String config, String key, byte[] icon, boolean agree) throws Exception {
		ConfigServer server = new ConfigServer(0);
		try {
			if (icon != null)
				config = config.replace("ICON", server.put("icon.png", icon));
			System.setProperty("RemoteSettingsUrl", server.put("config.txt", config.getBytes("UTF-8")));
			GameDriver driver = new GameDriver();
			assertTrue(driver.runUntil(() -> RemoteSettings.contains("Remote_" + key) && (icon == null || Gdx.files.local("icon.png").exists()), 10));
			if (agree)
				ServicesTest.agree(driver);
			driver.finish();
		} finally {
			server.stop();
			System.clearProperty("RemoteSettingsUrl");
		}
	}

	@Test
	public void fetchedSettingsApplyAtTheNextLaunch() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(6, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		fetch("CurrentVersion=55\r\nMoreGameMod=1\r\nMoreGameBundleId2=com.example.more\r\nMoreGameIconUrl2=1|ICON\r\n", "MoreGameBundleId2", png.toByteArray(), true);

		// CurrentVersion is above the running 54: the update prompt, whose button opens the store.
		GameDriver driver = new GameDriver();
		assertEquals("55", RemoteSettings.getStringRemote("CurrentVersion", ""));
		assertEquals("icon.png", RemoteSettings.getStringRemote("MoreGameIconName2", ""));
		ServicesTest.open(driver, Customization.IdState.SWindowUpdate);
		driver.tap(driver.find(Customization.IdElement.EWindowUpdate, UiShopButton.class));
		assertEquals(ServicesTest.Store + "com.buildvillage.valrevo", ServicesTest.url(driver));

		// MoreGameMod: the settings window offers the other game with the fetched icon; a click opens its store page.
		ServicesTest.open(driver, Customization.IdState.SGame);
		ServicesTest.tap(driver, Customization.IdElement.EButSettings);
		ServicesTest.open(driver, Customization.IdState.SSettings);
		UiIconButton more = (UiIconButton) driver.menu().getElement(Customization.IdElement.EButMoreGame2).m_actor;
		assertTrue(more.isVisible());
		Image icon = (Image) GameDriver.field(more, UiIconButton.class, "m_imageIcon");
		assertEquals(6, ((TextureRegionDrawable) icon.getDrawable()).getRegion().getRegionWidth());
		int events = FirebaseAnalytics.s_events.size();
		driver.tap(more);
		assertEquals(ServicesTest.Store + "com.example.more", ServicesTest.url(driver));
		assertTrue(ServicesTest.events(events).contains("click_more_games_2"));
	}

	@Test
	public void permanentRedirectKeepsTheGameOnItsWindow() throws Exception {
		fetch("PermanentRedirectUrl=https://example.org/new-game\n", "PermanentRedirectUrl", null, false);
		GameDriver driver = new GameDriver();
		ServicesTest.open(driver, Customization.IdState.SWindowRedirect);
		driver.tap(driver.find(Customization.IdElement.EWindowRedirect, UiShopButton.class));
		assertEquals("https://example.org/new-game", ServicesTest.url(driver));
		driver.frames(60);
		assertEquals(Customization.IdState.SWindowRedirect, driver.state());
		assertEquals(-1, Customization.get().getGame().getLevelIndex());
	}

	/** Launches the game and waits until the first level is loaded and the start windows are decided. */
	private static GameDriver launch() throws Exception {
		GameDriver driver = new GameDriver();
		assertTrue(driver.runUntil(() -> driver.menu() != null && (Boolean) GameDriver.field(driver.menu(), GameMenu.class, "m_flagInitComplete"), 30));
		driver.frames(30);
		return driver;
	}

	@Test
	public void gdprAfterAVersionChangeAndUpdatePromptOnceADay() throws Exception {
		GameDriver.pref("Remote_CurrentVersion", "55");
		// Consent was given to the previous version: asked again, and the update prompt waits for it.
		GameDriver.pref("gdpr_version", 53);
		GameDriver driver = launch();
		assertEquals(Customization.IdState.SWindowGDPR, driver.state());
		ServicesTest.agree(driver);
		assertEquals(54, RemoteSettings.getInteger("gdpr_version", 0));
		driver.finish();

		GameDriver.pref("UpdateWindowShowLastTime", System.currentTimeMillis() - 23 * Hour);
		driver = launch();
		assertEquals(Customization.IdState.SGame, driver.state());
		driver.finish();

		GameDriver.pref("UpdateWindowShowLastTime", System.currentTimeMillis() - 25 * Hour);
		driver = launch();
		assertEquals(Customization.IdState.SWindowUpdate, driver.state());
	}

	/** Whether the more-games button is put into the settings window at this launch. */
	@SuppressWarnings("unchecked")
	private static boolean moreGames(String country, String show, String hide) throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("en", country));
		GameDriver.pref("Remote_ShowCountry", show);
		GameDriver.pref("Remote_HideCountry", hide);
		try {
			GameDriver driver = new GameDriver();
			assertTrue(driver.runUntil(() -> driver.menu() != null && GameDriver.field(driver.menu(), GameMenu.class, "m_airdropHelper") != null, 30));
			boolean shown = ((Map<Customization.IdState, MenuState>) GameDriver.field(driver.menu(), Menu.class, "m_mapState"))
					.get(Customization.IdState.SSettings).m_mapElementState.containsKey(Customization.IdElement.EButMoreGame2);
			driver.finish();
			return shown;
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void moreGamesFollowTheCountryLists() throws Exception {
		GameDriver.pref("Remote_MoreGameMod", "1");
		assertFalse(moreGames("US", "DE,FR", ""));
		assertFalse(moreGames("US", "DE,US", "US"));
		// The ad service reports no country: the one saved at the last launch counts.
		assertTrue(moreGames("", "DE,US", ""));
		assertEquals("US", RemoteSettings.getString("CountryCode", ""));
	}
}
