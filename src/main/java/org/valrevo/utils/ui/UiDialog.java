/*
 * A modal dialog laid out in three fixed rows: title, message content and a row of buttons, sized
 * against a screen-relative preferred size. createContent fills the rows and rebuilds the buttons
 * for one of three button sets. Each button hides the dialog and then reports its element id with
 * the dialog id to the registered UiCallback. Showing and hiding also report a visibility change
 * to that callback.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import org.valrevo.app.Customization;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;

public class UiDialog extends Dialog implements Element.ActionSender {
    public enum ButtonType {
        ButOk,
        ButYesNo,
        ButYesNoCancel
    };

    private boolean m_flagWideDialog = false;
    private boolean m_flagScrolArea = false;
    /**
     * Sent with every callback. Click events pass it as the first variant, and visibility events
     * pass it as the second.
     */
    private int m_dialogId = 0;

    protected Element.UiCallback m_callback;
    protected Table m_buttonTable;
    protected Table m_contentTable;
    protected Label m_labelTitle;

    /**
     * This constructor sets no background and skips init, so the title, content and button tables
     * are not created.
     */
    public UiDialog(BitmapFont font) {
        super("", new Window.WindowStyle(font, Color.BLACK,null));
        setClip(false);

        m_callback = null;
    }

    public UiDialog(BitmapFont font, int dialogId) {
        super("", new Window.WindowStyle(font, Color.BLACK,null));

        m_dialogId = dialogId;
        setClip(false);

        NinePatchDrawable backgroundDialog = new NinePatchDrawable(
                new NinePatch(
                        Customization.getAtlas("static_menu").findRegion("dialog"),
                        100, 100, 100, 100
                )
        );
        // background scales with the screen height
        float scaleWidth = Gdx.graphics.getHeight() / 2000.0f;
        // On a 1000-pixel-high screen the factor is 0.5, so the 100-pixel nine-patch borders are
        // drawn 50 pixels wide.
        backgroundDialog.getPatch().scale(scaleWidth, scaleWidth);
        setBackground(backgroundDialog);

        init();
        m_callback = null;
    }
    private void init() {
        // Removes the children Dialog adds by default, so only the three rows below make up the
        // layout.
        clearChildren();
        m_labelTitle = new UiLabel("", Color.BLACK);
        add(m_labelTitle).width(Utils.CVal.percentWidth(0.92f, this)).height(Utils.CVal.percentHeight(0.1f, this));
        row();

        m_contentTable = new Table();
        add(m_contentTable).width(Utils.CVal.percentWidth(0.92f, this)).height(Utils.CVal.percentHeight(0.62f, this));
        row();

        m_buttonTable = new Table();
        add(m_buttonTable).width(Utils.CVal.percentWidth(0.92f, this)).height(Utils.CVal.percentHeight(0.12f, this));
    }

    protected void createButton(String text, String background, final Customization.IdElement id) {
        UiTextButton button = new UiTextButton(text, background);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hiding comes first, so the callback gets the visibility-false event before the
                // click event for this button.
                hide();
                if (m_callback != null) {
                    m_callback.action(id, Element.EventType.Click, new Variant(m_dialogId), new Variant());
                }
            }
        });
        m_buttonTable.add(button).width(Utils.CVal.percentWidth(0.25f, m_buttonTable)).height(Utils.CVal.percentHeight(1.0f, m_buttonTable));
    }

    /**
     * Buttons take 25 percent of the row each; Yes/No plus a 15 percent spacer uses 65 percent,
     * and Yes/No/Cancel with two 5 percent spacers uses 85 percent.
     */
    private void createButtons(ButtonType buttonType) {
        m_buttonTable.clearChildren();
        switch (buttonType) {
            case ButOk:
                createButton(TR.get(Customization.TRKey.Ok), "button_b", Customization.IdElement.EButtonDialogOk);
                break;

            case ButYesNo:
                createButton(TR.get(Customization.TRKey.StrYes), "button7", Customization.IdElement.EButtonDialogYes);
                m_buttonTable.add(new Table()).width(Utils.CVal.percentWidth(0.15f, m_buttonTable));
                createButton(TR.get(Customization.TRKey.StrNo), "button8", Customization.IdElement.EButtonDialogNo);
                break;

            case ButYesNoCancel:
                createButton(TR.get(Customization.TRKey.StrYes), "button7", Customization.IdElement.EButtonDialogYes);
                m_buttonTable.add(new Table()).width(Utils.CVal.percentWidth(0.05f, m_buttonTable));
                createButton(TR.get(Customization.TRKey.StrNo), "button8", Customization.IdElement.EButtonDialogNo);
                m_buttonTable.add(new Table()).width(Utils.CVal.percentWidth(0.05f, m_buttonTable));
                createButton(TR.get(Customization.TRKey.StrCancel), "button8", Customization.IdElement.EButtonDialogCancel);
                break;
        }
    }

    /**
     * Can be called again on the same dialog: it replaces the id, the title, the message and the
     * buttons.
     */
    public void createContent(String title, String message, ButtonType buttonType, int id) {
        m_dialogId = id;
        m_labelTitle.setText(title);
        UiLabel text = new UiLabel(message, Color.BLACK);
        text.setWrap(true, 0.06f);
        m_contentTable.clearChildren();
        m_contentTable.add(text).grow();
        createButtons(buttonType);
    }

    public void createContent(String title, String message, int id) {
        createContent(title, message, ButtonType.ButOk, id);
    }

    @Override
    public float getPrefWidth() {
        // The preferred size follows the screen, not the content: 80 percent of its width and 60
        // percent of its height.
        return Gdx.graphics.getWidth() * 0.8f;
    }

    @Override
    public float getPrefHeight() {
        return Gdx.graphics.getHeight() * 0.6f;
    }

    @Override
    public void setUiCallback(Element.UiCallback callback) {
        m_callback = callback;
    }

    @Override
    public void hide(Action action) {
        // The callback is notified after the hide starts. Dialog's no-argument hide also comes
        // through here.
        super.hide(action);

        if ((m_callback != null)) {
            m_callback.action(Customization.IdElement.EDialog, Element.EventType.VisibleChange,
                    new Variant(false),
                    new Variant(m_dialogId));
        }
    }

    @Override
    public Dialog show(Stage stage, Action action) {
        // The callback is notified before the dialog joins the stage.
        if ((m_callback != null)) {
            m_callback.action(Customization.IdElement.EDialog, Element.EventType.VisibleChange,
                    new Variant(true),
                    new Variant(m_dialogId));
        }

        return super.show(stage, action);
    }
}
