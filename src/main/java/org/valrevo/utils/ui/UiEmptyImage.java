package org.valrevo.utils.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Scaling;

/** Invisible image of a given natural size: a layout reference box that the scaling fits into its bounds. */
public class UiEmptyImage extends Image {
	public UiEmptyImage(float width, float height, Scaling scaling) {
		super(new BaseDrawable(), scaling);
		getDrawable().setMinWidth(width);
		getDrawable().setMinHeight(height);
		setSize(width, height);
	}
}
