/*
 * Marks a gold place as taken or free through one flag, and reports gold as what it yields.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.utils.Utils;

public class GoldPlaceObject extends StaticObject
{
    private boolean m_busy = false;

    public GoldPlaceObject(int id, World world, Vector2 position, Ground ground, int res)
    {
        super(id, Const.ObjType.GoldPlace, world, position, ground, res);
    }

    /**
     * The argument is ignored; every caller sees the same single flag.
     */
    public boolean isBusy(boolean isObject)
    {
        return m_busy;
    }
    public void addBusy()
    {
        m_busy = true;
    }
    public void remBusy()
    {
        m_busy = false;
    }
    /**
     * The result pairs gold with the given character id; obj is not used.
     */
    public Utils.Pair<Const.ObjType, Integer> getValue(int charId, BaseObject obj)
    {
        return new Utils.Pair<>(Const.ObjType.Gold, charId);
    }
}
