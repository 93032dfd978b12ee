/*
 * Builds the reward buttons: a skinned UiButton whose content overlays a centred title label and a
 * timer progress bar in a Stack. create picks the skin images for each Type, and setTimer shows or
 * hides the bar. setText either updates the label at once or, while the button is pressed, parks
 * the text in m_text until animationIsComplete applies it.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class RewardButton extends UiButton
{
    public enum Type
    {
        Call,
        Invite_1,

        Speed,
        Invite_5,

        Fast_production,
        Fast_craft,
        X3_storage_capacity,
        Fill_to_full_storage
    }

    private final UiLabel m_label;
    private final UiProgressBar m_progressBar;

    private String m_text;

    /**
     * Each Type maps to its own up and pressed regions in the static_ui atlas, and every button
     * starts with empty text. Only Call hides its progress bar here; the other types keep the bar
     * as constructed until setTimer is called.
     */
    public static RewardButton create(Type type) {
        RewardButton t = null;
        switch (type) {
            case Call:  t = new RewardButton("", "ui_button_call", "ui_button_call_pressed", "static_ui");
                t.setTimer(-1);

                break;
            case Invite_1:  t = new RewardButton("", "ui_button_invite", "ui_button_invite_pressed", "static_ui"); break;
            case Speed: t = new RewardButton("", "ui_button_speed", "ui_button_speed_pressed", "static_ui"); break;
            case Invite_5:  t = new RewardButton("", "ui_button_reword5", "ui_button_reword_5_pressed", "static_ui"); break;
            case Fast_production:   t = new RewardButton("", "ui_button_reword3", "ui_button_reword_3_pressed", "static_ui");break;
            case Fast_craft:    t = new RewardButton("", "ui_button_reword4", "ui_button_reword_4_pressed", "static_ui");break;
            case X3_storage_capacity:   t = new RewardButton("", "ui_button_reword2", "ui_button_reword_2_pressed", "static_ui"); break;
            case Fill_to_full_storage: t = new RewardButton("", "ui_button_reword1", "ui_button_reword_1_pressed", "static_ui"); break;
            // Every current Type constant has a case, so none of them reaches this branch.
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        return t;
    }

    private RewardButton(String str, String img,String imgDown, String atlas) {
        super(img, imgDown, atlas);

        m_label = new UiLabel(str,  new Label.LabelStyle(null, Const.textTitleColor));
        m_label.setAlignment(Align.center);
        m_label.setWrap(false, 0.6f);
        m_label.setFontAutoSize(true);
        m_text = null;

        Table t = new Table();
        // The label sits in a band from 45% to 85% of the content width. It starts 32.4% down from
        // the top and is 28.5% of the height tall.
        t.add(m_label).grow().top().left()
                .padLeft(Utils.CVal.percentWidth(0.45f, m_tableContent))
                .width(Utils.CVal.percentWidth(0.4f, m_tableContent))
                .padTop(Utils.CVal.percentHeight(0.324f, m_tableContent))
                .height(Utils.CVal.percentHeight(0.285f, m_tableContent));

        m_progressBar = new UiProgressBar("progress_bar_timer_fill_bg",  "progress_bar_timer_fill",  "progress_bar_timer_border");
        // sizeRate derives s from the two backgrounds, and s supplies the fractions that
        // percentWidth and percentHeight apply to the bar's cell below.
        Vector2 s = Utils.sizeRate(m_progressBar.getImageBg(), getImageBg());
        Table pr = new Table();
        pr.add(m_progressBar).grow().bottom().padRight(Utils.CVal.percentWidth(0.069f, getImageBg())).width(Utils.CVal.percentWidth(s.x, getImageBg())).height(Utils.CVal.percentHeight(s.y, getImageBg()));

        // Stacking draws the label table and the bar table over the same area, with the bar added
        // last and so drawn on top.
        Stack stack = new Stack();
        stack.add(t);
        stack.add(pr);

        m_tableContent.add(stack).grow();
    }

    @Override
    protected void setPressedColor(Color c) { m_label.setColor(c); }

    @Override
    protected void animationIsComplete() {
        if (m_text != null && !isPressed()) {
            m_label.setText(m_text);
            m_text = null;
        }
    }

    /**
     * Text set during a press waits in m_text. An unpressed call applies the text at once and
     * drops any pending text, so an older value cannot overwrite it when the animation ends.
     */
    public void setText(String str) {
        if (isPressed()) {
            m_text = str;
        } else {
            m_text = null;
            m_label.setText(str);
        }
    }

    /**
     * A negative progress hides the bar, as create does for Call with -1. Zero or more shows the
     * bar and passes the value on unchanged.
     */
    public void setTimer(float progress) {
        if (progress < 0) {
            m_progressBar.setVisible(false);
        } else {
            m_progressBar.setVisible(true);
            m_progressBar.setProgress(progress);
        }
    }
}
