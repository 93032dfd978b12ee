package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.utils.Utils;

/**
 * A food farm holding FarmCountFood[level-1] portions once built. Once emptied, it refills
 * completely after FarmCooldown seconds.
 */
public class FarmObject extends BuildingObject {
    // No initializers: BuildingObject's constructor already runs loadParam, which sets them.
    private int m_taken;    // portions taken since the last refill; the stock follows the level
    private float m_cooldown;
    private int m_busyCount;

    public FarmObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String state,
                      int maxLevel) {
        super(id, objType, world, pos, ground, state, maxLevel);
    }

    @Override
    protected boolean loadParam(int param, String val) {
        // Keys 3 and 4 as in BushObject: the portions taken and the cooldown as a fraction of
        // FarmCooldown. Storing what was taken keeps the stock right whatever order key 1 loads in.
        if (param == 3) {
            try { m_taken = Integer.parseInt(val); } catch (NumberFormatException e) { return false; }
        }
        else if (param == 4) {
            try { m_cooldown = Float.parseFloat(val) * Const.FarmCooldown; } catch (NumberFormatException e) { return false; }
        }
        return super.loadParam(param, val);
    }

    @Override
    public String saveState() {
        return "3="+m_taken+"#4="+(m_cooldown / Const.FarmCooldown)+"#"+super.saveState();
    }

    private int getCount() {
        // Nothing before the farm is built.
        if (m_level <= 0) return 0;
        return Const.FarmCountFood[Math.min(m_level, Const.FarmCountFood.length) - 1] - m_taken;
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        if (m_cooldown > 0) {
            m_cooldown -= dt;
            if (m_cooldown <= 0) m_taken = 0;
        }
        super.render(batch, dt);
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, BaseObject obj) {
        // An empty or unbuilt farm gives nothing, and larger requests are cut to what remains.
        int stock = getCount();
        if (stock <= 0) return null;
        count = Math.max(0, Math.min(count, stock));
        m_taken += count;
        if (getCount() <= 0) m_cooldown = Const.FarmCooldown;
        return new Utils.Pair<>(Const.ObjType.Food, count);
    }

    @Override
    public void addBusy() {
        ++m_busyCount;
    }

    @Override
    public void remBusy() {
        --m_busyCount;
    }

    @Override
    public boolean isBusy(boolean full_busy) {
        // As for a bush: busy when empty (or unbuilt), or once two gatherers are registered;
        // with full_busy set, only emptiness counts.
        return getCount() <= 0 || (!full_busy && m_busyCount >= 2);
    }
}
