/*
 * A mine that always yields Gold in the requested amount and draws the "mine1" region over its
 * base sprite. setIner keeps a count of active contacts; the region fades out when the count
 * becomes positive and fades back in when it returns to 0 or below.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class MineObject extends StaticObject
{
    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);

    protected int m_contactActive = 0;
    private float m_transp = 1;
    private boolean m_flagTransparent = false;
    protected TextureRegion m_textureTr;

    public MineObject(int cellIndex, World world, Vector2 worldPos, Ground ground)
    {
        super(cellIndex, Const.ObjType.Mine, null, world, worldPos, ground);

        m_textureTr = Customization.getAtlas().findRegion("mine1");
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        // m_transp changes only while update reports true, so it keeps the last value once a fade
        // is done.
        if (m_animation.update()) {
            m_transp = m_animation.getValue();
        }

        Vector2 pos = m_body.getPosition();
        float width = (m_size.x * m_sizeRate.x);
        float height = (m_size.y * m_sizeRate.y);
        Color oldColor = null;

        // The batch color is changed only for partial alpha and then restored afterwards.
        if (m_transp < 1) {
            oldColor = new Color(batch.getColor());
            batch.setColor(oldColor.r, oldColor.g, oldColor.b, m_transp);
        }

        batch.draw(m_textureTr, pos.x - width * 0.5f - ((m_offsetPos.x - 0.5f) * m_size.x), pos.y - height * 0.5f - ((m_offsetPos.y - 0.5f) * m_size.y), width, height);

        if (m_transp < 1) {
            batch.setColor(oldColor);
        }
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, BaseObject object)
    {
        // The object argument is ignored, and the count is passed through unchanged.
        return new Utils.Pair<Const.ObjType, Integer>(Const.ObjType.Gold, count);
    }

    @Override
    public void setIner(int dir)
    {
        m_contactActive += dir;

        // Fades start only when the count crosses zero: +1 then +1 fades out once, −1 leaves it
        // hidden, and the next −1 fades back in.
        if (m_contactActive > 0) {

            if (!m_flagTransparent) {
                m_flagTransparent = true;
                m_animation.startAnimation(1, 0);
            }
        } else {
            if (m_flagTransparent) {
                m_flagTransparent = false;
                m_animation.startAnimation(0, 1);
            }
        }
    }
}
