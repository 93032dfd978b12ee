/*
 * A static bonfire object whose looping "bonfire" animation (0.1 s per frame) is advanced in
 * render. Each frame, render copies the current frame into the inherited texture region before the
 * base class draws it.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class BonfireObject extends StaticObject {
    private final Animation<TextureRegion> m_anim;
    private float m_stateTime;

    public BonfireObject(int id, World world, Vector2 pos, Ground ground) {
        super(id, Const.ObjType.Bonfire, world, pos, ground);
        m_stateTime = 0;
        m_anim = new Animation<>(0.1f, Customization.getAtlas().findRegions("bonfire"),
                Animation.PlayMode.LOOP);
        // The body is sized from the frame shown at state time 0.
        createBody(pos, new Vector2(0.5f, 0.25f), 0.7f,
                BodyDef.BodyType.StaticBody, m_anim.getKeyFrame(m_stateTime, true));
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        m_stateTime += dt;
        // Subtracting keeps the accumulated time bounded during long sessions.
        if (m_stateTime > 99999) { m_stateTime -= 99999f; }
        m_textureRegion = new TextureRegion(m_anim.getKeyFrame(m_stateTime, false));
        super.render(batch, dt);
    }
}
