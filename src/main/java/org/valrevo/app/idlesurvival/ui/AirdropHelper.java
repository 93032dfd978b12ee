/*
 * Runs the free and ad-reward airdrop timers and a set of timed shop offers, and stores their
 * state in RemoteSettings so it survives restarts. update() must run before process() does
 * anything with offers, because it builds the map of OfferItem objects for the current resource
 * set. process() is meant to be called over and over: each call advances every offer's state
 * machine, retries the startup build offer and refreshes the shop buttons with countdown text.
 * getFree and getReward use up airdrops and then call process to refresh the buttons at once.
 * Offer items share the outer trigger counters, flags and a five-slot table of button places.
 */
package org.valrevo.app.idlesurvival.ui;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.ui.UiButton;

public class AirdropHelper {

	/**
	 * RemoteSettings keys; OFFER_MODE and OFFER_TIME are prefixes that get the offer type name
	 * appended, giving one stored entry per offer.
	 */
	private static final String OFFER_METAL_OFFER_TRIGGER = "OfferMetalTrigger";
	private static final String OFFER_METAL_OFFER_TRIGGER1 = "OfferMetalTrigger1";
	private static final String OFFER_EXTRA_SLOT_TRIGGER = "OfferExtraSlotTrigger";
	private static final String OFFER_PREM_PACK_TRIGGER_TIME = "OfferPremPackTriggerTime";
	private static final String OFFER_MODE = "OfferMode";
	private static final String OFFER_TIME = "OfferTime";
	private static final String AIRDROP_FREE_TIME = "AirdropFreeTime";
	private static final String AIRDROP_REWARD_TIME = "AirdropRewardTime";
	private static final String AIRDROP_REWARD_COUNT = "AirdropRewardCount";

	private final WindowShop	m_windowShop;
	private final UiButton		m_shopButton;
	private final GameTutorial	m_gameTutorial;
	private final UiOffer 		m_windowsOffer;

	/**
	 * Counts process ticks after start-up: on the fifth tick it tries BuildOffer, a Busy result
	 * drops it back to 4 so the next tick tries again, and any other result sets it to 30, which
	 * stops the counting.
	 */
	private int					m_startUpShowBuildOffers;
	private boolean				m_x2ProductionOfferTrigger;
	private boolean				m_x2ProductionOfferTrigger1;
	private boolean				m_buildOffer1Trigger;
	private boolean 			m_starterPack1Trigger;

	/**
	 * Five on-screen places for offer buttons, true while taken; OfferItem.showButton claims the
	 * lowest free one and hideButton frees it.
	 */
	private final boolean[]		m_buttonPlace;
	private boolean				m_starterPackBought;
	private long				m_starterPackShowTime;
	/**
	 * These counters are raised by showOffer and capped at 3, and checkTrigger needs a value above
	 * 1, so the offer triggers from the second showOffer call on.
	 */
	private int					m_metalOfferTriggerCounter;
	private int					m_metalOffer1TriggerCounter;
	private int					m_extraSlotOfferTriggerCounter;


	/**
	 * Converts the reload interval from minutes to milliseconds, so a value of 60 would give
	 * 3,600,000 ms.
	 */
	private final long			m_deltaTimeFree		 = Const.AirdropFreeReloading * 60L * 1000L;
	private final long			m_deltaTimeReward	 = Const.AirdropRewardReloading * 60L * 1000L;
	private long				m_airdropFreeLastTime;
	private long				m_airdropRewardLastTime;
	/**
	 * Reward airdrops left in the current window; getReward spends them and process refills them
	 * once the reward interval has passed.
	 */
	private int 				m_airdropRewardCount;

	private final Map<Const.OfferType, OfferItem>	m_mapOffer;


	public AirdropHelper(WindowShop windowShop, UiButton shopButton, GameTutorial gameTutorial, UiOffer windowOffer) {
		m_windowShop = windowShop;
		m_shopButton = shopButton;
		m_gameTutorial = gameTutorial;
		m_windowsOffer = windowOffer;

		m_startUpShowBuildOffers = 0;
		m_x2ProductionOfferTrigger = false;
		m_x2ProductionOfferTrigger1 = false;
		m_buildOffer1Trigger = false;
		m_starterPack1Trigger = false;

		m_buttonPlace = new boolean[5];
		Arrays.fill(m_buttonPlace, false);

		m_starterPackBought = false;
		// Zero means the starter pack has not yet been shown; PremiumPack's trigger counts 15
		// minutes from this time.
		m_starterPackShowTime = RemoteSettings.getLong(OFFER_PREM_PACK_TRIGGER_TIME, 0);
		m_metalOfferTriggerCounter = RemoteSettings.getInteger(OFFER_METAL_OFFER_TRIGGER, 0);
		m_metalOffer1TriggerCounter = RemoteSettings.getInteger(OFFER_METAL_OFFER_TRIGGER1, 0);
		m_extraSlotOfferTriggerCounter = RemoteSettings.getInteger(OFFER_EXTRA_SLOT_TRIGGER, 0);

		m_airdropFreeLastTime = RemoteSettings.getLong(AIRDROP_FREE_TIME, 0);
		m_airdropRewardLastTime = RemoteSettings.getLong(AIRDROP_REWARD_TIME, 0);
		// Clamped so a stored count can never exceed the current Const.AirdropRewardCount; with
		// nothing stored it starts full.
		m_airdropRewardCount = Math.min(Const.AirdropRewardCount, RemoteSettings.getInteger(AIRDROP_REWARD_COUNT, Const.AirdropRewardCount));

		m_mapOffer = new HashMap<>();
	}


	/**
	 * Disposes the old items first so their buttons are hidden and their places freed before new
	 * items are made; each new OfferItem reloads its stored mode and time, so progress carries
	 * over the rebuild.
	 */
	public void update() {
		for (OfferItem it: m_mapOffer.values()) {
			it.dispose();
		}
		m_mapOffer.clear();
		Const.OfferType[] offerTypes;
		// The resource set picks the offer list: set 1 uses the numbered variants, set 2 drops the
		// build offer, and any other value uses the plain variants.
		switch (Customization.getDefaultRes()) {
			case 1:	offerTypes = new Const.OfferType[] {
					Const.OfferType.StarterPack1,
					Const.OfferType.MetalOffer1,
					Const.OfferType.PremiumPack,
					Const.OfferType.X2ProductionOffer1,
					Const.OfferType.BuildOffer1,
					Const.OfferType.ExtraSlotOffer,
			};
			break;

			case 2: offerTypes = new Const.OfferType[] {
					Const.OfferType.StarterPack1,
					Const.OfferType.MetalOffer1,
					Const.OfferType.PremiumPack,
					Const.OfferType.X2ProductionOffer1,
					Const.OfferType.ExtraSlotOffer,
			};
			break;

			default: offerTypes = new Const.OfferType[] {
					Const.OfferType.StarterPack,
					Const.OfferType.MetalOffer,
					Const.OfferType.PremiumPack,
					Const.OfferType.X2ProductionOffer,
					Const.OfferType.BuildOffer,
					Const.OfferType.ExtraSlotOffer,
			};
		}

		for (Const.OfferType t: offerTypes)
			m_mapOffer.put(t, new OfferItem(t));
	}


	public void process() {
		final long curTime = Calendar.getInstance().getTime().getTime();
		for (OfferItem it: m_mapOffer.values()) {
			it.process(curTime);
		}

		// BuildOffer is missing from the lists for sets 1 and 2, so there showOffer returns
		// NotShow and the counter goes straight to 30.
		if (m_startUpShowBuildOffers == 5) {
			Const.ShowResult res = showOffer(Const.OfferType.BuildOffer);
			if (res == Const.ShowResult.Busy)
				m_startUpShowBuildOffers = 4;
			else
				m_startUpShowBuildOffers = 30;
		}
		else if (m_startUpShowBuildOffers < 30)
			m_startUpShowBuildOffers++;

		// The free airdrop is ready once the interval has passed since the last claim; with
		// nothing stored the last time is 0, so it is ready at once.
		if (m_airdropFreeLastTime + m_deltaTimeFree <= curTime) {
			m_windowShop.setButType(Const.ShopType.Airdrop_free, UiShopButton.Type.Text, null);
			m_shopButton.setNotify(true);
		}
		else {
			// Remaining time as h:mm:ss, for example 3,725 seconds gives "1:02:05".
			long seconds = Math.max(0, m_deltaTimeFree - (curTime - m_airdropFreeLastTime)) / 1000;

			String value = String.format(Locale.ENGLISH, "%d:%02d:%02d",
					(int)(seconds / 3600), (int)((seconds % 3600) / 60), (int)(seconds % 60));
			m_windowShop.setButType(Const.ShopType.Airdrop_free, UiShopButton.Type.TextLock, value);
			m_shopButton.setNotify(false);
		}

		// When all reward airdrops are used, the button stays locked with a countdown until the
		// interval since the last reward has passed, then the count is refilled.
		if (m_airdropRewardCount <= 0) {
			if (m_airdropRewardLastTime + m_deltaTimeReward <= curTime) {
				m_airdropRewardCount = Const.AirdropRewardCount;
				m_windowShop.setButType(Const.ShopType.Airdrop_ad, UiShopButton.Type.Reward, null);
			}
			else {
				long seconds = Math.max(0, m_deltaTimeReward - (curTime - m_airdropRewardLastTime)) / 1000;
				String value = String.format(Locale.ENGLISH, "%d:%02d:%02d",
						(int)(seconds / 3600), (int)((seconds % 3600) / 60), (int)(seconds % 60));
				m_windowShop.setButType(Const.ShopType.Airdrop_ad, UiShopButton.Type.TextLock, value);
			}
		}
		else {
			// Even with some rewards left, passing the interval since the last reward refills the
			// count to full.
			if (m_airdropRewardLastTime + m_deltaTimeReward <= curTime)
				m_airdropRewardCount = Const.AirdropRewardCount;
			m_windowShop.setButType(Const.ShopType.Airdrop_ad, UiShopButton.Type.Reward, null);
		}
	}


	/**
	 * Claims the free airdrop only when it is ready: it stamps and stores the time, then calls
	 * process so the button switches to its locked countdown right away. Returns false while it is
	 * still reloading.
	 */
	public boolean getFree() {
		long curTime = Calendar.getInstance().getTime().getTime();
		if (m_airdropFreeLastTime + m_deltaTimeFree <= curTime) {
			m_airdropFreeLastTime = curTime;
			RemoteSettings.putLong(AIRDROP_FREE_TIME, curTime);
			process();
			return true;
		}
		return false;
	}


	/**
	 * Spends one reward airdrop and stores both the new count and the time. process runs only when
	 * this was the last one, so the button locks at once.
	 */
	public boolean getReward() {
		if (m_airdropRewardCount <= 0)
			return false;
		m_airdropRewardCount--;
		RemoteSettings.putInteger(AIRDROP_REWARD_COUNT, m_airdropRewardCount);
		m_airdropRewardLastTime = Calendar.getInstance().getTime().getTime();
		RemoteSettings.putLong(AIRDROP_REWARD_TIME, m_airdropRewardLastTime);
		if (m_airdropRewardCount <= 0)
			process();
		return true;
	}


	/**
	 * Maps a shop item to its offer; both premium durations share PremiumPack. An unmapped id
	 * leaves null, which finds no entry in the HashMap and so changes nothing.
	 */
	public void disableOffer(Const.ShopType id) {
		Const.OfferType offerType = null;
		switch (id) {
			case StarterPack:
				offerType = Const.OfferType.StarterPack;
				break;
			case StarterPack1:
				offerType = Const.OfferType.StarterPack1;
				break;
			case PremiumPackMonth:
			case PremiumPackWeek:
				offerType = Const.OfferType.PremiumPack;
				break;
			case MetalOffer:
				offerType = Const.OfferType.MetalOffer;
				break;
			case MetalOffer1:
				offerType = Const.OfferType.MetalOffer1;
				break;
			case X2ProductionOffer:
				offerType = Const.OfferType.X2ProductionOffer;
				break;
			case X2ProductionOffer1:
				offerType = Const.OfferType.X2ProductionOffer1;
				break;
			case ExtraSlotOffer:
				offerType = Const.OfferType.ExtraSlotOffer;
				break;
			case BuildOffer:
				offerType = Const.OfferType.BuildOffer;
				break;
			case BuildOffer1:
				offerType = Const.OfferType.BuildOffer1;
				break;
		}
		disableOffer(offerType);
	}

	/**
	 * Treats id as an OfferType ordinal; an index at or past the end is ignored.
	 */
	public void disableOffer(int id) {
		Const.OfferType[] values = Const.OfferType.values();
		if (id >= values.length)
			return;
		disableOffer(values[id]);
	}

	/**
	 * Puts the offer in mode 4 so the next process tick tears it down. Disabling StarterPack also
	 * marks it bought, which lets PremiumPack trigger.
	 */
	public void disableOffer(Const.OfferType id) {
		OfferItem offer = m_mapOffer.get(id);
		if (offer != null)
			offer.disable();
		if (id == Const.OfferType.StarterPack)
			m_starterPackBought = true;
	}

	/**
	 * Raises the counters and sets the flags that checkTrigger reads on later ticks, then lets the
	 * item show its window, which happens only in mode 1. Types not in the map return NotShow and
	 * leave the counters unchanged.
	 */
	public Const.ShowResult showOffer(Const.OfferType type) {
		OfferItem offer = m_mapOffer.get(type);
		if (offer != null) {
			if (type == Const.OfferType.MetalOffer) {
				if (m_metalOfferTriggerCounter < 3)
					RemoteSettings.putInteger(OFFER_METAL_OFFER_TRIGGER, ++m_metalOfferTriggerCounter);
			}
			if (type == Const.OfferType.MetalOffer1) {
				if (m_metalOffer1TriggerCounter < 3)
					RemoteSettings.putInteger(OFFER_METAL_OFFER_TRIGGER1, ++m_metalOffer1TriggerCounter);
			}
			if (type == Const.OfferType.ExtraSlotOffer) {
				if (m_extraSlotOfferTriggerCounter < 3)
					RemoteSettings.putInteger(OFFER_EXTRA_SLOT_TRIGGER, ++m_extraSlotOfferTriggerCounter);
			}
			if (type == Const.OfferType.X2ProductionOffer) {
				m_x2ProductionOfferTrigger = true;
			}
			if (type == Const.OfferType.X2ProductionOffer1) {
				m_x2ProductionOfferTrigger1 = true;
			}
			if (type == Const.OfferType.BuildOffer1) {
				m_buildOffer1Trigger = true;
			}
			if (type == Const.OfferType.StarterPack1) {
				m_starterPack1Trigger = true;
			}
			return offer.show();
		}
		return Const.ShowResult.NotShow;
	}


	/**
	 * State machine for one offer, driven by process. Mode 0 waits for its trigger, 1 counts down
	 * the offer time, 2 shows the last-chance window and moves to 3, where nothing more happens.
	 * Mode 4, set by disable, tears down the button and shop entry and ends in 5. Mode and start
	 * time are stored per type.
	 */
	public class OfferItem {

		private final Const.OfferType			m_offerType;
		/**
		 * Offer length in milliseconds, converted from hours.
		 */
		private final long						m_offerTime;

		private final Customization.IdElement	m_butId;
		private final UiOfferButton				m_offerButton;

		private int 							m_offerMode;
		private long							m_offerLastTime;
		private boolean							m_buttonIsVisible;
		private boolean							m_shopIsVisible;
		/**
		 * Index taken in m_buttonPlace, or -1 until showButton succeeds.
		 */
		private int								m_placeButtonIndex = -1;


		public OfferItem(Const.OfferType offerType) {
			m_offerType = offerType;
			switch (offerType) {
				case StarterPack:
					m_offerTime = Const.StarterPackOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonStarterPack;
					break;
				case StarterPack1:
					m_offerTime = Const.StarterPackOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonStarterPack1;
					break;
				case PremiumPack:
					m_offerTime = Const.PremiumPackOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonPremiumPack;
					break;
				case MetalOffer:
					m_offerTime = Const.MetalOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonMetalOffer;
					break;
				case MetalOffer1:
					m_offerTime = Const.MetalOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonMetalOffer1;
					break;
				case X2ProductionOffer:
					m_offerTime = Const.X2ProductionOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonX2ProductionOffer;
					break;
				case X2ProductionOffer1:
					m_offerTime = Const.X2ProductionOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonX2ProductionOffer1;
					break;
				case ExtraSlotOffer:
					m_offerTime = Const.ExtraSlotOfferTime * 1000L * 3600L;
					m_butId = Customization.IdElement.EButtonExtraSlotOffer;
					break;
				case BuildOffer:
				case BuildOffer1:
					m_offerTime = Const.BuildOfferTime * 1000L * 3600L;
					m_butId = null;
					break;
				default:
					throw new IllegalStateException("Unexpected value: " + offerType);
			}
			// Build offers have no menu button; they place a BuildingOffer object on the map
			// instead.
			if (m_butId != null)
				m_offerButton = (UiOfferButton) Customization.get().getGameMenu().getElement(m_butId).m_actor;
			else
				m_offerButton = null;

			m_offerMode = RemoteSettings.getInteger(OFFER_MODE + m_offerType.toString(), 0);
			m_offerLastTime = RemoteSettings.getLong(OFFER_TIME + m_offerType.toString(), 0);
			// A starter pack that has left mode 0 but has no stored show time is counted as
			// bought, so PremiumPack can still trigger.
			if (m_offerType == Const.OfferType.StarterPack) {
				if (m_starterPackShowTime <= 0 && m_offerMode > 0)
					m_starterPackBought = true;
			}

			m_buttonIsVisible = false;
			m_shopIsVisible = false;
		}


		/**
		 * Decides whether a waiting offer may try to show. For PremiumPack that means the starter
		 * pack was bought or 15 minutes (900,000 ms) have passed since it was first shown.
		 */
		private boolean checkTrigger(long curTime) {
			boolean result = false;
			switch (m_offerType) {
				case StarterPack:
					result = m_gameTutorial.isComplete();
					break;
				case StarterPack1:
					result = m_starterPack1Trigger;
					break;
				case PremiumPack:
					result = m_starterPackBought || (m_starterPackShowTime > 0 &&
							(m_starterPackShowTime + (15 * 60 * 1000)) < curTime);
					break;
				case MetalOffer:
					if (m_metalOfferTriggerCounter > 1)
						result = true;
					break;
				case MetalOffer1:
					if (m_metalOffer1TriggerCounter > 1)
						result = true;
					break;
				case X2ProductionOffer:
					result = m_x2ProductionOfferTrigger;
					break;
				case X2ProductionOffer1:
					result = m_x2ProductionOfferTrigger1;
					break;
				case ExtraSlotOffer:
					if (m_extraSlotOfferTriggerCounter > 1)
						result = true;
					break;
				case BuildOffer:
					if (Customization.getA().getTime() >= 30)
						result = true;
					break;
				case BuildOffer1:
					result = m_buildOffer1Trigger;
					break;
			}
			return result;
		}


		public void process(long curTime) {
			// Runs once per item in mode 1 or 2, including one restored from storage, to register
			// the offer with the shop and the offer window.
			if (!m_shopIsVisible && (m_offerMode == 1 || m_offerMode == 2)) {
				m_shopIsVisible = true;
				if (m_offerType == Const.OfferType.StarterPack)
					m_windowShop.setOffer(true, null);
				m_windowsOffer.setOffer(m_offerType, null);
			}

			switch (m_offerMode) {
				case 0:
					// The mode advances only if the window was really shown; otherwise the trigger
					// is checked again on the next tick.
					if (checkTrigger(curTime) &&
							Customization.get().getGameMenu().showWindowOffer(m_offerType, 5) == Const.ShowResult.Show) {
						m_offerMode = 1;
						m_offerLastTime = curTime;
						save();
						if (m_offerType == Const.OfferType.StarterPack) {
							m_starterPackShowTime = curTime;
							RemoteSettings.putLong(OFFER_PREM_PACK_TRIGGER_TIME, m_starterPackShowTime);
						}
					}
					break;

				case 1:	// time
					// For example, with an offer time of 7,200,000 ms and 3,000,000 ms gone, 4,200
					// seconds remain, which is 70 minutes: the label reads "01h 10m" and the
					// button "01:10:00".
					long diffTime = curTime - m_offerLastTime;
					if (diffTime >= m_offerTime) {
						m_offerMode = 2;
						m_offerLastTime = 0;
						save();
					}
					else {
						long seconds = (m_offerTime - diffTime) / 1000;
						long minutes = seconds / 60;
						String value = TR.get(Customization.TRKey.StrStarterPackTimer) + ": " +
								String.format(Locale.ENGLISH, "%02dh %02dm", (minutes / 60), (minutes % 60));
						if (m_offerType == Const.OfferType.StarterPack)
							m_windowShop.setOffer(true, value);
						m_windowsOffer.setOffer(m_offerType, value);

						long sec = ((m_offerTime - diffTime) / 1000) % 60;
						String value1 = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
								(minutes / 60), (minutes % 60), sec);

						if (m_offerButton != null)
							m_offerButton.setText(value1);

						// Shows the button or map object only once. If all five places are taken,
						// showButton returns false and the next tick tries again.
						if (!m_buttonIsVisible) {
							if (m_offerType == Const.OfferType.BuildOffer || m_offerType == Const.OfferType.BuildOffer1) {
								Customization.get().getGame().getMap().createObj(Const.ObjType.BuildingOffer, -1);
								m_buttonIsVisible = true;
							}
							else if (m_butId != null)
								m_buttonIsVisible = showButton(m_butId);
						}
					}
					break;

				case 2:
					// Last-chance window; mode 3 makes this run only once.
					m_windowsOffer.setLastChance(m_offerType);
					Customization.get().getGameMenu().showWindowOffer(m_offerType, 10);
					m_offerMode = 3;
					break;

				case 4:
					// Mode 5 is stored first, so the teardown is not repeated after a restart.
					m_offerMode = 5;
					save();
					if (m_offerType == Const.OfferType.StarterPack)
						m_windowShop.setOffer(false, null);
					if (m_butId != null)
						hideButton(m_butId);
					if (m_offerType == Const.OfferType.BuildOffer || m_offerType == Const.OfferType.BuildOffer1) {
						BaseObject obj = Customization.get().getGame().getMap().getObject(Const.ObjType.BuildingOffer);
						if (obj != null)
							obj.destroy();
					}
					break;
			}
		}


		/**
		 * Called from update before the map is cleared; hides a shown button so its place is freed
		 * for the new items.
		 */
		private void dispose() {
			if (m_butId != null) {
				if (m_buttonIsVisible)
					hideButton(m_butId);
			}
			if (m_offerType == Const.OfferType.StarterPack) {
				m_windowShop.setOffer(false, null);
			}
		}


		/**
		 * Finds the lowest free place and passes its index to showElement as the button position;
		 * returns false when all are taken.
		 */
		private boolean showButton(Customization.IdElement id) {
			int i = 0;
			for (i = 0; i < m_buttonPlace.length; i++)
				if (!m_buttonPlace[i]) break;
			if (i >= m_buttonPlace.length)
				return false;
			m_buttonPlace[i] = true;
			m_placeButtonIndex = i;
			Customization.get().getGameMenu().showElement(id, Customization.IdState.SGame, i, true);
			return true;
		}


		/**
		 * Frees the place only if this item had claimed one.
		 */
		private void hideButton(Customization.IdElement id) {
			Customization.get().getGameMenu().hideElement(id, Customization.IdState.SGame);
			if (m_placeButtonIndex >= 0)
				m_buttonPlace[m_placeButtonIndex] = false;
		}


		private void save() {
			RemoteSettings.putInteger(OFFER_MODE + m_offerType.toString(), m_offerMode);
			RemoteSettings.putLong(OFFER_TIME + m_offerType.toString(), m_offerLastTime);
		}


		public void disable() {
			m_offerMode = 4;
			save();
		}


		/**
		 * Shows the offer window only while the countdown is running; any other mode gives
		 * NotShow.
		 */
		public Const.ShowResult show() {
			if (m_offerMode == 1)
				return Customization.get().getGameMenu().showWindowOffer(m_offerType, 3);
			return Const.ShowResult.NotShow;
		}
	}

}
