/*
 * Wraps a libGDX orthographic camera and fill viewport and animates between CameraState values,
 * each a world size plus a camera position. setTransform copies the live viewport into
 * m_state_old, copies the target into m_state_new and starts the animation. render, called each
 * frame, blends the two states by the animation value through calc and applies the viewport. Once
 * the animation is idle, render copies the live values back into m_state_old. isChange reports an
 * active animation or a pending resize.
 */
package org.valrevo.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FillViewport;

import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

// Working with camera, viewport and run projection/unprojection methods
public class Camera {
	/**
	 * True at start and after each resize; only isChange with reset true clears it.
	 */
	private boolean m_flagUpdate = true;
	
	// Camera 'point of view'
	private OrthographicCamera    m_camera;
	// Location/projection object
	private final FillViewport    m_viewport;
	// Animates transitions between camera states
	private final UiAnimation     m_animation;
	// Camera transformations objects
	private final CameraState     m_state_old;
	private final CameraState     m_state_new;
	/**
	 * m_state_saved and m_state_current hold the caller's objects by reference, not copies, so
	 * later edits to those objects change what loadTransform restores.
	 */
	private       CameraState     m_state_saved;
	private       CameraState     m_state_current;
	
	public static class CameraState {
		Vector2 worldSize;
		Vector2 cameraPos;
		
		/**
		 * Square world of side s; the given position vector is kept, not copied.
		 */
		public CameraState (float s, Vector2 cameraPos) {
			this.worldSize = new Vector2(s, s);
			this.cameraPos = cameraPos;
		}
		
		public CameraState (float w, float h) {
			this.worldSize = new Vector2(w, h);
			this.cameraPos = new Vector2();
		}
		
		public CameraState (CameraState src) {
			this.worldSize=new Vector2(src.worldSize);
			this.cameraPos=new Vector2(src.cameraPos);
		}
		
		public void set (CameraState src) {
			worldSize.set(src.worldSize);
			cameraPos.set(src.cameraPos);
		}
	}
	
	public Camera(float w, float h, CameraState initialTransform) {
		// Creating ortho camera at the world coordinates
		m_camera = new OrthographicCamera();
		// Create viewport with available world size and ortho camera
		m_viewport = new FillViewport(w, h, m_camera);
		// Create animation object with in/out quadratic interpolation
		m_animation = new UiAnimation(0.02f, UiAnimationType.Type.InOutQuad);
		// Old and new are private copies that get mutated, while saved and current refer to
		// initialTransform itself.
		m_state_old = new CameraState(initialTransform);
		m_state_new = new CameraState(m_state_old);
		m_state_saved = initialTransform;
		m_state_current = initialTransform;

		// A factor of 1 puts the viewport straight at m_state_new, with no animation.
		calc(1.0f);
	}
	
	// Recalculation matrix using factor
	private void calc(float factor) {
		// Linear blend: old width 10, new width 20 and factor 0.25 give 10*0.75 + 20*0.25 = 12.5.
		// The factor comes from the InOutQuad animation, so the motion eases in and out.
		float fOneMinus=1.0f-factor;
		// Changing world size
		float worldWidth=m_state_old.worldSize.x * fOneMinus + m_state_new.worldSize.x * factor;
		float worldHeight=m_state_old.worldSize.y * fOneMinus + m_state_new.worldSize.y * factor;
		// Set and update viewport
		m_viewport.setWorldSize(worldWidth, worldHeight);
		// The update does not center the camera, so the position set below is kept.
		m_viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Changing camera position
		float posX=m_state_old.cameraPos.x * fOneMinus + m_state_new.cameraPos.x * factor;
		float posY=m_state_old.cameraPos.y * fOneMinus + m_state_new.cameraPos.y * factor;
		m_camera.position.x=posX;
		m_camera.position.y=posY;
	}
	
	private void setOld() {
		m_state_old.worldSize.x = m_viewport.getWorldWidth();
		m_state_old.worldSize.y = m_viewport.getWorldHeight();
		m_state_old.cameraPos.x = m_camera.position.x;
		m_state_old.cameraPos.y = m_camera.position.y;
	}

	public void resize(int width, int height) {
		m_viewport.update(width, height);
		m_flagUpdate = true;
	}
	
	public void render() {
		if (m_animation.update()) {
			calc(m_animation.getValue());
		} else {
			// While idle, old follows the live viewport, so the next animation starts from where
			// the camera really is.
			setOld();
		}
		m_viewport.apply();
	}

	// Get camera object
	public com.badlogic.gdx.graphics.Camera getCamera() {
		return m_camera;
	}
	
	public Vector2 unproject(float x, float y) {
		Vector3 v = new Vector3(x, y, 0);
		m_viewport.unproject(v);
		return new Vector2(v.x, v.y);
	}
	
	public Vector2 project(float x, float y) {
		Vector3 v = new Vector3(x, y, 0);
		m_viewport.project(v);
		return new Vector2(v.x, v.y);
	}
	
	public void saveTransform() {
		m_state_saved = m_state_current;
	}

	public void loadTransform() {
		if (m_state_saved != null) {
			setTransform(m_state_saved, false);
		}
	}

	public void setTransform(CameraState obj, boolean save) {
		m_state_current = obj;
		setOld();
		m_state_new.set(obj);
		// The animation runs from 0 to 1, and each value is used as the factor for calc.
		m_animation.startAnimation(0, 1);
		if (save) {
			saveTransform();
		}
	}

	public boolean isChange(boolean reset) {
		boolean res = m_animation.isActive() || m_flagUpdate;
		// The no-argument form resets, so a second call returns false unless an animation is
		// running or another resize came in.
		if (reset) {
			m_flagUpdate = false;
		}
		return res;
	}

	public boolean isChange() {
		return isChange(true);
	}
}
