/*
 * Moves a value toward a target over repeated update calls, and getValue maps the current value
 * through an easing curve. startAnimation sets the target, update advances and returns whether
 * motion continues, and on arrival the optional callback receives its id and the target cast to
 * int.
 */
package org.valrevo.utils.ui;

public class UiAnimation {
    private UiAnimationCallback callback;
    private int id;
    private float animation;
    private float animation_tmp;
    private boolean animationProcess;
    private long time;
    private float speed;
    private final UiAnimationType.Type m_type;
    public static final int StateEnd = 1000;
    public static final int StateHideEnd = StateEnd + 1;
    public static final int StateShowEnd = StateEnd + 2;

    public UiAnimation(float speed) {
        this(null, 0, speed, UiAnimationType.Type.Linear);
    }

    public UiAnimation(float speed, UiAnimationType.Type type) {
        this(null, 0, speed, type);
    }

    public UiAnimation(UiAnimationCallback callback, int id, float speed) {
        this(callback, id, speed, UiAnimationType.Type.Linear);
    }

    public UiAnimation(UiAnimationCallback callback, int id, float speed, UiAnimationType.Type type) {
        this.callback = callback;
        this.id = id;
        animation = 0;
        animation_tmp = 0;
        animationProcess = false;
        this.speed = speed;
        this.m_type = type;
    }

    public float getValue() {
        return UiAnimationType.getValue(animation_tmp, m_type);
    }

    /**
     * Call once per frame. When the gap to the target drops below speed, the value snaps to it,
     * stops and reports.
     */
    public boolean update() {
        if (animationProcess) {
            if (Math.abs(animation_tmp - animation) < speed) {
                animation_tmp = animation;
                animationProcess = false;
                if (callback != null) {
                    callback.state(id, (int) animation);
                }
            } else {
                long now = System.nanoTime();
                int dt = (int) ((now - time) / 1000000.0f);
                time = now;
                if (dt > 2000) dt = 2000;
                if (m_type == UiAnimationType.Type.Linear) {
                    // Linear runs one step plus one per elapsed millisecond, capped at 2000, each
                    // removing the fraction speed of the remaining gap. With speed 0.1 going from
                    // 0 to 1 after 10 ms, 11 steps leave a gap of 0.9^11 ≈ 0.31, so the value is
                    // about 0.69.
                    for (int i = -1; i < dt; i++) {
                        animation_tmp = animation_tmp - (animation_tmp - animation) * speed;
                    }
                } else {
                    // Other types move a fixed speed per call regardless of time and never
                    // overshoot; from 0 to 1 at speed 0.1 this takes about ten calls.
                    if (animation_tmp > animation) {
                        animation_tmp -= speed;
                        if (animation_tmp < animation)
                            animation_tmp = animation;
                    } else {
                        animation_tmp += speed;
                        if (animation_tmp > animation)
                            animation_tmp = animation;
                    }
                }
            }
        }
        return animationProcess;
    }

    /**
     * A changed target keeps the current value, so redirecting mid-motion continues smoothly; the
     * same target is ignored.
     */
    public void startAnimation(float animation) {
        if (this.animation != animation) {
            this.time = System.nanoTime();
            this.animation = animation;
            this.animationProcess = true;
        }
    }

    /**
     * Always restarts, jumping the value to from even if already moving.
     */
    public void startAnimation(float from, float to) {
        this.animation_tmp = from;
        this.animation = to;
        this.time = System.nanoTime();
        this.animationProcess = true;
    }

    public boolean isActive() {
        return animationProcess;
    }


    public interface UiAnimationCallback {
        void state(int id, int state);
    }
}
