/*
 * Places a Wood or Gold resource on the ground that is used up when it is collected. The first
 * getValue() call starts a deletion process, in which render() fades the sprite while playing its
 * animation once. After five seconds the object is marked deleted. Each getValue() call yields one
 * unit of the resource's type. A single busy flag, set and cleared through addBusy() and
 * remBusy(), marks the object as claimed.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class ResourceObject extends StaticObject {
    private boolean m_busy = false;
    /**
     * Seconds from the start of deletion until the object is marked deleted, independent of how
     * far the fade has got.
     */
    private float m_timeDeleteProcess = 5f;
    private float m_stateTime;

    public Animation<TextureRegion> m_anim;

    public ResourceObject(int hp, Const.ObjType objType, World world, Vector2 pos, Ground ground, int lv) {
        super(hp, objType, world, pos, ground, lv);
        m_orderPosition = OrderPosition.Background;
        TextureAtlas atlas;
        String name;
        float size;
        switch (objType) {
            case Wood:
                name = "stick";
                atlas = Customization.getAtlas("static_game");
                size = 0.15f;
                break;
            case Gold:
                name = "gold";
                atlas = Customization.getAtlas(null);
                size = 0.2f;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + objType);
        }
        // The level is appended to the region name, and NORMAL mode plays the frames once and then
        // holds the last one.
        m_anim = new Animation<>(0.05f, atlas.findRegions(name+lv), Animation.PlayMode.NORMAL);
        createBody(pos, new Vector2(0.5f, 0.5f), size, BodyDef.BodyType.StaticBody, m_anim.getKeyFrame(0.0f), true);
    }

    @Override
    public void render(SpriteBatch sb, float deltaTime) {
        if(m_delete) {
            return;
        }
        if(m_deleteProcess) {
            m_timeDeleteProcess = Math.max(0f, m_timeDeleteProcess - deltaTime);
            if(m_transparency > 0.0f) {
                // At 2 per second, a fade from 1 takes 0.5 s. The animation advances only during
                // the fade, after which the last frame stays.
                m_transparency = Math.max(0.0f, m_transparency - deltaTime * 2f);
                m_textureRegion = new TextureRegion(m_anim.getKeyFrame(m_stateTime, false));
                m_stateTime += deltaTime;
            }
            if(m_timeDeleteProcess <= 0f) {
                m_delete = true;
            }
        }
        super.render(sb, deltaTime);
     }

    @Override
    public boolean isBusy(boolean transport) {
        // The transport argument is not checked; one flag covers every kind of claim.
        return m_busy;
    }

    @Override
    public void addBusy() {
        m_busy = true;
    }

    @Override
    public void remBusy() {
        m_busy = false;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int value, BaseObject from) {
        if(!m_deleteProcess) {
            // Restarts the animation so the collection frames play from the first frame.
            m_stateTime = 0.0f;
            m_deleteProcess = true;
        }
        // Always yields one unit, including on calls made after deletion has started.
        return new Utils.Pair<>(m_objType, 1);
    }

}
