/*
 * Counts a button down for about five seconds after resetButton disables it, showing the remaining
 * whole seconds and re-enabling it at zero; draw drives the count, so it only advances while the
 * button is being drawn.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

import java.util.Locale;

import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiTimerButton extends UiTextButton {

	private float m_time = 0.0f;
	private int m_timeCounter = 0;
	
	public UiTimerButton(String rezStyleStr, String rezPressedStr, String atlasName, final Color textColor) {
		super("", rezStyleStr, rezPressedStr, atlasName, textColor);
	}
	
	@Override
	protected void initTextLabel(Table table, UiLabel label) {
		label.setWrap(false, 0.7f);
		table.add(label).grow().height(Value.percentHeight(0.55f, table)).padBottom(Value.percentHeight(0.001f, table));
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (m_timeCounter > 0) {
			m_time += Gdx.graphics.getDeltaTime();
			// Each full second spent drawing removes one count: after reset it shows 4, 3, 2, 1,
			// then clears and re-enables.
			if (m_time > 1) {
				m_time -= 1;
				m_timeCounter -= 1;
				if (m_timeCounter != 0)
					setText(String.format(Locale.ENGLISH, "%d", m_timeCounter));
				else {
					setText("");
					setDisabled(false);
				}
			}
		}
	}
	/**
	 * Starts the countdown; the text stays empty for the first second.
	 */
	public void resetButton() {
		m_timeCounter = 5;
		setText("");
		setDisabled(true);
	}

}
