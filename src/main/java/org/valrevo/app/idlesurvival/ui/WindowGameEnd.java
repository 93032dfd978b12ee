/*
 * Shows an end-of-game notice; the base window builds the frame from a background region name and
 * a title, and this class adds only a wrapped description.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;

public class WindowGameEnd extends UiWindows2 {

	public WindowGameEnd() {
		this.createContent("ui_window_bg_rate_bg", TR.get(Customization.TRKey.StrWindowGameEnd));
	}

	/**
	 * Fills the content table with one wrapping label at 0.8 of the content image's width, leaving
	 * its height to the table.
	 */
	@Override
	protected void initContent(Table table, Image imageContent) {
		UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrWindowGameEndDescr), Const.textColor);
		label.setWrap(true, 0.1f);
		table.add(label).grow().width(Utils.CVal.percentWidth(0.8f, imageContent));
	}
}
