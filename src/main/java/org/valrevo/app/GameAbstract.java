/*
 * Declares draw, dispose and resize for game implementations to override.
 */
package org.valrevo.app;

public abstract class GameAbstract {

	public abstract void draw(float delta);
	public abstract void dispose();
	public abstract void resize(int width, int height);
}
