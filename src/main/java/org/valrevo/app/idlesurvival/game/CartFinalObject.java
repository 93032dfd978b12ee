/*
 * A final cart building that animates once it is built. From level 1, and only if the default
 * atlas has a "cart_floor" region, it replaces its picture each frame with a frame of the looping
 * "cart_anim" animation (0.1 s per frame) before BuildingObject.render draws it. Building,
 * levelling and deletion are handled by the parent class.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class CartFinalObject extends BuildingObject {
    private float m_stateTime;
    private final Animation<TextureRegion> m_anim;

    public CartFinalObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String state,
                           int maxLevel) {
        super(id, objType, world, pos, ground, state, maxLevel);
        m_stateTime = 0;
        if (Customization.getAtlas().findRegion("cart_floor") != null) m_anim =
                new Animation<>(0.1f, Customization.getAtlas().findRegions("cart_anim"),
                        Animation.PlayMode.LOOP);
        else m_anim = null;
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        // A deleted cart also skips the animation step.
        if (m_delete) return;

        if (m_level >= 1 && m_anim != null) {
            m_stateTime += dt;
            // Subtracting keeps the accumulated time bounded.
            if (m_stateTime > 99999) { m_stateTime -= 99999f; }
            m_textureRegion = m_anim.getKeyFrame(m_stateTime, true);
        }
        super.render(batch, dt);
    }
}
