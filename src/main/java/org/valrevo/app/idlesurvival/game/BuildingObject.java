/*
 * A constructible building whose picture and physics body are chosen by object type. Its level
 * runs from -1 (a translucent plan) through 0 (the first build-animation frame) up to m_maxLevel
 * (the "name_lvN" regions). Resources and build progress arrive through putValue into an attached
 * CraftObject. When the build is flagged and complete, render plays the build animation once and
 * then raises the level. The level is saved with saveState and restored through loadParam key 1.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.valrevo.app.Customization;

public class BuildingObject extends StaticObject {
    /**
     * Can be -1, because setLevel clamps only from above, against m_maxLevel.
     */
    protected int m_level;
    protected final int m_maxLevel;

    /**
     * Stays null except for Axe, and is passed to Customization.getAtlas for the building's own
     * regions.
     */
    protected String m_atlasName;
    protected String m_texName;
    /**
     * Set only for Tower and CartFinal; setLevel decides when it is shown.
     */
    private TextureRegion m_shadow;
    public Animation<TextureRegion> m_animBuild;
    protected CraftObject m_craftObject;
    /**
     * True while the build animation plays. m_flagBuild instead marks a build that is still
     * waiting for isBuildComplete before that animation starts.
     */
    private boolean m_animationShow;
    private float m_stateTime;
    private boolean m_flagBuild;

    public BuildingObject(int id, Const.ObjType objType, World world, Vector2 pos, Ground ground, String param,
                    int maxLevel) {
        super(id, objType, null, world, pos, ground);
        m_maxLevel = maxLevel;
        m_atlasName = null;

        // Per-type geometry: entry 0 sizes the body and later entries add fixtures. Types other
        // than the three storages, RadioAnntena and Axe read it without a null check, so they need
        // an entry.
        ArrayList<Vector3> geom = Customization.getGeometries().get(objType);

        switch (objType) {
            case WoodStorage:
                m_texName = "wood_storage";
                // When no geometry is configured, the storages fall back to a hard-coded body and
                // two fixtures.
                if (geom != null) {
                    createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                    createFixtureDef(geom.get(1));
                    createFixtureDef(geom.get(2));
                }
                else {
                    createBody(pos, new Vector2(0.5f, 0.5f), 0.38f, BodyDef.BodyType.StaticBody,
                            Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                    createFixtureDef(-0.25f, -0.0f, 0.17f, false, true);
                    createFixtureDef(0.25f, -0.0f, 0.17f, false, true);
                }
                break;
            case OreStorage:
                m_texName = "ore_storage";
                if (geom != null) {
                    createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                    createFixtureDef(geom.get(1));
                    createFixtureDef(geom.get(2));
                }
                else {
                    createBody(pos, new Vector2(0.5f, 0.4f), 0.41f, BodyDef.BodyType.StaticBody,
                            Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                    createFixtureDef(-0.23f, -0.0f, 0.15f, false, true);
                    createFixtureDef(0.23f, -0.0f, 0.15f, false, true);
                }
                break;
            case GoldStorage:
                m_texName = "gold_storage";
                if (geom != null) {
                    createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                    createFixtureDef(geom.get(1));
                    createFixtureDef(geom.get(2));
                }
                else {
                    createBody(pos, new Vector2(0.5f, 0.5f), 0.4f, BodyDef.BodyType.StaticBody,
                            Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                    createFixtureDef(-0.23f, -0.0f, 0.15f, false, true);
                    createFixtureDef(0.23f, -0.0f, 0.15f, false, true);
                }
                break;
            case RadioAnntena:
                m_texName = "antenna";
                createBody(pos, new Vector2(0.5f, 0.2f), 0.495f, BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                break;
            case Farm:
                m_texName = "farm";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                createFixtureDef(geom.get(1), false, false);
                setFixtureIndex(1);
                break;
            case Forge:
                m_texName = "forge";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                break;
            case Workbench:
                m_texName = "workbench";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                break;
            case Kitchen:
                m_texName = "kitchen";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                createFixtureDef(geom.get(1));
                break;
            case Smelter:
                m_texName = "smelter";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                break;
            case Tower:
                m_texName = "tower";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                m_shadow = Customization.getAtlas(m_atlasName).findRegion("tower_shadow");
                break;
            case CartFinal:
                m_texName = "cart";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                // Every geometry entry after the body becomes a fixture.
                for (int i=1; i < geom.size(); ++i) {
                    createFixtureDef(geom.get(i), false, true);
                }
                m_shadow = Customization.getAtlas().findRegion("cart_floor");
                break;
            case UniqueBuilding:
                m_texName = "building";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                for (int i=1; i < geom.size(); ++i) {
                    createFixtureDef(geom.get(i), false, true);
                }
                break;
            case Axe:
                m_texName = "axe";
                // Axe is the only type drawn from the "static_game" atlas, and the name is set
                // before the lookup below uses it.
                m_atlasName = "static_game";
                createBody(pos, new Vector2(0.5f, 0.5f), 0.9f, BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                break;
            case House:
                m_texName = "house";
                createBody(pos, geom.get(0), BodyDef.BodyType.StaticBody,
                        Customization.getAtlas(m_atlasName).findRegions("build_" + m_texName).get(0));
                break;
            default:
                break;
        }
        TextureAtlas atlas = Customization.getAtlas(m_atlasName);
        // Plays once at 0.05 s per frame over the same "build_" frames whose first frame is the
        // unbuilt picture.
        m_animBuild = new Animation<>(0.05f, atlas.findRegions("build_" + m_texName),
                Animation.PlayMode.NORMAL);
        m_craftObject = null;
        m_animationShow = false;
        m_stateTime = 0;
        m_flagBuild = false;
        // The object starts as a level -1 plan before loadState, so a saved level read through
        // loadParam overrides it and not the other way round.
        setLevel(-1);
        loadState(param);
    }

    @Override
    protected boolean loadParam(int param, String val) {
        if (param == 1) {
            int level;
            // A level that cannot be parsed rejects the parameter without passing it on to the
            // base class.
            try { level = Integer.parseInt(val); } catch (NumberFormatException e) { return  false; }
            m_level = level;
            setLevel(level);
        }
        return super.loadParam(param, val);
    }

    @Override
    public String saveState() {
        // Key 1 matches loadParam, and the base class appends its own '#'-separated pairs.
        // Example: level 2 gives "1=2#" followed by the base state.
        return "1="+m_level+"#"+super.saveState();
    }

    public void setLevel(int level) {
        // Example: with m_maxLevel 3, level 5 becomes 3 and shows "tower_lv3". Level -1 shows
        // frame 0 of "build_tower" at 0.4 opacity.
        m_level = Math.min(m_maxLevel, level);
        if (m_level <= 0) {
            TextureAtlas atlas = Customization.getAtlas(m_atlasName);
            m_textureRegion = atlas.findRegions("build_" + m_texName).get(0);
        }
        else {
            m_textureRegion = Customization.getAtlas(m_atlasName).findRegion(m_texName + "_lv" + m_level);
        }
        m_transparency = m_level < 0 ? 0.4f : 1.0f;
        // The shadow appears from level 1 on; the check below makes CartFinal show it at every
        // level.
        m_textureShadow = m_level < 1 ? null : m_shadow;
        if (m_objType == Const.ObjType.CartFinal && m_level < 1) {
            m_textureShadow = m_shadow;
        }
        if (m_objType == Const.ObjType.CartFinal && m_level == 0) {    // Add the extra fixtures from the geometry
            ArrayList<Vector3> geom = Customization.getGeometries().get(Const.ObjType.CartFinal);
            // These entries from index 3 are added with both flags false, on top of the fixtures
            // the constructor created from index 1.
            for (int i=3; i < geom.size(); ++i) {
                createFixtureDef(geom.get(i), false, false);
            }
        }
    }

    @Override
    public void render(SpriteBatch batch, float dt) {
        if (m_delete) return;

        // Deletion fades opacity by 0.3 per second, which takes about 3.3 s from full opacity.
        // m_delete is set on the frame after opacity reaches 0, and that stops all drawing.
        if (m_deleteProcess) {
            if (m_transparency > 0) {
                m_transparency = Math.max(0, m_transparency - (0.3f * dt));
            }
            else {
                m_delete = true;
            }
        }
        else if (m_animationShow) {
            if (m_animBuild.isAnimationFinished(m_stateTime)) {
                // Axe does not gain a level after its animation; it fades out for removal instead.
                if (m_objType == Const.ObjType.Axe) m_deleteProcess = true;
                else {
                    m_animationShow = false;
                    toggleLevel();
                }
            }
            else {
                // Time advances only after the frame is chosen, so the animation shows frame 0
                // first.
                m_textureRegion = new TextureRegion(m_animBuild.getKeyFrame(m_stateTime, false));
            }
            m_stateTime += dt;
        }
        else if (m_flagBuild && isBuildComplete()) {
            m_flagBuild = false;
            m_animationShow = true;
        }
        super.render(batch, dt);
    }

    public void toggleLevel() {
        // Called when the build animation ends and when setCraft(null) runs on a building that is
        // already built.
        setLevel(Math.min(m_maxLevel, m_level + 1));
    }

    //--
    // Craft methods

    @Override
    public Const.ObjType putValue(int count, Const.ObjType type) {
        // A null type reports count as build progress; any other type is offered as a resource.
        // The method returns null when the value is consumed. Otherwise it hands the type back to
        // the caller, which also happens when no craft object is attached.
        if (m_craftObject != null) {
            if (type == null) {
                m_craftObject.building(count);
                return null;
            }
            // The first resource delivered turns a translucent plan into an opaque level 0 site.
            if (m_level < 0) setLevel(0);
            if (m_craftObject.addRes(count, type)) return null;
        }
        return type;
    }

    public void build() {
        // Only an unbuilt building that is not already pending can start. It becomes level 0, and
        // render then waits for completion.
        if (m_level <= 0 && !m_flagBuild) {
            m_flagBuild = true;
            setLevel(0);
        }
    }

    public void setCraft(CraftObject obj, Const.ObjType type) {
        m_craftObject  = obj;
        // Detaching the craft object ends the craft. An unbuilt building is flagged and animates
        // on a later render, since isBuildComplete is true with no craft object. A built building
        // levels up at once.
        if (m_craftObject == null) {
            if (m_level <= 0) m_flagBuild = true;
            else this.toggleLevel();
        }
    }

    //--
    // Builder methods

    @Override
    public boolean isBuildComplete() {
        // With no craft object there is nothing left to finish.
        return m_craftObject == null || m_craftObject.isBuildComplete();
    }
}
