/*
 * Upgrade button whose content and skin follow one of three states. Locked and Full show a single
 * label, while Update shows the cost with either a food icon and amount or a video icon.
 * setContent stores the state and cost, and setCurrentFood stores the player's current food and
 * capacity. Both rebuild the view through updateView, which clears and refills m_tableContent and
 * then swaps the two background drawables.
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
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class UiAbilityButton extends UiButton
{
    private final Image m_imageFood;
    private final Image m_imageReward;
    private final UiLabel m_labelFood;
    private Type m_type = Type.Locked;
    private final UiLabel m_label;
    /**
     * The cost is kept so that setCurrentFood can rebuild the view without the caller passing it
     * again.
     */
    private int m_food;
    private int m_currentFood = 0;
    private int m_capacityFood = 0;

    public UiAbilityButton(Color c) {
        super("ui_button_lock", "ui_button_lock_pressed", "static_ui");
        m_imageFood = new Image(Customization.getAtlas("static_ui").findRegion("ui_food_icon_medium"));
        m_imageFood.setScaling(Scaling.fit);

        m_imageReward = new Image(Customization.getAtlas("static_ui").findRegion("icon_video"));
        m_imageReward.setScaling(Scaling.fit);

        m_labelFood = new UiLabel("", new Label.LabelStyle(null, c));
        m_labelFood.setAlignment(Align.center);
        m_labelFood.setWrap(false, 0.4f);

        m_label = new UiLabel("", new Label.LabelStyle(null, c));
        m_label.setAlignment(Align.center);
        m_label.setWrap(false, 0.4f);

        // Builds the initial locked layout. The labels must already exist here, because updateView
        // adds them to the table.
        setContent(Type.Locked, 0);
    }

    public Type getType() {
        return m_type;
    }

    public void setCurrentFood(int currentFood, int capacityFood) {
        m_currentFood = currentFood;
        m_capacityFood = capacityFood;
        // refresh view
        updateView(m_type, m_food);
    }

    public void setContent(Type type, int food) {
        m_type = type;
        m_food = food;
        updateView(type, food);
    }

    private void updateView(Type type, int food) {
        // The cells are cleared first so that repeated updates do not append a second set of
        // children.
        m_tableContent.clearChildren();

        // The lock skin is the fallback, and only the Update branch can replace it. img ends up on
        // m_imageBgDown and imgDown on m_imageBg.
        String img = "ui_button_lock_pressed";
        String imgDown = "ui_button_lock";

        switch (type) {
            case Locked: {
                m_label.setText(TR.get(Customization.TRKey.StrUpgrade));
                m_tableContent.add(m_label).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent)).width(Value.percentWidth(0.8f, m_tableContent));
            } break;


            case Update: {
                m_label.setText(TR.get(Customization.TRKey.StrUpgrade));

                float k = 0.03f;
                Image image = m_imageFood;

                // Example with current 50 and capacity 100. Cost 30 is affordable: food icon plus
                // amount on the upgrade skin. Cost 80 fits the capacity but not the stock: video
                // icon without an amount, a wider 0.1 gap and the upgrade skin. Cost 150 exceeds
                // the capacity: food icon and amount on the lock skin.
                if (food > m_currentFood) {
                    if (food <= m_capacityFood) {
                        image = m_imageReward;
                        k = 0.1f;

                        img = "ui_button_upgrade_pressed";
                        imgDown = "ui_button_upgrade";
                    }
                } else {
                    img = "ui_button_upgrade_pressed";
                    imgDown = "ui_button_upgrade";
                }

                m_labelFood.setText(food);

                // s sizes the chosen icon's cell by that icon's size relative to the button
                // background.
                Vector2 s =Utils.sizeRate(image, getImageBg());
                m_tableContent.add(image).height(Value.percentHeight(s.y, m_tableContent)).width(Value.percentWidth(s.x, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));

                m_tableContent.add(new Table()).width(Value.percentWidth(k, m_tableContent));

                // Only the food icon path shows the amount label, followed by an extra 5% spacer
                // before the text.
                if (image == m_imageFood) {
                    m_tableContent.add(m_labelFood).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
                    m_tableContent.add(new Table()).width(Value.percentWidth(0.05f, m_tableContent));
                }
                m_tableContent.add(m_label).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent));
            } break;

            case Full: {
                m_label.setText(TR.get(Customization.TRKey.StrMaxLevel));
                m_tableContent.add(m_label).height(Value.percentHeight(0.55f, m_tableContent)).padBottom(Value.percentHeight(0.18f, m_tableContent)).width(Value.percentWidth(0.8f, m_tableContent));
            } break;

            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(imgDown)));
        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(img)));
    }

    @Override
    protected void setPressedColor(Color c) {
        m_label.setColor(c);
        m_labelFood.setColor(c);
    }

    enum Type {
        Locked,
        Update,
        Full,
    }
}
