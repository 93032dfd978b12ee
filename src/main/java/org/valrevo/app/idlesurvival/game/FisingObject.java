/*
 * A static fishing place whose single busy flag is set and cleared by addBusy and remBusy, and
 * which yields food without keeping a stock.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.utils.Utils;

public class FisingObject extends StaticObject {

    private boolean m_busy;

    public FisingObject(int playerId, World world, Vector2 pos, Ground ground, int mapId) {
        super(playerId, Const.ObjType.FishingPlace, world, pos, ground, mapId);
        m_busy = false;
    }

    @Override
    public boolean isBusy(boolean setBusy) {
        // Only reports the flag; the setBusy argument is ignored.
        return m_busy;
    }

    @Override
    public void addBusy() {
        m_busy = true;
    }

    @Override
    public void remBusy() {
        m_busy = false;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, BaseObject obj) {
        // Always returns the requested count as Food; nothing is deducted.
        return new Utils.Pair<>(Const.ObjType.Food,count);
    }

}
