/*
 * Buy-skinned text button with an icon beside its caption; initTextLabel creates the icon image
 * that the other methods fill. setIconFromFile loads a local image file into a texture, records it
 * in the shared texture map of Customization.res() and shows it. When loading fails, it falls back
 * to the bundled more_game_icon region.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiIconButton extends UiTextButton
{
    /**
     * This counter is shared by all instances. Each setIconFromFile call takes the next value, so
     * each loaded texture gets a different map key.
     */
    private static int m_globalCounter = 0;
    private Image m_imageIcon;

    public UiIconButton(String str, Color c) {
        super(str, "ui_button_buy", "ui_button_buy_pressed", "static_ui", c);
    }

    @Override
    protected void initTextLabel(Table t, UiLabel label) {
        m_imageIcon = new Image();
        m_imageIcon.setScaling(Scaling.fit);

        Table iconTable = new Table();
        // The icon takes 31% of the width, is inset 2% from the left and fills the height.
        iconTable.add(m_imageIcon).expand().fillY().left()
                .padLeft(Value.percentWidth(0.02f, iconTable))
                .width(Value.percentWidth(0.31f, iconTable))
                .height(Value.percentHeight(0.99f, iconTable));

        label.setWrap(false, 0.5f);
        label.setFontAutoSize(true);
        Table labelTable = new Table();
        // The label starts at 31% of the width, next to the icon, and stops 3% short of the right
        // edge.
        labelTable.add(label).grow()
                .padLeft(Value.percentWidth(0.31f, labelTable))
                .padRight(Value.percentWidth(0.03f, labelTable));

        Stack stack = new Stack();
        stack.add(iconTable);
        stack.add(labelTable);
        t.add(stack).grow().width(Utils.CVal.percentWidth(1f, m_imageBg)).height(Utils.CVal.percentHeight(0.55f, m_imageBg)).padBottom(Utils.CVal.percentHeight(0.16f, m_imageBg));
    }

    private void setDefaultIcon() {
        m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion("more_game_icon")));
    }

    public void setIconFromFile(String f) {
        if (f.isEmpty()) {
            setDefaultIcon();
        }
        // If a texture is already stored under this key, it is disposed and removed before the new
        // one is loaded.
        String key = "more_game_icon_"+m_globalCounter++;
        Texture t = Customization.res().getTextures().get(key);
        if (t != null) {
            t.dispose();
            Customization.res().getTextures().remove(key);
            t = null;
        }
        // Any failure while reading or decoding the file leaves t null, which sends control to the
        // default icon below.
        try {
            t = new Texture(Gdx.files.local(f));
        }
        catch (Exception ignored) {
        }
        if (t != null) {
            Customization.res().getTextures().put(key, t);
        }
        if (t != null) {
            m_imageIcon.setDrawable(new TextureRegionDrawable(t));
        } else {
            setDefaultIcon();
        }
    }
}
