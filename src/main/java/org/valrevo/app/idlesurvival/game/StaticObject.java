/*
 * Builds fixed Box2D bodies for scenery and interaction spots, choosing shape and atlas image by
 * object type. The shorter constructors all pass into the full one, which hands id, type, world,
 * ground and state to BaseObject. It then creates the body and any extra fixtures from
 * Customization geometry, applies collision filtering to obstacle types, and finally parses the
 * optional nameMap string through loadState, passing each pair to loadParam.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.valrevo.app.Customization;

public class StaticObject extends BaseObject {
	/**
	 * Defaults state and varTextureIndex to -1; Cactus, OrePlace and Stone throw with -1 because
	 * they need a variant index.
	 */
	public StaticObject(int _id, Const.ObjType _type, World _world, Vector2 pos, Ground _ground) {
		this(_id, _type, null, _world, pos, _ground, -1, -1);
	}

	public StaticObject(int _id, Const.ObjType _type, World _world, Vector2 pos, Ground _ground, int varTextureIndex) {
		this(_id, _type, null, _world, pos, _ground, -1, varTextureIndex);
	}

	public StaticObject(int _id, Const.ObjType _type, String nameMap, World _world, Vector2 pos, Ground _ground) {
		this(_id, _type, nameMap, _world, pos, _ground, -1, -1);
	}

	public StaticObject(int _id, Const.ObjType _type, String nameMap, World _world, Vector2 pos, Ground _ground, int _state, int varTextureIndex) {
		super(_id, _type, _world, _ground, _state);

		// Only Bridge, Cart, BuildingOffer and Mine read this list: entry 0 shapes the body, and
		// later entries become extra fixtures.
		ArrayList<Vector3> geometry = Customization.getGeometries().get(_type);
		TextureRegion textureRegion = null;

		switch(_type) {
			case Bridge:
				createBody(pos, geometry.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("bridge"));
				for(int i=1; i<geometry.size(); i++) {
					createFixtureDef(geometry.get(i), false, false);
				}
				break;
			case TargetPlace:
				// TargetPlace, GoldPlace and FishingPlace share the fishing_place image and differ
				// only in the numeric argument.
				createBody(pos, new Vector2(0.5f, 0.5f), 8, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("fishing_place"));
				break;
			case GoldPlace:
				createBody(pos, new Vector2(0.5f, 0.5f), 10, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("fishing_place"));
				break;
			case FishingPlace:
				createBody(pos, new Vector2(0.5f, 0.5f), 20, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("fishing_place"));
				break;
			case Cart_part1: createBody(pos, new Vector2(0.5f, 0.5f), 0.3f, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("cart_part1")); break;
			case Cart_part2: createBody(pos, new Vector2(0.65f, 0.78f), 0.35f, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("cart_part2")); break;
			case Bones: createBody(pos, new Vector2(0.55f, 0.63f), 0.76f, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("bones")); break;
			case Target: createBody(pos, new Vector2(0.5f, 0.5f), 0.19f, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("cargo")); break;
			case Cart:
				createBody(pos, geometry.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("cart"));
				for(int i=1; i<geometry.size(); i++) {
					createFixtureDef(geometry.get(i), false, false);
				}
				m_textureShadow = Customization.getAtlas().findRegion("cart_floor");
				break;
			case BuildingOffer:
				textureRegion = Customization.getAtlas().findRegions("build_building").get(0);
				createBody(pos, geometry.get(0), BodyDef.BodyType.StaticBody, textureRegion, true);
				break;
			case Cactus:
				// The index chooses both the sprite and its shadow, for example 3 gives "cactus3"
				// and "shadow_cactus3"; any other value throws.
				switch(varTextureIndex) {
					case 1: case 2: case 3: case 4:
						textureRegion = Customization.getAtlas().findRegion("cactus" + varTextureIndex);
						createBody(pos, new Vector2(0.5f, 0.27f), 0.5f, BodyDef.BodyType.StaticBody, textureRegion);
						m_textureShadow = Customization.getAtlas().findRegion("shadow_cactus" + varTextureIndex);
						break;
					default:
						throw new IllegalStateException("Unexpected value: " + varTextureIndex);
				}
				break;
			case OrePlace:
				switch(varTextureIndex) {
					case 1: case 2:
						createBody(pos, new Vector2(0.5f, 0.51f), 0.7f, BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("stone_ore" + varTextureIndex));
						break;
					default:
						throw new IllegalStateException("Unexpected value: " + varTextureIndex);
				}
				break;
			case Stone:
				switch(varTextureIndex) {
					case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
					case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18:
						createBody(pos, new Vector2(0.5f, 0.51f), 0.7f, BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("stone" + varTextureIndex));
						break;
					default:
						throw new IllegalStateException("Unexpected value: " + varTextureIndex);
				}
				break;
			case Mine:
				createBody(pos, geometry.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("mine2"));
				m_textureShadow = Customization.getAtlas().findRegion("mine_shadow");

				// Mine's second entry gets the flags true, false; entries from index 2 on use the
				// default overload.
				createFixtureDef(geometry.get(1), true, false);
				for(int i=2; i<geometry.size(); i++) {
					createFixtureDef(geometry.get(i));
				}

				break;
		}

		// Obstacles go in category 0x0004, and mask -9 (every bit but 0x0008) stops them colliding
		// with fixtures in category 0x0008. Only the first fixture receives this filter.
		if(_type == Const.ObjType.Cactus || _type == Const.ObjType.Bones || _type == Const.ObjType.Stone || _type == Const.ObjType.OrePlace) {
			Filter filter = new Filter();
			filter.categoryBits = 0x0004;
			filter.maskBits = -9;
			m_body.getFixtureList().get(0).setFilterData(filter);
		}

		// The nameMap string is read as the object's state; null leaves the defaults.
		loadState(nameMap);
	}

	// state string format: "key=value#key=value..."
	protected boolean loadState(String state) {
		// Null counts as a success with nothing loaded.
		if(state == null) return true;
		// For example, "3=abc#7=x" calls loadParam(3, "abc") and then loadParam(7, "x"). A part
		// without exactly one '=' is skipped, and a key that is not a number stops parsing with
		// the result so far. The result is true if any loadParam call returned true, and false
		// when there are no valid pairs.
		String[] params = state.split("#");
		boolean result = false;
		for(String param : params) {
			String[] keyValue = param.split("=");
			if(keyValue.length == 2) {
				int key;
				try {
					key = Integer.parseInt(keyValue[0]);
				} catch(NumberFormatException e) {
					return result;
				}
				result |= loadParam(key, keyValue[1]);
			}
		}
		return result;
	}

	/**
	 * This version accepts every key and stores nothing; classes that override it handle their own
	 * keys.
	 */
	protected boolean loadParam(int key, String val) {
		return true;
	}

	/**
	 * Does nothing in this class.
	 */
	public void setIner(int iner) {
	}
}
