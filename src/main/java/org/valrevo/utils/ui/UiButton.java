/*
 * A scene2d button whose visuals are a stack of atlas images instead of a Button style: an
 * optional "down" background, the normal background, a content table that callers fill, and a
 * notification badge on top. Each frame, draw() compares the button's pressed, checked and
 * disabled state with the values it last saw. It restarts a short animation on a change and uses
 * the animation's value to darken, fade and shift the layers. Checked backgrounds given through
 * setCheckable are swapped in lazily during draw. Subclasses can react via the animationIsComplete
 * and setPressedColor hooks.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class UiButton extends Button {
    /**
     * Checked state last applied to the background drawables; draw compares it with isChecked() so
     * the atlas lookup runs once per change, not every frame.
     */
    private boolean m_checked = false;
    private boolean m_update = false;
    /**
     * Pressed state last seen by draw. It is also forced to true while disabled, so re-enabling
     * looks like a release and animates back to 0.
     */
    private boolean m_isPressed = false;
    /**
     * Set by setCheckable so the next draw reapplies the drawables even when the checked state
     * itself has not changed.
     */
    private boolean m_checkableChange = false;

    /**
     * Fraction of the background image height that pressed or checked content sinks by; a
     * 100-pixel image gives a 6.1-pixel shift.
     */
    private final float m_offset = 0.061f;

    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.Linear);

    private final String m_bgName;
    private final String m_bgNameDown;
    protected final String  m_atlas;
    private String m_bgNameChecked;
    private String m_bgNameDownChecked;

    protected final Image m_imageBgDown;
    protected final Image m_imageBg;
    protected final Image m_imageNotify;
    protected final Table m_tableContent;

    public UiButton(String bgName) {
        this(bgName, null, "static_menu");
    }

    public UiButton(String bgName, String atlas) {
        this(bgName, null, atlas);
    }

    public UiButton(String bgName, String bgNameDown, String atlas) {
        super();
        // An empty style, so Button paints no background of its own and the stacked images supply
        // the whole look.
        Button.ButtonStyle style = new Button.ButtonStyle();

        defaults().space(0);
        m_bgName = bgName;
        m_bgNameDown = bgNameDown;
        m_atlas = atlas;
        m_bgNameChecked = null;
        m_bgNameDownChecked = null;

        Stack stack = new Stack();
        if(bgNameDown != null) {
            m_imageBgDown = new Image(Customization.getAtlas(atlas).findRegion(bgNameDown));
            m_imageBgDown.setScaling(Scaling.fit);
            // The down image starts fully transparent and is faded in by draw as the press
            // animation advances.
            m_imageBgDown.setColor(0,0,0,0);
        } else {
            m_imageBgDown = null;
        }
        m_imageBg = new Image(Customization.getAtlas(atlas).findRegion(bgName));
        m_imageBg.setScaling(Scaling.fit);

        m_imageNotify = new Image(Customization.getAtlas("static_ui").findRegion("notify_button"));
        m_imageNotify.setScaling(Scaling.fit);
        Table tableNotify = new Table();
        // The badge is sized and padded as fractions of the background image, so it stays in the
        // top-right corner at any button size.
        tableNotify.add(m_imageNotify).grow().top().right().width(
                Utils.CVal.percentWidth(0.18f, m_imageBg)
        ).height(
                Utils.CVal.percentHeight(0.186f, m_imageBg)
        ).padRight(
                Utils.CVal.percentWidth(0.043f, m_imageBg)
        ).padTop(
                Utils.CVal.percentHeight(0.043f, m_imageBg)
        );
        m_imageNotify.setVisible(false);

        m_tableContent = new Table();

        // Stack order is back to front: down image, normal background, caller content, then the
        // badge on top of everything.
        if(m_imageBgDown != null) {
            stack.add(m_imageBgDown);
        }
        stack.add(m_imageBg);
        stack.add(m_tableContent);
        stack.add(tableNotify);
        add(stack).grow();

        setStyle(style);
        setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * Only records the names; the images change on the next draw. Passing a null checkedBg turns
     * the checked swap off.
     */
    public void setCheckable(String checkedBg, String checkedDownBg) {
        m_bgNameChecked = checkedBg;
        m_bgNameDownChecked = checkedDownBg;
        m_checkableChange = true;
    }

    public void setNotify(boolean state) {
        m_imageNotify.setVisible(state);
    }

    public boolean isNotify() {
        return m_imageNotify.isVisible();
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        float scale = 0.95f;

        if (!isDisabled()) {
            // Targets 1.0 on press and 0.0 on release; m_update marks that an animation has begun,
            // for the completion check below.
            if(isPressed() != m_isPressed) {
                if(m_isPressed = isPressed()) {
                    m_animation.startAnimation(1.0f);
                } else {
                    m_animation.startAnimation(0.0f);
                }
                m_update = true;
            }
            // Runs when checked state flipped or setCheckable was just called, swapping both
            // layers between the checked and normal atlas regions.
            if((m_bgNameChecked != null) && ((isChecked() != m_checked)||m_checkableChange)) {
                m_checkableChange = false;
                if(m_checked = isChecked()) {
                    m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(m_bgNameChecked)));
                    if(m_bgNameDownChecked != null) {
                        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(m_bgNameDownChecked)));
                    }
                } else {
                    m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(m_bgName)));
                    if(m_bgNameDown != null) {
                        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(m_bgNameDown)));
                    }
                }
            }
        } else  {
            // Disabled buttons animate once toward the pressed look, and target a dimmer 0.75
            // scale instead of 0.95.
            if(!m_isPressed) {
                m_animation.startAnimation(1.0f);
                m_update = true;
                m_isPressed = true;
            }
            scale = 0.75f;
        }

        // animationIsComplete is called whenever the value update() returns stops matching
        // m_update, which is set true each time an animation is started above.
        boolean update = m_animation.update();
        if(m_update != update) {
            m_update = update;
            animationIsComplete();
        }
        float pressProgress = m_animation.getValue();

        // Blends from full brightness at pressProgress 0 to the target at pressProgress 1. For example, a pressed
        // target of 0.95 at pressProgress 0.5 gives 0.975.
        scale = 1.0f-(1.0f-scale)*pressProgress;
        // Tints are written only on frames where the animation reports an update, and the last
        // tint then stays on the actors.
        if(update) {
            if(m_imageBgDown != null) {
                // The down layer is fully opaque once progress reaches one third, while the normal
                // layer fades linearly; at progress 0.2 the down alpha is 0.6 and the normal alpha
                // 0.8.
                m_imageBgDown.setColor(scale, scale, scale, Math.min(1, pressProgress*3));
                m_imageBg.setColor(1, 1, 1, 1-pressProgress);
            } else {
                m_imageBg.setColor(scale, scale, scale, 1);
            }
            m_imageNotify.setColor(scale, scale, scale, 1);
            m_tableContent.setColor(scale, scale, scale, 1);
            setPressedColor(m_tableContent.getColor());
        }


        float offset = m_imageBg.getImageHeight() * m_offset;

        // Only enabled buttons sink; a disabled button dims but keeps its content in place.
        boolean isChanged = ((isPressed() && !isDisabled()) || (isChecked() && !isDisabled()));
        float direction = isChanged ? -offset*pressProgress : 0;

        boolean havingChange = ((direction == 0) ? false : true);
        if(havingChange){
            // With a down image the sunken look comes from the cross-fade, so only the normal
            // background is moved when there is none.
            if (m_imageBgDown == null) {
                m_imageBg.moveBy(0.0f, direction);
            }
            // The badge sinks 70 percent as far; with a 6.1-pixel offset at full progress, content
            // drops 6.1 and the badge about 4.27.
            m_imageNotify.moveBy(0.0f, direction*0.7f);
            m_tableContent.moveBy(0.0f, direction);
        }

        super.draw(batch, parentAlpha);


        // Undoes the shift right after drawing, so the offset affects only this frame's rendering
        // and never the laid-out positions.
        if(havingChange) {
            m_tableContent.moveBy(0.0f, -direction);
            m_imageNotify.moveBy(0.0f, -direction*0.7f);
            if (m_imageBgDown == null) {
                m_imageBg.moveBy(0.0f, -direction);
            }
        }

        Stage stage = getStage();
        // With on-request rendering, keeps asking for frames while the visual pressed state still
        // lags the click listener, so the release animation is not frozen.
        if (stage != null && stage.getActionsRequestRendering()) {
            if (isPressed() != getClickListener().isPressed())
                Gdx.graphics.requestRendering();
        }
    }

    public Image getImageBg() {
        return m_imageBg;
    }

    /**
     * Empty hooks for subclasses; setPressedColor receives the content table's color after this
     * frame's tint.
     */
    protected void animationIsComplete(){}
    protected void setPressedColor(Color color){}
}
