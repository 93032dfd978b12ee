package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import org.valrevo.app.Customization;

/** Label whose font size follows its own height (or the screen height), taken from the font cache of Resources. */
public class UiLabel extends Label {
	/** Font px per px of screen height in screen-height mode: 38 px on a 1920 px tall screen. */
	private static final float SCREEN_FACTOR = 0.02f;

	private float m_textSize = 0.5f;
	private boolean m_fit = false;
	private boolean m_screenHeight = false;

	public UiLabel(CharSequence text, Color color) {
		this(text, new LabelStyle(null, color));
	}

	public UiLabel(CharSequence text, LabelStyle style) {
		// Callers pass no font; a provisional one serves until the first layout picks the size.
		super(text, new LabelStyle(Customization.res().getCachedFont(20, style.fontColor), style.fontColor));
	}

	/** textSize: font px as a fraction of the label height. */
	public void setWrap(boolean wrap, float textSize) {
		m_textSize = textSize;
		setWrap(wrap);
	}

	/** Shrinks the font until the single line fits the width. */
	public void setFontAutoSize(boolean value) {
		m_fit = value;
		invalidateHierarchy();
	}

	/** Shrinks the font until the wrapped text fits the height. */
	public void setDecriseFontSize(boolean value) {
		m_fit = value;
		invalidateHierarchy();
	}

	public void setFontSizeScreenHeight(boolean value) {
		m_screenHeight = value;
		invalidateHierarchy();
	}

	/** The text colour; layout then swaps in the cached font of that colour. */
	public void setColorStyle(Color color) {
		if (!color.equals(getStyle().fontColor))
			setStyle(new LabelStyle(getStyle().font, color));
	}

	@Override
	public void layout() {
		float px = m_screenHeight ? Gdx.graphics.getHeight() * SCREEN_FACTOR : getHeight() * m_textSize;
		BitmapFont font = font(px);
		float rate;
		for (int i = 0; i < 10 && m_fit && px > 4 && (rate = fitRate(font)) < 1; i++)
			font = font(px *= Math.min(0.9f, rate));
		// Only a changed font resets the style, so a settled label lays out without invalidating again.
		if (font != getStyle().font)
			setStyle(new LabelStyle(font, getStyle().fontColor));
		super.layout();
	}

	private BitmapFont font(float px) {
		return Customization.res().getCachedFont(px, getStyle().fontColor);
	}

	/** Room over need: the width for one line, or (as a font scale) the height for wrapped text. */
	private float fitRate(BitmapFont font) {
		GlyphLayout g = getGlyphLayout();
		if (!getWrap()) {
			g.setText(font, getText());
			return getWidth() / g.width;
		}
		g.setText(font, getText(), Color.WHITE, getWidth(), Align.left, true);
		return (float) Math.sqrt(getHeight() / (g.height - font.getDescent()));
	}
}
