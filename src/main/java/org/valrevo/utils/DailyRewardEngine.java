/*
 * Decides once per calendar day whether to show a five-step daily coin reward and shows a dialog
 * that highlights the current step. showDialog reads the last shown time, last day of month and
 * last reward index from RemoteSettings. It picks the next index, then calls show, which writes
 * the new values back before opening the dialog. The flow does nothing until setEnable has stored
 * the enable flag. getReward reads the stored index back as a DailyReward constant.
 */
package org.valrevo.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiDialog;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class DailyRewardEngine
{
    private static final String TAG = "DailyRewardEngine";
    /**
     * Keys in RemoteSettings: the last shown time in epoch milliseconds, the day of month it was
     * shown, the 1-based reward index, and the enable flag.
     */
    private static final String DAILY_REWARD_LAST_TIME = "Value232";
    private static final String DAILY_REWARD_LAST_DAY  = "Value231";
    private static final String DAILY_REWARD_REWARD_DAY  = "Value233";
    private static final String DAILY_REWARD_ENABLE  = "Value235";

    /**
     * Stores the values first, so a later showDialog or getReward sees this reward even while the
     * dialog is still open.
     */
    private static void show(long curTime, int curDay, int reward)
    {
        RemoteSettings.putLong(DAILY_REWARD_LAST_TIME, curTime);
        RemoteSettings.putInteger(DAILY_REWARD_LAST_DAY, curDay);
        RemoteSettings.putInteger(DAILY_REWARD_REWARD_DAY, reward);

        Menu gameMenu = Customization.get().getGameMenu();
        gameMenu.showDialog(new DailyRewardDialog(gameMenu.getFont(), reward));
    }

    /**
     * Writes true only when the key is absent, so a flag already stored, even false, is left
     * unchanged.
     */
    public static void setEnable()
    {
        if(!RemoteSettings.contains(DAILY_REWARD_ENABLE))
            RemoteSettings.putBoolean(DAILY_REWARD_ENABLE, true);
    }

    public static DailyReward getReward()
    {
        int reward = RemoteSettings.getInteger(DAILY_REWARD_REWARD_DAY, 0);
        // Clamps the stored index to 1..5 before the 0-based lookup: the default 0 becomes 1
        // (DR_100_Coins), and any value above 5 becomes 5.
        reward = java.lang.Math.max(1, java.lang.Math.min(DailyReward.values().length, reward));
        return DailyReward.values()[reward - 1];
    }

    /**
     * Returns true when a dialog was opened. It returns false when the feature is disabled or no
     * new day has started since the last reward.
     */
    public static boolean showDialog()
    {
        Calendar calendar = Calendar.getInstance();
        long curTime = calendar.getTime().getTime();
        // Only the day of month is compared, so two dates a month apart with the same day number
        // look equal; the three-day clause below catches that case.
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        long lastTime = RemoteSettings.getLong(DAILY_REWARD_LAST_TIME, 0);
        int lastDay = RemoteSettings.getInteger(DAILY_REWARD_LAST_DAY, -1);
        boolean isEnable = RemoteSettings.getBoolean(DAILY_REWARD_ENABLE, false);

        if(!isEnable)
            return false;
        int nextReward = 0;
        int prevReward = RemoteSettings.getInteger(DAILY_REWARD_REWARD_DAY, 0);
        int day24hour = 1000 * 60 * 60 * 24;

        // -1 means no reward was ever recorded, so the first call always grants step 1.
        if(lastDay == -1)
        {
            show(curTime, curDay, 1);
            return true;
        } else if(curTime - lastTime > 0 && (lastDay != curDay || curTime - lastTime > 3 * day24hour)) {
            // A gap of at most 36 hours continues the streak; anything longer restarts at step 1.
            if (curTime - lastTime <= 3 * day24hour / 2)
            {
                // Stores last time plus exactly 24 h instead of now, so the streak window stays
                // anchored to the first claim. Shown at 20:00 and claimed again at 09:00 next day,
                // the stored time becomes 20:00 that day, and the next claim is measured from
                // there.
                curTime = lastTime + day24hour;
                nextReward = prevReward + 1;
                // After step 5 the streak wraps back to step 1.
                if(nextReward > DailyReward.values().length)
                    nextReward = 1;
            } else {
                nextReward = 1;
            }

            show(curTime, curDay, nextReward);
            return true;
        }

        return false;
    }

    /**
     * Dialog with one OK button that hides it, and a grid of reward items where the item whose
     * 1-based position equals reward is highlighted.
     */
    private static class DailyRewardDialog extends UiDialog
    {
        public DailyRewardDialog(BitmapFont font, int reward)
        {
            super(font, 1);
            m_labelTitle.setText(TR.get(Customization.TRKey.StrDailyReward));

            m_buttonTable.clearChildren();
            UiTextButton okButton = new UiTextButton(TR.get(Customization.TRKey.Ok), "button7");
            okButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    hide();
                }
            });

            m_buttonTable.add(okButton).width(Utils.CVal.percentWidth(0.25f, m_buttonTable)).
                    height(Utils.CVal.percentHeight(1f, m_buttonTable));

            // i is the 1-based position, compared with reward through ++i, so reward 3 marks the
            // third item.
            int i = 0;
            Table lineTable = new Table();
            for(DailyReward dailyReward : DailyReward.values())
            {
                lineTable.add(new DailyRewardItem(dailyReward, ++i == reward)).
                        width(Utils.CVal.percentWidth(0.25f, m_contentTable)).
                        fill(1f, 0.9f);

                // Items are grouped three per row with a 2% spacer between them; a row is closed
                // after every third item or the last one, so five items give a row of 3 and a row
                // of 2.
                if(i % 3 != 0 && i != DailyReward.values().length)
                    lineTable.add(new Table()).width(Utils.CVal.percentWidth(0.02f, m_contentTable));
                else {
                    m_contentTable.add(lineTable);
                    m_contentTable.row();
                    lineTable = new Table();
                }
            }
        }
    }

    /**
     * One reward cell: a day caption above a stack of coin image, optional highlight frame and the
     * coin count.
     */
    private static class DailyRewardItem extends Table
    {
        public DailyRewardItem(DailyReward item, boolean current)
        {
            String dayStr = TR.get(Customization.TRKey.StrDailyRewardDay);
            String dayStrValue, countStr;

            // Maps each constant to its day number and coin count; any constant not listed here
            // throws, so a new enum value needs a case.
            switch (item)
            {
                case DR_100_Coins:
                    dayStrValue = dayStr + " 1";
                    countStr = "100";
                    break;
                case DR_200_Coins:
                    dayStrValue = dayStr + " 2";
                    countStr = "200";
                    break;
                case DR_300_Coins:
                    dayStrValue = dayStr + " 3";
                    countStr = "300";
                    break;
                case DR_400_Coins:
                    dayStrValue = dayStr + " 4";
                    countStr = "400";
                    break;
                case DR_500_Coins:
                    dayStrValue = dayStr + " 5";
                    countStr = "500";
                    break;
                default: throw new IllegalStateException("Unexpected value: " + item);
            }

            UiLabel dayLabel = new UiLabel(dayStrValue, Color.BLACK);

            Image imageCoin  = new Image(Customization.getAtlas("static_reward").findRegion("daily_reward_coin"));
            imageCoin.setScaling(Scaling.fit);

            Image imageFrame = null;
            if(current)
            {
                imageFrame = new Image(Customization.getAtlas("static_reward").findRegion("daily_reward_frame"));
                imageFrame.setScaling(Scaling.fit);
            }
            UiLabel coinLabel = new UiLabel(countStr, new Label.LabelStyle(null, new Color(0.93f, 0.85f, 0.46f, 1f)));
            coinLabel.setAlignment(Align.center);

            Table labelTable = new Table();
            // The padding pushes the count down 43% of the cell height, so it sits over the lower
            // part of the coin image.
            labelTable.add(coinLabel).grow().height(Value.percentHeight(0.2f, labelTable)).padTop(Value.percentHeight(0.43f, labelTable));

            // Stack order sets drawing order: coin at the back, frame over it only for the current
            // day, count label on top.
            Stack itemStack = new Stack();
            itemStack.add(imageCoin);

            if(imageFrame != null)
                itemStack.add(imageFrame);

            itemStack.add(labelTable);

            add(dayLabel).growX().height(Utils.CVal.percentHeight(0.2f, this));
            row();
            add(itemStack);
        }
    }

    /**
     * Order matters: the 1-based stored reward index selects values()[index - 1], and the dialog
     * lays items out in this order.
     */
    public enum DailyReward
    {
        DR_100_Coins, DR_200_Coins, DR_300_Coins,
        DR_400_Coins, DR_500_Coins
    }
}
