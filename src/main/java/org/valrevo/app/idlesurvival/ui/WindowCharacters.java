/*
 * Lists characters in a scrolling window, one card per unit id, each with a rarity frame,
 * portrait, name and an optional skill line. refresh rebuilds the card list, skipping two special
 * ids, and then lays the cards out again through sizeChanged, which also runs whenever the pane is
 * resized. The window registers with the change-level callback list, and on each level change
 * every card re-reads its skill text and icon. The close button only forwards EButCloseWindow to
 * m_callback.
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
import java.util.Iterator;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class WindowCharacters extends UiWindows implements Customization.ChangeLevelCallback {

	private final UiScrollPanel m_panel;

	public WindowCharacters() {
		Image bgImage = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_bg"));
		bgImage.setScaling(Scaling.fit);

		UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrCharacters), Const.textTitleColor);
		labelTitle.setWrap(false, 0.6F);
		labelTitle.setFontAutoSize(true);
		Table tableTitle = new Table();
		tableTitle.add(labelTitle)
			.grow()
			.padBottom(Utils.CVal.percentHeight(0.925F, bgImage))
			.width(Utils.CVal.percentWidth(0.8F, bgImage))
			.height(Utils.CVal.percentHeight(0.06F, bgImage));

		//Close button
		UiButton butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
		butClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});
		Table tableClose = new Table();
		tableClose.add(butClose)
			.grow()
			.padTop(Utils.CVal.percentHeight(0.91F, bgImage))
			.width(Utils.CVal.percentWidth(0.126F, bgImage))
			.height(Utils.CVal.percentHeight(0.073F, bgImage));

		m_panel = new UiScrollPanel();
		Table tablePanel = new Table();
		tablePanel.add(m_panel)
			.grow()
			.padBottom(Utils.CVal.percentHeight(0.115F, bgImage))
			.padTop(Utils.CVal.percentHeight(0.105F, bgImage))
			.width(Utils.CVal.percentWidth(0.94F, bgImage))
			.height(Utils.CVal.percentHeight(0.775F, bgImage));

		Stack stack = new Stack();
		stack.add(bgImage);
		stack.add(tableTitle);
		stack.add(tableClose);
		stack.add(tablePanel);

		add(stack).grow();

		setSize(getPrefWidth(), getPrefHeight());

		// Each constructed window is added to the list, so changeLevel reaches it.
		Customization.getChangeLevelCallback().add(this);
	}

	@Override
	public void changeLevel() {
		// Only the skill text and icon change here; card sizes and order stay as the last refresh
		// left them.
		for (UiScrollPanel.ScrollItem item : m_panel.m_items) {
			item.update();
		}
	}

	public void refresh(ArrayList<Integer> unitIds) {
		m_panel.refresh(unitIds);
	}

	public class UiScrollPanel extends ScrollPane {
		private final Table m_mainTable;
		private final ArrayList<ScrollItem> m_items;

		public UiScrollPanel() {
			// The content table cannot be passed in, because fields are assigned only after the
			// super call returns; it is attached right below instead.
			super(null);
			m_mainTable = new Table();
			setActor(m_mainTable);
			setFlickScroll(true);
			// Touch movement within a 15-unit square counts as a tap, so small finger drift does
			// not start a flick.
			setFlickScrollTapSquareSize(15F);
			m_items = new ArrayList<>();
		}

		public void refresh(ArrayList<Integer> unitIds) {
			// Earlier cards are dropped; the table itself is cleared and refilled in sizeChanged.
			m_items.clear();
			for (int unitId : unitIds) {
				switch (unitId) {
					// These two ids never get a card, whatever their place in unitIds.
					case Const.CHARACTER_SIGN:
					case Const.CHARACTER_REWARD:
						continue;
				}
				ScrollItem item = new UiScrollPanel.ScrollItem(unitId);
				m_items.add(item);
			}
			// Called directly so the new cards are laid out even when the pane size has not
			// changed.
			sizeChanged();
		}

		@Override
		protected void sizeChanged() {
			super.sizeChanged();
			// Called from the ScrollPane constructor before the table exists
			if (m_mainTable == null)
				return;
			// Each card is 94.5% of the pane width, its height follows the card's aspect ratio,
			// and a gap of 3% of the width follows it; a 400-wide pane gives cards 378 wide,
			// 12-high gaps, and with rate 0.3 a height of 113.4.
			float width = getWidth();
			float gap = width * 0.03F;
			this.m_mainTable.clearChildren();
			// Aligning to the top keeps a short list at the top of the pane instead of centred.
			this.m_mainTable.top();
			Iterator iterator = this.m_items.iterator();
			while (iterator.hasNext()) {
				ScrollItem item = (ScrollItem) iterator.next();
				float w = this.getWidth() * 0.945F;
				float h = item.getRate() * w;
				this.m_mainTable.add(item)
					.growX()
					.top()
					.height(h)
					.width(w);
				this.m_mainTable.row();
				this.m_mainTable.add(new Table())
					.height(gap);
				this.m_mainTable.row();
			}
		}

		public class ScrollItem extends Stack {
			private final Const.UnitInfo m_unitInfo;
			private UiLabel m_labelSkill;
			private Image m_iconSkill;
			/**
			 * Height-to-width ratio of the ui_build_bg region, which sizeChanged uses so each row
			 * keeps the background's shape.
			 */
			protected float m_rate;

			public ScrollItem(int unitId) {
				m_unitInfo = Const.units.getInfo(unitId);

				String type;
				// Only the four listed rarities have a frame; any other type throws, so a new
				// rarity needs its own case here.
				switch (m_unitInfo.type) {
					case Legends:
						type = "ui_roulette_character_legendary_bg";
						break;
					case Epic:
						type = "ui_roulette_character_epic_bg";
						break;
					case Rare:
						type = "ui_roulette_character_rare_bg";
						break;
					case Common:
						type = "ui_roulette_character_common_bg";
						break;
					default:
						throw new IllegalStateException("Unexpected value: " + m_unitInfo.type);
				}

				TextureRegion textureRegion = Customization.getAtlas("static_ui").findRegion("ui_build_bg");
				m_rate = (float) textureRegion.getRegionHeight() / (float) textureRegion.getRegionWidth();
				Image imageBg = new Image(textureRegion);
				imageBg.setScaling(Scaling.fit);

				Image imageFrame = new Image(Customization.getAtlas("static_ui").findRegion(type));
				imageFrame.setScaling(Scaling.fit);
				// The returned values are used as fractions of the background's width and height
				// in the percent calls below.
				Vector2 frameSize = Utils.sizeRate(imageFrame, imageBg);
				Table tableFrame = new Table();
				tableFrame.add(imageFrame)
					.grow()
					.left()
					.padLeft(Utils.CVal.percentWidth(0.041F, imageBg))
					.width(Utils.CVal.percentWidth(frameSize.x, imageBg))
					.height(Utils.CVal.percentHeight(frameSize.y, imageBg));

				Image imageChar = new Image(Customization.getAtlas("static_ui").findRegion(m_unitInfo.icon));
				imageChar.setScaling(Scaling.fit);
				final Vector2 charSize = Utils.sizeRate(imageChar, imageBg);
				// Centres the portrait over the frame: the frame's left pad plus half the width
				// difference; a frame of 0.2 and portrait of 0.16 give 0.041 + 0.02 = 0.061.
				float charPad = 0.041F + (frameSize.x - charSize.x) * 0.5F;
				Table tableChar = new Table();
				tableChar.add(imageChar)
					.grow()
					.left()
					.padLeft(Utils.CVal.percentWidth(charPad, imageBg))
					.width(Utils.CVal.percentWidth(charSize.x, imageBg))
					.height(Utils.CVal.percentHeight(charSize.y, imageBg));

				// The text starts after the frame plus two 0.041 margins and takes 90% of the
				// width left; a frame of 0.2 gives a pad of 0.282 and a width of 0.6462.
				final float descPad = frameSize.x + 0.082F;
				final float wightDesc = (1.0F - descPad) * 0.9F;

				// Newlines in the translated name become spaces, since the label is set not to
				// wrap.
				String name = TR.get(m_unitInfo.strName).replace('\n', ' ');
				UiLabel labelName = new UiLabel(name, Const.textColor);
				labelName.setWrap(false, 0.4F);
				labelName.setAlignment(Align.bottomLeft);
				Table tableDesc = new Table();
				tableDesc.add(labelName)
					.bottom()
					.left()
					.width(Utils.CVal.percentWidth(wightDesc, imageBg))
					.height(Utils.CVal.percentHeight(0.3F, imageBg))
					.padLeft(Utils.CVal.percentWidth(descPad, imageBg));

				Table tableSkill = new Table();
				Utils.Pair skillDecr = m_unitInfo.getSkillDescr();
				// The skill line is built only when an icon name is present; otherwise
				// m_labelSkill and m_iconSkill stay null and tableSkill stays empty.
				if (skillDecr.snd != null) {
					m_labelSkill = new UiLabel((CharSequence) skillDecr.fst, Const.textColor);
					m_labelSkill.setWrap(true, 0.25F);
					m_labelSkill.setAlignment(Align.left);
					m_iconSkill = new Image(Customization.getAtlas("static_ui").findRegion((String) skillDecr.snd));
					m_iconSkill.setScaling(Scaling.fit);

					float height = 1.2F;
					tableSkill.bottom();
					Vector2 skillSize = Utils.sizeRate(m_iconSkill, imageBg);
					// The label row is 1.2 times the icon height, giving the wrapped skill text a
					// little more room than the icon.
					float skillHeight = height * skillSize.y;
					tableSkill.add(m_iconSkill)
						.left()
						.width(Utils.CVal.percentWidth(skillSize.x, imageBg))
						.height(Utils.CVal.percentHeight(skillSize.y, imageBg));
					tableSkill.add(m_labelSkill)
						.grow()
						.left()
						.height(Utils.CVal.percentHeight(skillHeight, imageBg))
						.padLeft(Utils.CVal.percentWidth(skillSize.x * 0.2F, imageBg));
				}

				tableDesc.row();
				tableDesc.add(tableSkill)
					.grow()
					.left()
					.width(Utils.CVal.percentWidth(wightDesc, imageBg))
					.padLeft(Utils.CVal.percentWidth(descPad, imageBg))
					.padBottom(Utils.CVal.percentHeight(0.11F, imageBg));

				// Stack layers in add order: background, rarity frame, portrait, then the text on
				// top.
				add(imageBg);
				add(tableFrame);
				add(tableChar);
				add(tableDesc);
			}

			public float getRate() {
				return m_rate;
			}

			/**
			 * The icon gets a new drawable from the atlas and the label new text, both from the
			 * current skill description.
			 */
			public void update() {
				Utils.Pair skillDecr = m_unitInfo.getSkillDescr();
				if (skillDecr.snd != null) {
					m_labelSkill.setText((CharSequence) skillDecr.fst);
					m_iconSkill.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion((String) skillDecr.snd)));
				}
			}


		}

	}

}
