/*
 * Flies a looping plane sprite with a shadow on a straight diagonal path across the world. The
 * plane fades out once it passes its start point mirrored through the origin, and then flags
 * itself for deletion. The static create() spawns it at a fixed start point. The constructor
 * starts the plane sound, and render() adjusts its volume by distance from the origin. Each frame
 * render() reports the position through PlaneCallback.movePlane(). dispose() stops the sound and
 * calls completePlane().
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
import org.valrevo.utils.SoundHelper;

public class PlaneObject extends BaseObject {
    public interface PlaneCallback {
        void movePlane(Vector2 position);
        void completePlane();
    }

    private PlaneCallback m_planeCallback;
    private float m_stateTime;
    public Animation<TextureRegion> m_anim;
    /**
     * Start position mirrored through the origin; once x or y falls below this corner, the plane
     * begins fading.
     */
    private Vector2 posTarget;
    private float m_timeSetVol;

    public PlaneObject(Vector2 pos, World world, Ground ground, PlaneCallback callback) {
        super(1500, Const.ObjType.Plane, world, ground);
        m_planeCallback = callback;
        TextureAtlas atlas = Customization.getAtlas("static_game");
        m_anim = new Animation<>(0.033f, atlas.findRegions("plane"), Animation.PlayMode.LOOP);
        m_textureShadow = Customization.getAtlas("static_game").findRegion("plane_shadow");
        createBody(pos, new Vector2(0.5f, 0.5f), 0.8f, BodyDef.BodyType.DynamicBody, m_anim.getKeyFrame(0.0f), true);
        m_orderPosition = OrderPosition.Foreground;
        // Speed 4 rotated by -145 degrees gives about (-3.28, -2.29). At a constant velocity from
        // (1.3, 1.6), x crosses -1.3 after about 0.79 s, before y reaches -1.6 at about 1.4 s.
        m_body.setLinearVelocity(new Vector2(4f, 0f).rotateDeg(-145f));
        posTarget = new Vector2(m_body.getPosition());
        posTarget.x = -posTarget.x;
        posTarget.y = -posTarget.y;
        m_timeSetVol = 0;

        //set sound
        Customization.sound().playFx(SoundHelper.SoundId.SoundPlane, 0.4f);
    }

    static public BaseObject create(World world, Ground ground, PlaneCallback planeCallback) {
        Vector2 pos = new Vector2(1.3f, 1.6f);
        return new PlaneObject(pos, world, ground, planeCallback);
    }

    @Override
    public void render(SpriteBatch sb, float deltaTime) {
        if(m_delete) {
            return;
        }
        if(m_deleteProcess) {
            // Fades 0.9 per second, so from 1 it reaches zero in about 1.1 s; the next frames then
            // return early.
            m_transparency = Math.max(0f, m_transparency - deltaTime * 0.9f);
            if(m_transparency <=0) {
                m_delete = true;
            }
        }

        Vector2 pos = m_body.getPosition();
        // draw shadow
        float w = m_size.x * m_sizeRate.x;
        float h = m_size.y * m_sizeRate.y;
        // The shadow is the same size as the sprite but shifted half a width right and 0.7 of a
        // height down.
        sb.draw(m_textureShadow, pos.x - 0.5f * w - (m_offsetPos.x - 0.5f) * m_size.x + 0.5f * m_size.x, pos.y - 0.5f * h - (m_offsetPos.y - 0.5f) * m_size.y - 0.7f * m_size.y, w, h);

        // render animation
        m_textureRegion = new TextureRegion(m_anim.getKeyFrame(m_stateTime, true));
        m_stateTime += deltaTime;
        // Wraps the animation clock so the float does not keep growing and lose precision.
        if(m_stateTime >= 99999.0f) {
            m_stateTime -= 99999.0f;
        }
        super.render(sb, deltaTime);

        //sound volume
        m_timeSetVol += deltaTime;
        if(m_timeSetVol > 0.5f) {
            m_timeSetVol -= 0.5f;
            // Volume is 1 at the origin and drops with the squared distance, divided by 0.7 of the
            // squared world width. It is clamped to at least 0.3, so the plane stays audible near
            // the edges.
            float vol = Math.min(1.0f, Math.max(0.3f, 1.0f - pos.len2() / (Const.WorldWidth * Const.WorldWidth * 0.7f)));
            Customization.sound().setVolFx(SoundHelper.SoundId.SoundPlane, vol);
        }

        // Either axis passing the mirrored point is enough, since the velocity takes x and y down
        // together.
        if(pos.x < posTarget.x || pos.y < posTarget.y) {
            // passed the mirrored start point: fade out
            m_deleteProcess = true;
        }
        m_planeCallback.movePlane(pos);
    }

    @Override
    public void dispose() {
        Customization.sound().stopFx(SoundHelper.SoundId.SoundPlane);
        // Tells the listener the plane is gone after its sound has stopped.
        m_planeCallback.completePlane();
        super.dispose();
    }

    @Override
    public void renderShadow(SpriteBatch sb) {
        // disabled
    }
}
