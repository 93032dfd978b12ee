/*
 * Models a workbench building whose physics body gains extra fixtures as its level rises. It keeps
 * the tool upgrade passed to setCraft alongside the craft object.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.valrevo.app.Customization;

public class WorkbanchObject extends BuildingObject {
    private boolean[] m_flagAddFixture;
    private Const.ObjType m_toolUpgrade;
    public WorkbanchObject(int nId, Const.ObjType type, World world, Vector2 vec, Ground ground,
                           String szFilename, int level) {
        super(nId, type, world, vec, ground, szFilename, level);
        m_toolUpgrade = null;
    }

    @Override
    public void setCraft(CraftObject obj, Const.ObjType toolUpgrade) {
        // The parent's setCraft runs only when there is no tool upgrade and there is either a new
        // craft object or no earlier upgrade. For example, after setCraft(x, T), a call to
        // setCraft(null, null) only clears m_craftObject.
        boolean flag = (toolUpgrade == null) && ((obj != null) || (m_toolUpgrade == null));
        if(flag) super.setCraft(obj, toolUpgrade);
        else m_craftObject = obj;
        // Stored last, so the next call compares against this call's upgrade.
        m_toolUpgrade = toolUpgrade;
    }

    @Override
    public void setLevel(int nLevel) {
        super.setLevel(nLevel);
        // Three flags, one per level threshold below; true means that fixture group has not been
        // added yet.
        if(m_flagAddFixture == null) m_flagAddFixture = new boolean[] {true, true, true};
        ArrayList<Vector3> geometries = Customization.getGeometries().get(m_objType);
        // Each fixture group is added only once, when its level threshold is first reached
        if(m_level >= 2 && m_flagAddFixture[0]) {
            m_flagAddFixture[0] = false;
            createFixtureDef(geometries.get(1), false, true);
        }
        if(m_level >= 4 && m_flagAddFixture[1]) {
            m_flagAddFixture[1] = false;
            createFixtureDef(geometries.get(2), false, true);
            createFixtureDef(geometries.get(3), false, true);
        }
        if(m_level >= 7 && m_flagAddFixture[2]) {
            m_flagAddFixture[2] = false;
            createFixtureDef(geometries.get(4), false, true);
        }
    }
}
