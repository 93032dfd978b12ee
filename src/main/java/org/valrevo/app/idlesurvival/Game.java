/*
 * Gameplay controller that owns the camera, sprite batch and map, and gates drawing and input by a
 * status. The status moves from None to Loading in start(), to Process once resources finish
 * loading in draw(), between Process and Pause through pause(), and back to None through stop().
 * Callers set the level with prepareStart() before start(), which swaps level resources. Input
 * comes from a desktop processor and a gesture detector added to the shared multiplexer: taps set
 * a map position, pans move an object, long press hides the UI and touch release shows it.
 */
package org.valrevo.app.idlesurvival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.app.GameAbstract;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.utils.Logger;

public class Game extends GameAbstract 
{
	private static final String TAG = "Game";

	private enum GameStatus {
		None,
		Pause,
		Process,
		Loading
	};

	/**
	 * Only Process lets taps, pans and UI toggles act; None skips all map drawing.
	 */
	private GameStatus 	                gameStatus;
	
	private final Camera                   m_camera;
	private final SpriteBatch              m_spriteBatch;
    private final Map                      m_map;

    /**
     * Starts at -1, so the first prepareStart with any index from 0 up reports a new level.
     */
    private int					           m_levelIndex;
    /**
     * Index into Const.CameraStates, kept in range by changeView().
     */
    private int                            m_currentView;

	public Game(InputMultiplexer inputMultiplexer) {
		Logger.log(TAG, "Create");

	    // Camera states are rebuilt before the camera is built from the first one.
	    Const.reinitCameraStates();
		m_camera 	= new Camera(Const.WorldWidth, Const.WorldHeight, Const.CameraStates[0]);
        m_map = new Map(m_camera);
		m_spriteBatch = new SpriteBatch();

        gameStatus = GameStatus.None;
		m_levelIndex = -1;

		inputMultiplexer.addProcessor(new InputDesktop());
		inputMultiplexer.addProcessor(new GestureDetector(new GestureListener()));

        m_currentView = 0;
        // Steps from view 0 to view 1 when more than one camera state exists; with a single state
        // it stays at 0 and no transform is applied.
        changeView(true);
	}

	@Override
	public void dispose() {
		Logger.log(TAG, "dispose");

		m_spriteBatch.dispose();
	    if (m_map != null)
	    	m_map.dispose();
	}

	@Override
	public void resize(int width, int height) {
		m_camera.resize(width, height);
	}
    
    
    public Map getMap() {
    	return m_map;
    }
    
    @Override
     public void draw(float delta) {
    	Customization.sound().process();

        // The map's background colour clears the screen, with black when it returns null.
        Color clearColor = m_map.getBgColor();
        if (clearColor == null)
            clearColor = Color.BLACK;

        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		// While loading, each frame only clears the screen and returns. When loading finishes, the
		// menu is notified, the map starts on the chosen level and the status switches to Process.
		if (gameStatus == GameStatus.Loading) {
		    if (!Customization.get().waitForLoading())
		        return;
            Customization.get().getGameMenu().gameLoadingStatus();

            m_map.start(m_levelIndex);
            gameStatus = GameStatus.Process;

            Customization.get().getGameMenu().gameLoadingStatusFinal();
		}

		if (gameStatus == GameStatus.None)
		    return;
		
		m_camera.render();

        // Only Pause reaches this point besides Process; a zero delta draws the map without
        // advancing it.
        if (gameStatus != GameStatus.Process)
            delta = 0.0f;

        m_map.draw(m_spriteBatch, delta);
	}

	/**
	 * All three level resource sets are released first, and only indices 0 to 2 load a set. Any
	 * other index loads nothing yet still enters Loading.
	 */
	public void start() {
		Customization.get().releaseRes(Customization.IdRes.RLevel_0);
		Customization.get().releaseRes(Customization.IdRes.RLevel_1);
		Customization.get().releaseRes(Customization.IdRes.RLevel_2);
		switch (m_levelIndex) {
			case 0:
				Customization.get().loadRes(Customization.IdRes.RLevel_0);
				break;
			case 1:
				Customization.get().loadRes(Customization.IdRes.RLevel_1);
				break;
			case 2:
				Customization.get().loadRes(Customization.IdRes.RLevel_2);
				break;
		}
        gameStatus = GameStatus.Loading;
    	Const.reinitCameraStates();
	}
	
	public int getLevelIndex() {
		return m_levelIndex;
	}

	/**
	 * Reports whether the level changes: from -1 to 0 gives true, and from 0 to 0 gives false.
	 */
	public boolean prepareStart(int levelIndex) {
		boolean newLevelStart = m_levelIndex != levelIndex;
		m_levelIndex = levelIndex;
		
		return newLevelStart;
	}
	
	/**
	 * With None, draw() only clears the screen and all gameplay input is ignored.
	 */
	public void stop() {
		gameStatus = GameStatus.None;
	}
	
	public void pause(boolean pause) {
		if (pause) {
			gameStatus = GameStatus.Pause;
		} else {
			gameStatus = GameStatus.Process;
		}
	}

	/**
	 * Screen coordinates become world coordinates through the camera before being passed to the
	 * map.
	 */
	private void calcPoint(float x, float y) {
		if (m_map != null) {
			Vector2 point = m_camera.unproject(x, y);
			m_map.setPos(new Vector2(point.x, point.y));
		}
	}

    public void changeView(boolean next) {
        int oldView = m_currentView;

        // Moves one step and clamps to the array; with three states, next from 2 stays at 2. The
        // camera changes only when the index actually moves.
        m_currentView = Math.min(Const.CameraStates.length - 1, Math.max(0, oldView + (next ? 1 : -1)));
        if (oldView != m_currentView)
            m_camera.setTransform(Const.CameraStates[m_currentView], true);
    }

	/**
	 * Acts only on touch release and returns false everywhere, so the gesture detector still
	 * receives every event.
	 */
	private class InputDesktop implements InputProcessor {
		
	    @Override
	    public boolean keyTyped(char character) {
			return false;
		}

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			return false;
		}
		
		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			return false;
		}

	    @Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			// Releasing a touch during play shows the UI again, undoing a long press.
			if (gameStatus == GameStatus.Process) {
				Customization.get().getGameMenu().hideUi(false);
			}
			
			return false;
		}
		
		@Override
	    public boolean mouseMoved(int screenX, int screenY) {
			return false;
		}

		@Override
		public boolean scrolled(float x, float y) {
			return false;
		}

		@Override
		public boolean keyDown(int keycode) {
			return false;
		}

		@Override
		public boolean keyUp(int keycode) {
			return false;
		}

	}
	
	private class GestureListener implements com.badlogic.gdx.input.GestureDetector.GestureListener {
		private float dist = 0.0f;
		private float zoom;
			 
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) { return false; }

		@Override
		public boolean tap(float x, float y, int count, int button) {
			if (gameStatus == GameStatus.Process)
				calcPoint(x, y);
			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			// A long press during play hides the UI and consumes the event; otherwise the event
			// passes on.
			if (gameStatus == GameStatus.Process) {
				Customization.get().getGameMenu().hideUi(true);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			return false;
		}

	     @Override
		public boolean panStop(float x, float y, int pointer, int button) {
			 return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			if (gameStatus == GameStatus.Process && m_map != null) {
				// The drag is scaled by 0.1 and y is negated because screen y grows downward; a
				// drag 50 px right and 20 px down calls moveObj(5, -2).
				m_map.moveObj(deltaX * 0.1f, -deltaY * 0.1f);
			}

			return false;
		}

		@Override
	    public boolean zoom(float initialDistance, float distance) {
			return false;
		}

		@Override
	    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
			return false;
		}

		@Override
	    public void pinchStop() {
			
		}
	}
}
