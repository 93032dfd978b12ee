/*
 * Shows a popup where the player spends stored airdrops on one of four resources, and keeps three
 * counters of free, reward and paid airdrops in RemoteSettings. The constructor loads the
 * counters, addCount grows them, and getWood, getGold, getFood and getOre each use up one airdrop
 * through remCount, draining free first, then reward, then paid. Every change rewrites the stored
 * value and refreshes both the remaining-count label and the external call button. Clicks are only
 * forwarded to m_callback with an index: 0 for the buy-more button and 1 to 4 for wood, gold, food
 * and ore. While a tutorial message is shown, the close button, buy-more button and the gold, food
 * and ore tiles ignore clicks, and the wood tile clears the message and then proceeds.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class WindowAirdropChoice extends UiWindows {
	/**
	 * Keys for the three counters in RemoteSettings; the constructor reads each with a default of
	 * 0, so a fresh install starts with no airdrops.
	 */
	private static final String SETTINGS_AIRDROP_PAID = "airdrop_count";
	private static final String SETTINGS_AIRDROP_REWARD = "airdrop_reward_count";
	private static final String SETTINGS_AIRDROP_FREE = "airdrop_free_count";

	public enum AirdropType {
		Paid,
		Reward,
		Free
	}

	/**
	 * Button owned outside this window; viewAirdropsCount overwrites its text with "x" plus the
	 * total count, so it shows the same total as the label.
	 */
	private final RewardButton m_airdropCallButton;

	private final Image m_imageBg;
	private final UiLabel m_labelResLeft;
	private final Resource m_resWood;
	private final Resource m_resFood;
	private final Resource m_resOre;
	private final Resource m_resGold;

	private final Table m_tutorialTable;
	/**
	 * Non-null only while a tutorial message is on screen; listeners use this reference as a click
	 * lock.
	 */
	private UiTutorialMessage m_tutorialMessage;

	/**
	 * Only remCount decreases these counters, taking one airdrop of the highest-priority kind that
	 * is above zero.
	 */
	private int m_airdropPaidCount;
	private int m_airdropRewardCount;
	private int m_airdropFreeCount;

	public WindowAirdropChoice(RewardButton airdropCallButton) {
		m_airdropCallButton = airdropCallButton;

		m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_reward_bg"));
		m_imageBg.setScaling(Scaling.fit);

		UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrAirdropChoiceTitle), Const.textTitleColor);
		labelTitle.setWrap(false, 0.6F);
		labelTitle.setFontAutoSize(true);
		Table tableTitle = new Table();
		tableTitle.add(labelTitle)
			.grow()
			.padBottom(Utils.CVal.percentHeight(0.915F, m_imageBg))
			.width(Utils.CVal.percentWidth(0.8F, m_imageBg))
			.height(Utils.CVal.percentHeight(0.073F, m_imageBg));

		//Close button
		UiButton butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
		butClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Tutorial lock: the window cannot be closed while a message is shown.
				if (m_tutorialMessage != null)
					return;
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});
		Table tableClose = new Table();
		tableClose.add(butClose)
			.grow()
			.padTop(Utils.CVal.percentHeight(0.9F, m_imageBg))
			.width(Utils.CVal.percentWidth(0.126F, m_imageBg))
			.height(Utils.CVal.percentHeight(0.089F, m_imageBg));

		Table tableContent = new Table();

		Table tableRes = new Table();

		UiTextButton butClaim = new UiTextButton(TR.get(Customization.TRKey.StrAirdropChoiceBuyMore),
			"ui_button_buy",
			"ui_button_buy_pressed",
			"static_ui",
			Const.textTitleColor, 0.4F);
		butClaim.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (m_tutorialMessage != null)
					return;
				// Index 0 is reserved for buying more airdrops; the tiles send 1 to 4.
				m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(0), new Variant());
			}
		});

		m_labelResLeft = new UiLabel("", Const.textColor);
		m_labelResLeft.setWrap(false, 0.4F);

		m_resWood = new Resource(Const.ObjType.Wood);
		m_resWood.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Wood is the one tile that ends the tutorial: it empties the message table and
				// nulls the reference, which unlocks every other control, and then handles the
				// click as usual.
				if (m_resWood.isDisable())
					return;
				if (m_tutorialMessage != null) {
					m_tutorialTable.clearChildren();
					m_tutorialMessage = null;
				}
				// The close action is sent before the choice, so the window is dismissed first and
				// index 1 (wood) follows.
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(1), new Variant());
			}
		});
		tableRes.add(m_resWood).grow().width(Utils.CVal.percentWidth(0.338F, m_imageBg)).height(Utils.CVal.percentHeight(0.238F, m_imageBg));
		m_resGold = new Resource(Const.ObjType.Gold);
		m_resGold.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (m_resGold.isDisable())
					return;
				if (m_tutorialMessage != null)
					return;
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(2), new Variant());
			}
		});
		tableRes.add(m_resGold).grow().width(Utils.CVal.percentWidth(0.338F, m_imageBg)).height(Utils.CVal.percentHeight(0.238F, m_imageBg));
		tableRes.row();
		// Empty spacer row, 3% of the background height, splitting the tiles into a 2x2 grid: wood
		// and gold on top, food and ore below.
		tableRes.add().grow().height(Utils.CVal.percentHeight(0.03F, m_imageBg));
		tableRes.row();
		m_resFood = new Resource(Const.ObjType.Food);
		m_resFood.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (m_resFood.isDisable())
					return;
				if (m_tutorialMessage != null)
					return;
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(3), new Variant());
			}
		});
		tableRes.add(m_resFood).grow().width(Utils.CVal.percentWidth(0.338F, m_imageBg)).height(Utils.CVal.percentHeight(0.238F, m_imageBg));
		m_resOre = new Resource(Const.ObjType.Ore);
		m_resOre.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (m_resOre.isDisable())
					return;
				if (m_tutorialMessage != null)
					return;
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EAirdropChoice, Element.EventType.Click, new Variant(4), new Variant());
			}
		});
		tableRes.add(m_resOre).grow().width(Utils.CVal.percentWidth(0.338F, m_imageBg)).height(Utils.CVal.percentHeight(0.238F, m_imageBg));

		tableContent.add(tableRes)
			.grow()
			.width(Utils.CVal.percentWidth(0.8F, m_imageBg));
		tableContent.row();
		tableContent.add(m_labelResLeft)
			.grow()
			.width(Utils.CVal.percentWidth(0.9F, m_imageBg))
			.height(Utils.CVal.percentHeight(0.05F, m_imageBg));
		tableContent.row();
		tableContent.add(butClaim)
			.grow()
			.width(Utils.CVal.percentWidth(0.423F, m_imageBg))
			.height(Utils.CVal.percentHeight(0.0945F, m_imageBg));

		Table tableMain = new Table();
		tableMain.add(tableContent)
			.grow()
			.padBottom(Utils.CVal.percentHeight(0.14F, m_imageBg))
			.padTop(Utils.CVal.percentHeight(0.128F, m_imageBg))
			.width(Utils.CVal.percentWidth(0.94F, m_imageBg))
			.height(Utils.CVal.percentHeight(0.72932F, m_imageBg));

		// Stack draws children in add order, so the tutorial table added last covers the
		// background, title, close button and content.
		Stack stack = new Stack();
		stack.add(m_imageBg);
		stack.add(tableTitle);
		stack.add(tableClose);
		stack.add(tableMain);
		m_tutorialTable = new Table();
		m_tutorialMessage = null;
		stack.add(m_tutorialTable);

		add(stack).grow();

		// The window size is taken from the stack's preferred size, so it must follow the add
		// above.
		setSize(getPrefWidth(), getPrefHeight());

		m_airdropPaidCount = RemoteSettings.getInteger(SETTINGS_AIRDROP_PAID, 0);
		m_airdropRewardCount = RemoteSettings.getInteger(SETTINGS_AIRDROP_REWARD, 0);
		m_airdropFreeCount = RemoteSettings.getInteger(SETTINGS_AIRDROP_FREE, 0);

		// Fills the label and the call button from the loaded counts before the window is first
		// shown.
		viewAirdropsCount();
	}

	/**
	 * Adds count to one kind, stores the new value and plays a sound, with paid airdrops using
	 * their own sound; count is not checked, so zero still plays the sound and a negative value
	 * lowers the counter.
	 */
	public void addCount(int count, AirdropType type) {
		switch (type) {
			case Paid:
				m_airdropPaidCount += count;
				RemoteSettings.putInteger(SETTINGS_AIRDROP_PAID, m_airdropPaidCount);
				Customization.sound().playFx(SoundHelper.SoundId.SoundGetPaidAirdrop);
				break;
			case Reward:
				m_airdropRewardCount += count;
				RemoteSettings.putInteger(SETTINGS_AIRDROP_REWARD, m_airdropRewardCount);
				Customization.sound().playFx(SoundHelper.SoundId.SoundGetAirdrop);
				break;
			case Free:
				m_airdropFreeCount += count;
				RemoteSettings.putInteger(SETTINGS_AIRDROP_FREE, m_airdropFreeCount);
				Customization.sound().playFx(SoundHelper.SoundId.SoundGetAirdrop);
				break;
		}
		viewAirdropsCount();
	}

	/**
	 * Size of the next airdrop, chosen with the same priority remCount uses; for example free 0,
	 * reward 2, paid 5 gives AirdropRewardResCount, and 0 when every counter is zero.
	 */
	private int getCurrentAirdropSize() {
		if (m_airdropFreeCount > 0)
			return Const.AirdropFreeResCount;
		if (m_airdropRewardCount > 0)
			return Const.AirdropRewardResCount;
		if (m_airdropPaidCount > 0)
			return Const.AirdropPaidResCount;
		return 0;
	}

	private int remCount() {
		// The size is read before the decrement so it matches the kind being used up: with one
		// free airdrop left, this returns AirdropFreeResCount even though free is 0 afterwards.
		int count = getCurrentAirdropSize();
		if (m_airdropFreeCount > 0) {
			m_airdropFreeCount--;
			RemoteSettings.putInteger(SETTINGS_AIRDROP_FREE, m_airdropFreeCount);
		} else if (m_airdropRewardCount > 0) {
			m_airdropRewardCount--;
			RemoteSettings.putInteger(SETTINGS_AIRDROP_REWARD, m_airdropRewardCount);
		} else if (m_airdropPaidCount > 0) {
			m_airdropPaidCount--;
			RemoteSettings.putInteger(SETTINGS_AIRDROP_PAID, m_airdropPaidCount);
		}
		viewAirdropsCount();
		return count;
	}

	public int getAirdropsCount() {
		return m_airdropPaidCount + m_airdropRewardCount + m_airdropFreeCount;
	}

	private void viewAirdropsCount() {
		int total = getAirdropsCount();
		m_labelResLeft.setText(TR.get(Customization.TRKey.StrAirdropChoiceResLeft) + ": " + total);
		m_airdropCallButton.setText("x" + total);
	}

	/**
	 * A false flag disables a tile by showing its fade overlay. Every tile gets the same amount
	 * from getCurrentAirdropSize at the moment of this call; addCount and remCount do not update
	 * the tiles afterwards.
	 */
	public void setAvailableResource(boolean isWood, boolean isGold, boolean isFood, boolean isOre) {
		m_resWood.setDisable(!isWood);
		m_resGold.setDisable(!isGold);
		m_resFood.setDisable(!isFood);
		m_resOre.setDisable(!isOre);
		int c = getCurrentAirdropSize();
		m_resWood.setCount(c);
		m_resGold.setCount(c);
		m_resFood.setCount(c);
		m_resOre.setCount(c);
	}

	/**
	 * All four getters behave the same: each uses up one airdrop and returns its size, and only
	 * the method name tells which resource was chosen.
	 */
	public int getWood() {
		return remCount();
	}

	public int getGold() {
		return remCount();
	}

	public int getFood() {
		return remCount();
	}

	public int getOre() {
		return remCount();
	}

	/**
	 * The message widget is created and placed only once; later calls just replace its text.
	 * Creating it sets the click lock used by the listeners.
	 */
	public void showMessage(int msgId, String msgText) {

		if (m_tutorialMessage == null) {
			m_tutorialMessage = new UiTutorialMessage();

			m_tutorialTable.clearChildren();
			m_tutorialTable.add(m_tutorialMessage)
				.grow()
				.width(Utils.CVal.percentWidth(0.40401196F, m_imageBg))
				.height(Utils.CVal.percentHeight(0.2209673F, m_imageBg))
				.padRight(Utils.CVal.percentWidth(0.4F, m_imageBg))
				.padBottom(Utils.CVal.percentHeight(0.05F, m_imageBg));
		}

		m_tutorialMessage.setMessage(msgId, msgText, true);
	}

	/**
	 * Grants one free airdrop only when none are left, so the tutorial always has one to spend;
	 * unlike addCount, it does not write RemoteSettings or play a sound.
	 */
	public void tutorialCheck() {
		if (getAirdropsCount() == 0) {
			m_airdropFreeCount = 1;
			viewAirdropsCount();
		}
	}

	/**
	 * One tile: background, cargo picture, a UiAirdrop showing the amount, and a fade overlay
	 * added last so it covers the rest.
	 */
	private static class Resource extends Stack {
		private final Image m_imageBgFade;
		private final UiAirdrop m_uiAirdrop;

		public Resource(Const.ObjType type) {
			m_imageBgFade = new Image(Customization.getAtlas("static_ui").findRegion("ui_fade_bg"));
			m_imageBgFade.setScaling(Scaling.stretch);

			Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_cargo_bg"));
			imageBg.setScaling(Scaling.fit);

			Image cargo = new Image(Customization.getAtlas("static_ui").findRegion("ui_cargo1"));
			cargo.setScaling(Scaling.fit);
			Table tableCargo = new Table();
			tableCargo.add(cargo)
				.grow()
				.width(Utils.CVal.percentWidth(0.985F, imageBg))
				.height(Utils.CVal.percentHeight(0.821F, imageBg));

			m_uiAirdrop = new UiAirdrop(type);
			Table tableLock = new Table();
			tableLock.add(m_uiAirdrop)
				.grow()
				.padTop(Utils.CVal.percentHeight(0.6F, imageBg))
				.padLeft(Utils.CVal.percentWidth(0.3F, imageBg))
				.width(Utils.CVal.percentWidth(0.457F, imageBg))
				.height(Utils.CVal.percentHeight(0.196F, imageBg));

			add(imageBg);
			add(tableCargo);
			add(tableLock);
			add(m_imageBgFade);
		}

		/**
		 * Overlay visibility is the only disabled state; isDisable reads it back, so there is no
		 * separate flag to keep in sync.
		 */
		public void setDisable(boolean set) {
			m_imageBgFade.setVisible(set);
		}

		public boolean isDisable() {
			return m_imageBgFade.isVisible();
		}

		public void setCount(int count) {
			m_uiAirdrop.setRes(count);
		}

	}

}
