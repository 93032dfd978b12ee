/*
 * Offers an app update through a panel with a description and a button that closes the window and
 * opens the store through the game menu's app callback when one exists. checkShow limits how often
 * the panel is offered by storing the last show time in milliseconds in RemoteSettings, returning
 * true at most once per 24 hours.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Calendar;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowsUpdate extends UiWindows2 {
    private static final String KEY_UPDATE_TIME_LAST = "UpdateWindowShowLastTime";

    public WindowsUpdate() {
        createContent("ui_window_bg_rate_bg", TR.get(Customization.TRKey.StrUpdateAppTitle));
    }

    @Override
    protected void initContent(Table content, Image imageBg) {
        UiLabel labelDescr = new UiLabel(TR.get(Customization.TRKey.StrWindowUpdateDescr), Const.textColor);
        labelDescr.setWrap(true, 0.2f);

        final UiShopButton buttonBuy = new UiShopButton(TR.get(Customization.TRKey.StrUpdate), Const.textTitleColor);
        buttonBuy.setType(UiShopButton.Type.Text);
        buttonBuy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                // The store is opened only when an app callback is set; without one the click just
                // closes the window.
                if (Customization.get().getGameMenu().getAppCallback() != null) {
                    Customization.get().getGameMenu().getAppCallback().openStore();
                }
            }
        });

        Vector2 vSize = Utils.sizeRate(buttonBuy.getImageBg(), imageBg);

        content.add(labelDescr)
                .grow()
                .width(Utils.CVal.percentWidth(0.8f, imageBg))
                .height(Utils.CVal.percentHeight(0.34f, imageBg));
        content.row();
        content.add(buttonBuy)
                .grow()
                .top()
                .width(Utils.CVal.percentWidth(vSize.x, imageBg))
                .height(Utils.CVal.percentHeight(vSize.y, imageBg));
    }

    public boolean checkShow() {
        // Current wall-clock time in milliseconds since the epoch.
        final long time = Calendar.getInstance().getTime().getTime();

        // A missing key reads as 0, so the first call always passes the check.
        final long lastTime = RemoteSettings.getLong(KEY_UPDATE_TIME_LAST, 0L);
        // 86,400,000 ms is 24 hours, and the comparison is strict: with a last time of 1,000,000
        // the panel shows again only when now exceeds 87,401,000.
        if (lastTime + 3600 * 24 * 1000 < time) {
            // The time is stored as soon as true is returned, so a caller that then skips showing
            // the panel still waits another day.
            RemoteSettings.putLong(KEY_UPDATE_TIME_LAST, time);
            return true;
        }

        return false;
    }
}
