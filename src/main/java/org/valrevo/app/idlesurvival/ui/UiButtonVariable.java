/*
 * Character reward button whose skin follows the game's level. It registers with Customization's
 * level-change callbacks, and each changeLevel call reloads both background regions from m_atlas.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.UiButton;

public class UiButtonVariable extends UiButton implements Customization.ChangeLevelCallback
{
    public UiButtonVariable() {
        super("ui_button_character_reward", "ui_button_character_reward_pressed", "static_ui");
        Customization.getChangeLevelCallback().add(this);
    }

    @Override
    public void changeLevel() {
        String img, imgDown;
        // Only getDefaultRes 1 selects the character_1 images; every other value, including 0 and
        // 2, uses the default pair. Until the first callback, the images set by the constructor
        // are shown.
        if (Customization.getDefaultRes() != 1) {
            img = "ui_button_character_reward";
            imgDown = "ui_button_character_reward_pressed";
        } else {
            img = "ui_button_character_1_reward";
            imgDown = "ui_button_character_1_reward_pressed";
        }

        m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(img)));
        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas(m_atlas).findRegion(imgDown)));
    }

}
