/*
 * Shows a daily reward track: a fixed list of rewards claimed one after another, with progress
 * kept per day and per level in RemoteSettings. WindowStack builds the frame, description and Get
 * button, and on construction and every level change replaces its inner RewardStack for the
 * current default resource index. The Get button closes the window and sends the current reward id
 * through the callback; rewardActivate, given the granted id, advances the index, stores it and
 * redraws the checked slots. A static map shared by every instance gives each reward id its
 * caption and icon.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class WindowStack extends UiWindows implements Customization.ChangeLevelCallback
{
	/**
	 * Stack1 holds five rewards whose last one is drawn at random; Stack2 holds four ending in a
	 * character reward chosen by level.
	 */
	enum Type
	{
		Stack1,
		Stack2
	}

	/**
	 * Key prefixes; the level index is appended to each, so every level keeps its own day, index,
	 * enabled flag and, for Stack1, its drawn last reward.
	 */
	private static final String REWARD_STACK_1_ENABLE = "RewardStack1Enable";
	private static final String REWARD_STACK_1_DAY = "RewardStack1CurDay";
	private static final String REWARD_STACK_1_ITEM = "RewardStack1Item";
	private static final String REWARD_STACK_1_ITEMS = "RewardStack1Items";
	private static final String REWARD_STACK_2_ENABLE = "RewardStack2Enable";
	private static final String REWARD_STACK_2_DAY = "RewardStack2CurDay";
	private static final String REWARD_STACK_2_ITEM = "RewardStack2Item";

	private static class StackItem
	{
		public StackItem(String text, String icon)
		{
			this.text = text;
			this.icon = icon;
		}

		public String text;
		public String icon;
	}

	private final Type m_type;
	private final UiShopButton m_butGet;
	private final Image m_imageBg;
	private RewardStack m_rewardStack;
	private final Table m_tableRewardStack;

	/**
	 * Static, so it is filled by the first window built and shared afterwards; every id put into a
	 * RewardStack's m_rewardId is looked up here in createContent.
	 */
	private static Map<Integer, StackItem> m_rewards;

	public WindowStack(Type type)
	{
		m_type = type;
		if (m_rewards == null) {
			m_rewards = new HashMap<>();
			m_rewards.put(GameMenu.ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD, new StackItem("" + Const.AirdropRewardResCount, "stack_reward_airdrop_small"));
			m_rewards.put(GameMenu.ID_STACK_FOOD_SMALL_FOR_VIDEO_AD, new StackItem("" + Const.StackFoodSmallCount, "stack_reward_food"));
			m_rewards.put(GameMenu.ID_STACK_SPEED_UP_FOR_VIDEO_AD, new StackItem("x2", "stack_reward_boost"));
			m_rewards.put(GameMenu.ID_STACK_INVITE_5_FOR_VIDEO_AD, new StackItem("+5", "stack_reward_invite5"));
			m_rewards.put(GameMenu.ID_STACK_X3_CAPACITY_FOR_VIDEO_AD, new StackItem("x3", "stack_reward_capacity_storage"));
			m_rewards.put(GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD, new StackItem("Full", "stack_reward_full_storage"));

			m_rewards.put(GameMenu.ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD, new StackItem("" + Const.AirdropPaidResCount, "stack_reward_airdrop"));
			m_rewards.put(GameMenu.ID_STACK_WOOD_FOR_VIDEO_AD, new StackItem("" + Const.StackWoodResCount, "stack_reward_wood"));
			m_rewards.put(GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD, new StackItem("+1", "stack_reward_invite"));
			m_rewards.put(GameMenu.ID_STACK_FOOD_FOR_VIDEO_AD, new StackItem("" + Const.StackFoodResCount, "stack_reward_food"));
			m_rewards.put(GameMenu.ID_STACK_CHARACTER_FOR_VIDEO_AD, new StackItem("+1", "stack_reward_gloomy_girl"));
			m_rewards.put(GameMenu.ID_STACK_2_CHARACTER_FOR_VIDEO_AD, new StackItem("+1", "stack_reward_dmitriy"));
		}

		m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_reward_bg"));
		m_imageBg.setScaling(Scaling.fit);

		Table tableContent = new Table();

		//-- title
		String strTitle = TR.get(Customization.TRKey.StrWindowStack);
		UiLabel textTitle = new UiLabel(strTitle, Const.textTitleColor);
		textTitle.setWrap(false, 0.6f);
		textTitle.setFontAutoSize(true);

		Table tableTitle = new Table();
		tableTitle.add(textTitle).grow()
				.padBottom(Utils.CVal.percentHeight(0.915f, m_imageBg))
				.width(Utils.CVal.percentWidth(0.8f, m_imageBg)).height(Utils.CVal.percentHeight(0.073f, m_imageBg));

		//-- close button
		UiButton butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
		butClose.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});

		Table tableCloseBut = new Table();
		tableCloseBut.add(butClose).grow()
				.padTop(Utils.CVal.percentHeight(0.9f, m_imageBg))
				.width(Utils.CVal.percentWidth(0.126f, m_imageBg)).height(Utils.CVal.percentHeight(0.089f, m_imageBg));

		//-- content
		Stack stackDescr = new Stack();

		Image imageCharacter = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
		imageCharacter.setScaling(Scaling.fit);
		stackDescr.add(imageCharacter);

		Table tableStackDesc = new Table();
		stackDescr.add(tableStackDesc);

		Image imageTitle = new Image(Customization.getAtlas("static_ui").findRegion("stack_reward_icon"));
		imageTitle.setScaling(Scaling.fit);
		// The returned Vector2 is used as width and height fractions of imageCharacter, sizing the
		// icon against that background.
		Vector2 sizeImageTitle = Utils.sizeRate(imageTitle, imageCharacter);
		tableStackDesc.add(imageTitle).grow()
				.width(Utils.CVal.percentWidth(sizeImageTitle.x, imageCharacter)).height(Utils.CVal.percentHeight(sizeImageTitle.y, imageCharacter));
		tableStackDesc.row();

		UiLabel textStackDesc = new UiLabel(TR.get(Customization.TRKey.StrWindowStackDescr), Const.textColor);
		textStackDesc.setWrap(true, 0.2f);
		tableStackDesc.add(textStackDesc).grow()
				.width(Utils.CVal.percentWidth(0.8f, imageCharacter)).height(Utils.CVal.percentHeight(1-sizeImageTitle.y-0.2f, imageCharacter));

		Vector2 sizeImageCharacter = Utils.sizeRate(imageCharacter, m_imageBg);
		tableContent.add(stackDescr).grow()
				.width(Utils.CVal.percentWidth(sizeImageCharacter.x, m_imageBg)).height(Utils.CVal.percentHeight(sizeImageCharacter.y, m_imageBg));
		tableContent.row();

		// Holder whose single child changeLevel swaps, so the rest of tableContent is never
		// rebuilt.
		m_tableRewardStack = new Table();
		tableContent.add(m_tableRewardStack).grow();
		tableContent.row();

		//-- accept button
		m_butGet = new UiShopButton(TR.get(Customization.TRKey.StrGet), Const.textTitleColor, UiShopButton.Type.Reward);
		m_butGet.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Closes first, then reports the reward id read at click time, so it belongs to
				// the RewardStack current after any level change; both types send EWindowStack1.
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EWindowStack1, Element.EventType.Click, new Variant(m_rewardStack.getRewardId()), new Variant());
			}
		});

		Vector2 sizeAcceptBut = Utils.sizeRate(m_butGet.getImageBg(), m_imageBg);
		tableContent.add(m_butGet).grow()
				.width(Utils.CVal.percentWidth(sizeAcceptBut.x, m_imageBg)).height(Utils.CVal.percentHeight(sizeAcceptBut.y, m_imageBg));

		//	-- content
		Table tableContent2 = new Table();
		tableContent2.add(tableContent).grow()
				.width(Utils.CVal.percentWidth(0.94f, m_imageBg)).height(Utils.CVal.percentHeight(0.729f, m_imageBg));

		//-- assemble
		Stack stack = new Stack();
		stack.add(m_imageBg);
		stack.add(tableTitle);
		stack.add(tableCloseBut);
		stack.add(tableContent2);

		add(stack).grow();
		setSize(getPrefWidth(), getPrefHeight());

		// m_rewardStack stays null until this changeLevel call builds the first one, and the Get
		// button reads it.
		Customization.getChangeLevelCallback().add(this);
		changeLevel();
	}

	@Override
	public void changeLevel() {
		// A fresh RewardStack reloads the stored progress for the new level instead of carrying
		// over the old object's state.
		m_rewardStack = new RewardStack(m_type, Customization.getDefaultRes());
		Vector2 sizeRewardStack = Utils.sizeRate(m_rewardStack.getImageBg(), m_imageBg);

		// Removing the old cell as well as the old stack keeps the table at exactly one child.
		m_tableRewardStack.clearChildren();
		m_tableRewardStack.add(m_rewardStack).grow()
				.width(Utils.CVal.percentWidth(sizeRewardStack.x, m_imageBg)).height(Utils.CVal.percentHeight(sizeRewardStack.y, m_imageBg));
	}

	public RewardStack get() {
		return m_rewardStack;
	}

	/**
	 * One day's track: m_rewardId lists rewards in claim order, m_index is the next one to claim,
	 * and m_enable turns false once the whole track has been claimed.
	 */
	public class RewardStack extends Stack
	{
		private final int m_levelIndex;
		private final Type m_type;
		private final int[] m_rewardId;
		private int m_index;
		private final Image m_imageBg;
		private boolean m_enable;
		private final String m_keyEnable;
		private final String m_keyItem;

		private int genReward() {
			// Math.random()*3 lies in [0, 3), so the cast gives 0, 1 or 2 with equal chance; min
			// keeps the index within the three-entry array.
			int index = Math.min((int)(Math.random()*3f), 2);
			int[] rewards = new int[] { GameMenu.ID_STACK_X3_CAPACITY_FOR_VIDEO_AD, GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD, GameMenu.ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD };
			return rewards[index];
		}

		public RewardStack(Type type, int levelIndex)
		{
			m_levelIndex = levelIndex;
			m_type = type;
			m_index = 0;
			m_enable = true;

			int item1 = genReward();
			int item2;
			// Level 0 gets one character reward and every other level the other.
			if (levelIndex == 0) {
				item2 = GameMenu.ID_STACK_CHARACTER_FOR_VIDEO_AD;
			}
			else {
				item2 = GameMenu.ID_STACK_2_CHARACTER_FOR_VIDEO_AD;
			}

			String atlas = "static_ui";
			String icon = "stack_reward_bg";
			// The day key is used only inside this constructor, so it is not kept in a field.
			String keyDay = "";
			switch (type)
			{
				case Stack1: {
					m_rewardId = new int[] { GameMenu.ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD, GameMenu.ID_STACK_FOOD_SMALL_FOR_VIDEO_AD, GameMenu.ID_STACK_SPEED_UP_FOR_VIDEO_AD, GameMenu.ID_STACK_INVITE_5_FOR_VIDEO_AD, item1 };
					keyDay = REWARD_STACK_1_DAY + levelIndex;
					m_keyEnable = REWARD_STACK_1_ENABLE + levelIndex;
					m_keyItem = REWARD_STACK_1_ITEM + levelIndex;
					icon = "stack_reward_bg";
					break;
				}
				case Stack2:{
					m_rewardId = new int[] { GameMenu.ID_STACK_WOOD_FOR_VIDEO_AD, GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD, GameMenu.ID_STACK_FOOD_FOR_VIDEO_AD, item2 };
					icon = "stack_reward_character_bg";
					keyDay = REWARD_STACK_2_DAY + levelIndex;
					m_keyEnable = REWARD_STACK_2_ENABLE + levelIndex;
					m_keyItem = REWARD_STACK_2_ITEM + levelIndex;
					break;
				}
				default:
					throw new IllegalStateException("Unexpected value: " + type);
			}

			// The calendar day (year and day of year) is compared with the stored one. The -1 default
			// makes the first run count as a new day.
			int time = Utils.today();
			int timePref = Utils.storedDay(keyDay, -1);

			// a new day resets the progress
			if (time != timePref) {
				// m_index is still 0 here, so a new day stores today and resets the saved progress
				// to the first reward.
				RemoteSettings.putInteger(keyDay, time);
				RemoteSettings.putInteger(m_keyItem, m_index);
			}

			switch (m_type)
			{
				case Stack1:{
					// Within the same day Stack1 restores its index and the last reward drawn
					// earlier, so the random item survives restarts; on a new day it re-enables
					// the track and stores the freshly drawn item.
					m_enable = RemoteSettings.getBoolean(m_keyEnable, true);
					if (time == timePref) {
						m_index = RemoteSettings.getInteger(m_keyItem, 0);
						m_rewardId[4] = RemoteSettings.getInteger(REWARD_STACK_1_ITEMS + levelIndex, genReward());
					}
					else {
						m_enable = true;
						RemoteSettings.putBoolean(m_keyEnable, m_enable);
						RemoteSettings.putInteger(REWARD_STACK_1_ITEMS + levelIndex, m_rewardId[4]);
					}

					break;
				}
				case Stack2:{
					// Stack2 reads the stored enabled flag on any day and restores the index only
					// within the same day; its last reward depends only on the level, so nothing
					// more is stored.
					m_enable = RemoteSettings.getBoolean(m_keyEnable, true);
					if (time == timePref) {
						m_index = RemoteSettings.getInteger(m_keyItem, 0);
					}
					break;
				}
			}

			m_imageBg = new Image(Customization.getAtlas(atlas).findRegion(icon));
			m_imageBg.setScaling(Scaling.fit);
			createContent(m_index);
		}

		private void createContent(int index)
		{
			clearChildren();

			// Clamps a stored index into 0..length-1; with five rewards a stored 7 becomes 4.
			m_index = Math.max(0, Math.min(m_rewardId.length-1, index));
			// value is built from the raw index. Slots below value get the checked background and
			// slots below value-1 also get a check mark: index 2 gives value 3, so slots 0 to 2
			// are highlighted, 0 and 1 are ticked and slot 2 is the current one.
			int value = index + 1;
			add(m_imageBg);

			String[] texts = new String[m_rewardId.length];
			String[] icons = new String[m_rewardId.length];
			for (int i = 0; i < m_rewardId.length; ++i) {
				StackItem c = m_rewards.get(m_rewardId[i]);
				texts[i] = c.text;
				icons[i] = c.icon;
			}

			float[] rewdardsX = {};
			float[] rewdardsY = {};
			float[] rewdardsXImg = {};
			// Positions are fractions of this stack's background, one set per track length; only
			// four and five rewards are laid out, and the last slot's caption sits lower.
			switch (m_rewardId.length) {
				case 4:{
					rewdardsX = new float[] {
							0.044f, 0.274f, 0.5116f, 0.7916f
					};
					rewdardsY = new float[] {
							0.689f, 0.689f, 0.689f, 0.767f
					};
					rewdardsXImg = new float[] {
							0.02165f, 0.27333f, 0.51082f, 0.76549f
					};
					break;
				}
				case 5:{
					rewdardsX = new float[] {
							0.024f, 0.209f, 0.402f, 0.594f, 0.819f
					};
					rewdardsY = new float[] {
							0.689f, 0.689f, 0.689f, 0.689f, 0.767f
					};
					rewdardsXImg = new float[] {
							0.01749f, 0.22130f, 0.41314f, 0.60494f, 0.81060f
					};
					break;
				}
				default:
					throw new IllegalStateException("Unexpected value: " + m_type);
			}

			// Each caption has its own table filling the Stack, so its position comes only from
			// the top-left padding.
			for (int i = 0; i < rewdardsX.length; ++i) {
				Table tableText = new Table();
				UiLabel text = new UiLabel(texts[i], Const.textColor);
				text.setWrap(false, 0.5f);
				tableText.add(text).grow().top().left()
						.padLeft(Utils.CVal.percentWidth(rewdardsX[i], m_imageBg))
						.padTop(Utils.CVal.percentHeight(rewdardsY[i], m_imageBg))
						.width(Utils.CVal.percentWidth(0.125f, m_imageBg)).height(Utils.CVal.percentHeight(0.215f, m_imageBg));
				add(tableText);
				text.setFontAutoSize(true);
			}

			for (int i = 0; i < rewdardsXImg.length; ++i) {
				Table tableReward = new Table();
				String tex = value > i ? "stack_reward_check_bg" : "stack_reward_uncheck_bg";
				Image imageReward = new Image(Customization.getAtlas("static_ui").findRegion(tex));
				Vector2 sizeImageReward = Utils.sizeRate(imageReward, m_imageBg);
				tableReward.add(imageReward).grow().top().left()
						.padLeft(Utils.CVal.percentWidth(rewdardsXImg[i], m_imageBg))
						.padTop(Utils.CVal.percentHeight(0.1501f, m_imageBg))
						.width(Utils.CVal.percentWidth(sizeImageReward.x, m_imageBg)).height(Utils.CVal.percentHeight(sizeImageReward.y, m_imageBg));
				add(tableReward);

				//-- icon centered on the reward background
				Image imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(icons[i]));
				Vector2 sizeImageIcon = Utils.sizeRate(imageIcon, m_imageBg);
				Table tableIcon = new Table();
				// Centres the icon on its slot: left = slot left + (slot width - icon width) / 2,
				// e.g. 0.2 + (0.15 - 0.1) / 2 = 0.225; the top is computed the same way from
				// 0.1501.
				tableIcon.add(imageIcon).grow().top().left()
						.padLeft(Utils.CVal.percentWidth(rewdardsXImg[i]+(sizeImageReward.x-sizeImageIcon.x)*0.5f, m_imageBg))
						.padTop(Utils.CVal.percentHeight(0.1501f + (sizeImageReward.y-sizeImageIcon.y)*0.5f, m_imageBg))
						.width(Utils.CVal.percentWidth(sizeImageIcon.x, m_imageBg)).height(Utils.CVal.percentHeight(sizeImageIcon.y, m_imageBg));
				add(tableIcon);

				if (value-1 > i) {
					Image imageCheck = new Image(Customization.getAtlas("static_ui").findRegion("stack_reward_check"));
					Vector2 sizeImageCheck = Utils.sizeRate(imageCheck, m_imageBg);
					Table tableCheck = new Table();
					tableCheck.add(imageCheck).grow().top().left()
							.padLeft(Utils.CVal.percentWidth(rewdardsXImg[i]+(sizeImageReward.x-sizeImageCheck.x)*0.5f, m_imageBg))
						.padTop(Utils.CVal.percentHeight(0.1501f + (sizeImageReward.y-sizeImageCheck.y)*0.5f, m_imageBg))
						.width(Utils.CVal.percentWidth(sizeImageCheck.x, m_imageBg)).height(Utils.CVal.percentHeight(sizeImageCheck.y, m_imageBg));
					add(tableCheck);
				}
			}
		}

		public Image getImageBg() {
			return m_imageBg;
		}

		public int getRewardId() {
			// m_index has been clamped in createContent, so this stays within the array.
			return m_rewardId[m_index];
		}

		public boolean isEnable() {
			return m_enable;
		}

		/**
		 * Ids other than the current reward are ignored. Claiming the last reward wraps the index
		 * to 0 and stores the track as disabled; otherwise the new index is stored.
		 */
		public void rewardActivate(int id)
		{
			int rewardId = getRewardId();
			if (rewardId == id) {
				++m_index;
				if (m_index >= m_rewardId.length) {
					m_index = 0;
					m_enable = false;
					RemoteSettings.putBoolean(m_keyEnable, m_enable);
				}
				else {
					RemoteSettings.putInteger(m_keyItem, m_index);
				}

				// Redraws so the claimed slot gets its check mark and the next one becomes
				// current.
				createContent(m_index);
			}
		}
	}
};
