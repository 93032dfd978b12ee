/*
 * Draws an animated fire and a smoke particle effect over a Smelter or Forge building, plus a
 * front overlay texture for its level. putValue() turns the fire on for 10 seconds through
 * setTransparent(true), which fades the fire in and starts the smoke. render() counts the timer
 * down and fades both out when it expires. Fire and smoke offsets depend on the level, so
 * setLevel() marks them stale and initParam() recomputes them lazily on the next render.
 * setLevel() also rebuilds the physics fixtures, adding shapes as the level rises.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class ProduceBuildingObject extends BuildingObject {
    protected TextureRegion m_texBroadside;
    private boolean m_flagAddFixture = false;

    /**
     * Drives the fire's alpha between 0 and 1; render() reads its value into m_transp every frame.
     */
    private UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
    private float m_transp = 0;
    /**
     * Seconds of fire remaining; when it runs out, render() starts the fade-out.
     */
    private float m_fireTime = 0;
    /**
     * True while the fire is faded out or fading out; it keeps repeated on and off requests from
     * restarting the fade.
     */
    private boolean m_flagTransparent = true;

    /**
     * True while the smoke is emitting, as opposed to finishing its remaining particles.
     */
    private boolean m_flagParticle = false;
    private final Animation<TextureRegion> m_anim  = new Animation<>(0.1f, Customization.getAtlas("static_game").findRegions("fire"), Animation.PlayMode.LOOP);
    private final Vector2 m_offsetPosFire = new Vector2();
    private final Vector2 m_particlePos   = new Vector2();
    private float m_stateTime = 0;
    private final Vector2 m_sizeFire = m_ground.getScaledSize(m_anim.getKeyFrame(0));
    private final ParticleEffect m_particleEffect;
    /**
     * Set when the fire and smoke offsets must be recomputed, on construction and on each level
     * change above zero.
     */
    private boolean m_flagInitParam;

    public ProduceBuildingObject(int hp, Const.ObjType objType, World world, Vector2 pos, Ground ground, String atlasName, int defaultLevel) {
        super(hp, objType, world, pos, ground, atlasName, defaultLevel);
        if(objType == Const.ObjType.Smelter) {
            // Shifts the Smelter's fire animation by half a second, so its frames differ from a
            // Forge's.
            m_stateTime += 0.5f;
        }
        m_particleEffect = new ParticleEffect(Customization.getParticle("particle_smoke"));
        m_particleEffect.scaleEffect(0.3f);
        m_particleEffect.allowCompletion();
        // Emission is stopped and the effect is advanced by 5000 seconds so it runs out.
        // isComplete() is then true, and render() draws no smoke until the effect is started.
        m_particleEffect.update(5000);

        m_flagInitParam = true;
    }

    /**
     * initialise render parameters
     */
    private void initParam() {
        if(m_level > 0 && m_flagInitParam) {
            m_flagInitParam = false;
            // rx and ry place the fire, and cx and cy place the smoke, as fractions of the
            // building sprite. dx and dy move the smoke per level above 1.
            float rx, ry, cx, cy, dx, dy;
            // Default smoke rise per level; Smelters at levels 7 and up with resolution 1 or 2
            // keep it, and Forges always use it.
            dy = 0.04f;
            switch (m_objType) {
                case Smelter: {
                    switch (Customization.getDefaultRes()) {
                        case 1:
                            rx = 0.604074f; ry = 0.491286f; cx = 0.676084f; cy = 0.214f; dx = 0f; if(m_level < 7) { dy = 0.025f; } break;
                        case 2:
                            rx = 0.459118f; ry = 0.435260f; cx = 0.529538f; cy = 0.0945455f; dx = 0f; if(m_level < 7) { dy = 0.025f; } break;
                        default:
                            rx = 0.631548f; ry = 0.497619f; cx = 0.748469f; cy = 0.113194f; dx = 0f; dy = 0.025f; break;
                    }
                    break;
                }
                case Forge: {
                    switch (Customization.getDefaultRes()) {
                        case 1:
                            rx = 0.523527f; ry = 0.475428f; cx = 0.557456f; cy = 0.225071f; dx = 0.005f; break;
                        case 2:
                            rx = 0.398527f; ry = 0.435428f; cx = 0.476206f; cy = 0.107571f; dx = 0f; break;
                        default:
                            rx = 0.595921f; ry = 0.436675f; cx = 0.675461f; cy = 0.149452f; dx = 0.009f; break;
                    }
                    break;
                }
                default:
                    // Only Smelter and Forge have fire placement data.
                    throw new IllegalStateException("Unexpected value: " + m_objType);
            }
            // The smoke shift stops growing after level 5.
            int lv = Math.min(5, m_level);
            m_offsetPosFire.x = m_size.x * (rx - 0.5f) - m_sizeFire.x * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x;
            // Y fractions count down from the top of the image while world y goes up, hence the
            // negation.
            m_offsetPosFire.y =-m_size.y * (ry - 0.5f) - m_sizeFire.y * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y;
            m_particlePos.x = m_size.x * (cx + dx * (lv-1) - 0.5f) - (m_offsetPos.x - 0.5f) * m_size.x;
            // Example: a default-resolution Smelter at level 3 uses cy = 0.113194 - 0.025 * 2 =
            // 0.063194, which moves the smoke up the sprite. At level 9 it is capped at 0.113194 -
            // 0.1.
            m_particlePos.y =-m_size.y * (cy - dy * (lv-1) - 0.5f) - m_sizeFire.y * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        m_particleEffect.dispose();
    }

    @Override
    public void render(SpriteBatch sb, float deltaTime) {
        super.render(sb, deltaTime);
        // Runs after super.render() so the building has been drawn before its offsets are used.
        initParam();
        if(m_fireTime > 0) {
            m_fireTime -= deltaTime;
        }
        else {
            // Called on every frame after the timer ends; the m_flagTransparent guard makes
            // repeated calls do nothing.
            setTransparent(false);
        }
        m_animation.update();
        m_transp = m_animation.getValue();

        Vector2 pos = m_body.getPosition();
        m_stateTime += deltaTime;
        if(m_stateTime > 99999.0f) {
            m_stateTime -= 99999.0f;
        }

        // draw fire
        if(m_level > 0 && m_transp > 0) {
            // The batch colour is saved only when the fire is partly transparent, and restored
            // straight after drawing.
            Color c = null;
            if(m_transp < 1) {
                c = new Color(sb.getColor());
                sb.setColor(c.r, c.g, c.b, m_transp);
            }
            sb.draw(m_anim.getKeyFrame(m_stateTime, false), pos.x + m_offsetPosFire.x, pos.y + m_offsetPosFire.y, m_sizeFire.x, m_sizeFire.y);
            if(m_transp < 1) {
                sb.setColor(c);
            }
        }

        // draw particle effect
        if(m_flagParticle || !m_particleEffect.isComplete()) {
            m_particleEffect.setPosition(pos.x + m_particlePos.x, pos.y + m_particlePos.y);
            m_particleEffect.draw(sb, deltaTime);
        }

        // broadside
        if(m_texBroadside != null) {
            float w = m_size.x * m_sizeRate.x;
            float h = m_size.y * m_sizeRate.y;
            sb.draw(m_texBroadside, pos.x - 0.5f * w - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - 0.5f * h - (m_offsetPos.y - 0.5f) * m_size.y, w, h);
        }
    }

    /**
     * start stop particle
     * @param flag flag on/off
     */
    private void startParticleEffect(boolean flag) {
        if(flag) {
            if(!m_flagParticle) {
                m_flagParticle = true;
                m_particleEffect.start();
            }
        }
        else {
            if(m_flagParticle) {
                m_flagParticle = false;
                m_particleEffect.allowCompletion();
            }
        }
    }

    /**
     * fade the fire and smoke in or out
     * @param flag true to fade in, false to fade out
     */
    private void setTransparent(boolean flag) {
        // While the fire is already on, this only resets the 10-second timer.
        if(flag) {
            if(m_level > 0) {
                m_fireTime = 10f;
                if(m_flagTransparent) {
                    m_flagTransparent = false;
                    m_animation.startAnimation(0, 1f);
                    startParticleEffect(true);
                }
            }
        }
        else {
            if(!m_flagTransparent) {
                m_flagTransparent = true;
                m_animation.startAnimation(1f, 0f);
                startParticleEffect(false);
            }
        }
    }

    @Override
    public void setLevel(int lv) {
        super.setLevel(lv);

        // Fixtures are rebuilt from scratch on every level change: base shape index 1, plus extra
        // shapes for the level reached.
        ArrayList<Vector3> geometries = Customization.getGeometries().get(m_objType);
        removeAllFixtures();
        setFixtureIndex(1);
        createFixtureDef(geometries.get(1), false, false);
        if(m_level <= 0) {
            m_texBroadside = null;
        }
        else {
            m_texBroadside = Customization.getAtlas(m_atlasName).findRegion(m_texName+"_1_lv"+lv);
            // New level, so the fire and smoke offsets are recomputed on the next render.
            m_flagInitParam = true;
            switch (m_objType) {
                case Smelter: {
                    switch (Customization.getDefaultRes()) {
                        case 2: {
                            if (lv >= 4) createFixtureDef(geometries.get(2), false, true);
                            if (lv >= 5) createFixtureDef(geometries.get(3), false, true);
                            if (lv >= 6) {
                                createFixtureDef(geometries.get(4), false, true);
                                createFixtureDef(geometries.get(5), false, true);
                            }
                            break;
                        }
                        default:
                            if (lv >= 2) createFixtureDef(geometries.get(2), false, true);
                            if (lv >= 4) createFixtureDef(geometries.get(3), false, true);
                            // Example: with default resolution, level 7 adds shapes 2, 3 and 4 on
                            // top of the base shape.
                            if (lv >= 7) createFixtureDef(geometries.get(4), false, true);
                            if (lv >= 8) createFixtureDef(geometries.get(5), false, true);
                            if (lv >= 9) createFixtureDef(geometries.get(6), false, true);
                            break;
                    }
                    break;
                }
                case Forge: {
                    if(lv >= 3) createFixtureDef(geometries.get(2), false, true);
                    if(lv >= 4) createFixtureDef(geometries.get(3), false, true);
                    if(lv >= 6) {
                        createFixtureDef(geometries.get(4), false, true);
                        createFixtureDef(geometries.get(5), false, true);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public Const.ObjType putValue(int value, Const.ObjType objType) {
        // start fire
        if(m_level >= 0) {
            // Each value put in restarts or extends the fire. setTransparent() itself ignores the
            // call while the level is 0.
            setTransparent(true);
        }
        return super.putValue(value, objType);

    }

}
