/*
 * Shows one card per level in a vertical scroll list and lets the player pick a level. Each card
 * is marked complete, current or locked by comparing it with the current level index. The
 * constructor does this once, and levelComplete repeats it with the index that Const.levelComplete
 * returns, then scrolls to the current card. Pressing the button of an unlocked card closes the
 * window and reports that card's index through m_callback. The scroll panel lays the cards out at
 * its own width, giving each the height-to-width ratio of the first card.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Arrays;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class WindowLocations extends UiWindows2 {

	/**
	 * Normal marks the current level, Complete the levels below it and Lock the levels above it.
	 */
	private enum Type {
		Normal,
		Complete,
		Lock
	}

	private UiScrollPanel m_scrollPanel;
	private Location[] m_locations;

	public WindowLocations() {
		this.createContent("ui_window_bg_panel5", TR.get(Customization.TRKey.StrWindowLocations));
		this.updateButton(Const.getLevelIndex());
	}

	@Override
	protected void initContent(Table table, Image imageContent) {

		// One location per level. The count of 3 matches the switch cases 0–2 in Location and the
		// m_index >= Const.LevelCount lock in setType.
		m_locations = new Location[Const.LevelCount];
		for (int i = 0; i < m_locations.length; i++) {
			Location location = new Location(i);
			m_locations[i] = location;
		}

		// Only the first card is measured; its reserve image fixes the list width as a fraction of
		// the content image.
		Vector2 itemRate = Utils.sizeRate(m_locations[0].getImageBg(), imageContent);
		m_scrollPanel = new UiScrollPanel();
		table.add(m_scrollPanel).grow().width(CVal.percentWidth(itemRate.x, imageContent)).height(CVal.percentHeight(0.835271f, imageContent));
	}

	/**
	 * m_locations must already be filled by initContent, since the loop reads it directly. For
	 * example, with three cards and index 1, card 0 becomes Complete, card 1 Normal and card 2
	 * Lock.
	 */
	private void updateButton(int index) {
		for (int i = 0; i < m_locations.length; i++) {
			if (i == index) {
				m_locations[i].setType(Type.Normal);
			} else if (i < index) {
				m_locations[i].setType(Type.Complete);
			} else {
				m_locations[i].setType(Type.Lock);
			}
		}
		if (m_scrollPanel != null) {
			// Laying out first sizes the scroll pane and its content before the scroll percent is
			// applied.
			this.layout();
			m_scrollPanel.scrolToItem(index);
		}
	}

	public void levelComplete() {
		updateButton(Const.levelComplete());
	}

	public abstract class ItemAbstract extends Stack {
		/**
		 * m_rate holds height divided by width, which the scroll panel reads to size each row.
		 */
		protected float m_rate;
		protected ItemAbstract m_this = this;
		public float getRate() {
			return m_rate;
		}
	}

	private class Location extends ItemAbstract {

		private final int m_index;
		private final UiShopButton m_butGo;
		private final UiEmptyImage m_imageBgEmpty;
		private final Image m_imageBg;
		private Type m_type;

		/**
		 * The index picks the text keys. Only location 1 gets the buildings text; 0 uses the
		 * resources key, while 1 and 2 use the new-resources key. Any other index leaves every key
		 * null, so the card shows just its picture and button.
		 */
		public Location(final int index) {
			m_index = index;

			Customization.TRKey titleKey = null;
			Customization.TRKey descriptionKey = null;
			Customization.TRKey textResourcesKey = null;
			Customization.TRKey textBuildingsKey = null;
			switch (index) {
				case 0: {
					titleKey = Customization.TRKey.StrLocationTitle_0;
					descriptionKey = Customization.TRKey.StrLocationDescr_0;
					textResourcesKey = Customization.TRKey.StrLocationResources;
					break;
				}
				case 1: {
					titleKey = Customization.TRKey.StrLocationTitle_1;
					descriptionKey = Customization.TRKey.StrLocationDescr_1;
					textResourcesKey = Customization.TRKey.StrLocationNewResources;
					textBuildingsKey = Customization.TRKey.StrLocationBuildings;
					break;
				}
				case 2: {
					titleKey = Customization.TRKey.StrLocationTitle_2;
					descriptionKey = Customization.TRKey.StrLocationDescr_2;
					textResourcesKey = Customization.TRKey.StrLocationNewResources;
					break;
				}
			}

			m_butGo = new UiShopButton(TR.get(Customization.TRKey.StrLocationBut), Const.textTitleColor);
			m_butGo.setType(UiShopButton.Type.Text);
			m_butGo.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Locked cards ignore presses; otherwise the close event is sent first, then
					// the selection with the card index as its first argument.
					if (m_type == Type.Lock) return;

					// on pressed
					m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
					m_callback.action(Customization.IdElement.EWindowLocations, Element.EventType.Click, new Variant(m_index), new Variant());
				}
			});

			TextureRegion imageBgRegion = Customization.getAtlas("static_ui").findRegion("ui_location" + m_index);
			// The reserve image is the picture's size plus half the button height, so the
			// bottom-aligned button overlaps the picture's lower edge by half its height. For
			// example, a 600x500 region with a 100-high button gives 600x550, so m_rate is
			// 550/600, about 0.917.
			m_imageBgEmpty = new UiEmptyImage(imageBgRegion.getRegionWidth(), imageBgRegion.getRegionHeight() + (m_butGo.getImageBg().getPrefHeight() * 0.5f), Scaling.fit);
			m_rate = m_imageBgEmpty.getPrefHeight() / m_imageBgEmpty.getPrefWidth();

			m_imageBg = new Image(imageBgRegion);
			m_imageBg.setAlign(Align.top);
			m_imageBg.setScaling(Scaling.fit);

			// Each card starts locked until updateButton assigns its real state.
			m_type = Type.Lock;

			Vector2 butGoRate = Utils.sizeRate(m_butGo.getImageBg(), m_imageBgEmpty);
			Table tableButton = new Table();
			tableButton.add(m_butGo).grow().bottom().left().padLeft(CVal.percentWidth(0.126f, m_imageBgEmpty)).width(CVal.percentWidth(butGoRate.x, m_imageBgEmpty)).height(CVal.percentHeight(butGoRate.y, m_imageBgEmpty));

			add(m_imageBgEmpty);
			add(m_imageBg);
			add(tableButton);

			if (titleKey != null) { // location title
				UiLabel title = new UiLabel(TR.get(titleKey), Const.textTitleColor);
				title.setWrap(false, 0.7f);
				title.setFontAutoSize(true);
				Table table = new Table();
				// The text labels are layered on the picture at fixed fractions of its size; the
				// title sits at the top left, 0.076 of the width in.
				table.add(title).grow().top().left().padTop(CVal.percentHeight(0.015f, m_imageBg)).padLeft(CVal.percentWidth(0.076f, m_imageBg)).width(CVal.percentWidth(0.436f, m_imageBg)).height(CVal.percentHeight(0.124f, m_imageBg));
				add(table);
			}

			if (descriptionKey != null) {// location description
				UiLabel description = new UiLabel(TR.get(descriptionKey), Const.textColor);
				description.setAlignment(Align.left);
				description.setWrap(false, 0.6f);
				description.setFontAutoSize(true);
				Table table = new Table();
				table.add(description).grow().top().left().padTop(CVal.percentHeight(0.1566f, m_imageBg)).padLeft(CVal.percentWidth(0.0274f, m_imageBg)).width(CVal.percentWidth(0.593f, m_imageBg)).height(CVal.percentHeight(0.101f, m_imageBg));
				add(table);
			}

			if (textResourcesKey != null) {
				UiLabel description = new UiLabel(TR.get(textResourcesKey), Const.textColor);
				description.setWrap(false, 0.7f);
				description.setFontAutoSize(true);
				Table table = new Table();
				// The resources and buildings labels share a right-hand column starting at 0.6559
				// of the picture width; resources sit 0.5952 down and buildings 0.1842 down.
				table.add(description).grow().top().left().padTop(CVal.percentHeight(0.5952f, m_imageBg)).padLeft(CVal.percentWidth(0.6559f, m_imageBg)).width(CVal.percentWidth(0.29f, m_imageBg)).height(CVal.percentHeight(0.076f, m_imageBg));
				add(table);
			}

			if (textBuildingsKey != null) {// location buildings
				UiLabel description = new UiLabel(TR.get(textBuildingsKey), Const.textColor);
				description.setWrap(false, 0.7f);
				description.setFontAutoSize(true);
				Table table = new Table();
				table.add(description).grow().top().left().padTop(CVal.percentHeight(0.1842f, m_imageBg)).padLeft(CVal.percentWidth(0.6559f, m_imageBg)).width(CVal.percentWidth(0.29f, m_imageBg)).height(CVal.percentHeight(0.076f, m_imageBg));
				add(table);
			}
		}

		/**
		 * Complete cards switch to the "_complete" picture, so index 2 uses
		 * "ui_location_complete2". Lock and Normal share the base picture and differ only in the
		 * button style.
		 */
		public void setType(Type type) {
			m_type = type;
			if (m_index >= Const.LevelCount) {
				m_type = Type.Lock;
			}

			String textureName = String.valueOf("ui_location");
			switch (m_type) {
				case Complete: {
					textureName += "_complete" + m_index;
					break;
				}
				case Lock:
				case Normal: {
					textureName += String.valueOf(m_index);
					break;
				}
				default:
					throw new IllegalStateException("Unexpected value: " + m_type);
			}
			m_butGo.setType(m_type == Type.Lock ? UiShopButton.Type.TextLock : UiShopButton.Type.Text);
			m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(textureName)));
		}

		public UiEmptyImage getImageBg() {
			return m_imageBgEmpty;
		}

		public Type getType() {
			return m_type;
		}
	}

	public class UiScrollPanel extends ScrollPane {

		private final Table m_mainTable;
		private final ArrayList<ItemAbstract> m_items;

		public UiScrollPanel() {
			// The table is installed after super(null) because it is a field that does not exist
			// until the superclass constructor returns.
			super(null);

			m_mainTable = new Table();
			this.setActor(m_mainTable);

			this.setFlickScroll(true);
			this.setFlickScrollTapSquareSize(15f);

			m_items = new ArrayList<>();
			// This copies m_locations, so the panel must be created after the cards exist.
			m_items.addAll(Arrays.asList(m_locations));
		}

		@Override
		protected void sizeChanged() {
			super.sizeChanged();

			// The field is still null during any sizeChanged call made while the ScrollPane
			// constructor runs, because it is assigned only after super returns.
			if (m_mainTable != null) {
				final float wContent = getWidth();
				// Each row gets the first card's ratio times the width, followed by a spacer of 5%
				// of the width. For example, a width of 400 and a ratio of 0.917 give rows about
				// 367 high with 20-unit spacers. An empty list falls back to square rows.
				final float heightItems = (m_items.isEmpty() ? wContent : m_items.get(0).getRate() * wContent);
				final float heightSpace = wContent * 0.05f;

				// The rows are rebuilt on every resize so their heights follow the new width.
				m_mainTable.clearChildren();
				for (ItemAbstract item : m_items) {
					m_mainTable.add(item).grow().height(heightItems).width(wContent);
					m_mainTable.row();
					m_mainTable.add(new Table()).height(heightSpace);
					m_mainTable.row();
				}
			}
		}

		// from 0 to the end
		private void scrolToItem(int index) {
			// The index is clamped to 0..size-1 and divided by the count, not count-1. With three
			// cards, index 2 gives 2/3, about 0.667; index 7 clamps to the same value, and index
			// -1 gives 0.
			float percent = (float) Math.min(m_items.size() - 1, Math.max(0, index)) / (float) m_items.size();
			this.setScrollPercentY(percent);
			// Moves the visible scroll straight to the new position instead of animating toward
			// it.
			this.updateVisualScroll();
		}
	}
}
