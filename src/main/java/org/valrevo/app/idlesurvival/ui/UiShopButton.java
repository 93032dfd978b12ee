/*
 * Builds the inside of a shop buy button on top of UiTextButton. initTextLabel fills the given
 * table with an optional currency icon, the price label and, for PaidSale, a hidden second price
 * row, then sets the normal and pressed backgrounds from the "static_ui" atlas. setType and
 * setWide store a new value and call reinit only when it differs. setTextSale later shows or hides
 * the sale row that the PaidSale layout created.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiShopButton extends UiTextButton {

	public enum Type {
		Text,
		TextLock,
		Reward,
		Paid,
		PaidSale,
		Ticket } ;
	
	/**
	 * Stays null until the constructor's setType runs, which is what the guard in initTextLabel
	 * checks.
	 */
	private Type m_type;

	private UiLabel 	m_labelPriceRed = null;
	private Table 		m_tableImagePriceRed = null;
	private boolean 	m_flagWide = false;
		
	private final Image m_imageIcon;

	/**
	 * m_imageIcon is created before setType so the layout built through reinit can add it to the
	 * table.
	 */
	public UiShopButton(String text, final Color textColor, final Type type) {
		super(text, "ui_button_buy_small", "ui_button_buy_small_pressed", "static_ui", textColor);
		m_imageIcon = new Image();
		m_imageIcon.setScaling(Scaling.fit);
		setType(type);
	}
	
	public UiShopButton(String text, final Color textColor) {
		this(text, textColor, Type.Paid);
	}
	
	public void setWide(boolean value) {
		if (m_flagWide != value) {
			m_flagWide = value;
			reinit();
		}
	}
	
	@Override
	protected void initTextLabel(Table table, UiLabel labelText) {
		// With no type set yet the table is left empty and the backgrounds are not replaced.
		if (m_type == null)
			return;
		String srcRegionName;
		String srcRegionNamePressed;
		if (m_flagWide) {
			srcRegionName = "ui_button_buy";
			srcRegionNamePressed = "ui_button_buy_pressed";
		} else {
			srcRegionName = "ui_button_buy_small";
			srcRegionNamePressed = "ui_button_buy_small_pressed";
		}
		// A sale button always uses the large regions, whatever the wide flag says.
		if (m_type == Type.PaidSale) {
			srcRegionName = "ui_button_buy_large";
			srcRegionNamePressed = "ui_button_buy_large_pressed";
		}
		
		// Fractions of the table size for the label cell; these defaults apply to Text and
		// TextLock.
		float 	imageWidth = 0.9f;
		float 	labelHeight = 0.55f;
		float 	labelWidth = 0.53f;
		String 	imageName = null;

		// Only Paid, Ticket and Reward get an icon, mapped to the coin, ticket and video regions.
		if (m_type != Type.Text && m_type != Type.TextLock && m_type != Type.PaidSale) {
			switch (m_type) {
				case Paid:
					imageName = "ui_coin";
					break;
				case Ticket:
					imageName = "icon_ticket";
					break;
				case Reward:
					imageName = "icon_video";
					break;
			}
			if (imageName != null)
				m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(imageName)));
			table.add(m_imageIcon).expand().fillY().left().padLeft(Value.percentWidth(0.1f, table)).width(Value.percentWidth(0.204f, table)).height(Value.percentHeight(0.512f, table)).padBottom(Value.percentHeight(0.14f, table));

			// The label cell narrows to leave room for the icon row: padding 0.1 + icon 0.204 +
			// label 0.56 + spacer 0.07 = 0.934 of the table width.
			imageWidth = 0.55999994f;
		}

		// Holds whatever goes into the label cell: the plain label, or for PaidSale a two-row
		// table with the sale row above the label.
		Actor saveBtn = labelText;
		if (m_type == Type.PaidSale) {
			Stack stack = new Stack();
			TextureRegion tr = Customization.getAtlas("static_ui").findRegion("ui_sale");
			// An empty image sized to the sale region sits under the label and the sale art, so
			// the stack keeps that region's size.
			UiEmptyImage img = new UiEmptyImage(tr.getRegionWidth(), tr.getRegionHeight(), Scaling.fit);
			final Image sale = new Image(tr);
			sale.setScaling(Scaling.fit);
			stack.add(img);
			m_labelPriceRed = new UiLabel("", Const.textTitleColor);
			m_labelPriceRed.setWrap(false, 0.7f);
			m_labelPriceRed.setFontAutoSize(true);
			stack.add(m_labelPriceRed);
			stack.add(sale);
			final Vector2 vec = Utils.sizeRate(img, m_imageBg);
			m_tableImagePriceRed = new Table();
			

			m_tableImagePriceRed.add(stack).grow().width(Utils.CVal.percentWidth(vec.x, m_imageBg)).height(Utils.CVal.percentHeight(vec.y, m_imageBg));
			// Hidden until setTextSale passes non-null text.
			m_tableImagePriceRed.setVisible(false);
			Table labelTable = new Table();
			saveBtn = labelTable;
			labelTable.add(m_tableImagePriceRed).grow().height(Value.percentHeight(0.3f, table));
			labelTable.row();
			labelTable.add(labelText).grow().top().height(Value.percentHeight(0.3f, table));
			labelText.setColorStyle(Const.textYellowColor);
			// The sale layout gives the two-row block more room: 0.85 of the width and 0.61 of the
			// height.
			labelHeight = 0.61f;
			labelWidth = 0.8f;
			imageWidth = 0.85f;

			labelText.setAlignment(Align.top);
		}
		else
			labelText.setAlignment(Align.center);
		
		labelText.setWrap(false, labelWidth);
		labelText.setFontAutoSize(true);
		table.add(saveBtn).grow().width(Value.percentWidth(imageWidth, table)).height(Value.percentHeight(labelHeight, table)).padBottom(Value.percentHeight(0.14f, table));
		
		// A trailing spacer of 0.07 width closes the icon row and matches the sum traced above.
		if (m_type != Type.Text && m_type != Type.TextLock && m_type != Type.PaidSale)
			table.add().width(Value.percentWidth(0.07f, table));
		
		// TextLock swaps in the timer backgrounds after layout, so they replace the wide or small
		// choice.
		if (m_type == Type.TextLock) {
			srcRegionName = "ui_button_timer";
			srcRegionNamePressed = "ui_button_timer_pressed";
		}

		m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(srcRegionName)));
		m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(srcRegionNamePressed)));
	}

	public void setType(Type type) {
		if (m_type != type) {
			m_type = type;
			reinit();
		}
	}

	public Type getType() {
		return m_type;
	}
	
	public void setTextSale(final String text) {
		// Does nothing unless a PaidSale layout has created the sale label; null text hides the
		// sale row.
		if (m_labelPriceRed != null) {
			if (text != null) {
				m_labelPriceRed.setText(text);
				m_tableImagePriceRed.setVisible(true);
			} else {
				m_tableImagePriceRed.setVisible(false);
			}
		}
	}
}
