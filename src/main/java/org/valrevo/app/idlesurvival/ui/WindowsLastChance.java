/*
 * Builds a "last chance" offer panel whose two buttons report the player's choice through the
 * inherited callback, tagged with the offer type stored by resetButton. The constructor layers a
 * background, a title, a close button, an action button and a timer-and-description icon in a
 * Stack, placing each with padding and sizes taken from the background image. Both click handlers
 * send EWindowsLastChance with a boolean telling which button was pressed and the current
 * m_offerType. The close path first sends EButCloseWindow, while the action button sends only the
 * offer event.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowsLastChance extends UiWindows {
    private final UiTimerButton m_buttonClose;
    /**
     * Offer type echoed back in every EWindowsLastChance event; it stays at the int default 0
     * until resetButton is called.
     */
    private int m_offerType;

    public WindowsLastChance() {
        final Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_panel3"));
        imageBg.setScaling(Scaling.fit);

        UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrLastChanceTitle), Const.textTitleColor);
        labelTitle.setWrap(false, 0.6f);
        labelTitle.setFontAutoSize(true);
        Table tableTitle = new Table();
        // The large bottom padding, sized from the background, pushes the title toward the top of
        // its stack layer.
        tableTitle.add(labelTitle)
                .grow()
                .padBottom(Utils.CVal.percentHeight(0.88f, imageBg))
                .width(Utils.CVal.percentWidth(0.8f, imageBg))
                .height(Utils.CVal.percentHeight(0.107f, imageBg));

        m_buttonClose = new UiTimerButton("ui_button_close", "ui_button_close_pressed", "static_ui", Const.textColor);
        m_buttonClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled close button ignores clicks, so neither the close event nor the
                // decline event is sent while it is disabled.
                if (m_buttonClose.isDisabled())
                    return;

                // The close event is sent before the decline result, so listeners see the window
                // closing first and then get false with the offer type.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EWindowsLastChance, Element.EventType.Click, new Variant(false), new Variant(m_offerType));
            }
        });
        Table tableClose = new Table();
        tableClose.add(m_buttonClose)
                .grow()
                .padTop(Utils.CVal.percentHeight(0.885f, imageBg))
                .width(Utils.CVal.percentWidth(0.126f, imageBg))
                .height(Utils.CVal.percentHeight(0.114f, imageBg));

        final UiShopButton buttonBuy = new UiShopButton(TR.get(Customization.TRKey.StrBack), Const.textTitleColor);
        buttonBuy.setType(UiShopButton.Type.Text);
        buttonBuy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Sends true as the first value, which is what separates this button from the
                // close path; no close event is sent here.
                m_callback.action(Customization.IdElement.EWindowsLastChance, Element.EventType.Click, new Variant(true), new Variant(m_offerType));
            }
        });
        // sizeRate gives x and y factors from the button art and the panel, so the cell keeps the
        // button's proportions to the background.
        Vector2 sizeRate = Utils.sizeRate(buttonBuy.getImageBg(), imageBg);
        Table tableButton = new Table();
        tableButton.add(buttonBuy)
                .grow()
                .padTop(Utils.CVal.percentHeight(0.5f, imageBg))
                .width(Utils.CVal.percentWidth(sizeRate.x, imageBg))
                .height(Utils.CVal.percentHeight(sizeRate.y, imageBg));

        Stack stackIcon = new Stack();
        Image imageBonus = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
        imageBonus.setScaling(Scaling.fit);
        stackIcon.add(imageBonus);

        Image imageTimer = new Image(Customization.getAtlas("static_ui").findRegion("ui_timer"));
        imageTimer.setScaling(Scaling.fit);
        imageTimer.setAlign(Align.top);
        // The timer is sized against the bonus image rather than the panel, because it sits inside
        // the icon stack that is scaled as one unit.
        Vector2 size = Utils.sizeRate(imageTimer, imageBonus);
        Table tableTimer = new Table();
        tableTimer.add(imageTimer)
                .grow()
                .top()
                .padTop(Utils.CVal.percentHeight(0.02f, imageBg))
                .width(Utils.CVal.percentWidth(size.x, imageBonus))
                .height(Utils.CVal.percentHeight(size.y, imageBonus));
        stackIcon.add(tableTimer);

        UiLabel labelTitleBonus = new UiLabel(TR.get(Customization.TRKey.StrLastChanceDescr), Const.textColor);
        labelTitleBonus.setWrap(true, 0.13f);
        Table tableTitleBonus = new Table();
        tableTitleBonus.add(labelTitleBonus)
                .grow()
                .padTop(Utils.CVal.percentHeight(0.49f, imageBonus))
                .width(Utils.CVal.percentWidth(0.8f, imageBonus))
                .height(Utils.CVal.percentHeight(0.43f, imageBonus));
        stackIcon.add(tableTitleBonus);

        size = Utils.sizeRate(imageBonus, imageBg);
        Table tableIcon = new Table();
        tableIcon.add(stackIcon)
                .grow()
                .padBottom(Utils.CVal.percentHeight(0.13f, imageBg))
                .width(Utils.CVal.percentWidth(size.x, imageBg))
                .height(Utils.CVal.percentHeight(size.y, imageBg));
        // Stack draws children in the order they are added, so the background must come first and
        // every later layer draws on top of it.
        Stack stack = new Stack();
        stack.add(imageBg);
        stack.add(tableTitle);
        stack.add(tableClose);
        stack.add(tableButton);
        stack.add(tableIcon);
        add(stack).grow();
        // Sizes the window to its laid-out preferred size, which is only known once the stack has
        // been added.
        setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * Call this before showing the window: it stores the type reported by both click handlers and
     * calls resetButton on the close button.
     */
    public void resetButton(int type) {
        m_offerType = type;
        m_buttonClose.resetButton();
    }
}
