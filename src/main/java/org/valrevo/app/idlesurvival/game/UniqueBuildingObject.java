/*
 * Building that loops an idle animation and, while enabled, plays a whip-hit animation with a
 * sound every 10 seconds, then calls onWhip with its body position when that animation ends.
 * setWhipHitEnable primes the timer at 7 seconds, so the first hit comes 3 seconds after enabling.
 * whipHit forces a hit on the next render unless one is already playing. Both animations share one
 * clock, which is reset at the start and end of each hit.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;

public class UniqueBuildingObject extends BuildingObject {

    public interface UniqueBuildingCallback {
        void onWhip(Vector2 pos);
    }

    private UniqueBuildingCallback m_uniqueBuildingCallback;
    private final Animation<TextureRegion> m_anim;
    private final Animation<TextureRegion> m_animWhipHit;
    private float m_stateTime;
    /**
     * Seconds since the last hit; it grows only while enabled, and reaching 10 triggers a hit.
     */
    private float m_timerWhipHit;
    private boolean m_flagWhipHit;
    private boolean m_flagEnable;

    public UniqueBuildingObject(int id, Const.ObjType type, World world, Vector2 position, Ground ground, String state, int level,
                                UniqueBuildingCallback callback) {
        super(id, type, world, position, ground, state, level);

        m_uniqueBuildingCallback = callback;

        m_anim = new Animation<TextureRegion>(0.05f,
                Customization.getAtlas().findRegions("building_idle"),
                Animation.PlayMode.LOOP);

        m_animWhipHit = new Animation<TextureRegion>(0.05f,
                Customization.getAtlas().findRegions("building_whip_hit"),
                Animation.PlayMode.NORMAL);

        m_stateTime = 0;
        m_timerWhipHit = 0;
        m_flagWhipHit = false;
        m_flagEnable = false;
    }

    @Override
    public void render(SpriteBatch spriteBatch, float deltaTime) {
        m_stateTime += deltaTime;
        if (m_flagEnable) {
            m_timerWhipHit += deltaTime;
        }
        // Wraps the idle loop clock to keep float precision.
        if (m_stateTime > 99999) {
            m_stateTime -= 99999;
        }

        if (m_timerWhipHit >= 10) {
            m_timerWhipHit = 0;
            m_flagWhipHit = true;
            m_stateTime = 0;
            // The sound depends on Customization.getDefaultRes(): value 1 plays the magic sound,
            // and any other value plays the whip sound.
            SoundHelper.SoundId id = Customization.getDefaultRes() == 1 ?
                    SoundHelper.SoundId.SoundMagic : SoundHelper.SoundId.SoundWhipHit;
            Customization.sound().playFxRandVol(id, 0.6f);
        }

        if (m_flagWhipHit) {
            m_textureRegion = new TextureRegion(m_animWhipHit.getKeyFrame(m_stateTime, false));
            // onWhip fires only once the whole hit animation has played, not when it starts.
            if (m_animWhipHit.isAnimationFinished(m_stateTime)) {
                m_flagWhipHit = false;
                m_stateTime = 0;
                if (m_uniqueBuildingCallback != null)
                    m_uniqueBuildingCallback.onWhip(m_body.getPosition());
            }
        } else {
            m_textureRegion = new TextureRegion(m_anim.getKeyFrame(m_stateTime, true));
        }

        super.render(spriteBatch, deltaTime);
    }

    public void setWhipHitEnable(boolean enable) {
        m_flagEnable = enable;
        // Only enabling primes the timer; disabling freezes it at its current value.
        if (enable)
            m_timerWhipHit = 7;
    }

    public void whipHit() {
        // Ignored while a hit is playing, so repeated calls cannot restart the animation.
        if (!m_flagWhipHit)
            m_timerWhipHit = 10;
    }
}
