/*
 * Scenery object that stands on its first animation frame and, at random intervals, plays its
 * atlas animation once through. render drives the timing and swaps the current frame into
 * m_textureRegion, which the parent render then draws.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class AnimationObject extends StaticObject {
    private float                       m_stateTime = 0;
    private float                       m_timerAnim = 0;
    private boolean                     m_flagAnim;
    private final Animation<TextureRegion>  m_anim;

    public AnimationObject(int playerId, World world, Vector2 gridPosition, Ground ground, int index) {
        super(playerId, Const.ObjType.AnimationObject, null, world, gridPosition, ground, -1, index);
        m_anim = new Animation<>(0.05f, Customization.getAtlas().findRegions("animation"+index), Animation.PlayMode.NORMAL);
        m_textureRegion = m_anim.getKeyFrame(0, false);

        // создаем границы
        createBody(gridPosition, new Vector2(0.5f, 0.20f), 0.60f, BodyDef.BodyType.StaticBody, m_anim.getKeyFrame(0));
        m_flagAnim = false;
    }

    @Override public void render(SpriteBatch spriteBatch, float deltaTime) {
        m_timerAnim += deltaTime;
        // After 20 s the timer restarts at a random 0–14 s, so the next play comes 6 to 20 s after
        // this one.
        if (m_timerAnim >= 20) {
            m_timerAnim = (float) Math.random() * 14;
            m_flagAnim = true;
        }
        if (m_flagAnim) {
            // Finish is checked before advancing, so once the last frame has shown, the state
            // resets and the next frame returns to the start of the animation.
            if (m_anim.isAnimationFinished(m_stateTime)) {
                m_stateTime = 0;
                m_flagAnim = false;
            }
            m_stateTime += deltaTime;
            m_textureRegion = m_anim.getKeyFrame(m_stateTime, false);
        }
        super.render(spriteBatch, deltaTime);
    }
}
