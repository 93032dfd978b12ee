/*
 * An abstract Stack base for popup windows. The constructor sizes the window to an invisible
 * placeholder taken from the "ui_upgrade_bg" region. Subclasses call createContent with a
 * background region and a title. That call builds the background image, the title label, a close
 * button and an inner table, then hands the table to initContent to fill. Every size is a
 * percentage of the placeholder, so the frame scales with it. The close button reports through
 * m_callback, which setUiCallback must set first.
 */
package org.valrevo.app.idlesurvival.ui;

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
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public abstract class UiWindows2 extends Stack implements Element.ActionSender {
    protected Element.UiCallback m_callback;
    protected UiLabel m_labelTitle;
    /**
     * The sizing reference for every percentage below. It is kept across rebuilds and re-added
     * each time.
     */
    private final UiEmptyImage m_imageEmptyBg;

    public UiWindows2() {
        super();
        // Swallows touches so they don't pass through the window
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                return true;
            }
        });

        TextureRegion imageBg = Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg");
        m_imageEmptyBg = new UiEmptyImage(imageBg.getRegionWidth(), imageBg.getRegionHeight(), Scaling.fit);

        add(m_imageEmptyBg);
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void setUiCallback(Element.UiCallback callback) {
        m_callback = callback;
    }

    protected void createContent(String path, String title) {
        createContent(path, title, Align.center);
    }

    protected void createContent(String path, String title, int align) {
        // Removes the placeholder along with any earlier content, so it is re-added first. Calling
        // this method again replaces the whole window.
        clearChildren();
        TextureRegion imageBg = Customization.getAtlas("static_ui").findRegion(path);

        add(m_imageEmptyBg);

        TextureRegion buttonClose = Customization.getAtlas("static_ui").findRegion("ui_button_close");


        // The height reserves room for the close button: the background height plus 1.3 times the
        // button height. For example, a 600-tall background with a 100-tall button gives 730.
        UiEmptyImage emptyImage = new UiEmptyImage(imageBg.getRegionWidth(), (float)imageBg.getRegionHeight() + (float)buttonClose.getRegionHeight() * 1.3f, Scaling.fit);
        Vector2 scale = Utils.sizeRate(emptyImage, m_imageEmptyBg);

        Table tableStack = new Table();
        Stack stackBg = new Stack();
        // The align argument places the background stack inside its table, for example centred by
        // default.
        tableStack.add(stackBg).grow().align(align).width(Utils.CVal.percentWidth(scale.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(scale.y, m_imageEmptyBg));

        Stack stack = new Stack();
        stack.add(emptyImage);
        stack.add(tableStack);
        add(stack);

        Image imageBg2 = new Image(imageBg);
        imageBg2.setAlign(Align.top);
        imageBg2.setScaling(Scaling.fit);
        stackBg.add(imageBg2);

        m_labelTitle = new UiLabel(title, Const.textTitleColor);
        m_labelTitle.setWrap(false, 0.6f);
        m_labelTitle.setFontAutoSize(true);
        Table tableLabel = new Table();
        // The title sits at the top, spans 80% of the placeholder width and is 6% of its height
        // tall.
        tableLabel.add(m_labelTitle).grow().top().padTop(Utils.CVal.percentHeight(0.007f, m_imageEmptyBg)).width(Utils.CVal.percentWidth(0.8f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(0.06f, m_imageEmptyBg));
        stackBg.add(tableLabel);

        UiButton bugClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        bugClose.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                butCloseClick();
            }
        });
        Table tableCloseBut = new Table();
        Vector2 butScale = Utils.sizeRate(bugClose.getImageBg(), m_imageEmptyBg);
        // The close button is pinned to the bottom of the background stack, inside the height
        // reserved above.
        tableCloseBut.add(bugClose).grow().bottom().width(Utils.CVal.percentWidth(butScale.x, m_imageEmptyBg)).height(Utils.CVal.percentHeight(butScale.y, m_imageEmptyBg));
        stackBg.add(tableCloseBut);
        Table tableFrame = new Table();
        Table table = new Table();
        Vector2 borderScale = Utils.sizeRate(imageBg2, m_imageEmptyBg);
        // The content area is inset to the background size minus 6% of the width and 12% of the
        // height.
        tableFrame.add(table).grow().padBottom(Utils.CVal.percentHeight(0.005f, m_imageEmptyBg)).width(Utils.CVal.percentWidth(borderScale.x - 0.06f, m_imageEmptyBg)).height(Utils.CVal.percentHeight(borderScale.y - 0.12f, m_imageEmptyBg));
        stackBg.add(tableFrame);
        // Runs last, so subclasses fill a table whose frame, title and close button are already in
        // place.
        initContent(table, imageBg2);
    }

    protected void butCloseClick() {
        // Requires setUiCallback to have been called, because m_callback is otherwise null. The
        // action carries two empty Variant payloads.
        m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
    }

    protected abstract void initContent(Table table, Image imageBg2);
}
