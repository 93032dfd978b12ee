/*
 * Shows a newly obtained character card, rebuilt by setCharacter and animated in draw once
 * showEffect is called. setCharacter clears the inner content table and fills it with rows for
 * name, rarity, a layered icon and a skill line, and leaves the icon drawn black. showEffect
 * starts an animation from 0 to 1, and each draw turns that value into a grey level that brightens
 * the icon. When the animation stops updating, one particle flash is spawned and drawn at the
 * window centre until it completes. Meanwhile the rarity glow image is turned one degree per
 * frame.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class WindowsNewCharacter extends UiWindows {
    private final UiAnimation m_animation;

    /**
     * Panel image that the content rows are sized against, and whose height scales the particle
     * flash.
     */
    private final Image m_imageContent;
    /**
     * Inner table that setCharacter empties and refills on each call.
     */
    private final Table m_tableContentInternal;
    private Image m_imageIcon;
    private Image m_imageEffect;

    /**
     * Particle flash currently playing; null when none is running, and disposed by draw once it
     * completes.
     */
    private ParticleEffect m_particleEffect;
    /**
     * One-shot request set by showEffect and cleared by draw when it spawns the flash, so each
     * showEffect gives at most one flash.
     */
    private boolean m_flagEffect;

    private String m_itemName;
    private int m_variant;

    public WindowsNewCharacter() {
        m_flagEffect = false;
        m_imageEffect = null;
        m_itemName = null;
        m_variant = -1;
        m_particleEffect = null;

        final Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_new_character_bg"));
        imageBg.setScaling(Scaling.fit);

        UiButton buttonClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        buttonClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonClose.isDisabled())
                    return;

                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
            }
        });
        Table tableClose = new Table();

        Vector2 vSize = Utils.sizeRate(buttonClose.getImageBg(), imageBg);
        tableClose.add(buttonClose)
                .grow()
                .padTop(Utils.CVal.percentHeight(0.825f, imageBg))
                .width(Utils.CVal.percentWidth(vSize.x, imageBg))
                .height(Utils.CVal.percentHeight(vSize.y, imageBg));

        Stack stack = new Stack();
        m_imageContent = new Image(Customization.getAtlas("static_ui").findRegion("ui_new_character_content_bg"));
        m_imageContent.setScaling(Scaling.fit);
        stack.add(m_imageContent);
        m_tableContentInternal = new Table();
        stack.add(m_tableContentInternal);

        vSize = Utils.sizeRate(m_imageContent, imageBg);
        Table tableContent = new Table();
        tableContent.add(stack)
                .grow()
                .padBottom(Utils.CVal.percentHeight(0.195f, imageBg))
                .width(Utils.CVal.percentWidth(vSize.x, imageBg))
                .height(Utils.CVal.percentHeight(vSize.y, imageBg));

        Stack stackWindows = new Stack();
        stackWindows.add(imageBg);
        stackWindows.add(tableContent);
        stackWindows.add(tableClose);

        add(stackWindows).grow();
        setSize(getPrefWidth(), getPrefHeight());

        m_animation = new UiAnimation(0.03f, UiAnimationType.Type.InQuad);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);

        if (m_particleEffect != null) {
            // The effect is re-centred on the window every frame, so it follows the window if it
            // moves.
            m_particleEffect.setPosition(getX() + getWidth() * 0.5f, getY() + getHeight() * 0.5f);
            m_particleEffect.draw(batch, Gdx.graphics.getDeltaTime());

            if (m_particleEffect.isComplete()) {
                // Disposing and nulling the finished effect frees it and lets a later showEffect
                // start a new flash.
                m_particleEffect.dispose();
                m_particleEffect = null;
            }
        }

        if (m_imageEffect != null) {
            // Turns by a fixed degree per drawn frame, so the spin speed depends on frame rate;
            // setting the origin to the centre makes it spin around its middle.
            m_imageEffect.rotateBy(-1.0f);
            m_imageEffect.setOrigin(Align.center);
        }

        // m_imageIcon is null until setCharacter runs, so no fade or flash happens before a
        // character is set.
        if (m_imageIcon != null) {
            if (m_animation.update()) {
                float v = m_animation.getValue();
                // With the 0 to 1 range from showEffect, the icon goes from the black set in
                // setCharacter to its full colours.
                m_imageIcon.setColor(new Color(v, v, v, 1.0f));
            } else if (m_particleEffect == null && m_flagEffect) {
                m_flagEffect = false;

                m_particleEffect = new ParticleEffect(Customization.getParticle("color_flash"));
                // Flash scale follows the panel size, for example a content image 500 units high
                // gives a scale of 20.
                m_particleEffect.scaleEffect(m_imageContent.getImageHeight() * 0.04f);
                m_particleEffect.start();
            }
        }
    }

    /**
     * Item name from the last setCharacter call, or null before any call.
     */
    public String getItemName() {
        return m_itemName;
    }

    /**
     * Variant from the last setCharacter call, or -1 before any call.
     */
    public int getVariant() {
        return m_variant;
    }

    public void setCharacter(final int variant, final String itemName) {
        m_itemName = itemName;
        m_variant = variant;

        Const.UnitInfo info = Const.units.getInfo(variant);

        // Clearing first stops repeated calls from adding rows under the old ones; the old glow
        // image is dropped along with its table.
        m_tableContentInternal.clearChildren();
        // Epic art is the default, so Common units get epic backdrop art with only the common
        // label text and colour; only Legends changes the images.
        String rarityEffect = "ui_effect_epic";
        String rarityBg = "ui_new_character_bg_epic";
        String strRarity;
        Color colorRarity;
        switch (info.type) {
            case Legends:
                strRarity = TR.get(Customization.TRKey.StrLegendary);
                colorRarity = Const.textColorLegend;
                rarityBg = "ui_new_character_bg_legendary";
                rarityEffect = "ui_effect_legendary";
                break;
            case Epic:
                strRarity = TR.get(Customization.TRKey.StrEpic);
                colorRarity = Const.textColorEpic;
                break;
            case Common:
                strRarity = TR.get(Customization.TRKey.StrCommon);
                colorRarity = Const.textColorCommon;
                break;
            default:
                // Any rarity other than the three handled here fails fast instead of building a
                // card with no label.
                throw new IllegalStateException("Unexpected value: " + info.type);
        }

        UiLabel labelUnitName = new UiLabel(TR.get(info.strName), Const.textColor);
        m_tableContentInternal.add(labelUnitName)
                .grow()
                .bottom()
                .width(Utils.CVal.percentWidth(0.9f, m_imageContent))
                .height(Utils.CVal.percentHeight(0.07f, m_imageContent));
        m_tableContentInternal.row();

        UiLabel labelTypeUnit = new UiLabel(strRarity, colorRarity);
        m_tableContentInternal.add(labelTypeUnit)
                .grow()
                .width(Utils.CVal.percentWidth(0.9f, m_imageContent))
                .height(Utils.CVal.percentHeight(0.05f, m_imageContent));
        m_tableContentInternal.row();

        Stack stackIcon = new Stack();
        Vector2 sizeRect;

        TextureRegion regionEffect = Customization.getAtlas("static_ui").findRegion("ui_new_character_mask");
        // The empty image has the mask region's size and goes to the bottom of the icon stack, so
        // it sets the stack's size without drawing anything.
        UiEmptyImage imageBgBox = new UiEmptyImage(regionEffect.getRegionWidth(), regionEffect.getRegionHeight(), Scaling.fit);

        m_imageEffect = new Image(Customization.getAtlas("static_ui").findRegion(rarityEffect));
        m_imageEffect.setScaling(Scaling.fit);
        sizeRect = Utils.sizeRate(m_imageEffect, m_imageContent);
        Table tableEffect = new Table();
        tableEffect.add(m_imageEffect)
                .grow()
                .width(Utils.CVal.percentWidth(sizeRect.x, m_imageContent))
                .height(Utils.CVal.percentHeight(sizeRect.y, m_imageContent));

        Image imageSort = new Image(regionEffect);
        imageSort.setScaling(Scaling.fit);
        sizeRect = Utils.sizeRate(imageSort, m_imageContent);
        Table tableSort = new Table();
        tableSort.add(imageSort)
                .grow()
                .width(Utils.CVal.percentWidth(sizeRect.x, m_imageContent))
                .height(Utils.CVal.percentHeight(sizeRect.y, m_imageContent));

        Image imageLegend = new Image(Customization.getAtlas("static_ui").findRegion(rarityBg));
        imageLegend.setScaling(Scaling.fit);
        sizeRect = Utils.sizeRate(imageLegend, m_imageContent);
        Table tableLegend = new Table();
        tableLegend.add(imageLegend)
                .grow()
                .width(Utils.CVal.percentWidth(sizeRect.x, m_imageContent))
                .height(Utils.CVal.percentHeight(sizeRect.y, m_imageContent));

        m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(info.icon));
        m_imageIcon.setScaling(Scaling.fit);
        // The icon starts fully black and only brightens through the animation in draw after
        // showEffect.
        m_imageIcon.setColor(0.0f, 0.0f, 0.0f, 1.0f);
        sizeRect = Utils.sizeRate(m_imageIcon, m_imageContent);

        Table tableIcon = new Table();
        tableIcon.add(m_imageIcon)
                .grow()
                .width(Utils.CVal.percentWidth(sizeRect.x * 1.3f, m_imageContent))
                .height(Utils.CVal.percentHeight(sizeRect.y * 1.3f, m_imageContent));

        stackIcon.add(imageBgBox);
        stackIcon.add(tableLegend);
        stackIcon.add(tableEffect);
        stackIcon.add(tableIcon);
        // The mask is added last, so it draws over the backdrop, glow and icon.
        stackIcon.add(tableSort);

        Vector2 vSize = Utils.sizeRate(imageBgBox, m_imageContent);
        m_tableContentInternal.add(stackIcon)
                .grow()
                .width(Utils.CVal.percentWidth(vSize.x, m_imageContent))
                .height(Utils.CVal.percentHeight(vSize.y, m_imageContent));
        m_tableContentInternal.row();

        // fst holds the skill text and snd the atlas region name of the skill image, as the casts
        // below require.
        Utils.Pair pairDesc = info.getSkillDescr();
        UiLabel labelSkillName = new UiLabel((CharSequence) pairDesc.fst, Const.textColor);
        labelSkillName.setWrap(true, 0.18f);
        labelSkillName.setAlignment(Align.left);

        Image imageSkill = new Image(Customization.getAtlas("static_ui").findRegion((String) pairDesc.snd));
        imageSkill.setScaling(Scaling.fit);
        Table tableSkill = new Table();
        sizeRect = Utils.sizeRate(imageSkill, m_imageContent);

        tableSkill.add(imageSkill)
                .width(Utils.CVal.percentWidth(sizeRect.x, m_imageContent))
                .height(Utils.CVal.percentHeight(sizeRect.y, m_imageContent));
        tableSkill.add(labelSkillName)
                .width(Utils.CVal.percentWidth(0.9f - sizeRect.x * 1.31f, m_imageContent))
                .height(Utils.CVal.percentHeight(sizeRect.y, m_imageContent))
                .padLeft(Utils.CVal.percentWidth(sizeRect.x * 0.3f, m_imageContent));

        m_tableContentInternal.add(tableSkill)
                .grow()
                .top()
                .width(Utils.CVal.percentWidth(0.9f, m_imageContent))
                .height(Utils.CVal.percentHeight(sizeRect.y, m_imageContent));
    }

    /**
     * Call after setCharacter: it starts the brightening fade and requests one particle flash for
     * when the fade ends.
     */
    public void showEffect() {
        m_animation.startAnimation(0.0f, 1.0f);
        m_flagEffect = true;
    }
}
