/*
 * Builds and runs a tabbed shop window with three scrollable product lists: character purchases,
 * airdrop packs and ad-free rewards. The constructor creates the three UiScrollPanel instances and
 * the three TabButtons once. Tab clicks and show() only change which tab looks selected and which
 * panel setContent places in the content table, so items keep their prices and bought state when
 * the player switches tabs. setItemPrice, setBought, setOffer and setButType find items by
 * Const.ShopType in a panel's m_mapItems, while showMessage forwards to the airdrop panel.
 * Purchases go to the game menu's buyItem and other actions go to m_callback. While the airdrop
 * panel holds a tutorial message, the close button and the item buttons ignore clicks, except the
 * free airdrop button.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

// окно магазина
public class WindowShop extends UiWindows implements Customization.ChangeLevelCallback {
  // фон окна
  private final Image m_imageBg;

  // картинка заголовка
  private final Image m_imageIcon;

  // надпись заголовка
  private final UiLabel m_labelMessage;

  /**
   * Header row holding a spacer, the icon and the label; setContent adds this same instance again
   * as the first row each time it rebuilds the content table.
   */
  private final Table m_tableMessage;

  // лист элементов
  private final UiScrollPanel m_panelCharacter;
  /**
   * Besides its items, this panel alone hosts the tutorial message, and click handlers across the
   * window check its m_tutorialMessage to decide whether to ignore input.
   */
  private final UiScrollPanel m_panelAirdrop;
  private final UiScrollPanel m_panelNoAds;
  /**
   * Content area that setContent rebuilds: the header row, a thin spacer, then whichever panel is
   * active.
   */
  private final Table m_tableContentHelper;

  // кнопки для переключение между содержимым
  private final TabButton m_tabButtonCharacter;
  /**
   * setDown(false) marks the selected tab; every selection path sets exactly one of the three to
   * false.
   */
  private final TabButton m_tabButtonAirdrop;
  private final TabButton m_tabButtonNoAds;

  /**
   * The free-airdrop tutorial path sends Character.ordinal() through m_callback, so reordering
   * these constants changes the value that callback receives.
   */
  public enum ShopType {
    Character,
    Airdrop,
    NoAds;
  }

  /**
   * Stacks the layers over the background, picks Airdrop as the starting tab and registers for
   * level changes. Every size is a fraction of m_imageBg through Utils.CVal, so m_imageBg must
   * exist before any cell is added.
   */
  public WindowShop () {
    // фон окна
    m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_panel"));
    m_imageBg.setScaling(Scaling.fit);

    // кнопка закрыть окно
    UiButton butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
    butClose.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        // While the airdrop tutorial message exists, closing is ignored; in this code only the
        // free airdrop button removes that message.
        if (m_panelAirdrop.m_tutorialMessage != null) return;
        m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click,
            new Variant(), new Variant());
      }
    });

    Table tableButtonClose = new Table();
    // The top padding of 91% of the background height pushes the close button down toward the
    // bottom edge of the window.
    tableButtonClose.add(butClose).grow()
        .padTop(Utils.CVal.percentHeight(0.91f, m_imageBg))
        .width(Utils.CVal.percentWidth(0.126f, m_imageBg))
        .height(Utils.CVal.percentHeight(0.073f, m_imageBg));

    // картинка заголовка
    m_imageIcon = new Image();
    m_imageIcon.setScaling(Scaling.fit);

    // надпись заголовка
    m_labelMessage = new UiLabel("", Const.textColor);
    m_labelMessage.setWrap(true, 0.2f);
    m_labelMessage.setAlignment(Align.left);

    m_tableMessage = new Table();
    // Empty table used as a left spacer, 2% of the background width, in front of the icon.
    m_tableMessage.add(new Table())
        .width(Utils.CVal.percentWidth(0.02f, m_imageBg));
    m_tableMessage.add(m_imageIcon).grow()
        .width(Utils.CVal.percentWidth(0.100f, m_imageBg))
        .height(Utils.CVal.percentHeight(0.049f, m_imageBg));
    m_tableMessage.add(m_labelMessage).grow()
        .width(Utils.CVal.percentWidth(0.8f, m_imageBg))
        .height(Utils.CVal.percentHeight(0.07f, m_imageBg));

    // листы с продуктами
    m_panelCharacter = new UiScrollPanel(ShopType.Character);
    m_panelAirdrop = new UiScrollPanel(ShopType.Airdrop);
    m_panelNoAds = new UiScrollPanel(ShopType.NoAds);

    m_tableContentHelper = new Table();
    // куда добавлять панель к окну
    Table cellScrollTable = new Table();
    // The top and bottom padding keep the content clear of the tab row at the top and the close
    // button at the bottom.
    cellScrollTable.add(m_tableContentHelper).grow()
        .padBottom(Utils.CVal.percentHeight(0.115f, m_imageBg))
        .padTop(Utils.CVal.percentHeight(0.105f, m_imageBg))
        .width(Utils.CVal.percentWidth(0.94f, m_imageBg))
        .height(Utils.CVal.percentHeight(0.775f, m_imageBg));

    // кнопки управления
    m_tabButtonCharacter = new TabButton(ShopType.Character);
    m_tabButtonAirdrop = new TabButton(ShopType.Airdrop);
    m_tabButtonNoAds = new TabButton(ShopType.NoAds);
    // This starting state matches setContent(Airdrop) below, with the airdrop tab as the selected
    // one.
    m_tabButtonCharacter.setDown(true);
    m_tabButtonAirdrop.setDown(false);
    m_tabButtonNoAds.setDown(true);
    // setContent uses m_tableMessage, the three panels and m_tableContentHelper, all created
    // above; calling it earlier would dereference null fields.
    setContent(ShopType.Airdrop);

    // обработка кнопок
    m_tabButtonCharacter.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        m_tabButtonAirdrop.setDown(true);
        m_tabButtonCharacter.setDown(false);
        m_tabButtonNoAds.setDown(true);
        setContent(ShopType.Character);
      }
    });
    m_tabButtonAirdrop.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        m_tabButtonCharacter.setDown(true);
        m_tabButtonAirdrop.setDown(false);
        m_tabButtonNoAds.setDown(true);
        setContent(ShopType.Airdrop);
      }
    });
    m_tabButtonNoAds.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        m_tabButtonCharacter.setDown(true);
        m_tabButtonAirdrop.setDown(true);
        m_tabButtonNoAds.setDown(false);
        setContent(ShopType.NoAds);
      }
    });

    Table tableButtonControl = new Table();
    Table tableButton = new Table();

    Vector2 imageRate = null;
    // imageRate is reused for each tab: the x and y fractions from Utils.sizeRate set that tab's
    // cell width and height, so each tab keeps its image's proportion to the background.
    imageRate = Utils.sizeRate(m_tabButtonCharacter.getImageBg(), m_imageBg);
    tableButton.add(m_tabButtonCharacter).grow()
        .width(Utils.CVal.percentWidth(imageRate.x, m_imageBg))
        .height(Utils.CVal.percentHeight(imageRate.y, m_imageBg));

    imageRate = Utils.sizeRate(m_tabButtonAirdrop.getImageBg(), m_imageBg);
    tableButton.add(m_tabButtonAirdrop).grow()
        .width(Utils.CVal.percentWidth(imageRate.x, m_imageBg))
        .height(Utils.CVal.percentHeight(imageRate.y, m_imageBg));

    imageRate = Utils.sizeRate(m_tabButtonNoAds.getImageBg(), m_imageBg);
    tableButton.add(m_tabButtonNoAds).grow()
        .width(Utils.CVal.percentWidth(imageRate.x, m_imageBg))
        .height(Utils.CVal.percentHeight(imageRate.y, m_imageBg));

    // A bottom padding of 89.6% of the background height keeps the tab row at the top of the
    // window; the row spans 90% of its width.
    tableButtonControl.add(tableButton).grow()
        .padBottom(Utils.CVal.percentHeight(0.896f, m_imageBg))
        .width(Utils.CVal.percentWidth(0.9f, m_imageBg));

    // Later Stack children are drawn over earlier ones, so m_imageBg, added first, stays
    // underneath the tabs, the close button and the content.
    Stack stack = new Stack();
    stack.add(m_imageBg);
    stack.add(tableButtonControl);
    stack.add(tableButtonClose);
    stack.add(cellScrollTable);

    add(stack).grow();
    // Sizes the window to the preferred size the stack reports, which follows from the background
    // image.
    setSize(getPrefWidth(), getPrefHeight());

    // Adds this window to Customization's change-level callback collection so that changeLevel is
    // invoked on it; this happens once per window instance.
    Customization.getChangeLevelCallback().add(this);
  }

  /**
   * Rebuilds the content area for one tab. clearChildren drops the previous panel, then the shared
   * header row, a 0.7% spacer and the chosen panel are added again, and the header's icon and text
   * are replaced. Panels are reused, never recreated, so switching tabs keeps their items' state.
   * An unknown type throws IllegalStateException after the header rows have already been added.
   */
  private void setContent(ShopType type) {
    m_tableContentHelper.clearChildren();
    m_tableContentHelper.add(m_tableMessage).grow()
        .height(Utils.CVal.percentHeight(0.071f, m_imageBg));
    m_tableContentHelper.row();
    m_tableContentHelper.add(new Table())
        .height(Utils.CVal.percentHeight(0.007f, m_imageBg));
    m_tableContentHelper.row();

    String textHeader = null;
    String iconName = null;

    switch (type) {
      case Character: {
        textHeader = TR.get(Customization.TRKey.StrShopHeader);
        m_tableContentHelper.add(m_panelCharacter).grow()
            .height(Utils.CVal.percentHeight(0.685f, m_imageBg));
        iconName = "ui_shop_icon_bell";
      } break;

      case Airdrop: {
        textHeader = TR.get(Customization.TRKey.StrShopAirdropsHeader);
        m_tableContentHelper.add(m_panelAirdrop).grow()
            .height(Utils.CVal.percentHeight(0.685f, m_imageBg));
        iconName = "ui_shop_icon_gift";
      } break;

      case NoAds: {
        textHeader = TR.get(Customization.TRKey.StrShopNoAdsHeader);
        m_tableContentHelper.add(m_panelNoAds).grow()
            .height(Utils.CVal.percentHeight(0.685f, m_imageBg));
        iconName = "ui_shop_icon_free_rv";
      } break;

      default: throw new IllegalStateException("Unexpected value: " + type);
    }

    // A new drawable is made on every call from the static_ui atlas region chosen for the tab.
    m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(iconName)));
    m_labelMessage.setText(textHeader);
  }

  /**
   * Selects a tab from outside code. It sets the same button states a click on that tab would set
   * and then rebuilds the content; like a tab click, it does not check the tutorial state.
   */
  public void show(ShopType type) {
    switch (type) {
      case Character: {
        m_tabButtonCharacter.setDown(false);
        m_tabButtonAirdrop.setDown(true);
        m_tabButtonNoAds.setDown(true);
      } break;

      case Airdrop: {
        m_tabButtonCharacter.setDown(true);
        m_tabButtonAirdrop.setDown(false);
        m_tabButtonNoAds.setDown(true);
      } break;

      case NoAds: {
        m_tabButtonCharacter.setDown(true);
        m_tabButtonAirdrop.setDown(true);
        m_tabButtonNoAds.setDown(false);
      } break;
    }

    setContent(type);
  }

  // Changing the games level
  @Override
  public void changeLevel() {
    // Images update
    for (UiScrollPanel.ItemAbstract item: m_panelCharacter.m_items) {
      // ScrollItem.update swaps the resource icon and CharacterItem.update refreshes the skill
      // text and icon; the starter pack Offer keeps ItemAbstract's empty update.
      item.update();
    }

    // The NoAds panel is not visited here, and NoAdsItem does not override update.
    for (UiScrollPanel.ItemAbstract item: m_panelAirdrop.m_items) {
      item.update();
    }
  }

  // Buying success
  public void setBought(Const.ShopType type) {
    // Character
    UiScrollPanel.ItemAbstract item = m_panelCharacter.m_mapItems.get(type);
    // Only character and NoAds items override setBought, so an airdrop type finds no item in
    // either map and nothing changes. A bought item shows the bought text, and later setPrice
    // calls no longer replace it.
    if (item != null) {
      item.setBought();
    }

    // NoAds
    UiScrollPanel.ItemAbstract itemNoAds = m_panelNoAds.m_mapItems.get(type);
    if (itemNoAds != null) {
      itemNoAds.setBought();
    }
  }

  // Passing prices
  public void setItemPrice(java.util.Map<String, String> mapItemPrice) {
    // mapItemPrice is keyed by billing item name, not by ShopType; setPrice converts each type
    // through Customization.ShopTypeToBilling. StarterPack, Airdrop_free and Airdrop_ad are not
    // listed, so their buttons keep the text set elsewhere.
    setPrice(m_panelAirdrop, Const.ShopType.Airdrop_1, mapItemPrice);
    setPrice(m_panelAirdrop, Const.ShopType.Airdrop_5, mapItemPrice);
    setPrice(m_panelAirdrop, Const.ShopType.Airdrop_12, mapItemPrice);
    setPrice(m_panelAirdrop, Const.ShopType.Airdrop_30, mapItemPrice);
    setPrice(m_panelAirdrop, Const.ShopType.Airdrop_75, mapItemPrice);
    setPrice(m_panelAirdrop, Const.ShopType.Airdrop_200, mapItemPrice);

    setPrice(m_panelCharacter, Const.ShopType.Character_1, mapItemPrice);
    setPrice(m_panelCharacter, Const.ShopType.Character_2, mapItemPrice);
    setPrice(m_panelCharacter, Const.ShopType.Character_3, mapItemPrice);
    setPrice(m_panelCharacter, Const.ShopType.Character_4, mapItemPrice);

    setPrice(m_panelNoAds, Const.ShopType.RvPlane, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvCow, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvX2Speed, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvExtraWorker, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvInvite, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvSkill, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvAirdrop, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvRoulette, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.Rv5Invite, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvFastProduction, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvFastBuild, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvCapacityStorage, mapItemPrice);
    setPrice(m_panelNoAds, Const.ShopType.RvFullStorage, mapItemPrice);
  }

  /**
   * A type with no price in the map, or one missing from the panel, is skipped and its button text
   * stays as it was ("---" until it is first priced). When the item is found it also stores the
   * billing name, which switches its click handler from the rule for unpriced items to the
   * Paid-only rule.
   */
  private void setPrice(UiScrollPanel panel, Const.ShopType type, java.util.Map<String, String> mapItemPrice) {
    String itemName = Customization.ShopTypeToBilling.get(type);
    String price = mapItemPrice.get(itemName);
    if (price != null) {
      UiScrollPanel.ItemAbstract item = panel.m_mapItems.get(type);
      if (item != null) {
        item.setPrice(price, itemName);
      }
    }
  }

  // Offer appears/disappears or time changes
  public void setOffer(boolean flagVisible, String timer) {
    // Each panel built its own Offer for StarterPack, so all three are updated together, and every
    // panel constructor puts StarterPack into its map. Visibility changes are measured before
    // setContent because sizeChanged skips invisible items, so only a panel whose offer flips
    // between hidden and shown is laid out again. For example, with all offers hidden and
    // flagVisible true, all three flags are true and all three panels rebuild. A timer change on
    // its own does not trigger a relayout.
    UiScrollPanel.ItemAbstract itemAirdrop = m_panelAirdrop.m_mapItems.get(Const.ShopType.StarterPack);
    UiScrollPanel.ItemAbstract itemCharacter = m_panelCharacter.m_mapItems.get(Const.ShopType.StarterPack);
    UiScrollPanel.ItemAbstract itemNoAds = m_panelNoAds.m_mapItems.get(Const.ShopType.StarterPack);
    boolean changeAirdrop = itemAirdrop.isVisible() != flagVisible;
    boolean changeCharacter = itemCharacter.isVisible() != flagVisible;
    boolean changeNoAds = itemNoAds.isVisible() != flagVisible;
    itemAirdrop.setContent(flagVisible, timer);
    itemCharacter.setContent(flagVisible, timer);
    itemNoAds.setContent(flagVisible, timer);
    if (changeAirdrop) m_panelAirdrop.sizeChanged();
    if (changeCharacter) m_panelCharacter.sizeChanged();
    if (changeNoAds) m_panelNoAds.sizeChanged();
  }

  /**
   * Looks only in the airdrop panel, so other types are ignored. A null text is replaced with
   * TR.get of StrFree or StrGet for the two non-paid airdrops; for any other type it stays null
   * and is passed on as is.
   */
  public void setButType(Const.ShopType type, UiShopButton.Type buttonType, String text) {
    UiScrollPanel.ItemAbstract item = m_panelAirdrop.m_mapItems.get(type);
    if (item != null) {
      if (text == null) {
        switch(type) {
          case Airdrop_free: { text = TR.get(Customization.TRKey.StrFree); } break;
          case Airdrop_ad: { text = TR.get(Customization.TRKey.StrGet); } break;
        }
      }
      item.setType(buttonType, text);
    }
  }

  /**
   * The tutorial message is attached to the airdrop panel whichever tab is currently active.
   */
  public void showMessage(int messageId, String message) {
    m_panelAirdrop.showMessage(messageId, message);
  }

  // Scrollable panels with buttons
  public class UiScrollPanel extends ScrollPane {

    // Items table and the tutorial layer above it
    private final Table m_mainTable;
    /**
     * Layered over m_mainTable in the same Stack. It holds only the tutorial message, which
     * calcPosMessage positions through cell padding.
     */
    private final Table m_tutorialTable;
    /**
     * Null while no message exists. Handlers across WindowShop read this field on the airdrop
     * panel to block input, and the free airdrop button sets it back to null.
     */
    private UiTutorialMessage m_tutorialMessage;

    /**
     * Rebuilds the item grid on every size change because item sizes are fractions of the current
     * width. The starter pack gets its own row at 96% of the width, and the other items fill a
     * two-column nested table at 45% each. The null check covers calls that arrive before the
     * constructor body has created m_mainTable.
     */
    @Override
    protected void sizeChanged() {
      super.sizeChanged();
      if (m_mainTable != null) {
        // With width 500, regular items are 225 wide and 225 * getRate() tall, the starter pack is
        // 480 wide, and padY, the gap between item rows, is 10.
        float width = getWidth();
        float padX = width * 0.02f;
        float padY = padX;
        m_mainTable.clearChildren();
        Table table = new Table();
        int col = 1;
        for (ItemAbstract item: m_items) {
          boolean flagStart = item.getType() == Const.ShopType.StarterPack;
          // A hidden item gets no cell and does not advance col, so the next visible item fills
          // the gap in the two-column order.
          if (!item.isVisible()) continue;
          float itemWidth = width * (flagStart ? 0.96f : 0.45f);
          float height = item.getRate() * itemWidth;
          if (flagStart) {
            m_mainTable.add(item).top().growX().height(height).width(itemWidth);
          } else {
            table.add(item).top().grow().height(height).width(itemWidth);
            // col counts visible regular items starting from 1, so a spacer row follows the 2nd,
            // 4th, 6th item and so on.
            if (col % 2 == 0) {
              table.row();
              table.add(new Table()).height(padY);
              table.row();
            }
            col++;
          }
        }
        // The starter pack row, if visible, comes first, then a spacer of padY, then the
        // two-column table; when the starter pack is hidden, the spacer still leads.
        m_mainTable.row();
        m_mainTable.add(new Table()).height(padY);
        m_mainTable.row();
        m_mainTable.add(table).grow().top();
        // The message is positioned against the free airdrop item, whose coordinates change after
        // this rebuild.
        if (m_tutorialMessage != null) calcPosMessage();
      }
    }

    /**
     * Positions the tutorial message against the free airdrop item. layout() runs first so that
     * item.getY() reflects the rebuilt table. Sizes come from the airdrop panel: for an 800 high,
     * 500 wide panel, height is 800 * 0.137 * 1.6129 ≈ 176.8 and width is 500 * 0.376 * 1.0745 ≈
     * 202. With bottom alignment, the padding puts the message's top edge at item.getY() plus 2%
     * of the item's height. This needs Airdrop_free in m_mapItems, which only the airdrop panel's
     * item list contains.
     */
    private void calcPosMessage() {
      if (m_tutorialMessage == null) return;
      layout(); // Need correct calculate a position
      ItemAbstract item = m_mapItems.get(Const.ShopType.Airdrop_free);
      float padBottomY = item.getY();
      float height = m_panelAirdrop.getHeight() * 0.137f * 1.6129f;
      float width = m_panelAirdrop.getWidth() * 0.376f * 1.0745f;
      m_tutorialMessage.setSize(width, height);
      m_tutorialTable.getCell(m_tutorialMessage)
              .width(width).height(height)
              .padBottom(padBottomY - height + item.getHeight() * 0.02f)
              .padRight(m_panelAirdrop.getWidth() * 0.5f);
    }

    /**
     * Creates the message and its cell on the first call only; later calls reuse them.
     * setScrollPercentY(0) followed by updateVisualScroll moves the pane to the top at once rather
     * than animating, and the position is computed after layout() so that it uses settled
     * coordinates.
     */
    public void showMessage(int messageId, String message) {
      if (m_tutorialMessage == null) {
        m_tutorialMessage = new UiTutorialMessage();
        m_tutorialTable.add(m_tutorialMessage)
                .grow()
                .bottom();
      }
      layout(); // Need correct calculate a position
      setScrollPercentY(0);
      updateVisualScroll();
      calcPosMessage();
      m_tutorialMessage.setMessage(messageId, message, true);
    }

    /**
     * super(null) starts the pane with no content, and a Stack of the items table and the tutorial
     * table is then set as its actor. Items are created for the given tab, each list starting with
     * its own Offer for StarterPack, and stored both in m_items for layout order and in m_mapItems
     * for lookup by type. A repeated type would leave two list entries but only one map entry.
     */
    public UiScrollPanel(ShopType type) {
      super(null);
      Stack stack = new Stack();
      m_mainTable = new Table();
      stack.add(m_mainTable);
      m_tutorialTable = new Table();
      stack.add(m_tutorialTable);
      m_tutorialMessage = null;
      setActor(stack);
      setFlickScroll(true);
      // Pointer movement within 15 units of the touch point counts as a tap rather than a flick,
      // so the item buttons can still receive clicks.
      setFlickScrollTapSquareSize(15);

      m_mapItems = new HashMap<>();
      m_items = new ArrayList<>();
      ItemAbstract[] array = null;
      Offer offer = new Offer(Const.ShopType.StarterPack);

      switch (type) {
        case Airdrop: {
          array = new ItemAbstract[] {
              offer,
              new ScrollItem(Const.ShopType.Airdrop_free),
              new ScrollItem(Const.ShopType.Airdrop_ad),
              new ScrollItem(Const.ShopType.Airdrop_1),
              new ScrollItem(Const.ShopType.Airdrop_5),
              new ScrollItem(Const.ShopType.Airdrop_12),
              new ScrollItem(Const.ShopType.Airdrop_30),
              new ScrollItem(Const.ShopType.Airdrop_75),
              new ScrollItem(Const.ShopType.Airdrop_200),
          };
        } break;
        case Character: {
          array = new ItemAbstract[] {
              offer,
              new CharacterItem(Const.ShopType.Character_1),
              new CharacterItem(Const.ShopType.Character_2),
              new CharacterItem(Const.ShopType.Character_3),
              new CharacterItem(Const.ShopType.Character_4),
          };
        } break;
        case NoAds: {
          array = new ItemAbstract[] {
              offer,
              new NoAdsItem(Const.ShopType.RvPlane),
              new NoAdsItem(Const.ShopType.RvCow),
              new NoAdsItem(Const.ShopType.RvX2Speed),
              new NoAdsItem(Const.ShopType.RvExtraWorker),
              new NoAdsItem(Const.ShopType.RvInvite),
              new NoAdsItem(Const.ShopType.RvSkill),
              new NoAdsItem(Const.ShopType.RvAirdrop),
              new NoAdsItem(Const.ShopType.RvRoulette),
              new NoAdsItem(Const.ShopType.Rv5Invite),
              new NoAdsItem(Const.ShopType.RvFastProduction),
              new NoAdsItem(Const.ShopType.RvFastBuild),
              new NoAdsItem(Const.ShopType.RvCapacityStorage),
              new NoAdsItem(Const.ShopType.RvFullStorage),
          };
        } break;
        default: throw new IllegalStateException("Unexpected value: " + type);
      }

      for (ItemAbstract item: array) {
        m_mapItems.put(item.getType(), item);
        m_items.add(item);
      }
    }

    // base shop item
    abstract public class ItemAbstract extends Stack {
      /**
       * Height-to-width ratio that each subclass sets from its background; sizeChanged multiplies
       * the cell width by it.
       */
      protected float m_rate;
      protected ItemAbstract m_this;
      protected Const.ShopType m_itemType;
      /**
       * Set only by the setBought overrides; the setPrice overrides in NoAdsItem and CharacterItem
       * check it so that a price does not replace the bought text.
       */
      protected boolean m_flagBought;

      public ItemAbstract(Const.ShopType type) {
        super();
        m_this = this;
        m_itemType = type;
        m_flagBought = false;
      }
      /**
       * These empty defaults let WindowShop call any of these methods on any item; each subclass
       * overrides only the ones it uses.
       */
      public void setType(UiShopButton.Type type, String text) {}
      public void setPrice(String price, String billingItemName) {}
      public void setContent(boolean flagVisible, String timer) {}
      public void setBought() {}
      public float getRate() { return m_rate; }
      public Const.ShopType getType() { return m_itemType; }
      public void update() {}
    }

    // shop starter pack
    public class Offer extends ItemAbstract {
      /**
       * The timer image and label are hidden together when setContent receives a null timer.
       */
      private final Image m_imageTimer;
      private final UiLabel m_labelTimer;

      public Offer(Const.ShopType type) {
        super(type);

        m_imageTimer = new Image(Customization.getAtlas("static_ui").findRegion("ui_shop_offer_starter_pack_timer"));
        m_imageTimer.setScaling(Scaling.fit);
        TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion("ui_shop_offer_starter_pack");
        // The placeholder is the banner region plus 35% of the timer's height, so the timer badge
        // hangs partly below the banner. For a 400 x 200 region and a timer 60 high, the
        // placeholder is 400 x 221 and m_rate becomes 221 / 400 = 0.5525.
        UiEmptyImage emptyImage = new UiEmptyImage(textureRegion.getRegionWidth(), textureRegion.getRegionHeight()+m_imageTimer.getPrefHeight()*0.35f, Scaling.fit);
        m_rate = emptyImage.getPrefHeight()/emptyImage.getPrefWidth();

        Image imageBg = new Image(textureRegion);
        imageBg.setAlign(Align.top);
        imageBg.setScaling(Scaling.fit);
        // hBg is the banner's share of the placeholder height; the title cell uses it as its
        // height so the title stays within the banner.
        float hBg = imageBg.getPrefHeight()/emptyImage.getPrefHeight();
        Vector2 v = Utils.sizeRate(m_imageTimer, emptyImage);

        Table tableTimer = new Table();
        // The timer image and the timer label share a 48% left padding and the same size, so the
        // text sits over the badge.
        tableTimer.add(m_imageTimer).grow().bottom().padLeft(Utils.CVal.percentWidth(0.48f, emptyImage))
            .width(Utils.CVal.percentWidth(v.x, emptyImage))
            .height(Utils.CVal.percentHeight(v.y, emptyImage));

        m_labelTimer = new UiLabel("", Const.textColor);
        m_labelTimer.setWrap(false, 0.37f);

        Table tableTimerLabel = new Table();
        tableTimerLabel.add(m_labelTimer).grow().bottom().padLeft(Utils.CVal.percentWidth(0.48f, emptyImage))
            .width(Utils.CVal.percentWidth(v.x, emptyImage))
            .height(Utils.CVal.percentHeight(v.y, emptyImage));

        UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrStarterPack), Const.textTitleColor);
        labelTitle.setWrap(false, 0.35f);
        Table tableTitle = new Table().top();
        tableTitle.add(labelTitle).grow().top().padRight(Utils.CVal.percentWidth(0.65f, emptyImage))
            .width(Utils.CVal.percentWidth(0.34f, emptyImage))
            .height(Utils.CVal.percentHeight(hBg, emptyImage));

        // emptyImage is added first, so the Stack's preferred size is the placeholder's and every
        // later child is drawn above it.
        add(emptyImage);
        add(imageBg);
        add(tableTimer);
        add(tableTimerLabel);
        add(tableTitle);

        addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // An offer's type is StarterPack, so this handler returns whenever the tutorial
            // message exists.
            if (m_panelAirdrop.m_tutorialMessage != null) {
              if (m_itemType != Const.ShopType.Airdrop_free) return;
            }
            m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(1), new Variant());
          }
        });
        // Starts hidden; sizeChanged skips it until setOffer makes it visible.
        setVisible(false);
      }

      /**
       * The timer parts follow timer != null and the whole item follows flagVisible, so an offer
       * can be shown without a timer.
       */
      public void setContent(boolean flagVisible, String timer) {
        m_labelTimer.setVisible(timer != null);
        m_imageTimer.setVisible(timer != null);
        if (timer != null) {
          m_labelTimer.setText(timer);
        }
        setVisible(flagVisible);
      }
    }

    // ScrollItem
    public class ScrollItem extends ItemAbstract {

      /**
       * Billing name received through setPrice. It is null until the item is priced, and that
       * decides which buy rule the click handler applies.
       */
      private String m_itemName;

      private final UiLabel m_labelTitle;

      private final UiResView m_resView;

      private final UiShopButton m_butAction;

      /**
       * Values start as those for the paid airdrop packs, and the switch overrides them per type.
       * The free and ad airdrops use the small background, a smaller top padding, a raised
       * resource badge and a non-paid button with fixed text, while the paid packs add a profit
       * overlay. Any type outside the airdrop set throws IllegalStateException.
       */
      public ScrollItem(Const.ShopType type) {
        super(type);
        String bgName = "ui_shop_item_bg";
        String iconName = null;
        String titleText = null;
        float hPad = 0.136f;
        String overlayText = null;
        String buttonText = "---";
        UiShopButton.Type buttonType = UiShopButton.Type.Paid;
        float hImage = 0.28f;
        float hTilte = 0.076f;
        float iOff = 0.024f;
        // Paid packs show Const.AirdropPaidResCount; the free and ad items replace it with their
        // own constants.
        String resText = "" + Const.AirdropPaidResCount;
        m_itemName = null;
        switch (m_itemType) {
          case Airdrop_free: {
            iconName = "ui_cargo_free";
            titleText = TR.get(Customization.TRKey.StrAirdrops1);
            bgName = "ui_shop_item_bg_small";
            hPad = 0.03f;
            hImage = 0.417f;
            resText = ""+Const.AirdropFreeResCount;
            buttonText = TR.get(Customization.TRKey.StrFree);
            buttonType = UiShopButton.Type.Text;
            iOff = 0.2f;
            // The title height fraction is scaled so that the title keeps the size it would have
            // on the large background.
            hTilte = caltTitleHeight(hTilte, "ui_shop_item_bg_small", "ui_shop_item_bg");
          } break;
          case Airdrop_ad: {
            iconName = "ui_cargo_ad";
            titleText = TR.get(Customization.TRKey.StrAirdrops1);
            bgName = "ui_shop_item_bg_small";
            hPad = 0.03f;
            hImage = 0.417f;
            resText = ""+Const.AirdropRewardResCount;
            buttonText = TR.get(Customization.TRKey.StrGet);
            buttonType = UiShopButton.Type.Reward;
            iOff = 0.25f;
            hTilte = caltTitleHeight(hTilte, "ui_shop_item_bg_small", "ui_shop_item_bg");
          } break;
          case Airdrop_1: {
            iconName = "ui_cargo1_shop";
            titleText = TR.get(Customization.TRKey.StrAirdrops1);
           } break;
          case Airdrop_5: {
            iconName = "ui_cargo5";
            titleText = TR.get(Customization.TRKey.StrAirdrops5);
            overlayText = "40%\n" + TR.get(Customization.TRKey.StrProfit);
          } break;
          case Airdrop_12: {
            iconName = "ui_cargo12";
            titleText = TR.get(Customization.TRKey.StrAirdrops12);
            overlayText = "58%\n" + TR.get(Customization.TRKey.StrProfit);
          } break;
          case Airdrop_30: {
            iconName = "ui_cargo30";
            titleText = TR.get(Customization.TRKey.StrAirdrops30);
            overlayText = "70%\n" + TR.get(Customization.TRKey.StrProfit);
          } break;
          case Airdrop_75: {
            iconName = "ui_cargo75";
            titleText = TR.get(Customization.TRKey.StrAirdrops75);
            overlayText = "80%\n" + TR.get(Customization.TRKey.StrProfit);
          } break;
          case Airdrop_200: {
            iconName = "ui_cargo200";
            titleText = TR.get(Customization.TRKey.StrAirdrops200);
            overlayText = "87%\n" + TR.get(Customization.TRKey.StrProfit);
          } break;
          default: throw new IllegalStateException("Unexpected value: " + m_itemType);
        }

        TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion(bgName);
        // The cast happens before the division so the ratio is not an integer division: a 300 x
        // 450 region gives 1.5, not 1.
        m_rate = (float)textureRegion.getRegionHeight() / textureRegion.getRegionWidth();
        Image imageBg = new Image(textureRegion);
        imageBg.setScaling(Scaling.fit);

        m_labelTitle = new UiLabel(titleText, Const.textColor);
        m_labelTitle.setWrap(m_labelTitle.getWrap(), 0.7f);
        m_labelTitle.setAlignment(Align.topLeft);
        Table tableTitle = new Table();
        tableTitle.add(m_labelTitle).grow().left().top()
            .padLeft(Utils.CVal.percentWidth(0.13f, imageBg))
            .height(Utils.CVal.percentHeight(hTilte, imageBg))
            .padRight(Utils.CVal.percentWidth(0.04f, imageBg))
            .padTop(Utils.CVal.percentHeight(hPad, imageBg));

        Image imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(iconName));
        imageIcon.setScaling(Scaling.fit);
        // rate is reused for the icon, the overlay, the resource badge and the button, each time
        // as that child's size relative to imageBg.
        Vector2 rate = Utils.sizeRate(imageIcon, imageBg);
        Table tableIcon = new Table();
        tableIcon.add(imageIcon).grow().padBottom(Utils.CVal.percentHeight(iOff, imageBg))
            .width(Utils.CVal.percentWidth(rate.x, imageBg))
            .height(Utils.CVal.percentHeight(rate.y, imageBg));

        Table stackOverlay = null;

        if (overlayText != null) {
          UiProfit profit = new UiProfit(overlayText);
          rate = Utils.sizeRate(profit.getImageBg(), imageBg);
          Table tableProfit = new Table();
          tableProfit.add(profit).grow().top().right()
            .width(Utils.CVal.percentWidth(rate.x, imageBg))
            .height(Utils.CVal.percentHeight(rate.y, imageBg));
          stackOverlay = tableProfit;
        }

        m_resView = new UiResView(resText);
        rate = Utils.sizeRate(m_resView.getImageBg(), imageBg);
        Table tableRes = new Table();
        tableRes.add(m_resView).grow().bottom().left()
            .padLeft(Utils.CVal.percentWidth(0.06f, imageBg))
            .padBottom(Utils.CVal.percentHeight(hImage, imageBg))
            .width(Utils.CVal.percentWidth(rate.x, imageBg))
            .height(Utils.CVal.percentHeight(rate.y, imageBg));

        m_butAction = new UiShopButton(buttonText, Const.textTitleColor);
        m_butAction.setType(buttonType);
        m_butAction.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // During the tutorial only the free airdrop button acts. It removes the message, fires
            // the close-window action and then EShopWindow with Character's ordinal, and then
            // falls through to the buy check below.
            if (m_panelAirdrop.m_tutorialMessage != null) {
              if (m_itemType != Const.ShopType.Airdrop_free) return;
              m_panelAirdrop.m_tutorialTable.clearChildren();
              m_panelAirdrop.m_tutorialMessage = null;
              m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
              m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(ShopType.Character.ordinal()), new Variant());
            }
            // && binds tighter than ||. Before a price arrives, any button that is not TextLock
            // buys with a null name, and the free and ad airdrops are never priced; once an item
            // is priced, only a Paid button buys. For Airdrop_free, whose button type is Text,
            // buyItem(null, Airdrop_free) runs.
            if (m_itemName == null && m_butAction.getType() != UiShopButton.Type.TextLock ||
                m_itemName  != null && m_butAction.getType() == UiShopButton.Type.Paid) {
              Customization.get().getGameMenu().buyItem(m_itemName, m_itemType);
            }
          }
        });
        rate = Utils.sizeRate(m_butAction.getImageBg(), imageBg);
        Table tableBuyBut = new Table();
        tableBuyBut.add(m_butAction).grow().bottom()
            .width(Utils.CVal.percentWidth(rate.x, imageBg))
            .height(Utils.CVal.percentHeight(rate.y, imageBg));

        // Draw order is background, icon, button, title, the optional profit badge, and finally
        // the resource badge on top.
        add(imageBg);
        add(tableIcon);
        add(tableBuyBut);
        add(tableTitle);
        if (stackOverlay != null) add(stackOverlay);
        add(tableRes);
      }

      /**
       * Swaps the resource badge image to the ui_resurces region for
       * Customization.getDefaultRes(); the count label stays as it was built.
       */
      public void update() {
        m_resView.getImageBg().setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").
            findRegion("ui_resurces"+Customization.getDefaultRes())));
      }

      /**
       * Divides the base fraction by the small-to-large height ratio from Utils.sizeRate. If that
       * y is 0.5, the factor is 2 and 0.076 becomes 0.152, which is the same absolute height on a
       * background half as tall.
       */
      private float caltTitleHeight(float baseHeight, String smallBg, String largeBg) {
        TextureRegion imageRegionSmall = Customization.getAtlas("static_ui").findRegion(smallBg);
        TextureRegion imageRegionLarge = Customization.getAtlas("static_ui").findRegion(largeBg);
        Vector2 rate = Utils.sizeRate(imageRegionSmall, imageRegionLarge);
        float factor = 1/rate.y;
        return baseHeight * factor;
      }

      @Override
      public void setType(UiShopButton.Type type, String text) {
        // setButType reaches this method to change the button state and text of the free and ad
        // airdrop items.
        m_butAction.setType(type);
        m_butAction.setText(text);
      }

      @Override
      public void setPrice(String price, String billingItemName) {
        // Unlike the NoAds and character items, this method has no bought check and always shows
        // the price.
        m_butAction.setText(price);
        m_itemName = billingItemName;
      }
    }

    // NoAds Item
    public class NoAdsItem extends ItemAbstract {
      private final UiLabel m_labelTitle;
      private final UiShopButton m_butAction;
      /**
       * Null until setPrice stores it; the click handler will not buy without it.
       */
      private String m_itemName;

      /**
       * Every type uses the same reward background, and only the icon and title differ. Types not
       * listed throw IllegalStateException.
       */
      public NoAdsItem(Const.ShopType type) {
        super(type);
        m_itemName = null;
        String bgName = "ui_shop_item_bg_rv";
        String iconName = null;
        String titleText = null;
        switch (m_itemType) {
          case RvPlane: {
            iconName = "ui_shop_icon_reward_plane";
            titleText = TR.get(Customization.TRKey.StrNoAdsPlane);
          } break;
          case RvCow: {
            iconName = "ui_shop_icon_reward_cow";
            titleText = TR.get(Customization.TRKey.StrNoAdsCow);
          } break;
          case RvExtraWorker: {
            iconName = "ui_shop_icon_reward_long invite";
            titleText = TR.get(Customization.TRKey.StrNoAdsExtraWorker);
          } break;
          case RvX2Speed: {
            iconName = "ui_button_speed";
            titleText = TR.get(Customization.TRKey.StrNoAdsX2Speed);
          } break;
          case RvInvite: {
            iconName = "ui_button_invite";
            titleText = TR.get(Customization.TRKey.StrNoAdsInvite);
          } break;
          case RvSkill: {
            iconName = "ui_shop_icon_reward_upgrade";
            titleText = TR.get(Customization.TRKey.StrNoAdsSkill);
          } break;
          case RvAirdrop: {
            iconName = "ui_shop_icon_reward_free_airdrop";
            titleText = TR.get(Customization.TRKey.StrNoAdsAirdrop);
          } break;
          case RvRoulette: {
            iconName = "ui_shop_icon_reward_free_roulette";
            titleText = TR.get(Customization.TRKey.StrNoAdsRoulette);
          } break;
          case Rv5Invite: {
            iconName = "ui_button_reword5";
            titleText = TR.get(Customization.TRKey.StrNoAds5Invite);
          } break;
          case RvFastProduction: {
            iconName = "ui_button_reword3";
            titleText = TR.get(Customization.TRKey.StrNoAdsFastProduction);
          } break;
          case RvFastBuild: {
            iconName = "ui_button_reword4";
            titleText = TR.get(Customization.TRKey.StrNoAdsFastBuild);
          } break;
          case RvCapacityStorage: {
            iconName = "ui_button_reword2";
            titleText = TR.get(Customization.TRKey.StrNoAdsCapacityStorage);
          } break;
          case RvFullStorage: {
            iconName = "ui_button_reword1";
            titleText = TR.get(Customization.TRKey.StrNoAdsFullStorage);
          } break;
          default: throw new IllegalStateException("Unexpected value: " + m_itemType);
        }

        TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion(bgName);
        m_rate = (float)textureRegion.getRegionHeight() / textureRegion.getRegionWidth();
        Image imageBg = new Image(textureRegion);
        imageBg.setScaling(Scaling.fit);

        m_labelTitle = new UiLabel(titleText, Const.textColor);
        m_labelTitle.setWrap(false, 0.6f);
        m_labelTitle.setFontAutoSize(true);
        m_labelTitle.setAlignment(Align.left);
        Table tableTitle = new Table();
        tableTitle.add(m_labelTitle).grow().left().top()
            .padTop(Utils.CVal.percentHeight(0.05f, imageBg))
            .padLeft(Utils.CVal.percentWidth(0.07f, imageBg))
            .height(Utils.CVal.percentHeight(0.1f, imageBg))
            .padRight(Utils.CVal.percentWidth(0.07f, imageBg));

        Image imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(iconName));
        imageIcon.setScaling(Scaling.fit);
        Vector2 rate = Utils.sizeRate(imageIcon, imageBg);
        Table tableIcon = new Table();
        tableIcon.add(imageIcon).grow().padBottom(Utils.CVal.percentHeight(0.19f, imageBg))
            .width(Utils.CVal.percentWidth(rate.x, imageBg))
            .height(Utils.CVal.percentHeight(rate.y, imageBg));

        m_butAction = new UiShopButton("---", Const.textTitleColor);
        m_butAction.setType(UiShopButton.Type.Paid);
        m_butAction.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // Blocked entirely while the tutorial message exists; otherwise it buys only when a
            // billing name is known and the button is Paid.
            if (m_panelAirdrop.m_tutorialMessage != null) return;
            if (m_itemName != null &&
                m_butAction.getType() == UiShopButton.Type.Paid) {
              Customization.get().getGameMenu().buyItem(m_itemName, m_itemType);
            }
          }
        });
        rate = Utils.sizeRate(m_butAction.getImageBg(), imageBg);
        Table tableBuyBut = new Table();
        tableBuyBut.add(m_butAction).grow().bottom()
            .width(Utils.CVal.percentWidth(rate.x, imageBg))
            .height(Utils.CVal.percentHeight(rate.y, imageBg));

        add(imageBg);
        add(tableIcon);
        add(tableBuyBut);
        add(tableTitle);
      }

      /**
       * Only the text is protected after a purchase; the billing name is still stored.
       */
      public void setPrice(String price, String billingItemName) {
        if (!m_flagBought) m_butAction.setText(price);
        m_itemName = billingItemName;
      }

      /**
       * Sets the flag so that later setPrice calls leave the bought text in place.
       */
      public void setBought() {
        m_flagBought = true;
        m_butAction.setText(TR.get(Customization.TRKey.StrBought));
      }

      @Override
      public void setType(UiShopButton.Type type, String text) {
        m_butAction.setType(type);
        m_butAction.setText(text);
      }
    }

    // Character Item
    public class CharacterItem extends ItemAbstract {
      /**
       * Unit data looked up from the shop type; update reads its skill description again.
       */
      private final Const.UnitInfo m_unitInfo;
      private final UiLabel m_labelTitle;
      private String m_itemName;
      /**
       * Rotating effect layer; draw turns it on every frame.
       */
      private final Image m_imageEffect;

      private final UiLabel m_labelSkill;
      private final Image m_iconSkill;

      private final UiShopButton m_butAction;

      /**
       * Customization.ShopTypeToVariant turns the shop type into a unit type for Const.units. Only
       * Legends and Epic units are accepted and any other type throws. The two cases differ only
       * in texture names and the rarity text.
       */
      public CharacterItem(Const.ShopType type) {
        super(type);

        // Get an unit information
        int unitType = Customization.ShopTypeToVariant.get(type);
        m_unitInfo = Const.units.getInfo(unitType);

        String bgName = "ui_bg_legendary";
        String bgUnitName = null;
        String bgEffectName = null;
        String effectName = null;
        String rarity = null;
        m_itemName = null;
        UiShopButton.Type buttonType = UiShopButton.Type.Paid;

        switch (m_unitInfo.type) {
          case Legends: {
            rarity = TR.get(Customization.TRKey.StrLegendary);
            bgName = "ui_bg_legendary";
            bgUnitName = "ui_bg_character_legendary";
            bgEffectName = "ui_effect_legendary";
            effectName = m_unitInfo.icon;
          } break;
          case Epic: {
            rarity = TR.get(Customization.TRKey.StrEpic);
            bgName = "ui_bg_epic";
            bgUnitName = "ui_bg_character_epic";
            bgEffectName = "ui_effect_epic";
            effectName = m_unitInfo.icon;
          } break;
          default: throw new IllegalStateException("Unexpected value: " + m_unitInfo.type);
        }

        TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion(bgName);
        m_rate = (float)textureRegion.getRegionHeight() / textureRegion.getRegionWidth();
        // emptyImage gives the Stack the background's preferred size and is the reference for
        // every fraction below.
        UiEmptyImage emptyImage = new UiEmptyImage(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), Scaling.fit);

        Image imageBg = new Image(textureRegion);
        imageBg.setScaling(Scaling.fit);

        m_labelTitle = new UiLabel(TR.get(m_unitInfo.strName), Const.textColor);
        m_labelTitle.setWrap(m_labelTitle.getWrap(), 0.6f);
        m_labelTitle.setAlignment(Align.left | Align.top);
        Table tableTitle = new Table();
        tableTitle.add(m_labelTitle).grow().left().top()
            .padLeft(Utils.CVal.percentWidth(0.13f, emptyImage))
            .height(Utils.CVal.percentHeight(0.076f, emptyImage))
            .padRight(Utils.CVal.percentWidth(0.04f, emptyImage))
            .padTop(Utils.CVal.percentHeight(0.11f, emptyImage));

        UiLabel labelRarity = new UiLabel(rarity, Const.textColor);
        labelRarity.setWrap(labelRarity.getWrap(), 0.32f);
        Table tableRarity = new Table();
        tableRarity.add(labelRarity).grow().top()
            .width(Utils.CVal.percentWidth(0.469f, emptyImage))
            .height(Utils.CVal.percentHeight(0.09f, emptyImage))
            .padLeft(Utils.CVal.percentWidth(0.27f, emptyImage));

        Image imageBgUnit = new Image(Customization.getAtlas("static_ui").findRegion(bgUnitName));
        imageBgUnit.setScaling(Scaling.fit);
        m_imageEffect = new Image(Customization.getAtlas("static_ui").findRegion(bgEffectName));
        m_imageEffect.setScaling(Scaling.fit);

        // This image shows m_unitInfo.icon and sits in tableIcon, while m_imageEffect is the
        // rotating layer behind it.
        Image imageEffect = new Image(Customization.getAtlas("static_ui").findRegion(effectName));
        imageEffect.setScaling(Scaling.fit);

        Vector2 bgUnit = Utils.sizeRate(imageBgUnit, emptyImage);
        Vector2 effect = Utils.sizeRate(m_imageEffect, emptyImage);
        Vector2 unit = Utils.sizeRate(imageEffect, emptyImage);

        // Center image
        float offEff = (bgUnit.y - effect.y) * 0.5f + 0.193f; // top + center
        // Each image is centred vertically inside the unit background, which starts 19.3% down.
        // With bgUnit.y 0.4 and effect.y 0.3, offEff is (0.4 - 0.3) * 0.5 + 0.193 = 0.243.
        float offUnit = (bgUnit.y - unit.y) * 0.5f + 0.193f; // top + center

        Table tableBgUnit = new Table();
        Table tableEffect = new Table();
        Table tableIcon = new Table();

        tableBgUnit.add(imageBgUnit).grow().top().padTop(Utils.CVal.percentHeight(0.193f, emptyImage))
            .width(Utils.CVal.percentWidth(bgUnit.x, emptyImage))
            .height(Utils.CVal.percentHeight(bgUnit.y, emptyImage));
        tableEffect.add(m_imageEffect).grow().top().padTop(Utils.CVal.percentHeight(offEff, emptyImage))
            .width(Utils.CVal.percentWidth(effect.x, emptyImage))
            .height(Utils.CVal.percentHeight(effect.y, emptyImage));
        tableIcon.add(imageEffect).grow().top().padTop(Utils.CVal.percentHeight(offUnit, emptyImage))
            .width(Utils.CVal.percentWidth(unit.x, emptyImage))
            .height(Utils.CVal.percentHeight(unit.y, emptyImage));

        // As the uses below show, fst is the skill text and snd is the atlas region name for its
        // icon.
        Utils.Pair<String, String> skill = m_unitInfo.getSkillDescr();
        m_labelSkill = new UiLabel(skill.fst, Const.textColor);
        m_labelSkill.setWrap(true, 0.2f);
        m_labelSkill.setAlignment(Align.left);
        m_iconSkill = new Image(Customization.getAtlas("static_ui").findRegion(skill.snd));
        m_iconSkill.setScaling(Scaling.fit);
        Table tableSkill = new Table();
        tableSkill.bottom();
        Vector2 skillRate = Utils.sizeRate(m_iconSkill, emptyImage);
        tableSkill.add(m_iconSkill).left()
            .width(Utils.CVal.percentWidth(skillRate.x, emptyImage))
            .height(Utils.CVal.percentHeight(skillRate.y, emptyImage))
            .padBottom(Utils.CVal.percentHeight(0.238f, emptyImage));
        // The label follows the icon after a gap of 20% of the icon's width fraction and shares
        // its height and bottom padding.
        tableSkill.add(m_labelSkill).left()
            .width(Utils.CVal.percentWidth(0.6f, emptyImage))
            .height(Utils.CVal.percentHeight(skillRate.y, emptyImage))
            .padBottom(Utils.CVal.percentHeight(0.238f, emptyImage))
            .padLeft(Utils.CVal.percentWidth(skillRate.x * 0.2f, emptyImage));

        m_butAction = new UiShopButton("---", Const.textTitleColor);
        m_butAction.setType(buttonType);
        m_butAction.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // A character item's type is never Airdrop_free, so while the tutorial message exists
            // this handler returns at once.
            if (m_panelAirdrop.m_tutorialMessage != null) {
              if (m_itemType != Const.ShopType.Airdrop_free) return;
              m_panelAirdrop.m_tutorialTable.clearChildren();
              m_panelAirdrop.m_tutorialMessage = null;
              m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
              m_callback.action(Customization.IdElement.EShopWindow, Element.EventType.Click, new Variant(ShopType.Character.ordinal()), new Variant());
            }
            // Same buy rule as ScrollItem: an unpriced button that is not TextLock buys with a
            // null name, and a priced one buys only while it is Paid.
            if (m_itemName == null && m_butAction.getType() != UiShopButton.Type.TextLock ||
                m_itemName  != null && m_butAction.getType() == UiShopButton.Type.Paid) {
              Customization.get().getGameMenu().buyItem(m_itemName, m_itemType);
            }
          }
        });
        Vector2 rate = Utils.sizeRate(m_butAction.getImageBg(), emptyImage);
        Table tableBuyBut = new Table();
        tableBuyBut.add(m_butAction).grow().bottom()
            .width(Utils.CVal.percentWidth(rate.x, emptyImage))
            .height(Utils.CVal.percentHeight(rate.y, emptyImage));

        add(emptyImage);
        add(tableBgUnit);
        add(tableEffect);
        add(tableIcon);
        // imageBg is added after the unit layers, so it is drawn above them; the button, title,
        // rarity and skill rows come last.
        add(imageBg);
        add(tableBuyBut);
        add(tableTitle);
        add(tableRarity);
        add(tableSkill);
      }

      public void setPrice(String price, String billingItemName) {
        if (!m_flagBought)
          m_butAction.setText(price);
        m_itemName = billingItemName;
      }

      public void setBought() {
        m_flagBought = true;
        m_butAction.setText(TR.get(Customization.TRKey.StrBought));
      }

      @Override
      public void setType(UiShopButton.Type type, String text) {
        m_butAction.setType(type);
        m_butAction.setText(text);
      }

      @Override
      public void draw(Batch batch, float parentAlpha) {
        // rotateBy(-1) turns the image one degree clockwise per drawn frame, so the speed follows
        // the frame rate, for example 60 degrees a second at 60 fps. The origin is set on every
        // frame so the rotation stays centred after layout resizes the image.
        m_imageEffect.rotateBy(-1);  // Rotate the effect on every frame
        m_imageEffect.setOrigin(Align.center);
        super.draw(batch, parentAlpha);
      }

      public void update() {
        // Reset a texts
        Utils.Pair<String, String> skill = m_unitInfo.getSkillDescr();
        // The skill description is fetched again because it can change with the level; both the
        // text and the icon region are replaced.
        m_labelSkill.setText(skill.fst);
        m_iconSkill.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(skill.snd)));
      }
    }

    // map for add and find an item.
    private final Map<Const.ShopType, ItemAbstract> m_mapItems;
    /**
     * m_items keeps the order sizeChanged lays out; m_mapItems is what WindowShop's setters search
     * by type.
     */
    private final ArrayList<ItemAbstract> m_items;
  }

  // Add images of res count
  private static class UiResView extends Stack {
    protected final Image m_imageBg;
    protected final UiLabel m_label;

    /**
     * Starts with the ui_resurces0 region, which ScrollItem.update later replaces with the current
     * default resource. The count label starts at 54.4% of the badge width.
     */
    public UiResView(String countText) {
      m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_resurces0"));
      m_imageBg.setScaling(Scaling.fit);
      m_label = new UiLabel(countText, Const.textColor);

      Table tableText = new Table();
      tableText.add(m_label).grow().left()
              .padLeft(Utils.CVal.percentWidth(0.544f, m_imageBg))
              .width(Utils.CVal.percentWidth(0.44f, m_imageBg))
              .height(Utils.CVal.percentHeight(0.6f, m_imageBg));
      add(m_imageBg);
      add(tableText);
    }

    /**
     * Exposed so callers can size the badge against their own background and swap its drawable.
     */
    public Image getImageBg() { return m_imageBg; }
  }

  // Profit view
  private static class UiProfit extends Stack {
    protected final Image m_imageBg;
    protected final UiLabel m_label;

    /**
     * The label is held within 90% of the badge's width and 96% of its height.
     */
    public UiProfit(String text) {
      m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_profit"));
      m_imageBg.setScaling(Scaling.fit);
      m_label = new UiLabel(text, Const.textTitleColor);
      m_label.setWrap(true, 0.25f);

      Table tableText = new Table();
      tableText.add(m_label).grow().width(Utils.CVal.percentWidth(0.9f, m_imageBg)).height(Utils.CVal.percentHeight(0.96f, m_imageBg));
      add(m_imageBg);
      add(tableText);
    }

    public Image getImageBg() { return m_imageBg; }
  }

  // Buttons control
  private static class TabButton extends Table {

    /**
     * Base region name. setDown appends _down for the pressed look, so each region needs a
     * matching _down variant in the atlas.
     */
    private String bgName;

    private final Image m_imageBg;

    /**
     * Each ShopType maps to its own region; the image is built once here and setDown only swaps
     * its drawable.
     */
    public TabButton(ShopType type) {
      super();
      switch (type) {
        case Character: { bgName = "ui_shop_button1"; } break;
        case Airdrop: { bgName = "ui_shop_button2"; } break;
        case NoAds: { bgName = "ui_shop_button3"; } break;
        default: throw new IllegalStateException("Unexpected value: " + type);
      }
      m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(bgName));
      m_imageBg.setScaling(Scaling.fit);
      add(m_imageBg).grow();
    }

    /**
     * true shows the _down region tinted to 0.87 grey, and false shows the plain region at full
     * colour. WindowShop passes false only for the selected tab.
     */
    public void setDown(boolean isDown) {
      String postfix = isDown ? "_down" : "";
      float colorFactor = isDown ? 0.87f : 1.0f;
      m_imageBg.setColor(colorFactor, colorFactor, colorFactor, 1);
      m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(bgName+postfix)));
    }

    public Image getImageBg() { return m_imageBg; }
  }
}
