/*
 * Offer button with two labels stacked over its image: a fixed percentage badge at the top left
 * and an updatable title at the bottom. While the button is pressed, a new title waits in m_text.
 * animationIsComplete applies it once the button is released.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class UiOfferButton extends UiButton
{
    private final UiLabel m_label;
    private String m_text;

    public UiOfferButton(String str, String buttonUp, String buttonDown, String atlas, int dp) {
        super(buttonUp, buttonDown, atlas);

        m_label = new UiLabel(str,  new Label.LabelStyle(null, Const.textTitleColor));
        m_label.setAlignment(Align.left);
        m_label.setWrap(false, 0.52f);
        m_label.setFontAutoSize(true);
        m_text = null;

        // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale; for example,
        // dp 50 gives "x50%".
        UiLabel uilabel =  new UiLabel("x" + String.format(Locale.ENGLISH, "%d", dp) + "%", Const.textTitleColor);
        uilabel.setWrap(false, 0.5f);
        uilabel.setFontAutoSize(true);

        Table t1 = new Table();
        // The badge takes the top-left 54.8% of the width and 24.7% of the height.
        t1.add(uilabel).grow().top().left()
                .width(Utils.CVal.percentWidth(0.548f, m_tableContent))
                .height(Utils.CVal.percentHeight(0.247f, m_tableContent));

        Table t2 = new Table();
        // The title starts 33% from the left, is 59.8% wide and 23.6% tall, and is raised 6.8%
        // above the bottom.
        t2.add(m_label).grow().bottom().left()
                .padLeft(Utils.CVal.percentWidth(0.33f, m_tableContent))
                .width(Utils.CVal.percentWidth(0.598f, m_tableContent))
                .padBottom(Utils.CVal.percentHeight(0.068f, m_tableContent))
                .height(Utils.CVal.percentHeight(0.236f, m_tableContent));

        Stack stack = new Stack();
        stack.add(t1);
        stack.add(t2);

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
     * An unpressed call also discards any pending text, so that text cannot replace this one
     * later.
     */
    public void setText(String str) {
        if (isPressed()) {
            m_text = str;
        } else {
            m_text = null;
            m_label.setText(str);
        }
    }
}
