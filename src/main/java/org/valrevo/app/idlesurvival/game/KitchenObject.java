/*
 * A building that draws a looping fire animation at its position and, from level 1 up, an extra
 * overlay region with a bubbles animation on top of it. putValue starts a 30-second fire period
 * and a fade-in; when the period runs out, render starts a fade-out, and the fade value is used as
 * the alpha for both animations. setLevel swaps the overlay region for the new level and adds up
 * to three extra fixtures, each only once, as the level reaches 1, 2 and 4.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class KitchenObject extends BuildingObject
{
    private final Animation<TextureRegion> m_anim;
    private final Vector2 m_sizeFire;
    private final Vector2 m_offsetPosFire;
    /**
     * Fade driver: startAnimation is given the endpoints (0 to 1 or 1 to 0), and its value becomes
     * m_transp.
     */
    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
    /**
     * Starts at 0, so fire and bubbles are hidden until a fade-in raises the value.
     */
    private float m_transp = 0;
    private float m_fireTime = 0;
    /**
     * True once a fade-out has been started; it keeps each fade from being restarted every frame.
     */
    private boolean m_flagTransparent = false;
    private final Animation<TextureRegion> m_animBubbles;

    private final Vector2 m_sizeBubbles;
    private final Vector2 m_offsetPosBubbles;
    /**
     * One clock shared by the fire and bubbles animations.
     */
    private float m_stateTime = 0.3f;
    /**
     * One flag per extra fixture, true while it has not been added. The array is created on the
     * first level above 0 and never reset.
     */
    private boolean[] m_flagAddFixture;

    /**
     * Overlay region for the current level; null at level 0 or below, which skips the overlay and
     * bubbles.
     */
    protected TextureRegion m_texBroadside;

    public KitchenObject(int cellIndex, Const.ObjType objType, World world, Vector2 worldPos, Ground ground, String atlasName, int defLevel)
    {
        super(cellIndex, objType, world, worldPos, ground, atlasName, defLevel);

        m_anim = new Animation<TextureRegion>(0.1f, Customization.getAtlas("static_game").findRegions("fire"), Animation.PlayMode.LOOP);
        m_animBubbles = new Animation<TextureRegion>(0.05f, Customization.getAtlas().findRegions("bubbles"), Animation.PlayMode.LOOP);

        // Overlay sizes come from the first frame through the ground's pixel scale.
        m_sizeFire = m_ground.getScaledSize(m_anim.getKeyFrame(0));
        m_sizeBubbles = m_ground.getScaledSize(m_animBubbles.getKeyFrame(0));

        float fireX;
        float fireY;
        float bubblesX;
        float bubblesY;

        // fireX/fireY and bubblesX/bubblesY are the fire and bubble centres as fractions of the sprite. Resolution 2
        // has its own set, and every other resolution uses the 0/1 values.
        switch (Customization.getDefaultRes())
        {
            case 0:
            case 1:
            {
                fireX = 0.522273f;
                fireY = 0.428571f;
                bubblesX = 0.443182f;
                bubblesY = 0.3053f;
            }
            break;

            case 2:
            {
                fireX = 0.274231f;
                fireY = 0.677419f;
                bubblesX = 0.278077f;
                bubblesY = 0.491935f;
            }
            break;

            default:
            {
                fireX = 0.522273f;
                fireY = 0.428571f;
                bubblesX = 0.443182f;
                bubblesY = 0.3053f;
            }
        }

        // The x value is measured from the sprite centre; y is negated, so fireY and bubblesY count from the
        // top. Half the overlay size is subtracted, plus the same m_offsetPos correction the base
        // sprite uses. For example, m_size.x=4, fireX=0.522273, fire width 1 and offset 0.5 give
        // 4*0.022273 - 0.5 = -0.411.
        m_offsetPosFire = new Vector2(m_size.x * (fireX - 0.5f) - (m_sizeFire.x * 0.5f) - ((m_offsetPos.x - 0.5f) * m_size.x), -m_size.y * (fireY - 0.5f) - (m_sizeFire.y * 0.5f) - ((m_offsetPos.y - 0.5f) * m_size.y));

        m_offsetPosBubbles = new Vector2(m_size.x * (bubblesX - 0.5f) - (m_sizeBubbles.x * 0.5f) - ((m_offsetPos.x - 0.5f) * m_size.x), -m_size.y * (bubblesY - 0.5f) - (m_sizeBubbles.y * 0.5f) - ((m_offsetPos.y - 0.5f) * m_size.y));
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        // setTransparent(false) only starts a fade-out when none has been started, so calling it
        // every frame after the timer expires is harmless.
        if (m_fireTime <= 0) {
            setTransparent(false);
        } else {
            m_fireTime -= delta;
        }

        // The fade value is read every frame, including after the fade has finished.
        m_animation.update();
        m_transp = m_animation.getValue();

        Vector2 pos = m_body.getPosition();
        float width;
        float height;

        m_stateTime += delta;

        // Wrapping the clock keeps float precision for the frame lookup.
        if (m_stateTime > 99999) {
            m_stateTime -= 99999;
        }

        if (m_level > 0 && m_transp > 0)
        {
            Color oldColor = null;
            TextureRegion animFrame = m_anim.getKeyFrame(m_stateTime, false);

            // The batch color is changed only for partial alpha and then restored, so later draws
            // keep the original tint.
            if (m_transp < 1) {
                oldColor = new Color(batch.getColor());
                batch.setColor(oldColor.r, oldColor.g, oldColor.b, m_transp);
            }

            batch.draw(animFrame, pos.x + m_offsetPosFire.x, pos.y + m_offsetPosFire.y, m_sizeFire.x, m_sizeFire.y);

            if (m_transp < 1) {
                batch.setColor(oldColor);
            }
        }

        // The overlay is drawn after the fire so it covers it, and the bubbles are drawn over the
        // overlay.
        if (m_texBroadside != null)
        {
            width = (m_size.x * m_sizeRate.x);
            height = (m_size.y * m_sizeRate.y);

            // Centred on the body, shifted by (m_offsetPos − 0.5) × m_size, with m_sizeRate
            // scaling the drawn size.
            batch.draw(m_texBroadside, pos.x - width * 0.5f - ((m_offsetPos.x - 0.5f) * m_size.x), pos.y - height * 0.5f - ((m_offsetPos.y - 0.5f) * m_size.y), width, height);

            if (m_level > 0 && m_transp > 0)
            {
                Color oldColor = null;
                TextureRegion animFrame = m_animBubbles.getKeyFrame(m_stateTime, false);

                if (m_transp < 1) {
                    oldColor = new Color(batch.getColor());
                    batch.setColor(oldColor.r, oldColor.g, oldColor.b, m_transp);
                }

                batch.draw(animFrame, pos.x + m_offsetPosBubbles.x, pos.y + m_offsetPosBubbles.y, m_sizeBubbles.x, m_sizeBubbles.y);

                if (m_transp < 1) {
                    batch.setColor(oldColor);
                }
            }
        }
    }

    /**
     * true restarts the 30-second fire period for levels above 0, but fades in only when a
     * fade-out had been started. false starts a fade-out only once.
     */
    private void setTransparent(boolean flag)
    {
        if (flag)
        {
            if (m_level > 0) {
                m_fireTime = 30;

                if (m_flagTransparent)
                {
                    m_flagTransparent = false;
                    m_animation.startAnimation(0, 1);
                }
            }
        }
        else
        {
            if (!m_flagTransparent)
            {
                m_flagTransparent = true;
                m_animation.startAnimation(1, 0);
            }
        }
    }

    @Override
    public void setLevel(int level)
    {
        super.setLevel(level);

        // Dropping to level 0 removes the overlay but keeps any fixtures already added.
        if (m_level <= 0)
        {
            m_texBroadside = null;
        }
        else
        {
            m_texBroadside = Customization.getAtlas(m_atlasName).findRegion(m_texName + "_1_" + "lv" + m_level);

            if (m_flagAddFixture == null)
            {
                m_flagAddFixture = new boolean[]{true, true, true};
            }

            // Geometry entries 2, 3 and 4 of the list for this object type are the extra fixtures.
            ArrayList<Vector3> array = Customization.getGeometries().get(m_objType);
            // Level thresholds for the three extra fixtures. For example, going straight from 0 to
            // 4 adds all three in one call, and a later change to level 2 adds none again.
            int[] lst = new int[]{1, 2, 4};

            for (int i = 0; i < 3; i++)
            {
                if (m_level >= lst[i])
                {
                    if (m_flagAddFixture[i])
                    {
                        m_flagAddFixture[i] = false;
                        createFixtureDef(array.get(i + 2), false, true);
                    }
                }
            }
        }
    }

    @Override
    public Const.ObjType putValue(int cellIndex, Const.ObjType objType)
    {
        // Any non-negative level reaches setTransparent, which itself ignores level 0; the base
        // class result is returned unchanged.
        if (m_level >= 0) {
            setTransparent(true);
        }

        return super.putValue(cellIndex, objType);
    }
}
