/*
 * Builds and runs the in-game UI. init creates every widget and window, gives each one screen
 * geometry, and defines which elements each menu state shows. User input arrives through event,
 * which first forwards it to the tutorial, then handles clicks, then reacts to visibility changes.
 * The per-frame process polls billing and ad results and runs countdowns that open delayed popups,
 * but only while SGame is current. init must run first, and startMenu must run before any path
 * that uses the airdrop helper it creates; gameLoadingStatusFinal sets the flag that lets process
 * and triggered offers run at all.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.Game;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.MenuState;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiPlain;
import org.valrevo.utils.ui.UiTextButton;

/**
 * Subclass of Menu. The fields m_uiElements, m_mapState, m_currentState, m_newState, m_skin and
 * the ads and billing callbacks are not declared here, so they come from the base class, as do
 * setState, showElement, hideElement and getElement. The code reads both m_currentState and
 * m_newState because a requested state can still be pending while another is current.
 */
public class GameMenu extends Menu {
    /**
     * Reward ids travel in several directions: they go out through rewardButtonClick and
     * showRewardAd, come back as AdsResult.param in process, and are stored in m_rewardNoAds. They
     * serve as case labels in the switches of process and accrueReward, so they must stay distinct
     * compile-time constants.
     */
    public final static int ID_SPEED_UP_FOR_VIDEO_AD = 0;
    public final static int ID_INVITE_FOR_VIDEO_AD = 1;
    public final static int ID_WOOD_GOLD_FOR_VIDEO_AD = 2;
    public final static int ID_FOOD_FOR_VIDEO_AD = 3;
    public final static int ID_ABILITY_UPG_FOR_VIDEO_AD = 4;
    public final static int ID_AIRDROP_FOR_VIDEO_AD = 5;
    /**
     * Never sent to an ad. The EButtonSpeed handler passes it straight to accrueReward while the
     * tutorial reports the speed-up as free.
     */
    public final static int ID_SPEED_UP_FOR_FREE = 6;
    public final static int ID_ROULETTE_FOR_VIDEO_AD = 7;
    /**
     * Never sent to an ad. The roulette window's ticket choice (value1 2) passes it straight to
     * accrueReward, which starts the spin just as the video-ad id does.
     */
    public final static int ID_ROULETTE_FOR_TICKET = 8;
    public final static int ID_EXTRA_WORKER_FOR_VIDEO_AD = 9;
    public final static int ID_INVITE_5_FOR_VIDEO_AD = 10;
    public final static int ID_FAST_PRODUCTION_FOR_VIDEO_AD = 11;
    public final static int ID_FAST_CRAFT_FOR_VIDEO_AD = 12;
    public final static int ID_X3_CAPACITY_FOR_VIDEO_AD = 13;
    public final static int ID_FULL_STORAGE_FOR_VIDEO_AD = 14;

    /**
     * Ids for rewards offered from the stack windows. Clicks on EWindowStack1 forward their value1
     * directly as one of these ids, so that window's values must match the numbers here. In
     * AdFinish these ids are logged with true as the second fbRewardFinish argument.
     */
    public final static int ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD = 15;
    public final static int ID_STACK_FOOD_SMALL_FOR_VIDEO_AD = 16;
    public final static int ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD = 17;
    public final static int ID_STACK_WOOD_FOR_VIDEO_AD = 18;
    public final static int ID_STACK_FOOD_FOR_VIDEO_AD = 19;
    public final static int ID_STACK_CHARACTER_FOR_VIDEO_AD = 20;
    public final static int ID_STACK_SPEED_UP_FOR_VIDEO_AD = 21;
    public final static int ID_STACK_INVITE_5_FOR_VIDEO_AD = 22;
    public final static int ID_STACK_X3_CAPACITY_FOR_VIDEO_AD = 23;
    public final static int ID_STACK_FULL_STORAGE_FOR_VIDEO_AD = 24;
    public final static int ID_STACK_INVITE_FOR_VIDEO_AD = 25;
    public final static int ID_STACK_2_CHARACTER_FOR_VIDEO_AD = 26;

    /**
     * Tag passed to Logger.log for the event trace and for purchase and reward-finish messages.
     */
    private static final String TAG = "GameMenu";
    private static final float topLinePosY = 0.08f;
    private static final float buttonW = 0.21f;
    private static final float buttonH = 0.126f;
    private static final float viewLevelAndOther = 0.12f;
    private static final float butBottomW = 0.2f;
    private static final float butDbgH = 0.04f;
    private static final float butDbgHDelta = 0.048f;
    /**
     * RemoteSettings key holding the app version code at which the GDPR window was last accepted.
     * The EWindowGDPR click writes it and gameLoadingStatusFinal compares it with the current
     * version code.
     */
    private static final String SETTINGS_NO_ADS_ALL = "no_ads_all";
    private static final String SETTINGS_GDPR = "gdpr_version";

    /**
     * Set once, in gameLoadingStatusFinal, and never reset. Until then process returns at once and
     * showOfferWithCheckTrigger does nothing, so neither purchases nor ad results are handled
     * before loading finishes.
     */
    private boolean m_flagInitComplete;
    /**
     * Also passed as the second argument of createObjWorker in buyCharacter, so characters granted
     * before and after the first buyItem call are created with different flags.
     */
    private boolean m_flagPresentNewCharacter;

    /**
     * Step index for initUi: values 0 to 7 each lay out one window, and any other value jumps to
     * 100, which ends the sequence.
     */
    private int m_initUiCounter;

    private UiLabel m_labelDebug;
    private UiResourceView m_resourceWood;
    private UiResourceView m_resourceGold;
    private UiResourceView m_resourceFood;
    private UiResourceView m_resourceOre;
    private UiProgressBuild m_progressBuild;
    private WindowCraftBuild m_craftBuild;
    private WindowAbility m_windowAbility;
    private UiPlaneCow m_panelPlane;
    private UiPlaneCow m_panelCow;
    private WindowOfflineRevenue m_windowOfflineRevenue;
    private WindowShop m_windowShop;
    private RewardButton m_airdropCallButton;
    private WindowAirdropChoice m_windowAirdropChoice;
    private WindowWorkerControl m_windowWorkerControl;
    private UiButton m_shopButton;
    private GameTutorial m_gameTutorial;
    private UiOffer m_windowOffer;
    private WindowRoulette m_windowRoulette;
    private WindowsLastChance m_windowsLastChance;
    private WindowCharacters m_windowCharacters;
    private WindowsNewCharacter m_windowsNewCharacter;
    private WindowRate m_windowsRate;
    private WindowPremDailyReward m_windowsPremDaily;
    private WindowLocations m_windowLocations;
    private WindowsUpdate m_windowUpdate;
    /**
     * Reward ids whose video ad is skipped and whose reward rewardShow grants directly. Purchase
     * results in process and accrueOfferReward fill it, and it only grows. Adding an id twice has
     * no effect because it is a set.
     */
    private Set<Integer> m_rewardNoAds;
    /**
     * Set only by an AdsAll purchase result. Once true, rewardShow grants every reward id without
     * showing an ad.
     */
    private boolean m_removeAllAds;
    /**
     * Countdown for a delayed offer, set by showWindowOffer and decremented in process. While it
     * is nonzero, showWindowOffer answers Busy, so only one delayed offer is pending at a time.
     */
    private int m_showOfferCounter;
    private int m_showOfferExtraWorkerCounter;
    /**
     * Offer type that process passes to m_windowOffer.create when m_showOfferCounter reaches 1.
     */
    private Const.OfferType m_showOfferType;
    /**
     * -1 means idle. Other values are a countdown to the game-end window; the rules are described
     * beside the countdown in process.
     */
    private int m_showWindowGameEndCounter;
    /**
     * Created in startMenu, so it is null until then. gameLoadingStatus, process, buyItem, the
     * roulette and last-chance handlers and accrueOnceOfferReward all dereference it.
     */
    private AirdropHelper m_airdropHelper;
    /**
     * Set by startLevel only when prepareStart succeeds. It is consumed by the ELoading visibility
     * handler, so each successful startLevel starts the game once, when the loading label appears.
     */
    private boolean m_startGame;
    private int m_interstitialCounter;

    /**
     * Only resets flags and counters; every widget is built later in init. The multiplexer goes to
     * the Menu constructor.
     */
    public GameMenu(InputMultiplexer multiplexer) {
        super(multiplexer);
        m_flagInitComplete = false;
        m_flagPresentNewCharacter = false;
        m_initUiCounter = 0;
        m_startGame = false;
    }

    /**
     * Pausing and resuming are forwarded to the current map, reached through the Customization
     * singleton rather than a stored reference.
     */
    @Override
    public void pause() {
        Customization.get().getGame().getMap().pause();
    }

    @Override
    public void resume() {
        Customization.get().getGame().getMap().resume();
    }

    /**
     * Resets all runtime counters and reward state before building widgets, so a repeated init
     * starts from a clean state. A game-end counter of -1 means no game-end window is armed.
     */
    @Override
    public void init() {
        m_rewardNoAds = new HashSet<>();
        m_removeAllAds = false;
        m_interstitialCounter = 0;
        m_showOfferCounter = 0;
        m_showOfferExtraWorkerCounter = 0;
        m_showWindowGameEndCounter = -1;

        // The skin is loaded from the internal asset skins/uiskin.json and stored in the
        // base-class field.
        m_skin = new Skin(Gdx.files.internal("skins/uiskin.json"));
        // The debug label starts with an empty string. With Touchable.disabled in scene2d it
        // receives no touch events, so it never blocks the buttons it overlaps.
        m_labelDebug = new UiLabel("", Color.WHITE);
        m_labelDebug.setWrap(true, 0.1f);
        m_labelDebug.setTouchable(Touchable.disabled);
        m_resourceWood = new UiResourceView(UiResourceView.TypeRes.Wood);
        m_resourceGold = new UiResourceView(UiResourceView.TypeRes.Gold);
        m_resourceFood = new UiResourceView(UiResourceView.TypeRes.Food);
        m_resourceOre = new UiResourceView(UiResourceView.TypeRes.Ore);
        m_progressBuild = new UiProgressBuild();
        m_craftBuild = new WindowCraftBuild();
        m_windowAbility = new WindowAbility();
        m_panelPlane = new UiPlaneCow();
        m_panelCow = new UiPlaneCow();
        m_windowOfflineRevenue = new WindowOfflineRevenue();
        m_windowShop = new WindowShop();
        // One RewardButton instance is shared: it is placed on screen as EButtonCall and also
        // handed to WindowAirdropChoice, so both act on the same actor.
        m_airdropCallButton = RewardButton.create(RewardButton.Type.Call);
        m_windowAirdropChoice = new WindowAirdropChoice(m_airdropCallButton);
        m_windowWorkerControl = new WindowWorkerControl();
        m_shopButton = new UiButton("ui_button_shop", "ui_button_shop_pressed", "static_ui");
        // The tutorial gets this menu and the windows it steers. event forwards every event to it
        // before anything else, and several click cases first ask its butPress or speedUpIsFree
        // whether to act.
        m_gameTutorial = new GameTutorial(this, m_craftBuild, m_windowAbility, m_windowShop, m_windowAirdropChoice,
                m_windowWorkerControl);
        m_windowOffer = new UiOffer();
        m_windowRoulette = new WindowRoulette();
        m_windowsLastChance = new WindowsLastChance();
        m_windowCharacters = new WindowCharacters();
        m_windowsNewCharacter = new WindowsNewCharacter();
        m_windowsRate = new WindowRate();
        m_windowsPremDaily = new WindowPremDailyReward();
        m_windowLocations = new WindowLocations();
        m_windowUpdate = new WindowsUpdate();

        // Six geometries shared by the seven reward buttons from EButtonInvite to
        // EButtonFillToFullStorage. They lie in a left column at x 0.1 with y from 0.12 to 0.72.
        // The gap at y 0.42 is where EButtonCall sits.
        ArrayList<Element.UiElementGeometry> butBottom = new ArrayList<>(
                Arrays.asList(
                        new Element.UiElementGeometry(new Vector2(0.1f, 0.12f), 1, new Vector2(0.2f, 0.095f), 10),
                        new Element.UiElementGeometry(new Vector2(0.1f, 0.22f), 1, new Vector2(0.2f, 0.095f), 10),
                        new Element.UiElementGeometry(new Vector2(0.1f, 0.32f), 1, new Vector2(0.2f, 0.095f), 10),
                        new Element.UiElementGeometry(new Vector2(0.1f, 0.52f), 1, new Vector2(0.2f, 0.095f), 10),
                        new Element.UiElementGeometry(new Vector2(0.1f, 0.62f), 1, new Vector2(0.2f, 0.095f), 10),
                        new Element.UiElementGeometry(new Vector2(0.1f, 0.72f), 1, new Vector2(0.2f, 0.095f), 10)));

        // Five geometries shared by the eight offer buttons. All sit at the same x; the first is
        // at y 0.31 and the rest run from y 0.8 down to 0.5 in steps of 0.1.
        ArrayList<Element.UiElementGeometry> elementShop = new ArrayList<>(
                Arrays.asList(
                        new Element.UiElementGeometry(new Vector2(0.89925003f, 0.31f), 2, new Vector2(0.2015f, 0.09f), 18),
                        new Element.UiElementGeometry(new Vector2(0.89925003f, 0.8f), 2, new Vector2(0.2015f, 0.09f), 20),
                        new Element.UiElementGeometry(new Vector2(0.89925003f, 0.7f), 2, new Vector2(0.2015f, 0.09f), 20),
                        new Element.UiElementGeometry(new Vector2(0.89925003f, 0.6f), 2, new Vector2(0.2015f, 0.09f), 20),
                        new Element.UiElementGeometry(new Vector2(0.89925003f, 0.5f), 2, new Vector2(0.2015f, 0.09f), 20)));

        // Full-screen half-transparent black plane, stretched with IgnoreAspectRatio so it covers
        // any screen shape.
        m_uiElements.add(new Element(new UiPlain(new Color(0f, 0f, 0f, 0.5f)),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1f, 1f),
                        Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EBgTransparent));

        // Opaque full-screen black. SInit, SBlackScreen and SLoading show it.
        m_uiElements.add(new Element(new UiPlain(new Color(0f, 0f, 0f, 1f)),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1f, 1f),
                        Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EBgBlack));

        // Four airdrop widgets, one per resource type, stacked at y 0.45, 0.55, 0.65 and 0.75
        // around the screen centre.
        m_uiElements.add(new Element(new UiAirdrop(Const.ObjType.Wood),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.48f, 0.45f), 8,
                        new Vector2(0.14904001f, 0.03672f), 1))), Customization.IdElement.EAirdropWood));
        m_uiElements.add(new Element(new UiAirdrop(Const.ObjType.Gold),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.48f, 0.55f), 8,
                        new Vector2(0.14904001f, 0.03672f), 1))), Customization.IdElement.EAirdropGold));
        m_uiElements.add(new Element(new UiAirdrop(Const.ObjType.Food),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.48f, 0.65f), 8,
                        new Vector2(0.14904001f, 0.03672f), 1))), Customization.IdElement.EAirdropFood));
        m_uiElements.add(new Element(new UiAirdrop(Const.ObjType.Ore),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.48f, 0.75f), 8,
                        new Vector2(0.14904001f, 0.03672f), 1))), Customization.IdElement.EAirdropOre));

        // Button that opens SWindowLocations when clicked.
        m_uiElements.add(new Element(new UiButtonLocations(),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.533f, 0.135f), 8,
                        new Vector2(0.327f, 0.057f), 4))), Customization.IdElement.EButtonLocations));

        // The build progress widget; getProgressBuild exposes the same instance to other code.
        m_uiElements.add(new Element(m_progressBuild,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.4f), 8,
                        new Vector2(0.2445f, 0.1f), 1))), Customization.IdElement.EProgressBuild));

        // The plane and cow panels are two instances of one class. accrueReward reads each panel's
        // wood, gold, food and ore for the matching video reward.
        m_uiElements.add(new Element(m_panelPlane,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.4841f, 0.0436f), 1))), Customization.IdElement.EPanelPlane));

        m_uiElements.add(new Element(m_panelCow,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.7f), 8,
                        new Vector2(0.4841f, 0.0436f), 1))), Customization.IdElement.EPanelCow));

        // The top bar holds four buttons at y 0.9244: shop, the restore or debug slot, craft and
        // upgrade.
        m_uiElements.add(new Element(m_shopButton,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.16f, 0.9244f), 4,
                        new Vector2(0.22f, 0.126f), 4))), Customization.IdElement.EButtonShop));
        // EButRestoreUi and EButDebug share one geometry. SHideState shows only the restore
        // button, and clicking it puts EButDebug back in SGame.
        m_uiElements.add(new Element(new UiButton("empty", "static_ui"),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.365f, 0.9244f), 4,
                        new Vector2(0.18f, 0.126f), 4))), Customization.IdElement.EButRestoreUi));
        m_uiElements.add(new Element(new UiButton("ui_button_debug", "static_ui"),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.365f, 0.9244f), 4,
                        new Vector2(0.18f, 0.126f), 4))), Customization.IdElement.EButDebug));
        m_uiElements.add(new Element(new UiButton("ui_button_upgrade1", "ui_button_upgrade1_pressed", "static_ui"),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.57f, 0.9244f), 4,
                        new Vector2(0.22f, 0.126f), 4))), Customization.IdElement.EButtonCraft));
        m_uiElements.add(new Element(new UiButton("ui_button_upgrade2", "ui_button_upgrade2_pressed", "static_ui"),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.84f, 0.9244f), 4,
                        new Vector2(0.22f, 0.126f), 4))), Customization.IdElement.EButtonUpdate));

        // All seven reward buttons receive the same butBottom list instance.
        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Invite_1), butBottom, Customization.IdElement.EButtonInvite));

        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Speed), butBottom, Customization.IdElement.EButtonSpeed));

        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Invite_5), butBottom, Customization.IdElement.EButtonInvite5));

        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fast_production), butBottom, Customization.IdElement.EButtonFastProduction));

        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fast_craft), butBottom, Customization.IdElement.EButtonFastCraft));

        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.X3_storage_capacity), butBottom, Customization.IdElement.EButtonX3StorageCapacity));

        m_uiElements.add(new Element(RewardButton.create(RewardButton.Type.Fill_to_full_storage), butBottom, Customization.IdElement.EButtonFillToFullStorage));

        // The two stack buttons open SWindowStack2 and SWindowStack1 when clicked.
        m_uiElements.add(new Element(new UiButtonVariable(), new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.0735f, 0.734f), 1,
                new Vector2(0.147f, 0.076f), 12))), Customization.IdElement.EButtonStack2));

        m_uiElements.add(new Element(new UiButton("ui_button_rewards", "ui_button_rewards_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.0735f, 0.82f), 1,
                new Vector2(0.147f, 0.076f), 10))), Customization.IdElement.EButtonStack1));

        // The airdrop call button takes the free slot at y 0.42 in the left column.
        m_uiElements.add(new Element(m_airdropCallButton,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.1f, 0.42f), 1,
                        new Vector2(0.2f, 0.095f), 12))), Customization.IdElement.EButtonCall));

        // All eight offer buttons receive the same elementShop list, and each click opens
        // m_windowOffer with the matching offer type.
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_starter_pack_button", null, "static_ui", 500), elementShop, Customization.IdElement.EButtonStarterPack));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_starter_pack_button1", null, "static_ui", 1000), elementShop, Customization.IdElement.EButtonStarterPack1));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_extra_slot_button", null, "static_ui", 500), elementShop, Customization.IdElement.EButtonExtraSlotOffer));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_premium_pack_button", null, "static_ui", 500), elementShop, Customization.IdElement.EButtonPremiumPack));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_x2_speed_production_button", null, "static_ui", 500), elementShop, Customization.IdElement.EButtonX2ProductionOffer));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_x2_speed_production_button1", null, "static_ui", 1000), elementShop, Customization.IdElement.EButtonX2ProductionOffer1));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_character_button", null, "static_ui", 1500), elementShop, Customization.IdElement.EButtonMetalOffer));
        m_uiElements.add(new Element(new UiOfferButton("", "ui_offer_character_button1", null, "static_ui", 1500), elementShop, Customization.IdElement.EButtonMetalOffer1));

        // Opens the NoAdsForced offer when clicked.
        m_uiElements.add(new Element(new UiButton("ui_button_ads", "ui_button_ads_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.9265f, 0.11f), 2,
                new Vector2(0.147f, 0.076f), 20))), Customization.IdElement.EButtonNoAds));

        m_uiElements.add(new Element(new UiButton("ui_button_settings", "ui_button_settings_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.95f, 0.175f), 2,
                new Vector2(0.1f, 0.05f), 20))), Customization.IdElement.EButSettings));

        m_uiElements.add(new Element(new UiButton("ui_button_characters", "ui_button_characters_pressed", "static_ui"), new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.95f, 0.23f), 2,
                new Vector2(0.1f, 0.05f), 16))), Customization.IdElement.EButtonCharacters));

        // Debug column at x 0.94: eleven text buttons whose y starts at 0.3 and grows by 0.048 per
        // button (0.3, 0.348, 0.396 and so on up to 0.78). EButDebug shows or hides the whole
        // column.
        m_uiElements.add(new Element(new UiTextButton("UI", "button_r", 0.7f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.3f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgHideUi));
        m_uiElements.add(new Element(new UiTextButton("Build\nAll", "button_r", 0.5f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.34800002f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgBuildAll));
        m_uiElements.add(new Element(new UiTextButton("Dbg", "button_r", 0.7f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.39600003f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgDebugMode));
        m_uiElements.add(new Element(new UiTextButton("reset", "button_r", 0.5f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.444f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgReset));
        m_uiElements.add(new Element(new UiTextButton("save", "button_r", 0.5f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.492f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgSave));
        m_uiElements.add(new Element(new UiTextButton("load", "button_r", 0.5f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.54f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgLoad));
        m_uiElements.add(new Element(new UiTextButton("+", "button_r", 0.7f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.588f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.TMP_EButtonZoomPlus));
        m_uiElements.add(new Element(new UiTextButton("-", "button_r", 0.7f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.63600004f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.TMP_EButtonZoomMinus));
        m_uiElements.add(new Element(new UiTextButton("clean\npurch", "button_r", 0.5f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.684f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgResetPurchase));
        m_uiElements.add(new Element(new UiTextButton("build/\nfill", "button_r", 0.5f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.732f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgBuild));
        m_uiElements.add(new Element(new UiTextButton("x10", "button_r", 0.7f),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.94f, 0.78000003f),
                        2, new Vector2(0.1f, 0.04f), 16))),
                Customization.IdElement.EDbgSpeedUp));
        // Filled by setDebugString and shown only while the debug-mode toggle is checked.
        m_uiElements.add(new Element(m_labelDebug,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.2f), 3, new Vector2(0.9f, 0.2f),
                        Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.ELabelDebug));

        // Backdrop listed first in every window state, so each window opens over a 30% black dim.
        m_uiElements.add(new Element(new UiPlain(new Color(0f, 0f, 0f, 0.3f)),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1f, 1f),
                        Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EBgWindow));

        // Resource views across the top at y 0.035, ordered by x: gold 0.129, wood 0.375, food
        // 0.625, ore 0.871. The EButtonCall handler reads their visibility to tell the airdrop
        // window which resources are open.
        m_uiElements.add(new Element(m_resourceWood,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(
                        new Vector2(0.375f, 0.035f), 3,
                        new Vector2(0.234f, 0.048f), 10))), Customization.IdElement.EViewWood));
        m_uiElements.add(new Element(m_resourceGold,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(
                        new Vector2(0.129f, 0.035f), 3,
                        new Vector2(0.234f, 0.048f), 10))), Customization.IdElement.EViewGold));
        m_uiElements.add(new Element(m_resourceFood,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(
                        new Vector2(0.625f, 0.035f), 3,
                        new Vector2(0.234f, 0.048f), 18))), Customization.IdElement.EViewFood));
        m_uiElements.add(new Element(m_resourceOre,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(
                        new Vector2(0.871f, 0.035f), 3,
                        new Vector2(0.234f, 0.048f), 18))), Customization.IdElement.EViewOre));

        // Three buttons with the same text and geometry. startMenu gives each its own remote icon
        // and attaches each to a different set of states, so at most one of them appears in any
        // single listed state.
        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4,
                        new Vector2(0.7f, 0.06f), 4))), Customization.IdElement.EButMoreGame));

        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4,
                        new Vector2(0.7f, 0.06f), 4))), Customization.IdElement.EButMoreGame2));

        m_uiElements.add(new Element(new UiIconButton(TR.get(Customization.TRKey.StrMoreGame), Const.textTitleColor),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.964f), 4,
                        new Vector2(0.7f, 0.06f), 4))), Customization.IdElement.EButMoreGame3));

        // Large windows are centred at (0.5, 0.5) with a width of 0.99. Height varies: 0.8 for
        // most, 0.6536 or 0.51352 for smaller ones, 0.95 for worker control.
        m_uiElements.add(new Element(m_craftBuild,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.ECraftBuild));

        m_uiElements.add(new Element(m_windowAbility,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EAbilityWindow));

        m_uiElements.add(new Element(m_windowShop,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EShopWindow));

        m_uiElements.add(new Element(new WindowSettings(),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.6536f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.ESettingsWindow));

        m_uiElements.add(new Element(m_windowsLastChance,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.51352f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowsLastChance));

        m_uiElements.add(new Element(new WindowExtraWorker(),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.51352f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowExtraWorker));

        // Sized from fixed pixel ratios: 888/2000 by 764/2000 gives 0.444 by 0.382.
        m_uiElements.add(new Element(m_windowsNewCharacter,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(888f / 2000f, 764f / 2000f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowsNewCharacter));

        m_uiElements.add(new Element(new WindowGDPR(),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.51352f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowGDPR));

        m_uiElements.add(new Element(new WindowRedirect(),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.51352f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowRedirect));

        m_uiElements.add(new Element(m_windowUpdate,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowUpdate));

        m_uiElements.add(new Element(m_windowAirdropChoice,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.6536f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EAirdropChoice));

        m_uiElements.add(new Element(m_windowRoulette,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.6536f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowRoulette));

        m_uiElements.add(new Element(m_windowCharacters,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowCharacters));

        m_uiElements.add(new Element(new WindowStack(WindowStack.Type.Stack1),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.6536f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowStack1));

        m_uiElements.add(new Element(new WindowStack(WindowStack.Type.Stack2),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.6536f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowStack2));

        m_uiElements.add(new Element(m_windowsRate,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.34336f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowsRate));

        m_uiElements.add(new Element(m_windowsPremDaily,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowPremDailyReward));

        m_uiElements.add(new Element(m_windowOffer,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowOffer));

        m_uiElements.add(new Element(m_windowOfflineRevenue,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EOfflineRevenueWindow));

        m_uiElements.add(new Element(new WindowGameEnd(),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowGameEnd));

        m_uiElements.add(new Element(m_windowLocations,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.8f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowLocations));

        m_uiElements.add(new Element(m_windowWorkerControl,
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.99f, 0.95f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EWindowWorkerControl));

        m_uiElements.add(new Element(new UiTutorialMessage(),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0.376f, 0.137f), Element.ScaleType.IgnoreAspectRatio))),
                Customization.IdElement.ETutorialMessage));

        // Loading label with zero width in its geometry. Its becoming visible is the point at
        // which the event handler starts the level.
        m_uiElements.add(new Element(new UiLabel(TR.get(Customization.TRKey.StrLoading), Color.WHITE),
                new ArrayList<>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8,
                        new Vector2(0f, 0.071f))))
                , Customization.IdElement.ELoading));

        // Each MenuState lists the element ids shown in that state. SGame lists only the craft and
        // settings buttons here; other calls such as showElement with SGame as the state argument
        // add to it later.
        m_mapState.put(Customization.IdState.SInit,
                new MenuState(new ArrayList<>(Collections.singletonList(
                        new MenuState.State(Customization.IdElement.EBgBlack, 0)))));
        m_mapState.put(Customization.IdState.SGame,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EButtonCraft, 0),
                        new MenuState.State(Customization.IdElement.EButSettings, 0)))));
        m_mapState.put(Customization.IdState.SBuildMenu,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.ECraftBuild, 0)))));
        m_mapState.put(Customization.IdState.SUpgradeAbility,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EAbilityWindow, 0)))));
        m_mapState.put(Customization.IdState.SShopWindow,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EShopWindow, 0)))));
        // SHideState shows nothing but the restore button, which is how the debug hide-UI mode is
        // left again.
        m_mapState.put(Customization.IdState.SHideState,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EButRestoreUi, 0)))));
        m_mapState.put(Customization.IdState.SOfflineRevenue,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EOfflineRevenueWindow, 0)))));
        m_mapState.put(Customization.IdState.SSettings,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.ESettingsWindow, 0)))));
        m_mapState.put(Customization.IdState.SAirdropChoice,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EAirdropChoice, 0)))));
        m_mapState.put(Customization.IdState.SWindowRoulette,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowRoulette, 0)))));
        m_mapState.put(Customization.IdState.SWindowCharacters,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowCharacters, 0)))));
        m_mapState.put(Customization.IdState.SWindowsLastChance,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowsLastChance, 0)))));
        m_mapState.put(Customization.IdState.SWindowExtraWorker,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowExtraWorker, 0)))));
        m_mapState.put(Customization.IdState.SWindowGDPR,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowGDPR, 0)))));
        m_mapState.put(Customization.IdState.SWindowRedirect,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowRedirect, 0)))));
        m_mapState.put(Customization.IdState.SWindowUpdate,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowUpdate, 0)))));
        m_mapState.put(Customization.IdState.SWindowsNewCharacter,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowsNewCharacter, 0)))));
        m_mapState.put(Customization.IdState.SWindowsRate,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowsRate, 0)))));
        m_mapState.put(Customization.IdState.SWindowStack1,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowStack1, 0)))));
        m_mapState.put(Customization.IdState.SWindowStack2,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowStack2, 0)))));
        m_mapState.put(Customization.IdState.SWindowOffer,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowOffer, 0)))));
        m_mapState.put(Customization.IdState.SWindowPremDailyReward,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowPremDailyReward, 0)))));
        m_mapState.put(Customization.IdState.SWindowGameEnd,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowGameEnd, 0)))));
        m_mapState.put(Customization.IdState.SBlackScreen,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgBlack, 0)))));
        // SLoading shows the black background, with an extra false argument, and then the loading
        // label.
        m_mapState.put(Customization.IdState.SLoading,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgBlack, 0, false),
                        new MenuState.State(Customization.IdElement.ELoading, 0)))));
        m_mapState.put(Customization.IdState.SWindowLocations,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowLocations, 0)))));
        m_mapState.put(Customization.IdState.SWindowWorkerControl,
                new MenuState(new ArrayList<>(Arrays.asList(
                        new MenuState.State(Customization.IdElement.EBgWindow, 0),
                        new MenuState.State(Customization.IdElement.EWindowWorkerControl, 0)))));
        // The menu begins with SInit requested, which shows only the black background until
        // startMenu picks the next state.
        m_newState = Customization.IdState.SInit;
    }

    @Override
    public void event(Customization.IdElement id, Element.EventType type, Variant value1, Variant value2) {
        // Every event is logged with its id, type and first value, and then passed to the tutorial
        // before this method acts on it.
        Logger.log(TAG, "event id=" + id + " t=" + type + " v=" + value1);
        m_gameTutorial.event(id, type, value1, value2);

        if (type == Element.EventType.Click) {
            switch (id) {
                case TMP_EButtonZoomPlus:
                    Customization.get().getGame().changeView(false);
                    break;
                case TMP_EButtonZoomMinus:
                    Customization.get().getGame().changeView(true);
                    break;
                // Offer buttons create the offer with false as the trigger flag, so the
                // offer-window visibility handler reports these as main offers.
                case EButtonStarterPack:
                    m_windowOffer.create(Const.OfferType.StarterPack, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                case EButtonStarterPack1:
                    m_windowOffer.create(Const.OfferType.StarterPack1, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                case EButtonPremiumPack:
                    m_windowOffer.create(Const.OfferType.PremiumPack, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                case EButtonMetalOffer:
                    m_windowOffer.create(Const.OfferType.MetalOffer, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                case EButtonMetalOffer1:
                    m_windowOffer.create(Const.OfferType.MetalOffer1, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                case EButtonX2ProductionOffer:
                    m_windowOffer.create(Const.OfferType.X2ProductionOffer, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                case EButtonX2ProductionOffer1:
                    m_windowOffer.create(Const.OfferType.X2ProductionOffer1, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                case EButtonExtraSlotOffer:
                    m_windowOffer.create(Const.OfferType.ExtraSlotOffer, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;
                // A click on the offline-revenue window opens the passive-income offer at once. It
                // bypasses the interval check and the delay counter that showWindowOffer applies.
                case EOfflineRevenueWindow:
                    showOfferImmediately(Const.OfferType.PassiveIncomeOffer);
                    break;
                // The shop window reports value1 1 to ask for the starter pack offer; other values
                // are ignored here.
                case EShopWindow:
                    if (value1.toInt() == 1) {
                        m_windowOffer.create(Const.OfferType.StarterPack, false);
                        setState(Customization.IdState.SWindowOffer);
                    }
                    break;
                // The build menu opens only if the tutorial's butPress allows the craft button
                // now. The state is requested first and then the window fills its content.
                case EButtonCraft:
                    if (m_gameTutorial.butPress(Customization.IdElement.EButtonCraft)) {
                        setState(Customization.IdState.SBuildMenu);
                        m_craftBuild.show();
                    }
                    break;
                // Returns to SGame. Because && evaluates left to right, showInterstitialAd runs
                // only when an ads callback exists and the tutorial is complete. The rate window
                // is considered only if value1's string is non-null and no interstitial was shown.
                // The camera is restored on every path.
                case EButCloseWindow:
                    setState(Customization.IdState.SGame);
                    if (value1.toString() != null && !(m_adsCallback != null && m_gameTutorial.isComplete()
                            && m_adsCallback.showInterstitialAd(false))) {
                        if (m_windowsRate.show()) {
                            setState(Customization.IdState.SWindowsRate);
                        }
                    }
                    Customization.get().getGame().getMap().restoreCamera();
                    break;
                case EButtonUpdate:
                    if (m_gameTutorial.butPress(Customization.IdElement.EButtonUpdate)) {
                        setState(Customization.IdState.SUpgradeAbility);
                    }
                    break;
                // Reward buttons do not show ads here; they pass their id to the game state's
                // rewardButtonClick.
                case EButtonInvite:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(GameMenu.ID_INVITE_FOR_VIDEO_AD);
                    break;
                case EButtonInvite5:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(GameMenu.ID_INVITE_5_FOR_VIDEO_AD);
                    break;
                // While the tutorial marks the speed-up as free, the reward is granted directly
                // under ID_SPEED_UP_FOR_FREE; otherwise the ad id goes to the game state.
                case EButtonSpeed:
                    if (m_gameTutorial.speedUpIsFree())
                        accrueReward(ID_SPEED_UP_FOR_FREE);
                    else
                        Customization.get().getGame().getMap().getGameState().rewardButtonClick(GameMenu.ID_SPEED_UP_FOR_VIDEO_AD);
                    break;
                case EButtonFastProduction:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(GameMenu.ID_FAST_PRODUCTION_FOR_VIDEO_AD);
                    break;
                case EButtonFastCraft:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(GameMenu.ID_FAST_CRAFT_FOR_VIDEO_AD);
                    break;
                case EButtonX3StorageCapacity:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(GameMenu.ID_X3_CAPACITY_FOR_VIDEO_AD);
                    break;
                case EButtonFillToFullStorage:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(GameMenu.ID_FULL_STORAGE_FOR_VIDEO_AD);
                    break;
                // The stack window sends the reward id itself as value1, for example
                // ID_STACK_WOOD_FOR_VIDEO_AD (18), and it is forwarded unchanged.
                case EWindowStack1:
                    Customization.get().getGame().getMap().getGameState().rewardButtonClick(value1.toInt());
                    break;
                case EButtonStack1:
                    setState(Customization.IdState.SWindowStack1);
                    break;
                case EButtonStack2:
                    setState(Customization.IdState.SWindowStack2);
                    break;
                // A notifying shop button opens the shop on the airdrop tab; otherwise it opens on
                // the character tab.
                case EButtonShop:
                    if (m_shopButton.isNotify())
                        m_windowShop.show(WindowShop.ShopType.Airdrop);
                    else
                        m_windowShop.show(WindowShop.ShopType.Character);
                    setState(Customization.IdState.SShopWindow);
                    break;
                // With airdrops in stock, the choice window learns which of the four resource
                // views are visible and then opens. With none in stock, the shop opens on its
                // airdrop tab instead.
                case EButtonCall:
                    if (m_windowAirdropChoice.getAirdropsCount() > 0) {
                        m_windowAirdropChoice.setAvailableResource(
                                getElement(Customization.IdElement.EViewWood).isVisible(),
                                getElement(Customization.IdElement.EViewGold).isVisible(),
                                getElement(Customization.IdElement.EViewFood).isVisible(),
                                getElement(Customization.IdElement.EViewOre).isVisible()
                        );
                        setState(Customization.IdState.SAirdropChoice);
                    } else {
                        m_windowShop.show(WindowShop.ShopType.Airdrop);
                        setState(Customization.IdState.SShopWindow);
                    }
                    break;
                // Roulette results by value1: 0 resets the sign given in value2 and asks the
                // airdrop helper for an ExtraSlotOffer; 1 spins through rewardShow, which may show
                // an ad; 2 spins with a ticket and no ad.
                case EWindowRoulette:
                    switch (value1.toInt()) {
                        case 0:
                            Customization.get().getGame().getMap().resetSign(value2.toInt());
                            showOfferWithCheckTrigger(Const.OfferType.ExtraSlotOffer);
                            break;
                        case 1:
                            rewardShow(ID_ROULETTE_FOR_VIDEO_AD);
                            break;
                        case 2:
                            accrueReward(ID_ROULETTE_FOR_TICKET);
                            break;
                    }
                    break;
                // Choice 0 sends the player to buy airdrops. Choices 1 to 4 drop only the chosen
                // resource, taking its amount from the choice window and using 0 for the other
                // three.
                case EAirdropChoice:
                    switch (value1.toInt()) {
                        case 0:
                            m_windowShop.show(WindowShop.ShopType.Airdrop);
                            setState(Customization.IdState.SShopWindow);
                            break;
                        case 1:
                            Customization.get().getGame().getMap().addAirdrop(m_windowAirdropChoice.getWood(), 0, 0, 0);
                            break;
                        case 2:
                            Customization.get().getGame().getMap().addAirdrop(0, m_windowAirdropChoice.getGold(), 0, 0);
                            break;
                        case 3:
                            Customization.get().getGame().getMap().addAirdrop(0, 0, m_windowAirdropChoice.getFood(), 0);
                            break;
                        case 4:
                            Customization.get().getGame().getMap().addAirdrop(0, 0, 0, m_windowAirdropChoice.getOre());
                            break;
                    }
                    break;
                // The premium daily reward gives the same getResCount amount for wood, gold and
                // ore, and a separate food amount.
                case EWindowPremDailyReward:
                    Customization.get().getGame().getMap().addAirdrop(m_windowsPremDaily.getResCount(),
                            m_windowsPremDaily.getResCount(), m_windowsPremDaily.getResFoodCount(),
                            m_windowsPremDaily.getResCount());
                    break;
                case EButSettings:
                    setState(Customization.IdState.SSettings);
                    break;
                // The characters window is refreshed with the map's current variants before it
                // opens, so it shows what the map holds now.
                case EButtonCharacters:
                    m_windowCharacters.refresh(Customization.get().getGame().getMap().getVariants());
                    setState(Customization.IdState.SWindowCharacters);
                    break;
                case EButtonLocations:
                    setState(Customization.IdState.SWindowLocations);
                    break;
                // A click on the offer window leads to the last-chance window, which receives
                // value1 through resetButton.
                case EWindowOffer:
                    m_windowsLastChance.resetButton(value1.toInt());
                    setState(Customization.IdState.SWindowsLastChance);
                    break;
                // The current map is saved before the chosen level starts, so progress on the
                // level being left is kept.
                case EWindowLocations:
                    Customization.get().getGame().getMap().saveState();
                    startLevel(value1.toInt());
                    break;
                // Stores the current version code. gameLoadingStatusFinal skips the GDPR window
                // until the version code changes.
                case EWindowGDPR:
                    RemoteSettings.putInteger(SETTINGS_GDPR, Customization.get().getVersionCode());
                    break;
                case EWindowExtraWorker:
                    rewardShow(GameMenu.ID_EXTRA_WORKER_FOR_VIDEO_AD);
                    break;
                // A true value1 returns to the offer window, which still holds its last content. A
                // false value1 disables the offer identified by value2 in the airdrop helper.
                case EWindowsLastChance:
                    if (value1.toBoolean()) {
                        setState(Customization.IdState.SWindowOffer);
                    } else {
                        m_airdropHelper.disableOffer(value2.toInt());
                    }
                    break;
                case EButtonNoAds:
                    m_windowOffer.create(Const.OfferType.NoAdsForced, false);
                    setState(Customization.IdState.SWindowOffer);
                    break;

                case EDbgHideUi:
                    setState(Customization.IdState.SHideState);
                    break;
                // The debug toggle's checked state decides the mode. Menu debug, the debug label
                // and map debug are switched together so they stay in step.
                case EDbgDebugMode:
                    if (((UiTextButton) (getElement(Customization.IdElement.EDbgDebugMode).m_actor)).isChecked()) {
                        setDebug(true);
                        showElement(Customization.IdElement.ELabelDebug);
                        Customization.get().getGame().getMap().setDebug(true);
                    } else {
                        setDebug(false);
                        hideElement(Customization.IdElement.ELabelDebug);
                        Customization.get().getGame().getMap().setDebug(false);
                    }
                    break;
                // The zoom-minus button's visibility stands for the whole debug column. Hiding
                // also hides EButDebug itself, and only EButRestoreUi brings it back. Showing
                // leaves EButDebug alone because it is the button just clicked.
                case EButDebug:
                    if (getElement(Customization.IdElement.TMP_EButtonZoomMinus).isVisible()) {
                        hideElement(Customization.IdElement.EDbgHideUi);
                        hideElement(Customization.IdElement.EDbgBuildAll);
                        hideElement(Customization.IdElement.EDbgDebugMode);
                        hideElement(Customization.IdElement.TMP_EButtonZoomMinus);
                        hideElement(Customization.IdElement.TMP_EButtonZoomPlus);
                        hideElement(Customization.IdElement.EDbgResetPurchase);
                        hideElement(Customization.IdElement.EDbgReset);
                        hideElement(Customization.IdElement.EDbgSave);
                        hideElement(Customization.IdElement.EDbgLoad);
                        hideElement(Customization.IdElement.EDbgBuild);
                        hideElement(Customization.IdElement.EDbgSpeedUp);
                        hideElement(Customization.IdElement.EButDebug);
                    } else {
                        showElement(Customization.IdElement.EDbgHideUi);
                        showElement(Customization.IdElement.EDbgBuildAll);
                        showElement(Customization.IdElement.EDbgDebugMode);
                        showElement(Customization.IdElement.TMP_EButtonZoomMinus);
                        showElement(Customization.IdElement.TMP_EButtonZoomPlus);
                        showElement(Customization.IdElement.EDbgResetPurchase);
                        showElement(Customization.IdElement.EDbgReset);
                        showElement(Customization.IdElement.EDbgSave);
                        showElement(Customization.IdElement.EDbgLoad);
                        showElement(Customization.IdElement.EDbgBuild);
                        showElement(Customization.IdElement.EDbgSpeedUp);
                    }
                    break;
                // The x10 toggle's checked state switches the map's speed-up on or off.
                case EDbgSpeedUp:
                    if (((UiTextButton) (getElement(Customization.IdElement.EDbgSpeedUp).m_actor)).isChecked()) {
                        Customization.get().getGame().getMap().setSpeedUp(true);
                    } else {
                        Customization.get().getGame().getMap().setSpeedUp(false);
                    }
                    break;
                // EButDebug is attached to SGame again, then SGame is requested, which leaves the
                // hidden state.
                case EButRestoreUi:
                    showElement(Customization.IdElement.EButDebug, Customization.IdState.SGame, 0, true);
                    setState(Customization.IdState.SGame);
                    break;
                // The debug reset loads the slot name GameState_slot_empty_. Save and load use
                // GameState_slot_1_.
                case EDbgReset:
                    Customization.get().getGame().getMap().load("GameState_slot_empty_");
                    break;
                case EDbgSave:
                    Customization.get().getGame().getMap().save("GameState_slot_1_");
                    break;
                case EDbgLoad:
                    Customization.get().getGame().getMap().load("GameState_slot_1_");
                    break;
                case EDbgResetPurchase:
                    if (m_billingCallback != null)
                        m_billingCallback.clearPurchase();
                    break;
                case EDbgBuild:
                    Customization.get().getGame().getMap().completeBuild();
                    break;
                case EDbgBuildAll:
                    Customization.get().getGame().getMap().buildAll();
                    break;
                // Each more-games button reaches the app callback through the global menu
                // accessor. When the callback exists, it logs its own event name and opens the
                // store with a remote bundle id, which defaults to an empty string.
                case EButMoreGame:
                    if (Customization.get().getGameMenu().getAppCallback() != null) {
                        Customization.getA().fbEvent("click_more_games");
                        Customization.get().getGameMenu().getAppCallback().openStore(
                                RemoteSettings.getStringRemote("MoreGameBundleId", "")
                        );
                    }
                    break;
                case EButMoreGame2:
                    if (Customization.get().getGameMenu().getAppCallback() != null) {
                        Customization.getA().fbEvent("click_more_games_2");
                        Customization.get().getGameMenu().getAppCallback().openStore(
                                RemoteSettings.getStringRemote("MoreGameBundleId2", "")
                        );
                    }
                    break;
                case EButMoreGame3:
                    if (Customization.get().getGameMenu().getAppCallback() != null) {
                        Customization.getA().fbEvent("click_more_games_3");
                        Customization.get().getGameMenu().getAppCallback().openStore(
                                RemoteSettings.getStringRemote("MoreGameBundleId3", "")
                        );
                    }
                    break;
            }
        }

        switch (id) {
            // This switch runs for every event type, not only Click, and each case filters on
            // VisibleChange itself.
            case EWindowRoulette:
                if (type == Element.EventType.VisibleChange && value1.toBoolean())
                    m_windowRoulette.restart();
                break;
            case EWindowOffer:
                if (type == Element.EventType.VisibleChange && value1.toBoolean()) {
                    // The analytics event is sent only when the offer maps to a shop type; the
                    // type is turned into a billing item with ShopTypeToBilling.
                    Const.ShopType type_ = m_windowOffer.getShopType();
                    if (type_ != null) {
                        Menu.AnalyticsCallback.OfferType offerType = m_windowOffer.isTrigger() ?
                                Menu.AnalyticsCallback.OfferType.popup : Menu.AnalyticsCallback.OfferType.main;
                        Customization.getA().fbOffer(Customization.ShopTypeToBilling.get(type_),
                                Menu.AnalyticsCallback.OfferStatus.show, offerType, "");
                    }
                }
                break;
            case ELoading:
                // m_startGame is cleared before the start work runs, so later visibility changes
                // of the loading label do nothing until startLevel sets it again. Music stops, the
                // game starts, and every registered level-change callback is notified in turn.
                if (type == Element.EventType.VisibleChange && value1.toBoolean() && m_startGame) {
                    m_startGame = false;
                    Customization.sound().stopMusic();
                    Customization.get().getGame().start();
                    for (Customization.ChangeLevelCallback callback : Customization.getChangeLevelCallback()) {
                        callback.changeLevel();
                    }
                }
                break;
            case EAbilityWindow:
            case ECraftBuild:
                // Once the tutorial is complete and an ads callback exists, a banner shows while
                // the craft or ability window is visible and hides again when it closes.
                if (type == Element.EventType.VisibleChange && m_adsCallback != null && m_gameTutorial.isComplete()) {
                    if (value1.toBoolean()) {
                        m_adsCallback.showBannerAd();
                    } else {
                        m_adsCallback.hideBannerAd();
                    }
                }
                break;
            case EWindowGameEnd:
                // Closing the game-end window completes the level in the game state and in the
                // locations window. It also sets the counter back to -1 so showWindowGameEnd can
                // arm it again.
                if (type == Element.EventType.VisibleChange && !value1.toBoolean()) {
                    Customization.get().getGame().getMap().getGameState().levelComplete();
                    m_windowLocations.levelComplete();
                    m_showWindowGameEndCounter = -1;
                }
                break;
            case EWindowsNewCharacter:
                // When the new-character window appears it plays its effect and then grants the
                // stored character, which is the deferred path described in process.
                if (type == Element.EventType.VisibleChange && value1.toBoolean()) {
                    m_windowsNewCharacter.showEffect();
                    buyCharacter(m_windowsNewCharacter.getVariant(), m_windowsNewCharacter.getItemName());
                }
                break;
        }
    }

    @Override
    public void startMenu() {
        super.startMenu();

        // The more-games feature is off while the remote value MoreGameMod is "0", which is also
        // the default.
        if (!RemoteSettings.getStringRemote("MoreGameMod", "0").equals("0")) {
            boolean show = true;
            if (m_adsCallback != null) {
                // The country code comes from the ads callback. An empty result falls back to the
                // stored code, and a new non-empty code replaces the stored one.
                String code = m_adsCallback.getCountryCode();
                String codeSaved = RemoteSettings.getString("CountryCode", "");
                if (code.isEmpty()) {
                    code = codeSaved;
                } else if (!codeSaved.equals(code)) {
                    RemoteSettings.putString("CountryCode", code);
                }
                String showCountry = RemoteSettings.getStringRemote("ShowCountry", "");
                String hideCountry = RemoteSettings.getStringRemote("HideCountry", "");

                // String.contains makes this a substring test: code "US" against ShowCountry
                // "RU,US" shows the buttons, and HideCountry overrides ShowCountry. If the code is
                // unknown, any non-empty list hides them. With no ads callback, show stays true.
                if (!code.isEmpty()) {
                    if (!showCountry.isEmpty())
                        show = showCountry.contains(code);

                    if (!hideCountry.isEmpty() && hideCountry.contains(code))
                        show = false;
                } else if (!showCountry.isEmpty() || !hideCountry.isEmpty()) {
                    show = false;
                }
            }
            // Each more-games button gets its remote icon and is attached to its own states: the
            // first to shop, stack 2 and offer; the second to roulette, settings and airdrop
            // choice; the third to stack 1 and characters.
            if (show) {
                ((UiIconButton) (getElement(Customization.IdElement.EButMoreGame).m_actor)).setIconFromFile(
                        RemoteSettings.getStringRemote("MoreGameIconName", ""));
                showElement(Customization.IdElement.EButMoreGame, Customization.IdState.SShopWindow, 0, true);
                showElement(Customization.IdElement.EButMoreGame, Customization.IdState.SWindowStack2, 0, true);
                showElement(Customization.IdElement.EButMoreGame, Customization.IdState.SWindowOffer, 0, true);

                ((UiIconButton) (getElement(Customization.IdElement.EButMoreGame2).m_actor)).setIconFromFile(
                        RemoteSettings.getStringRemote("MoreGameIconName2", ""));
                showElement(Customization.IdElement.EButMoreGame2, Customization.IdState.SWindowRoulette, 0, true);
                showElement(Customization.IdElement.EButMoreGame2, Customization.IdState.SSettings, 0, true);
                showElement(Customization.IdElement.EButMoreGame2, Customization.IdState.SAirdropChoice, 0, true);

                ((UiIconButton) (getElement(Customization.IdElement.EButMoreGame3).m_actor)).setIconFromFile(
                        RemoteSettings.getStringRemote("MoreGameIconName3", ""));
                showElement(Customization.IdElement.EButMoreGame3, Customization.IdState.SWindowStack1, 0, true);
                showElement(Customization.IdElement.EButMoreGame3, Customization.IdState.SWindowCharacters, 0, true);
            }
        }
        Customization.getA().fbEventOneShot("ev_main_menu");
        // The airdrop helper is created only here, so gameLoadingStatus, process and the buyItem
        // airdrop paths depend on startMenu having run.
        m_airdropHelper = new AirdropHelper(m_windowShop, m_shopButton, m_gameTutorial, m_windowOffer);
        // With no PermanentRedirectUrl the stored level starts. Otherwise the redirect window gets
        // the URL and opens, and no level is started.
        if (RemoteSettings.getStringRemote("PermanentRedirectUrl", "").isEmpty()) {
            startLevel(Const.getLevelIndex());
        } else {
            ((WindowRedirect) getElement(Customization.IdElement.EWindowRedirect).m_actor).setUrl(RemoteSettings.getStringRemote("PermanentRedirectUrl", ""));
            setState(Customization.IdState.SWindowRedirect);
        }
    }

    /**
     * Clamps the index to the range 0 to LevelCount - 1; with LevelCount 5, index 7 becomes 4 and
     * -2 becomes 0. If prepareStart refuses, no flag or state changes, so the loading screen does
     * not open.
     */
    private void startLevel(int index) {
        int levelIndex = Math.max(0, Math.min(index, Const.LevelCount - 1));
        if (Customization.get().getGame().prepareStart(levelIndex)) {
            m_startGame = true;
            setState(Customization.IdState.SLoading);
        }
    }

    /**
     * Called when loading reaches the playable point. It refreshes the airdrop helper, requests
     * SGame and starts the default music. It needs startMenu to have created the helper.
     */
    public void gameLoadingStatus() {
        m_airdropHelper.update();
        setState(Customization.IdState.SGame);
        Customization.sound().playMusic(Customization.getDefaultMusic());
    }

    public void gameLoadingStatusFinal() {
        // Runs its body once. After this, process and triggered offers are live.
        if (!m_flagInitComplete) {
            m_flagInitComplete = true;

            // The stored GDPR version defaults to 0, so the window appears on first run for any
            // nonzero version code and again after each version change.
            int gdpr = RemoteSettings.getInteger(SETTINGS_GDPR, 0);

            if (gdpr != Customization.get().getVersionCode()) {
                setState(Customization.IdState.SWindowGDPR);
            } else {
                // The update window is considered only after GDPR was already accepted for this
                // version. For example, own version 12 with remote CurrentVersion 14 opens it, if
                // checkShow allows.
                int versionCode = RemoteSettings.getIntegerRemote("CurrentVersion", 0);
                if (Customization.get().getVersionCode() < versionCode) {
                    if (m_windowUpdate.checkShow())
                        setState(Customization.IdState.SWindowUpdate);
                }
            }
        }
    }

    /**
     * Hiding acts only from SGame. Unhiding acts when the hidden state is current, or when SGame
     * is current with a switch to SHideState still pending, which cancels that pending switch.
     */
    public void hideUi(boolean flag) {
        if (flag) {
            if (m_currentState == Customization.IdState.SGame)
                setState(Customization.IdState.SHideState);
        } else {
            if (m_currentState == Customization.IdState.SHideState
                    || (m_currentState == Customization.IdState.SGame
                    && m_newState == Customization.IdState.SHideState))
                setState(Customization.IdState.SGame);
        }
    }

    /**
     * With no ads callback nothing happens, not even a direct grant. For ids in the no-ads set, or
     * after AdsAll, the reward is granted now. Otherwise the reward comes later from the AdFinish
     * result in process; the map's reward flag is set only if the ad actually started.
     */
    public void rewardShow(int id) {
        if (m_adsCallback != null) {
            if (m_removeAllAds || m_rewardNoAds.contains(id)) {
                accrueReward(id);
            } else {
                if (m_adsCallback.showRewardAd(id, 100.0)) {
                    Customization.get().getGame().getMap().setFlagReward();
                }
            }
        }
    }

    /**
     * False when there is no ads callback.
     */
    public boolean rewardAdReady() {
        if (m_adsCallback != null) {
            return m_adsCallback.rewardAdReady();
        }
        return false;
    }

    /**
     * Answers true when there is no ads callback, so callers treat forced ads as removed.
     */
    public boolean forcedAdsIsRemoved() {
        if (m_adsCallback != null) {
            return m_adsCallback.isRemovedAds();
        }
        return true;
    }

    /**
     * Only one delayed offer can be pending. If the counter is nonzero the answer is Busy; if the
     * offer window's interval check for this type fails it is NotShow. On Show, the type and delay
     * are stored, and process opens the offer when the counter reaches 1. A delay of 4 opens it on
     * the third process call (4 to 3, 3 to 2, 2 to 1).
     */
    public Const.ShowResult showWindowOffer(Const.OfferType type, int delay) {
        if (m_showOfferCounter != 0)
            return Const.ShowResult.Busy;

        if (!m_windowOffer.checkInterval(type)) {
            return Const.ShowResult.NotShow;
        }

        m_showOfferType = type;
        m_showOfferCounter = delay;
        return Const.ShowResult.Show;
    }

    /**
     * Ignored until loading has finished. After that, the airdrop helper decides whether the offer
     * appears.
     */
    public void showOfferWithCheckTrigger(Const.OfferType offerType) {
        if (m_flagInitComplete)
            m_airdropHelper.showOffer(offerType);
    }

    /**
     * Skips the delay, busy and interval checks and opens the offer as a non-trigger offer.
     */
    public void showOfferImmediately(Const.OfferType offerType) {
        m_windowOffer.create(offerType, false);
        setState(Customization.IdState.SWindowOffer);
    }

    /**
     * Unlike showWindowOffer there is no busy check, so a new delay replaces any pending one.
     */
    public void showWindowExtraWorker(int delay) {
        m_showOfferExtraWorkerCounter = delay;
    }

    public void showWindowGameEnd() {
        // Arms the countdown only from idle, so repeated calls while a countdown runs or the
        // window is open have no effect.
        if (m_showWindowGameEndCounter == -1) {
            m_showWindowGameEndCounter = 5;
        }
    }

    /**
     * Refuses when worker control is already current or already requested, so the window is not
     * reopened over itself. Its content is updated before the state changes.
     */
    public boolean showWorkerControl() {
        if (m_currentState != Customization.IdState.SWindowWorkerControl
                && m_newState != Customization.IdState.SWindowWorkerControl) {
            m_windowWorkerControl.update();
            setState(Customization.IdState.SWindowWorkerControl);
            return true;
        }
        return false;
    }

    public void showWindowRoulette() {
        setState(Customization.IdState.SWindowRoulette);
    }

    public void showOfflineRevenueWindow(Const.ObjType productionObj, boolean limitedRecipeLeft, int woodRevenue,
                                         int goldRevenue, int foodRevenue, int oreRevenue, int smotherSpiceRevenue,
                                         boolean enableIncreaseOfflineRevenue) {
        // The window's content is set before the state switch so it opens with the new figures.
        m_windowOfflineRevenue.setContent(productionObj, limitedRecipeLeft, woodRevenue, goldRevenue, foodRevenue,
                oreRevenue, smotherSpiceRevenue, enableIncreaseOfflineRevenue);

        setState(Customization.IdState.SOfflineRevenue);
    }

    @Override
    protected void process() {
        // Nothing here runs before gameLoadingStatusFinal, so billing and ad results wait in their
        // callbacks until then.
        if (!m_flagInitComplete)
            return;

        m_airdropHelper.process();
        m_gameTutorial.update(0.5f);

        if (m_billingCallback != null) {
            // Each call takes at most one billing result and, further down, one ads result, so a
            // burst of results is handled over several frames.
            Menu.BillingResult result = m_billingCallback.getResult();
            if (result != null) {
                switch (result.type) {
                    // Item prices go to both the shop and the offer window so both display the
                    // same prices.
                    case ItemsAvailable:
                        m_windowShop.setItemPrice(m_billingCallback.getItems());
                        m_windowOffer.setItemPrice(m_billingCallback.getItems());
                        break;
                    case PurchaseItem:
                        Logger.log(TAG, "PurchaseItem " + result.item);
                        // Items missing from BillingItemsMap are logged but otherwise ignored.
                        Customization.BillingElement bill = Customization.BillingItemsMap.get(result.item);
                        if (bill != null) {
                            m_windowShop.setBought(bill.type);
                            boolean removeAdFlag = false;

                            // Ad-removal and Rv purchases change ad behaviour. AdsForced only
                            // calls removeAd, while AdsAll also sets the flag that makes
                            // rewardShow skip every ad. Each Rv purchase adds its reward ids, and
                            // some add both the plain and the stack variant, as in RvX2Speed.
                            switch (bill.type) {
                                case AdsForced:
                                    if (m_adsCallback != null) {
                                        m_adsCallback.removeAd();
                                    }
                                    break;
                                case AdsAll:
                                    m_removeAllAds = true;
                                    if (m_adsCallback != null) {
                                        m_adsCallback.removeAd();
                                    }
                                    break;
                                case RvRoulette:
                                    m_rewardNoAds.add(GameMenu.ID_ROULETTE_FOR_VIDEO_AD);
                                    break;
                                case RvSkill:
                                    m_rewardNoAds.add(GameMenu.ID_ABILITY_UPG_FOR_VIDEO_AD);
                                    break;
                                case RvFastProduction:
                                    m_rewardNoAds.add(GameMenu.ID_FAST_PRODUCTION_FOR_VIDEO_AD);
                                    break;
                                case RvFastBuild:
                                    m_rewardNoAds.add(GameMenu.ID_FAST_CRAFT_FOR_VIDEO_AD);
                                    break;
                                case RvCapacityStorage:
                                    m_rewardNoAds.add(GameMenu.ID_X3_CAPACITY_FOR_VIDEO_AD);
                                    m_rewardNoAds.add(GameMenu.ID_STACK_X3_CAPACITY_FOR_VIDEO_AD);
                                    break;
                                case RvFullStorage:
                                    m_rewardNoAds.add(GameMenu.ID_FULL_STORAGE_FOR_VIDEO_AD);
                                    m_rewardNoAds.add(GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD);
                                    break;
                                case RvExtraWorker:
                                    m_rewardNoAds.add(GameMenu.ID_EXTRA_WORKER_FOR_VIDEO_AD);
                                    break;
                                case RvX2Speed:
                                    m_rewardNoAds.add(GameMenu.ID_SPEED_UP_FOR_VIDEO_AD);
                                    m_rewardNoAds.add(GameMenu.ID_STACK_SPEED_UP_FOR_VIDEO_AD);
                                    break;
                                case RvAirdrop:
                                    m_rewardNoAds.add(GameMenu.ID_AIRDROP_FOR_VIDEO_AD);
                                    m_rewardNoAds.add(GameMenu.ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD);
                                    break;
                                case RvInvite:
                                    m_rewardNoAds.add(GameMenu.ID_INVITE_FOR_VIDEO_AD);
                                    m_rewardNoAds.add(GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD);
                                    break;
                                case RvPlane:
                                    m_rewardNoAds.add(GameMenu.ID_WOOD_GOLD_FOR_VIDEO_AD);
                                    break;
                                case RvCow:
                                    m_rewardNoAds.add(GameMenu.ID_FOOD_FOR_VIDEO_AD);
                                    break;
                                case Rv5Invite:
                                    m_rewardNoAds.add(GameMenu.ID_INVITE_5_FOR_VIDEO_AD);
                                    m_rewardNoAds.add(GameMenu.ID_STACK_INVITE_5_FOR_VIDEO_AD);
                                    break;
                                case Character_1:
                                case Character_2:
                                case Character_3:
                                case Character_4:
                                case StarterPack:
                                case StarterPack1:
                                case PremiumPackMonth:
                                case PremiumPackWeek:
                                case MetalOffer:
                                case MetalOffer1:
                                    // A character item already recorded in RemoteSettings by
                                    // buyCharacter is skipped, so a repeated purchase result does
                                    // not create a second worker.
                                    if (!RemoteSettings.contains(result.item)) {
                                        int var = Customization.ShopTypeToVariant.get(bill.type);
                                        // m_flagPresentNewCharacter is set only by buyItem and
                                        // never cleared in this class. Results arriving before any
                                        // buyItem call grant the character silently. Later ones
                                        // open the new-character window instead, and the character
                                        // is then granted by the EWindowsNewCharacter visibility
                                        // handler in event.
                                        if (m_flagPresentNewCharacter) {
                                            m_windowsNewCharacter.setCharacter(var, result.item);
                                            setState(Customization.IdState.SWindowsNewCharacter);
                                            Customization.sound().playFx(SoundHelper.SoundId.SoundCharactersBuy);
                                        } else {
                                            buyCharacter(var, result.item);
                                        }
                                    }
                                    break;
                                // Airdrop packs add paid airdrops in the pack's amount and set
                                // removeAdFlag, which leads to removeAd(30) below.
                                case Airdrop_1:
                                    removeAdFlag = true;
                                    m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_5:
                                    removeAdFlag = true;
                                    m_windowAirdropChoice.addCount(5, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_12:
                                    removeAdFlag = true;
                                    m_windowAirdropChoice.addCount(12, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_30:
                                    removeAdFlag = true;
                                    m_windowAirdropChoice.addCount(30, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_75:
                                    removeAdFlag = true;
                                    m_windowAirdropChoice.addCount(75, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                                case Airdrop_200:
                                    removeAdFlag = true;
                                    m_windowAirdropChoice.addCount(200, WindowAirdropChoice.AirdropType.Paid);
                                    break;
                            }
                            // The marker key is "once" plus the item name, so item "x" uses
                            // "oncex". The one-time reward runs only the first time, and that
                            // first time also sets removeAdFlag.
                            if (!RemoteSettings.contains("once" + result.item)) {
                                accrueOnceOfferReward(bill.type);
                                RemoteSettings.putString("once" + result.item, "1");
                                removeAdFlag = true;
                            }
                            accrueOfferReward(bill.type);
                            // The shorter ad removal with argument 30 is applied only after
                            // airdrop packs or the first purchase of an item, and only when an ads
                            // callback exists.
                            if (removeAdFlag && m_adsCallback != null) {
                                m_adsCallback.removeAd(30);
                            }
                        }
                        break;
                }
            }
        }

        if (m_adsCallback != null) {
            Menu.AdsResult result = m_adsCallback.getResult();
            if (result != null) {
                switch (result.type) {
                    // After each finished interstitial the menu tries to schedule the NoAdsForced
                    // offer with delay 2, which opens on the next process call in SGame if no
                    // other offer is pending.
                    case AdIntrFinish:
                        showWindowOffer(Const.OfferType.NoAdsForced, 2);
                        break;
                    // For each finished rewarded ad, the id is logged, and most ids also schedule
                    // the matching Rv purchase offer with delay 4. The airdrop-big, food, wood and
                    // character stack ids schedule none. Whatever the id, accrueReward runs after
                    // the switch.
                    case AdFinish:
                        Logger.log(TAG, "Reward AdFinish a=" + result.amount);
                        switch (result.param) {
                            case GameMenu.ID_INVITE_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_invite");
                                Customization.getA().fbRewardFinish("invite", false);
                                showWindowOffer(Const.OfferType.RvInvite, 4);
                                break;
                            case GameMenu.ID_SPEED_UP_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_speed_up");
                                Customization.getA().fbRewardFinish("speedup", false);
                                showWindowOffer(Const.OfferType.RvX2Speed, 4);
                                break;
                            case GameMenu.ID_WOOD_GOLD_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_wood_gold");
                                Customization.getA().fbRewardFinish("wood_gold_plane", false);
                                showWindowOffer(Const.OfferType.RvPlane, 4);
                                break;
                            case GameMenu.ID_FOOD_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_food");
                                Customization.getA().fbRewardFinish("food_cow", false);
                                showWindowOffer(Const.OfferType.RvCow, 4);
                                break;
                            case GameMenu.ID_ABILITY_UPG_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_skill");
                                Customization.getA().fbRewardFinish("skill", false);
                                showWindowOffer(Const.OfferType.RvSkill, 4);
                                break;
                            case GameMenu.ID_AIRDROP_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_airdrop");
                                Customization.getA().fbRewardFinish("airdrop", false);
                                showWindowOffer(Const.OfferType.RvAirdrop, 4);
                                break;
                            case GameMenu.ID_ROULETTE_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_roulette");
                                Customization.getA().fbRewardFinish("roulette", false);
                                showWindowOffer(Const.OfferType.RvRoulette, 4);
                                break;
                            case GameMenu.ID_EXTRA_WORKER_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_extra_worker");
                                Customization.getA().fbRewardFinish("extra_worker", false);
                                showWindowOffer(Const.OfferType.RvExtraWorker, 4);
                                break;
                            case GameMenu.ID_INVITE_5_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_invite5");
                                Customization.getA().fbRewardFinish("5_invite", false);
                                showWindowOffer(Const.OfferType.Rv5Invite, 4);
                                break;
                            case GameMenu.ID_FAST_PRODUCTION_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_fast_production");
                                Customization.getA().fbRewardFinish("fast_production", false);
                                showWindowOffer(Const.OfferType.RvFastProduction, 4);
                                break;
                            case GameMenu.ID_FAST_CRAFT_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_fast_build");
                                Customization.getA().fbRewardFinish("fast_build", false);
                                showWindowOffer(Const.OfferType.RvFastBuild, 4);
                                break;
                            case GameMenu.ID_X3_CAPACITY_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_x3_capacity");
                                Customization.getA().fbRewardFinish("capacity_storage", false);
                                showWindowOffer(Const.OfferType.RvCapacityStorage, 4);
                                break;
                            case GameMenu.ID_FULL_STORAGE_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_full_storage");
                                Customization.getA().fbRewardFinish("full_storage", false);
                                showWindowOffer(Const.OfferType.RvFullStorage, 4);
                                break;
                            case GameMenu.ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_airdrop_small");
                                Customization.getA().fbRewardFinish("airdrop_small", true);
                                showWindowOffer(Const.OfferType.RvAirdrop, 4);
                                break;
                            case GameMenu.ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_airdrop_big");
                                Customization.getA().fbRewardFinish("airdrop_big", true);
                                break;
                            case GameMenu.ID_STACK_FOOD_SMALL_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_food_small");
                                Customization.getA().fbRewardFinish("food_small", true);
                                break;
                            case GameMenu.ID_STACK_FOOD_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_food");
                                Customization.getA().fbRewardFinish("stack_food", true);
                                break;
                            case GameMenu.ID_STACK_WOOD_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_wood");
                                Customization.getA().fbRewardFinish("stack_wood", true);
                                break;
                            case GameMenu.ID_STACK_CHARACTER_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_character");
                                Customization.getA().fbRewardFinish("stack_character", true);
                                break;
                            case GameMenu.ID_STACK_2_CHARACTER_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_character");
                                Customization.getA().fbRewardFinish("stack_character_2", true);
                                break;
                            case GameMenu.ID_STACK_SPEED_UP_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_speedup");
                                Customization.getA().fbRewardFinish("speedup", true);
                                showWindowOffer(Const.OfferType.RvX2Speed, 4);
                                break;
                            case GameMenu.ID_STACK_INVITE_5_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_5_invite");
                                Customization.getA().fbRewardFinish("5_invite", true);
                                showWindowOffer(Const.OfferType.Rv5Invite, 4);
                                break;
                            case GameMenu.ID_STACK_X3_CAPACITY_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_x3_capacity");
                                Customization.getA().fbRewardFinish("capacity_storage", true);
                                showWindowOffer(Const.OfferType.RvCapacityStorage, 4);
                                break;
                            case GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_full_storage");
                                Customization.getA().fbRewardFinish("full_storage", true);
                                showWindowOffer(Const.OfferType.RvFullStorage, 4);
                                break;
                            case GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD:
                                Customization.getA().fbEvent("ad_reward_stack_invite");
                                Customization.getA().fbRewardFinish("invite", true);
                                showWindowOffer(Const.OfferType.RvInvite, 4);
                                break;
                        }
                        accrueReward(result.param);
                        break;
                }
            }
        }

        // The counter is decremented before the check, so a stored delay d opens the offer on call
        // d - 1. If the state is not SGame at that moment, resetting to 2 retries on the next
        // call.
        if (m_showOfferCounter > 0) m_showOfferCounter--;
        if (m_showOfferCounter == 1) {
            if (m_currentState != Customization.IdState.SGame) {
                m_showOfferCounter = 2;
            } else {
                // The true flag marks this offer as trigger-opened. The EWindowOffer visibility
                // handler in event then reports it as a popup, while offers opened by clicks
                // (false) are reported as main.
                m_windowOffer.create(m_showOfferType, true);
                setState(Customization.IdState.SWindowOffer);
            }
        }

        // Same countdown scheme as the offer counter, using the extra-worker window instead.
        if (m_showOfferExtraWorkerCounter > 0) m_showOfferExtraWorkerCounter--;
        if (m_showOfferExtraWorkerCounter == 1) {
            if (m_currentState != Customization.IdState.SGame) {
                m_showOfferExtraWorkerCounter = 2;
            } else {
                setState(Customization.IdState.SWindowExtraWorker);
            }
        }

        // -1 means idle: it fails the > 0 test, so it is never decremented. showWindowGameEnd arms
        // it at 5, so the window opens on the fourth call (5→4→3→2→1). After it opens, the counter
        // settles at 0, not -1, so further showWindowGameEnd calls are ignored until the
        // EWindowGameEnd hide handler in event resets it to -1.
        if (m_showWindowGameEndCounter > 0) m_showWindowGameEndCounter--;
        if (m_showWindowGameEndCounter == 1) {
            if (m_currentState != Customization.IdState.SGame) {
                // When not in SGame the counter goes back to 3, so the next try comes two process
                // calls later.
                m_showWindowGameEndCounter = 3;
            } else {
                setState(Customization.IdState.SWindowGameEnd);
            }
        }

        // The premium daily window opens only over SGame, with no other window on its way, and only
        // when its own check allows it, so it never covers another window.
        if (m_windowsPremDaily.checkShow() && m_currentState == Customization.IdState.SGame
                && m_newState == Customization.IdState.SGame) {
            // The daily window is filled by show before its state is requested.
            m_windowsPremDaily.show();
            setState(Customization.IdState.SWindowPremDailyReward);
        }
    }

    /**
     * Grants the reward for an id. Airdrop ids add one airdrop (Reward type for small and regular,
     * Paid for big), stack wood and food add fixed amounts, plane and cow add their panel's
     * contents, and both roulette ids start a spin. Every id, including those with no case here,
     * ends in the game state's rewardFinish.
     */
    private void accrueReward(int id) {
        switch (id) {
            case ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD:
            case ID_AIRDROP_FOR_VIDEO_AD:
                m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Reward);
                break;
            case ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD:
                m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Paid);
                break;
            case ID_STACK_WOOD_FOR_VIDEO_AD:
                Customization.get().getGame().getMap().addAirdrop(Const.StackWoodResCount, 0, 0, 0);
                break;
            case ID_STACK_FOOD_FOR_VIDEO_AD:
                Customization.get().getGame().getMap().addAirdrop(0, 0, Const.StackFoodResCount, 0);
                break;
            case ID_STACK_FOOD_SMALL_FOR_VIDEO_AD:
                Customization.get().getGame().getMap().addAirdrop(0, 0, Const.StackFoodSmallCount, 0);
                break;
            case ID_WOOD_GOLD_FOR_VIDEO_AD:
                Customization.get().getGame().getMap().addAirdrop(m_panelPlane.getWood(), m_panelPlane.getGold(),
                        m_panelPlane.getFood(), m_panelPlane.getOre());
                break;
            case ID_FOOD_FOR_VIDEO_AD:
                Customization.get().getGame().getMap().addAirdrop(m_panelCow.getWood(), m_panelCow.getGold(),
                        m_panelCow.getFood(), m_panelCow.getOre());
                break;
            case ID_ROULETTE_FOR_TICKET:
            case ID_ROULETTE_FOR_VIDEO_AD:
                m_windowRoulette.start();
                break;
        }
        Customization.get().getGame().getMap().getGameState().rewardFinish(id);
    }

    /**
     * Runs once per item, as guarded by the "once" key in process, and first tells the airdrop
     * helper to disable the bought offer.
     */
    private void accrueOnceOfferReward(Const.ShopType shopType) {
        m_airdropHelper.disableOffer(shopType);

        switch (shopType) {
            // PremiumPackWeek/Month, MetalOffer/MetalOffer1 and X2ProductionOffer/1 pair up types
            // that share a reward. In the X2ProductionOffer1 case every amount is the
            // X2ProductionOffer amount times two: a base of 100 gives 200 of each resource.
            case StarterPack:
                m_windowAirdropChoice.addCount(Const.StarterPackOfferAirdrop, WindowAirdropChoice.AirdropType.Paid);
                break;
            case StarterPack1:
                m_windowAirdropChoice.addCount(Const.StarterPack1OfferAirdrop, WindowAirdropChoice.AirdropType.Paid);
                break;
            case PremiumPackWeek:
            case PremiumPackMonth:
                Customization.get().getGame().getMap().addAirdrop(Const.PremiumPackOfferResourceNow,
                        Const.PremiumPackOfferResourceNow, Const.PremiumPackOfferResourceFoodNow,
                        Const.PremiumPackOfferResourceNow);
                m_windowsPremDaily.start();
                break;
            case MetalOffer:
            case MetalOffer1:
                m_windowAirdropChoice.addCount(Const.MetalOfferOfferAirdrop, WindowAirdropChoice.AirdropType.Paid);
                break;
            case X2ProductionOffer:
                Customization.get().getGame().getMap().addAirdrop(Const.X2ProductionOfferResourceNow,
                        Const.X2ProductionOfferResourceNow, Const.X2ProductionOfferResourceFoodNow,
                        Const.X2ProductionOfferResourceNow);
                break;
            case X2ProductionOffer1:
                Customization.get().getGame().getMap().addAirdrop(
                        Const.X2ProductionOfferResourceNow * 2, Const.X2ProductionOfferResourceNow * 2,
                        Const.X2ProductionOfferResourceFoodNow * 2, Const.X2ProductionOfferResourceNow * 2);
                break;
            // The extra-slot pack adds resources and creates a worker with CHARACTER_SIGN as its
            // variant.
            case ExtraSlotOffer:
                Customization.get().getGame().getMap().addAirdrop(Const.ExtraSlotOfferResourceNow,
                        Const.ExtraSlotOfferResourceNow, Const.ExtraSlotOfferResourceFoodNow,
                        Const.ExtraSlotOfferResourceNow);
                Customization.get().getGame().getMap().createObjWorker(false, false, Const.CHARACTER_SIGN);
                break;
            // Passive income adds only a resource grant here. The unlimited offline revenue it
            // brings is set in accrueOfferReward.
            case PassiveIncomeOffer:
                Customization.get().getGame().getMap().addAirdrop(Const.PassiveIncomeOfferResourceNow,
                        Const.PassiveIncomeOfferResourceNow, Const.PassiveIncomeOfferResourceFoodNow,
                        Const.PassiveIncomeOfferResourceNow);
                break;
        }
    }

    private void accrueOfferReward(Const.ShopType shopType) {
        switch (shopType) {
            // Unlike accrueOnceOfferReward, this one runs on every PurchaseItem result for the
            // item, not just the first. The multiplications below therefore compound: two results
            // for the same pack leave productionSpeed at 1.1 × 1.1 = 1.21 rather than 1.1.
            case StarterPack:
                // The starter pack removes forced ads through the callback; unlike AdsAll it does
                // not set m_removeAllAds.
                if (m_adsCallback != null) {
                    m_adsCallback.removeAd();
                }
                break;
            case StarterPack1:
                m_rewardNoAds.add(GameMenu.ID_FAST_PRODUCTION_FOR_VIDEO_AD);
                break;
            case PremiumPackWeek:
            // Premium packs add five no-ad reward ids and multiply the global skill: production
            // speed by 1.1 and fish production speed by 1.2. They also enable the daily reward
            // window.
            case PremiumPackMonth: {
                m_rewardNoAds.add(GameMenu.ID_WOOD_GOLD_FOR_VIDEO_AD);
                m_rewardNoAds.add(GameMenu.ID_FOOD_FOR_VIDEO_AD);
                m_rewardNoAds.add(GameMenu.ID_SPEED_UP_FOR_VIDEO_AD);
                m_rewardNoAds.add(GameMenu.ID_STACK_SPEED_UP_FOR_VIDEO_AD);
                m_rewardNoAds.add(GameMenu.ID_AIRDROP_FOR_VIDEO_AD);
                Map.GlobalSkill globalSkillPrem = Customization.get().getGame().getMap().getGlobalSkill();
                globalSkillPrem.productionSpeed *= 1.1f;
                globalSkillPrem.productionSpeedFish *= 1.2f;
                m_windowsPremDaily.setEnable();
                break;
            }
            // X2ProductionOffer doubles production speed of global skill 0, while
            // X2ProductionOffer1 multiplies that of skill 1 by 5.
            case X2ProductionOffer:
                Customization.get().getGame().getMap().getGlobalSkill(0).productionSpeed *= 2.0f;
                break;
            case X2ProductionOffer1:
                Customization.get().getGame().getMap().getGlobalSkill(1).productionSpeed *= 5.0f;
                break;
            case ExtraSlotOffer:
                m_windowRoulette.enableTicket();
                break;
            // Unlimited offline revenue is set both in the revenue window and in the global skill,
            // so the window and the game agree.
            case PassiveIncomeOffer:
                m_windowOfflineRevenue.unlimRevenue();
                Customization.get().getGame().getMap().getGlobalSkill().unlimitedOfflineRevenue = true;
                break;
            // The BuildOffer and BuildOffer1 cases use different skill indexes and factors.
            // BuildOffer applies 1.1/1.1/1.3/1.2 to run, production, tab and storage; BuildOffer1
            // applies 1.2/1.2/1.4/1.3. Each builds a building only when
            // Customization.getDefaultRes() matches its index.
            case BuildOffer: {
                Map.GlobalSkill skillFirst = Customization.get().getGame().getMap().getGlobalSkill(0);
                skillFirst.runSpeed *= 1.1f;
                skillFirst.productionSpeed *= 1.1f;
                skillFirst.tabSpeed *= 1.3f;
                skillFirst.storageCapacity *= 1.2f;
                if (Customization.getDefaultRes() == 0) {
                    Customization.get().getGame().getMap().buildBuilding();
                }
                break;
            }
            case BuildOffer1: {
                Map.GlobalSkill skillSecond = Customization.get().getGame().getMap().getGlobalSkill(1);
                skillSecond.runSpeed *= 1.2f;
                skillSecond.productionSpeed *= 1.2f;
                skillSecond.tabSpeed *= 1.4f;
                skillSecond.storageCapacity *= 1.3f;
                if (Customization.getDefaultRes() == 1) {
                    Customization.get().getGame().getMap().buildBuilding();
                }
                break;
            }
        }
    }

    /**
     * Marks the item in RemoteSettings, which stops process from granting it twice, and creates
     * the worker on the current map. The variant is also added to every level index below
     * Const.getLevelIndex() except the current one: with 3 and current level 1, levels 0 and 2 get
     * it.
     */
    private void buyCharacter(int var, String itemName) {
        RemoteSettings.putString(itemName, "1");
        Game game = Customization.get().getGame();
        game.getMap().createObjWorker(false, m_flagPresentNewCharacter, var);
        int countLevels = Const.getLevelIndex();
        int currentLevel = game.getLevelIndex();
        for (int i = 0; i < countLevels; i++) {
            if (i != currentLevel) {
                Const.addCharactersToLevel(i, var);
            }
        }
    }

    /**
     * A real item, or a null type, counts as a purchase: it sets m_flagPresentNewCharacter and,
     * when an item name exists and billing is present, starts the billing flow. The result arrives
     * later in process.
     */
    public void buyItem(String item, Const.ShopType type) {
        if (item != null || type == null) {
            m_flagPresentNewCharacter = true;
            if (m_billingCallback != null && item != null) {
                m_billingCallback.buyItem(item);
            }
        } else {
            // With a null item and a type, only free and ad airdrops are handled; other types do
            // nothing. Each path asks the airdrop helper for permission first, and the ad path
            // also needs a ready rewarded ad.
            switch (type) {
                case Airdrop_free:
                    if (m_airdropHelper.getFree()) {
                        m_windowAirdropChoice.addCount(1, WindowAirdropChoice.AirdropType.Free);
                    }
                    break;

                case Airdrop_ad:
                    if (m_adsCallback != null && m_adsCallback.rewardAdReady() && m_airdropHelper.getReward()) {
                        rewardShow(GameMenu.ID_AIRDROP_FOR_VIDEO_AD);
                    }
                    break;
            }
        }
    }

    /**
     * The text appears only while the debug label is shown, which the debug-mode toggle controls.
     */
    public void setDebugString(String debug) {
        m_labelDebug.setText(debug);
    }

    /**
     * These getters return the shared instances created in init, so callers update the same
     * widgets the menu displays.
     */
    public UiResourceView getResourceWood() {
        return m_resourceWood;
    }

    public UiResourceView getResourceGold() {
        return m_resourceGold;
    }

    public UiResourceView getResourceFood() {
        return m_resourceFood;
    }

    public UiResourceView getResourceOre() {
        return m_resourceOre;
    }

    public UiProgressBuild getProgressBuild() {
        return m_progressBuild;
    }

    public WindowCraftBuild getCraftBuildWindow() {
        return m_craftBuild;
    }

    public WindowAbility getAbilityWindow() {
        return m_windowAbility;
    }

    public GameTutorial getGameTutorial() {
        return m_gameTutorial;
    }

    /**
     * Does one layout step per call and returns true once the counter passes 100. Steps 0 to 7
     * each lay out one window. On the ninth call the default branch sets the counter to 100, the
     * increment makes it 101, and true is returned; later calls return true again.
     */
    @Override
    public boolean initUi() {
        boolean result = false;

        switch (m_initUiCounter) {
            case 0:
                m_windowAbility.layout();
                m_windowAbility.invalidateHierarchy();
                break;

            case 1:
                m_craftBuild.layout();
                m_craftBuild.invalidateHierarchy();
                break;

            case 2:
                m_windowShop.layout();
                m_windowShop.invalidateHierarchy();
                break;

            case 3:
                m_windowRoulette.layout();
                m_windowRoulette.invalidateHierarchy();
                break;

            case 4:
                // The offer window is laid out with two offer types in turn, StarterPack and then
                // NoAdsForced, so both contents have been through layout before the player opens
                // either one.
                m_windowOffer.create(Const.OfferType.StarterPack, false);
                m_windowOffer.layout();
                break;

            case 5:
                m_windowOffer.create(Const.OfferType.NoAdsForced, false);
                m_windowOffer.layout();
                m_windowOffer.invalidateHierarchy();
                break;

            case 6:
                m_windowOfflineRevenue.layout();
                m_windowOfflineRevenue.invalidateHierarchy();
                break;

            case 7:
                m_windowLocations.layout();
                m_windowLocations.invalidateHierarchy();
                break;

            default:
                m_initUiCounter = 100;
        }

        // The increment follows every branch, so the default branch's 100 becomes 101 and the test
        // below passes on that same call.
        m_initUiCounter++;
        if (m_initUiCounter > 100) {
            result = true;
        }

        return result;
    }
}
