/*
 * Location button that shows the translated StrButLocation caption on the ui_new_journeys image,
 * with no separate pressed image.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiButtonLocations extends UiTextButton
{
    public UiButtonLocations() {
        super(TR.get(Customization.TRKey.StrButLocation), "ui_new_journeys", null, "static_ui", Const.textColor);
    }

    @Override
    protected void initTextLabel(Table t, UiLabel label) {
        label.setWrap(false, 0.7f);
        label.setFontAutoSize(true);
        // The caption fills 90% of the width in a band that starts 53% down and is 39% tall, and
        // its font is sized to fit.
        t.add(label).grow().top().height(Value.percentHeight(0.39f, t)).width(Value.percentWidth(0.9f, t)).padTop(Value.percentHeight(0.53f, t));
    }
}
