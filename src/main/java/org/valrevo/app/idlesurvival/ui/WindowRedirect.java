/*
 * Shows an app-update prompt with a title and one Update button that opens a URL through the app
 * callback. setUrl supplies that URL; until it is set, or when the callback is absent, a tap does
 * nothing. The code builds no close button, and the Update button does not report closing through
 * m_callback.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;

public class WindowRedirect extends UiWindows {

    /**
     * Target of the Update button; stays null until setUrl is called.
     */
    private String m_url = null;

    public WindowRedirect() {
        Image panelBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_panel3"));
        panelBg.setScaling(Scaling.fit);

        UiLabel title = new UiLabel(TR.get(Customization.TRKey.StrUpdateAppTitle), Const.textTitleColor);
        title.setWrap(false, 0.6f);
        title.setFontAutoSize(true);

        Table tTitle = new Table();
        tTitle.add(title).grow()
                .padBottom(Utils.CVal.percentHeight(0.880f, panelBg))
                .width(Utils.CVal.percentWidth(0.8f, panelBg))
                .height(Utils.CVal.percentHeight(0.107f, panelBg));

        UiShopButton butOk = new UiShopButton(TR.get(Customization.TRKey.StrUpdate), Const.textTitleColor);
        butOk.setType(UiShopButton.Type.Text);
        butOk.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // If either the callback or the URL is missing, the tap is silently ignored and
                // the window stays open.
                if (Customization.get().getGameMenu().getAppCallback() != null && m_url != null) {
                    Customization.get().getGameMenu().getAppCallback().openUrl(m_url);
                }
            }
        });

        // Button size comes from the ratio of its image to the panel; with no padding it sits
        // centered on the panel.
        Vector2 vecSize = Utils.sizeRate(butOk.getImageBg(), panelBg);
        Table tBtnOk = new Table();
        tBtnOk.add(butOk).grow()
                .width(Utils.CVal.percentWidth(vecSize.x, panelBg))
                .height(Utils.CVal.percentHeight(vecSize.y, panelBg));

        Stack stack = new Stack();
        stack.add(panelBg);
        stack.add(tTitle);
        stack.add(tBtnOk);

        add(stack).grow();
        setSize(getPrefWidth(), getPrefHeight());
    }

    /**
     * The URL is read at click time, so a call after construction, or a later call, changes where
     * the button leads.
     */
    public void setUrl(String url) {
        m_url = url;
    }

}
