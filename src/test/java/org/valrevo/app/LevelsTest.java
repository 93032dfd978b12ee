/*
 * Starts the game once for each level from 0 to 2, each time from saved final states. It checks
 * that each level runs ten seconds of game time, has at least ten upgradable buildings at their
 * top level, and has move-speed ability costs that never fall. The saves are written as
 * preferences before each GameDriver starts, and each driver is finished before the next level
 * starts.
 */
package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.BuildingObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.ui.WindowAbility;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	@Test
	public void everyLevelRunsWithEveryBuildingAtItsMaxLevel() throws Exception {
		for (int level = 0; level <= 2; level++) {
			// The levels before are complete, so the game starts on this one, in its final state.
			for (int done = 0; done < level; done++)
				GameDriver.pref("GameStatesStorage_v1_" + done, EconomyTest.asset("final" + done + ".sav") + "13!true|");
			// Level 0 stores no save of its own: its final save goes straight to start, and the
			// later levels pass null there instead.
			if (level > 0) GameDriver.pref("GameStatesStorage_v1_" + level, EconomyTest.asset("final" + level + ".sav"));
			GameDriver driver = EconomyTest.start(level == 0 ? EconomyTest.asset("final0.sav") : null);
			assertEquals(level, EconomyTest.levelIndex());
			driver.frames(600);
			int buildings = 0;
			for (BaseObject object : (ArrayList<BaseObject>) GameDriver.field(EconomyTest.map(), Map.class, "m_objects"))
				if (object instanceof BuildingObject && (int) GameDriver.field(object, BuildingObject.class, "m_maxLevel") > 1
						&& GameDriver.field(object, BuildingObject.class, "m_level").equals(GameDriver.field(object, BuildingObject.class, "m_maxLevel")))
					buildings++;
			// Buildings whose maxLevel is 1 are left out, so only buildings that can be upgraded
			// count toward the ten.
			assertTrue(buildings >= 10);
			// This level's ability costs never fall as the level rises.
			WindowAbility.UiScrollPanel.ScrollItem ability = driver.menu().getAbilityWindow().getItem(Const.AbilityType.MoveSpeed);
			for (int abilityLevel = 0, cost = 0; abilityLevel <= Const.AbilityFoodByLevel.length; abilityLevel++) {
				ability.setLevel(abilityLevel);
				assertTrue(ability.getFood() >= cost);
				cost = ability.getFood();
			}
			driver.finish();
		}
	}
}
