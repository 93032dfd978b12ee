/*
 * Keeps a count of one resource type in a building, up to a capacity derived from the level, a
 * per-level table supplied by the subclass, the global skill multiplier and an optional timed
 * boost multiplier. Resources arrive through putValue and leave through getValue, and each change
 * reports count, capacity and whether the boost is still running to StorageCallback. create builds
 * the item sprites that render stacks on the building, one sprite per stored unit, limited per
 * level. update counts down the boost and recomputes capacity when it expires or when the global
 * skill value changes.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public abstract class StorageObject extends BuildingObject {

    public interface StorageCallback {
        void resourceCountChange(Const.ObjType type, int count, int capacity, boolean isXtime);
    }

    protected TextureRegion m_texBroadside;
    /**
     * Shared skill object read on every update; its storageCapacity is compared against the cached
     * copy in m_globalSkillStorageCapacity.
     */
    private Map.GlobalSkill m_globalSkill;
    protected int m_capacity;
    protected int m_count;
    /**
     * Boost timer in seconds: positive while a boost runs, -999 when none is active, and any value
     * in between marks a boost that has just run out and still needs its capacity reset in update.
     */
    private float m_timeRewardX3Capacity;
    private StorageCallback m_storageCallback;
    private float m_globalSkillStorageCapacity;
    /**
     * Cumulative number of item sprites visible at each level, indexed by level - 1 and filled by
     * create.
     */
    private int[] m_itemCountPerLevel;

    private static class StorageItem {
        public TextureRegion tex;
        public Vector2 pos;
        public Vector2 size;

        public StorageItem(TextureRegion tex, Vector2 pos, Vector2 size) {
            this.tex = tex;
            this.pos = pos;
            this.size = size;
        }
    }
    protected StorageItem[] m_items;

    protected StorageObject(int id, Const.ObjType type, World world, Vector2 position, Ground ground, String state, int level,
                            StorageCallback storageCallback, Map.GlobalSkill globalSkill) {
        super(id, type, world, position, ground, null, level);

        m_globalSkill = globalSkill;
        m_storageCallback = storageCallback;
        m_capacity = 0;
        m_count = 0;
        m_timeRewardX3Capacity = -999;
        m_items = null;

        m_globalSkillStorageCapacity = globalSkill.storageCapacity;
        // Runs after the fields above are set, so a saved count from loadParam is not overwritten
        // by the zero assignment.
        loadState(state);
    }

    @Override
    protected boolean loadParam(int paramId, String paramValue) {
        // Parameter 2 holds the stored count written by saveState; after parsing it still goes to
        // the parent, and a bad number makes the whole parameter fail.
        if (paramId == 2) {
            try {
                m_count = Integer.parseInt(paramValue);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return super.loadParam(paramId, paramValue);
    }

    @Override
    public String saveState() {
        // Prefixes "2=<count>#" to the parent's state, matching the id read back in loadParam.
        return "2=" + m_count + "#" + super.saveState();
    }

    public int getNeedRes() {
        // Clamped at zero because the count can exceed a capacity that later shrank, for example
        // when a boost ends.
        return Math.max(0, m_capacity - m_count);
    }

    protected abstract Const.ObjType getResourceType();
    protected abstract int[] getStorageCapacity();

    protected void create(String atlasName, String texName, Vector2[] poses, int[] itemIds) {
        // Each item id needs a matching relative position.
        if (itemIds.length != poses.length) {
            throw new IllegalStateException("Unexpected value: indexes.length != offsets.length");
        }
        m_items = new StorageItem[itemIds.length];
        for (int i = 0; i < m_items.length; ++i) {
            TextureAtlas.AtlasRegion texture = Customization.getAtlas(atlasName).findRegion(texName + itemIds[i]);
            Vector2 size = m_ground.getScaledSize(texture);
            // Poses are fractions of the building size with y measured downward, converted into a
            // bottom-left offset from the body position; for pose (0.5, 0.5) and an offset
            // position of (0.5, 0.5) the item is centred on the body at (-size.x/2, -size.y/2).
            Vector2 pos = new Vector2(
                    m_size.x * (poses[i].x - 0.5f) - size.x * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x,
                    -m_size.y * (poses[i].y - 0.5f) - size.y * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y );
            m_items[i] = new StorageItem(texture, pos, size);
        }

        // calc item count per level
        int countPerLevel = m_items.length / m_maxLevel;
        // Levels unlock items in equal cumulative steps clamped to the item count; 12 items over 4
        // levels give countPerLevel 3 and the table [3, 6, 9, 12].
        m_itemCountPerLevel = new int[m_maxLevel];
        int currentItemCount = countPerLevel;
        for (int i = 0; i < m_maxLevel; ++i) {
            m_itemCountPerLevel[i] = Math.min(m_items.length, currentItemCount);
            currentItemCount += countPerLevel;
        }
    }

    @Override
    public void render (SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);

        Vector2 pos = m_body.getPosition();
        // The batch colour is copied only when the building is partly transparent, so the alpha
        // can be applied to both layers and the original colour restored at the end.
        Color lastColor = m_transparency < 1 ? new Color(batch.getColor()) : null;

        if (lastColor != null)
            batch.setColor(lastColor.r, lastColor.g, lastColor.b, m_transparency);
        // Draws one sprite per stored unit in array order, stopping at the count unlocked for the
        // current level; levels outside 1..table length draw no items.
        if (m_items != null && m_level > 0 && m_level <= m_itemCountPerLevel.length) {
            for (int i = 0; i < m_count && i < m_itemCountPerLevel[m_level - 1]; ++i) {
                StorageItem item = m_items[i];
                batch.draw(
                        item.tex,
                        pos.x + item.pos.x,
                        pos.y + item.pos.y,
                        item.size.x, item.size.y);
            }
        }
        // The broadside is drawn after the items so it overlaps them.
        if (m_texBroadside != null) {
            float w = m_size.x * m_sizeRate.x;
            float h = m_size.y * m_sizeRate.y;
            batch.draw(m_texBroadside,
                    pos.x - w * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x,
                    pos.y - h * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y,
                    w, h);
        }

        if (lastColor != null)
            batch.setColor(lastColor);
    }

    @Override
    public void update(float deltaTime) {
        // The timer runs down first; the next frame after it drops to zero or below resets it to
        // the -999 sentinel and restores the normal capacity.
        if (m_timeRewardX3Capacity > 0)
            m_timeRewardX3Capacity -= deltaTime;
        else if (m_timeRewardX3Capacity > -999) {
            m_timeRewardX3Capacity = -999;
            setCapacity(1.f);
        }
        else if (m_globalSkillStorageCapacity != m_globalSkill.storageCapacity) {
            // global skill capacity changed
            setCapacity(1.f);
        }
    }

    @Override
    public Const.ObjType putValue(int count, Const.ObjType type) {
        // Stores only when the parent accepts the value, the building is built and the type is
        // this storage's resource; otherwise the call does nothing here. Example: capacity 50,
        // count 45, putting 10 stores 5.
        if (super.putValue(count, type) != null && m_level > 0) {
            if (type == getResourceType()) {
                int res = Math.min(count, m_capacity - m_count);
                m_count += Math.max(0, res);
                if (m_storageCallback != null) {
                    m_storageCallback.resourceCountChange(
                            getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0);
                }
            }
        }
        // The requested type is returned whether or not anything was stored.
        return type;
    }

    @Override
    public Utils.Pair<Const.ObjType, Integer> getValue(int count, BaseObject object) {
        if (isEmpty()) {
            return null;
        }
        // Removes at most what is stored and returns the amount actually removed; asking for 5
        // with 3 stored returns 3 and leaves 0.
        count = Math.min(count, m_count);
        m_count -= Math.max(0, count);
        if (m_storageCallback != null) {
            m_storageCallback.resourceCountChange(
                    getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0);
        }
        return new Utils.Pair<Const.ObjType, Integer>(getResourceType(), count);
    }

    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        if (m_level <= 0) {
            m_texBroadside = null;
        } else {
            // Each level has its own broadside texture named after the base texture name and the
            // level number.
            m_texBroadside = Customization.getAtlas(m_atlasName)
                    .findRegion(m_texName + "_1_lv" + m_level);
            // A level change resets the capacity multiplier to 1 while keeping the boost timer.
            setCapacity(1.f);
        }
    }

    public boolean isFull() {
        return m_count >= m_capacity;
    }

    public boolean isEmpty() {
        return m_count == 0;
    }

    public boolean checkFill(float countF) {
        // Strictly above the fraction; with capacity 100, checkFill(0.5f) needs at least 51.
        return m_count > (m_capacity * countF);
    }

    public void setFull(float countF) {
        // Adds a fraction of capacity, clamped to capacity, and never lowers the count; capacity
        // 100, count 30, countF 0.5 gives 80, while a count of 120 stays 120.
        m_count = Math.max(m_count, Math.min(m_capacity, (int)(m_count + countF * m_capacity)));
        if (m_level > 0 && m_storageCallback != null)
            m_storageCallback.resourceCountChange(
                    getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0);
    }
    public void setExtendCapacity (float time, float capacity) {
        // Keeps whichever boost time is longer, so a shorter new boost does not cut an active one.
        m_timeRewardX3Capacity = Math.max(time, m_timeRewardX3Capacity);
        setCapacity(capacity);
    }
    private void setCapacity (float capacity) {
        m_globalSkillStorageCapacity = m_globalSkill.storageCapacity;
        // Capacity is the level's table entry times the multiplier times the global skill,
        // truncated; table entry 40, multiplier 3 and skill 1.5 give 180. If the level is outside
        // the table, the capacity is left unchanged but the callback still fires.
        capacity *= m_globalSkillStorageCapacity;
        if (m_level > 0 && m_level <= getStorageCapacity().length)
            m_capacity = (int)(getStorageCapacity()[m_level - 1] * capacity);
        if (m_level > 0 && m_storageCallback != null)
            m_storageCallback.resourceCountChange(
                    getResourceType(), m_count, m_capacity, m_timeRewardX3Capacity > 0);
    }
}
