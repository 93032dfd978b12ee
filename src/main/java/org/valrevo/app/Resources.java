/*
 * Holds the game's assets. Models are loaded at construction and particle effects are queued then.
 * Atlases and textures are grouped into ResDescr sets that loadRes queues and releaseRes unloads.
 * Each asset is found by its file name without directory or extension, mapped to its full path and
 * fetched from the AssetManager, so a get works only once loading has finished through
 * waitForLoading or finishLoading. Fonts are made on demand and cached by size and color.
 */
package org.valrevo.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ModelLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.utils.UBJsonReader;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.utils.Logger;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class  Resources {
	private static final String TAG = "Resources";
	
	// Fonts used in game
	private final Map<String, BitmapFont> m_bitmapFont;
	// 3D models/instances
	private final Map<String, ModelInstance> m_modelInstances;
	// Textures
	private final Map<String, Texture> m_textures;
	// Texture atlases
	private final Map<String, String> m_atlasesName;
	// Textures
	private final Map<String, String> m_texturesName;
	// Used particles
	private final Map<String, String> m_particlesName;
	// Sounds/music helper
	private final SoundHelper m_SoundHelper;
	// All our resources placed here
	private final Map<Customization.IdRes, ResDescr> m_res;
	private final AssetManager m_assetManager;
	private String m_defaultAtlas;
	private SoundHelper.MusicId m_defaultMusic;
	private int m_defaultResIndex;
	public long m_phyTime;
	public long m_phyFps;
	
	public static class ResDescr {
		Customization.IdRes idRes;
		String[] atlases;
		String[] textures;
		/**
		 * Set by loadRes and cleared by releaseRes, so repeated calls for the same id do nothing.
		 */
		boolean isLoaded;

		public ResDescr(Customization.IdRes idRes, String[] atlases, String[] textures) {
			this.idRes = idRes;
			this.atlases = atlases;
			this.textures = textures;
			isLoaded = false;
		}
	}
	
	protected Resources(String[] models_paths, ResDescr[] res, String[] particlesPaths) {
		Logger.log(TAG, "create");
		m_bitmapFont = new HashMap<>();
		m_modelInstances = new HashMap<>();
		m_textures = new HashMap<>();
		m_atlasesName = new HashMap<>();
		m_texturesName = new HashMap<>();
		m_particlesName = new HashMap<>();
		m_SoundHelper = new SoundHelper();
		m_res = new HashMap<>();
		m_assetManager = new AssetManager();
		m_defaultMusic = null;
		m_defaultResIndex = 0;
		
		// Loading 3D models
		ModelLoader<ModelLoader.ModelParameters> modelLoader = new G3dModelLoader(new UBJsonReader());
		if (models_paths != null) {
			for (String p : models_paths) {
				// The key is the file name up to its first dot: "models/ship.lod.g3db" gives
				// "ship". Two paths with the same key overwrite each other.
				String[] lst = p.substring(p.lastIndexOf('/') + 1).split("\\.");
				String key = lst[0];
				// Models load synchronously here, unlike particles, which are only queued below.
				Model model = modelLoader.loadModel(Gdx.files.internal(p));
				m_modelInstances.put(key, new ModelInstance(model));
			}
		}
		
		if (particlesPaths != null) {
			for (String p : particlesPaths) {
				String[] lst = p.substring(p.lastIndexOf('/') + 1).split("\\.");
				String key = lst[0];
				m_particlesName.put(key, p);
				m_assetManager.load(p, ParticleEffect.class);
			}
		}
		
		// Loading texture descriptions
		for (ResDescr r : res) {
			m_res.put(r.idRes, r);
		}
	}
	
	public void setDefaultAtlas(String name, int itemIndex, SoundHelper.MusicId music) {
		m_defaultAtlas=name;
		m_defaultResIndex= itemIndex;
		m_defaultMusic = music;
	}
	
	public SoundHelper.MusicId getDefaultMusic() {
		return m_defaultMusic;
	}
	
	public int getDefaultRes() {
		return m_defaultResIndex;
	}
	
	public void loadRes(Customization.IdRes idRes) {
		// An id with no description gives null and a NullPointerException on the next line.
		ResDescr res = m_res.get(idRes);
		if (res.isLoaded) return;
		// Marked loaded when queued, not when loading finishes.
		res.isLoaded = true;
		if (res.atlases != null) {
			for (String p : res.atlases) {
				String[] lst = p.substring(p.lastIndexOf('/') + 1).split("\\.");
				String name = lst[0];
				// Name entries stay after releaseRes, so a get for a released asset fails inside
				// AssetManager.get.
				m_atlasesName.put(name, p);
				m_assetManager.load(p, TextureAtlas.class);
			}
		}
		if (res.textures != null) {
			for (String s : res.textures) {
				String[] lst = s.substring(s.lastIndexOf('/') + 1).split("\\.");
				String name = lst[0];
				m_texturesName.put(name, s);
				m_assetManager.load(s, Texture.class);
			}
		}
	}
	
	public void releaseRes(Customization.IdRes idRes) {
		ResDescr res = m_res.get(idRes);
		if (!res.isLoaded) return;
		res.isLoaded = false;
		if (res.atlases != null) {
			for (String p : res.atlases) {
				// AssetManager counts references per path, so an asset queued by another loaded
				// set stays until its last unload.
				m_assetManager.unload(p);
			}
		}
		if (res.textures != null) {
			for (String p : res.textures) {
				m_assetManager.unload(p);
			}
		}
	}
	
	public boolean waitForLoading() {
		// Loads for up to about 20 ms per call and returns true once the queue is empty; meant to
		// be polled each frame.
		return m_assetManager.update(20);
	}
	
	public void finishLoading() {
		// Blocks until every queued asset is loaded.
		m_assetManager.finishLoading();
	}
	
	public Map<String, Texture> getTextures() {
		return m_textures;
	}
	
	public Texture getTexture(String name) {
		return m_assetManager.get(m_texturesName.get(name), Texture.class);
	}
	
	/**
	 * Returns the same texture as getTexture; it changes no state.
	 */
	public Texture setTexture(String name) {
		return m_assetManager.get(m_texturesName.get(name), Texture.class);
	}

	public TextureAtlas getAtlas(String name) {
		// A null name selects the atlas named by setDefaultAtlas.
		if (name == null) {
			return m_assetManager.get(m_atlasesName.get(m_defaultAtlas), TextureAtlas.class);
		}
		return m_assetManager.get(m_atlasesName.get(name), TextureAtlas.class);
	}
	
	// Get 3D model by name
	public ModelInstance getModelInstance(String name) {
		return m_modelInstances.get(name);
	}
	
	public ParticleEffect getParticle(String name) {
		return m_assetManager.get(m_particlesName.get(name), ParticleEffect.class);
	}
	
	public ParticleEffect getParticleDefault(String name) {
		// Appends the default index to the name: "spark" with index 2 looks up "spark2".
		return m_assetManager.get(m_particlesName.get(name+m_defaultResIndex), ParticleEffect.class);
	}
	
	public BitmapFont getCachedFont(float fontSize) {
		return getCachedFont(fontSize, new Color(0.7f, 0.7f, 0.7f, 1.0f));
	}
	
	public BitmapFont getCachedFont(float fontSize, Color color) {
		// Snaps to even sizes: fontSize 19 or 20 gives (24 or 25)/2 = 12, so both share a 24 font;
		// 17 gives 11 and a 22 font.
		int regularSize = (int)((fontSize + 5) / 2);
		// The key includes the color's string form, so equal color values share one cached font.
		String key = "font_size_" + regularSize + "_col_" + color;
		BitmapFont font = m_bitmapFont.get(key);
		if (font == null) {
			font = Utils.getFont(regularSize * 2, color, false);
			m_bitmapFont.put(key, font);
		}
		return font;
	}
	
	public SoundHelper getSound() {
		return m_SoundHelper;
	}
	
	public void dispose() {
		Logger.log(TAG, "dispose");
		for (BitmapFont f : m_bitmapFont.values()) {
			f.dispose();
		}
		m_bitmapFont.clear();
		for (Texture t : m_textures.values()) {
			t.dispose();
		}
		m_textures.clear();
		for (ModelInstance mi : m_modelInstances.values()) {
			// Each instance's model is disposed here, since the models were loaded outside the
			// AssetManager.
			mi.model.dispose();
		}
		m_modelInstances.clear();
		// Release SoundHelper
		m_SoundHelper.dispose();
		// Disposing the AssetManager frees every atlas, texture and particle effect it loaded.
		m_assetManager.dispose();
	}
}
