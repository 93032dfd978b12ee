/*
 * Moves and animates a cow as a Box2D dynamic body. update steers its velocity toward a
 * TargetPlace object from the shared unit list, and render turns the resulting velocity into a
 * facing angle, an idle or walk frame and a draw. Every 2 seconds update toggles the target: it
 * tries to pick one and then waits a random 7 to 13 seconds before dropping it and mooing if the
 * ground reports the cow visible. Reaching the target sets m_deleteProcess, which stops update and
 * makes render fade the cow until m_delete is set. CowCallback receives each rendered position
 * and, on dispose, completion.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Arrays;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;

public class CowObject extends ExtendDrawObject {
    public interface CowCallback {
        void moveCow(Vector2 pos);
        void completeCow();
    }

    /**
     * Counts up toward the 2-second target toggle in update; a random 5 to 11 seconds is
     * subtracted after a target is picked, so the next drop comes 7 to 13 seconds later.
     */
    private float m_timeFindTarget;

    /**
     * Target point saved right after the last findPath call; between searches the cow keeps
     * steering at this point.
     */
    private Vector2 m_pathFinderPos;

    /**
     * One animation plus the size passed to m_sizeRate while it is shown.
     */
    private static final class Anim {
        public Animation<TextureRegion> anim;
        public Vector2 size;
        public Anim(Animation<TextureRegion> anim, Vector2 size) {
            this.anim= anim;
            this.size= size;
        }
    }

    private CowCallback m_cowCallback;

    /**
     * Shared object list that update scans for the first TargetPlace.
     */
    private final ArrayList<BaseObject> m_unit;

    private final PathFinder m_pathFinder;

    /**
     * Seconds left until the next path search; it is only counted down while a path finder exists
     * and the target is not reached.
     */
    private float m_pathFinderTime;

    enum CurState {
        Idle,
        Run,
    }

    private CurState curState;
    private float m_stateTime;
    private float m_timeSetAngle;
    /**
     * Whole-degree heading from 0 to 359, taken from the velocity. It drives animation choice and
     * flipping.
     */
    private int m_angleVirtual;
    /**
     * Walk animation clock, advanced at a speed-dependent rate rather than real time.
     */
    private float m_stateTimeRun;
    protected BaseObject m_target;
    private boolean m_flipEnable;
    private boolean m_flipForce;

    protected final ArrayList<Anim> m_animIdles;
    protected final ArrayList<Anim> m_animRuns;

    /**
     * True once the cow is within the target's radius plus the attack range.
     */
    protected boolean isRunningComplete;

    /**
     * Spawns at the fixed point (-0.11, 1.1) with no owner (player id -1).
     */
    public static BaseObject create(World world, Ground ground, CowCallback cowCallback, PathFinder pathFinder,
                                    ArrayList<BaseObject> unit)
    {
        return new CowObject(new Vector2(-0.11f,1.1f),world,ground,cowCallback,pathFinder,unit);
    }

    public CowObject(Vector2 pos, World world, Ground ground, CowCallback cowCallback, PathFinder pathFinder, ArrayList<BaseObject> unit)
    {
        super(1501, Const.ObjType.Cow,world,ground,-1);

        m_cowCallback = cowCallback;
        m_unit = unit;
        m_pathFinder = pathFinder;

        m_pathFinderTime = 0f;

        m_stateTime = 0;
        m_timeSetAngle = 0;
        m_angleVirtual = 0;
        m_stateTimeRun = 0;
        m_target = null;
        m_flipEnable = true;
        m_flipForce = false;

        TextureAtlas atlas = Customization.getAtlas("player");
        m_animIdles = new ArrayList<Anim>(Arrays.asList(
                new Anim(new Animation<TextureRegion>(0.05f, atlas.findRegions("cow_idle"), Animation.PlayMode.LOOP), new Vector2(1, 1))
        ));

        m_animRuns = new ArrayList<Anim>(Arrays.asList(
                new Anim(new Animation<TextureRegion>(0.05f, atlas.findRegions("cow_walk"), Animation.PlayMode.LOOP), new Vector2(1, 1))
        ));

        ArrayList<ExtendDrawObject.ExtDraw> extDraws = new ArrayList<>();
        extDraws.add(new ExtendDrawObject.ExtDraw(m_animIdles.get(0).anim.getKeyFrame(0), new Vector2(0.5f, 0.5f)));
        // Radius 0.3 body; the first idle frame is the main texture, centred with offset (0.5,
        // 0.5).
        createBody(pos, 0.3f, BodyDef.BodyType.DynamicBody, extDraws);
        createFixtureDef(0f, 0f, 0.9f, true, false);
        // The density change only reaches the body's mass once resetMassData runs.
        m_body.getFixtureList().get(0).setDensity(250f);
        m_body.resetMassData();

    }

    // отразить текстуру по необходимости
    protected void flipTexture(){
        // Flips horizontally for headings in [175, 270) or (5, 90), and only when choiceAnim
        // allowed it; otherwise only m_flipForce flips. setTexture builds a new TextureRegion each
        // frame, so the flip never touches the atlas frames.
        if (((m_angleVirtual >= 180-5 && m_angleVirtual < 360-90) || (m_angleVirtual < 90 && m_angleVirtual > 5)) && m_flipEnable){
            m_textureRegion.flip(true,false);
        }
        else{
            if (m_flipForce) {
                m_textureRegion.flip(true,false);
            }
        }
    }

    // выбираем нужную анимацию
    private Anim choiceAnim(ArrayList<Anim> anims){
        // With a single entry, as each list gets in the constructor, this returns it and disables
        // angle-based flipping. With two or more, near-horizontal headings (≤5 or ≥175) use the
        // second animation.
        Anim anim = anims.get(0);
        if (anims.size() >= 2) {
            m_flipEnable = true;
            if (m_angleVirtual <= 5 || m_angleVirtual >= 180 - 5) anim = anims.get(1);
            else if (m_angleVirtual <= 90 || m_angleVirtual >= 270) anim = anims.get(0);
        }
        else{
            m_flipEnable = false;
        }

        return anim;
    }

    private void setTexture(Anim anim,float stateTime, boolean isLoop) {
        m_textureRegion = new TextureRegion(anim.anim.getKeyFrame(stateTime, isLoop));
        m_sizeRate.set(anim.size);
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        if (m_delete) return;

        m_flipForce = false;

        m_stateTime += deltaTime;
        m_timeSetAngle += deltaTime;
        // Wrapping keeps the float small enough to stay precise over long sessions.
        if (m_stateTime > 99999) m_stateTime -= 99999;

        if (m_deleteProcess) {
            m_transparency -= 0.9f * deltaTime;
            if (m_transparency <= 0) {
                m_transparency = 0;
                m_delete = true;
            }
        }

        float r = m_body.getFixtureList().get(0).getShape().getRadius();
        Vector2 velocity = m_body.getLinearVelocity();
        // Moving means squared speed above 0.1·r²; with r = 0.3 that is above 0.009, a speed of
        // about 0.095.
        if (velocity.len2() > r * r * 0.1f) {
            // The facing is re-aimed at most every 0.3 s, which avoids jitter from small velocity
            // changes.
            if (m_timeSetAngle > 0.3f) {
                m_timeSetAngle = 0;
                setAng(velocity.angleDeg());
            }
            // Entering a state restarts its clocks so the animation starts from its first frame.
            if (curState != CurState.Run) {
                curState = CurState.Run;
                m_stateTime = 0f;
                m_stateTimeRun = 0f;
            }
        } else {
            if (curState != CurState.Idle) {
                curState = CurState.Idle;
                m_stateTime = 0f;
            }
        }

        switch (curState) {
            case Idle:
                setTexture(choiceAnim(m_animIdles), m_stateTime, true);
                break;
            case Run:
                // Walk playback rate is speed/3.8 clamped to [0.7, 1.5]. Speed 2 gives 0.53,
                // clamped to 0.7; speed 3.8 gives 1.0.
                m_stateTimeRun+=Math.min(1.5f,Math.max(0.7f,velocity.len()/3.8f)) * deltaTime;
                if (m_stateTimeRun > 99999) m_stateTimeRun -= 99999;

                setTexture(choiceAnim(m_animRuns), m_stateTimeRun, true);
                break;
        }

        flipTexture();
        super.render(batch, deltaTime);

        // Runs after drawing, so the listener gets the position used for this frame.
        m_cowCallback.moveCow(m_body.getPosition());
    }


    protected void setAng(float angleDeg) {
        // Truncates to whole degrees. The body is only rotated when that integer changes and the
        // radian angle differs by more than 0.01.
        int a = ((int)angleDeg)%360;
        if (m_angleVirtual != a) {
            m_angleVirtual = a;
            float a2 = (float) (angleDeg/180.f*Math.PI);
            if (Math.abs(a2 - m_body.getAngle()) > 0.01f) {
                m_body.setTransform(m_body.getPosition(), a2);
            }
        }
    }


    @Override
    public void update(float deltaTime) {
        if (m_deleteProcess) return;

        // Named pos but holds a copy of the current velocity, which the branches below adjust and
        // then apply.
        Vector2 pos = new Vector2(m_body.getLinearVelocity());

        if (m_target != null) {
            Vector2 posCow = m_body.getPosition();
            Vector2 posPredator = new Vector2(m_target.m_body.getPosition());
            Vector2 targetPos = new Vector2 (posPredator);
            Vector2 diff = posPredator.sub(posCow);
            float len = diff.len();

            float r = m_body.getFixtureList().get(0).getShape().getRadius();
            float distanceAttack = getAttackRange(r);

            // Reach test: the centre distance is at most the target's radius plus 1.2·r (0.36 for
            // r = 0.3).
            if (len > m_target.m_body.getFixtureList().get(0).getShape().getRadius() + distanceAttack) {
                isRunningComplete = false;
            } else {
                isRunningComplete = true;
            }

            if (!isRunningComplete) {
                // ищем путь
                if (m_pathFinder != null) {
                    if (m_pathFinderTime <= 0) {
                        m_pathFinderTime = 0.21f;
                        // Searches at most every 0.21 s; targetPos, as left after the call, is
                        // cached for the frames in between.
                        m_pathFinder.findPath(posCow, targetPos, m_playerId, m_target.m_playerId);


                        m_pathFinderPos = new Vector2(targetPos);
                    } else {
                        targetPos.set(m_pathFinderPos);
                    }
                }

                if (m_pathFinderTime > 0) m_pathFinderTime -= deltaTime;

                // Desired speed is twice the remaining distance, capped at getUnitMaxSpped. The
                // velocity moves 10% of the way toward that per update: 0.5 away and at rest gives
                // desired 1.0 and a step of 0.1.
                float len2 = targetPos.sub(posCow).len();
                len2 *= 2;
                targetPos.nor();
                targetPos.scl(Math.min(len2, getUnitMaxSpped()));
                targetPos.sub(pos).scl(0.1f);
                pos.add(targetPos);
            }
            else {
                // On arrival the cow nearly stops and starts fading out; update returns early from
                // then on.
                pos.scl(0.1f);
                m_deleteProcess = true;
            }
        }
        else {
            // With no target the velocity decays to 30% per update, so the cow comes to rest.
            pos.scl(0.3f);
        }

        m_body.setLinearVelocity(pos);

        m_timeFindTarget+=deltaTime;
        if (m_timeFindTarget >= 2.f) {
            m_timeFindTarget -= 2.f;

            if (m_target == null) {
                for(BaseObject baseObject : m_unit){
                    if (baseObject.m_objType == Const.ObjType.TargetPlace){
                        m_target = baseObject;
                        break;
                    }
                }
                // This runs even when no TargetPlace exists, so the next search waits as well.
                m_timeFindTarget-=(Math.random()*6+5);
            }
            else{
                m_target = null;
                if(m_ground.checkVisible(m_body.getPosition())){
                    Customization.sound().playFx(SoundHelper.SoundId.SoundCow);
                }
            }


        }
    }

    @Override
    public void dispose() {
        // Notifies the listener before the base class releases the body.
        m_cowCallback.completeCow();
        super.dispose();
    }

    /**
     * Subclass hooks for reach distance and top speed.
     */
    protected float getAttackRange(float r) { return r * 1.2f;}

    protected float getUnitMaxSpped() {return 2;}
}
