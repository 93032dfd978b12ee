/*
 * Draws a storage building whose floor texture and physics fixtures are rebuilt from a shared
 * geometry list on every level change, and fades its main texture out while something is in
 * contact with it. setIner keeps a contact count and starts a fade animation when the count
 * crosses zero. render advances that animation each frame and applies the alpha only to this
 * object's texture. The two overrides give the storage base class its resource type and capacity
 * table.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class FoodStorageObject extends StorageObject
{
    protected TextureRegion m_textureTr;

    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
    /**
     * Net count of contacts reported through setIner; any value above zero counts as occupied.
     */
    protected int m_contactActive = 0;
    private float m_transp = 1.0f;
    /**
     * True once a fade-out has started, so repeated contacts don't restart the animation.
     */
    private boolean m_flagTransparent = false;

    public FoodStorageObject(int id, World world, Vector2 position, Ground ground, String atlas, int res, StorageCallback callback, Map.GlobalSkill glSkill)
    {
        super(id, Const.ObjType.House, world, position, ground, atlas, res, callback, glSkill);
    }

    @Override
    public void render(SpriteBatch batch, float dt)
    {
        super.render(batch, dt);

        if (m_animation.update())
        {
            m_transp = m_animation.getValue();
        }

        if (m_textureTr != null)
        {
            Vector2 vPosition = m_body.getPosition();
            float width = m_size.x * m_sizeRate.x;
            float height = m_size.y * m_sizeRate.y;

            Color old = null;
            // The tint is saved and restored only when the texture is drawn partly transparent, so
            // the alpha change doesn't leak into later draws on the same batch.
            if (m_transp < 1.0f)
            {
                // The color is copied because the batch keeps its own color object, and setColor
                // would otherwise change the saved value before it is restored.
                old = new Color(batch.getColor());
                batch.setColor(old.r, old.g, old.b, m_transp);
            }
            // The texture is centred on the body, then shifted by how far m_offsetPos is from 0.5;
            // for example, with size 2 and offset x 0.7, it moves 0.4 further left.
            batch.draw(
                    m_textureTr,
                    vPosition.x-width*0.5f - (m_offsetPos.x-0.5f)*m_size.x,
                    vPosition.y-height*0.5f - (m_offsetPos.y-0.5f)*m_size.y,
                    width, height);
            if (m_transp < 1.0f)
            {
                batch.setColor(old);
            }
        }
    }

    @Override
    public void setLevel(int level)
    {
        super.setLevel(level);
        m_textureTr = Customization.getAtlas().findRegion("house_2_lv" + level);
        // Floor textures stop at level 5, so higher levels reuse the level-5 floor, and levels at
        // or below zero keep the current one.
        int lv = (level > 5) ? 5 : level;
        if (lv > 0)
        {
            m_textureShadow = Customization.getAtlas(m_atlasName).findRegion("house_floor_lv" + lv);
        }
        ArrayList<Vector3> aGeom = Customization.getGeometries().get(m_objType);
        // All fixtures are removed first, so each level change rebuilds the body instead of
        // stacking new fixtures on the old ones.
        removeAllFixtures();
        setFixtureIndex(1);
        if (level <= 0)
        {
            createFixtureDef(aGeom.get(2), false, false);
            createFixtureDef(aGeom.get(3), false, true);
        } else
        {
            // Each positive level reads its own block of geometry entries. Level 1 uses entries 4
            // to 14, and level 5 uses 48 to 59 because levels from 5 up take 12 entries instead of
            // 11.
            int base = 4 + (level-1)*11;
            int len = (level >= 5 ? 12 : 11);
            for (int i = base; i < (base+len); i++)
            {
                // Only the first entry of the block is created with the flag pair true/false;
                // every other entry uses false/true.
                createFixtureDef(aGeom.get(i), (i == base), (i != base));
            }
            createFixtureDef(aGeom.get(1), true, true);
        }
    }

    @Override
    protected Const.ObjType getResourceType()
    {
        return Const.ObjType.Food;
    }

    @Override
    protected int[] getStorageCapacity()
    {
        return Const.FoodStorageCapacity;
    }


    @Override
    public void setIner(int add)
    {
        // When the count rises above zero the texture fades to fully transparent, and when it
        // falls back to zero or below it fades back to opaque.
        m_contactActive += add;
        if (m_contactActive > 0)
        {
            if (!m_flagTransparent)
            {
                m_flagTransparent = true;
                m_animation.startAnimation(1.0f, 0.0f);
            }
        } else
        {
            if (m_flagTransparent)
            {
                m_flagTransparent = false;
                m_animation.startAnimation(0.0f, 1.0f);
            }
        }
    }
}
