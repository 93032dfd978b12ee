/*
 * Craft-skinned text button that uses the initTextLabel hook to lay a video icon and the caption
 * over each other in its text area.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiAirdropRewardButton extends UiTextButton
{
    public UiAirdropRewardButton(String str, Color c) {
        super(str, "ui_button_craft", "ui_button_craft_pressed", "static_ui", c);
    }

    @Override
    protected void initTextLabel(Table t, UiLabel label) {
        Image imCraft = new Image(Customization.getAtlas("static_ui").findRegion("icon_video"));
        imCraft.setScaling(Scaling.fit);

        Table iconTable = new Table();
        // The icon sits at the left, from 10.5% to 21.4% of the width, and is 86% of the height
        // tall.
        iconTable.add(imCraft).expand().fillY().left()
                .padLeft(Value.percentWidth(0.105f, iconTable))
                .width(Value.percentWidth(0.109f, iconTable))
                .height(Value.percentHeight(0.86f, iconTable));

        label.setWrap(false, 0.6f);
        Table labelTable = new Table();
        // The label is inset 18% from the left and 3% from the right, so it shares the area with
        // the icon.
        labelTable.add(label).grow()
                .padLeft(Value.percentWidth(0.18f, labelTable))
                .padRight(Value.percentWidth(0.03f, labelTable));

        Stack stack = new Stack();
        stack.add(iconTable);
        stack.add(labelTable);
        // The combined area spans the full background width and 55% of its height, raised 16% from
        // the bottom.
        t.add(stack).grow().width(Utils.CVal.percentWidth(1f, m_imageBg)).height(Utils.CVal.percentHeight(0.55f, m_imageBg)).padBottom(Utils.CVal.percentHeight(0.16f, m_imageBg));
    }
}
