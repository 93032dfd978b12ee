/*
 * Short-lived tap marker: it creates a static body at the tapped position, starts a scaled
 * particle effect and plays the tap sound once at construction. render keeps the effect on the
 * body and flags the object for deletion once the effect completes, and dispose frees the effect.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;

public class TapObject extends BaseObject {

    /**
     * Shared counter that gives each tap marker its own id, starting at 3000 and increasing by one
     * per construction.
     */
    public static int idGlobal = 3000;

    private final ParticleEffect m_particle;

    public TapObject (Vector2 position, World world, Ground ground) {
        super(idGlobal++, Const.ObjType.Target, world, ground);

        m_orderPosition = OrderPosition.Background;
        createBody(
                new Vector2(0.5f, 0.5f),
                0.19f, BodyDef.BodyType.StaticBody,
                Customization.getAtlas("static_game").findRegion("fishing_place"),
                position,
                true);

        m_particle = new ParticleEffect(Customization.getParticleDefault("particle_tap"));
        m_particle.scaleEffect(0.15f);
        m_particle.start();

        Customization.sound().playFx(SoundHelper.SoundId.SoundTap);
    }

    @Override
    public void render (SpriteBatch batch, float deltaTime) {
        // Nothing is drawn after deletion has been flagged.
        if (m_delete)
            return;

        Vector2 pos = m_body.getPosition();
        m_particle.setPosition(pos.x, pos.y);
        m_particle.draw(batch, deltaTime);
        // Deletion is flagged only after the effect has finished, so the marker lives exactly as
        // long as its particles.
        if (m_particle.isComplete()) {
            m_delete = true;
        }
    }
    @Override
    public void dispose() {
        super.dispose();
        m_particle.dispose();
    }
}
