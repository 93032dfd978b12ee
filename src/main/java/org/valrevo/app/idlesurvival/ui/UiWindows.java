/*
 * A scene2d Table base for windows. It keeps the Element.UiCallback set through setUiCallback in a
 * protected field, so subclasses can report their actions through it, and it registers a
 * touch-down listener when it is constructed.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.valrevo.utils.ui.Element;

public class UiWindows extends Table implements Element.ActionSender {
    protected Element.UiCallback m_callback;

    public UiWindows() {
        super();
        // Swallows touches so they don't pass through the window
        addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
                return true;
            }
        });
    }

    @Override
    public void setUiCallback(Element.UiCallback callback) {
        m_callback = callback;
    }
}
