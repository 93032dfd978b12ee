/*
 * Places and animates one scene2d Actor from normalized layout slots, converting them to pixels
 * for the current display size. resizeDisplay captures the actor's natural size and runs calcPos,
 * which turns the active UiElementGeometry into a size, an alignment offset, a shown position and
 * an off-screen hide position. update is then called every frame: it blends between hide and shown
 * positions by the UiAnimation value, fades alpha, adds any notice bounce and pushes the result to
 * the actor and an optional debug Table. Actor listeners and animation state changes are reported
 * through the UiCallback, which must be set before any event fires.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.Variant;

public class Element implements UiAnimation.UiAnimationCallback {
    private static final String TAG = "Element";
    /**
     * The low three bits select a hide position (values 1 to 5); HideAlpha is a separate bit, so
     * HidePosLeft | HideAlpha = 9 both slides and fades.
     */
    public static final int HidePosMask = 7;
    public static final int HidePosLeft = 1;
    public static final int HidePosRight = 2;
    public static final int HidePosTop = 3;
    public static final int HidePosBottom = 4;
    public static final int HidePosUser = 5;

    public static final int HideAlpha = 8;

    public static final int IdAnimationAlpha = 1;
    public static final int IdAnimationPos = 2;
    public static final int IdAnimationPress = 3;
    public static final int IdAnimationInternal = 4;

    public static final int TypeActionAnimation = 1000;
    public static final int TypeActionClick = 1001;
    public static final int TypeActionPress = 1002;
    public static final int TypeActionRelease = 1003;
    public static final int TypeActionClickDisable = 1004;
    public static final int TypeActionToggle = 1005;

    public enum ScaleType
    {
        IgnoreAspectRatio,
        KeepAspectRatio,
        KeepAspectRatioByExpanding
    }

    /**
     * One layout slot; position, size and userPos are fractions of the display, with y measured
     * from the top.
     */
    public static class UiElementGeometry
    {
        public UiElementGeometry(Vector2 POS, int HIDE_POS, Vector2 SIZE, Vector2 USER_POS)
        {
            this(POS, HIDE_POS, SIZE, USER_POS, 1, ScaleType.IgnoreAspectRatio);
        }

        public UiElementGeometry(Vector2 POS, int HIDE_POS, Vector2 SIZE, Vector2 USER_POS, int ALIGNMENT, ScaleType SCALE_TYPE)
        {
            position = POS;
            hideType = HIDE_POS;
            userPos = USER_POS;
            size = SIZE;
            alignment = ALIGNMENT;
            scaleType = SCALE_TYPE;
        }

        public UiElementGeometry(Vector2 POS, int HIDE_POS, Vector2 SIZE)
        {
            this(POS, HIDE_POS, SIZE, 1);
        }

        public UiElementGeometry(Vector2 POS, int HIDE_POS, Vector2 SIZE, ScaleType SCALE_TYPE)
        {
            this(POS, HIDE_POS, SIZE, null, 1, SCALE_TYPE);
        }

        /**
         * Unlike the other shorthand constructors, this one defaults to KeepAspectRatio instead of
         * IgnoreAspectRatio.
         */
        public UiElementGeometry(Vector2 POS, int HIDE_POS, Vector2 SIZE, int ALIGNMENT)
        {
            this(POS, HIDE_POS, SIZE, null, ALIGNMENT, ScaleType.KeepAspectRatio);
        }

        public Vector2 position;
        public int hideType;
        public Vector2 size;
        public Vector2 userPos;
        public ScaleType scaleType;
        public int alignment;
    };

    public enum NoticeType
    {
        None, Type1, Type2
    };

    public enum EventType
    {
        Click, ValueChanged, VisibleChange
    };

    public interface UiCallback
    {
        void action(Customization.IdElement id, EventType type, Variant arg1, Variant arg2);
    }

    public interface ActionSender
    {
        void setUiCallback(UiCallback CALLBACK);
    }

    // input data
    public final Actor m_actor;
    private NoticeType m_notice;
    private float m_timeNotice, m_timeNoticeDelay;
    public Table m_table;
    /**
     * Selected by m_positionIndex, which setVisible keeps clamped to the list's range.
     */
    protected ArrayList<UiElementGeometry> m_geometries;
    private final UiAnimation m_animation;
    protected Customization.IdElement m_id;
    protected UiCallback m_callback;

    // calculated data
    protected boolean visible;
    protected float alpha;
    protected int displayWidth, displayHeight;
    protected int displayWidthHalf, displayHeightHalf;
    /**
     * pos, absPosition and hidePos use top-left origin pixels; they are flipped to scene2d's
     * bottom-up y only when pushed to the actor or table.
     */
    protected Vector2 originalSize, absPosition, size, pos, posOffset, hidePos, virtualSize;
    private int m_positionIndex;
    protected boolean firstInit = true;
    protected boolean flagNeedCreateResource = false;
    public Element(Actor actor, ArrayList<UiElementGeometry> GEOMETRIES, Customization.IdElement ID)
    {
        m_actor = actor;
        m_notice = NoticeType.None;
        m_timeNotice = m_timeNoticeDelay = 0;
        m_table = null;
        m_geometries = GEOMETRIES;
        m_id = ID;
        // Created with IdAnimationAlpha, so its state changes reach state() with that id.
        m_animation = new UiAnimation(this, IdAnimationAlpha, 0.015f);
        m_positionIndex = 0;
        visible = false;
        // -1 never equals an animation value, so the first update always pushes colour and
        // visibility to the actor.
        alpha = -1;
        absPosition = new Vector2();
        size = new Vector2();
        pos = new Vector2();
        posOffset = new Vector2();
        hidePos = new Vector2();
        // Button or Label changes become Click events; m_callback is not null-checked, so
        // setUiCallback has to run first.
        if ((m_actor instanceof Button) || (m_actor instanceof Label)) {
            m_actor.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    m_callback.action(m_id, Element.EventType.Click, new Variant(), new Variant());
                }
            });
        }

        // slider add listener
        if (m_actor instanceof Slider)  {
            m_actor.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (actor instanceof Slider)  {
                        m_callback.action(m_id, EventType.ValueChanged, new Variant(((Slider) actor).getValue()), new Variant());

                    }

                }
            });
        }

    }

    /**
     * The debug Table is kept in m_table and resized and positioned by update over the element's
     * layout box.
     */
    public void setDebug(boolean value)
    {
        if(value == true)
        {
            if(m_table == null)
            {
                m_table = new Table();
                m_table.debug();
            }
        }
        else
        {

            if(m_table != null) m_table.remove();
            m_table = null;
        }

    }

    /**
     * Also forwards the callback to an actor that is itself an ActionSender.
     */
    public void setUiCallback(UiCallback CALLBACK)
    {
        m_callback = CALLBACK;
        if(m_actor instanceof Element.ActionSender) {
            ((Element.ActionSender) m_actor).setUiCallback(CALLBACK);
        }
    }

    /**
     * Returns a top-left origin rectangle normalized to the display, using absPosition so slide
     * animation is ignored; e.g. height 1000, absPosition.y 300, posOffset.y -50, size.y 100 gives
     * y = 1 - 750/1000 = 0.25.
     */
    public Rectangle getGeometry()
    {
        Rectangle r = new Rectangle();
        r.set((absPosition.x + posOffset.x) / displayWidth,
                1-(((displayHeight) - absPosition.y + posOffset.y + size.y) / displayHeight),
                size.x / displayWidth, size.y / displayHeight);
        return r;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * When visibility is unchanged the call returns before the index is looked at, so a new
     * positionIndex alone has no effect.
     */
    public void setVisible(boolean value, int positionIndex)
    {
        if(visible == value) return;
        visible = value;

        if(positionIndex != m_positionIndex)
        {
            m_positionIndex = positionIndex;
            if(m_positionIndex < 0) m_positionIndex = 0;
            if(m_positionIndex >= m_geometries.size()) m_positionIndex = m_geometries.size() - 1;

            calcPos();
        }

        if(visible)
        {
            m_animation.startAnimation(1);
        }
        else
        {
            m_animation.startAnimation(0);
        }
    }

    public void setVisible(boolean value)
    {
        setVisible(value, m_positionIndex);
    }

    public Customization.IdElement getId()
    {
        return m_id;
    }

    public void setUserPos(Vector2 POS)
    {
        setUserPos(m_positionIndex, POS);
    }

    /**
     * Overwrites the slot's position vector in place; the new layout is applied by update on the
     * next frame in which the element is on screen.
     */
    public void setUserPos(int POSITION_INDEX, Vector2 POS)
    {
        m_geometries.get(POSITION_INDEX).position.set(POS);
        flagNeedCreateResource = true;
    }

    public void setNotice(NoticeType n) {
        setNotice(n, 0);
    }

    /**
     * time is only stored as the start delay for Type1; m_timeNotice carries over from any earlier
     * notice.
     */
    public void setNotice(NoticeType n, float time) {
        m_notice = n;
        if(m_notice == NoticeType.Type1) {
            m_timeNoticeDelay = time;
        }
    }

    /**
     * Requires resizeDisplay to have run, since the layout fields and virtualSize it reads are
     * only set by calcPos.
     */
    public void update(float DELTA)
    {
        m_animation.update();
        float progress = m_animation.getValue();

        if(flagNeedCreateResource)
        {
            if(isVisibleOnScreen())
            {
                flagNeedCreateResource = false;
                createResource(displayWidth, displayHeight);
                calcPos();
            }
        }

        // Despite its name this is true when alpha changed this frame, and only then are colour
        // and actor visibility updated.
        boolean animationDone = false;
        final int hideType = m_geometries.get(m_positionIndex).hideType;
        // Linear blend: progress 0 puts the element at hidePos, 1 at absPosition; without position
        // bits pos stays where calcPos left it.
        if((hideType & HidePosMask) != 0)
        {
            float alpha2 = 1.0f - progress;
            pos.x = hidePos.x * alpha2 + absPosition.x * progress;
            pos.y = hidePos.y * alpha2 + absPosition.y * progress;
        }
        if((hideType & HideAlpha) != 0)
        {
            animationDone |= (alpha != progress);
            alpha = progress;
        }
        else
        {
            animationDone |= (alpha != 1);
            alpha = 1;
        }

        if(m_table != null) {
            m_table.setSize(virtualSize.x, virtualSize.y);
            // The table is centred on pos, with y flipped to bottom-up coordinates.
            m_table.setPosition(pos.x-virtualSize.x*0.5f, displayHeight - pos.y-virtualSize.y*0.5f);
            m_table.setVisible(alpha != 0);
        }

        m_actor.setSize(size.x, size.y);
        float y = 0;
        // Type1 waits out the delay, then runs the phase at 18 rad/s for 4π (two sine bounces,
        // about 0.7 s) of amplitude 5% of the height, then waits 25 s again.
        if(m_notice == NoticeType.Type1) {
            m_timeNoticeDelay -= DELTA;
            if(m_timeNoticeDelay <= 0) {
                m_timeNotice += DELTA * 18;
                if(m_timeNotice > Math.PI*4){
                    m_timeNotice -= Math.PI*4;
                    m_timeNoticeDelay = 25.0f;
                }
                y = size.y * MathUtils.sin(m_timeNotice) * 0.05f;
            }
        } else if(m_notice == NoticeType.Type2) {
            // Type2 sweeps t from -2 to 2 at 3 per second, giving a downward offset of 0.03·h·t²,
            // so 12% of the height at both ends and 0 in the middle, repeating every 4/3 s.
            if(m_timeNotice >= 2.0f) {
                m_timeNotice = -2.0f;
            }
            m_timeNotice += DELTA*3;
            y = - size.y * m_timeNotice * m_timeNotice * 0.03f;
        }
        // Converts the top-origin pos to scene2d's bottom-up y and adds the alignment offset and
        // notice bounce.
        m_actor.setPosition(pos.x + posOffset.x, displayHeight - pos.y + posOffset.y + y);

        if(animationDone)
        {
            Color aColor = m_actor.getColor();
            aColor.a = alpha;
            m_actor.setColor(aColor);

            m_actor.setVisible(alpha != 0);
        }



    }

    /**
     * True while any part of the fade or slide is showing, not only when fully shown.
     */
    public boolean isVisibleOnScreen()
    {
        return (m_animation.getValue() == 0) ? false : true;
    }

    // calculate size for preserve aspect ratio
    private void calcSize(Element.ScaleType ASPECT_RATIO, float width, float height)
    {
        // Fits (or, when expanding, fills) the original size into the box while keeping its ratio;
        // e.g. 200×100 in 300×300 gives 300×150 with fit and 600×300 with fill; virtualSize
        // becomes the box.
        Scaling scaling = (ASPECT_RATIO == ScaleType.KeepAspectRatioByExpanding) ? Scaling.fill : Scaling.fit;

        virtualSize = new Vector2(width, height);
        size.set(scaling.apply(originalSize.x, originalSize.y, width, height));
    }

    /**
     * Reads originalSize, which exists only after the first resizeDisplay.
     */
    private void calcPos()
    {
        UiElementGeometry geometry = m_geometries.get(m_positionIndex);
        // Makes virtualSize the same object as size, so it tracks size unless calcSize replaces it
        // with a separate box.
        virtualSize = size;

        // calculate size
        if(geometry.size != null)
        {
            // A zero axis is derived from the other by the original width/height ratio; e.g.
            // original 200×100, display height 720, size.y 0.1 gives 72 high and 144 wide.
            if(geometry.size.x == 0)
            {
                // calculate width
                float scaleY = originalSize.x / originalSize.y;
                size.y = (int)(displayHeight * geometry.size.y);
                size.x = size.y * scaleY;
            }
            else
            if(geometry.size.y == 0)
            {
                // calculate height
                float scaleY = originalSize.x / originalSize.y;
                size.x = (int)(displayWidth * geometry.size.x);
                size.y = size.x / scaleY;
            }
            else
            {
                switch (geometry.scaleType)
                {
                    case IgnoreAspectRatio:
                        size.x = (int)(displayWidth * geometry.size.x);
                        size.y = (int)(displayHeight * geometry.size.y);
                        break;
                    case KeepAspectRatioByExpanding:
                    case KeepAspectRatio:
                        calcSize(geometry.scaleType, displayWidth * geometry.size.x, displayHeight * geometry.size.y);
                        break;
                }
            }
        }
        else
        {
            size.set(originalSize);
        }

        // calculate pos
        curAlignment = geometry.alignment;
        absPosition.x = displayWidth * geometry.position.x;
        absPosition.y = displayHeight * geometry.position.y;

        // Aligns the actor inside the virtualSize box: left or top puts that edge on the box edge,
        // right or bottom the opposite edge, otherwise it is centred on pos.
        if((curAlignment & Align.left) != 0) posOffset.x = -virtualSize.x / 2;
            else if((curAlignment & Align.right) != 0) posOffset.x = virtualSize.x / 2 - size.x;
            else posOffset.x = -size.x / 2;
        if((curAlignment & Align.top) != 0) posOffset.y = virtualSize.y / 2 - size.y;
            else if((curAlignment & Align.bottom) != 0) posOffset.y = -virtualSize.y / 2;
            else posOffset.y = -size.y / 2;
        pos.set(absPosition);
        // Hide targets sit 10% of the box beyond the chosen screen edge; top is negative y because
        // y grows downward here.
        switch (geometry.hideType & HidePosMask)
        {
            case HidePosLeft:
                hidePos.x = -virtualSize.x * 1.1f;
                hidePos.y = pos.y;
                break;
            case HidePosRight:
                hidePos.x = displayWidth + virtualSize.x * 1.1f;
                hidePos.y = pos.y;
                break;
            case HidePosTop:
                hidePos.x = pos.x;
                hidePos.y = -virtualSize.y * 1.1f;
                break;
            case HidePosBottom:
                hidePos.x = pos.x;
                hidePos.y = displayHeight + virtualSize.y * 1.1f;
                break;
            case HidePosUser:
                hidePos.x = displayWidth * geometry.userPos.x  - virtualSize.x*0.5f;
                hidePos.y = displayHeight * geometry.userPos.y  - virtualSize.y*0.5f;
                break;
            // Values 0, 6 and 7 leave hidePos on the shown position, so nothing slides.
            default:
                hidePos.set(absPosition);
                break;
        }

        // A hidden element with a hide position is parked there so the next show starts from off
        // screen.
        if(visible == false)
        {
            if((geometry.hideType & HidePosMask) != 0)
            {
                pos.set(hidePos); // hide object
            }
        }

    }

    public void resizeDisplay(int width, int height)
    {
        displayWidth = width;
        displayHeight = height;
        displayWidthHalf = displayWidth / 2;
        displayHeightHalf = displayHeight / 2;

        // The actor's natural size is captured only once, at the first resize.
        if(firstInit == true)
        {
            firstInit = false;
            originalSize = new Vector2(m_actor.getWidth(), m_actor.getHeight());
            // A zero side would make the width/height ratio in calcPos divide by zero, so it falls
            // back to 1×1.
            if(originalSize.x == 0 || originalSize.y == 0)
            {
                originalSize.set(1,1);
            }
        }

        calcPos();
    }

    @Override
    public void state(int id, int st)
    {
        if(id == IdAnimationAlpha)
        {
            m_callback.action(m_id, EventType.VisibleChange, new Variant(st != 0), new Variant());
        }
    }

    protected int curAlignment = Align.center;
    /**
     * Does nothing here; update calls it with the display size once setUserPos has flagged a
     * change and the element is on screen, then recomputes the layout.
     */
    protected void createResource(int displayWidth, int displayHeight)
    {

    }

}
