/*
 * Harvestable tree holding wood units: getValue removes wood, and when it reaches zero the tree
 * turns into a stump, becomes busy and starts a cooldown that render counts down before refilling
 * the tree. activateEffect spawns wood particles in front of or behind the trunk, depending on
 * where the chopping object stands, and starts the one-shot hit animation. addBusy and remBusy
 * count workers and mark the tree busy at four. The stored amount and cooldown are saved as
 * fractions of their maximums.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Iterator;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class TreeObject extends StaticObject {

    private Animation<TextureRegion> m_animHit;
    private TextureRegion m_texShadow;
    private TextureRegion m_textureStump;

    private final float m_scale = 0.5f;
    private ArrayList<ParticleEffect> m_effectsUp = new ArrayList<ParticleEffect>();
    private ArrayList<ParticleEffect> m_effectsDown = new ArrayList<ParticleEffect>();

    /**
     * A value of 0 means the hit animation is idle; any other value is its playback time.
     */
    private float m_stateTime = 0;
    private boolean m_busy = false;
    private final int m_maxCount = Const.TreeCountWood;
    private int m_count;
    private int m_busyCount;
    private float m_cooldown = 0.f;

    public TreeObject(int id, World world, Vector2 position, Ground ground, String state, int treeId) {
        super(id, Const.ObjType.Tree, null, world, position, ground, -1, treeId);
        // Starts full; loadState below may lower the count from saved data.
        m_count = m_maxCount;
        m_busyCount = 0;

        String atlasRegionName = "tree_" + treeId;
        m_animHit = new Animation<TextureRegion>(0.05f,
                Customization.getAtlas().findRegions(atlasRegionName),
                Animation.PlayMode.NORMAL);
        Vector2 rate = new Vector2(0.41f, 0.16f);
        createBody(position,
                rate, 0.29f,
                BodyDef.BodyType.StaticBody,
                m_animHit.getKeyFrame(0));

        m_texShadow = Customization.getAtlas().findRegion(atlasRegionName + "_shadow");
        m_textureStump = Customization.getAtlas().findRegion(atlasRegionName + "_stump");

        loadState(state);
    }

    @Override
    protected boolean loadParam(int paramId, String paramValue) {
        // Parameter 3 is the fraction of the maximum count, truncated to whole units; a tree
        // loaded with nothing left is marked busy.
        if (paramId == 3) {
            try {
                float countF = Float.parseFloat(paramValue);
                m_count = (int)(m_maxCount * countF);
                m_busy = m_count <= 0;
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (paramId == 4) {
            try {
                float cooldownF = Float.parseFloat(paramValue);
                // Saved as a fraction and scaled by the same constant that saveState divides by,
                // so the cooldown survives a save and load.
                m_cooldown = cooldownF * Const.BushCooldown;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return super.loadParam(paramId, paramValue);
    }

    @Override
    public String saveState() {
        float countF = (float)m_count / (float)m_maxCount;
        float cooldownF = m_cooldown / Const.BushCooldown;

        return super.saveState()
                + "3=" + countF + "#"
                + "4=" + cooldownF + "#";
    }

    private void renderParticle (SpriteBatch batch, float deltaTime, ArrayList<ParticleEffect> particles, float scale) {
        // An iterator is used so that completed effects can be removed while the loop runs.
        for (Iterator<ParticleEffect> iterator = particles.iterator(); iterator.hasNext();) {
            ParticleEffect particle = iterator.next();
            if (particle.isComplete()) {
                iterator.remove();
                continue;
            }
            Vector2 pos = m_body.getPosition();
            Fixture fixture = m_body.getFixtureList().get(0);
            float radius = fixture.getShape().getRadius();
            // Effects sit above the body by half the fixture radius times scale: 2.4 times the
            // radius for the front list and 0.5 times for the rear list.
            particle.setPosition(pos.x, pos.y + radius * scale * 0.5f);
            particle.draw(batch, deltaTime);
        }
    }

    @Override
    public void render (SpriteBatch batch, float deltaTime) {

        // Effects from objects above the tree are drawn before the trunk, and the rest are drawn
        // after it, so the particles layer by depth.
        renderParticle(batch, deltaTime, m_effectsUp, 4.8f);

        // Once the one-shot animation ends, the clock returns to 0, which stops it at the first
        // frame.
        if (m_animHit.isAnimationFinished(m_stateTime)) {
            m_stateTime = 0;
        }
        if (m_count == 0) {
            m_textureRegion = m_textureStump;
            m_textureShadow = null;
        } else {
            m_textureRegion = new TextureRegion(m_animHit.getKeyFrame(m_stateTime, false));
            m_textureShadow = m_texShadow;
        }

        // The clock advances only after activateEffect has moved it off zero.
        if (m_stateTime != 0)
            m_stateTime += deltaTime; 

        super.render(batch, deltaTime);

        renderParticle(batch, deltaTime, m_effectsDown, 1.0f);

        // The cooldown runs inside render, so a depleted tree refills only while it is being
        // rendered.
        if (m_cooldown > 0) {
            m_cooldown -= deltaTime;
            if (m_cooldown <= 0) {
                m_busy = false;
                m_count = m_maxCount;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (ParticleEffect particle : m_effectsUp) {
            particle.dispose();
        }
        for (ParticleEffect particle : m_effectsDown) {
            particle.dispose();
        }
    }

    @Override
    public void activateEffect (BaseObject obj) {
        ParticleEffect particle = new ParticleEffect(Customization.getParticle("particle_wood"));
        particle.scaleEffect(0.11f);
        particle.start();
        if (obj.m_body.getPosition().y > m_body.getPosition().y) {
            m_effectsUp.add(particle);
        } else {
            m_effectsDown.add(particle);
        }
        // A tiny non-zero time starts the hit animation without restarting one already playing.
        if (m_stateTime == 0)
            m_stateTime = 1.f * 0.001f;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, BaseObject object) {
        if (m_count <= 0) {
            return null;
        }
        // Takes at most the wood left; emptying the tree starts the cooldown and blocks further
        // work until the refill.
        count = Math.min(count, m_count);
        m_count -= Math.max(0, count);
        if (m_count <= 0) {
            m_cooldown = Const.TreeCooldown;
            m_busy = true;
        }
        return new Utils.Pair<Const.ObjType, Integer>(Const.ObjType.Wood, count);
    }

    @Override
    public void addBusy() {
        ++m_busyCount;
        // Four workers make the tree busy.
        if (!m_busy && m_busyCount >= 4) {
            m_busy = true;
        }
    }

    @Override
    public void remBusy() {
        --m_busyCount;
        // Dropping below four workers clears busy only if wood remains, so a depleted tree stays
        // busy until its cooldown refills it.
        if (m_busy && m_busyCount < 4 && m_count > 0) {
            m_busy = false;
        }
    }

    @Override
    public boolean isBusy(boolean ignoreCount) {
        // With ignoreCount set, only depletion counts and the worker limit is ignored.
        return ignoreCount ? m_count <= 0 : m_busy;
    }
}
