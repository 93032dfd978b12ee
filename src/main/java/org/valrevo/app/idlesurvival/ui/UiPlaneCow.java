/*
 * Displays up to four resource amounts (food, wood, gold, ore) as icon-and-number pairs over a
 * background image. The constructor adds only a blank placeholder, sized from the three-slot
 * background region, so the widget has a stable size before any content exists. createContent
 * stores the amounts and rebuilds every child. It picks a one-, two- or three-slot background from
 * how many amounts are positive, then fills a row of icons followed by the reused labels. The
 * getters return whatever createContent last stored.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class UiPlaneCow extends Stack {
    /**
     * Blank sizing layer built from the three-slot region's pixel size; most layout percentages
     * below are taken against it or against the visible background.
     */
    private final UiEmptyImage m_imageEmptyBg;
    private final Image m_imageBg;
    private final UiLabel m_labelFood;
    private final UiLabel m_labelWood;
    private final UiLabel m_labelGold;
    private final UiLabel m_labelOre;
    /**
     * Last amounts passed to createContent, stored unchanged even when zero or negative and so not
     * shown as icons.
     */
    private int m_gold;
    private int m_food;
    private int m_wood;
    private int m_ore;

    public UiPlaneCow() {
        TextureRegion bg = Customization.getAtlas("static_ui").findRegion("ui_reword_indicator3");
        m_imageEmptyBg = new UiEmptyImage(bg.getRegionWidth(), bg.getRegionHeight(), Scaling.fit);
        m_imageBg = new Image();
        m_imageBg.setScaling(Scaling.fit);

        m_labelFood = new UiLabel("", Const.textColor);
        m_labelFood.setFontAutoSize(true);
        m_labelFood.setWrap(false, 0.35f);

        m_labelWood = new UiLabel("", Const.textColor);
        m_labelWood.setFontAutoSize(true);
        m_labelWood.setWrap(false, 0.35f);

        m_labelGold = new UiLabel("", Const.textColor);
        m_labelGold.setFontAutoSize(true);
        m_labelGold.setWrap(false, 0.35f);

        m_labelOre = new UiLabel("", Const.textColor);
        m_labelOre.setFontAutoSize(true);
        m_labelOre.setWrap(false, 0.35f);

        add(m_imageEmptyBg);
        // Only the placeholder is in the stack at this point, so the preferred size and the size
        // set here come from it alone.
        setSize(getPrefWidth(), getPrefHeight());
    }

    public void createContent(int food, int wood, int gold, int ore) {
        m_food = food;
        m_wood = wood;
        m_gold = gold;
        m_ore = ore;
        // Clearing first lets createContent run again on the same widget; the two background
        // images and the labels are re-added below, while the icon and layout tables are new on
        // each call.
        clearChildren();

        // Counts only positive amounts, since zero or negative ones get no icon and no slot.
        // Example: food 10, gold 3, wood 0, ore 0 gives count 2 and so the two-slot background.
        int count = 0;
        if (food > 0)
            count++;
        if (wood > 0)
            count++;
        if (gold > 0)
            count++;
        if (ore > 0)
            count++;

        String r;
        // Zero or one positive amount selects indicator1, exactly two select indicator2, and three
        // or four select indicator3.
        if (count < 2)
            r = "ui_reword_indicator1";
        else if(count < 3)
            r = "ui_reword_indicator2";
        else
            r = "ui_reword_indicator3";

        m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(r)));

        // The placeholder goes under the visible background, and the stack gives both the same
        // bounds, which the percentage sizes below rely on.
        add(m_imageEmptyBg);
        add(m_imageBg);

        Table tableIcons = new Table();
        Table contentTable = new Table();

        // The ratio from Utils.sizeRate between the chosen background and the placeholder sets the
        // content area; the icon row takes that width fraction minus 0.2, inset 0.185 from the
        // left and 0.2 from the top.
        Vector2 vectorBg = Utils.sizeRate(m_imageBg, m_imageEmptyBg);
        contentTable.add(tableIcons).grow().top().left().padTop(Utils.CVal.percentHeight(0.2f, m_imageEmptyBg))
                .padLeft(Utils.CVal.percentWidth(0.185f, m_imageEmptyBg))
                .width(Utils.CVal.percentWidth(vectorBg.x - 0.2f, m_imageEmptyBg))
                .height(Utils.CVal.percentHeight(0.77f, m_imageEmptyBg));
        Table table = new Table();
        table.add(contentTable).grow().width(Utils.CVal.percentWidth(vectorBg.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(vectorBg.y, m_imageEmptyBg));

        add(table);

        // Icons are added in the fixed order food, wood, gold, ore, each followed by its label, so
        // the row keeps that order whichever amounts are present.
        if (food > 0) {
            Image iconFood = new Image(Customization.getAtlas("static_ui").findRegion("ui_food_icon_small"));
            Vector2 vitem = Utils.sizeRate(iconFood, m_imageBg);
            tableIcons.add(iconFood).grow().width(Utils.CVal.percentWidth(vitem.x, m_imageBg)).height(Utils.CVal.percentHeight(vitem.y, m_imageBg));
            tableIcons.add(m_labelFood).grow().width(Utils.CVal.percentWidth(0.13f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(0.9f, m_imageBg));
            m_labelFood.setText(food);
        }

        if (wood > 0) {
            Image iconWood = new Image(Customization.getAtlas("static_ui").findRegion("ui_wood_icon_small"));
            Vector2 vitem = Utils.sizeRate(iconWood, m_imageBg);
            tableIcons.add(iconWood).grow().width(Utils.CVal.percentWidth(vitem.x, m_imageBg)).height(Utils.CVal.percentHeight(vitem.y, m_imageBg));
            tableIcons.add(m_labelWood).grow().width(Utils.CVal.percentWidth(0.13f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(0.9f, m_imageBg));
            m_labelWood.setText(wood);
        }

        if (gold > 0) {
            // Gold and ore icon names get the current Customization.getDefaultRes() value
            // appended, so their look follows that setting, while food and wood use fixed region
            // names.
            Image iconGold = new Image(Customization.getAtlas("static_ui").findRegion("ui_gold_icon_small" + Customization.getDefaultRes()));
            Vector2 vitem = Utils.sizeRate(iconGold, m_imageBg);
            tableIcons.add(iconGold).grow().width(Utils.CVal.percentWidth(vitem.x, m_imageBg)).height(Utils.CVal.percentHeight(vitem.y, m_imageBg));
            tableIcons.add(m_labelGold).grow().width(Utils.CVal.percentWidth(0.13f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(0.9f, m_imageBg));
            m_labelGold.setText(gold);
        }

        if (ore > 0) {
            Image iconOre = new Image(Customization.getAtlas("static_ui").findRegion("ui_ore_icon_small" + Customization.getDefaultRes()));
            Vector2 vitem = Utils.sizeRate(iconOre, m_imageBg);
            tableIcons.add(iconOre).grow().width(Utils.CVal.percentWidth(vitem.x, m_imageBg)).height(Utils.CVal.percentHeight(vitem.y, m_imageBg));
            tableIcons.add(m_labelOre).grow().width(Utils.CVal.percentWidth(0.13f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(0.9f, m_imageBg));
            m_labelOre.setText(ore);
        }
    }

    public int getWood() {
        return m_wood;
    }

    public int getGold() {
        return m_gold;
    }

    public int getFood() {
        return m_food;
    }

    public int getOre() {
        return m_ore;
    }
}
