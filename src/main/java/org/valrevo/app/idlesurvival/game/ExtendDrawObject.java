/*
 * Adds extra texture layers to a BaseObject, each drawn at a fixed offset from the body position.
 * The createBody overloads hand the first ExtDraw to BaseObject as the main texture and keep the
 * rest, after addExtDraw turns their fractional offsets into world offsets based on the main
 * texture's size.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

public class ExtendDrawObject extends BaseObject {

    /**
     * Holds only the extras: the first ExtDraw given to createBody is not stored, so index 0 here
     * is the second entry of that list.
     */
    protected ArrayList<ExtDraw> m_extDraw = new ArrayList<>();

    protected static class ExtDraw {
        /**
         * Left unset by the constructor; addExtDraw fills it from the ground's scaled size.
         */
        public Vector2 m_size;
        public Vector2 m_offsetPos;
        public TextureRegion m_textureRegion;

        public ExtDraw(TextureRegion textureRegion, Vector2 offsetPos){
            m_offsetPos = offsetPos;
            m_textureRegion = textureRegion;
        }
    }

    public ExtendDrawObject(int id, Const.ObjType objType, World world, Ground ground, int playerId) {
        super(id, objType, world, ground, playerId);
    }

    protected void createBody(Vector2 pos, float bodySize, BodyDef.BodyType bodyType, ArrayList<ExtDraw> extDraw) {
        super.createBody(pos, extDraw.get(0).m_offsetPos, bodySize, bodyType, extDraw.get(0).m_textureRegion);
        createBody(extDraw);
    }

    protected void createBody(float bodySize, BodyDef.BodyType bodyType, ArrayList<ExtDraw> extDraw,
                              Vector2 reflection)
    {
        super.createBody(extDraw.get(0).m_offsetPos, bodySize, bodyType, extDraw.get(0).m_textureRegion, reflection);
        createBody(extDraw);
    }

    private void createBody(ArrayList<ExtDraw> extDraw) {
        // калибруем остальные тектуры по главной
        for (int i = 1; i < extDraw.size(); i++) {
            addExtDraw(extDraw.get(i));
        }
    }

    /**
     * Converts the offset fraction into a world offset: offset times main size, minus half the
     * extra's size (centring it), minus the main texture's own offset term. Main size (2,2) with
     * m_offsetPos (0.5,0.5), and an extra at (0.5,1) sized (1,1), gives (−0.5, 0.5).
     */
    protected void addExtDraw(ExtDraw extDraw) {
        extDraw.m_size = m_ground.getScaledSize(extDraw.m_textureRegion);

        extDraw.m_offsetPos = new Vector2(
                extDraw.m_offsetPos.x * m_size.x - extDraw.m_size.x * 0.5f - m_size.x * m_offsetPos.x,
                extDraw.m_offsetPos.y * m_size.y - extDraw.m_size.y * 0.5f - m_size.y * m_offsetPos.y);

        m_extDraw.add(extDraw);
    }

    protected void renderExt(SpriteBatch batch, int index) {
        Vector2 pos = m_body.getPosition();
        ExtDraw inf = m_extDraw.get(index);
        batch.draw(inf.m_textureRegion, pos.x + inf.m_offsetPos.x, pos.y + inf.m_offsetPos.y, inf.m_size.x, inf.m_size.y);
    }

    /**
     * Scales only the width by procSize, anchored at the left edge, and draws nothing when the
     * scaled height product is zero or negative.
     */
    protected void renderExt(SpriteBatch batch, int index, float procSize) {
        Vector2 pos = m_body.getPosition();
        ExtDraw inf = m_extDraw.get(index);

        if (inf.m_size.y * procSize <=0){
            return;
        }

        batch.draw(inf.m_textureRegion, pos.x + inf.m_offsetPos.x, pos.y + inf.m_offsetPos.y, inf.m_size.x * procSize, inf.m_size.y);
    }


    /**
     * Draws in list order, so later layers appear on top.
     */
    protected void renderExtAll(SpriteBatch batch) {
        Vector2 pos = m_body.getPosition();

        for (ExtDraw inf : m_extDraw) {
            batch.draw(inf.m_textureRegion, pos.x + inf.m_offsetPos.x, pos.y + inf.m_offsetPos.y, inf.m_size.x, inf.m_size.y);
        }
    }


}
