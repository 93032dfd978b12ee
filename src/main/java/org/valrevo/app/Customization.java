/*
 * Holds the app-wide singleton that links the game to its resources, platform callbacks and store
 * catalogue, and declares the constant sets that other screens use. A static initializer builds
 * the store catalogue once per class load and fills three lookups derived from it. At startup
 * get() creates the instance. init() must then run before the static resource accessors, because
 * those call through the Resources object that init() creates. loadRes picks a level's default
 * atlas and music before loading, and the set*Callback methods must run before createMenu, which
 * copies the callbacks into the new menu.
 */
package org.valrevo.app;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.idlesurvival.Game;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.utils.Logger;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;

/**
 * Shared through get(), because the constructor is private; dispose() drops the instance, so the
 * next get() builds a new one with no resources and default callbacks.
 */
public class Customization {

    /**
     * Public constants read by other code; nothing in this class uses them.
     */
    public static final String StoreUrl = "";
    public static final String TermsOfServiceUrl = "https://studio-site.example/terms-conditions/";
    public static final String PrivacyPolicyUrl = "https://studio-site.example/privacy-policy-2/";
    public static final String RemoteSettingsUrl = "http://settings-host.example/config/idle_survival_clone_config.txt";

    /**
     * Writes the instance field declared at the end of the class. The value starts at 0 and lives
     * only as long as this instance, so after dispose() the next get() reports 0 until it is set
     * again.
     */
    public void setVersionCode(int version) {
        m_versionCode = version;
    }

    public int getVersionCode() {
        return m_versionCode;
    }

    /**
     * Enum constants are numbered by position. Inserting one in the middle shifts the ordinal() of
     * every later constant, which matters to any code that stores or compares ordinals.
     */
    public enum IdState {
        SInit,

        SGame,
        SBuildMenu,
        SUpgradeAbility,
        SShopWindow,
        SHideState,
        SOfflineRevenue,
        SSettings,
        SAirdropChoice,
        SWindowRoulette,
        SWindowCharacters,
        SWindowsLastChance,
        SWindowExtraWorker,
        SWindowGDPR,
        SWindowsNewCharacter,
        SWindowsRate,
        SWindowStack1,
        SWindowStack2,
        SWindowOffer,
        SWindowPremDailyReward,
        SWindowGameEnd,
        SBlackScreen,
        SLoading,
        SWindowLocations,
        SWindowRedirect,
        SWindowUpdate,
        SWindowWorkerControl,
    }

    /**
     * Declared here only; gaps in the numeric suffixes are part of the names and are not filled by
     * any other constant.
     */
    public enum TRKey {
        StrCharacterName_1,
        StrCharacterName_2,
        StrCharacterName_3,
        StrCharacterName_4,
        StrCharacterName_5,
        StrCharacterName_6,
        StrCharacterName_7,
        StrCharacterName_8,
        StrCharacterName_9,
        StrCharacterName_10,
        StrCharacterName_11,
        StrCharacterName_12,
        StrCharacterName_13,
        StrCharacterName_15,
        StrCharacterName_16,
        StrCharacterName_25,
        StrCharacterName_30,
        StrCharacterName_31,
        StrCharacterName_35,
        StrCharacterName_36,
        StrCharacterName_50,
        StrCharacterName_51,
        StrCharacterName_52,
        StrCharacterName_53,

        StrCharacterName_90,
        StrCharacterName_91,
        StrCharacterName_92,

        StrCharacterName_93,
        StrCharacterName_94,
        StrCharacterName_95,
        StrCharacterName_96,

        StrCharacterSkill_1,
        StrCharacterSkill_2_0,
        StrCharacterSkill_2_1,
        StrCharacterSkill_2_2,
        StrCharacterSkill_3,
        StrCharacterSkill_4,
        StrCharacterSkill_5_0,
        StrCharacterSkill_5_1,
        StrCharacterSkill_5_2,
        StrCharacterSkill_6,
        StrCharacterSkill_7,
        StrCharacterSkill_8,
        StrCharacterSkill_9_0,
        StrCharacterSkill_9_1,
        StrCharacterSkill_9_2,
        StrCharacterSkill_10,
        StrCharacterSkill_11_0,
        StrCharacterSkill_11_1,
        StrCharacterSkill_11_2,
        StrCharacterSkill_12,
        StrCharacterSkill_13_0,
        StrCharacterSkill_13_1,
        StrCharacterSkill_13_2,
        StrCharacterSkill_15,
        StrCharacterSkill_16_0,
        StrCharacterSkill_16_1,
        StrCharacterSkill_16_2,
        StrCharacterSkill_25,
        StrCharacterSkill_30,
        StrCharacterSkill_31,
        StrCharacterSkill_35,
        StrCharacterSkill_36_0,
        StrCharacterSkill_36_1,
        StrCharacterSkill_36_2,
        StrCharacterSkill_50,
        StrCharacterSkill_51,
        StrCharacterSkill_52,
        StrCharacterSkill_53_0,
        StrCharacterSkill_53_1,
        StrCharacterSkill_53_2,

        StrCharacterSkill_90,
        StrCharacterSkill_91_0,
        StrCharacterSkill_91_1,
        StrCharacterSkill_91_2,
        StrCharacterSkill_92,

        StrCharacterSkill_93,
        StrCharacterSkill_94,
        StrCharacterSkill_95,
        StrCharacterSkill_96,

        StrPremiumStarterPack,
        StrStarterPack,
        StrStarterPackTimer,
        StrStarterPackSkill,
        StrStarterPackHours,
        StrStarterPackNoForcedAds,
        StrCharacterSkill2,

        StrLastChanceTitle,
        StrLastChanceDescr,
        StrRecallingWorkerTitle,
        StrRecallingWorker,

        StrWindowNewCharacterTitle,

        StrPremiumPack,
        StrPremiumPackCollect,
        StrPremiumPackRightNow,
        StrPremiumPackEveryDay,
        StrPremiumPackAllProduction,
        StrPremiumPackFishProduction,
        StrPremiumPackRewardNoAds,

        StrDetailCharacter,
        StrDetailCharacterFaster,

        StrBuildOffer,
        StrBuildOfferDescr1,
        StrBuildOfferDescr2,
        StrBuildOfferDescr3,
        StrBuildOfferReward1,
        StrBuildOfferReward2,
        StrBuildOfferReward3,
        StrBuildOfferReward4,

        StrBuildOfferReward11,
        StrBuildOfferReward12,
        StrBuildOfferReward13,
        StrBuildOfferReward14,

        StrX2ProductionOffer,
        StrX2ProductionOfferDescr1,
        StrX2ProductionOfferDescr2,
        StrExtraRewards,

        StrExtraSlotOffer,
        StrExtraSlotOfferDescr1,
        StrExtraSlotOfferDescr2,

        StrPassiveIncomeOffer,
        StrPassiveIncomeOfferDescr1,
        StrPassiveIncomeOfferDescr2,

        StrRvOfferDescr,

        StrNewRewardsIn,
        StrMonth,
        StrMonthShort,
        StrWeek,
        StrWeekShort,

        StrBack,
        StrRemove,
        StrGDPRTitle,
        StrUpdateAppTitle,
        StrUpdate,
        StrWindowUpdateDescr,
        StrIAgree,
        StrGDPRDescr1,
        StrGDPRDescr2,
        StrSpinAgain,
        StrProfit,
        StrMoreGame,

        StrAirdropChoiceTitle,
        StrAirdropChoiceAvailable,
        StrAirdropChoiceResLeft,
        StrAirdropChoiceBuyMore,

        StrNoAdsTitle,
        StrNoAdsForced,
        StrNoAdsAll,
        StrNoAdsForcedDescr,
        StrNoAdsForcedDescr2,
        StrNoAdsAllDescr,

        StrSettings,
        StrSoundFx,
        StrMusic,
        StrOn,
        StrOff,
        PrivacyPolicy,
        StrTermsOfService,

        Ok,
        StrYes,
        StrNo,
        StrCancel,
        StrLoading,
        StrError,
        StrFailedShowAd,

        StrRateEngineRate,
        StrRateEngineThanks,
        StrRateEngineLater,
        StrRateEngineNoThanks,
        StrButtonRate,

        StrDailyReward,
        StrDailyRewardDay,
        StrWindowGameEnd,
        StrWindowGameEndDescr,
        StrWindowLocations,

        StrAxe,
        StrWoodStorage,
        StrWorkbench,
        StrTower,
        StrPickaxe,
        StrHouse,
        StrBackpack,
        StrGoldStorage_0,
        StrGoldStorage_1,
        StrGoldStorage_2,
        StrFishingRod,

        StrGun,
        StrSharpAxe,
        StrOrePickaxe_0,
        StrOrePickaxe_1,
        StrOrePickaxe_2,
        StrOreStorage_0,
        StrOreStorage_1,
        StrOreStorage_2,
        StrFarm,
        StrSmelter,
        StrForge,
        StrKitchen,
        StrRadioAntenna,
        StrShipyard_0,
        StrShipyard_1,
        StrShipyard_2,

        StrAxeDescr,
        StrWoodStorageDescr,
        StrWorkbenchDescr,
        StrTowerDescr,
        StrPickaxeDescr_0,
        StrPickaxeDescr_1,
        StrPickaxeDescr_2,
        StrHouseDescr,
        StrBackpackDescr,
        StrGoldStorageDescr_0,
        StrGoldStorageDescr_1,
        StrGoldStorageDescr_2,
        StrFishingRodDescr,

        StrGunDescr,
        StrSharpAxeDescr,
        StrOrePickaxeDescr_0,
        StrOrePickaxeDescr_1,
        StrOrePickaxeDescr_2,
        StrOreStorageDescr_0,
        StrOreStorageDescr_1,
        StrOreStorageDescr_2,
        StrFarmDescr,
        StrSmelterDescr_0,
        StrSmelterDescr_1,
        StrSmelterDescr_2,
        StrForgeDescr,
        StrKitchenDescr,
        StrRadioAntennaDescr,
        StrShipyardDescr_0,
        StrShipyardDescr_1,
        StrShipyardDescr_2,

        StrCraft,
        StrMaxLevel,
        StrUpgrade,
        StrRequired,
        StrLevel,
        StrUpgrading,
        StrCrafting,
        StrCraftAndBuild,
        StrUpgradeAbility,
        StrCharacters,
        StrMoveSpeed,
        StrWoodMiningSpeed,
        StrGoldMiningSpeed_0,
        StrGoldMiningSpeed_1,
        StrGoldMiningSpeed_2,
        StrCraftingSpeed,
        StrFishingSpeed,
        StrMoveSpeedDescr,
        StrWoodMiningSpeedDescr,
        StrGoldMiningSpeedDescr_0,
        StrGoldMiningSpeedDescr_1,
        StrGoldMiningSpeedDescr_2,
        StrCraftingSpeedDescr,
        StrFishingSpeedDescr,
        StrShop,
        StrAirdropsShop,
        StrShopHeader,
        StrShopAirdropsHeader,
        StrShopNoAdsHeader,
        StrLegendary,
        StrEpic,
        StrRare,
        StrCommon,
        StrFree,
        StrGet,
        StrTake,

        StrWindowStack,
        StrWindowStackDescr,

        StrCharacter1,
        StrCharacter2,

        StrAirdrops1,
        StrAirdrops5,
        StrAirdrops12,
        StrAirdrops30,
        StrAirdrops75,
        StrAirdrops200,

        StrNoAdsPlane,
        StrNoAdsCow,
        StrNoAdsExtraWorker,
        StrNoAdsX2Speed,
        StrNoAdsInvite,
        StrNoAdsSkill,
        StrNoAdsAirdrop,
        StrNoAdsRoulette,
        StrNoAds5Invite,
        StrNoAdsFastProduction,
        StrStarterPackFastProduction,
        StrNoAdsFastBuild,
        StrNoAdsCapacityStorage,
        StrNoAdsFullStorage,

        StrAirdropRewardWindow,
        StrAirdropRewardWindowTop,
        StrAirdropRewardWindowBottom,
        StrAirdropRewardWindowButton,

        StrWindowRouletteTitle,

        StrRateUsTitle,
        StrRateUsMessage,
        StrRateUsButton,

        StrButLocation,
        StrLocationTitle_0,
        StrLocationTitle_1,
        StrLocationTitle_2,
        StrLocationDescr_0,
        StrLocationDescr_1,
        StrLocationDescr_2,
        StrLocationResources,
        StrLocationNewResources,
        StrLocationBuildings,
        StrLocationBut,

        StrTutorial_1,
        StrTutorial_2,
        StrTutorial_3,
        StrTutorial_4,
        StrTutorial_5,
        StrTutorial_6,
        StrTutorial_7,
        StrTutorial_8,
        StrTutorial_9,
        StrTutorial_10,
        StrTutorial_11,
        StrTutorial_12,
        StrTutorial_13,
        StrTutorial_14,
        StrTutorial_15,
        StrTutorial_16,
        StrTutorial_17,
        StrTutorial_18,
        StrTutorial_19,
        StrTutorial_20,
        StrTutorial_21,
        StrTutorial_22,
        StrTutorial_23,
        StrTutorial_24,
        StrTutorial_25,
        StrTutorial_26,
        StrTutorial_27,
        StrTutorial_28,
        StrTutorial_29,

        StrTutorial_8_5,
        StrTutorial_26_5,
        StrTutorial_26_6,

        StrOfflineRevenueTitle,
        StrOfflineRevenue1,
        StrOfflineRevenue2,
        StrOfflineRevenue3,
        StrOfflineRevenue4,

        StrWorkerControlDescr,
        StrFreeVillagers,
        StrAuto,
        StrWood,
        StrGold,
        StrOrichalcum,
        StrSulfurOre,
        StrOre,
        StrCrystal,
        StrGrassOre,
        StrFood,

        StrBought,
    }

    /**
     * Same ordering caveat as IdState: new constants belong at the end if anything depends on
     * ordinal().
     */
    public enum IdElement {
        EDialog,
        EBgDialog,
        EButtonDialogOk,
        EButtonDialogYes,
        EButtonDialogNo,
        EButtonDialogCancel,

        EBgBlack,
        EBgTransparent,
        EBackground,

        EButtonShop,
        EButtonCraft,
        EButtonUpdate,
        EButtonInvite,
        EButtonSpeed,
        EButtonCall,
        EButtonNoAds,
        TMP_EButtonZoomPlus,
        TMP_EButtonZoomMinus,

        EDbgSpeedUp,
        EDbgReset,
        EDbgSave,
        EDbgLoad,
        EDbgBuild,
        EDbgHideUi,
        EDbgBuildAll,
        EDbgResetPurchase,
        EDbgDebugMode,

        EViewWood,
        EViewGold,
        EViewFood,
        EViewOre,
        ELabelDebug,

        EBgWindow,
        ECraftBuild,
        EButCloseWindow,
        EProgressBuild,

        EAbilityWindow,

        EShopWindow,
        EPanelPlane,
        EPanelCow,

        EAirdropWood,
        EAirdropGold,
        EAirdropFood,
        EAirdropOre,

        ETutorialMessage,

        EButDebug,

        EButRestoreUi,

        EOfflineRevenueWindow,
        EButSettings,
        ESettingsWindow,

        EAirdropChoice,
        EButMoreGame,
        EButMoreGame2,
        EButMoreGame3,

        EWindowRoulette,

        EButtonCharacters,
        EWindowCharacters,

        EButtonStarterPack,
        EButtonStarterPack1,

        EButtonPremiumPack,

        EButtonMetalOffer,
        EButtonMetalOffer1,
        EButtonX2ProductionOffer,
        EButtonX2ProductionOffer1,
        EButtonExtraSlotOffer,

        EWindowsLastChance,
        EWindowExtraWorker,
        EWindowGDPR,
        EWindowsNewCharacter,
        EWindowsRate,

        EButtonInvite5,
        EButtonFastProduction,
        EButtonFastCraft,
        EButtonX3StorageCapacity,
        EButtonFillToFullStorage,

        EWindowStack1,
        EWindowStack2,
        EButtonStack1,
        EButtonStack2,

        EWindowOffer,
        EWindowPremDailyReward,
        EWindowGameEnd,

        ELoading,
        EButtonLocations,
        EWindowLocations,
        EWindowRedirect,

        EWindowUpdate,
        EWindowWorkerControl,
    }

    /**
     * Immutable record of one store product, built only inside createBillingItemsMap. Its type
     * feeds ShopTypeToBilling and ShopTypeToVariant, and its two flags become the boolean slots of
     * the matching BillingItems tuple.
     */
    public static class BillingElement {
        public final int variant;
        public final boolean flagConsume;
        public final boolean flagInapp;
        public final Const.ShopType type;

        public BillingElement(int variant, Const.ShopType type, boolean consume, boolean inapp) {
            this.variant = variant;
            this.type = type;
            this.flagConsume = consume;
            this.flagInapp = inapp;
        }

        /**
         * Shorthand for products without a variant: variant becomes -1 and flagInapp true.
         * Example: "item_airdrop_1" gets (-1, Airdrop_1, true, true), so its BillingItems tuple is
         * ("item_airdrop_1", true, true).
         */
        public BillingElement(Const.ShopType type, boolean consume) {
            this(-1, type, consume, true);
        }
    }

    /**
     * The static initializer runs createBillingItemsMap() here, and that call also assigns the three
     * fields declared just below. Those fields must stay without initializers. Java runs static
     * initializers in textual order, so an "= null" or "= new HashMap<>()" on them would wipe out
     * what the method just filled.
     */
    public static Map<String, BillingElement> BillingItemsMap = createBillingItemsMap();
    /**
     * Reverse lookup from shop type to product id. Every catalogue entry uses a distinct ShopType,
     * so no id overwrites another during the fill loop.
     */
    public static Map<Const.ShopType, String> ShopTypeToBilling;
    /**
     * Types registered through the two-argument constructor map to -1; for example Character_1
     * maps to 51 and StarterPack to Const.CHARACTER_UNIQUE.
     */
    public static Map<Const.ShopType, Integer> ShopTypeToVariant;
    /**
     * One (id, flagConsume, flagInapp) tuple per catalogue entry, in HashMap iteration order
     * rather than the order of the put calls below.
     */
    public static Utils.Tuple<String, Boolean, Boolean>[] BillingItems;

    // Also fills ShopTypeToBilling, ShopTypeToVariant and BillingItems from the map.
    private static Map<String, BillingElement> createBillingItemsMap() {
        // Keys must be unique: a second put with the same id would replace the first entry and
        // leave one fewer tuple in BillingItems.
        Map<String, BillingElement> itemsMap = new HashMap<String, BillingElement>();

        // The six airdrop entries are the only ones with flagConsume true, so only their tuples
        // carry true in the second slot.
        itemsMap.put("item_airdrop_1", new BillingElement(Const.ShopType.Airdrop_1, true));
        itemsMap.put("item_airdrop_5", new BillingElement(Const.ShopType.Airdrop_5, true));
        itemsMap.put("item_airdrop_12", new BillingElement(Const.ShopType.Airdrop_12, true));
        itemsMap.put("item_airdrop_30", new BillingElement(Const.ShopType.Airdrop_30, true));
        itemsMap.put("item_airdrop_75", new BillingElement(Const.ShopType.Airdrop_75, true));
        itemsMap.put("item_airdrop_200", new BillingElement(Const.ShopType.Airdrop_200, true));

        itemsMap.put("item_noads_forced", new BillingElement(Const.ShopType.AdsForced, false));
        itemsMap.put("item_noads_all", new BillingElement(Const.ShopType.AdsAll, false));
        // Four-argument form: the variant slot takes a Const value, and flagInapp stays true as in
        // the shorthand.
        itemsMap.put("starter_pack", new BillingElement(Const.CHARACTER_UNIQUE, Const.ShopType.StarterPack, false, true));
        itemsMap.put("starter_pack2", new BillingElement(Const.CHARACTER_UNIQUE_STARTER1, Const.ShopType.StarterPack1, false, true));
        // The two subscription entries share one variant and are the only entries that pass
        // flagInapp false, so their tuples read (id, false, false).
        itemsMap.put("prem_sub_30", new BillingElement(Const.CHARACTER_UNIQUE_PREMIUM, Const.ShopType.PremiumPackMonth, false, false));
        itemsMap.put("prem_sub_7", new BillingElement(Const.CHARACTER_UNIQUE_PREMIUM, Const.ShopType.PremiumPackWeek, false, false));
        itemsMap.put("metal_offer", new BillingElement(Const.CHARACTER_UNIQUE_DETAILS, Const.ShopType.MetalOffer, false, true));
        itemsMap.put("metal_offer2", new BillingElement(Const.CHARACTER_UNIQUE_DETAILS1, Const.ShopType.MetalOffer1, false, true));
        itemsMap.put("x2_production_offer", new BillingElement(Const.ShopType.X2ProductionOffer, false));
        itemsMap.put("x2_production_offer2", new BillingElement(Const.ShopType.X2ProductionOffer1, false));
        itemsMap.put("1slot_offer", new BillingElement(Const.ShopType.ExtraSlotOffer, false));
        itemsMap.put("offline_income_offer", new BillingElement(Const.ShopType.PassiveIncomeOffer, false));
        itemsMap.put("build_offer", new BillingElement(Const.ShopType.BuildOffer, false));
        itemsMap.put("build_offer2", new BillingElement(Const.ShopType.BuildOffer1, false));

        // These differ from the purchases above only in id and type: each uses variant -1,
        // flagConsume false and flagInapp true.
        itemsMap.put("rv_plane", new BillingElement(Const.ShopType.RvPlane, false));
        itemsMap.put("rv_extraworker", new BillingElement(Const.ShopType.RvExtraWorker, false));
        itemsMap.put("rv_cow", new BillingElement(Const.ShopType.RvCow, false));
        itemsMap.put("rv_x2speed", new BillingElement(Const.ShopType.RvX2Speed, false));
        itemsMap.put("invite", new BillingElement(Const.ShopType.RvInvite, false));
        itemsMap.put("skill", new BillingElement(Const.ShopType.RvSkill, false));
        itemsMap.put("airdrop", new BillingElement(Const.ShopType.RvAirdrop, false));
        itemsMap.put("roulette", new BillingElement(Const.ShopType.RvRoulette, false));

        itemsMap.put("5_invite", new BillingElement(Const.ShopType.Rv5Invite, false));
        itemsMap.put("fast_production", new BillingElement(Const.ShopType.RvFastProduction, false));
        itemsMap.put("fast_build", new BillingElement(Const.ShopType.RvFastBuild, false));
        itemsMap.put("capacity_storage", new BillingElement(Const.ShopType.RvCapacityStorage, false));
        itemsMap.put("full_storage", new BillingElement(Const.ShopType.RvFullStorage, false));

        // Variants are listed explicitly and do not follow the id suffix: item_character_1 maps to
        // 51 and item_character_2 to 50.
        itemsMap.put("item_character_1", new BillingElement(51, Const.ShopType.Character_1, false, true));
        itemsMap.put("item_character_2", new BillingElement(50, Const.ShopType.Character_2, false, true));
        itemsMap.put("item_character_3", new BillingElement(52, Const.ShopType.Character_3, false, true));
        itemsMap.put("item_character_4", new BillingElement(53, Const.ShopType.Character_4, false, true));

        // New maps on each call; the method runs once per class load, from the static initializer.
        ShopTypeToBilling = new HashMap<Const.ShopType, String>();
        ShopTypeToVariant = new HashMap<Const.ShopType, Integer>();

        int index = 0;

        // Sized from the finished map, so index ends at exactly size() after the loop. The array
        // is created raw because Java cannot create arrays of a parameterized type.
        BillingItems = new Utils.Tuple[itemsMap.size()];

        // One pass over the entries fills all three derived structures, so each id appears exactly
        // once in each of them.
        for (Map.Entry<String, BillingElement> entry : itemsMap.entrySet()) {
            BillingItems[index] = new Utils.Tuple<>(
                    entry.getKey(),
                    entry.getValue().flagConsume,
                    entry.getValue().flagInapp
            );

            ShopTypeToBilling.put(entry.getValue().type, entry.getKey());
            ShopTypeToVariant.put(entry.getValue().type, entry.getValue().variant);

            index++;
        }
        return itemsMap;
    }

    /**
     * Plain int identifiers; this class only declares them.
     */
    public static final int DialogIdNone = 0;
    public static final int DialogIdReward = 1;

    /**
     * Null until the first get() and again after dispose().
     */
    protected static Customization instance = null;

    /**
     * Creates the instance lazily, with no locking. The constructor installs the default analytics
     * callback but does not call init(), so resources stay null until init() runs.
     */
    public static Customization get() {
        if (instance == null) {
            instance = new Customization();
        }
        return instance;
    }

    //-- Resources
    private Resources m_resources;

    /**
     * Returns null before init(). The accessors below instead call through m_resources, so they
     * throw NullPointerException if used before init().
     */
    public static Resources res() {
        return get().m_resources;
    }

    public static SoundHelper sound() {
        return get().m_resources.getSound();
    }

    public static Texture getTexture(String name) {
        return get().m_resources.getTexture(name);
    }

    public static TextureAtlas getAtlas() {
        // Passes a null name to Resources.getAtlas; loadRes is where the default atlas name is
        // set.
        return get().m_resources.getAtlas(null);
    }

    public static TextureAtlas getAtlas(String name) {
        return get().m_resources.getAtlas(name);
    }

    public static ModelInstance getModelInstance(String name) {
        return get().m_resources.getModelInstance(name);
    }

    public static ParticleEffect getParticle(String name) {
        return get().m_resources.getParticle(name);
    }

    public static ParticleEffect getParticleDefault(String name) {
        return get().m_resources.getParticleDefault(name);
    }

    /**
     * Empty map owned by the instance. getGeometries hands out this live map, so entries added by
     * callers are shared by all of them and are lost when dispose() drops the instance.
     */
    private final Map<Const.ObjType, ArrayList<Vector3>> m_mapGeometries = new HashMap<Const.ObjType, ArrayList<Vector3>>();

    public static Map<Const.ObjType, ArrayList<Vector3>> getGeometries() {
        return get().m_mapGeometries;
    }

    public static SoundHelper.MusicId getDefaultMusic() {
        return get().m_resources.getDefaultMusic();
    }

    public static int getDefaultRes() {
        return get().m_resources.getDefaultRes();
    }

    /**
     * Returns whichever analytics callback is current: the default built in the constructor, or
     * one passed to setAnalyticsCallback.
     */
    public static Menu.AnalyticsCallback getA() {
        return get().m_analyticsCallback;
    }

    /**
     * Set by createGame and createMenu; both stay null until those factories run on this instance.
     */
    private GameMenu m_gameMenu;
    private Game m_game;

    /**
     * The app, ads and billing callbacks stay null until their setters run. The analytics one
     * starts as the constructor's default.
     */
    private Menu.AppCallback m_appCallback;
    protected Menu.AnalyticsCallback m_analyticsCallback;
    private Menu.AdsCallback m_adsCallback;
    private Menu.BillingCallback m_billingCallback;

    /**
     * Listeners kept in m_arrChangeLevelCallback; callers add themselves to the list that
     * getChangeLevelCallback returns.
     */
    public interface ChangeLevelCallback {
        public void changeLevel();
    }

    /**
     * Returns the live list, not a copy, so adding to or removing from it changes the registered
     * listeners directly.
     */
    public static ArrayList<ChangeLevelCallback> getChangeLevelCallback() {
        return get().m_arrChangeLevelCallback;
    }

    private final ArrayList<ChangeLevelCallback> m_arrChangeLevelCallback = new ArrayList<ChangeLevelCallback>();

    /**
     * Runs once per instance. It configures logging and installs a default analytics callback, so
     * getA() never returns null until setAnalyticsCallback(null) is called.
     */
    private Customization() {
        // Skips the exclusions when no Logger exists yet. The tags are then not excluded for this
        // instance, since the constructor does not run again.
        if (Logger.get() != null) {
            Logger.get().addExcludeTag("Menu");
            Logger.get().addExcludeTag("GameMenu");
            Logger.get().addExcludeTag("Game");
            Logger.get().addExcludeTag("ScreenGame");
            Logger.get().addExcludeTag("Main");
        }

        // Default analytics handler used until setAnalyticsCallback replaces it. Its event methods
        // have empty bodies, and only the three getters return values.
        m_analyticsCallback = new Menu.AnalyticsCallback() {
            @Override
            public void fbRewardFinish(String id, boolean success) {

            }

            @Override
            public void fbRewardError(String id, String message) {

            }

            @Override
            public void fbInterstitialFinish() {

            }

            @Override
            public void fbInterstitialError(String id, String message) {

            }

            @Override
            public void fbTutorial(int step, String description) {

            }

            @Override
            public void fbLevelScore(long score, long time) {

            }

            @Override
            public void fbLevelStart(long level) {

            }

            @Override
            public void fbEvent(String eventId) {

            }

            @Override
            public void fbEventOneShot(String eventId) {

            }

            @Override
            public void fbEventOneShot(String eventId, long minDelta) {

            }

            @Override
            public void fbContent(String contentType) {

            }

            @Override
            public void fbPurchase(double price, String currency, String itemName, String itemId, String itemType) {

            }

            @Override
            public void fbEarnVC(int count) {

            }

            @Override
            public void fbSpendVC(String item, int count) {

            }

            @Override
            public void fbAdRevenue(double revenue, String currency, String network, String id, String type) {

            }

            @Override
            public void fbWriteLog(String name) {

            }

            @Override
            public void fbProgress(String text) {

            }

            @Override
            public void fbSub(String id, String data) {

            }

            // Fixed values returned by the default handler; a replacement handler supplies its
            // own.
            @Override
            public int getVariant() {
                return 3;
            }

            @Override
            public String getVariantStr() {
                return "s10r1p30";
            }

            @Override
            public int getTime() {
                return 0;
            }

            @Override
            public void fbUniquePurchase() {

            }

            @Override
            public void fbOffer(String eventId, Menu.AnalyticsCallback.OfferStatus status,
                    Menu.AnalyticsCallback.OfferType type, String offerId) {

            }
        };
    }

    /**
     * Must run after get() and before any resource accessor or loadRes. It creates the Resources
     * object that those methods call through, and it replaces any earlier one.
     */
    public void init() {
        // One descriptor per IdRes constant. RGame lists shared atlases and passes null for
        // textures, while each level adds its own atlases and water textures.
        Resources.ResDescr[] resGame = new Resources.ResDescr[]{
                new Resources.ResDescr(IdRes.RGame, new String[]{
                        "atlas/static_menu.atlas",
                        "atlas/static_game.atlas",
                        "atlas/player.atlas",
                        "atlas/static_ui.atlas",
                        "atlas/static_reward.atlas",
                }, null),
                new Resources.ResDescr(IdRes.RLevel_0, new String[]{
                        "atlas/static_game_lv0.atlas",
                        "atlas/static_bg_lv0.atlas",
                }, new String[]{
                        "textures/water_lv0.png",
                        "textures/water_bg_lv0.png"
                }),

                new Resources.ResDescr(IdRes.RLevel_1, new String[]{
                        "atlas/static_game_lv1.atlas",
                        "atlas/static_bg_lv1.atlas",
                }, new String[]{
                        "textures/water_lv1.png"
                }),

                new Resources.ResDescr(IdRes.RLevel_2, new String[]{
                        "atlas/static_game_lv2.atlas",
                        "atlas/static_bg_lv2.atlas",
                }, new String[]{
                        "textures/water_lv2.png",
                        "textures/water_part2_lv2.png"
                })
        };

        // Particle effect files handed to Resources with the descriptors; the static getParticle
        // and getParticleDefault accessors then forward effect names to Resources.
        String[] fileParticles = new String[]{"particles/bonfire.pfx",
                "particles/particle_wood.pfx",
                "particles/particle_tap0.pfx",
                "particles/dust0.pfx",
                "particles/color_flash.pfx",
                "particles/particle_ore.pfx",
                "particles/particle_smoke.pfx",
                "particles/particle_tap1.pfx",
                "particles/dust1.pfx",
                "particles/particle_tap2.pfx",
                "particles/dust2.pfx"
        };

        // The first constructor argument is null; the descriptors and particle list are the only
        // data this class supplies.
        m_resources = new Resources(null, resGame, fileParticles);
    }

    public enum IdRes {
        RGame,
        RLevel_0,
        RLevel_1,
        RLevel_2,
    }

    /**
     * Sets the default atlas, an index and the background music before loading, so the chosen
     * defaults are in place when Resources.loadRes runs. Example: RLevel_2 selects
     * "static_game_lv2", index 2 and BgMusic_1.
     */
    public void loadRes(IdRes id) {
        switch (id) {
            case RLevel_0:
                m_resources.setDefaultAtlas("static_game_lv0", 0, SoundHelper.MusicId.BgMusic_0);
                break;
            case RLevel_1:
                m_resources.setDefaultAtlas("static_game_lv1", 1, SoundHelper.MusicId.BgMusic_1);
                break;
            case RLevel_2:
                m_resources.setDefaultAtlas("static_game_lv2", 2, SoundHelper.MusicId.BgMusic_1);
                break;
            // RGame has no case of its own, so it takes the level-0 defaults: "static_game_lv0",
            // index 0 and BgMusic_0.
            default:
                m_resources.setDefaultAtlas("static_game_lv0", 0, SoundHelper.MusicId.BgMusic_0);
                break;
        }

        // Runs after setDefaultAtlas on every path, including the default branch.
        m_resources.loadRes(id);
    }

    public void releaseRes(IdRes id) {
        m_resources.releaseRes(id);
    }


    /**
     * Passes the result of Resources.waitForLoading straight through; like every method here, it
     * needs init() to have run.
     */
    public boolean waitForLoading() {
        return m_resources.waitForLoading();
    }

    public void finishLoading() {
        m_resources.finishLoading();
    }

    public GameMenu getGameMenu() {
        return m_gameMenu;
    }

    public void setGameMenu(GameMenu menu) {
        m_gameMenu = menu;
    }

    public Game getGame() {
        return m_game;
    }

    public void setGame(Game game) {
        m_game = game;
    }

    /**
     * Registers the new game on the singleton before returning it, so getGame() returns it
     * afterwards; each call replaces the previous game.
     */
    public static GameAbstract createGame(InputMultiplexer multiplexer) {
        Game game = new Game(multiplexer);
        Customization.get().setGame(game);
        return game;
    }

    /**
     * Builds the menu, gives it the callbacks stored on the singleton at this moment, and records
     * it as the current menu.
     */
    public static Menu createMenu(InputMultiplexer multiplexer) {
        GameMenu gameMenu = new GameMenu(multiplexer);

        // Hands over the current values only. Callbacks set after createMenu do not reach this
        // menu, and any callback not yet set is passed as null.
        gameMenu.setAppCallback(Customization.get().m_appCallback);
        gameMenu.setAnalyticsCallback(Customization.get().m_analyticsCallback);
        gameMenu.setAdsCallback(Customization.get().m_adsCallback);
        gameMenu.setBillingCallback(Customization.get().m_billingCallback);

        Customization.get().setGameMenu(gameMenu);
        return gameMenu;
    }

    public void setAppCallback(Menu.AppCallback callback) {
        m_appCallback = callback;
    }

    public void setAnalyticsCallback(Menu.AnalyticsCallback callback) {
        m_analyticsCallback = callback;
    }

    public void setAdsCallback(Menu.AdsCallback callback) {
        m_adsCallback = callback;
    }

    public void setBillingCallback(Menu.BillingCallback callback) {
        m_billingCallback = callback;
    }



    /**
     * Releases resources if init() ran, then drops the singleton. Later static calls get a new
     * instance whose resources stay null until init() runs again.
     */
    public void dispose() {
        if (m_resources != null) {
            m_resources.dispose();
        }
        // Also discards the geometry map, change-level listeners, callbacks and version code held
        // by this instance.
        instance = null;
    }

    /**
     * Java runs field initializers before the constructor body, so placing this field last still
     * gives 0 before any setter runs.
     */
    private int m_versionCode = 0;
}
