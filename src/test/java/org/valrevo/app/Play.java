package org.valrevo.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiResourceView;
import org.valrevo.app.idlesurvival.ui.UiShopButton;

/** Start command: mvn -q test -Dtest=Play -Dframes=600. Prints the menu state and resources once a second of game time. */
@RunWith(RobolectricTestRunner.class)
public class Play {
	private static String count(UiResourceView view) {
		return view.getRes() + "/" + view.getResMax();
	}

	@Test
	public void play() throws Exception {
		GameDriver driver = new GameDriver();
		for (int frame = 1, frames = Integer.getInteger("frames", 5 * GameDriver.Fps); frame <= frames; frame++) {
			driver.frames(1);
			GameMenu menu = driver.menu();
			if (frame % GameDriver.Fps == 0) {
				System.out.println(frame / GameDriver.Fps + "s " + driver.state() + (menu == null ? "" : " wood " + count(menu.getResourceWood())
						+ " gold " + count(menu.getResourceGold()) + " food " + count(menu.getResourceFood()) + " ore " + count(menu.getResourceOre())));
				// Like a player, agree to the consent window once it is shown.
				if (driver.state() == Customization.IdState.SWindowGDPR)
					driver.tap(driver.find(Customization.IdElement.EWindowGDPR, UiShopButton.class));
			}
		}
	}
}
