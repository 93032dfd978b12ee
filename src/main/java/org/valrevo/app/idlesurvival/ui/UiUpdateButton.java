/*
 * A button that offers a craft or upgrade action, shows its wood, gold and metal costs, turns
 * unaffordable costs red, and switches its background between a lock look and a craft or upgrade
 * look. Callers push state through setContent(Type,...), setResource and lock, and each of these
 * ends in updateView. updateView rewrites the label, runs the cost check and rebuilds the inner
 * table. setDependence does not refresh, so its flags only take effect on the next updateView.
 * active() reads the flags left by the most recent refresh.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class UiUpdateButton extends UiButton {
    /**
     * Locked and Required show only text, with m_text appended to a translated prefix. Craft and
     * Update show the cost icons and run the affordability check. Full shows the max-level text.
     */
    enum Type {
        Locked,
        Required,
        Craft,
        Update,
        Full,
    }
    /**
     * Starts as Locked, which matches the lock background passed to the super constructor.
     */
    private Type m_type = Type.Locked;

    private String m_text;
    private int m_wood;
    private int m_currentWood = 0;
    private int m_capacityWood = 0;
    private int m_gold;
    private int m_currentGold = 0;
    private int m_capacityGold = 0;
    private int m_metal;
    private int m_currentOre = 0;
    private int m_capacityOre = 0;
    private boolean m_lock = false;
    /**
     * Starts true, so active() stays false until a Craft or Update refresh runs checkResCount.
     */
    private boolean m_lockRes = true;
    /**
     * When true, wood or gold is left out of the shortage check. Metal has no such exclusion.
     */
    boolean m_noDependWood = false;
    boolean m_noDependGold = false;
    /**
     * Progress flag set by lock(). While true, Craft and Update show the in-progress text and hide
     * the cost icons.
     */
    private boolean m_current = false;

    private final Image m_imageWood;
    private final UiLabel m_labelWood;
    private final Image m_imageGold;
    private final UiLabel m_labelGold;
    private final Image m_imageMetal;
    private final UiLabel m_labelMetal;
    private final UiLabel m_label;

    public UiUpdateButton() {
        super("ui_button_lock", "ui_button_lock_pressed", "static_ui");

        Color textColor = Const.textTitleColor;
        m_imageWood = new Image(Customization.getAtlas("static_ui").findRegion("ui_wood_icon_medium"));
        m_imageWood.setScaling(Scaling.fit);
        m_labelWood = new UiLabel("", new Label.LabelStyle(null, textColor));
        m_labelWood.setAlignment(Align.center);
        m_labelWood.setWrap(false, 0.4f);
        m_imageGold = new Image(Customization.getAtlas("static_ui").findRegion("ui_gold_icon_medium0"));
        m_imageGold.setScaling(Scaling.fit);
        m_labelGold = new UiLabel("", new Label.LabelStyle(null, textColor));
        m_labelGold.setAlignment(Align.center);
        m_labelGold.setWrap(false, 0.4f);
        m_imageMetal = new Image(Customization.getAtlas("static_ui").findRegion("ui_metal_icon_medium0"));
        m_imageMetal.setScaling(Scaling.fit);
        m_labelMetal = new UiLabel("", new Label.LabelStyle(null, textColor));
        m_labelMetal.setAlignment(Align.center);
        m_labelMetal.setWrap(false, 0.4f);
        m_label = new UiLabel("", new Label.LabelStyle(null, textColor));
        m_label.setAlignment(Align.center);
        m_label.setWrap(false, 0.4f);

        // The initial layout is text-only, matching the Locked type.
        setContent(false, false);
    }

    /**
     * Clears and rebuilds m_tableContent on every call. With icons, the row is gold, wood, metal
     * when its cost is positive, then the main label, with each icon followed by its count.
     * Without icons, only the main label is added, at 80% of the table width. wrap narrows the
     * main label's wrap width from 0.4 to 0.3.
     */
    private void setContent(boolean withIcons, boolean wrap) {
        m_tableContent.clearChildren();
        if(withIcons) {
            float indent;
            // Three cost labels must share the row, so each label's width shrinks with its text
            // length as 0.61 - 0.07 * length, clamped to [0.2, 0.4]. For example, "150" gives
            // 0.40, "12000" gives 0.26, and 7 characters give 0.12, which clamps to 0.2. The
            // spacers also tighten, from 0.3 to 0.1.
            if(m_metal > 0) {
                indent = 0.1f;
                float len = Math.max(0.2f,Math.min(0.4f, (0.61f - 0.07f * m_labelWood.getText().length)));
                m_labelWood.setWrap(false, len);
                len = Math.max(0.2f, Math.min(0.4f, (0.61f - 0.07f  * m_labelGold.getText().length)));
                m_labelGold.setWrap(false, len);
                len = Math.max(0.2f, Math.min(0.4f, (0.61f - 0.07f  * m_labelMetal.getText().length)));
                m_labelMetal.setWrap(false, len);
            } else {
                m_labelWood.setWrap(false, 0.4f);
                m_labelGold.setWrap(false, 0.4f);
                m_labelMetal.setWrap(false, 0.4f);
                indent = 0.3f;
            }
            // The icon region is re-chosen here by the suffix from Customization.getDefaultRes().
            // The constructor only loaded the region ending in "0".
            m_imageGold.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("ui_gold_icon_medium"+ Customization.getDefaultRes())));
            // Utils.sizeRate against the button background gives the icon's width and height
            // fractions, which are applied as percentages of the content table.
            Vector2 size = Utils.sizeRate(m_imageGold, getImageBg());
            m_tableContent.add(m_imageGold).height(Value.percentHeight(size.y, m_tableContent)).width(Value.percentWidth(size.x, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
            // An empty Table serves as a spacer. Its width is a percentage of the table height, so
            // gaps scale with the button height.
            m_tableContent.add(new Table()).width(Value.percentHeight(indent * 0.5f, m_tableContent));
            m_tableContent.add(m_labelGold).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
            m_tableContent.add(new Table()).width(Value.percentHeight(indent, m_tableContent));
            size = Utils.sizeRate(m_imageWood, getImageBg());
            m_tableContent.add(m_imageWood).height(Value.percentHeight(size.y, m_tableContent)).width(Value.percentWidth(size.x, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
            m_tableContent.add(new Table()).width(Value.percentHeight(indent * 0.5f, m_tableContent));
            m_tableContent.add(m_labelWood).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));

            // The metal slot is added only for a positive metal cost. With m_metal at 0, the row
            // is gold, wood and then the label.
            if(m_metal > 0) {
                m_tableContent.add(new Table()).width(Value.percentHeight(indent, m_tableContent));
                m_imageMetal.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("ui_metal_icon_medium"+Customization.getDefaultRes())));
                size = Utils.sizeRate(m_imageMetal, getImageBg());
                m_tableContent.add(m_imageMetal).height(Value.percentHeight(size.y, m_tableContent)).width(Value.percentWidth(size.x, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
                m_tableContent.add(new Table()).width(Value.percentHeight(indent * 0.5f, m_tableContent));
                m_tableContent.add(m_labelMetal).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
            }
            m_tableContent.add(new Table()).width(Value.percentHeight(indent, m_tableContent));
            m_tableContent.add(m_label).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
        } else {
            m_tableContent.add(m_label).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent)).width(Value.percentWidth(0.8f, m_tableContent));
        }
        // Only the Required type passes wrap as true.
        if (wrap) {
            m_label.setWrap(false, 0.3f);
        } else {
            m_label.setWrap(false, 0.4f);
        }
    }

    /**
     * True only when the button is not locked, the type is Craft or Update, and the last
     * checkResCount found no shortage.
     */
    public boolean active() {
        return !m_lock && ((m_type == Type.Craft || m_type == Type.Update) && !m_lockRes);
    }

    /**
     * ObjType values other than Wood, Gold and Ore change nothing here, but the view is still
     * refreshed.
     */
    public void setResource(int current, int capacity, Const.ObjType type) {
        switch (type) {
            case Wood:
                m_currentWood = current;
                m_capacityWood = capacity;
                break;
            case Gold:
                m_currentGold = current;
                m_capacityGold = capacity;
                break;
            case Ore:
                m_currentOre = current;
                m_capacityOre = capacity;
                break;
        }

        updateView();
    }

    /**
     * Passing true for a resource excludes it from the shortage check. No refresh happens until
     * the next updateView.
     */
    public void setDependence(boolean depWood, boolean depGold) {
        m_noDependWood = depWood;
        m_noDependGold = depGold;
    }

    public void setContent(Type type, String text, int wood, int gold, int metal) {
        m_type = type;
        m_text = text;
        m_wood = wood;
        m_gold = gold;
        m_metal = metal;
        updateView();
    }


    /**
     * value blocks the action and keeps the lock background. progress switches the label to
     * in-progress text and hides the costs.
     */
    public void lock(boolean value, boolean progress) {
        m_lock = value;
        m_current = progress;
        updateView();
    }

    /**
     * A resource is short when its cost exceeds the current amount, unless wood or gold is
     * excluded through setDependence. For example, wood cost 100 with 80 in stock marks wood red
     * and sets m_lockRes. When Const.BuildProgressLock is false, no shortage is ever reported.
     */
    private void checkResCount() {
        boolean recWood = (m_wood > m_currentWood && !m_noDependWood);
        boolean recGold = (m_gold > m_currentGold && !m_noDependGold);
        boolean recOre = (m_metal > m_currentOre);
        if(!Const.BuildProgressLock) {
            recWood = false;
            recGold = false;
            recOre = false;
        }
        m_lockRes = (recWood || recGold || recOre);
        m_labelWood.setColorStyle(recWood ? Const.textColorRedLight : Const.textTitleColor);
        m_labelGold.setColorStyle(recGold ? Const.textColorRedLight : Const.textTitleColor);
        m_labelMetal.setColorStyle(recOre ? Const.textColorRedLight : Const.textTitleColor);
    }

    private void updateView() {
        // The lock images are the default. Only Craft or Update with no lock and no shortage
        // replace them.
        String pic_up = "ui_button_lock";
        String pic_down = "ui_button_lock_pressed";
        switch (m_type) {
            case Locked:
                m_label.setText(TR.get(Customization.TRKey.StrCraft) + m_text);
                setContent(false, false);
                break;
            case Required:
                m_label.setText(TR.get(Customization.TRKey.StrRequired) + m_text);
                setContent(false, true);
                break;
            case Craft:
                if(m_current) {
                    m_label.setText(TR.get(Customization.TRKey.StrCrafting));
                } else {
                    m_label.setText(TR.get(Customization.TRKey.StrCraft));
                }

                // Must run before the background choice below, because it sets the m_lockRes that
                // choice reads.
                checkResCount();

                if(!m_lock && !m_lockRes) {
                    pic_up = "ui_button_craft";
                    pic_down = "ui_button_craft_pressed";
                }
                // The counts are set before setContent because setContent measures their text
                // length to size the labels.
                m_labelWood.setText(m_wood);
                m_labelGold.setText(m_gold);
                m_labelMetal.setText(m_metal);
                // While in progress, the icons are dropped and only the label is laid out.
                setContent(!m_current, false);
                break;
            case Update:
                if(m_current) {
                    m_label.setText(TR.get(Customization.TRKey.StrUpgrading));
                } else {
                    m_label.setText(TR.get(Customization.TRKey.StrUpgrade));
                }

                checkResCount();

                if(!m_lock && !m_lockRes) {
                    pic_up = "ui_button_upgrade";
                    pic_down = "ui_button_upgrade_pressed";
                }
                m_labelWood.setText(m_wood);
                m_labelGold.setText(m_gold);
                m_labelMetal.setText(m_metal);
                setContent(!m_current, false);
                break;
            case Full:
                m_label.setText(TR.get(Customization.TRKey.StrMaxLevel));
                setContent(false, false);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + m_type);
        }
        // Both background drawables are reassigned on every refresh, whatever the type.
        m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(pic_up)));
        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(pic_down)));
    }


    /**
     * The pressed tint goes to the main label and all three cost labels, so the whole content
     * changes together.
     */
    @Override
    protected void setPressedColor(Color color) {
        m_label.setColor(color);
        m_labelWood.setColor(color);
        m_labelGold.setColor(color);
        m_labelMetal.setColor(color);
    }
}
