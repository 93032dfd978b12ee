/*
 * Shows one airdrop cargo as an icon with a count label laid over its right part. The constructor
 * picks the icon by resource type, registers with Customization's level-change callbacks and runs
 * changeLevel once, so the icon matches the current level. setRes only updates the number.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;

public class UiAirdrop extends Stack implements Customization.ChangeLevelCallback
{
    private final UiLabel m_label;
    private final Image m_imageBg;
    private final Const.ObjType m_type;

    public UiAirdrop(Const.ObjType type) {
        super();

        m_type = type;

        // Only Wood, Gold, Food and Ore are accepted; any other ObjType throws.
        String icon = null;
        switch (type) {
            case Wood:  icon = "ui_cargo_wood"; break;
            case Gold:  icon = "ui_cargo_gold"; break;
            case Food:  icon = "ui_cargo_food"; break;
            case Ore:   icon = "ui_cargo_ore"; break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(icon));
        m_imageBg.setScaling(Scaling.fit);

        m_label = new UiLabel("0",  Const.textColor);
        m_label.setFontAutoSize(true);
        m_label.setWrap(false, 0.35f);

        Table t = new Table();
        // The label spans from 32% to 95% of the icon width.
        t.add(m_label).grow()
                .padLeft(Utils.CVal.percentWidth(0.32f, m_imageBg))
                .width(Utils.CVal.percentWidth(0.63f, m_imageBg));

        add(m_imageBg);
        add(t);

        // The size is taken from the preferred size once both the icon and the label have been
        // added.
        setSize(getPrefWidth(), getPrefHeight());

        Customization.getChangeLevelCallback().add(this);
        changeLevel();
    }

    @Override
    public void changeLevel() {
        // Only Gold and Ore change with getDefaultRes, where 0, 1 or 2 each pick a region; for
        // example, Ore with 1 shows ui_cargo_crystal. For Wood, Food or any other getDefaultRes
        // value, icon stays null, so the current drawable is kept.
        String icon = null;
        switch (m_type) {
            case Gold:  {
                switch (Customization.getDefaultRes()) {
                    case 0: icon = "ui_cargo_gold"; break;
                    case 1: icon = "ui_cargo_orichalcum"; break;
                    case 2: icon = "ui_cargo_sulfur_ore"; break;
                }
            } break;

            case Ore:  {
                switch (Customization.getDefaultRes()) {
                    case 0: icon = "ui_cargo_ore"; break;
                    case 1: icon = "ui_cargo_crystal"; break;
                    case 2: icon = "ui_cargo_grass_ore"; break;
                }
            } break;
        }

        if (icon != null) {
            m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(icon)));
        }
    }

    public void setRes(int v) {
        m_label.setText(v);
    }
}
