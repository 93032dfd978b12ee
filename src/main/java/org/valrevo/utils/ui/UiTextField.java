/*
 * Text field whose font follows its height: each resize swaps in a cached font at half the field
 * height, keeping the style's colour.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.valrevo.app.Customization;

public class UiTextField extends TextField {
	public UiTextField(String text, Skin skin) {
		super(text, skin);
	}

	@Override
	protected void sizeChanged() {
		// Copies the style so the shared skin style is not modified.
		TextFieldStyle style = new TextFieldStyle(getStyle());
		style.font = Customization.res().getCachedFont(0.5f * getHeight(), style.fontColor);
		setStyle(style);
		super.sizeChanged();
	}
}
