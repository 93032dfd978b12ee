/*
 * Tower building that reports level changes to a camera callback, draws an animated flag above
 * itself from level 2 upward, and exposes a looping hand animation that callers draw separately
 * through drawHand. The constructor's setLevel call is the only one reported with the init flag
 * set, so the callback can tell initial placement from an upgrade. render advances the shared
 * animation clock used by both flag and hand. dispose reports level -1 before the parent releases
 * the object.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class TowerObject extends BuildingObject {

    private Animation<TextureRegion> m_animFlag;
    private Vector2 m_posFlag;
    private Vector2 m_sizeFlag;
    private float m_stateTime;
    /**
     * True until the first setLevel call completes, which the callback receives as its init
     * argument.
     */
    private boolean m_flagInit;
    private TowerCallback m_towerCallback;

    private final Animation<TextureRegion> m_animHand;
    private final Vector2 m_sizeHand;

    public interface TowerCallback {
        void cameraChange(int level, boolean init);
    }

    public TowerObject(int id, Const.ObjType type, World world, Vector2 position, Ground ground, String state, int level,
                       TowerCallback callback) {
        super(id, type, world, position, ground, state, level);
        m_stateTime = 0;
        m_flagInit = true;
        m_towerCallback = callback;
        m_animHand = new Animation<TextureRegion>(0.1f,
                Customization.getAtlas("static_game").findRegions("hand"),
                Animation.PlayMode.LOOP);
        m_sizeHand = m_ground.getScaledSize(m_animHand.getKeyFrame(0));
        setLevel(m_level);
    }

    @Override
    public void render (SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        // Wrapping the clock keeps float precision for the looping frame lookup; the flag and hand
        // loops only jump one frame at the wrap.
        m_stateTime += deltaTime;
        if (m_stateTime > 99999) {
            m_stateTime -= 99999;
        }

        if (m_animFlag != null) {
            Vector2 pos = m_body.getPosition();
            batch.draw(m_animFlag.getKeyFrame(m_stateTime, true),
                    pos.x + m_posFlag.x, pos.y + m_posFlag.y,
                    m_sizeFlag.x, m_sizeFlag.y);
        }
    }

    /**
     * Uses the clock that render advances, so the hand animates only while the tower is also
     * rendered; it is drawn centred on the body.
     */
    public void drawHand (SpriteBatch batch, float deltaTime) {
        Vector2 pos = m_body.getPosition();
        float w = m_sizeHand.x;
        float h = m_sizeHand.y;
        batch.draw(m_animHand.getKeyFrame(m_stateTime, true),
                pos.x - w * 0.5f,
                pos.y - h * 0.5f,
                w, h);
    }

    @Override
    public void setLevel(int level) {
        super.setLevel(level);        
        if (m_level > 0 && m_towerCallback != null) {
            m_towerCallback.cameraChange(m_level, m_flagInit);
        }
        m_flagInit = false;
        // Levels 6 and above use one shared shadow texture.
        if (m_level >= 6) {
            m_textureShadow = Customization.getAtlas().findRegion("tower_shadow_lv678910");
        }
        calcPos();
    }

    private void calcPos() {
        // Towers at level 0 or 1 show no flag.
        if (m_level <= 1) {
            m_animFlag = null;
            return;
        }

        // The flag animation and size are created once and reused on later level changes; only the
        // position is recomputed.
        if (m_posFlag == null) {
            m_animFlag = new Animation<TextureRegion>(
                    0.05f, Customization.getAtlas("static_game").findRegions("flag"), Animation.PlayMode.LOOP);
            m_sizeFlag = m_ground.getScaledSize(m_animFlag.getKeyFrame(0));
            m_posFlag = new Vector2();
        }

        Vector2 rate = new Vector2(0.108212f, 1.02678f);
        int maxLevel = (m_level);
        if (m_level >= 2) {
            // The flag offset is computed as fractions of the building size relative to the body
            // position, centred on the flag; each level above 2 moves it down by 0.04 of the
            // building height.
            m_posFlag.x =
                    m_size.x * ((rate.x + 0.5f - m_sizeRate.x * 0.5f) - (m_offsetPos.x - 0.5f)) - m_sizeFlag.x * 0.5f;
            m_posFlag.y =
                    m_size.y * (1 - (rate.y - ((m_level - 2) * 0.04000025f) - 0.5f) - m_sizeRate.y * 0.5f - (m_offsetPos.y - 0.5f)) -
                            0 - m_sizeFlag.y * 0.5f;
        }
    }

    @Override
    public void dispose() {
        // Level -1 tells the camera that the tower is gone.
        if (m_towerCallback != null)
            m_towerCallback.cameraChange(-1, false);
        super.dispose();
    }
}
