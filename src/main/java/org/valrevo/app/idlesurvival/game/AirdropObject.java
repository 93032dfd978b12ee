/*
 * Models a supply crate holding one resource type. It animates the crate dropping onto the map,
 * hands out its stock in portions through getValue, reports each new remaining amount through
 * AirdropCallback, and fades itself out once empty. The count is read from and written to the
 * state string under key 7. add tops the stock up and replays the drop over the crate already
 * lying there. The addBusy/remBusy counter closes the crate to further takers at four while it
 * still holds stock.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class AirdropObject extends StaticObject {
    /**
     * Receives the resource type and the amount left after every change, with 0 once the crate
     * empties, starts fading or is disposed.
     */
    public interface AirdropCallback {
        void airdropCountChange(Const.ObjType objType, int count);
    }

    private TextureRegion   m_texShadow;
    private float           m_showTime;
    private boolean         m_flagPlaySound;
    private AirdropCallback m_airdropCallback;
    private int             m_count;
    /**
     * Set once four takers have claimed the crate or once its stock runs out; remBusy never clears
     * it while the stock is empty.
     */
    private boolean         m_busy;
    private int             m_busyCount;
    /**
     * True after add: the landed crate is then drawn under the new falling one, and the landing
     * ends at 80% of the drop time.
     */
    private boolean         m_flagDraw;

    public AirdropObject(int playerId, Const.ObjType objType, World world, Vector2 gridPosition, Ground ground, String state, int count, AirdropCallback airdropCallback) {
        super(playerId, objType, world, gridPosition, ground, 1);
        m_airdropCallback = airdropCallback;
        m_busy = false;
        m_busyCount = 0;
        m_count = count;
        m_flagDraw = false;

        // создаем тело
        TextureRegion tex = Customization.getAtlas("static_game").findRegion("cargo");
        createBody(gridPosition, new Vector2(0.5f, 0.43f), 0.65f, BodyDef.BodyType.StaticBody, tex);
        m_texShadow = Customization.getAtlas("static_game").findRegion("cargo_shadow");
        m_showTime = 0;

        // парсим состояние
        m_flagPlaySound = !loadState(state);
    }

    @Override protected boolean loadParam(int idx, String param) {
        // Key 7 holds the stock; a non-number fails the whole load, and every value, key 7
        // included, still goes on to the parent parser.
        if (idx == 7) {
            try {
                m_count = Integer.parseInt(param);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return super.loadParam(idx, param);
    }

    @Override public String saveState() {
        StringBuilder str = new StringBuilder();
        // The own key comes first, then the parent's pairs after the '#' separator.
        str.append("7=").append(m_count);
        str.append('#');
        str.append(super.saveState());
        return str.toString();
    }

    @Override public void render(SpriteBatch spriteBatch, float deltaTime) {
        if (m_delete)
            return;
        boolean flagAll = false;
        if (m_deleteProcess) {
            if (m_transparency > 0.0f) {
                // Fades at 2 units per second, so a fully opaque crate disappears in 0.5 s before
                // it is flagged for removal.
                m_transparency = Math.max(0, m_transparency - deltaTime * 2);
            }
            if (m_transparency <= 0.0f) {
                m_delete = true;
            }
            flagAll = true;
        } else {
            // рисуем падение груза
            if (m_showTime < 0.6f) {
                // upd falls linearly from 1 to 0 over 0.6 s. At 0.3 s it is 0.5, so offsX is 0.65
                // sprite heights: the crate hangs that far above its resting place, and the shadow
                // sits half that distance to the right and three quarters of it up.
                float upd = 1 - Math.min(1, (m_showTime += deltaTime) / 0.6f);
                if (m_flagDraw) {
                    super.render(spriteBatch, deltaTime);
                }
                Vector2 pos = m_body.getPosition();
                float width = m_size.x * m_sizeRate.x;
                float height = m_size.y * m_sizeRate.y;
                float offsX = upd * m_size.y * 1.3f;
                spriteBatch.draw(m_texShadow, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x + offsX * 0.5f, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y + offsX * 0.75f, width, height);
                spriteBatch.draw(m_textureRegion, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y + offsX, width, height);
                // On landing the shadow becomes the regular one drawn by renderShadow. getValue(0,
                // null) takes nothing but reports the current stock to the callback, or starts
                // deletion if the crate is already empty.
                if (m_showTime >= 0.6f || (m_flagDraw && m_showTime >= 0.6f * 0.8f)) {
                    m_showTime = 0.6f;
                    m_textureShadow = m_texShadow;
                    getValue(0, null);
                    if (m_flagPlaySound) {
                        Customization.sound().playFx(SoundHelper.SoundId.SoundAirdropDown);
                    }
                    m_flagPlaySound = true;
                }
            } else {
                flagAll = true;
            }
        }
        if (flagAll) {
            super.render(spriteBatch, deltaTime);
        }
    }

    @Override public boolean isBusy(boolean select) {
        return m_busy;
    }

    @Override public void addBusy() {
        m_busyCount++;
        if (!m_busy) {
            if (m_busyCount >= 4) {
                m_busy = true;
            }
        }
    }

    @Override public void remBusy() {
        m_busyCount--;
        if (m_busy) {
            if (m_busyCount < 4 && m_count > 0) {
                m_busy = false;
            }
        }
    }

    private Const.ObjType getResourceType() {
        Const.ObjType resType;
        switch (m_objType) {
            case AirdropWood:
                resType = Const.ObjType.Wood;
                break;
            case AirdropGold:
                resType = Const.ObjType.Gold;
                break;
            case AirdropFood:
                resType = Const.ObjType.Food;
                break;
            case AirdropOre:
                resType = Const.ObjType.Ore;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + m_objType);
        }
        return resType;
    }

    @Override public Utils.Pair<Const.ObjType, Integer> getValue(int maxCount, BaseObject forWho) {
        if (m_deleteProcess)
            return null;
        if (m_count <= 0) {
            m_deleteProcess = true;
            m_busy = true;
            m_airdropCallback.airdropCountChange(getResourceType(), 0);
            return null;
        }

        // The request is clamped to the stock: with 10 left and 15 asked, 10 is given, the count
        // drops to 0 and the crate begins fading.
        if (maxCount > m_count) {
            maxCount = m_count;
        }
        m_count -= Math.max(0, maxCount);
        if (m_count <= 0) {
            m_deleteProcess = true;
            m_busy = true;
        }
        m_airdropCallback.airdropCountChange(getResourceType(), m_count);
        return new Utils.Pair<>(getResourceType(), maxCount);
    }

    /**
     * Tops up the stock and restarts the drop animation; m_flagDraw keeps the landed crate visible
     * beneath it.
     */
    public void add(int count) {
        m_flagDraw = true;
        m_count += count;
        m_showTime = 0;
    }

    @Override public void dispose() {
        if (m_airdropCallback != null) {
            m_airdropCallback.airdropCountChange(getResourceType(), 0);
        }
        super.dispose();
    }
}
