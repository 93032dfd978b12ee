/*
 * Builds a window that lists one upgrade row for each of five ability types inside a scrolling
 * panel. Each row shows a level, title, description, icon and a buy button whose state comes from
 * the row's setLevel. The window constructor lays out a background, title, close button and the
 * panel, then registers the window for level-change callbacks so the gold-mining row can refresh
 * its text and icon. Callers push food amounts through setFood and set the click handler through
 * setItemCallback. During a tutorial, showMessage lays a message over the rows and scrolls to the
 * target row. While that message exists, the close button does nothing and only the target row's
 * button reacts.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Const.AbilityType;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

/** Класс окна улучшения способностей игрока */
public class WindowAbility extends UiWindows implements Customization.ChangeLevelCallback
{
    /** Скролл панель с предметами */
    private final UiScrollPanel m_panel;

    @Override // Изменили уровень игры
    public void changeLevel()
    {
        // Only this row is refreshed because itemToStr builds its title, description and icon from
        // Customization.getDefaultRes(); the other types use fixed keys and icon names.
        UiScrollPanel.ScrollItem item = m_panel.m_mapItems.get(AbilityType.GoldMiningSpeed);
        if (item != null) item.update();
    }

    /** Callback элемента (свойства) способности */
    public interface AbilityWindowCallback
    {
        /** Элемент нажат для покупки */
        boolean itemActivate(UiScrollPanel.ScrollItem item);
    }

    /** Получить предмет-способность по типу */
    public UiScrollPanel.ScrollItem getItem(AbilityType type)
    {
        // Gives null for a type without a row; the panel constructor creates exactly one row for
        // each of the five listed types.
        return m_panel.m_mapItems.get(type);
    }

    /** Получить все предметы-способности */
    public ArrayList<UiScrollPanel.ScrollItem> getItems()
    {
        // Hands out the panel's own list field, so any change made through it alters the order
        // used for layout and tutorial scrolling.
        return m_panel.m_items;
    }

    /** Скролл панель в окне с улучшениями */
    public class UiScrollPanel extends ScrollPane
    {
        /** Главная таблица панели прокрутки */
        private final Table m_mainTable = new Table();

        /** Таблица для сообщений в обучении */
        private final Table m_tutorialTable = new Table();

        /** Виджет сообщения в обучении */
        private UiTutorialMessage m_tutorialMessage = null;

        /** Таблица предметов по типу способности */
        private final Map<AbilityType, ScrollItem> m_mapItems;

        /** Список предметов (свойств характеристике) */
        private final ArrayList<ScrollItem> m_items;

        /** Callback события предмета */
        private AbilityWindowCallback m_itemCallback;

        /** Тип свойства во время обучения */
        private AbilityType m_tutorialItemType;

        /** Рассчитать позицию сообщения */
        private void calcPosMessage()
        {
            // Without a tutorial message there is nothing to position, so sizeChanged can call
            // this freely.
            if (m_tutorialMessage == null) return;

            // Перерассчитать контент панели для новой позиции
            layout();
            // layout() runs first so that getY() reflects the row's current place inside the main
            // table, which shares coordinates with the tutorial table in the stack.
            ScrollItem item = m_mapItems.get(m_tutorialItemType);
            float y = item.getY();
            // The size is a fixed fraction of the panel: height is about 0.221 of panel height
            // (0.137 × 1.6129) and width about 0.404 of panel width (0.376 × 1.0745). For a 500 ×
            // 1000 panel this gives w ≈ 202 and h ≈ 221.
            float h = WindowAbility.this.m_panel.getHeight()*0.137f * 1.6129f;
            float w = WindowAbility.this.m_panel.getWidth() * 0.376f * 1.0745f;

            m_tutorialMessage.setSize(w, h);
            // The message cell is bottom-aligned, so padBottom sets where its lower edge sits.
            // With a row at y = 300, row height 240 and h = 221, the pad is 300 − 221 + 4.8 =
            // 83.8, so the message spans 83.8 to 304.8 and its top just overlaps the row's lower
            // edge.
            m_tutorialTable.getCell(m_tutorialMessage).
                width(w).height(h).
                padBottom(y - h + item.getHeight() * 0.02f);
        }

        /**
         * Показать сообщение в списке улучшений
         * @param messageId id сообщения для корректной работы с Tutorial
         * @param msg Текст сообщения
         * @param itemType Способность для указателя к конкретному улучшению
         */
        public void showMessage(int messageId, String msg, AbilityType itemType)
        {
            // Stored first because calcPosMessage and the buttons' click filter both read this
            // target type.
            m_tutorialItemType = itemType;

            // Создать сообщение при необходимости
            if (m_tutorialMessage == null)
            {
                // The message widget is created once and reused; later calls only change the
                // target row and the text.
                m_tutorialMessage = new UiTutorialMessage();
                m_tutorialTable.add(m_tutorialMessage).grow().bottom();
            }

            // Указать список на позицию зона указателя
            layout();
            // The scroll fraction is the row's index divided by the row count. With five rows,
            // CraftingSpeed at index 3 gives 0.6. If no row has the type, the scroll stays at 0,
            // the top of the list.
            float scroll = 0;
            for (int i=m_items.size() - 1; i >= 0; i--)
            {
                if (m_items.get(i).getType() == m_tutorialItemType)
                {
                    scroll = (float)i / (float)m_items.size();
                    break;
                }
            }

            // updateVisualScroll makes the shown position jump to the new percentage at once
            // instead of easing toward it.
            setScrollPercentY(scroll);
            updateVisualScroll();
            // The message is placed after layout and scrolling so it uses the row's settled
            // position.
            calcPosMessage();
            m_tutorialMessage.setMessage(messageId, msg, true);
        }

        /** Информация об элементе характеристики */
        private class ItemData
        {
            /** Наименование предмета */
            String title;

            /** Подробное описание предмета */
            String descr;

            /** Имя элемента иконки */
            String icon;
        }

        /** Получение текстовых данных по предмету */
        private ItemData itemToStr(AbilityType type)
        {
            // A fresh ItemData is built on each call so that update() picks up the current
            // translations and resource.
            ItemData data = new ItemData();
            switch (type)
            {
            case MoveSpeed:
                data.title = TR.get(Customization.TRKey.StrMoveSpeed);
                data.descr = TR.get(Customization.TRKey.StrMoveSpeedDescr);
                data.icon = "ui_upgrade_speed";
                break;

            case WoodMiningSpeed:
                data.title = TR.get(Customization.TRKey.StrWoodMiningSpeed);
                data.descr = TR.get(Customization.TRKey.StrWoodMiningSpeedDescr);
                data.icon = "ui_upgrade_axe_speed";
                break;

            case GoldMiningSpeed:
                // The key names are built by appending the default resource. TRKey.valueOf throws
                // IllegalArgumentException if no constant has that name. The icon name appends the
                // resource directly, without an underscore.
                data.title = TR.get(Customization.TRKey.valueOf("StrGoldMiningSpeed_" + Customization.getDefaultRes()));
                data.descr = TR.get(Customization.TRKey.valueOf("StrGoldMiningSpeedDescr_" + Customization.getDefaultRes()));
                data.icon = "ui_upgrade_pickaxe_speed"+Customization.getDefaultRes();
                break;

            case CraftingSpeed:
                data.title = TR.get(Customization.TRKey.StrCraftingSpeed);
                data.descr = TR.get(Customization.TRKey.StrCraftingSpeedDescr);
                data.icon = "ui_upgrade_building";
                break;

            case FishingSpeed:
                data.title = TR.get(Customization.TRKey.StrFishingSpeed);
                data.descr = TR.get(Customization.TRKey.StrFishingSpeedDescr);
                data.icon = "ui_upgrade_fishing_speed";
                break;

            default:
                // Any type outside the five cases throws, so a new AbilityType needs a case here
                // before a row can be built for it.
                throw new IllegalStateException("Unexpected value: " + type);
            }

            return data;
        }

        /** Основной фрейм в окне с улучшениями */
        public UiScrollPanel()
        {
            // Starts with no content because the stack that becomes the scrolled actor is
            // assembled below and installed by setActor.
            super(null);

            // The tutorial table is stacked over the main table. The message is therefore drawn
            // above the rows and scrolls with them.
            Stack stack = new Stack();
            stack.add(m_mainTable);
            stack.add(m_tutorialTable);
            m_tutorialMessage = null;
            setActor(stack);

            // Указать настройки панелей со скроллингом
            setFlickScroll(true);
            // A touch that moves less than this distance still counts as a tap, so small finger
            // movement on a buy button is not taken as a scroll drag.
            setFlickScrollTapSquareSize(15);

            // Создать и добавить в панель новые строки с информацией
            ScrollItem list[] = new ScrollItem[]{
                    new ScrollItem(AbilityType.MoveSpeed),
                    new ScrollItem(AbilityType.WoodMiningSpeed),
                    new ScrollItem(AbilityType.GoldMiningSpeed),
                    new ScrollItem(AbilityType.CraftingSpeed),
                    new ScrollItem(AbilityType.FishingSpeed),
            };

            // The map and the list hold the same rows. The list fixes display order and tutorial
            // scroll position, and the map gives lookup by type.
            m_mapItems = new HashMap<>();
            m_items = new ArrayList<>();
            for (ScrollItem i : list)
            {
                m_mapItems.put(i.getType(), i);
                m_items.add(i);
            }
        }

        @Override
        protected void sizeChanged()
        {
            // The null check covers a call that arrives before this class's field initializers
            // have run, such as one made during the superclass constructor.
            super.sizeChanged ();

            // Изменение размера скролл панели
            if (m_mainTable == null) return;

            // Добавить все строки на отображение в таблицу
            float w = getWidth() * 0.95f;
            // Each row is 95% of the panel width wide and 0.481 of that width tall. After each row
            // comes an empty spacer 2% of the panel width tall. For a panel 600 wide this gives w
            // = 570, h ≈ 274.2 and spacers 12 tall.
            float h = w * 0.481f;
            float b = getWidth() * 0.02f;
            // Rows are removed and added again on every resize so their cell sizes follow the new
            // width. Without the clear, each resize would duplicate them. The tutorial message is
            // then repositioned because the row positions have moved.
            m_mainTable.clearChildren();
            for (ScrollItem i : m_items)
            {
                m_mainTable.add(i).grow().height(h).width(w);
                m_mainTable.row();
                m_mainTable.add(new Table()).height(b);
                m_mainTable.row();
            }

            // Поменять позицию сообщения
            if (m_tutorialMessage != null) calcPosMessage();
        }

        /** Элемент списка предметов. Один элемент списка может быть только одного типа */
        public class ScrollItem extends Stack
        {
            /** Сам элемент в окне */
            private ScrollItem m_this = this;

            /** Уровень способности */
            private int m_level = 0;

            /** Тип свойства, который содержится в этом холсте */
            private AbilityType m_itemType;

            /** Еда требуемая для прокачки до следующего уровня */
            private int m_food;

            /** Уровень способности */
            private final UiLabel m_labelLevel;

            /** Заголовок способности */
            private final UiLabel m_labelDescrTitle;

            /** Подробное описание улучшения */
            private final UiLabel m_labelDescr;

            /** Иконка предмета */
            private final Image m_imageIcon;

            /** Кнопка покупки предмета */
            private final UiAbilityButton m_butAction;

            /** Создать новый холст в прокручиваемой таблице */
            public ScrollItem(AbilityType itemType)
            {
                // The type is set before itemToStr is called, and the title, description and icon
                // chosen for that type fill the widgets below.
                m_itemType = itemType;
                ItemData data = itemToStr(itemType);

                // Фоновое изображение
                Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg2"));
                imageBg.setScaling(Scaling.fit);

                // Уровень способности
                m_labelLevel = new UiLabel("Lvl -", Const.textColor);
                m_labelLevel.setWrap(false, 0.5f);
                Table tabLabelLevel = new Table();
                // Every layer is a full-size table in this stack. Each widget is placed by padding
                // and sized by fractions of the background image through Utils.CVal, so all parts
                // scale together with the background.
                tabLabelLevel.add(m_labelLevel).grow().top().right().padRight(Utils.CVal.percentWidth(0.0523f, imageBg)).width(Utils.CVal.percentWidth(0.2143f, imageBg)).height(Utils.CVal.percentHeight(0.1468f, imageBg));

                // Заголовок
                m_labelDescrTitle = new UiLabel(data.title, Const.textColor);
                m_labelDescrTitle.setWrap(true, 0.4f);
                m_labelDescrTitle.setAlignment(Align.bottomLeft);
                Table tabLabelTitle = new Table();
                tabLabelTitle.add(m_labelDescrTitle).grow().top().left().padLeft(Utils.CVal.percentWidth(0.3f, imageBg)).padTop(Utils.CVal.percentHeight(0.1f, imageBg)).width(Utils.CVal.percentWidth(0.67f, imageBg)).height(Utils.CVal.percentHeight(0.15f, imageBg));

                // Описание улучшения
                m_labelDescr = new UiLabel(data.descr, Const.textColor);
                m_labelDescr.setWrap(true, 0.15f);
                // Descriptions longer than 71 characters on screens under 1000 pixels tall get the
                // smaller 0.12 setting. update() repeats this rule, so the two places must change
                // together.
                if (data.descr.length() > 71 && Gdx.graphics.getHeight() < 1000) m_labelDescr.setWrap(true, 0.12f);
                m_labelDescr.setAlignment(Align.topLeft);
                Table tabLabelDescr = new Table();
                tabLabelDescr.add(m_labelDescr).grow().top().left().padLeft(Utils.CVal.percentWidth(0.3f, imageBg)).padTop(Utils.CVal.percentHeight(0.26f, imageBg)).width(Utils.CVal.percentWidth(0.67f, imageBg)).height(Utils.CVal.percentHeight(0.38f, imageBg));;

                // Иконка улучшения
                m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(data.icon));
                m_imageIcon.setScaling(Scaling.fit);
                // The icon's size relative to the background becomes the fractions used for its
                // cell width and height.
                Vector2 rate = Utils.sizeRate(m_imageIcon, imageBg);
                Table tabImageIcon = new Table();
                tabImageIcon.add(m_imageIcon).grow().top().left().padLeft(Utils.CVal.percentWidth(0.03f, imageBg)).padTop(Utils.CVal.percentHeight(0.14f, imageBg)).width(Utils.CVal.percentWidth(rate.x, imageBg)).height(Utils.CVal.percentHeight(rate.y, imageBg));

                // Кнопка действия
                m_butAction = new UiAbilityButton(Const.textTitleColor);
                m_butAction.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y)
                    {
                        // Во время обучения активен только указанный предмет
                        if (m_tutorialMessage != null)
                        {
                            // While a tutorial message exists, clicks on any other row are
                            // ignored. A click on the target row removes the message, closes the
                            // window through m_callback with an empty first Variant, then still
                            // goes on to the activation below.
                            if ( (m_itemType != UiScrollPanel.this.m_tutorialItemType) ) return;
                            { // Активация предмета при не завершенном обучении
                                m_tutorialTable.clearChildren();
                                m_tutorialMessage = null;
                            }

                            // Закрыть окно
                            m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                        }

                        // Активация предмета в окне
                        if  (
                                m_itemCallback != null &&
                                m_butAction.getType() == UiAbilityButton.Type.Update
                            )
                            m_itemCallback.itemActivate(m_this);
                    }
                });
                Table tabButAction = new Table();
                // The button layer is pushed 63% of the background height down, into the lower
                // part of the row.
                tabButAction.add(m_butAction).grow().padTop(Utils.CVal.percentHeight(0.63f, imageBg)).width( Utils.CVal.percentWidth(0.89f, imageBg)).height(Utils.CVal.percentHeight(0.308f, imageBg));

                // Добавить все части разметки
                add(imageBg);
                // The order of the adds is the drawing order: background first, then the button
                // layer, the labels, and the icon last on top.
                add(tabButAction);
                add(tabLabelLevel);
                add(tabLabelTitle);
                add(tabLabelDescr);
                add(tabImageIcon);
            }

            /** Получить уровень способности */
            public int getLevel()
            {
                return m_level;
            }

            /** Получить тип свойства */
            public AbilityType getType() {
                return m_itemType;
            }

            /** Сколько еды требуется для прокачки характеристики */
            public int getFood()
            {
                return m_food;
            }

            /** Установить уровень способности в окне */
            public void setLevel(int level)
            {
                // The level is clamped to the range from −1 to AbilityFoodByLevel.length + 1. A
                // level of −1 locks the row. A level of 0 shows "Lvl -" but can still be bought.
                // Only a level above the table length shows Full.
                m_level = Math.max(-1, Math.min(Const.AbilityFoodByLevel.length+1, level));

                // Указать уровень текстовой меткой
                if (m_level > 0)
                    m_labelLevel.setText("Lvl "+m_level);
                else
                    m_labelLevel.setText("Lvl -");

                // Заблокирована
                if (m_level < 0)
                {
                    // m_food keeps its previous value when the row is locked or full, so getFood
                    // returns the last cost that was set.
                    m_butAction.setContent(UiAbilityButton.Type.Locked, 0);
                    return;
                }

                // Установить уровень способности
                if (m_level < Const.AbilityFoodByLevel.length+1)
                {
                    // With a table of 5 entries, levels 0 to 3 use their own cost, and levels 4
                    // and 5 both use the last entry, index 4. Level 6 reaches the Full branch.
                    int lvl = Math.min(m_level, Const.AbilityFoodByLevel.length-1);
                    m_food = Const.AbilityFoodByLevel[ lvl ];
                    m_butAction.setContent(UiAbilityButton.Type.Update, m_food);
                }
                else
                    m_butAction.setContent(UiAbilityButton.Type.Full, 0);
            }

            /** Обновить себя полностью исходя из текущего уровня */
            public void update()
            {
                // Only the text, wrap scale and icon are rebuilt. The level, cost and button state
                // stay as setLevel left them.
                ItemData data = itemToStr(m_itemType);
                m_labelDescrTitle.setText(data.title);
                m_labelDescr.setText(data.descr);
                m_labelDescr.setWrap(true, 0.15f);
                if (data.descr.length() > 71 && Gdx.graphics.getHeight() < 1000) m_labelDescr.setWrap(true, 0.12f);
                m_imageIcon.setDrawable( new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(data.icon)) );
            }
        }
    }

    /** Создать окно улучшения способностей */
    public WindowAbility()
    {
        // Задний фон окна
        Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg"));
        imageBg.setScaling(Scaling.fit);

        // Заголовок
        UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrUpgradeAbility), Const.textTitleColor);
        labelTitle.setWrap(false, 0.6f);
        labelTitle.setFontAutoSize(true);
        Table tableTitle = new Table();
        // Each layer of the window stack is full size, so the title is pushed up by a bottom pad
        // of 92.5% of the background height.
        tableTitle.add(labelTitle).
                grow().padBottom(Utils.CVal.percentHeight(0.925f, imageBg)).width(Utils.CVal.percentWidth(0.8f, imageBg)).height(Utils.CVal.percentHeight(0.06f, imageBg));

        // Кнопка закрытия окна
        UiButton butCancel = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        butCancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // The close button does nothing while a tutorial message is on screen. Only a
                // click on the tutorial's target row can close the window then.
                if (m_panel.m_tutorialMessage != null) return;

                // Closing through this button passes "ability" as the first value. The tutorial
                // close passes an empty Variant instead.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant("ability"), new Variant());
            }
        });
        Table tableButCancel = new Table();
        tableButCancel.add(butCancel).
                grow().padTop(Utils.CVal.percentHeight(0.91f, imageBg)).width(Utils.CVal.percentWidth(0.126f, imageBg)).height(Utils.CVal.percentHeight(0.073f, imageBg));

        // Скролл панель с информацией
        m_panel = new UiScrollPanel();
        Table tablePanel = new Table();
        // The panel sits between the title and the bottom edge by padding 10.5% from the top and
        // 11.5% from the bottom of the background height.
        tablePanel.add(m_panel).
                grow().padBottom(Utils.CVal.percentHeight(0.115f, imageBg)).padTop(Utils.CVal.percentHeight(0.105f, imageBg)).width(Utils.CVal.percentWidth(0.94f, imageBg)).height(Utils.CVal.percentHeight(0.775f, imageBg));

        // Добавить все на холст
        Stack stack = new Stack();

        // Фон окна
        stack.add(imageBg);

        // Контент
        stack.add(tableTitle);
        stack.add(tableButCancel);
        stack.add(tablePanel);

        // The window then takes its size from its preferred size and adds itself to
        // Customization's change-level list. The shown code never removes it from that list.
        add(stack).grow();

        // Указать размер окна
        setSize( getPrefWidth(), getPrefHeight() );

        // Добавить обработчик изменения уровня
        Customization.getChangeLevelCallback().add(this);
    }

    /** Показать сообщение в окне вокруг предмета улучшений */
    public void showMessage(int messageId, String msg, AbilityType itemType)
    {
        // Only forwards to the panel, which keeps the message, the target row and the scroll
        // position.
        m_panel.showMessage(messageId, msg, itemType);
    }

    /**
     * Установить текущее состояние еды для всех способностей
     * @param currentFood Текущее количество еды игрока
     * @param foodCapacity Ёмкость еды игрока
     */
    public void setFood(int currentFood, int foodCapacity)
    {
        // Each row's button receives the same current food and capacity. A row's cost is set
        // separately through setLevel.
        for (UiScrollPanel.ScrollItem i : m_panel.m_items)
        {
            i.m_butAction.setCurrentFood(currentFood, foodCapacity);
        }
    }

    /** Установить callback для предметов в этом окне */
    public void setItemCallback(AbilityWindowCallback cb)
    {
        // The callback may stay null. Buy clicks then do nothing apart from the tutorial handling.
        m_panel.m_itemCallback = cb;
    }
}
