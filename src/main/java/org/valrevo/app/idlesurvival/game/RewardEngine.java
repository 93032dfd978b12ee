/*
 * Manages the rewarded-ad offer buttons in the game menu and the countdowns of rewards the player
 * has already taken. The constructor wraps seven menu buttons in Reward records, keeps them in a
 * list and indexes them by id in a map. update(dt) counts down the auto-hide timers of shown
 * offers. updateSecond ticks the reward durations saved in GameStateStorage and, after a random
 * countdown, picks an eligible offer to show. Visible buttons claim one of six slots in
 * m_rewardPlace through showButton and release it through hideButton or hideAll; rewardActivate is
 * called when an offer is taken and stops its hide timer.
 */
package org.valrevo.app.idlesurvival.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.RewardButton;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.ui.Element;

public class RewardEngine {
    /**
     * Per-button state; flagInList says whether the random picker may still choose this button,
     * and is cleared when an offer expires unused.
     */
    private static class Reward {
        public final RewardButton button;
        public IdElement idElement;
        public boolean flagVisible;
        public boolean flagInList;
        /**
         * Seconds left before an offer hides, in the same units as the dt given to update.
         */
        public float hideTime;
        public boolean flagTimerHideActive;
        /**
         * Slot in m_rewardPlace held while visible, freed again by hideButton.
         */
        public int placeIndex;

        public Reward(RewardButton button, IdElement idElement) {
            this.button = button;
            this.idElement = idElement;
            flagVisible = false;
            flagInList = true;
            hideTime = 0;
            flagTimerHideActive = false;
            placeIndex = 0;
        }
    }

    private final GameMenu m_gameMenu;
    /**
     * Counts down by one per updateSecond call while fTimerWorld is set; at zero a new random
     * offer is tried.
     */
    private float m_timeShowRewardButton;
    private final ArrayList<Reward> m_listButton;
    private final Map<IdElement, Reward> m_mapButton;
    /**
     * Lets the extra-worker window open only once per Invite reward period; re-armed when the
     * Invite button hides or on hideAll.
     */
    private boolean m_flagShowExtraWorkerOffer;
    /**
     * Six display slots for reward buttons; true marks a slot as taken.
     */
    private final boolean[] m_rewardPlace;

    public RewardEngine(GameMenu gameMenu) {
        m_gameMenu = gameMenu;

        m_mapButton = new HashMap<>();

        m_listButton = new ArrayList<>();
        m_flagShowExtraWorkerOffer = true;
        m_rewardPlace = new boolean[6];
        Arrays.fill( m_rewardPlace, false);

        // Each cast assumes the element's actor is a RewardButton.
        m_listButton.add(new Reward((RewardButton)m_gameMenu.getElement(IdElement.EButtonSpeed).m_actor, IdElement.EButtonSpeed));
        m_listButton.add(new Reward((RewardButton)m_gameMenu.getElement(IdElement.EButtonInvite).m_actor, IdElement.EButtonInvite));
        m_listButton.add(new Reward((RewardButton)m_gameMenu.getElement(IdElement.EButtonInvite5).m_actor, IdElement.EButtonInvite5));
        m_listButton.add(new Reward((RewardButton)m_gameMenu.getElement(IdElement.EButtonFastProduction).m_actor, IdElement.EButtonFastProduction));
        m_listButton.add(new Reward((RewardButton)m_gameMenu.getElement(IdElement.EButtonFastCraft).m_actor, IdElement.EButtonFastCraft));
        m_listButton.add(new Reward((RewardButton)m_gameMenu.getElement(IdElement.EButtonX3StorageCapacity).m_actor, IdElement.EButtonX3StorageCapacity));
        m_listButton.add(new Reward((RewardButton)m_gameMenu.getElement(IdElement.EButtonFillToFullStorage).m_actor, IdElement.EButtonFillToFullStorage));

        // Each id appears once, so rewardActivate and the tutorial branch can look a button up
        // directly.
        for(Reward r : m_listButton) m_mapButton.put(r.idElement, r);

        generateNewTime();
    }

    private void generateNewTime() {
        // Uniform value between RewardButtonShowTimeMin (inclusive) and RewardButtonShowTimeMax
        // (exclusive).
        m_timeShowRewardButton = (float)(Const.RewardButtonShowTimeMin + Math.random() * (Const.RewardButtonShowTimeMax - Const.RewardButtonShowTimeMin));
    }

    /**
     * updateSecond only offers a new button while fewer than three slots are taken.
     */
    private int checkBusyPlaceCount() {
        int count = 0;
        for(int i=0; i<m_rewardPlace.length; i++) if(m_rewardPlace[i]) count++;
        return count;
    }

    /**
     * Leaves flagTimerHideActive and flagInList as they are; only visibility, slots and the
     * extra-worker guard are reset.
     */
    public void hideAll() {
        m_flagShowExtraWorkerOffer = true;
        for(Reward r : m_listButton) {
            m_gameMenu.hideElement(r.idElement, IdState.SGame);
            r.flagVisible = false;
        }
        Arrays.fill( m_rewardPlace, false);
    }

    /**
     * fTimer true shows an ad offer that hides itself after RewardButtonVisibleTime; false shows a
     * taken reward whose remaining time updateSecond writes as the label.
     */
    private void showButton(Reward r, boolean fTimer, int placeIndex) {
        r.flagVisible = true;
        // -1 asks for the lowest free slot; for example, with slots 0 and 1 taken, slot 2 is
        // chosen.
        if(placeIndex == -1) {
            placeIndex = 0;
            while(placeIndex < m_rewardPlace.length) {
                if(!m_rewardPlace[placeIndex]) break;
                placeIndex++;
            }
        }
        // With all six slots taken the search ends at 6, and this moves the button to slot 5.
        if(placeIndex >= m_rewardPlace.length) placeIndex = m_rewardPlace.length - 1;
        m_rewardPlace[placeIndex] = true;
        r.placeIndex = placeIndex;
        m_gameMenu.showElement(r.idElement, IdState.SGame, placeIndex, true);
        r.flagTimerHideActive = fTimer;
        if(fTimer) {
            r.hideTime = Const.RewardButtonVisibleTime;
            // The timer starts at 1, a full fraction; update then lowers it to hideTime /
            // RewardButtonVisibleTime.
            r.button.setTimer(1);
            m_gameMenu.getElement(r.idElement).setNotice( Element.NoticeType.Type1, 9);
        } else {
            m_gameMenu.getElement(r.idElement).setNotice( Element.NoticeType.None);
        }
        if(r.idElement == IdElement.EButtonSpeed) m_gameMenu.getGameTutorial().setButtonSpeedVisible(true);
        if(fTimer) {
            // Offer labels; FastCraft and FillToFullStorage have no case and keep their current
            // text.
            switch(r.idElement) {
                case EButtonSpeed:
                    r.button.setText("x2");
                    break;
                case EButtonInvite:
                    r.button.setText("+1");
                    break;
                case EButtonInvite5:
                    r.button.setText("+5");
                    break;
                case EButtonFastProduction:
                    r.button.setText("5m");
                    break;
                case EButtonX3StorageCapacity:
                    r.button.setText("x3");
                    break;
            }
        }
    }

    private void hideButton(Reward r) {
        r.flagVisible = false;
        m_gameMenu.hideElement(r.idElement, IdState.SGame);
        m_rewardPlace[r.placeIndex] = false;

        // Hiding the Invite button re-arms the extra-worker window for the next invite period.
        switch(r.idElement) {
            case EButtonInvite:
                m_flagShowExtraWorkerOffer = true;
                break;
        }
    }

    /**
     * Maps a GameMenu action id to its button; both speed-up ids go to the speed button, and both
     * the invite and extra-worker ids go to the invite button. FastCraft and FillToFullStorage are
     * one-off rewards and hide at once, leaving r null. The timed rewards keep their button
     * visible so that updateSecond can show the countdown.
     */
    public void rewardActivate(int typeAction) {
        Reward r = null;
        switch(typeAction) {
            case GameMenu.ID_SPEED_UP_FOR_VIDEO_AD:
                r = m_mapButton.get(IdElement.EButtonSpeed);
                break;
            case GameMenu.ID_INVITE_FOR_VIDEO_AD:
                r = m_mapButton.get(IdElement.EButtonInvite);
                break;
            case GameMenu.ID_SPEED_UP_FOR_FREE:
                r = m_mapButton.get(IdElement.EButtonSpeed);
                break;
            case GameMenu.ID_EXTRA_WORKER_FOR_VIDEO_AD:
                r = m_mapButton.get(IdElement.EButtonInvite);
                break;
            case GameMenu.ID_INVITE_5_FOR_VIDEO_AD:
                r = m_mapButton.get(IdElement.EButtonInvite5);
                break;
            case GameMenu.ID_FAST_PRODUCTION_FOR_VIDEO_AD:
                r = m_mapButton.get(IdElement.EButtonFastProduction);
                break;
            case GameMenu.ID_FAST_CRAFT_FOR_VIDEO_AD:
                hideButton(m_mapButton.get(IdElement.EButtonFastCraft));
                break;
            case GameMenu.ID_X3_CAPACITY_FOR_VIDEO_AD:
                r = m_mapButton.get(IdElement.EButtonX3StorageCapacity);
                break;
            case GameMenu.ID_FULL_STORAGE_FOR_VIDEO_AD:
                hideButton(m_mapButton.get(IdElement.EButtonFillToFullStorage));
                break;
        }
        // Clearing the hide timer stops update from hiding a button that now shows an active
        // reward.
        if(r != null) {
            r.flagTimerHideActive = false;
            r.button.setTimer(-1);
        }
    }

    /**
     * Only visible offer buttons are counted down; for example, hideTime at half of
     * RewardButtonVisibleTime sets the timer to 0.5.
     */
    public void update(float dt) {
        for(Reward r : m_listButton) {
            if(r.flagTimerHideActive && r.flagVisible) {
                r.hideTime -= dt;
                r.button.setTimer(r.hideTime / Const.RewardButtonVisibleTime);
                if(r.hideTime <= 0) {
                    hideButton(r);
                    // An expired offer drops out of random selection until the list is reset in
                    // updateSecond.
                    r.flagInList = false;
                }
            }
        }
    }

    /**
     * First, each timed reward with time left in the saved data loses one unit, is written back
     * and is shown with an m:ss label, or is hidden when it reaches zero. For example, 125 becomes
     * 124 and shows "2:04". Then a new random offer may be shown, or the tutorial offer is shown.
     */
    public void updateSecond(boolean fTimerWorld, boolean fStorageFull, boolean fCapacityFull, boolean fCraftFull, WindowCraftBuild craftBuild, GameStateStorage gameStateStorage) {
        Reward r;
        for(Reward _r : m_listButton) {
            // Boxed so that null marks buttons with no stored duration (FastCraft,
            // FillToFullStorage), which skip the countdown.
            Float time = null;
            switch(_r.idElement) {
                case EButtonSpeed:
                    time = gameStateStorage.m_data.m_timeRewardSpeedUp;
                    break;
                case EButtonInvite:
                    time = gameStateStorage.m_data.m_timeRewardInvite;
                    break;
                case EButtonInvite5:
                    time = gameStateStorage.m_data.m_timeRewardInvite5;
                    break;
                case EButtonFastProduction:
                    time = gameStateStorage.m_data.m_timeRewardFastProduction;
                    break;
                case EButtonX3StorageCapacity:
                    time = gameStateStorage.m_data.m_timeRewardX3Capacity;
                    break;
            }
            if(time != null && time > 0) {
                time--;
                switch(_r.idElement) {
                    case EButtonSpeed: gameStateStorage.m_data.m_timeRewardSpeedUp = time; break;
                    case EButtonInvite: gameStateStorage.m_data.m_timeRewardInvite = time; break;
                    case EButtonInvite5: gameStateStorage.m_data.m_timeRewardInvite5 = time; break;
                    case EButtonFastProduction: gameStateStorage.m_data.m_timeRewardFastProduction = time; break;
                    case EButtonX3StorageCapacity: gameStateStorage.m_data.m_timeRewardX3Capacity = time; break;
                }
                // A value that falls to zero or below, such as 0.5 becoming -0.5, hides the
                // button.
                if(time <= 0) {
                    hideButton(_r);
                } else {
                    if(!_r.flagVisible) {
                        showButton(_r, false, -1);
                    }
                    int t = (int)time.floatValue();
                    String label = String.format(Locale.ENGLISH, "%d:%02d", t / 60, t % 60);
                    _r.button.setTimer(-1);
                    _r.button.setText(label);
                    m_gameMenu.getElement(_r.idElement).setNotice(Element.NoticeType.None);
                    // When t is 0 or 1 with the Invite reward still running, the extra-worker
                    // window opens once.
                    if(_r.idElement == IdElement.EButtonInvite && t < 2 && m_flagShowExtraWorkerOffer) {
                        m_flagShowExtraWorkerOffer = false;
                        m_gameMenu.showWindowExtraWorker(2);
                    }
                }
            }
        }
        // Random offers run once the tutorial is complete, before the wood storage is built, or
        // once a workbench exists; in between, only the speed offer in the else branch is shown.
        if(m_gameMenu.getGameTutorial().isComplete() || craftBuild.getItem(Const.ObjType.WoodStorage).getLevel() <= 0 || craftBuild.getItem(Const.ObjType.Workbench).getLevel() >= 1) {
            // Returning here also pauses the offer countdown while no ad is ready.
            if(!m_gameMenu.rewardAdReady()) return;
            if(fTimerWorld) {
                m_timeShowRewardButton--;
                if(m_timeShowRewardButton <= 0) {
                    generateNewTime();
                    // With three or more slots taken, the countdown still restarts but nothing is
                    // shown.
                    if (checkBusyPlaceCount() < 3) {
                        ArrayList<IdElement> listReward;
                        // Up to ten tries: a try with no eligible button sets flagInList on every
                        // button, so the next try considers every hidden button.
                        for (int k = 10; k > 0; k--) {
                            listReward = new ArrayList<>();
                            for (Reward _r : m_listButton) {
                                if (!_r.flagVisible && _r.flagInList) {
                                    boolean flag = false;
                                    // flag true excludes the button: FastProduction is offered
                                    // only when storage or capacity is full, X3 only when capacity
                                    // is not full, FastCraft only when craft is full, and
                                    // FillToFullStorage only when storage is full. Speed and both
                                    // Invite buttons are always eligible.
                                    switch (_r.idElement) {
                                        case EButtonFastProduction:
                                            flag = !fStorageFull && !fCapacityFull;
                                            break;
                                        case EButtonX3StorageCapacity:
                                            flag = fCapacityFull;
                                            break;
                                        case EButtonFastCraft:
                                            flag = !fCraftFull;
                                            break;
                                        case EButtonFillToFullStorage:
                                            flag = !fStorageFull;
                                            break;
                                    }
                                    if (!flag) {
                                        listReward.add(_r.idElement);
                                    }
                                }
                            }
                            if (listReward.isEmpty()) {
                                for (Reward _r : m_listButton) _r.flagInList = true;
                            } else {
                                int ri = (int) (Math.random() * listReward.size());
                                // Clamps the index to the last entry so that get never goes out of
                                // range.
                                if (ri >= listReward.size()) ri = listReward.size() - 1;
                                r = m_mapButton.get(listReward.get(ri));
                                showButton(r, true, -1);
                                return;
                            }
                        }
                    }
                }
            }
        } else if(m_gameMenu.rewardAdReady()) {
            // tutorial: offer the speed reward between building the wood storage and the workbench
            r = m_mapButton.get(IdElement.EButtonSpeed);
            if(!r.flagVisible) {
                // The tutorial offer always takes slot 1, and its hide time is then set to 60
                // instead of RewardButtonVisibleTime.
                showButton(r, true, 1);
                r.hideTime = 60;
            }
        }
    }
}
