/*
 * Shows a tutorial hint as a background image from the "static_ui" atlas with a centered or
 * edge-aligned label stacked over it. setMessage picks the image type from the requested type and
 * the message length, then rebuilds the label cell and alignment for that type. draw moves the
 * actor along one axis with a repeating offset for every type except 5 and 6.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiLabel;

public class UiTutorialMessage extends Table {
	protected final Table m_tableContent;
	protected final Stack m_stack;
	protected final Image m_imageBg;
	
	protected final UiLabel m_label;

	private float 	m_offset = 0.0f;
	private float 	m_timeNotice = 0.0f;
	private boolean m_directionInvert = false;
	private boolean	m_directionVertical = true;
	/**
	 * Starts at 5, so draw adds no motion before the first setMessage call.
	 */
	private int 	m_imageType = 5;

	public UiTutorialMessage() {
		m_imageBg = new Image();

		m_label = new UiLabel("", Const.textColor);
		m_label.setFontSizeScreenHeight(true);
		m_label.setWrap(true, 0.0001f);

		m_tableContent = new Table();
		m_stack = new Stack();
		m_stack.add(m_imageBg);
		m_stack.add(m_tableContent);

		add(m_stack).grow();
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// m_timeNotice runs from -3 to 3 at four times real time, so one cycle takes 1.5 seconds.
		if (m_imageType != 5 && m_imageType != 6 && isVisible()) {
			if (m_timeNotice >= 3.0f)
				m_timeNotice = -3.0f;
			m_timeNotice += Gdx.graphics.getDeltaTime() * 4.0f;
			// Offset is 0.135 of the height minus t²·0.015·height: for a height of 100 it is 13.5
			// at t = 0 and 0 at t = ±3; inverting negates it.
			m_offset = m_timeNotice * m_timeNotice * getHeight() * 0.015f;
			if (m_directionInvert == false)
				m_offset = getHeight() * 9.0f * 0.015f - m_offset;
			else
				m_offset = m_offset - getHeight() * 9.0f * 0.015f;
			// The offset is applied to the current position along the axis chosen by setMessage.
			if (m_directionVertical)
				setPosition(getX(), getY() + m_offset);
			else
				setPosition(getX() + m_offset, getY());
		}
		super.draw(batch, parentAlpha);
	}

	public void setMessage(int imageType, final String message, boolean invertDirection) {
		m_directionInvert = invertDirection;

		// -1 picks the image by length: under 35 chars gives 1, under 60 gives 2, longer gives 3;
		// a short type 5 message (under 52) becomes 6.
		if (imageType == -1) {
			if (message.length() < 35)
				imageType = 1;
			else
			if (message.length() < 60)
				imageType = 2;
			else
				imageType = 3;
		} else
		if (imageType == 5) {
			if (message.length() < 52)
				imageType = 6;
		}
		if (imageType == 7 && message.length() > 35)
			imageType = 8;

		m_imageType = imageType;

		float labelWidth = 0.9f;
		float labelHeight;
		boolean isVertical = true;
		boolean isExpand = true;
		// Types 1 to 4 expand from the top or bottom, 5 and 6 are centered, 7 is horizontal; any
		// type the switch does not list throws IllegalStateException.
		switch (imageType) {
			case 1:
			case 2:
			case 3:
				labelHeight = 0.8f;
				break;
			case 4:
				labelWidth = 0.61f;
				labelHeight = 0.8f;
				break;
			case 5:
			case 6:
				labelHeight = 0.8f;
				isExpand = false;
				break;
			case 7:
				labelWidth = 0.78f;
				labelHeight = 0.9f;
				isVertical = false;
				isExpand = false;
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + imageType);
		}

		// Bg image
		m_directionVertical = isVertical;
		// The region is copied, so the flips below change only this copy and not the shared atlas
		// region.
		final TextureRegion tr = new TextureRegion(Customization.getAtlas("static_ui").findRegion("ui_tutorial"+imageType));
		m_imageBg.setDrawable(new TextureRegionDrawable(tr));
		if (tr.getRegionWidth() < getWidth())
			m_imageBg.setScaling(Scaling.fit);
		else
			m_imageBg.setScaling(Scaling.fit);

		// Clearing first keeps repeated setMessage calls from stacking several labels.
		m_tableContent.clearChildren();

		m_label.setText(message);

		// Alignment
		m_label.setAlignment(Align.center);
		if (isExpand) {
			if (m_directionInvert) {
				// Inverted expanding bubbles flip the art vertically and pin image and label to
				// the top, padded by 0.18 of the image height.
				tr.flip(false, true);
				getCell(m_stack).top();
				m_imageBg.setAlign(Align.top);
				m_tableContent.add(m_label).grow().top().width(Utils.CVal.percentWidth(labelWidth, m_imageBg)).height(Utils.CVal.percentHeight(labelHeight, m_imageBg)).padTop(Utils.CVal.percentHeight(0.18f, m_imageBg));
			} else {
				getCell(m_stack).bottom();
				m_imageBg.setAlign(Align.bottom);
				m_tableContent.add(m_label).grow().bottom().width(Utils.CVal.percentWidth(labelWidth, m_imageBg)).height(Utils.CVal.percentHeight(labelHeight, m_imageBg)).padBottom(Utils.CVal.percentHeight(0.18f, m_imageBg));
			}
		} else {
			if (isVertical) {
				getCell(m_stack).center();
				m_imageBg.setAlign(Align.center);
				m_tableContent.add(m_label).grow().width(Utils.CVal.percentWidth(labelWidth, m_imageBg)).height(Utils.CVal.percentHeight(labelHeight, m_imageBg));
			} else
			if (m_directionInvert) {
				m_label.setAlignment(Align.right);
				tr.flip(true, false);
				getCell(m_stack).right();
				m_imageBg.setAlign(Align.right);
				m_tableContent.add(m_label).grow().right().width(Utils.CVal.percentWidth(labelWidth, m_imageBg)).height(Utils.CVal.percentHeight(labelHeight, m_imageBg)).padRight(Utils.CVal.percentWidth(0.13f, m_imageBg));
			} else {
				m_label.setAlignment(Align.left);
				getCell(m_stack).left();
				m_imageBg.setAlign(Align.left);
				m_tableContent.add(m_label).grow().left().width(Utils.CVal.percentWidth(labelWidth, m_imageBg)).height(Utils.CVal.percentHeight(labelHeight, m_imageBg)).padLeft(Utils.CVal.percentWidth(0.13f, m_imageBg));
			}
		}
	}

}
