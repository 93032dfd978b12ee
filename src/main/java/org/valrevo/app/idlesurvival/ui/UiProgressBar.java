/*
 * Draws a horizontal bar as three stacked images: a background, a fill whose drawn width follows a
 * progress rate, and a border on top. setProgress stores the rate and invalidates the fill, so its
 * custom Scaling runs again at the next layout.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;

public class UiProgressBar extends Stack {
    private final Image m_imageProgressFg;
    private final Image m_imageProgressBorder;
    /**
     * Fraction from 0 to 1 read by the fill's Scaling; it starts at 0, so the fill is empty until
     * setProgress is called.
     */
    private float m_rate = 0f;

    public UiProgressBar(String bg, String fill, String border) {
        Image m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(bg));
        m_imageBg.setScaling(Scaling.fit);

        add(m_imageBg);

        m_imageProgressFg = new Image(Customization.getAtlas("static_ui").findRegion(fill));
        m_imageProgressFg.setScaling(Scaling.fit);
        // Left alignment keeps the narrowed fill anchored at the left edge, so it grows rightward
        // as the rate rises.
        m_imageProgressFg.setAlign(Align.left);
        // Scales the fill horizontally by the current progress rate
        m_imageProgressFg.setScaling(new Scaling() {
            @Override
            public Vector2 apply(float targetWidth, float targetHeight, float sourceWidth, float sourceHeight) {
                temp.x = sourceWidth * m_rate;
                temp.y = sourceHeight;
                return temp;
            }
        });
        add(m_imageProgressFg);

        m_imageProgressBorder = new Image(Customization.getAtlas("static_ui").findRegion(border));
        m_imageProgressBorder.setScaling(Scaling.fit);
        add(m_imageProgressBorder);
    }

    void setProgress(float rate) {
        // Clamps to the range 0 to 1, then treats anything below 0.16 as empty. For example, 0.1
        // draws no fill, while 0.5 draws half the region width.
        m_rate = Math.max(0f, Math.min(1f, rate));
        if(m_rate < 0.16f)
            m_rate = 0f;

        m_imageProgressFg.invalidate();
    }

    /**
     * Returns the border layer; UiProgressBuild measures this bar by it.
     */
    public Image getImageBg() {
        return m_imageProgressBorder;
    }
}
