package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

/** Solid colour backdrop over its bounds; being touchable, it blocks input to the actors behind it. */
public class UiPlain extends Widget {
	/** Kept apart from the actor colour, whose alpha Element overwrites with the fade. */
	private final Color m_color;
	private final Texture m_texture;

	public UiPlain(Color color) {
		m_color = new Color(color);
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		// Managed, so it is reloaded after a GL context loss.
		m_texture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float old = batch.getPackedColor();
		batch.setColor(m_color.r, m_color.g, m_color.b, m_color.a * getColor().a * parentAlpha);
		batch.draw(m_texture, getX(), getY(), getWidth(), getHeight());
		batch.setPackedColor(old);
	}
}
