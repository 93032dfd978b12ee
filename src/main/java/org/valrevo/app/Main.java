package org.valrevo.app;

import com.badlogic.gdx.Game;

import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;

// The entry point for the game. 
// Create()-method must be executed first.
public class Main extends Game {
	
	private static final String TAG = "Main";
	
	@Override
	// Initializing application program
	public void create() {
		// Remote settings and translations are created before ScreenGame is set.
		Logger.log(TAG, "create");
		// Creating remote settings
		RemoteSettings.getInstance();
		// Creating translations
		TR.getInstance();
		// Creating the main screen
		setScreen(new ScreenGame());
	}
	
	@Override
	public void dispose() {
		// Customization is disposed after Game.dispose has hidden the current screen.
		super.dispose();
		Logger.log(TAG, "dispose");
		// Destroy the objects used by customization class
		Customization.get().dispose();
	}
}
