/*
 * Shows one resource as a count/max label over a background image chosen by its type. The
 * constructor registers the view with the Customization level-change callbacks. changeLevel swaps
 * the Gold and Ore backgrounds to match Customization.getDefaultRes(). setRes clamps and stores
 * the values, switches the label to red or back to the normal colour when the extend flag changes,
 * and rewrites the text.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.ui.UiLabel;

public class UiResourceView extends Table implements Customization.ChangeLevelCallback {
    private final UiLabel m_label;
    private final Image m_imageValueBg;
    private final TypeRes m_typeRes;
    private int m_res;
    private int m_resMax;
    /**
     * Last colour state applied, so setColorStyle runs only when the flag actually changes.
     */
    private boolean m_extend;

    enum TypeRes {
        Wood,
        Gold,
        Food,
        Ore
    }

    public UiResourceView(TypeRes type) {
        m_typeRes = type;

        defaults().space(0);

        String region;
        switch (type) {
            case Wood:
                region = "ui_wood_bg";
                break;
            case Gold:
                region = "ui_gold_bg";
                break;
            case Food:
                region = "ui_food_bg";
                break;
            case Ore:
                region = "ui_ore_bg";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        // Gold and Ore start with their base backgrounds whatever the current default resource;
        // only a later changeLevel call replaces them.
        m_imageValueBg = new Image(Customization.getAtlas("static_ui").findRegion(region));
        m_imageValueBg.setScaling(Scaling.fit);
        m_label = new UiLabel("",Const.textColor);
        m_extend = false;
        m_label.setFontAutoSize(true);

        Table table = new Table();
        table.right();
        // The label takes 64% of this view's width and 70% of its height, pushed to the right with
        // a 2% gap.
        table.add(m_label).width(Value.percentWidth(0.64f,this)).height(Value.percentHeight(0.7f,this)).padRight(Value.percentWidth(0.02f,this));


        Stack stack = new Stack();

        stack.add(m_imageValueBg);
        stack.add(table);

        add(stack).grow();

        // Sets the initial text to 0/1; the colour is not touched because m_extend is already
        // false and the label was created with the normal colour.
        setRes(0,1,false);
        setSize(getPrefWidth(), getPrefHeight());

        Customization.getChangeLevelCallback().add(this);
    }

    @Override
    public void changeLevel() {
        // Stays null for Wood, Food and any default-resource value other than 0, 1 or 2, and in
        // those cases the current background is kept.
        String region = null;
        switch (m_typeRes) {
            case Gold:
                switch (Customization.getDefaultRes()) {
                    case 0:
                        region = "ui_gold_bg";
                        break;
                    case 1:
                        region = "ui_orichalcum_bg";
                        break;
                    case 2:
                        region = "ui_sulfur_ore_bg";
                        break;
                }
                break;
            case Ore:
                switch (Customization.getDefaultRes()) {
                    case 0:
                        region = "ui_ore_bg";
                        break;
                    case 1:
                        region = "ui_crystal_bg";
                        break;
                    case 2:
                        region = "ui_grass_ore_bg";
                        break;
                }
                break;
        }

        if(region != null)
            m_imageValueBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(region)));
    }

    public int getResMax() {
        return m_resMax;
    }

    public int getRes() {
        return m_res;
    }

    public void setRes(int res, int resMax, boolean extend) {
        // The maximum and the count are clamped separately, to 1..999999 and 0..999999, so the
        // count may exceed the maximum; for example, 1500 of 1000 shows 1500/1000.
        m_resMax = Math.max(1,Math.min(999999, resMax));
        m_res = Math.max(0,Math.min(999999, res));
        if(m_extend != extend)
        {
            m_extend = extend;
            if(extend)
                m_label.setColorStyle(Const.textColorRed);
            else
                m_label.setColorStyle(Const.textColor);
        }
        m_label.setText(m_res + "/" + m_resMax);
    }
}
