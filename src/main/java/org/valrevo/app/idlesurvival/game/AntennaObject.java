/*
 * Building that asks its owner for a new character whenever its level is set above zero after
 * construction, and switches on the antenna shadow from level 1.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class AntennaObject extends BuildingObject {
    public interface AntennaCallback {
        void addNewCharacter();
    }
    private final AntennaCallback   m_antennaCallback;
    private boolean                 m_flagInit = false;

    public AntennaObject(int playerId, Const.ObjType objType, World world, Vector2 gridPosition, Ground ground, String state, int level, AntennaCallback antennaCallback) {
        super(playerId, objType, world, gridPosition, ground, state, level);
        m_antennaCallback = antennaCallback;
        setLevel(m_level);
        m_flagInit = true;
    }

    @Override public void setLevel(int level) {
        super.setLevel(level);
        // m_flagInit is still false during the constructor's setLevel call, so the level the
        // object starts with adds no character.
        if (m_level > 0 && m_antennaCallback != null && m_flagInit) {
            m_antennaCallback.addNewCharacter();
        }
        if (m_level >= 1) {
            m_textureShadow = Customization.getAtlas().findRegion("antenna_shadow");
        }
    }
}
