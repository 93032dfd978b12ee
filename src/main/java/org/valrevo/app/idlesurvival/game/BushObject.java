/*
 * A food bush holding up to Const.BushCountFood units, which it hands out through getValue. It
 * shows how full it is by picking a frame from its "bush_<var>" strip, and it refills after
 * Const.BushCooldown seconds once emptied. The count and cooldown are saved as fractions under
 * keys 3 and 4. A counter of registered takers marks the bush busy once it reaches two.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class BushObject extends StaticObject {
    public Animation<TextureRegion> m_anim;
    private float m_cooldown;
    private final int m_maxCount;
    private boolean m_busy;
    private int m_count;
    private int m_busyCount;

    public BushObject(int id, World world, Vector2 pos, Ground ground, String param, int var) {
        super(id, Const.ObjType.Bush, null, world, pos, ground, -1, var);
        m_cooldown = 0;
        TextureAtlas atlas = Customization.getAtlas();
        m_anim = new Animation<>(0.05f, atlas.findRegions("bush_" + var),
                Animation.PlayMode.NORMAL);
        // The body uses the frame at state time 1 s; in NORMAL mode, a strip shorter than 20
        // frames gives its last frame.
        createBody(pos, new Vector2(0.5f, 0.5f), 0.65f, BodyDef.BodyType.StaticBody,
                m_anim.getKeyFrame(1));
        m_maxCount = Const.BushCountFood;
        m_busy = false;
        m_cooldown = 0;
        m_count = m_maxCount;
        m_busyCount = 0;
        loadState(param);
    }

    @Override
    protected boolean loadParam(int param, String val) {
        if (param == 3) {
            float v;
            try { v = Float.parseFloat(val); } catch (NumberFormatException e) { return false; }
            // Example: 0.55 of 10 truncates to 5. A saved 0 leaves the bush empty and busy.
            m_count = (int)((float)m_maxCount * v);
            m_busy = m_count <= 0;
            setVisual();
        }
        else if (param == 4) {
            float v;
            try { v = Float.parseFloat(val); } catch (NumberFormatException e) { return false; }
            m_cooldown = v * Const.BushCooldown;
        }
        return super.loadParam(param, val);
    }

    @Override
    public String saveState() {
        return "3="+((float)m_count / m_maxCount)+"#4="+(m_cooldown / Const.BushCooldown)+"#"+super.saveState();
    }

    private void setVisual() {
        int l = m_anim.getKeyFrames().length - 1;
        // Example with 5 frames (l is 4) and a maximum of 10: count 6 gives frame 3, and count 10
        // clamps to frame 4. Count 1 would give frame 0 but is forced to frame 1, so an
        // almost-empty bush looks different from an empty one.
        int frame = Math.max(0, Math.min(l, (int)((float)m_count / m_maxCount * (float)(l + 1))));
        if (m_count == 1) frame = 1;
        m_textureRegion = m_anim.getKeyFrames()[frame];
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        if (m_cooldown > 0) {
            m_cooldown -= dt;
            // The refill restores the full count, clears busy and redraws the bush.
            if (m_cooldown <= 0) {
                m_busy = false;
                m_count = m_maxCount;
                setVisual();
            }
        }
        super.render(batch, dt);
    }


    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, BaseObject obj) {
        if (m_count <= 0) return null;
        // Example: with 3 left and 5 asked, it returns 3 food, the count drops to 0, the cooldown
        // starts and the bush stays busy.
        if (count > m_count) count = m_count;
        m_count = Math.max(0, m_count - count);
        if (m_count <= 0) { m_cooldown = Const.BushCooldown; m_busy = true; }
        setVisual();
        return new Utils.Pair<>(Const.ObjType.Food, count);
    }

    @Override
    public void addBusy() {
        ++m_busyCount;
        if (!m_busy && m_busyCount >= 2) m_busy = true;
    }

    @Override
    public void remBusy() {
        --m_busyCount;
        // An emptied bush stays busy until the cooldown refills it.
        if (m_busy && m_busyCount < 2 && m_count > 0) m_busy = false;
    }

    @Override
    public boolean isBusy(boolean full_busy) {
        // full_busy asks only whether any food is left; otherwise the busy flag, set by takers or
        // by emptiness, is returned.
        return full_busy ? m_count <= 0 : m_busy;
    }
}
