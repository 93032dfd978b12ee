/*
 * A button whose content table holds a single centered text label. Every constructor funnels into
 * the six-argument one, which defaults to the "static_menu" style, black text and a text size of
 * 0.3. The label is created once and re-added whenever reinit clears the table, and pressed-state
 * colour changes are applied to the label.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;

public class UiTextButton extends UiButton {
	private final UiLabel m_label;
	private final float m_textSize;

	public UiTextButton(String text, String id) {
		this(text, id, (String) null, "static_menu", Color.BLACK);
	}

	public UiTextButton(String text, String id, float textSize) {
		this(text, id, (String) null, "static_menu", Color.BLACK, textSize);
	}

	public UiTextButton(String text, String id, String skinName) {
		this(text, id, null, skinName, Color.BLACK);
	}

	public UiTextButton(String text, String id, String skinName, String styleName, Color color) {
		this(text, id, skinName, styleName, color, 0.3f);
	}

	public UiTextButton(String text, String id, String skinName, String styleName, Color color, float textSize) {
		super(id, skinName, styleName);
		m_label = new UiLabel(text, new Label.LabelStyle(null, color));
		m_label.setAlignment(Align.center);
		m_textSize = textSize;
		// Must follow the m_textSize assignment, because setWrap in initTextLabel reads it.
		initTextLabel(m_tableContent, m_label);
	}

	protected void reinit() {
		// Clearing first prevents the same label from being added twice.
		m_tableContent.clearChildren();
		initTextLabel(m_tableContent, m_label);
	}

	protected void initTextLabel(Table table, UiLabel l) {
		l.setWrap(false, m_textSize);
		// The label cell fills the table with 55% of its height and 18% bottom padding; a
		// 100-pixel table gives a 55-pixel label over 18 pixels of padding.
		table.add(l).grow().height(Value.percentHeight(0.55f, table)).padBottom(Value.percentHeight(0.18f, table));
	}

	public Cell<Label> getLabelCell() {
		return m_tableContent.getCell(m_label);
	}

	@Override
	protected void setPressedColor(Color pressedColor) {
		m_label.setColor(pressedColor);
	}

	public void setText(String text) {
		m_label.setText(text);
	}

	public CharSequence getText() {
		return m_label.getText();
	}
}
