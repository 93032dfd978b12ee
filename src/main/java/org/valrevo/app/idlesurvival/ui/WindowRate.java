/*
 * Builds a rate-the-app dialog and decides when it may appear, keeping its schedule in
 * RemoteSettings under four keys. show() is the gate the caller checks before displaying it. The
 * first call only records a start time and a 15-minute delay. Later calls return true once the
 * stored delay has passed, bump the show counter and clear the stars. The close button reads that
 * counter to pick the next delay (2 hours, then 4 hours) or to stop for good, while the OK button,
 * active once a star is picked, marks the rating complete and opens the store for high ratings;
 * both report closing through m_callback.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Calendar;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiCheckBox;
import org.valrevo.utils.ui.UiLabel;

public class WindowRate extends UiWindows {
    private static final String TAG = "WindowRate";

    /**
     * RemoteSettings keys: completion flag, number of times shown, time of the last show in epoch
     * milliseconds, and the delay in milliseconds before the next show.
     */
    private final static String DIALOG_RATE_COMPLETE = "DialogRateComplete";
    private final static String DIALOG_COUNTER_SHOW = "DialogCounterShow";
    private final static String DIALOG_LAST_SHOW_TIME = "DialogLastShowTime";
    private final static String DIALOG_DELTA_TIME = "DialogDeltaTime";

    private final ArrayList<UiCheckBox> m_arrStars;
    /**
     * Stars the player has selected, 0 until one is tapped; show() resets it to 0 because the same
     * window instance is shown again.
     */
    private int m_starCount = 0;

    public WindowRate() {
        Image panelBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_rate_bg"));
        panelBg.setScaling(Scaling.fit);

        UiLabel title = new UiLabel(TR.get(Customization.TRKey.StrRateUsTitle), Const.textTitleColor);
        title.setWrap(false, 0.6f);
        title.setFontAutoSize(true);

        Table tTitle = new Table();
        tTitle.add(title).grow()
                .padBottom(Utils.CVal.percentHeight(0.815f, panelBg))
                .width(Utils.CVal.percentWidth(0.8f, panelBg))
                .height(Utils.CVal.percentHeight(0.168f, panelBg));

        UiButton butClose = new UiButton(
                "ui_button_close",
                "ui_button_close_pressed", "static_ui");
        butClose.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                // show() has already counted the current display, so 1 means first display (2-hour
                // delay), 2 means second (4 hours), and 3 or more marks the dialog complete so it
                // never returns.
                int counterShow = RemoteSettings.getInteger(DIALOG_COUNTER_SHOW, 0);
                if (counterShow >= 3) {
                    //complete dont show
                    RemoteSettings.putBoolean(DIALOG_RATE_COMPLETE, true);
                    Logger.log(TAG, "Complete dont show");
                    Customization.getA().fbEvent("rate_app_no");
                } else if (counterShow >= 2) {
                    //later 4 hour
                    RemoteSettings.putLong(DIALOG_DELTA_TIME, 4 * 60 * 60 * 1000);
                    Logger.log(TAG, "Later 4 hour");
                } else {
                    //later 2 hour
                    RemoteSettings.putLong(DIALOG_DELTA_TIME, 2 * 60 * 60 * 1000);
                    Logger.log(TAG, "Later 2 hour");
                }
            }
        });

        Table tClose = new Table();
        tClose.add(butClose).grow()
                .padTop(Utils.CVal.percentHeight(0.820f, panelBg))
                .width(Utils.CVal.percentWidth(0.126f, panelBg))
                .height(Utils.CVal.percentHeight(0.171f, panelBg));

        UiShopButton butOk = new UiShopButton(TR.get(Customization.TRKey.StrRateUsButton), Const.textTitleColor, UiShopButton.Type.Text);
        butOk.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Without a selected star the tap is ignored and the window stays open.
                if (m_starCount <= 0) {
                    return;
                }
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                // Only 4 or 5 stars open the store; lower ratings still close the window and mark
                // it complete.
                if (m_starCount >= 4) {
                    if (Customization.get().getGameMenu().getAppCallback() != null) {
                        Customization.get().getGameMenu().getAppCallback().openStore();
                    }
                }
                // The event name carries the rating, e.g. 3 stars sends "rate_app_star_3".
                Customization.getA().fbEvent("rate_app_star_" + m_starCount);
                RemoteSettings.putBoolean(DIALOG_RATE_COMPLETE, true);
                Logger.log(TAG, "Complete stars=" + m_starCount);
            }
        });

        Vector2 vecSize = Utils.sizeRate(butOk.getImageBg(), panelBg);
        Table tOk = new Table();
        tOk.add(butOk).grow()
                .padTop(Utils.CVal.percentHeight(0.25f, panelBg))
                .width(Utils.CVal.percentWidth(vecSize.x, panelBg))
                .height(Utils.CVal.percentHeight(vecSize.y, panelBg));


        UiLabel message = new UiLabel(TR.get(Customization.TRKey.StrRateUsMessage), Const.textColor);
        message.setWrap(true, 0.3f);

        Table tText = new Table();
        tText.add(message).grow()
                .padBottom(Utils.CVal.percentHeight(0.45f, panelBg))
                .width(Utils.CVal.percentWidth(0.80f, panelBg))
                .height(Utils.CVal.percentHeight(0.12f, panelBg));

        //stars
        TextureRegion trFull = Customization.getAtlas("static_ui").findRegion("ui_star_full");
        Vector2 vStar = new Vector2();
        // Star size as a fraction of the panel's preferred size, so the stars scale with the panel
        // like the other parts; the row below is 6.5 star widths wide for 5 stars, leaving room
        // between them.
        vStar.x = trFull.getRegionWidth() / panelBg.getPrefWidth();
        vStar.y = trFull.getRegionHeight() / panelBg.getPrefHeight();
        Table tStarMenu = new Table();
        Table tStar = new Table();
        tStar.add(tStarMenu).grow()
                .padBottom(Utils.CVal.percentHeight(0.17f, panelBg))
                .width(Utils.CVal.percentWidth((vStar.x * 6.5f), panelBg))
                .height(Utils.CVal.percentHeight(vStar.y * 1.01f, panelBg));

        int countStar = 5;
        m_arrStars = new ArrayList<>();
        for (int i = 0; i < countStar; i++) {
            TextureRegionDrawable drawFull = new TextureRegionDrawable(trFull);
            TextureRegionDrawable drawEmpty = new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("ui_star_empty"));
            UiCheckBox uiCheckBox = new UiCheckBox(drawFull, drawEmpty);
            // Keeps the setChecked calls made inside the listener from firing new change events
            // and re-entering it.
            uiCheckBox.setProgrammaticChangeEvents(false);
            m_arrStars.add(uiCheckBox);
            tStarMenu.add(uiCheckBox).grow()
                    .width(Utils.CVal.percentWidth(vStar.x, panelBg))
                    .height(Utils.CVal.percentHeight(vStar.y, panelBg));
            uiCheckBox.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Tapping star id checks stars 0..id and unchecks the rest: tapping the third
                    // (id 2) gives m_starCount 3 and checks stars 0, 1 and 2. A tapped star is
                    // re-checked even if the click had unchecked it, so it stays selected.
                    int id = m_arrStars.indexOf(actor);
                    m_starCount = id + 1;
                    for (int j = 0; j < m_arrStars.size(); j++) {
                        m_arrStars.get(j).setChecked((id >= j));
                    }
                }
            });
        }

        // Each table fills the whole stack over the background and places its content with
        // paddings measured as fractions of the panel; e.g. the title's bottom padding of 81.5% of
        // the panel height pushes it to the top.
        Stack stack = new Stack();
        stack.add(panelBg);
        stack.add(tTitle);
        stack.add(tClose);
        stack.add(tOk);
        stack.add(tText);
        stack.add(tStar);

        add(stack).grow();
        setSize(getPrefWidth(), getPrefHeight());
    }

    public boolean show() {

        // Once complete, by rating or by the third close, the dialog is never shown again.
        boolean rateComplete = RemoteSettings.getBoolean(DIALOG_RATE_COMPLETE, false);
        if (rateComplete) {
            return false;
        }

        long lastShowTime = RemoteSettings.getLong(DIALOG_LAST_SHOW_TIME, 0);
        long deltaTime = RemoteSettings.getLong(DIALOG_DELTA_TIME, 0);
        long time = Calendar.getInstance().getTime().getTime();
        // First check only starts the clock with a 15-minute (900,000 ms) delay, so the earliest
        // display is 15 minutes after the first call.
        if (lastShowTime == 0) {
            RemoteSettings.putLong(DIALOG_LAST_SHOW_TIME, time);
            RemoteSettings.putLong(DIALOG_DELTA_TIME, 15 * 60000);
            return false;
        }

        // Example: last show at T with a stored 2-hour delay returns false until the current time
        // reaches T + 7,200,000 ms.
        if (lastShowTime + deltaTime > time) {
            return false;
        }

        // Stamps this display and increments the counter the close button later reads; Math.max
        // treats a negative stored count as 0.
        RemoteSettings.putLong(DIALOG_LAST_SHOW_TIME, time);
        int counterShow = RemoteSettings.getInteger(DIALOG_COUNTER_SHOW, 0);
        RemoteSettings.putInteger(DIALOG_COUNTER_SHOW, Math.max(0, counterShow) + 1);
        m_starCount = 0;
        for (UiCheckBox star : m_arrStars) {
            star.setChecked(false);
        }
        return true;
    }

}
