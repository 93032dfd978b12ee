/*
 * Builds a craft-and-build window: a titled background, a close button and a scrolling list of
 * cards, one per object type, each showing level, name, description, icon and an action button.
 * Each card's button state comes from a per-type array of Dependence entries filled by
 * Const.initLock; setLevel reads the entry for the next level and sets the button to Full,
 * Required, Locked, Update or Craft. A tutorial overlay stacked over the list can point at one
 * card, and while it is shown only that card's button reacts. changeLevel reloads the arrays and
 * texts, and update re-applies every card's level.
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
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

/**
 * The constructor registers this window with Customization's change-level callbacks, so
 * changeLevel runs from there.
 */
public class WindowCraftBuild extends UiWindows implements Customization.ChangeLevelCallback {

    /**
     * itemActivate gets the card whose active button was clicked; rollBack is called from the
     * close button or setResource when the tutorial card's button is active.
     */
    public static interface CraftBuildCallback {
        void itemActivate(UiScrollPanel.ScrollItem elem);
        void rollBack();
    }

  /**
   * Cost and requirements of one level: wood, gold and metal, plus up to two object types that
   * must reach a minimum level; ObjType.None means no requirement. Every constructor chains to the
   * seven-argument one, so unused item slots are None with level 0.
   */
  public static class Dependence {
    public int wood;
    public int gold;
    public int metal;
    public Const.ObjType item;
    public int level;
    public Const.ObjType item2;
    public int level2;

    /**
     * Set only by the boolean constructors; setLevel does not read them but works out its own
     * flags from the storage cards' levels.
     */
    public boolean noDependWood;
    public boolean noDependGold;

    public Dependence(int wood, int gold, boolean noDependWood, boolean noDependGold) {
      this(wood, gold, 0);
      this.noDependWood = noDependWood;
      this.noDependGold = noDependGold;
    }

    public Dependence(int wood, int gold) {
      this(wood, gold, 0);
    }

    public Dependence(int wood, int gold, int metal) {
      this(wood, gold, metal, Const.ObjType.None, 0, Const.ObjType.None, 0);
    }

    public Dependence(int wood, int gold, int metal, Const.ObjType item, int level) {
      this(wood, gold, metal, item, level, Const.ObjType.None, 0);
    }

    public Dependence(int wood, int gold, Const.ObjType item, int level, Const.ObjType item2, int level2) {
      this(wood, gold, 0, item, level, item2, level2);
    }

    public Dependence(int wood, int gold, boolean noDependWood, boolean noDependGold, Const.ObjType item, int level) {
      this(wood, gold, 0, item, level, Const.ObjType.None, 0);
      this.noDependWood = noDependWood;
      this.noDependGold = noDependGold;
    }

    public Dependence(int wood, int gold, Const.ObjType item, int level) {
      this(wood, gold, 0, item, level, Const.ObjType.None, 0);
    }

    public Dependence(int wood, int gold, int metal, Const.ObjType item, int level, Const.ObjType item2, int level2) {
      this.wood = wood;
      this.gold = gold;
      this.metal = metal;
      this.item = item;
      this.level = level;
      this.item2 = item2;
      this.level2 = level2;
      noDependWood = false;
    }
  }

  public class UiScrollPanel extends ScrollPane {
    public class ScrollItem extends Stack {
        /**
         * Lets the anonymous click listener pass the card itself, since this there is the
         * listener.
         */
        private ScrollItem m_this = this;

      /**
       * Own visibility flag: placeItem leaves cards out of the list when it is false, and setLevel
       * does nothing for them.
       */
      private boolean visible = true;
      private int m_level = 0;
      private int m_wood;
      private int m_gold;
      private int m_metal;
      private Const.ObjType m_itemType;
      private final Image m_imageBg;
      private final UiLabel m_labelLevel;
      private final UiLabel m_labelDescrTitle;
      private final UiLabel m_labelDescr;
      private final Image m_imageIcon;
        private final UiUpdateButton m_butAction;

      @Override
      public boolean isVisible() {
        return visible;
      }

      @Override
      public void setVisible(boolean visible) {
        this.visible = visible;
      }

      public int getLevel() {
        return m_level;
      }

      public Const.ObjType getType() {
        return m_itemType;
      }

      /**
       * Returns true when the card of type is below lvl, after putting the blocker on the button.
       * Example: requirement Workbench level 2 while the Workbench card is at 1 gives Required
       * with the name and level text; at level 1 or lower only Locked with the name. type must
       * have a card in m_mapItems.
       */
      private boolean checkDep(Const.ObjType type, int lvl, int wood, int gold, int metal) {
        if (m_mapItems.get(type).getLevel() < lvl) {
          if (lvl > 1)
            m_butAction.setContent(UiUpdateButton.Type.Required, ": " + Const.objToStr(type) + " " + TR.get(Customization.TRKey.StrLevel) + " " + lvl, wood, gold, metal);
          else
            m_butAction.setContent(UiUpdateButton.Type.Locked, ": " + Const.objToStr(type), wood, gold, metal);
          return true;
        }

        return false;
      }

      /**
       * The level is clamped to 0..array length. Example: a three-entry array and lvl 5 gives
       * m_level 3, so Full; lvl -1 gives 0, "Lvl -" and the costs of entry 0.
       */
      public void setLevel(int lvl) {
        if (!visible)
          return;

        Dependence arrLvl[] = m_mapLock.get(m_itemType);
        if (arrLvl == null)
          return;

        lvl = Math.min(arrLvl.length, lvl);
        m_level = Math.max(0, lvl);
        if (m_level > 0)
          m_labelLevel.setText("Lvl " + m_level);
        else
          m_labelLevel.setText("Lvl -");

        if (m_level >= arrLvl.length) {
          m_butAction.setContent(UiUpdateButton.Type.Full, "", 0, 0, 0);
        } else {
          // Entry m_level holds the cost of reaching the next level, because entry 0 is the first
          // craft.
          Dependence dep = arrLvl[m_level];
          m_wood = dep.wood;
          m_gold = dep.gold;
          m_metal = dep.metal;
          // true when no required item blocks crafting
          boolean check;
          if (dep.item == Const.ObjType.None && dep.item2 == Const.ObjType.None) {
            check = true;
          } else {
            // The second requirement is checked only after the first passes, so the button shows
            // the first blocker found.
            if (dep.item != Const.ObjType.None)
              check = !checkDep(dep.item, dep.level, dep.wood, dep.gold, dep.metal);
            else
              check = false;

            if (check && dep.item2 != Const.ObjType.None)
              check = !checkDep(dep.item2, dep.level2, dep.wood, dep.gold, dep.metal);
          }

          if (check) {
            // A storage card at level 0 or below counts as having no storage yet, and that is
            // passed to the button.
            boolean noDependWood = m_mapItems.get(Const.ObjType.WoodStorage).getLevel() <= 0;
            boolean noDependGold = m_mapItems.get(Const.ObjType.GoldStorage).getLevel() <= 0;

            m_butAction.setDependence(noDependWood, noDependGold);
            // Level 0 means the item does not exist yet, so the button offers Craft; otherwise
            // Update.
            if (m_level > 0)
              m_butAction.setContent(UiUpdateButton.Type.Update, "", dep.wood, dep.gold, dep.metal);
            else
              m_butAction.setContent(UiUpdateButton.Type.Craft, "", dep.wood, dep.gold, dep.metal);
          }
        }
      }

      public int getWood() {
        return m_wood;
      }

      public int getGold() {
        return m_gold;
      }

      public int getMetal() {
        return m_metal;
      }

      public void lock(boolean active, boolean forced) {
        m_butAction.lock(active, forced);
      }

      public Image getImageBg() {
        return m_imageBg;
      }

      /**
       * All padding and sizes are fractions of the background image through Utils.CVal, so every
       * layer scales with the card's background.
       */
      public ScrollItem(Const.ObjType itemType) {
        m_itemType = itemType;
        final String name = Const.objToStr(m_itemType);
        String descr = Const.objToDescr(m_itemType);
        final String icon = Const.objToIcon(m_itemType);

        m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg2"));
        m_imageBg.setScaling(Scaling.fit);

        m_labelLevel = new UiLabel("Lvl -", Const.textColor);
        m_labelLevel.setWrap(false, 0.5f);
        Table table_1 = new Table();
        table_1.add(m_labelLevel).grow().top().right().
            padRight(Utils.CVal.percentWidth(0.0523f, m_imageBg)).
            width(Utils.CVal.percentWidth(0.2143f, m_imageBg)).
            height(Utils.CVal.percentHeight(0.1468f, m_imageBg));

        m_labelDescrTitle = new UiLabel(name, Const.textColor);
        m_labelDescrTitle.setWrap(true, 0.4f);
        m_labelDescrTitle.setAlignment(Align.bottomLeft);
        Table table_2 = new Table();
        table_2.add(m_labelDescrTitle).grow().left().top().
            padLeft(Utils.CVal.percentWidth(0.3f, m_imageBg)).
            padTop(Utils.CVal.percentHeight(0.1f, m_imageBg)).
            width(Utils.CVal.percentWidth(0.67f, m_imageBg)).
            height(Utils.CVal.percentHeight(0.15f, m_imageBg));

        m_labelDescr = new UiLabel(descr, Const.textColor);
        m_labelDescr.setWrap(true, 0.15f);

        // A description over 71 characters on a screen under 1000 pixels high gets the smaller
        // wrap factor 0.12 instead of 0.15.
        if (descr.length() > 71 && Gdx.graphics.getHeight() < 1000)
          m_labelDescr.setWrap(true, 0.12f);

        m_labelDescr.setAlignment(Align.topLeft);
        Table table_3 = new Table();
        table_3.add(m_labelDescr).grow().left().top().
            padLeft(Utils.CVal.percentWidth(0.3f, m_imageBg)).
            padTop(Utils.CVal.percentHeight(0.26f, m_imageBg)).
            width(Utils.CVal.percentWidth(0.67f, m_imageBg)).
            height(Utils.CVal.percentHeight(0.38f, m_imageBg));

        m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(icon));
        m_imageIcon.setScaling(Scaling.fit);

        // Utils.sizeRate gives the icon's size as fractions of the background, used below for
        // width and height.
        Vector2 iconSize = Utils.sizeRate(m_imageIcon, m_imageBg);
        Table table_4 = new Table();
        table_4.add(m_imageIcon).grow().left().top().
            padLeft(Utils.CVal.percentWidth(0.03f, m_imageBg)).
            padTop(Utils.CVal.percentHeight(0.14f, m_imageBg)).
            width(Utils.CVal.percentWidth(iconSize.x, m_imageBg)).
            height(Utils.CVal.percentHeight(iconSize.y, m_imageBg));

        m_butAction = new UiUpdateButton();
        m_butAction.addListener(new ClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            // while a tutorial message is shown only its item can be activated
            if ((WindowCraftBuild.this.m_panel.m_tutorialMessage != null)) {
                // Clicks on other cards, or on the tutorial card while its button is inactive, are
                // ignored; a valid click removes the overlay.
                if ((m_itemType != UiScrollPanel.this.m_tutorialItemType) || !m_butAction.active())
                  return;

              WindowCraftBuild.this.m_panel.m_tutorialTable.clearChildren();
              WindowCraftBuild.this.m_panel.m_tutorialMessage = null;
            }

              if (UiScrollPanel.this.m_itemCallback == null || !m_butAction.active())
                  return;

              // Activation happens before the close request, so the callback sees the card while
              // the window is still open.
              UiScrollPanel.this.m_itemCallback.itemActivate(m_this);
            // close window
            m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant("craft"), new Variant());
          }
        });
        Table table_5 = new Table();
        table_5.add(m_butAction).grow().
            padTop(Utils.CVal.percentHeight(0.63f, m_imageBg)).
            width(Utils.CVal.percentWidth(0.89f, m_imageBg)).
            height(Utils.CVal.percentHeight(0.308f, m_imageBg));

        // Stack order sets drawing order: background first, then the button, with labels and icon
        // on top.
        add(m_imageBg);
        add(table_5);
        add(table_1);
        add(table_2);
        add(table_3);
        add(table_4);
      }

        /**
         * Reloads title, description and icon for the current type, using the same wrap rule as
         * the constructor.
         */
        public void update() {
            m_labelDescrTitle.setText(Const.objToStr(m_itemType));
            m_labelDescr.setText(Const.objToDescr(m_itemType));
            m_labelDescr.setWrap(true, 0.15f);

            if (m_labelDescr.getText().length() > 71 && Gdx.graphics.getHeight() < 1000)
                m_labelDescr.setWrap(true, 0.12f);

            m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(Const.objToIcon(m_itemType))));
        }
    }

    /**
     * Receives activations and roll-backs; clicks do nothing while it is null.
     */
    private CraftBuildCallback m_itemCallback;
    /**
     * Type of the card the tutorial message points at.
     */
    private Const.ObjType m_tutorialItemType;
    private final Table m_mainTable = new Table();
    private final Table m_tutorialTable = new Table();
    private UiTutorialMessage m_tutorialMessage = null;
      /**
       * Per-type arrays indexed by current level; changeLevel refills it.
       */
      private Map<Const.ObjType, Dependence[]> m_mapLock;

    /**
     * Both hold the same cards; the list order is the display order and the basis of scrolling.
     */
    private final Map<Const.ObjType, ScrollItem> m_mapItems;
    private final ArrayList<ScrollItem> m_items;

    /**
     * Each visible card gets a row of width 0.95 × panel width and height 0.481 × 0.95 × panel
     * width, followed by a spacer row of 0.02 × width. Example: width 500 gives cards 475 by 228.5
     * and spacers of 10.
     */
    private void placeItem() {
      // Guards a call that arrives before this class's field initializers have run, such as a size
      // change during the superclass constructor.
      if (m_mainTable == null)
        return;

      float sizeY = getWidth() * 0.481f * 0.95f;
      float padY = getWidth() * 0.02f;

      m_mainTable.clearChildren();
      for (final ScrollItem act : m_items) {
        if (!act.isVisible())
          continue;

        m_mainTable.add(act).grow().height(sizeY).width(getWidth() * 0.95f);
        m_mainTable.row();

        m_mainTable.add().height(padY);
        m_mainTable.row();
      }

      // Cards moved, so the tutorial message and scroll are recomputed.
      if (m_tutorialMessage != null) {
        calcPosMessage();
        scrolToItem();
      }
    }

    @Override
    protected void sizeChanged() {
      super.sizeChanged();
      placeItem();
    }

    /**
     * Scans from the end for the tutorial type and scrolls to index / card count, counting hidden
     * cards too. Example: 18 cards with the target at index 9 scrolls to 0.5; no match scrolls to
     * the top.
     */
    private void scrolToItem() {
      float posY = 0;
      for (int i = m_items.size() - 1; i >= 0; --i) {
        ScrollItem it = m_items.get(i);
        if (it.getType() == m_tutorialItemType) {
          posY = (float) i / (float) m_items.size();
          break;
        }
      }

      setScrollPercentY(posY);
      updateVisualScroll();
    }

    private void calcPosMessage() {
      if (m_tutorialMessage == null)
        return;

      // Layout runs first so the target card's y is current.
      layout();
      ScrollItem item = m_mapItems.get(m_tutorialItemType);

      float otY = item.getY();
        // The message is sized from this panel's height and width.
        float sizeY = m_panel.getHeight() * 0.137f * 1.6129f;
        float sizeX = m_panel.getWidth() * 0.376f * 1.0745f;

        m_tutorialMessage.setSize(sizeX, sizeY);
        // The cell is bottom-aligned, so this padding puts the message's top edge 2% of a card
        // height above the card's y. Example: y 300, message height 100, card height 228 gives
        // padding 204.56, so the message spans 204.56 to 304.56.
        m_tutorialTable.getCell(m_tutorialMessage).width(sizeX).height(sizeY).
            padBottom(otY - sizeY + item.getHeight() * 0.02f);
    }

    /**
     * Creates the message once and reuses it; scrolling happens before positioning, and the text
     * is set last.
     */
    public void showMessage(int id, String msg, Const.ObjType itemType) {
      m_tutorialItemType = itemType;

      if (m_tutorialMessage == null) {
          m_tutorialMessage = new UiTutorialMessage();
          m_tutorialTable.add(m_tutorialMessage).grow().bottom();
      }

      layout();
      scrolToItem();
      calcPosMessage();
        m_tutorialMessage.setMessage(id, msg, true);
    }

    public UiScrollPanel() {
        super(null);

        // The tutorial table shares a stack with the card table, so the overlay scrolls with the
        // cards.
        Stack stack = new Stack();
        stack.add(m_mainTable);
        stack.add(m_tutorialTable);

        m_tutorialMessage = null;

        setActor(stack);
        setFlickScroll(true);
        setFlickScrollTapSquareSize(15);

        m_mapLock = new HashMap<>();
        Const.initLock(m_mapLock);

        // The order here is the order on screen and the index used by scrolToItem.
        ScrollItem[] itms = new ScrollItem[]{
                new ScrollItem(Const.ObjType.Axe),
                new ScrollItem(Const.ObjType.WoodStorage),
                new ScrollItem(Const.ObjType.Workbench),
                new ScrollItem(Const.ObjType.Tower),
                new ScrollItem(Const.ObjType.Pickaxe),
                new ScrollItem(Const.ObjType.GoldStorage),
                new ScrollItem(Const.ObjType.Kitchen),
                new ScrollItem(Const.ObjType.House),
                new ScrollItem(Const.ObjType.Backpack),
                new ScrollItem(Const.ObjType.FisingRod),
                new ScrollItem(Const.ObjType.SharpAxe),
                new ScrollItem(Const.ObjType.OrePickaxe),
                new ScrollItem(Const.ObjType.Farm),
                new ScrollItem(Const.ObjType.OreStorage),
                new ScrollItem(Const.ObjType.Smelter),
                new ScrollItem(Const.ObjType.Forge),
                new ScrollItem(Const.ObjType.RadioAnntena),
                new ScrollItem(Const.ObjType.CartFinal),
        };

        m_mapItems = new HashMap<>();
        m_items = new ArrayList<>();
        for (ScrollItem item : itms) {
          m_mapItems.put(item.getType(), item);
          m_items.add(item);
        }
    }
  }

  /**
   * Remembers the tutorial card when the window closes before its button became active;
   * setResource then rolls back once it turns active, and show clears it.
   */
  private Const.ObjType m_tutorialItemType = null;
  private final UiScrollPanel m_panel;

  public WindowCraftBuild() {
    Image bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg"));
    bg.setScaling(Scaling.fit);

    UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrCraftAndBuild), Const.textTitleColor);
    labelTitle.setWrap(false, 0.6f);
    Table table1 = new Table();
    table1.add(labelTitle).grow().
        padBottom(Utils.CVal.percentHeight(0.925f, bg)).
        width(Utils.CVal.percentWidth(0.8f, bg)).
        height(Utils.CVal.percentHeight(0.06f, bg));

    UiButton butExit = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
    butExit.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // The close request goes first; then, with a tutorial shown, an inactive target is
        // remembered and an active one triggers rollBack.
        m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant("close"), new Variant());
        if (m_panel.m_tutorialMessage != null) {
            if (!m_panel.m_mapItems.get(m_panel.m_tutorialItemType).m_butAction.active()) {
                m_tutorialItemType = m_panel.m_tutorialItemType;
            } else if (m_panel.m_itemCallback != null) {
                m_panel.m_itemCallback.rollBack();
            }
        }
      }
    });
    Table table2 = new Table();
    table2.add(butExit).grow().
        padTop(Utils.CVal.percentHeight(0.91f, bg)).
        width(Utils.CVal.percentWidth(0.126f, bg)).
        height(Utils.CVal.percentHeight(0.073f, bg));

    m_panel = new UiScrollPanel();
    Table table3 = new Table();
    table3.add(m_panel).grow().
        padBottom(Utils.CVal.percentHeight(0.115f, bg)).
        padTop(Utils.CVal.percentHeight(0.105f, bg)).
        width(Utils.CVal.percentWidth(0.94f, bg)).
        height(Utils.CVal.percentHeight(0.775f, bg));

    Stack stack = new Stack();
    stack.add(bg);
    stack.add(table1);
    stack.add(table2);
    stack.add(table3);

    add(stack).grow();

    // Sizes the window to its preferred size once the stack is built.
    setSize(getPrefWidth(), getPrefHeight());
    Customization.getChangeLevelCallback().add(this);
  }

  /**
   * Returns null for a type that has no card.
   */
  public UiScrollPanel.ScrollItem getItem(Const.ObjType type) {
	    return m_panel.m_mapItems.get(type);
	}
  public ArrayList<UiScrollPanel.ScrollItem> getItems() {
	    return m_panel.m_items;
  }

    public void setItemCallback(CraftBuildCallback cb) {
        m_panel.m_itemCallback = cb;
    }

    /**
     * Refills the requirement arrays, shows the Kitchen card only when getDefaultRes returns 1 or
     * 2, refreshes the listed cards' texts and rebuilds the rows so the Kitchen change takes
     * effect. Cards not listed, such as Axe, keep their texts, and buttons keep their content
     * until update runs.
     */
    @Override
    public void changeLevel() {
        Const.initLock(m_panel.m_mapLock);
        int defaultRes = Customization.getDefaultRes();
        if (defaultRes == 1 || defaultRes == 2) {
            m_panel.m_mapItems.get(Const.ObjType.Kitchen).setVisible(true);
        } else {
            m_panel.m_mapItems.get(Const.ObjType.Kitchen).setVisible(false);
        }

        for (Const.ObjType ot : new Const.ObjType[]{
                Const.ObjType.Workbench, Const.ObjType.GoldStorage, Const.ObjType.OreStorage,
                Const.ObjType.Pickaxe, Const.ObjType.OrePickaxe, Const.ObjType.Smelter,
                Const.ObjType.CartFinal, Const.ObjType.Farm, Const.ObjType.Forge,
                Const.ObjType.GoldStorage, Const.ObjType.House, Const.ObjType.Kitchen,
                Const.ObjType.OreStorage, Const.ObjType.RadioAnntena, Const.ObjType.Tower,
                Const.ObjType.WoodStorage}) {
            UiScrollPanel.ScrollItem item = m_panel.m_mapItems.get(ot);
            if (item != null)
                item.update();
        }

        m_panel.placeItem();
    }

    /**
     * Drops any tutorial overlay, then calls setLevel with each card's own level to recompute
     * costs and button state from the current arrays and other cards' levels.
     */
    public void update() {
    if (m_panel.m_tutorialMessage != null) {
      m_panel.m_tutorialTable.clearChildren();
      m_panel.m_tutorialMessage = null;
    }

    for (final UiScrollPanel.ScrollItem act : m_panel.m_items) {
      act.setLevel(act.getLevel());
    }
  }

  public void showMessage(int id, String msg, Const.ObjType itemType) {
    m_panel.showMessage(id, msg, itemType);
  }

  /**
   * Only the card equal to forceOff gets the forced flag; null forces none.
   */
  public void lock(boolean fActive, UiScrollPanel.ScrollItem forceOff) {
    for (final UiScrollPanel.ScrollItem act : m_panel.m_items) {
      act.lock(fActive, act == forceOff);
    }
  }

  /**
   * Pushes the resource amounts to every button, then, for a remembered tutorial card whose button
   * is now active, calls rollBack and forgets it; with no callback it stays remembered.
   */
  public void setResource(int wood, int gold, Const.ObjType item) {
    for (final UiScrollPanel.ScrollItem act : m_panel.m_items) {
      act.m_butAction.setResource(wood, gold, item);
    }

    if (m_tutorialItemType != null) {
      UiScrollPanel.ScrollItem act = m_panel.m_mapItems.get(m_tutorialItemType);
      if ((m_panel.m_itemCallback != null) && (act.m_butAction.active())) {
        m_panel.m_itemCallback.rollBack();
        m_tutorialItemType = null;
      }
    }
  }

  /**
   * Clears the remembered tutorial card each time the window is shown.
   */
  public void show() {
    m_tutorialItemType = null;
  }
}
