/*
 * Ore deposit whose sprite is framed by ore particle bursts. activateEffect starts a burst and
 * files it by whether the triggering object stands above or below this one. render draws the
 * "above" list before the sprite and the "below" list after it, dropping finished bursts along the
 * way. A counter raised by addBusy and lowered by remBusy reports busy from five upward, and
 * harvesting yields ore equal to the given health.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Iterator;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class OrePlaceObject extends StaticObject {

    private final float m_scale = 0.5f;
    private int m_busy = 0;

    public OrePlaceObject(int objectID, World world,  Vector2 position, Ground ground, int uniqueId) {
        super(objectID, Const.ObjType.OrePlace, world, position, ground, uniqueId);
    }


    private final ArrayList<ParticleEffect> m_effectsUp = new ArrayList<>();
    private final ArrayList<ParticleEffect> m_effectsDown = new ArrayList<>();
    public void render(SpriteBatch batch, float delta)
    {
        // Bursts for objects above are drawn first so the sprite covers them, and they sit higher:
        // 0.9·r above the body centre versus 0.5·r for the lower list.
        renderParticle(batch, delta, m_effectsUp, 1.8f);

        // Stays at 0 until the first activateEffect sets it to 0.001; from then on it accumulates
        // frame time.
        if ( m_stateTime != 0f )
            m_stateTime += delta;

        super.render(batch, delta);

        renderParticle(batch, delta, m_effectsDown, 1f);

    }

    private float m_stateTime = 0;

    private void renderParticle(SpriteBatch batch, float delta, ArrayList<ParticleEffect>  effects, float scale)
    {
        Iterator<ParticleEffect> iterator = effects.iterator();

        while (iterator.hasNext()) {
            ParticleEffect particleEffect = iterator.next();
            if ( particleEffect.isComplete() ) {
                iterator.remove();
            }
            else {
                Vector2 p0 = m_body.getPosition();
                // The offset uses only the first fixture's radius; with r = 2 and scale 1.8 the
                // effect sits 1.8 units above the body centre.
                float r = m_body.getFixtureList().get(0).getShape().getRadius();
                particleEffect.setPosition(p0.x, p0.y + r * scale * 0.5f);
                particleEffect.draw(batch, delta);
            }
        }
    }


    public void dispose()
    {
        super.dispose();
        for (ParticleEffect particleEffect : m_effectsUp )
            particleEffect.dispose();

        for (ParticleEffect particleEffect : m_effectsDown )
            particleEffect.dispose();
    }
    public void activateEffect( BaseObject obj )
    {
        ParticleEffect effect = new ParticleEffect(Customization.getParticle("particle_ore"));
        effect.scaleEffect( m_scale * 0.22f );

        effect.start();
        if ( obj.m_body.getPosition().y > m_body.getPosition().y )
            m_effectsUp.add( effect );
        else
            m_effectsDown.add( effect );


        if ( m_stateTime == 0f )
            m_stateTime = 0.001f;

    }

    @Override
    public boolean isBusy( boolean isServer ) {
        return m_busy > 4;
    }

    @Override
    public void addBusy() {
        ++ m_busy;
    }

    @Override
    public void remBusy() {
        -- m_busy;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int health, BaseObject object) {
        return new Utils.Pair<>(Const.ObjType.Ore, health);
    }
}
