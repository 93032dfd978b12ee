/*
 * Runs a daily reward window for the premium pack, with start and last-claim times in epoch
 * milliseconds stored through RemoteSettings. start() backdates both times so a reward is due at
 * once. Once setEnable has been called, checkShow counts the UTC days since the last claim, fills
 * the amount labels and the timer, and reports whether the window should show. Clicking the button
 * reports close and claim events and stores a new claim time. show() clears both flags, so
 * setEnable must be called again before checkShow can recompute anything, and the getters return
 * the amounts from the last computation.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;
import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowPremDailyReward extends UiWindows2 {

    /**
     * RemoteSettings keys for the two timestamps, read in the constructor and written by start()
     * and by the button.
     */
    private static final String PREM_START_TIME = "PremStartTime";
    private static final String PREM_LAST_TIME = "PremLastTime";

    private final UiLabel m_labelTimer = new UiLabel("", Const.textColor);
    /**
     * Four amount labels: index 0 shows food, the other three show the shared amount.
     */
    private UiLabel[] m_labelRes;

    private boolean m_flagVisible;
    private boolean m_flagEnable;
    private int m_resCount;
    private int m_resFoodCount;
    /**
     * Epoch milliseconds that default to 0, so until start() runs the test lastTime > startTime
     * fails and no reward is offered.
     */
    private long m_startTime, m_lastTime;

    public WindowPremDailyReward() {
        m_labelTimer.setWrap(false, 0.46f);
        m_labelTimer.setFontAutoSize(true);
        createContent("ui_window_bg_rate_bg", TR.get(Customization.TRKey.StrPremiumPack).replace('\n', ' '));
        m_flagVisible = false;
        m_flagEnable = false;
        m_resCount = 0;
        m_resFoodCount = 0;
        m_startTime = RemoteSettings.getLong(PREM_START_TIME, 0);
        m_lastTime = RemoteSettings.getLong(PREM_LAST_TIME, 0);
    }

    @Override
    protected void initContent(Table table, Image imageBg0) {

        Stack s0 = new Stack();
        Image ui_offer_bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_rewards_premium_pack"));
        ui_offer_bg.setScaling(Scaling.fit);
        s0.add(ui_offer_bg);
        Vector2 sizeRate = Utils.sizeRate(ui_offer_bg, imageBg0);
        table.add(s0).grow().width(Utils.CVal.percentWidth(sizeRate.x, imageBg0)).height(Utils.CVal.percentHeight(sizeRate.y, imageBg0));
        // add label timer
        {
            Table table1 = new Table();
            // All pads and sizes are fractions of the offer image, so the timer sits in its
            // top-right corner whatever the screen size.
            float padLeftProc = 0.0502f, padTopProc = 0.019f, labelWidthProc = 0.3555f, labelHeightProc = 0.1399f;
            table1.add(m_labelTimer).grow().top().right().padRight(Utils.CVal.percentWidth(padLeftProc, ui_offer_bg)).padTop(Utils.CVal.percentHeight(padTopProc, ui_offer_bg))
                    .width(Utils.CVal.percentWidth(labelWidthProc, ui_offer_bg)).height(Utils.CVal.percentHeight(labelHeightProc, ui_offer_bg));
            s0.add(table1);
        }
        // add label resources
        {
            // X, Y - left-bottom origin
            Vector2[] vCells = {new Vector2(0.3755f, 0.4419f), new Vector2(0.5317f, 0.4419f), new Vector2(0.6886f, 0.4419f), new Vector2(0.8479f, 0.4419f)};
            float labelWidthProc = 0.1247f, labelHeightProc = 0.1176f;
            m_labelRes = new UiLabel[vCells.length];
            // iL moves in step with i, so the labels are filled in the same order as vCells.
            int iL = 0;
            for (int i = 0; i < vCells.length; i++) {
                Vector2 vC = vCells[i];
                m_labelRes[iL] = new UiLabel("", Const.textColor);
                m_labelRes[iL].setWrap(false, 0.60f);
                m_labelRes[iL].setFontAutoSize(true);

                Table table1 = new Table();
                // Each label's cell is offset from the bottom-left by its fractional coordinates
                // and takes 12.47% of the width and 11.76% of the height.
                table1.add(m_labelRes[iL]).grow().bottom().left().padBottom(Utils.CVal.percentHeight(vC.y, ui_offer_bg)).padLeft(Utils.CVal.percentWidth(vC.x, ui_offer_bg))
                        .width(Utils.CVal.percentWidth(labelWidthProc, ui_offer_bg)).height(Utils.CVal.percentHeight(labelHeightProc, ui_offer_bg));
                s0.add(table1);
                iL++;
            }

        }
        // add button

        UiShopButton button = new UiShopButton(TR.get(Customization.TRKey.StrTake), Const.textTitleColor, UiShopButton.Type.Text);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EWindowPremDailyReward, Element.EventType.Click, new Variant(), new Variant());
                // Storing the claim time makes the day count in checkShow zero until the next UTC
                // day begins.
                m_lastTime = Calendar.getInstance().getTime().getTime();
                RemoteSettings.putLong(PREM_LAST_TIME, m_lastTime);
            }
        });
        // The button's size is taken as a fraction of the offer image rather than the window,
        // since it is placed inside that image.
        Vector2 sizeRate1 = Utils.sizeRate(button.getImageBg(), ui_offer_bg);
        float padLeftProc = 0.4960f, padTopProc = 0.6152f;
        Table table1 = new Table();
        table1.add(button).grow().top().left().padLeft(Utils.CVal.percentWidth(padLeftProc, ui_offer_bg)).padTop(Utils.CVal.percentHeight(padTopProc, ui_offer_bg))
                .width(Utils.CVal.percentWidth(sizeRate1.x, ui_offer_bg))
                .height(Utils.CVal.percentHeight(sizeRate1.y, ui_offer_bg));
        s0.add(table1);

    }

    public boolean checkShow() {
        if (m_flagEnable) {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTime().getTime();
            // A claim must come after the start time, and the clock must be past the last claim,
            // which stops a clock set backwards from granting rewards.
            if (m_lastTime > m_startTime && currentTime > m_lastTime) {
                // Counts UTC day numbers, not full 24-hour spans: a claim at 23:00 UTC and a check
                // at 01:00 UTC the next day gives days = 1.
                int days = (int) (((currentTime / 1000) / 3600 / 24) - ((m_lastTime / 1000) / 3600 / 24));
                if (days > 0) {
                    m_flagVisible = true;
                    long seconds = currentTime / 1000;
                    // Example: at 22:30 UTC seconds % 86400 is 81000, so 5400 seconds remain,
                    // which is 90 minutes and shows as 01h 30m.
                    long time = 24 * 3600 - ((seconds) % (24 * 3600));
                    time = time / 60;
                    // Counts down to the next UTC day boundary, where the day count above changes.
                    String text = TR.get(Customization.TRKey.StrNewRewardsIn) + " " + String.format(Locale.ENGLISH, "%02dh %02dm", time / 60, time % 60);
                    m_labelTimer.setText(text);
                    {
                        // Amounts grow with each missed day, so three missed days give three times
                        // the daily amounts.
                        m_resCount = Const.PremiumPackOfferResourceEveryDay * days;
                        text = String.format(Locale.ENGLISH, "%d", m_resCount);
                        m_resFoodCount = Const.PremiumPackOfferResourceFoodEveryDay * days;
                        String text1 = String.format(Locale.ENGLISH, "%d", m_resFoodCount);
                        for (UiLabel label: m_labelRes) {
                            // Compares by reference, so only the first label gets the food amount.
                            if (label == m_labelRes[0])
                                label.setText(text1);
                            else
                                label.setText(text);
                        }
                    }
                }
            }
        }
        // Returns true on later calls even when nothing is recomputed, until show() clears the
        // flag.
        return m_flagVisible;
    }

    /**
     * Clears both flags, so checkShow returns false until setEnable and a later due day.
     */
    public void show() {
        m_flagVisible = false;
        m_flagEnable = false;
    }

    public void setEnable() {
        m_flagEnable = true;
    }

    public void start() {
        long currentTime = Calendar.getInstance().getTime().getTime();
        // Backdating the start by a day and putting the last claim one second after it makes
        // checkShow usually find one day due at once.
        m_startTime = currentTime - 24*3600*1000;
        m_lastTime = m_startTime + 1000;
        RemoteSettings.putLong(PREM_START_TIME, m_startTime);
        RemoteSettings.putLong(PREM_LAST_TIME, m_lastTime);
    }

    public int getResCount() { return m_resCount; }
    public int getResFoodCount() { return m_resFoodCount; }
}
