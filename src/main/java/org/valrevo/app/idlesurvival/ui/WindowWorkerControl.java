/*
 * Shows a window where the player spreads workers over four resource types (Gold, Wood, Food,
 * Ore), using plus and minus buttons per type and an auto-mode toggle. A host attaches a
 * UiWorkerCountCallback, which supplies the total worker count and storage availability and
 * receives every count or mode change. The host then pushes state in through the public setCount
 * or update. Clicks go through the private setCount(type, prev, delta): it checks the number of
 * free workers, notifies the callback, updates the row, then refreshes the free-worker badge.
 * m_tutorialMessageType gates clicks and closing during a two-step tutorial started by
 * showMessage.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class WindowWorkerControl extends UiWindows2
{
    /**
     * Host-side hooks. getWorkerCount is the total that the four counts must not exceed on an
     * increase. checkStorageAvailable decides whether a type's row is enabled in manual mode.
     * countChange receives the new absolute count, not a delta.
     */
    public interface UiWorkerCountCallback
    {
        int getWorkerCount();
        boolean checkStorageAvailable( Const.ObjType type);
        void setModeAuto(boolean b);
        void countChange( Const.ObjType objType, int i);
    }

    /**
     * Stays null until setItemCallback. While it is null, the refresh methods and the plus/minus
     * path return early, so the rows and the badge keep their previous state.
     */
    private UiWorkerCountCallback m_uiWorkerCountCallback;

    /**
     * Badge showing total workers minus the sum of all four counts. It is refreshed by
     * updateWorkerCount.
     */
    private final WorkerCount m_workerCount = new WorkerCount();
    /**
     * Unchecked uses the "off" images. The constructor gives the checked state the "on" images, so
     * checked means auto mode.
     */
    private final UiButton m_buttonAuto = new UiButton("ui_control_button_switch_off","ui_control_button_switch_off_pressed",
          "static_ui");
    /**
     * One Controller per type, filled in the constructor. HashMap iteration order is unspecified,
     * so code that needs a fixed order (the layout) walks an explicit type array instead.
     */
    private Map<Const.ObjType,Controller> m_controllers;

    private Image m_imageBg;

    /**
     * Tutorial state. 0 means normal. 1 follows showMessage and waits for auto mode to be switched
     * off. 2 follows showMessage1 and waits for a plus on Wood. Any non-zero value blocks closing
     * and minus clicks.
     */
    private int m_tutorialMessageType;
    private UiTutorialMessage m_tutorialMessage;
    /**
     * Overlay layered above the content in the same Stack, so tutorial messages draw on top of the
     * rows.
     */
    private Table m_tutorialTable;


    public void setItemCallback(UiWorkerCountCallback callback)
    {
        m_uiWorkerCountCallback = callback;
    }

    public WindowWorkerControl()
    {
        m_buttonAuto.setCheckable("ui_control_button_switch_on","ui_control_button_switch_on_pressed");

        m_controllers = new HashMap<>();
        for(Const.ObjType type : new Const.ObjType[]{Const.ObjType.Gold,Const.ObjType.Wood,
                Const.ObjType.Food,Const.ObjType.Ore})
        {
            m_controllers.put(type,new Controller(type));
        }

        // In state 1, switching auto off (button now unchecked) advances the tutorial to state 2,
        // then falls through to the normal path. In state 2 the click reverses the checked state
        // and returns, so the callback never hears about it.
        m_buttonAuto.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if(m_tutorialMessageType!=0)
                {
                    if(m_tutorialMessageType==1)
                    {
                        if(!m_buttonAuto.isChecked())
                            showMessage1();
                    }
                    else
                    {
                        m_buttonAuto.setChecked(!m_buttonAuto.isChecked());
                        return;
                    }
                }
                updateModeAuto();
                if(m_uiWorkerCountCallback ==null)
                    return;
                m_uiWorkerCountCallback.setModeAuto(m_buttonAuto.isChecked());
            }
        });
        m_tutorialMessageType = 0;
        createContent("ui_window_bg_panel6", TR.get(Customization.TRKey.StrTower),4);
    }

    /**
     * Closing is ignored while a tutorial step is active. The Wood plus handler resets the state
     * to 0 before calling this, so that close goes through.
     */
    @Override
    protected void butCloseClick()
    {
        if(m_tutorialMessageType!=0)
            return;

        super.butCloseClick();
    }

    /**
     * Loads counts straight into the rows without notifying the callback. Each value is clamped to
     * 0..99 by Controller.setCount. The arguments are ordered wood, gold, which differs from the
     * on-screen order.
     */
    public void setCount(int wood, int gold, int food, int ore, boolean autoMode)
    {
        m_controllers.get(Const.ObjType.Wood).setCount(wood);
        m_controllers.get(Const.ObjType.Gold).setCount(gold);
        m_controllers.get(Const.ObjType.Food).setCount(food);
        m_controllers.get(Const.ObjType.Ore).setCount(ore);
        m_buttonAuto.setChecked(autoMode);

        updateModeAuto();
        updateWorkerCount();
    }

    public void update()
    {
        updateModeAuto();
        updateWorkerCount();
    }

    /**
     * With auto on, every row is disabled and dimmed. With auto off, each row is enabled only if
     * the callback reports storage available for its type.
     */
    private void updateModeAuto()
    {
        if(m_uiWorkerCountCallback ==null)
            return;

        if(m_buttonAuto.isChecked())
        {
            for(Controller controller: m_controllers.values())
            {
                controller.setDisable( true);
            }
        }
        else
        {
            for(Map.Entry<Const.ObjType,Controller> entry: m_controllers.entrySet())
            {
                entry.getValue().setDisable( !m_uiWorkerCountCallback.checkStorageAvailable(entry.getKey()));
            }
        }
    }

    /**
     * Shows the plain difference, with no clamp. For example, total 5 with counts 2, 1, 0, 0
     * displays "2", and counts above the total would show a negative number.
     */
    private void updateWorkerCount()
    {
        if(m_uiWorkerCountCallback ==null)
            return;

        int sum = 0;
        for(Controller controller: m_controllers.values())
            sum+=controller.getCount();
        int workerAll = m_uiWorkerCountCallback.getWorkerCount();

        m_workerCount.setText(""+(workerAll-sum));
    }

    /**
     * Increases are refused once the counts already use every worker. For example, total 3 with
     * counts 1, 1, 1, 0 ignores any plus. Decreases are never checked here. The callback is told
     * prevCount+i as given, while the row stores its own clamped copy.
     */
    private void setCount(Const.ObjType objType, int prevCount, int i)
    {
        if(m_uiWorkerCountCallback ==null)
            return;

        int sum = 0;
        for(Controller controller: m_controllers.values())
            sum+=controller.getCount();
        if(sum>=m_uiWorkerCountCallback.getWorkerCount() && i>0)
            return;

        m_uiWorkerCountCallback.countChange(objType,prevCount+i);
        m_controllers.get(objType).setCount(prevCount+i);
        updateWorkerCount();
    }

    /**
     * Content and tutorial overlay share one Stack. Every size and padding is a fraction of the
     * window background, so the layout scales with that image.
     */
    @Override
    protected void initContent(Table table, Image imageBg)
    {
        Table tableContent = new Table();

        Stack stack = new Stack();
        table.add(stack).grow();
        stack.add(tableContent);

        m_imageBg = imageBg;
        m_tutorialTable = new Table();
        m_tutorialMessage = null;

        stack.add(m_tutorialTable);

        UiLabel description = new UiLabel(TR.get(Customization.TRKey.StrWorkerControlDescr), Const.textColor);
        description.setWrap(true,0.3f);
        description.setDecriseFontSize(true);
        Table table1 = new Table();
        table1.add(description).grow().width(Utils.CVal.percentWidth(0.9f,imageBg)).
              height(Utils.CVal.percentHeight(0.09f,imageBg));

        tableContent.top();
        tableContent.add(table1).growX();
        tableContent.row();
        tableContent.add().height(Utils.CVal.percentHeight(0.005f,imageBg));
        tableContent.row();

        // free villagers
        {
            UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrFreeVillagers), Const.textColor);
            label.setWrap(false,0.65f);
            // Label and badge heights follow the badge background's size relative to the window
            // background, keeping both on one visually matched row.
            Vector2 sizeRate = Utils.sizeRate(m_workerCount.getImageBg(), imageBg);
            Table table2 = new Table();
            table2.add(label).growY().left().padLeft(Utils.CVal.percentWidth(0.05f,imageBg)).height(Utils.CVal.percentHeight(sizeRate.y,imageBg));
            table2.add().width(Utils.CVal.percentWidth(0.02f,imageBg));
            table2.add(m_workerCount).grow().left().width(Utils.CVal.percentWidth(sizeRate.x,imageBg)).height(Utils.CVal.percentHeight(sizeRate.y,imageBg));
            tableContent.add(table2).growX().left();
            tableContent.row();
            tableContent.add().height(Utils.CVal.percentHeight(0.015f,imageBg));
            tableContent.row();
        }

        // Rows are laid out in the fixed order Gold, Wood, Food, Ore. Each row gets top padding
        // equal to a tenth of its own relative height.
        for(Const.ObjType objType : new Const.ObjType[]{Const.ObjType.Gold,Const.ObjType.Wood,
                Const.ObjType.Food,Const.ObjType.Ore})
        {
            Controller controller = m_controllers.get(objType);
            Vector2 sizeRate = Utils.sizeRate(controller.getImageBg(), imageBg);
            Table table2 = new Table();
            table2.add(controller).grow().padTop(Utils.CVal.percentHeight(sizeRate.y*0.1f,imageBg)).
                  width(Utils.CVal.percentWidth(sizeRate.x,imageBg)).height(Utils.CVal.percentHeight(sizeRate.y,imageBg));
            tableContent.add(table2).growX();
            tableContent.row();
        }

        // buttonAuto
        {
            // The Auto label and toggle form the last row, sized from the toggle's background like
            // the badge row above.
            Vector2 sizeRate = Utils.sizeRate(m_buttonAuto.getImageBg(), imageBg);
            UiLabel label = new UiLabel(TR.get(Customization.TRKey.StrAuto), Const.textColor);
            label.setWrap(false,0.5f);
            Table table2 = new Table();
            table2.add(label).growY().left().padLeft(Utils.CVal.percentWidth(0.05f,imageBg)).height(Utils.CVal.percentHeight(sizeRate.y,imageBg));
            table2.add().width(Utils.CVal.percentWidth(0.02f,imageBg));
            table2.add(m_buttonAuto).grow().left().width(Utils.CVal.percentWidth(sizeRate.x,imageBg)).height(Utils.CVal.percentHeight(sizeRate.y,imageBg));

            tableContent.add().height(Utils.CVal.percentHeight(0.02f,imageBg));
            tableContent.row();
            tableContent.add(table2).growX().left();
        }
    }

    /**
     * Starts the tutorial. It forces Gold to 1, all others to 0 and auto mode on, both locally and
     * through the callback, then sets state 1 and anchors the first message at the bottom-left
     * near the toggle.
     */
    public void showMessage()
    {
        // Argument order is wood, gold, food, ore, so this sets Gold to 1 and Wood to 0.
        setCount(0,1,0, 0,true);
        if(m_uiWorkerCountCallback != null)
        {
            m_uiWorkerCountCallback.countChange( Const.ObjType.Wood, 0);
            m_uiWorkerCountCallback.countChange( Const.ObjType.Gold, 1);
            m_uiWorkerCountCallback.countChange( Const.ObjType.Ore, 0);
            m_uiWorkerCountCallback.countChange( Const.ObjType.Food, 0);
            m_uiWorkerCountCallback.setModeAuto(true);
        }


        m_tutorialMessageType = 1;
        if(m_tutorialMessage == null)
            m_tutorialMessage = new UiTutorialMessage();


        m_tutorialTable.clearChildren();
        m_tutorialTable.add(m_tutorialMessage).grow().bottom().left().width(Utils.CVal.percentWidth(0.40401196f, m_imageBg)).
              height(Utils.CVal.percentHeight(0.2209673f , m_imageBg)).
              padLeft(Utils.CVal.percentWidth(0.07f, m_imageBg)).padBottom(Utils.CVal.percentHeight(0.11f, m_imageBg));
        m_tutorialMessage.setMessage(-1, TR.get(Customization.TRKey.StrTutorial_26_5),false);
    }

    /**
     * Second tutorial step, reached when auto mode is switched off in state 1. It moves the
     * message to the top-right, over the rows, and sets state 2, where only Wood's plus responds.
     */
    private void showMessage1()
    {
        m_tutorialMessageType = 2;
        if(m_tutorialMessage == null)
            m_tutorialMessage = new UiTutorialMessage();

        m_tutorialTable.clearChildren();
        m_tutorialTable.add(m_tutorialMessage).grow().top().right().width(Utils.CVal.percentWidth(0.40401196f, m_imageBg)).
              height(Utils.CVal.percentHeight(0.2209673f , m_imageBg)).
              padRight(Utils.CVal.percentWidth(0.205f, m_imageBg)).padTop(Utils.CVal.percentHeight(0.4f, m_imageBg));
        m_tutorialMessage.setMessage(-1, TR.get(Customization.TRKey.StrTutorial_26_6),true);
    }


    /**
     * One row: background, icon, type name, current count, minus and plus buttons, and a dimming
     * mask on top. It registers for level changes so the Gold and Ore rows can swap their icon and
     * name.
     */
    private class Controller extends Stack implements Customization.ChangeLevelCallback
    {
        private final Const.ObjType m_type;
        private final Image m_imageBg;
        private final Image m_imageBgMask;
        private final Image m_imageIcon;
        private final UiLabel m_label;
        private final UiLabel m_labelCount;
        private final UiButton m_butMinus;
        private final UiButton m_butPlus;
        private int m_count = 0;

        /**
         * The switch sets the default icon and name. Any type outside the four throws.
         * changeLevel, called at the end, can then replace them for Gold and Ore.
         */
        public Controller(Const.ObjType type)
        {
            m_type = type;

            String strIcon;
            Customization.TRKey key;
            switch (type)
            {
                case Wood:
                    strIcon = "ui_control_wood_icon_huge";
                    key = Customization.TRKey.StrWood;
                    break;
                case Gold:
                    strIcon = "ui_control_gold_icon_huge";
                    key = Customization.TRKey.StrGold;
                    break;
                case Food:
                    strIcon = "ui_control_food_icon_huge";
                    key = Customization.TRKey.StrFood;
                    break;
                case Ore:
                    strIcon =  "ui_control_ore_icon_huge";
                    key =  Customization.TRKey.StrOre;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + type);
            }

            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_control_character_control_bg"));
            m_imageBg.setScaling(Scaling.fit);

            // Same region as the background, tinted black at 20% alpha and hidden. It is added to
            // the Stack last, so when setDisable shows it, it covers the whole row.
            m_imageBgMask = new Image(Customization.getAtlas("static_ui").findRegion("ui_control_character_control_bg"));
            m_imageBgMask.setScaling(Scaling.fit);

            m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(strIcon));
            m_imageIcon.setScaling(Scaling.fit);
            Vector2 sizeRate = Utils.sizeRate(m_imageIcon, m_imageBg);
            Table table = new Table();
            table.add(m_imageIcon).grow().left().padLeft(Utils.CVal.percentWidth( 0.02557f,m_imageBg)).width(Utils.CVal.percentWidth(sizeRate.x, m_imageBg)).
                  height(Utils.CVal.percentHeight(sizeRate.y, m_imageBg));

            m_label = new UiLabel(TR.get(key),Const.textColor);
            m_label.setFontAutoSize(true);
            Table table1 = new Table();
            table1.add(m_label).grow().left().padLeft(Utils.CVal.percentWidth( 0.162f,m_imageBg)).
                  width(Utils.CVal.percentWidth(0.24f, m_imageBg)).height(Utils.CVal.percentHeight(0.39f, m_imageBg));

            m_labelCount = new UiLabel("0",Const.textColor);
            Table table2 = new Table();
            table2.add(m_labelCount).grow().left().padLeft(Utils.CVal.percentWidth( 0.526f,m_imageBg)).
                  width(Utils.CVal.percentWidth(0.08f, m_imageBg)).height(Utils.CVal.percentHeight(0.35f, m_imageBg));


            m_butMinus = new UiButton("ui_control_button_minus","ui_control_button_minus_pressed",
                  "static_ui");
            // Minus does nothing during any tutorial step.
            m_butMinus.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    if(m_tutorialMessageType!=0)
                        return;
                    WindowWorkerControl.this.setCount(m_type,m_count,-1);
                }
            });

            m_butPlus = new UiButton("ui_control_button_plus","ui_control_button_plus_pressed",
                  "static_ui");
            // In state 2 only Wood's plus counts. The tutorial ends only if the increase was
            // accepted (count now 1), which needs more than the one worker already on Gold. The
            // state is reset before butCloseClick, because the override ignores closing while the
            // state is non-zero.
            m_butPlus.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    if(m_tutorialMessageType!=0)
                    {
                        if(m_tutorialMessageType==2)
                        {
                            if(m_type == Const.ObjType.Wood)
                            {
                                WindowWorkerControl.this.setCount(m_type, m_count, 1);
                                if(m_count==1)
                                {
                                    m_tutorialMessageType=0;
                                    m_tutorialTable.clearChildren();
                                    m_tutorialMessage = null;
                                    butCloseClick();
                                }
                            }
                        }

                        return;
                    }
                    WindowWorkerControl.this.setCount(m_type,m_count,1);
                }
            });
            Table table3 = new Table();
            Vector2 sizeRateButtonMinus = Utils.sizeRate(m_butMinus.getImageBg(), m_imageBg);
            table3.add(m_butMinus).grow().width(Utils.CVal.percentWidth(sizeRateButtonMinus.x,m_imageBg)).height(Utils.CVal.percentHeight(sizeRateButtonMinus.y,m_imageBg));
            Vector2 sizeRateButtonPlus = Utils.sizeRate(m_butPlus.getImageBg(), m_imageBg);
            table3.add(m_butPlus).grow().width(Utils.CVal.percentWidth(sizeRateButtonPlus.x,m_imageBg)).height(Utils.CVal.percentHeight(sizeRateButtonPlus.y,m_imageBg));
            Table tableButton = new Table();

            tableButton.add(table3).grow().left().padLeft(Utils.CVal.percentWidth( 0.667f,m_imageBg)).
                  width(Utils.CVal.percentWidth(0.303f, m_imageBg)).height(Utils.CVal.percentHeight(0.9f, m_imageBg));

            m_imageBgMask.setVisible(false);
            m_imageBgMask.setColor(0,0,0,0.2f);

            add(m_imageBg);
            add(table);
            add(table1);
            add(table2);
            add(tableButton);
            add(m_imageBgMask);

            // Fixes the row at its preferred size, taken from the layered children.
            setSize(getPrefWidth(),getPrefHeight());
            // Registers for level changes, then applies the current variant at once so the row
            // matches from the start.
            Customization.getChangeLevelCallback().add(this);
            changeLevel();
        }

        /**
         * Clamps to 0..99. For example, -1 shows 0 and 120 shows 99.
         */
        public void setCount(int count)
        {
            m_count=Math.max(0,Math.min(99,count));;
            m_labelCount.setText(m_count);
        }

        public Image getImageBg()
        {
            return m_imageBg;
        }

        /**
         * Only Gold and Ore change, chosen by Customization.getDefaultRes() values 0, 1 or 2. Any
         * other type or value leaves strIcon and key null, so the icon and label stay as they
         * were.
         */
        @Override
        public void changeLevel()
        {
            String strIcon = null;
            Customization.TRKey key = null;
            switch (m_type)
            {
                case Gold:
                    switch (Customization.getDefaultRes())
                    {
                        case  0:
                            strIcon = "ui_control_gold_icon_huge";
                            key = Customization.TRKey.StrGold;
                            break;
                        case 1:
                            strIcon = "ui_control_orichalcum_icon_huge";
                            key = Customization.TRKey.StrOrichalcum;
                            break;
                        case 2:
                            strIcon = "ui_control_sulfur_ore_icon_huge";
                            key = Customization.TRKey.StrSulfurOre;
                            break;
                    }
                    break;
                case Ore:
                    switch (Customization.getDefaultRes())
                    {
                        case  0:
                            strIcon = "ui_control_ore_icon_huge";
                            key =  Customization.TRKey.StrOre;
                            break;
                        case 1:
                            strIcon = "ui_control_crystal_icon_huge";
                            key = Customization.TRKey.StrCrystal;
                            break;
                        case 2:
                            strIcon = "ui_control_grass_ore_icon_huge";
                            key = Customization.TRKey.StrGrassOre;
                            break;
                    }
                    break;
            }

            if(strIcon!=null)
            {
                m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(strIcon)));
            }
            if(key!=null)
                m_label.setText(TR.get(key));
        }

        /**
         * Disabling blocks both buttons and shows the dimming mask.
         */
        public void setDisable(boolean b)
        {
            m_butPlus.setDisabled(b);
            m_butMinus.setDisabled(b);
            m_imageBgMask.setVisible(b);
        }

        public int getCount()
        {
            return m_count;
        }
    }

    /**
     * Badge that draws a text label over a fitted background image. The background is exposed so
     * the layout can size the badge from it.
     */
    private static class WorkerCount extends Stack
    {
        private final Image m_imageBg;
        private final UiLabel m_label;

        public WorkerCount()
        {
            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_control_number_bg"));
            m_imageBg.setScaling(Scaling.fit);
            m_label = new UiLabel("",Const.textColor);
            m_label.setWrap(false,0.55f);

            add(m_imageBg);
            add(m_label);
        }

        public void setText(String text)
        {
            m_label.setText(text);
        }

        public Image getImageBg()
        {
            return m_imageBg;
        }
    }
}
