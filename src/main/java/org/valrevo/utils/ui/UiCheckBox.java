/*
 * A toggle widget built from a Table whose icon image switches between an "on" and an "off"
 * drawable. A click listener flips the state unless the widget is disabled. Every change goes
 * through setChecked(boolean, boolean), which can fire a pooled ChangeEvent that listeners may
 * cancel to undo the flip. The second constructor adds a background image and a label to the left
 * of the icon.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class UiCheckBox extends Table {
    private boolean m_isChecked = false;
    private boolean m_isDisabled = false;
    /**
     * Whether setChecked(boolean) and toggle fire change events; user clicks always fire them.
     */
    private boolean m_programmaticChangeEvents = true;

    private TextureRegionDrawable m_butIconOn;
    private TextureRegionDrawable m_butIconOff;
    private Image m_imageBut;

    public UiCheckBox(TextureRegionDrawable iconOn, TextureRegionDrawable iconOff) {
        init(iconOn, iconOff, 0);
    }

    public UiCheckBox(String name, Color textColor, String butBackground, TextureRegionDrawable iconOn, TextureRegionDrawable iconOff) {
        super();
        UiLabel text = new UiLabel(name, textColor);
        text.setWrap(false, 0.5f);
        Image imageBg = new Image(Customization.getAtlas("static_menu").findRegion(butBackground));
        imageBg.setScaling(Scaling.fit);
        // The background is sized from this table's height through Utils.CVal.percentHeight with
        // factor 2.0, and the label takes the remaining width.
        add(imageBg).growY().width(Utils.CVal.percentHeight(2.0f, this));
        add(text).growY().expandX().left();
        init(iconOn, iconOff, 2.5f);
    }

    private void init(TextureRegionDrawable iconOn, TextureRegionDrawable iconOff, float width) {
        m_butIconOn = iconOn;
        m_butIconOff = iconOff;

        m_imageBut = new Image(iconOff);
        m_imageBut.setScaling(Scaling.fit);

        // A width of 0 means the icon fills the whole table; otherwise its width is that factor
        // applied to the table's height.
        if(width == 0) {
            add(m_imageBut).grow();
        } else {
            add(m_imageBut).growY().width(Utils.CVal.percentHeight(width, this));
        }

        setTouchable(Touchable.enabled);

        addListener(new ClickListener() {

            @Override
            public void clicked (InputEvent event, float x, float y) {
                if (isDisabled()) {
                    return;
                }
                setChecked(!m_isChecked, true);
            }
        });
    }

    /**
     * Returns early when the state is unchanged, so no event fires for a no-op.
     */
    void setChecked(boolean isChecked, boolean fireEvents) {
        if (m_isChecked == isChecked) {
            return;
        }
        m_isChecked = isChecked;
        if (fireEvents) {
            ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
            // Actor.fire returns true when a listener cancelled the event, in which case the old
            // state is restored before the icon is updated.
            if (fire(changeEvent)) {
                m_isChecked = !isChecked;
            }
            Pools.free(changeEvent);
        }
        if(m_isChecked) {
            m_imageBut.setDrawable(m_butIconOn);
        } else {
            m_imageBut.setDrawable(m_butIconOff);
        }
    }

    public void toggle() {
        // Goes through the programmatic path, so it fires events only when
        // setProgrammaticChangeEvents allows them.
        setChecked(!m_isChecked);
    }

    public void setProgrammaticChangeEvents(boolean programmaticChangeEvents) {
        this.m_programmaticChangeEvents = programmaticChangeEvents;
    }

    public void setChecked(boolean isChecked) {
        setChecked(isChecked, m_programmaticChangeEvents);
    }

    public boolean isChecked() {
        return m_isChecked;
    }

    public boolean isDisabled() {
        return m_isDisabled;
    }

    public void setDisabled(boolean isDisabled) {
        this.m_isDisabled = isDisabled;
    }
}
