/*
 * Drives a physics-backed game unit that walks toward a target, then plays a looping work
 * animation (chopping, mining, fishing, building, picking up) and fires timed hooks at chosen
 * frames. Each tick, update steers the Box2D body by blending its velocity toward the target, and
 * switches on a throttled path finder when the unit stalls, touches something or oscillates.
 * render reads the resulting velocity and distance to choose curState, advances the matching
 * animation clock, and calls activateComplete, activeAimComplete and soundActivateStart as frames
 * are crossed. setTarget keeps the targets' busy counts balanced, and subclasses plug in through
 * the empty hook methods.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Arrays;

import org.valrevo.app.Customization;
import org.valrevo.utils.Logger;
import org.valrevo.utils.SoundHelper;

public class DynamicObject extends ExtendDrawObject {
    private static final String TAG = "DynamicObject";

    /**
     * curState is what the unit is shown doing this frame, while activeState is the work it
     * switches into once it is within reach of m_target.
     */
    enum CurState {Idle, Run, MiningWood, MiningGold, MiningOre, MiningFish, WarmUpByFire, PutResource, Building, GetResource}

    /**
     * Final and possibly null; update only searches for paths when it is set.
     */
    private final PathFinder m_pathFinder;
    /**
     * Waypoint saved from the last path search and steered toward until the next search runs.
     */
    private Vector2 m_pathFinderPos;
    protected int m_life;
    protected BaseObject m_target;
    /**
     * Animation clock shared by idle, run, warm-up and death; it starts at a random offset so
     * units do not animate in lockstep, and wraps at 99999 to keep float precision.
     */
    private float m_barValue;
    protected float m_speedUp;
    protected float m_speedUpActive;
    private float m_stateTime;
    /**
     * Separate clock for the run cycle, advanced faster or slower with body speed.
     */
    private float m_stateTimeRun;
    /**
     * Clock for the work animations, scaled by the work-speed multipliers and used for
     * frame-trigger checks.
     */
    private float m_stateTimeActive;
    /**
     * Seconds since the facing was last updated from velocity; running units turn at most every
     * 0.3 s to avoid jitter.
     */
    private float m_timeSetAngle;
    protected CurState curState;
    protected CurState activeState;
    /**
     * Whole-degree facing that drives the up/down animation choice and the horizontal flip.
     */
    private int m_angleVirtual;
    private ParticleEffect m_pfHealing;
    /**
     * Seconds left before the healing effect is disposed; only counts down while the unit is fully
     * opaque.
     */
    private float m_healingTime;
    /**
     * Cleared by choiceAnim for single-direction animations so flipTexture leaves them unmirrored.
     */
    private boolean m_flipEnable;
    /**
     * Countdown until the next path search is allowed; 0.31 s between searches.
     */
    private float m_pathFinderTime;
    /**
     * Timer whose meaning depends on m_calcPath: how long path finding stays on, or how long the
     * unit must be slow before it is switched on.
     */
    private float m_calcPathTime;
    /**
     * Seconds accumulated while moving too slowly toward an out-of-range target; reset whenever
     * the unit moves, arrives or has no target.
     */
    private float m_notMoveTime;
    private boolean m_calcPath;
    /**
     * Oscillation score: each recorded event adds 1, it decays by 0.05 per update, and reaching
     * 3.5 forces path finding for 8 s.
     */
    private float m_loopProtect;
    private boolean m_oldDistCondition;

    /**
     * Cooldown after a work action fires; it must decay to 0 before activateComplete can fire
     * again, so one animation loop gives one action.
     */
    private float m_activeDuration;
    /**
     * Time left after the activation frame until activeAimComplete is called.
     */
    private float m_activeAimFinish;
    /**
     * Target captured when the action fired, so activeAimComplete reaches the same object even if
     * m_target changes meanwhile.
     */
    private BaseObject m_activeAimCompleteObject;
    /**
     * Matching cooldown for the work sound, set to 99% of the animation length.
     */
    private float m_soundActiveDuration;
    /**
     * Net contact counter changed through setContact; any nonzero value counts as touching and
     * makes update switch on path finding.
     */
    protected int m_contactActive;
    /**
     * Per-skill multipliers set by the level setters through calcSpeed; each is 1 until set.
     */
    protected float m_moveSpeed;
    protected float m_woodMiningSpeed;
    protected float m_goldMiningSpeed;
    protected float m_craftingSpeed;
    protected float m_fishingSpeed;

    /**
     * Dust trail drawn under the unit while it runs fast; m_flagDust tracks whether it is
     * emitting.
     */
    private final ParticleEffect m_particleEffect;
    private boolean m_flagDust;
    protected Map.GlobalSkill m_globalSkill;
    private boolean m_flipForce;


    //----------- anim ----------------
    private static class Anim {
        public Animation<TextureRegion> anim;
        public Vector2 size;

        public Anim(Animation<TextureRegion> a, Vector2 s) {
            anim = a;
            size = s;
        }
    }

    private Anim m_animActive;
    /**
     * Each direction list holds the up-facing animation at index 0 and the down-facing one at
     * index 1, as choiceAnim expects.
     */
    protected ArrayList<Anim> m_animIdles;
    protected ArrayList<Anim> m_animRuns;
    protected ArrayList<Anim> m_animWarmUpByFires;
    protected ArrayList<Anim> m_animMiningWoods;
    protected ArrayList<Anim> m_animMiningGold;
    protected ArrayList<Anim> m_animMiningFish;

    protected ArrayList<Anim> m_animCollectResource;
    protected ArrayList<Anim> m_animBuilding;
    /**
     * Reuses the first idle animation; render plays it once without looping before fading the unit
     * out.
     */
    protected Anim m_animDie;
    //----------end-------------

    protected int m_variant;
    protected boolean isRunningComplete;
    protected Const.UnitInfo m_unitInfo;

    public DynamicObject(Vector2 position, Const.ObjType type, World world, Ground ground, PathFinder pathFinder, int team, int variant) {
        // The post-increment gives every unit a distinct player id, which update later passes to
        // the path finder with the target's id.
        super(playerIdGlobal++, type, world, ground, team);

        m_pathFinder = pathFinder;
        m_target = null;
        m_barValue = 1.0f;
        m_speedUp = 1.0f;
        m_speedUpActive = 1.0f;
        // Random start in [0, 1) staggers the animations of units created together.
        m_stateTime = (float) Math.random();
        m_stateTimeRun = m_stateTime;
        m_stateTimeActive = m_stateTime;
        m_timeSetAngle = 0;
        curState = CurState.Idle;
        activeState = CurState.Idle;
        m_angleVirtual = 0;
        m_healingTime = 0;
        m_flipEnable = true;
        m_flipForce = false;

        m_pathFinderTime = 0;
        m_calcPathTime = 0;
        m_notMoveTime = 0;
        m_calcPath = false;
        m_loopProtect = 0;
        m_oldDistCondition = false;
        m_activeAimCompleteObject = null;

        m_contactActive = 0;
        m_moveSpeed = 1;
        m_woodMiningSpeed = 1;
        m_goldMiningSpeed = 1;
        m_craftingSpeed = 1;
        m_fishingSpeed = 1;
        // Must come before the body is built, since the body outline is taken from the first idle
        // frame loaded here.
        loadSkin(variant);
        ArrayList<ExtDraw> l = new ArrayList<>();
        l.add(new ExtDraw(m_animIdles.get(0).anim.getKeyFrame(0), new Vector2(0.5f, 0.15f)));
        createBody(0.168f, l, position);
        // The size is enlarged after createBody and the body radius is then set again, so drawing
        // scale and collision radius are fixed separately.
        m_size.scl(1.5151515f);
        resizeBody(0.168f);
        createFixtureDef(0.1f, -0.35f, 0.8f, true, false);
        setAng(0);
        m_particleEffect = new ParticleEffect(Customization.getParticleDefault("dust"));
        m_particleEffect.scaleEffect(0.45f);
        // The flag is set first so the following startDustEffect(false) takes its stop branch and
        // the effect stays idle until the unit runs fast.
        m_flagDust = true;
        startDustEffect(false);
    }

    @Override
    public void dispose() {
        if (m_pfHealing != null) {
            m_pfHealing.dispose();
        }
        super.dispose();
        if (m_particleEffect != null) {
            m_particleEffect.dispose();
        }
    }

    protected void loadSkin(int variant) {
        // An unknown variant falls back to Const.CHARACTER_SIGN, so m_unitInfo is looked up for a
        // variant known to exist.
        if (Const.units.getInfo(variant) == null) {
            m_variant = Const.CHARACTER_SIGN;
        } else {
            m_variant = variant;
        }
        m_unitInfo = Const.units.getInfo(m_variant);

        TextureAtlas atlas = Customization.getAtlas("player");
        // Atlas regions are named player_<variant>_<action>_<up|down>; each Animation uses 0.05 s
        // frames, and the Vector2 is the size multiplier for that pose.
        m_animRuns = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_run_up"), Animation.PlayMode.LOOP), new Vector2(1.0f, 1.12698f)),
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_run_down"), Animation.PlayMode.LOOP), new Vector2(1.0f, 1.12698f))
        ));
        m_animIdles = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_idle_up"), Animation.PlayMode.LOOP), new Vector2(1, 1)),
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_idle_down"), Animation.PlayMode.LOOP), new Vector2(1, 1))
        ));
        m_animWarmUpByFires = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_idle_up"), Animation.PlayMode.LOOP), new Vector2(1, 1)),
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_idle_down"), Animation.PlayMode.LOOP), new Vector2(1, 1))
        ));
        m_animMiningWoods = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_axe_up"), Animation.PlayMode.LOOP), new Vector2(1.72727f, 1.12698f)),
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_axe_down"), Animation.PlayMode.LOOP), new Vector2(1.72727f, 1.12698f))
        ));
        m_animMiningGold = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_pickaxe_up"), Animation.PlayMode.LOOP), new Vector2(1.72727f, 1)),
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_pickaxe_down"), Animation.PlayMode.LOOP), new Vector2(1.72727f, 1))
        ));
        // The pickup animations use PlayMode.NORMAL, not LOOP, because render ends the put/get
        // action when they finish.
        m_animCollectResource = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_pickup_up"), Animation.PlayMode.NORMAL), new Vector2(1.72727f, 1.12698f)),
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_pickup_down"), Animation.PlayMode.NORMAL), new Vector2(1.72727f, 1.12698f))
        ));
        m_animBuilding = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_build_up"), Animation.PlayMode.LOOP), new Vector2(1.2909f, 1)),
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_build_down"), Animation.PlayMode.LOOP), new Vector2(1.2909f, 1))
        ));
        // Fishing has one direction only, so choiceAnim turns flipping off for it.
        m_animMiningFish = new ArrayList<>(Arrays.asList(
                new Anim(new Animation<>(0.05f, atlas.findRegions("player_" + m_variant + "_fishing"), Animation.PlayMode.LOOP), new Vector2(3.327272f, 1.63492f))
        ));
        m_animDie = m_animIdles.get(0);
    }

    /**
     * Callers pass positive or negative deltas; the unit counts as touching while the sum is
     * nonzero.
     */
    public void setContact(int delta) {
        m_contactActive += delta;
    }

    public boolean isContact() {
        return m_contactActive != 0;
    }

    protected void createBody(float radius, ArrayList<ExtDraw> l, Vector2 position) {
        super.createBody(radius, BodyDef.BodyType.DynamicBody, l, position);
    }

    /**
     * Picks the up animation (index 0) when the facing is strictly between 5 and 175 degrees,
     * otherwise the down one; for example, 90 gives up and 200 gives down. A one-entry list
     * disables flipping.
     */
    private Anim choiceAnim(ArrayList<Anim> l) {
        Anim anim = l.get(0);
        if (l.size() >= 2) {
            m_flipEnable = true;
            anim = m_angleVirtual > 5 && m_angleVirtual < 175 ? l.get(0) : l.get(1);
        } else {
            m_flipEnable = false;
        }
        return anim;
    }

    /**
     * A fresh TextureRegion is made each call because flipTexture mirrors it in place, which would
     * otherwise alter the shared atlas frame.
     */
    private void setTexture(Anim anim, float time, boolean loop) {
        m_textureRegion = new TextureRegion(anim.anim.getKeyFrame(time, loop));
        m_sizeRate.set(anim.size);
    }

    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        // A unit already marked deleted draws nothing.
        if (m_delete) return;

        m_timeSetAngle += deltaTime;
        m_stateTime += deltaTime;
        if (m_stateTime > 99999) m_stateTime -= 99999;
        boolean cycle = true;
        boolean isActive = false;
        // Flip flags are reset each frame; choiceAnim may clear m_flipEnable again for this
        // frame's animation.
        m_flipForce = false;
        m_flipEnable = true;
        // During removal the death animation plays once, then transparency falls by deltaTime per
        // second until it reaches 0 and the unit is marked deleted.
        if (m_deleteProcess) {
            setTexture(m_animDie, m_stateTime, false);
            if (m_animDie.anim.isAnimationFinished(m_stateTime)) {
                if (m_transparency > 0) m_transparency -= deltaTime;
                if (m_transparency <= 0) m_delete = true;

            }
        } else {
            // Cooldowns decay at the current work speed, capped at 2.3 times real time;
            // m_speedUpActive here still holds the previous frame's multiplier because it is reset
            // further down.
            m_activeDuration -= deltaTime * Math.min(2.3f, m_speedUpActive * m_speedUp);
            if (m_activeDuration < 0) m_activeDuration = 0;
            m_soundActiveDuration -= deltaTime * Math.min(2.3f, m_speedUpActive * m_speedUp);
            if (m_soundActiveDuration < 0) m_soundActiveDuration = 0;

            float radius = m_body.getFixtureList().get(0).getShape().getRadius();
            Vector2 velocity = m_body.getLinearVelocity();
            float speed2 = velocity.len2();

            // Counts as running when speed exceeds about 0.32 of the body radius per second (speed
            // squared above 0.1 r squared).
            if (m_body.getType() != BodyDef.BodyType.StaticBody && speed2 > radius * radius * 0.1f) {//run
                if (m_timeSetAngle > 0.3f) {
                    m_timeSetAngle = 0;
                    setAng(velocity.angleDeg());
                }
                if (curState != CurState.Run) {
                    curState = CurState.Run;
                    m_stateTime = 0;
                    m_stateTimeRun = 0;
                }
                // Dust only shows when the global speed-up exceeds 1.2 and speed is above about
                // 0.55 r per second.
                if (m_speedUp > 1.2f && speed2 > radius * radius * 0.3f) {
                    startDustEffect(true);
                } else {
                    startDustEffect(false);
                }
            } else {
                startDustEffect(false);

                boolean changeToIdle = true;
                if (m_target != null) {
                    Vector2 pos = m_body.getPosition();
                    TargetInfo targetInfo = m_target.getTargetInfo();
                    // Distance from the body's position to the target's reported position.
                    float dist = pos.sub(targetInfo.pos).len();
                    // The threshold is attack range (1.2 r) plus target radius plus 0.1 r, so 1.3
                    // r + target radius; update stops approaching at 1.2 r + target radius, so a
                    // unit halted there is already in range here.
                    if (dist < getAttackRange(radius) + targetInfo.radius + radius * 0.1f) {// attack
                        // On entering the work state the unit turns to face the target and all
                        // work clocks and cooldowns restart, so the first action fires at the
                        // activation frame.
                        if (curState != activeState) {
                            setAng(calcAngel());
                            curState = activeState;
                            if (curState == CurState.MiningFish && m_target.m_objType == Const.ObjType.FishingPlace) {
                                Customization.sound().playFx(SoundHelper.SoundId.SoundFishing);
                            }
                            m_stateTime = 0;
                            m_stateTimeActive = 0;
                            m_activeDuration = 0;
                            m_soundActiveDuration = 0;
                        }
                        changeToIdle = false;
                    }
                }
                // Neither running nor in reach of a target, so the unit shows idle.
                if (changeToIdle && curState != CurState.Idle) {
                    curState = CurState.Idle;
                    m_stateTime = 0;
                }
            }

            // Reset each frame so only the work cases below apply a skill multiplier.
            m_speedUpActive = 1.0f;
            switch (curState) {
                case Idle:
                    setTexture(choiceAnim(m_animIdles), m_stateTime, true);
                    break;
                case Run:
                    // The run cycle plays at speed / 3.8, clamped to between 0.7 and 1.5 times
                    // real time, so feet roughly keep pace with movement.
                    m_stateTimeRun += deltaTime * Math.min(1.5f, Math.max(0.7f, velocity.len() / 3.8f));
                    if (m_stateTimeRun > 99999) m_stateTimeRun -= 99999;
                    choiceAnim(m_animRuns);
                    setTexture(choiceAnim(m_animRuns), m_stateTimeRun, true);
                    break;
                case MiningWood:
                    m_animActive = choiceAnim(m_animMiningWoods);
                    // The work animation speeds up by both the upgrade level and the unit type's
                    // own rate.
                    m_speedUpActive = m_woodMiningSpeed * m_unitInfo.woodSpeed;
                    isActive = true;
                    break;
                case MiningGold:
                    m_animActive = choiceAnim(m_animMiningGold);
                    m_speedUpActive = m_goldMiningSpeed * m_unitInfo.goldSpeed;
                    isActive = true;
                    break;
                case MiningOre:
                    // Ore reuses the pickaxe animation and the gold upgrade, but the unit type's
                    // ore rate.
                    m_animActive = choiceAnim(m_animMiningGold);
                    m_speedUpActive = m_goldMiningSpeed * m_unitInfo.oreSpeed;
                    isActive = true;
                    break;
                case MiningFish:
                    m_animActive = choiceAnim(m_animMiningFish);
                    m_speedUpActive = m_fishingSpeed * m_unitInfo.foodSpeed;
                    isActive = true;
                    break;
                case PutResource:
                case GetResource:
                    // Once the one-shot pickup animation ends, the action is done: activeState
                    // returns to idle and the target is released, so the next frame shows idle.
                    if ((m_animActive = choiceAnim(m_animCollectResource)).anim.isAnimationFinished(m_stateTimeActive)) {
                        activeState = CurState.Idle;
                        setTarget(null);
                    }
                    isActive = true;
                    // Passed to setTexture so the pickup animation holds its last frame instead of
                    // restarting.
                    cycle = false;
                    break;
                case Building:
                    // A finished building sets activeState to idle; the next frame sees curState
                    // differ from activeState and switches to idle.
                    if (m_target != null && m_target.isBuildComplete()) {
                        activeState = CurState.Idle;
                    }
                    m_animActive = choiceAnim(m_animBuilding);
                    m_speedUpActive = m_craftingSpeed * m_unitInfo.craftSpeed;
                    isActive = true;
                    break;
                case WarmUpByFire:
                    setTexture(choiceAnim(m_animWarmUpByFires), m_stateTime, true);
                    break;
            }
            // The work clock advances at up to 2.4 times real time, slightly above the 2.3 cap
            // used for the cooldowns.
            m_stateTimeActive += deltaTime * Math.min(2.4f, m_speedUpActive * m_speedUp);
            if (m_stateTimeActive > 99999) m_stateTimeActive -= 99999;
            if (isActive) {
                setTexture(m_animActive, m_stateTimeActive, cycle);
                if (m_target != null) {
                    float animTime = m_animActive.anim.getAnimationDuration();
                    int keyIndex = m_animActive.anim.getKeyFrameIndex(m_stateTimeActive);
                    // The action fires once the animation reaches its activation frame (8 for
                    // wood, gold and ore, 5 otherwise) and the previous cooldown has run out.
                    if (keyIndex >= getActivateFrameIndex(curState)) {
                        if (m_body.getType() != BodyDef.BodyType.StaticBody) {
                            setAng(calcAngel());
                        }
                        if (m_activeDuration == 0) {
                            // 90% of one loop as cooldown prevents a second trigger in the same
                            // loop but leaves room for the next loop's activation frame.
                            m_activeDuration = animTime * 0.90f;
                            activateComplete(m_target);
                            // Time from the activation frame to the end of the loop; for example,
                            // a 12-frame loop of 0.05 s frames lasts 0.6 s, so activation at frame
                            // 8 leaves 0.6 - 0.4 = 0.2 s.
                            m_activeAimFinish = animTime - m_animActive.anim.getFrameDuration() * getActivateFrameIndex(curState);
                            m_activeAimCompleteObject = m_target;
                        }
                    }
                    // The sound trigger frame moves earlier as work speeds up (see
                    // getSoundActivateFrameIndex), so the sound leads the hit by a similar real
                    // time.
                    if (keyIndex >= getSoundActivateFrameIndex(curState) && m_soundActiveDuration == 0) {
                        m_soundActiveDuration = animTime * 0.99f;
                        soundActivateStart(m_target);
                    }
                }
            }
            // Runs even after the unit has left the work state, so a pending activeAimComplete
            // still fires on the captured target.
            if (m_activeAimCompleteObject != null) {
                m_activeAimFinish -= deltaTime * Math.min(2.3f, m_speedUpActive * m_speedUp);
                if (m_activeAimFinish <= 0) {
                    activeAimComplete(m_activeAimCompleteObject);
                    m_activeAimCompleteObject = null;
                }
            }
        }
        flipTexture();
        // Drawing continues after emission stops until the last particles have finished.
        if (m_flagDust || !m_particleEffect.isComplete()) {
            Vector2 pos = m_body.getPosition();
            m_particleEffect.setPosition(pos.x, pos.y);
            m_particleEffect.draw(batch, deltaTime);
        }
        super.render(batch, deltaTime);
        // The healing effect only draws and ages while the unit is fully opaque, then is disposed
        // when its time runs out.
        if (m_transparency >= 1 && m_pfHealing != null) {
            m_healingTime -= deltaTime;
            if (m_healingTime <= 0) {
                m_pfHealing.dispose();
                m_pfHealing = null;
            } else {
                Vector2 pos = m_body.getPosition();
                m_pfHealing.setPosition(pos.x, pos.y);
                m_pfHealing.draw(batch, deltaTime);
            }
        }
    }

    /**
     * Start and stop each act only on a change of m_flagDust, so calling this every frame does not
     * restart the emitter; stopping lets live particles finish.
     */
    private void startDustEffect(boolean show) {
        if (show) {
            if (!m_flagDust) {
                m_flagDust = true;
                m_particleEffect.start();
            }
        } else {
            if (m_flagDust) {
                m_flagDust = false;
                m_particleEffect.allowCompletion();
            }
        }
    }

    protected void flipTexture() {
        // The sprite is mirrored for facings in [175, 270) or (5, 90), but only when m_flipEnable
        // is set; m_flipForce mirrors it regardless of the angle.
        if (((m_angleVirtual >= 175 && m_angleVirtual < 270) || (m_angleVirtual < 90 && m_angleVirtual > 5)) && m_flipEnable || m_flipForce) {
            m_textureRegion.flip(true, false);
        }
    }

    /**
     * Frame at which a work action takes effect: 8 for wood, gold and ore, 5 for every other
     * state.
     */
    protected int getActivateFrameIndex(CurState curState) {
        int res;
        switch (curState) {
            case MiningOre:
            case MiningGold:
            case MiningWood:
                res = 8;
                break;
            default:
            case MiningFish:
                res = 5;
                break;
        }
        return res;
    }

    protected int getSoundActivateFrameIndex(CurState curState) {
        int res;
        switch (curState) {
            case MiningOre:
            case MiningGold:
            case MiningWood:
                // The base frame (7 for mining, 4 otherwise) is divided by the capped work speed
                // and truncated; at a speed factor of 2, 7 / 2 = 3.5 becomes frame 3.
                res = (int) (7 / Math.min(2.3f, m_speedUpActive * m_speedUp));
                break;
            default:
                res = (int) (4 / Math.min(2.3f, m_speedUpActive * m_speedUp));
                break;
        }
        return res;
    }

    protected void soundDieStart() {
    }

    /**
     * Tree and gold/ore targets play their hit groups; during put/get a pickup sound is chosen by
     * target type. These checks are separate, so a tree target during put/get plays both.
     */
    protected void soundActivateStart(BaseObject target) {
        if (target.m_objType == Const.ObjType.Tree) {
            Customization.sound().playFxRandom(SoundHelper.SoundGroupId.SWood);
        }
        if (target.m_objType == Const.ObjType.GoldPlace || target.m_objType == Const.ObjType.OrePlace) {
            Customization.sound().playFxRandom(SoundHelper.SoundGroupId.SGold);
        }
        if (activeState == CurState.PutResource || activeState == CurState.GetResource) {
            if (target.m_objType == Const.ObjType.Bush || target.m_objType == Const.ObjType.Farm) {
                Customization.sound().playFx(SoundHelper.SoundId.SoundBushGet);
            } else if (target.m_objType == Const.ObjType.WoodStorage) {
                Customization.sound().playFx(SoundHelper.SoundId.SoundResourceWood);
            } else {
                Customization.sound().playFx(SoundHelper.SoundId.SoundResource);
            }
        }
    }

    /**
     * Combines the upgrade, unit type, global speed-up and global run skill, capped at 2.5 before
     * scaling by 4, so top speed is at most 10 units per second.
     */
    protected float getUnitMaxSpped() {
        return Math.min(2.5f, m_moveSpeed * m_unitInfo.moveSpeed * m_speedUp * m_globalSkill.runSpeed) * 4.0f;
    }

    protected void activeAimComplete(BaseObject target) {
    }

    protected void activateComplete(BaseObject target) {
    }

    /**
     * True when enemyTeamId reports false for this unit's team.
     */
    protected boolean skipTarget(BaseObject target) {
        return !target.enemyTeamId(m_teamId);
    }

    protected void setAng(float ang) {
        // Keeps a whole-degree facing; the body is only rotated when the radian angle differs by
        // more than 0.01 from its current one, avoiding needless transforms.
        int intAngel = ((int) ang) % 360;
        if (m_angleVirtual != intAngel) {
            m_angleVirtual = intAngel;
            float fAngel = (float) (ang / 180f * Math.PI);
            if (Math.abs(fAngel - m_body.getAngle()) > 0.01f) {
                m_body.setTransform(m_body.getPosition(), fAngel);
            }
        }
        setAngle(intAngel);
    }

    /**
     * Empty here; setAng calls it with the whole-degree facing every time.
     */
    protected void setAngle(int angel) {

    }

    @Override
    public void removeTarget(BaseObject target) {
        if (m_target == target) {
            setTarget(null);
        }
    }

    /**
     * Balances the busy counts: the old target's count is lowered and the new one's raised;
     * passing the current target again changes nothing. The path timer reset makes the next search
     * run at once.
     */
    protected void setTarget(BaseObject target) {
        if (target != m_target) {
            if (m_target != null) {
                m_target.remBusy();
            }
            m_target = target;
            m_pathFinderTime = 0;
            if (m_target != null) {
                m_target.addBusy();
            }
        }
    }

    public boolean isFly() {
        return false;
    }

    @Override
    public void update(float deltaTime) {
        // Units being removed no longer steer.
        if (m_deleteProcess) return;

        // Static bodies are not moved; render likewise skips turning them.
        if (m_body.getType() != BodyDef.BodyType.StaticBody) {
            Vector2 vtarget = new Vector2(m_body.getLinearVelocity());
            if (m_target != null) {
                Vector2 pos = m_body.getPosition();
                TargetInfo targetInfo = m_target.getTargetInfo();
                Vector2 targetNewPos = new Vector2(targetInfo.pos);

                // Uses the 1.2 r attack range plus target radius without render's extra 0.1 r
                // margin; the result is exposed through isRunningComplete.
                boolean cond = targetInfo.pos.sub(pos).len() <= getAttackRange(m_body.getFixtureList().get(0).getShape().getRadius()) + targetInfo.radius;
                isRunningComplete = cond;
                if (!cond) {
                    // Moving slower than about 71% of top speed (speed squared below half of top
                    // speed squared) counts as not moving for the stall and path timers.
                    boolean notMove = vtarget.len2() < getUnitMaxSpped() * getUnitMaxSpped() * 0.5f;
                    if (notMove) {
                        m_notMoveTime += deltaTime;
                        // stuck too long: move the unit to the fallback spot
                        if (m_notMoveTime > 40f) {
                            m_notMoveTime = 0;
                            m_body.setTransform(new Vector2(Const.WorldWidth * (Const.WorkerFarPow.x - 0.5f), Const.WorldHeight * (Const.WorkerFarPow.y - 0.5f)), m_body.getAngle());
                        }
                    } else {
                        m_notMoveTime = 0;
                    }
                    // While path finding is on, its timer counts down; on expiry it switches off
                    // and the timer is set to 2 s.
                    if (m_calcPath) {
                        m_calcPathTime -= deltaTime;
                        if (m_calcPathTime <= 0) {
                            m_calcPathTime = 2f;
                            m_calcPath = false;
                        }
                    } else {
                        // While off, time spent moving slowly runs the timer down; reaching 0
                        // switches path finding on for 4 s.
                        if (notMove) {
                            m_calcPathTime -= deltaTime;
                            if (m_calcPathTime <= 0) {
                                m_calcPathTime = 4f;
                                m_calcPath = true;
                            }
                        }
                    }
                    if (!m_calcPath) {
                        // Touching another body switches path finding on for 4 s.
                        if (isContact()) {
                            m_calcPath = true;
                            m_calcPathTime = 4f;
                        }
                    }

                    // Each recorded oscillation adds 1 to the score.
                    if (m_oldDistCondition) {
                        m_oldDistCondition = false;
                        m_loopProtect++;
                    }
                    if (m_loopProtect > 0) m_loopProtect -= 0.05f;
                    if (m_loopProtect >= 3.5f) {
                        m_loopProtect = 0;
                        m_calcPathTime = 8;
                        m_calcPath = true;
                    }
                    // At most one search per 0.31 s; between searches the unit steers toward the
                    // waypoint saved from the last search.
                    if (m_pathFinder != null && m_calcPath) {
                        if (m_pathFinderTime <= 0) {
                            m_pathFinderTime = 0.31f;
                            m_pathFinder.findPath(pos, targetNewPos, m_playerId, m_target.m_playerId);
                            m_pathFinderPos = new Vector2(targetNewPos);
                        } else {
                            targetNewPos.set(m_pathFinderPos);
                        }
                    }
                    if (m_pathFinderTime > 0) m_pathFinderTime -= deltaTime;

                    // Desired velocity points at the waypoint with speed min(2 × distance, top
                    // speed), so the unit slows when near; the body velocity then moves 10% of the
                    // way toward it each update. For example, at rest with top speed 4 and a far
                    // target, one update gives 0.4.
                    targetNewPos.sub(pos);
                    float l = Math.min(targetNewPos.len() * 2, getUnitMaxSpped());
                    targetNewPos.nor();
                    targetNewPos.scl(l);
                    targetNewPos.sub(vtarget).scl(0.1f);
                    vtarget.add(targetNewPos);
                } else {
                    m_notMoveTime = 0;
                    // In range, velocity is cut to 10% each update so the unit brakes to a stop at
                    // the target.
                    vtarget.scl(0.1f);
                }
            } else {
                m_notMoveTime = 0;
                // With no target the unit coasts down faster, keeping 30% of its velocity each
                // update.
                vtarget.scl(0.3f);
            }

            m_body.setLinearVelocity(vtarget);
        }
    }

    /**
     * Loads the first frame of every animation for variant 1 and for each listed variant, and logs
     * each animation whose pixel size differs from variant 1's; it changes no state.
     */
    private void checkSize() {
        TextureAtlas atlas = Customization.getAtlas("player");
        Animation<TextureRegion> anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_run_up"), Animation.PlayMode.LOOP);
        Vector2 runUpSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_run_down"), Animation.PlayMode.LOOP);
        Vector2 runDownSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_idle_up"), Animation.PlayMode.LOOP);
        Vector2 idleUpSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_idle_down"), Animation.PlayMode.LOOP);
        Vector2 idleDownSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_axe_up"), Animation.PlayMode.LOOP);
        Vector2 axeUpSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_axe_down"), Animation.PlayMode.LOOP);
        Vector2 axeDownSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_pickaxe_up"), Animation.PlayMode.LOOP);
        Vector2 pickaxeUpSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_pickaxe_down"), Animation.PlayMode.LOOP);
        Vector2 pickaxeDownSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_pickup_up"), Animation.PlayMode.LOOP);
        Vector2 pickupUpSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_pickup_down"), Animation.PlayMode.LOOP);
        Vector2 pickupDownSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_build_up"), Animation.PlayMode.LOOP);
        Vector2 buildUpSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_build_down"), Animation.PlayMode.LOOP);
        Vector2 buildDownSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        anim = new Animation<>(0.05f, atlas.findRegions("player_" + 1 + "_fishing"), Animation.PlayMode.LOOP);
        Vector2 fishingSize = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
        for (int variant : Const.units.getVariantList(Const.CharacterPlace.All)) {
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_run_up"), Animation.PlayMode.LOOP);
            Vector2 sup = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sup.equals(runUpSize)) {
                Logger.log(TAG, "----- Not match run_up " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_run_down"), Animation.PlayMode.LOOP);
            Vector2 sdown = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sdown.equals(runDownSize)) {
                Logger.log(TAG, "----- Not match run_down " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_idle_up"), Animation.PlayMode.LOOP);
            sup = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sup.equals(idleUpSize)) {
                Logger.log(TAG, "----- Not match idle_up " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_idle_down"), Animation.PlayMode.LOOP);
            sdown = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sdown.equals(idleDownSize)) {
                Logger.log(TAG, "----- Not match idle_down " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_axe_up"), Animation.PlayMode.LOOP);
            sup = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sup.equals(axeUpSize)) {
                Logger.log(TAG, "----- Not match axe_up " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_axe_down"), Animation.PlayMode.LOOP);
            sdown = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sdown.equals(axeDownSize)) {
                Logger.log(TAG, "----- Not match axe_down " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_pickaxe_up"), Animation.PlayMode.LOOP);
            sup = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sup.equals(pickaxeUpSize)) {
                Logger.log(TAG, "----- Not match pickaxe_up " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_pickaxe_down"), Animation.PlayMode.LOOP);
            sdown = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sdown.equals(pickaxeDownSize)) {
                Logger.log(TAG, "----- Not match pickaxe_down " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_pickup_up"), Animation.PlayMode.LOOP);
            sup = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sup.equals(pickupUpSize)) {
                Logger.log(TAG, "----- Not match pickup_up " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_pickup_down"), Animation.PlayMode.LOOP);
            sdown = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sdown.equals(pickupDownSize)) {
                Logger.log(TAG, "----- Not match pickup_down " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_build_up"), Animation.PlayMode.LOOP);
            sup = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sup.equals(buildUpSize)) {
                Logger.log(TAG, "----- Not match build_up " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_build_down"), Animation.PlayMode.LOOP);
            sdown = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sdown.equals(buildDownSize)) {
                Logger.log(TAG, "----- Not match build_down " + variant);
            }
            anim = new Animation<>(0.05f, atlas.findRegions("player_" + variant + "_fishing"), Animation.PlayMode.LOOP);
            sup = new Vector2(anim.getKeyFrame(0).getRegionWidth(), anim.getKeyFrame(0).getRegionHeight());
            if (!sup.equals(fishingSize)) {
                Logger.log(TAG, "----- Not match fishing " + variant);
            }
        }
    }

    /**
     * Angle in degrees from the body to the target's reported position; requires m_target to be
     * non-null.
     */
    protected float calcAngel() {
        return m_target.getTargetInfo().pos.sub(m_body.getPosition()).angleDeg();
    }

    /**
     * Clamps the level to [0, n + 1], where n is the length of Const.AbilityFoodByLevel, and maps
     * it linearly to 1 up to 1 + Const.AbilityAddSpeedMax; for example, with n = 4, level 2 gives
     * 1 + max × 2 / 5.
     */
    private float calcSpeed(int level) {
        level = Math.max(0, Math.min(Const.AbilityFoodByLevel.length + 1, level));
        return 1f + Const.AbilityAddSpeedMax * ((float) level / (float) (1 + Const.AbilityFoodByLevel.length));
    }

    /**
     * Each level setter converts a skill level through calcSpeed into the multiplier that render
     * or getUnitMaxSpped applies.
     */
    public void setMoveSpeed(int level) {
        m_moveSpeed = calcSpeed(level);
    }

    public void setWoodMiningSpeed(int level) {
        m_woodMiningSpeed = calcSpeed(level);
    }

    public void setGoldMiningSpeed(int level) {
        m_goldMiningSpeed = calcSpeed(level);
    }

    public void setCraftingSpeed(int level) {
        m_craftingSpeed = calcSpeed(level);
    }

    public void setFishingSpeed(int level) {
        m_fishingSpeed = calcSpeed(level);
    }

    protected float getAttackInterval() {
        return 0.5f;
    }

    /**
     * Reach is 1.2 body radii; update and render add the target radius, and render adds a further
     * 0.1 r.
     */
    protected float getAttackRange(float playerRadius) {
        return playerRadius * 1.2f;
    }
}
