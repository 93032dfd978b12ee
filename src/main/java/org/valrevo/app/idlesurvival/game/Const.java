/*
 * Holds the idle-survival game's tuning values, save-key prefixes, character id ranges, shared UI
 * colours, and the balance tables that vary with Customization.getDefaultRes(). Resource sets 1
 * and 2 share one set of build dependencies and stat arrays, and any other value gets a shorter
 * default set. Camera states are a base table with per-set overrides laid on top. The static
 * balance arrays stay null until reset() fills them, and CameraStates stays null until
 * reinitCameraStates() runs, so both must run before those fields are read and again after the set
 * changes. A character registry (one UnitInfo per id, grouped by Units into lists) is built once
 * at class initialisation, and the level helpers read and write saved game states through
 * RemoteSettings.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;

public class Const {
	/**
	 * Prefix for per-slot save keys: getLevelIndex, addCharactersToLevel and
	 * getCharactersFromLevel append the slot number, so slot 2 is stored under
	 * GameStatesStorage_v1_2.
	 */
	public static final String KEY_SETTINGS_GAME_STATE = "GameStatesStorage_v1_";
	public static final String KEY_TICKET_COUNT = "KeyTicketCount";
	public static final String KEY_TICKET_LAST_DAY = "KeyTicketLastDay";
	public static final String KEY_UNLIM_OFF_REVENUE = "KeyUnlimitedOfflineRevenue";

	/**
	 * Inclusive id bounds read by the Units constructor loops. The ranges are not contiguous
	 * (common 1–13, epic 15–16, legendary 25, rare 35–36, shop 50–53), and equal start and end, as
	 * for the legendary range, register exactly one id.
	 */
	private static final int CHARACTER_COMMON_END = 13;
	private static final int CHARACTER_RARE_END = 36;
	private static final int CHARACTER_RARE_START = 35;
	private static final int CHARACTER_EPIC_END = 16;
	private static final int CHARACTER_EPIC_START = 15;
	private static final int CHARACTER_LEG_END = 25;
	private static final int CHARACTER_LEG_START = 25;
	private static final int CHARACTER_SHOP_END = 53;
	public static final int CHARACTER_COMMON_START = 1;
	public static final int CHARACTER_SHOP_START = 50;

	/**
	 * Ids registered one by one in Units rather than through a range. Each must have a case in the
	 * UnitInfo constructor, or building the registry throws during class initialisation.
	 */
	public static final int CHARACTER_SIGN = 30;
    public static final int CHARACTER_REWARD = 31;

	/**
	 * The unique ids 90–96 are also registered singly. Only 90 and 92–95 count as purchased
	 * characters, and 96 is left out of the Characters list.
	 */
	public static final int CHARACTER_UNIQUE = 90;
	public static final int CHARACTER_UNIQUE_RW_STACK = 91;
	public static final int CHARACTER_UNIQUE_RW_STACK1 = 96;
	public static final int CHARACTER_UNIQUE_PREMIUM = 92;
	public static final int CHARACTER_UNIQUE_DETAILS = 93;
	public static final int CHARACTER_UNIQUE_DETAILS1 = 94;
	public static final int CHARACTER_UNIQUE_STARTER1 = 95;
	/**
	 * getLevelIndex loops from 0 up to and including this value, so it checks four save slots (0
	 * to 3).
	 */
	public static final int LevelCount = 3;

	/**
	 * Overrides for resource set 1. A null slot keeps the base entry when reinitCameraStates
	 * overlays this array. This array and the set-2 one each have 13 slots.
	 */
	private static final Camera.CameraState[] CameraStatesOrig_1 = new Camera.CameraState[] { null, null, new Camera.CameraState(84.f, new Vector2(0, 50)), new Camera.CameraState(91.f, new Vector2(0, 50)), new Camera.CameraState(97.f, new Vector2(0, 49)), new Camera.CameraState(102.f, new Vector2(0, 46.5f)), null, null, null, null, null, null, new Camera.CameraState(55.f, new Vector2(-0.5f, 30)) };
	private static final Camera.CameraState[] CameraStatesOrig_2 = new Camera.CameraState[] { null, new Camera.CameraState(68.0f, new Vector2(0, 60f)), new Camera.CameraState(89f, new Vector2(0, 51f)), new Camera.CameraState(99f, new Vector2(0, 48)), new Camera.CameraState(103f, new Vector2(0, 46.5f)), new Camera.CameraState(107f, new Vector2(0, 45f)), new Camera.CameraState(112.0f, new Vector2(0, 42.5f)), null, null, null, null, null, new Camera.CameraState(57f, new Vector2(-0.15f, 46)) };
	/**
	 * Base camera table with 15 entries. It is used unchanged for any set other than 1 or 2, and
	 * its length fixes the length of CameraStates, so slots 13 and 14 always come from here.
	 */
	private static final Camera.CameraState[] CameraStatesOrig_0 = new Camera.CameraState[] { new Camera.CameraState(30, new Vector2(0, 50)), new Camera.CameraState(62.0f, new Vector2(0, 50)), new Camera.CameraState(76.6f, new Vector2(0, 50)), new Camera.CameraState(81.2f, new Vector2(0, 50)),
			new Camera.CameraState(87.8f, new Vector2(0, 50)),
			new Camera.CameraState(95f, new Vector2(0, 50)),
			new Camera.CameraState(107f, new Vector2(0, 46.5f)),
			new Camera.CameraState(117f, new Vector2(0, 41.5f)),
			new Camera.CameraState(125f, new Vector2(0, 37.5f)),
			new Camera.CameraState(130f, new Vector2(0, 35)),
			new Camera.CameraState(135f, new Vector2(0, 32.5f)),
			new Camera.CameraState(140f, new Vector2(0, 30)),
			new Camera.CameraState(55.f, new Vector2(2, 50)),
			new Camera.CameraState(300.f, new Vector2(0, 0)),
			new Camera.CameraState(500.f, new Vector2(0, 0)), };


	/**
	 * Each colour is a single shared mutable libGDX Color, so a mutating call such as mul on one
	 * of these changes it everywhere it is used.
	 */
	public final static Color textColor = Color.valueOf("#4C3F35");
	public final static Color textTitleColor = Color.valueOf("#F1E1BB");
	public final static Color textColorRed = Color.valueOf("#D24F49");
	public final static Color textColorRedLight = Color.valueOf("#CC0000");

	public final static Color textYellowColor = Color.valueOf("#F2E38B");
	public final static Color bgProgressColor1 = Color.valueOf("#6FD14A");
	public final static Color bgProgressColor2 = Color.valueOf("#D49F37");

	/**
	 * Text colours for the four CharacterType rarity grades.
	 */
	public final static Color textColorLegend = Color.valueOf("#F6DB56");
	public final static Color textColorEpic = Color.valueOf("#9D5AC3");
	public final static Color textColorRare = Color.valueOf("#5D5AC3");
	public final static Color textColorCommon = Color.valueOf("#DDDED9");

	/**
	 * Balance arrays with no initial value: they are null until reset() assigns arrays for the
	 * active resource set. reset replaces the arrays rather than filling them in place, so a
	 * reference kept from before a reset still holds the old numbers.
	 */
	public static int[] WoodStorageCapacity;
	public static int[] OreStorageCapacity;
	public static int[] GoldStorageCapacity;
	public static int[] FoodStorageCapacity;

	public static int[] AxeBlowForWood;
	public static int[] PickaxeBlowForGold;
	public static int[] FishingRodForFood;
	public static int[] PickaxeBlowForOre;

	public static int[] BackpackWoodCount;
	public static int[] BackpackGoldCount;
	public static int[] BackpackFoodCount;
	public static int[] BackpackOreCount;

	public static int[] FarmCountFood;
	public static float[] SmelterSpeedProduct;
	public static float[] ForgeSpeedProduct;
	public static float[] KitchenSpeedProduct;
	public static int[] GetWoodForTree;

	public static int[] AbilityFoodByLevel;

	public static final float TexGroundSizeRate = 1.4f;
	public static final float TexPlayerSizeRate = 0.66f;

	/**
	 * Working camera table. It is rebuilt by reinitCameraStates as a copy of the base table with
	 * the set's overrides applied, and it is null until that method first runs.
	 */
	public static Camera.CameraState[] CameraStates;

	/**
	 * These tuning values are static and non-final, so a write from anywhere at run time changes
	 * them for all code that reads them later.
	 */
	public static float TreeCooldown = 45;
	public static float BushCooldown = 15;
	public static int TreeCountWood = 5;
	public static int BushCountFood = 5;

	public static float FarmCooldown = 60;

	public static float FullCapacityRate = 0.2f;

	public static float AbilityAddSpeedMax = 0.8f;
	public static float SpeedBuild = 15.f;

	public static float SpeedBuildResourceRate = 2f;

	public static float SpeedUpWorkerSpeed = 1.9f;
	public static float SpeedUpWorkerTimePush = 2.5f;
	public static float SpeedUpWorkerTimeReward = 300f;
	public static float SpeedUpWorkerTimeFree = 30f;
	public static float InviteWorkerTimeReward = 240f;
	public static float Invite5WorkerTimeReward = 90f;
	public static float FastProductionTimeReward = 300f;
	public static float X3CapacityTimeReward = 240f;
	/**
	 * A float holding 3; unlike most values here it is written without a decimal point.
	 */
	public static float RateExtendStorageCapacity = 3;

	public static float PlaneCooldown = 120f;
	public static float CowCooldown = 110f;

	/**
	 * The offline-revenue bounds are 60 and 3600.
	 */
	public static int OfflineRevenueMinTime = 60;
	public static int OfflineRevenueMaxTime = 3600;

	public static float SpeedUpDistance = 7;
	public static boolean BuildProgressLock = true;

	/**
	 * Written as 60 * 60, which is 3600.
	 */
	public static int NoAdsOfferTimeInterval = 60 * 60;

	/**
	 * Airdrop counts; the plane and cow bounds are each a minimum of 30 and a maximum of 100.
	 */
	public static int AirdropPaidResCount = 200;
    public static int AirdropPlaneMax = 100;
    public static int AirdropPlaneMin = 30;
    public static int AirdropCowMax = 100;
    public static int AirdropCowMin = 30;
    public static int AirdropRewardResCount = 25;
	public static int AirdropFreeResCount = 10;
	/**
	 * Evaluates to 240; the reward reload below is 12 * 60 = 720.
	 */
	public static int AirdropFreeReloading = 4 * 60;
	public static int AirdropRewardReloading = 12 * 60;
    public static int AirdropRewardCount = 3;

	// Offers
	public static int StarterPackOfferTime = 48;
	/**
	 * The UnitInfo constructor reads this as tapSkill for id 90, and StarterPack1OfferTap (20) for
	 * id 95. This works because units, declared further down, is initialised after these fields in
	 * textual order; if units were declared above them, both would read 0.
	 */
	public static int StarterPackOfferTap = 10;
	public static int StarterPack1OfferTap = 20;
	/**
	 * 60 * 60 = 3600, the same as the metal, build, double-production and extra-slot offer
	 * intervals below.
	 */
	public static int StarterPackOfferTimeInterval = 60 * 60;
	public static int PremiumPackOfferProductionAll = 10;
	public static int PremiumPackOfferProductionFish = 20;
	public static int PremiumPackOfferResourceNow = 1500;
	public static int PremiumPackOfferResourceFoodNow = 500;
	public static int PremiumPackOfferResourceEveryDay = 500;
	public static int PremiumPackOfferResourceFoodEveryDay = 200;
    /**
     * 45 * 60 = 2700, shorter than the 3600 used by the other offers.
     */
    public static int PremiumPackOfferTimeInterval = 45 * 60;
	public static int PremiumPackOfferTime = 48;
	public static int MetalOfferTime = 24;
	public static int MetalOfferTimeInterval = 60 * 60;
	/**
	 * Airdrop count bundled with the metal offer; the starter packs use StarterPackOfferAirdrop
	 * (10) and StarterPack1OfferAirdrop (50).
	 */
	public static int MetalOfferOfferAirdrop = 3;
	public static int BuildOfferTimeInterval = 60 * 60;
    public static int BuildOfferTime = 24;
	public static int X2ProductionOfferTime = 24;
	public static int X2ProductionOfferTimeInterval = 60 * 60;
	public static int X2ProductionOfferResourceNow = 500;
	public static int X2ProductionOfferResourceFoodNow = 200;
	public static int ExtraSlotOfferTime = 16;
	public static int ExtraSlotOfferTimeInterval = 60 * 60;
	public static int ExtraSlotOfferResourceNow = 500;
	public static int ExtraSlotOfferResourceFoodNow = 200;

	public static int PassiveIncomeOfferResourceNow = 500;
	public static int PassiveIncomeOfferResourceFoodNow = 200;


	// Video
	public static int RvNoAdsOfferTimeInterval = 15 * 60;
	public static int StarterPackOfferAirdrop = 10;
    public static int StarterPack1OfferAirdrop = 50;

	// Animation
	public static float RewardButtonVisibleTime = 30f - 7f;
	/**
	 * RewardButtonVisibleTime above evaluates to 23. This one is 13 and the next is 20, so the
	 * minimum stays below the maximum.
	 */
	public static float RewardButtonShowTimeMin = 30f - 17f;
	public static float RewardButtonShowTimeMax = 30f - 10f;

	// Airdrop
	public static int StackFoodSmallCount = 30;
	/**
	 * Stack sizes 30, 50 and 100 for the small food stack, wood and food.
	 */
	public static int StackWoodResCount = 50;
	public static int StackFoodResCount = 100;

	// Map
	public static float WorldWidth = 100;
	/**
	 * The world is 100 by 100 in the same units as the camera positions.
	 */
	public static float WorldHeight = 100;

	/**
	 * Only 19 of these constants (the buildings and tools from Axe to CartFinal, plus Kitchen) are
	 * handled by objToStr, objToDescr and objToIcon. Those methods throw for every other constant,
	 * such as Worker or Tree.
	 */
	public enum ObjType {
		None, Worker, Tree, Cart, Cart_part1, Cart_part2, Cactus,
		Stone, Bones, Mine, Target, Bonfire, Wood, Gold, Food,
		Axe, WoodStorage, Workbench, Tower, Pickaxe, House, Backpack, GoldStorage, FisingRod, Gun, SharpAxe, OrePickaxe, OreStorage, Farm, Smelter, Forge, RadioAnntena, CartFinal,
        Reserve, FishingPlace, Bush, GoldPlace, Plane, AirdropWood, AirdropGold, AirdropFood, Cow, TargetPlace, Ore, AirdropOre, OrePlace, Metal,
		BuildingOffer, UniqueBuilding, Kitchen, AnimationObject, Bridge

	}

	public enum AbilityType {
		MoveSpeed, WoodMiningSpeed, GoldMiningSpeed, CraftingSpeed, FishingSpeed, OreMiningSpeed, MetalSpeed
	}

	public enum OfferType {
		StarterPack, StarterPack1, PremiumPack, MetalOffer, MetalOffer1, NoAdsForced, BuildOffer, BuildOffer1, X2ProductionOffer, X2ProductionOffer1, ExtraSlotOffer, PassiveIncomeOffer, RvPlane, RvCow, RvX2Speed, RvExtraWorker, RvInvite, RvSkill, RvAirdrop, RvRoulette, Rv5Invite, RvFastProduction, RvFastBuild, RvCapacityStorage, RvFullStorage
	}

	/**
	 * Three-way result; Busy is distinct from NotShow.
	 */
	public enum ShowResult {
		NotShow, Show, Busy
	}

	public enum CharacterType {
		Opened, Common, Rare, Epic, Legends
	}

	/**
	 * Selects the list that Units.getVariantList returns; All shares the default branch.
	 */
	public enum CharacterPlace {
		All, RouletteAll, RouletteCommon, RouletteRare, RouletteEpic, RouletteLegen, Shop, Characters, PurchasedCharacters
	}

	public enum ShopType {
		AdsForced, AdsAll, StarterPack, StarterPack1, PremiumPackWeek, PremiumPackMonth, MetalOffer, MetalOffer1, BuildOffer, BuildOffer1, X2ProductionOffer, X2ProductionOffer1, ExtraSlotOffer, PassiveIncomeOffer, RvPlane, RvExtraWorker, RvCow, RvX2Speed, RvInvite, RvSkill, RvAirdrop, RvRoulette, Rv5Invite, RvFastProduction, RvFastBuild, RvCapacityStorage, RvFullStorage,
		Character_1, Character_2, Character_3, Character_4,
		Airdrop_free, Airdrop_ad, Airdrop_1, Airdrop_5, Airdrop_12, Airdrop_30, Airdrop_75, Airdrop_200,
	}

	/**
	 * The final modifier fixes only the reference, so a set() on this Vector2 changes it for all
	 * readers. addCharactersToLevel uses the same 1.1 and 1.51 values but builds its own Vector2.
	 */
	public static final Vector2 WorkerFarPow = new Vector2(1.1f, 1.51f);

	// Lock
    public static void initLock(java.util.Map<ObjType, WindowCraftBuild.Dependence[]> map){
	    // The map is cleared first because the two branches fill different keys: the default set
	    // has no Kitchen entry. Without the clear, a Kitchen table from set 1 or 2 would survive a
	    // switch to another set.
	    map.clear();
		// Sets 1 and 2 share the longer tables. Every other value takes the default branch, which
		// fills 17 types, against 18 here.
		switch (Customization.getDefaultRes()) {
			case 1:
			case 2: {
				// Each value is an array of Dependence built with one of several constructor
				// shapes: two or three numbers, then optionally one or two pairs of a prerequisite
				// ObjType and a number. Array length varies by type: 10 for Axe, 7 for SharpAxe, 5
				// for Kitchen, 1 for CartFinal.
				map.put(ObjType.Axe, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(4, 3),//занчення-ресурс
						new WindowCraftBuild.Dependence(8, 6, ObjType.GoldStorage, 1),//занчення-ресурс-об'єкт-рівень
						new WindowCraftBuild.Dependence(14, 10, ObjType.Workbench, 2),
						new WindowCraftBuild.Dependence(24, 18),
						new WindowCraftBuild.Dependence(40, 31, ObjType.Workbench, 3),
						new WindowCraftBuild.Dependence(69, 52, 254, ObjType.Workbench, 4, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(118, 90, 381, ObjType.Workbench, 5),
						new WindowCraftBuild.Dependence(201, 153, 572, ObjType.Workbench, 6),
						new WindowCraftBuild.Dependence(343, 261, 859, ObjType.Workbench, 7),
						new WindowCraftBuild.Dependence(583, 445, 1288, ObjType.Workbench, 9),

				});
				map.put(ObjType.WoodStorage, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(4, 4, ObjType.Axe, 1),
						new WindowCraftBuild.Dependence(42, 42, ObjType.GoldStorage, 1),
						new WindowCraftBuild.Dependence(72, 72, ObjType.Axe, 2),
						new WindowCraftBuild.Dependence(120, 120),
						new WindowCraftBuild.Dependence(204, 204, ObjType.Axe, 3),
						new WindowCraftBuild.Dependence(348, 348, 1272, ObjType.Tower, 5, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(594, 594, 1908),
						new WindowCraftBuild.Dependence(1008, 1008, 2862, ObjType.Tower, 8),
						new WindowCraftBuild.Dependence(1716, 1716, 4296, ObjType.House, 8),
						new WindowCraftBuild.Dependence(2916, 2916, 6444, ObjType.Workbench, 10),
				});
				map.put(ObjType.Workbench, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(6, 4, ObjType.WoodStorage, 1),
						new WindowCraftBuild.Dependence(10, 8, ObjType.GoldStorage, 1),
						new WindowCraftBuild.Dependence(18, 14, ObjType.WoodStorage, 2),
						new WindowCraftBuild.Dependence(31, 24, ObjType.GoldStorage, 2),
						new WindowCraftBuild.Dependence(52, 40, ObjType.GoldStorage, 4),
						new WindowCraftBuild.Dependence(90, 69, 276, ObjType.Tower, 5, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(153, 118, 414),
						new WindowCraftBuild.Dependence(261, 201, 621, ObjType.Backpack, 7),
						new WindowCraftBuild.Dependence(445, 343, 932, ObjType.Farm, 7),
						new WindowCraftBuild.Dependence(757, 583, 1399, ObjType.Tower, 9),
				});
				map.put(ObjType.Tower, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(4, 4, ObjType.Workbench, 1),
						new WindowCraftBuild.Dependence(14, 8, ObjType.GoldStorage, 1),
						new WindowCraftBuild.Dependence(43, 14, ObjType.WoodStorage, 2, ObjType.Workbench, 2),
						new WindowCraftBuild.Dependence(127, 24, ObjType.GoldStorage, 2, ObjType.Backpack, 1),
						new WindowCraftBuild.Dependence(381, 40, ObjType.SharpAxe, 2),
						new WindowCraftBuild.Dependence(796, 69, ObjType.House, 4),
						new WindowCraftBuild.Dependence(2047, 118, ObjType.Workbench, 4),
						new WindowCraftBuild.Dependence(3741, 201, 2834, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(8823, 343, 6103, ObjType.Smelter, 8),
						new WindowCraftBuild.Dependence(31270, 583, 18309, ObjType.FisingRod, 10),
				});
				map.put(ObjType.Pickaxe, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(18, 9, ObjType.Tower, 1),
						new WindowCraftBuild.Dependence(31, 18, ObjType.Workbench, 2),
						new WindowCraftBuild.Dependence(52, 31),
						new WindowCraftBuild.Dependence(90, 52, ObjType.Workbench, 3),
						new WindowCraftBuild.Dependence(153, 90, ObjType.Workbench, 4),
						new WindowCraftBuild.Dependence(261, 153, 398, ObjType.Workbench, 5, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(445, 261, 597, ObjType.Workbench, 6, ObjType.Farm, 5),
						new WindowCraftBuild.Dependence(757, 445, 896, ObjType.Workbench, 7),
						new WindowCraftBuild.Dependence(1287, 757, 1345, ObjType.Workbench, 9),
						new WindowCraftBuild.Dependence(2188, 1289, 2018),
				});

				// The third number is present only from the sixth entry onward here, as in most of
				// the longer tables.
				map.put(ObjType.GoldStorage, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(43, 57, ObjType.Pickaxe, 1),
						new WindowCraftBuild.Dependence(73, 98, ObjType.Axe, 2, ObjType.Tower, 2),
						new WindowCraftBuild.Dependence(124, 166),
						new WindowCraftBuild.Dependence(212, 283, ObjType.SharpAxe, 2),
						new WindowCraftBuild.Dependence(361, 481, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(921, 1227, 923, ObjType.Smelter, 2),
						new WindowCraftBuild.Dependence(1566, 2086, 1386, ObjType.OrePickaxe, 5),
						new WindowCraftBuild.Dependence(2662, 3546, 2079, ObjType.SharpAxe, 4),
						new WindowCraftBuild.Dependence(4525, 6028, 3119),
						new WindowCraftBuild.Dependence(7693, 10247, 4680),
				});

				// Kitchen is registered only in this branch, so after the default branch the map
				// has no Kitchen key.
				map.put(ObjType.Kitchen, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(25, 21, ObjType.GoldStorage, 1, ObjType.Tower, 2),
						new WindowCraftBuild.Dependence(103, 155, ObjType.Workbench, 3),
						new WindowCraftBuild.Dependence(202, 378, 158, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(312, 728, 358),
						new WindowCraftBuild.Dependence(1102, 1378, 851, ObjType.Workbench, 5),
				});

				map.put(ObjType.House, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(18, 14, ObjType.Kitchen, 1),
						new WindowCraftBuild.Dependence(31, 24, ObjType.Backpack, 2),
						new WindowCraftBuild.Dependence(52, 40),
						new WindowCraftBuild.Dependence(90, 69, ObjType.Kitchen, 2, ObjType.Backpack, 3),
						new WindowCraftBuild.Dependence(153, 118, ObjType.Kitchen, 3, ObjType.Backpack, 5),
						new WindowCraftBuild.Dependence(784, 604, 1400, ObjType.Farm, 4),
						new WindowCraftBuild.Dependence(1335, 1029, 2102, ObjType.Farm, 6),
						new WindowCraftBuild.Dependence(2271, 1749, 3153, ObjType.Kitchen, 4, ObjType.FisingRod, 8),
						new WindowCraftBuild.Dependence(3862, 2973, 4730, ObjType.FisingRod, 9),
						new WindowCraftBuild.Dependence(6566, 5054, 7095, ObjType.Kitchen, 5),
				});

				map.put(ObjType.Backpack, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(18, 25, ObjType.House, 1),
						new WindowCraftBuild.Dependence(31, 43, ObjType.Axe, 2),
						new WindowCraftBuild.Dependence(52, 73, ObjType.Axe, 3),
						new WindowCraftBuild.Dependence(90, 124, ObjType.Axe, 4),
						new WindowCraftBuild.Dependence(153, 212, ObjType.Pickaxe, 5),
						new WindowCraftBuild.Dependence(261, 361, 517, ObjType.Farm, 2),
						new WindowCraftBuild.Dependence(445, 614, 776, ObjType.Farm, 3),
						new WindowCraftBuild.Dependence(757, 1044, 1165, ObjType.Pickaxe, 8),
						new WindowCraftBuild.Dependence(1287, 1776, 1748, ObjType.OrePickaxe, 3),
						new WindowCraftBuild.Dependence(2188, 3016, 2623, ObjType.SharpAxe, 5),
				});

				map.put(ObjType.FisingRod, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(49, 16, ObjType.Backpack, 1, ObjType.Tower, 2),
						new WindowCraftBuild.Dependence(55, 19, ObjType.Workbench, 2),
						new WindowCraftBuild.Dependence(71, 24, ObjType.Workbench, 3),
						new WindowCraftBuild.Dependence(121, 42, ObjType.Workbench, 4),
						new WindowCraftBuild.Dependence(205, 71, ObjType.Workbench, 5, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(349, 121, 274, ObjType.Workbench, 6),
						new WindowCraftBuild.Dependence(594, 205, 412, ObjType.Workbench, 7, ObjType.Farm, 2),
						new WindowCraftBuild.Dependence(1011, 349, 618, ObjType.Workbench, 8),
						new WindowCraftBuild.Dependence(1719, 594, 928, ObjType.Workbench, 9),
						new WindowCraftBuild.Dependence(2922, 1011, 1392, ObjType.Workbench, 10),
				});
				map.put(ObjType.SharpAxe, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(72, 86, ObjType.FisingRod, 1),
						new WindowCraftBuild.Dependence(122, 146, ObjType.Workbench, 3),
						new WindowCraftBuild.Dependence(207, 248, ObjType.Workbench, 5, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(352, 422, ObjType.Workbench, 7, ObjType.Smelter, 2),
						new WindowCraftBuild.Dependence(600, 717, 802, ObjType.Workbench, 8),
						new WindowCraftBuild.Dependence(1020, 1220, 1204, ObjType.Workbench, 9),
						new WindowCraftBuild.Dependence(2601, 3112, 2710, ObjType.Workbench, 10),
				});
				map.put(ObjType.OrePickaxe, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(38, 75, ObjType.SharpAxe, 1, ObjType.Workbench, 5),
						new WindowCraftBuild.Dependence(64, 128, ObjType.Workbench, 6),
						new WindowCraftBuild.Dependence(110, 218, ObjType.Workbench, 7, ObjType.Forge, 2),
						new WindowCraftBuild.Dependence(187, 370, ObjType.Workbench, 8),
						new WindowCraftBuild.Dependence(318, 630, 933, ObjType.Workbench, 9),
				});
				map.put(ObjType.Farm, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(114, 75, ObjType.OrePickaxe, 1, ObjType.Tower, 5),
						new WindowCraftBuild.Dependence(194, 128, 189, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(330, 218, 284, ObjType.OrePickaxe, 2),
						new WindowCraftBuild.Dependence(561, 370, 427, ObjType.Forge, 2),
						new WindowCraftBuild.Dependence(955, 630, 640),
						new WindowCraftBuild.Dependence(1623, 1071, 961),
						new WindowCraftBuild.Dependence(2760, 1821, 1442, ObjType.Smelter, 3),
						new WindowCraftBuild.Dependence(4692, 3097, 2163, ObjType.Forge, 5),
						new WindowCraftBuild.Dependence(7976, 5265, 3246),
						new WindowCraftBuild.Dependence(13560, 8952, 4869),});
				map.put(ObjType.OreStorage, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(40, 75, ObjType.Farm, 1, ObjType.Tower, 6),
						new WindowCraftBuild.Dependence(69, 128, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(118, 218, ObjType.OrePickaxe, 3),
						new WindowCraftBuild.Dependence(201, 370, ObjType.Farm, 5),
						new WindowCraftBuild.Dependence(343, 630, ObjType.Tower, 7),
						new WindowCraftBuild.Dependence(583, 1071, 1482, ObjType.OrePickaxe, 5),
						new WindowCraftBuild.Dependence(991, 1821, 2223, ObjType.Tower, 8),
						new WindowCraftBuild.Dependence(2527, 4645, 5004, ObjType.Forge, 5),
						new WindowCraftBuild.Dependence(4296, 7898, 7506, ObjType.Smelter, 8),
						new WindowCraftBuild.Dependence(7304, 13428, 11259, ObjType.Smelter, 10),});
				map.put(ObjType.Smelter, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(201, 271, ObjType.OreStorage, 1, ObjType.Tower, 7),
						new WindowCraftBuild.Dependence(343, 460, 189, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(583, 783, 284, ObjType.OrePickaxe, 3),
						new WindowCraftBuild.Dependence(991, 1332, 427, ObjType.OrePickaxe, 4),
						new WindowCraftBuild.Dependence(1684, 2264, 640, ObjType.OrePickaxe, 5),
						new WindowCraftBuild.Dependence(1733, 2324, 680, ObjType.Tower, 8),
						new WindowCraftBuild.Dependence(2434, 3272, 721),
						new WindowCraftBuild.Dependence(4139, 5563, 1081, ObjType.Forge, 8),
						new WindowCraftBuild.Dependence(7036, 9457, 1623),
						new WindowCraftBuild.Dependence(11962, 16077, 2434, ObjType.Tower, 10),});
				map.put(ObjType.Forge, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(237, 391, ObjType.Smelter, 1),
						new WindowCraftBuild.Dependence(404, 664, 505),
						new WindowCraftBuild.Dependence(687, 1130, 758, ObjType.OrePickaxe, 4),
						new WindowCraftBuild.Dependence(1168, 1921, 1137, ObjType.Smelter, 5),
						new WindowCraftBuild.Dependence(1987, 3266, 1706, ObjType.Farm, 7),
						new WindowCraftBuild.Dependence(2289, 3576, 1879),
						new WindowCraftBuild.Dependence(2871, 4719, 1920),
						new WindowCraftBuild.Dependence(4881, 8023, 2880),
						new WindowCraftBuild.Dependence(8298, 13639, 4320, ObjType.Tower, 9),
						new WindowCraftBuild.Dependence(14107, 23186, 6480, ObjType.Tower, 10),});
				map.put(ObjType.RadioAnntena, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(205, 226, 268, ObjType.Forge, 2),
						new WindowCraftBuild.Dependence(715, 678, 904),
						new WindowCraftBuild.Dependence(915, 878, 1504, ObjType.Forge, 4),
						new WindowCraftBuild.Dependence(1315, 1278, 4504, ObjType.Tower, 9),
						new WindowCraftBuild.Dependence(1575, 1540, 7520),
				});
				// A single entry with two prerequisites, RadioAnntena at 3 and Tower at 10. Its
				// first number, 22680, is 2.4 times the default branch's 9450.
				map.put(ObjType.CartFinal, new WindowCraftBuild.Dependence[] {
						new WindowCraftBuild.Dependence(22680, 25200, 30936, ObjType.RadioAnntena, 3, ObjType.Tower, 10),});
				break;
			}

			default: {
				// Default set: most tables have 5 entries here, against 10 for most types in sets
				// 1 and 2, while Tower keeps 10.
				map.put(ObjType.Axe, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(3, 2),
						new WindowCraftBuild.Dependence(5, 3, ObjType.GoldStorage, 1),
						new WindowCraftBuild.Dependence(12, 8, ObjType.Workbench, 2),
						new WindowCraftBuild.Dependence(36, 24),
						new WindowCraftBuild.Dependence(97, 63, ObjType.Workbench, 3),
				});
				map.put(ObjType.WoodStorage, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(4, 3, ObjType.Axe, 1),
						new WindowCraftBuild.Dependence(18, 15, ObjType.GoldStorage, 1),
						new WindowCraftBuild.Dependence(49, 40, ObjType.Axe, 2),
						new WindowCraftBuild.Dependence(147, 121),
						new WindowCraftBuild.Dependence(351, 292, ObjType.Axe, 3),
				});
				map.put(ObjType.Workbench, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(3, 4, ObjType.WoodStorage, 1),
						new WindowCraftBuild.Dependence(6, 4, ObjType.GoldStorage, 1),
						new WindowCraftBuild.Dependence(17, 12, ObjType.WoodStorage, 2),
						new WindowCraftBuild.Dependence(42, 32, ObjType.GoldStorage, 2),
						new WindowCraftBuild.Dependence(127, 97, ObjType.GoldStorage, 4),
				});
				map.put(ObjType.Tower, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(4, 3, ObjType.Workbench, 1),
						new WindowCraftBuild.Dependence(15, 4, ObjType.Backpack, 1),
						new WindowCraftBuild.Dependence(54, 49, ObjType.WoodStorage, 2),
						new WindowCraftBuild.Dependence(159, 147, ObjType.GoldStorage, 2),
						new WindowCraftBuild.Dependence(477, 441, ObjType.SharpAxe, 2),
						new WindowCraftBuild.Dependence(996, 919, ObjType.House, 4),
						new WindowCraftBuild.Dependence(2559, 2362, ObjType.Workbench, 5),
						new WindowCraftBuild.Dependence(4677, 4086, 3543, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(7353, 8172, 5086),
						new WindowCraftBuild.Dependence(10423, 9006, 6103),
				});
				map.put(ObjType.Pickaxe, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(6, 4, ObjType.Tower, 1),
						new WindowCraftBuild.Dependence(20, 12, ObjType.Workbench, 2),
						new WindowCraftBuild.Dependence(61, 36),
						new WindowCraftBuild.Dependence(162, 97, ObjType.Workbench, 3),
						new WindowCraftBuild.Dependence(486, 292),
				});
				map.put(ObjType.GoldStorage, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(7, 5, ObjType.Pickaxe, 1),
						new WindowCraftBuild.Dependence(162, 216, ObjType.Axe, 2, ObjType.Tower, 2),
						new WindowCraftBuild.Dependence(486, 648),
						new WindowCraftBuild.Dependence(1458, 1944),
						new WindowCraftBuild.Dependence(4374, 5832),
				});
				map.put(ObjType.House, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(9, 4, ObjType.GoldStorage, 1),
						new WindowCraftBuild.Dependence(61, 49, ObjType.Backpack, 2),
						new WindowCraftBuild.Dependence(183, 147),
						new WindowCraftBuild.Dependence(547, 438, ObjType.Backpack, 3),
						new WindowCraftBuild.Dependence(1641, 1312, ObjType.Backpack, 5),
				});

				map.put(ObjType.Backpack, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(5, 3, ObjType.House, 1),
						new WindowCraftBuild.Dependence(22, 31),
						new WindowCraftBuild.Dependence(61, 85),
						new WindowCraftBuild.Dependence(182, 255),
						new WindowCraftBuild.Dependence(547, 765),
				});
				map.put(ObjType.FisingRod, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(41, 14, ObjType.Backpack, 1, ObjType.Tower, 2),
						new WindowCraftBuild.Dependence(108, 36, ObjType.Workbench, 2),
						new WindowCraftBuild.Dependence(324, 108),
						new WindowCraftBuild.Dependence(851, 284, ObjType.Workbench, 4),
						new WindowCraftBuild.Dependence(2552, 851),
				});
				map.put(ObjType.SharpAxe, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(60, 72, ObjType.FisingRod, 1),
						new WindowCraftBuild.Dependence(180, 216),
						new WindowCraftBuild.Dependence(473, 567),
						new WindowCraftBuild.Dependence(1256, 1341, ObjType.Workbench, 5),
						new WindowCraftBuild.Dependence(2128, 2670, 2062, ObjType.Forge, 2),
				});
				// The third and fourth entries share their first two numbers (578, 865); only the
				// fourth adds a third number and a Forge prerequisite.
				map.put(ObjType.OrePickaxe, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(32, 63, ObjType.SharpAxe, 1),
						new WindowCraftBuild.Dependence(95, 189),
						new WindowCraftBuild.Dependence(578, 865, ObjType.Workbench, 5),
						new WindowCraftBuild.Dependence(578, 865, 1203, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(2578, 3865, 4203, ObjType.Forge, 2),
				});
				map.put(ObjType.Farm, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(95, 63, ObjType.OrePickaxe, 1, ObjType.Tower, 5),
						new WindowCraftBuild.Dependence(284, 189, 158, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(484, 189, 278),
						new WindowCraftBuild.Dependence(1284, 989, 875),
						new WindowCraftBuild.Dependence(5284, 3189, 2576),
				});
				map.put(ObjType.OreStorage, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(51, 94, ObjType.Farm, 1, ObjType.Tower, 6),
						new WindowCraftBuild.Dependence(151, 283),
						new WindowCraftBuild.Dependence(454, 850),
						new WindowCraftBuild.Dependence(1804, 2200),
						new WindowCraftBuild.Dependence(6454, 5350),
				});
				map.put(ObjType.Smelter, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(168, 226, ObjType.OreStorage, 1, ObjType.Tower, 7),
						new WindowCraftBuild.Dependence(202, 378, 158, ObjType.Forge, 1),
						new WindowCraftBuild.Dependence(1202, 1378, 1158),
						new WindowCraftBuild.Dependence(3102, 3278, 2158),
						new WindowCraftBuild.Dependence(4802, 8578, 5351),
				});
				map.put(ObjType.Forge, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(158, 326, ObjType.Smelter, 1),
						new WindowCraftBuild.Dependence(502, 1778, 421, ObjType.Tower, 8),
						new WindowCraftBuild.Dependence(1202, 2378, 1158),
						new WindowCraftBuild.Dependence(4102, 5278, 4158, ObjType.Smelter, 5),
						new WindowCraftBuild.Dependence(6802, 8578, 9351),
				});
				// Identical to the RadioAnntena table in the set 1 and 2 branch.
				map.put(ObjType.RadioAnntena, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(205, 226, 268, ObjType.Forge, 2),
						new WindowCraftBuild.Dependence(715, 678, 904),
						new WindowCraftBuild.Dependence(915, 878, 1504, ObjType.Forge, 4),
						new WindowCraftBuild.Dependence(1315, 1278, 4504, ObjType.Tower, 9),
						new WindowCraftBuild.Dependence(1575, 1540, 7520),
				});
				map.put(ObjType.CartFinal, new WindowCraftBuild.Dependence[]{
						new WindowCraftBuild.Dependence(9450, 10500, 12890, ObjType.RadioAnntena, 3, ObjType.Tower, 10),
				});
				break;
			}
		}
	}

    /**
     * Assigns the balance arrays for the active resource set. Both branches assign the same 18
     * arrays, so no array keeps a value from the previous set.
     */
    public static void reset(){
        switch (Customization.getDefaultRes()){
            case 1:
            case 2: {
                // Sets 1 and 2 use 10-entry storage arrays. Wood doubles from 200 to 25600 and
                // then grows by 1.2 (25600 × 1.2 = 30720, × 1.2 = 36864). Ore and gold start by
                // growing about 1.7 per step (500 → 850 → 1445; 320 → 544 → 924). Food grows 1.5
                // per step from 60 onward, with fractions dropped (135 × 1.5 = 202.5 → 202).
                WoodStorageCapacity = new int[]{200, 400, 800, 1600, 3200, 6400, 12800, 25600, 30720, 36864 };
                OreStorageCapacity = new int[]{500, 850, 1445, 2456, 4175, 7097, 12064, 20508, 22558, 33837 };
                GoldStorageCapacity = new int[]{320, 544, 924, 1570, 2669, 4537, 7712, 13110, 22287, 31201 };
                FoodStorageCapacity = new int[]{20, 40, 60, 90, 135, 202, 303, 454, 681, 1021};

                // All four tool arrays have 10 entries and count down to 5, or to 7 for ore. Axe
                // drops one per step from 14; the others drop by two at some steps.
                AxeBlowForWood = new int[]{14, 13, 12, 11, 10,9, 8, 7, 6,5};
                PickaxeBlowForGold = new int[]{16, 15, 14, 13,12, 11, 9, 7,6,5};
				FishingRodForFood = new int[]{15, 14, 13, 12, 11,10,8,7,6,5};
				PickaxeBlowForOre = new int[]{17, 16, 15, 14, 13, 12, 10, 9, 8, 7};

                // The backpack arrays have 11 entries, one more than the storage arrays, as does
                // GetWoodForTree; the default branch keeps the same one-longer pattern (6 against
                // 5).
                BackpackWoodCount =  new int[]{2, 4, 6, 8, 10, 12, 13, 14, 15, 16, 17};
                BackpackGoldCount =  new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
                BackpackOreCount = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
				BackpackFoodCount = new int[]{2, 4, 6, 8, 10, 12, 13, 14, 15, 16, 17};

                FarmCountFood = new int[]{20, 40, 60, 80, 100, 130, 150, 170, 190, 210};
				// Forge and Smelter share identical 10-step values here; Kitchen starts lower, at
				// 0.3, and reaches the same 1.6 at the end.
				ForgeSpeedProduct = new float[]{0.5f, 0.75f, 1.0f, 1.1f, 1.2f, 1.25f, 1.3f, 1.4f, 1.5f, 1.6f};
				SmelterSpeedProduct = new float[]{0.5f, 0.75f, 1.0f, 1.1f, 1.2f, 1.25f, 1.3f, 1.4f, 1.5f, 1.6f};
				KitchenSpeedProduct = new float[]{0.3f, 0.45f, 0.65f, 0.75f, 0.85f, 1.0f, 1.2f, 1.35f, 1.5f, 1.6f};

                GetWoodForTree = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

                // Has 39 entries in both branches, unlike the other arrays, whose length depends
                // on the set.
                AbilityFoodByLevel = new int[] {4, 6, 10, 15, 23, 31, 47, 59, 67, 75, 88, 95, 104, 125, 127, 129, 130, 132, 134, 136, 137, 139, 141, 207, 298, 368, 413, 497, 552, 612, 655, 698, 750, 803, 868, 901, 941, 974, 1012};
                break;
            }

            default: {
				// Default set: Forge and Smelter again share values, here five of them.
				ForgeSpeedProduct = new float[]{0.5f, 0.75f, 1.0f, 1.2f, 1.3f};
				SmelterSpeedProduct = new float[]{0.5f, 0.75f, 1.0f, 1.2f, 1.3f};
				KitchenSpeedProduct = new float[]{0.3f, 0.7f, 1.0f, 1.2f, 1.3f};
                // Has 7 entries, while the other default storage arrays have 5.
                FoodStorageCapacity = new int[]{20, 40, 60, 80, 160, 250, 360};

                GetWoodForTree = new int[]{0, 1, 2, 3, 4, 5};
                AxeBlowForWood = new int[]{10, 8, 7, 6, 5};
                PickaxeBlowForGold = new int[]{11, 9, 7, 6, 5};
				FishingRodForFood = new int[]{10, 8, 7, 6, 5};
				PickaxeBlowForOre = new int[]{12, 10, 9, 8, 7};

                FarmCountFood = new int[]{20, 40, 60, 80, 100};

                WoodStorageCapacity = new int[]{200, 700, 1380, 4550, 10669};
				OreStorageCapacity = new int[]{500, 970, 1580, 4740, 13014};
                GoldStorageCapacity = new int[]{320, 900, 1950, 5865, 10668};

                BackpackWoodCount =  new int[]{2, 4, 6, 8, 10, 12};
                BackpackGoldCount =  new int[]{1, 2, 3, 4, 5, 6};
                BackpackOreCount = new int[]{1, 2, 3, 4, 5, 6};
				BackpackFoodCount = new int[]{2, 4, 6, 8, 10, 12};

				// The trailing comma adds no element; the array has 39 values.
				AbilityFoodByLevel = new int[] {4, 5, 6, 7, 8, 9, 11, 13, 15, 17, 20, 24, 28, 33, 39, 46, 54, 63, 75, 88, 94, 103, 109, 112, 115, 118, 120, 122, 125, 127, 130, 133, 135, 139, 142, 145, 149, 154, 160,};
				break;
            }
        }
    }


	// Overlays the non-null camera states of the current resource set onto the base states
	public static void reinitCameraStates() {
		// The array clone is shallow: it is a new array holding the same CameraState objects.
		// Overrides are written into this copy, so CameraStatesOrig_0 stays unchanged across
		// repeated calls with different sets.
		CameraStates = CameraStatesOrig_0.clone();
		Camera.CameraState[] customCameraStates = null;
		switch (Customization.getDefaultRes()) {
            case 2: {
                customCameraStates = CameraStatesOrig_2;
                break;
            }
            case 1: {
                customCameraStates = CameraStatesOrig_1;
                break;
            }
        }

		// Stays null for any set other than 1 or 2, leaving CameraStates equal to the base table.
		// An override array must not be longer than the base one, because each index is written
		// into the 15-slot copy.
		if(customCameraStates !=null)
			for (int index = 0; index < customCameraStates.length; index++) {
				Camera.CameraState cs = customCameraStates[index];
				// Only non-null slots replace base entries. For set 1, slot 2 becomes (84, (0,
				// 50)) and slot 12 becomes (55, (-0.5, 30)), while slot 0 keeps the base (30, (0,
				// 50)).
				if (cs != null)
					CameraStates[index] = cs;
			}
	}

	/**
	 * Returns the translated display name for one of the 19 handled types.
	 */
	public static String objToStr(Const.ObjType type) {
		switch (type){
			case Axe: return TR.get(Customization.TRKey.StrAxe);
			case WoodStorage: return TR.get(Customization.TRKey.StrWoodStorage);
			case Workbench: return TR.get(Customization.TRKey.StrWorkbench);
			case Tower: return TR.get(Customization.TRKey.StrTower);
			case Pickaxe: return TR.get(Customization.TRKey.StrPickaxe);
			case House: return TR.get(Customization.TRKey.StrHouse);
			case Backpack: return TR.get(Customization.TRKey.StrBackpack);
			// Per-set keys are built by name; for set 1 this looks up StrGoldStorage_1. Enum
			// valueOf throws IllegalArgumentException if TRKey has no constant with that name, so
			// each set number in use needs a matching key.
			case GoldStorage: return TR.get(Customization.TRKey.valueOf("StrGoldStorage_" + Customization.getDefaultRes()));
			case FisingRod: return TR.get(Customization.TRKey.StrFishingRod);
			case Gun: return TR.get(Customization.TRKey.StrGun);
			case SharpAxe: return TR.get(Customization.TRKey.StrSharpAxe);
			case OrePickaxe: return TR.get(Customization.TRKey.valueOf("StrOrePickaxe_" + Customization.getDefaultRes()));
			case OreStorage: return TR.get(Customization.TRKey.valueOf("StrOreStorage_" + Customization.getDefaultRes()));
			case Farm: return TR.get(Customization.TRKey.StrFarm);
			case Smelter: return TR.get(Customization.TRKey.StrSmelter);
			case Forge: return TR.get(Customization.TRKey.StrForge);
			case Kitchen: return TR.get(Customization.TRKey.StrKitchen);
			case RadioAnntena: return TR.get(Customization.TRKey.StrRadioAntenna);
			case CartFinal: return TR.get(Customization.TRKey.valueOf("StrShipyard_" + Customization.getDefaultRes()));
			// Any type without a case, such as Worker or Tree, ends here with an exception rather
			// than a fallback string.
			default: throw new IllegalStateException("Unexpected value: " + type);
		}
	}

	/**
	 * Returns the translated description. It follows the same pattern as objToStr, but different
	 * types get per-set keys: Pickaxe and Smelter descriptions vary by set here, though their
	 * names in objToStr do not.
	 */
	public static String objToDescr(Const.ObjType type) {
		switch (type){
			case Axe: return TR.get(Customization.TRKey.StrAxeDescr);
			case WoodStorage: return TR.get(Customization.TRKey.StrWoodStorageDescr);
			case Workbench: return TR.get(Customization.TRKey.StrWorkbenchDescr);
			case Tower: return TR.get(Customization.TRKey.StrTowerDescr);
			case Pickaxe: return TR.get(Customization.TRKey.valueOf("StrPickaxeDescr_" + Customization.getDefaultRes()));
			case House: return TR.get(Customization.TRKey.StrHouseDescr);
			case Backpack: return TR.get(Customization.TRKey.StrBackpackDescr);
			case GoldStorage: return TR.get(Customization.TRKey.valueOf("StrGoldStorageDescr_" + Customization.getDefaultRes()));
			case FisingRod: return TR.get(Customization.TRKey.StrFishingRodDescr);
			case Gun: return TR.get(Customization.TRKey.StrGunDescr);
			case SharpAxe: return TR.get(Customization.TRKey.StrSharpAxeDescr);
			case OrePickaxe: return TR.get(Customization.TRKey.valueOf("StrOrePickaxeDescr_" + Customization.getDefaultRes()));
			case OreStorage: return TR.get(Customization.TRKey.valueOf("StrOreStorageDescr_" + Customization.getDefaultRes()));
			case Farm: return TR.get(Customization.TRKey.StrFarmDescr);
			case Smelter : return TR.get(Customization.TRKey.valueOf("StrSmelterDescr_" + Customization.getDefaultRes()));
			case Forge: return TR.get(Customization.TRKey.StrForgeDescr);
			case Kitchen: return TR.get(Customization.TRKey.StrKitchenDescr);
			case RadioAnntena: return TR.get(Customization.TRKey.StrRadioAntennaDescr);
			case CartFinal: return TR.get(Customization.TRKey.valueOf("StrShipyardDescr_" + Customization.getDefaultRes()));
			default: throw new IllegalStateException("Unexpected value: " + type);
		}
	}

	/**
	 * Returns a texture region name in one of three patterns: a fixed name, the set number
	 * appended for every set (Workbench, Smelter, RadioAnntena, CartFinal), or a separate name
	 * only for set 2.
	 */
	public static String objToIcon(Const.ObjType type) {
		switch (type){
			case Axe: return "ui_upgrade_axe";
			case WoodStorage:{
				switch (Customization.getDefaultRes()){
					case 2: return "ui_upgrade_wood_storage2";
					default: return "ui_upgrade_wood_storage";
				}
			}
			// Appends whatever the set number is, so set 1 gives ui_upgrade_workbench1 and set 2
			// gives ui_upgrade_workbench2.
			case Workbench: return "ui_upgrade_workbench" + Customization.getDefaultRes();
			case Tower:{
				switch (Customization.getDefaultRes()){
					// Only set 2 has its own tower icon; set 1 and all other sets share
					// ui_upgrade_tower.
					case 2: return "ui_upgrade_tower2";
					default: return "ui_upgrade_tower";
				}
			}
			case Pickaxe: return "ui_upgrade_pickaxe";
			case House:{
				switch (Customization.getDefaultRes()){
					case 2: return "ui_upgrade_house2";
					default: return "ui_upgrade_house";
				}
			}
			case Backpack: return "ui_upgrade_backpack";
			case GoldStorage:{
				switch (Customization.getDefaultRes()){
					case 2: return "ui_upgrade_gold_storage2";
					default: return "ui_upgrade_gold_storage";
				}
			}
			case FisingRod: return "ui_upgrade_fishing_rod";
			case Gun: return "ui_upgrade_gun";
			case SharpAxe: return "ui_upgrade_improved_axe";
			case OrePickaxe: return "ui_upgrade_improved_pickaxe";
			case OreStorage:{
				switch (Customization.getDefaultRes()){
					case 2: return "ui_upgrade_ore_storage2";
					default: return "ui_upgrade_ore_storage";
				}
			}
			case Farm:{
				switch (Customization.getDefaultRes()){
					case 2: return "ui_upgrade_farm2";
					default: return "ui_upgrade_farm";
				}
			}
			case Smelter: return "ui_upgrade_smelter" + Customization.getDefaultRes();
			case Forge:{
				switch (Customization.getDefaultRes()){
					case 2: return "ui_upgrade_forge2";
					default: return "ui_upgrade_forge";
				}
			}
			case Kitchen:{
				switch (Customization.getDefaultRes()){
					case 2: return "ui_upgrade_kitchen2";
					default: return "ui_upgrade_kitchen";
				}
			}
			case RadioAnntena: return "ui_upgrade_radio_antena" + Customization.getDefaultRes();
			case CartFinal: return "ui_upgrade_repaired_cart" + Customization.getDefaultRes();
			// Unhandled types throw, matching objToStr and objToDescr.
			default: throw new IllegalStateException("Unexpected value: " + type);
		}
	}

	// Appends the team suffix: 1 is red, 2 is blue, anything else adds nothing
	public static String getRegionName(String name, int team) {
		// Example: ("flag", 1) returns "flagred", and ("flag", 0) returns "flag".
		return name + (team == 1 ? "red" : team == 2 ? "blue" : "");
	}

	/**
	 * Stat profile of one character id, built once per id by Units. Speed multipliers start at 1
	 * and capacity fields at 0, and each id's case changes only one of those stats; ids 90 and 95
	 * also get a tapSkill.
	 */
	public static class UnitInfo{
		/**
		 * The character id; getSkillDescr switches on it again to choose keys.
		 */
		public final int variant;
		public final CharacterType type;
		public float moveSpeed, goldSpeed, woodSpeed, foodSpeed, oreSpeed, craftSpeed, detailSpeed;
		public float goldCapacity, woodCapacity, foodCapacity, oreCapacity;
		public int tapSkill;
		public final Customization.TRKey strName;
		/**
		 * Icon name built from the id, for example ui_character25.
		 */
		public final String icon;
		/**
		 * Exposed only through getSkillDescr, which may add the set number as a suffix; it is null
		 * for ids 30 and 31.
		 */
		private final String iconSkill;

		public UnitInfo(int variant) {
			this.variant = variant;
			this.icon = "ui_character" + variant;
			// valueOf throws if TRKey lacks StrCharacterName_ for this id. Because units is built
			// during Const class initialisation, that exception would make Const fail to
			// initialise.
			this.strName = Customization.TRKey.valueOf("StrCharacterName_" + variant);
			this.moveSpeed = this.goldSpeed = this.woodSpeed = this.foodSpeed = this.oreSpeed = this.craftSpeed = this.detailSpeed = 1f;
			this.goldCapacity = this.woodCapacity = this.foodCapacity = this.oreCapacity = 0;
			this.tapSkill = 0;

			// type and iconSkill are final, so every case must assign both before its break. The
			// default throw rejects any id without a case, including ids inside a range constant
			// that have no profile here.
			switch (variant) {
				case 5: {
					this.type = CharacterType.Common;
					this.goldSpeed = 1.1f;
					this.iconSkill = "ui_icon_speed_gold";
					break;
				}
				case 13:
				case 2: this.type = CharacterType.Common; this.goldCapacity = 0.1f; this.iconSkill = "ui_icon_pickup_gold"; break;
				case 53: this.type = CharacterType.Legends; this.goldSpeed = 1.5f; this.iconSkill = "ui_icon_speed_gold"; break;
				case 10:
				case 7: this.type = CharacterType.Common; this.moveSpeed = 1.1f; this.iconSkill = "ui_icon_move_speed"; break;
				case 8:
				case 3: this.type = CharacterType.Common; this.foodCapacity = 0.1f; this.iconSkill = "ui_icon_pickup_food"; break;// Власкик еды
				case 4: this.type = CharacterType.Common; this.woodSpeed = 1.1f; this.iconSkill = "ui_icon_speed_wood"; break; // Лесничий
				case 1:
				case 12: this.type = CharacterType.Common; this.woodCapacity = 0.1f; this.iconSkill = "ui_icon_pickup_wood"; break; // Власкик дерева

				case 6: this.type = CharacterType.Common; this.foodSpeed = 1.1f; this.iconSkill = "ui_icon_speed_food"; break; // Повар

				case 11: this.type = CharacterType.Common; this.oreCapacity = 0.1f; this.iconSkill = "ui_icon_pickup_ore"; break;
				case 9:  this.type = CharacterType.Common; this.oreSpeed = 1.1f; this.iconSkill = "ui_icon_speed_ore"; break;

				case 51: this.type = CharacterType.Legends; this.craftSpeed = 1.5f; this.iconSkill = "ui_icon_speed_crafting"; break;

				case 91: this.type = CharacterType.Rare; this.goldSpeed = 1.15f; this.iconSkill = "ui_icon_speed_gold"; break;
				case 96: this.type = CharacterType.Rare; this.woodCapacity = 0.15f; this.iconSkill = "ui_icon_pickup_wood"; break; // Лесничий
				case 92: this.type = CharacterType.Epic; this.woodSpeed = 1.3f; this.iconSkill = "ui_icon_speed_wood"; break; // Лесничий
				case 52: this.type = CharacterType.Epic; this.craftSpeed = 1.3f; this.iconSkill = "ui_icon_speed_crafting"; break;
				case 35: this.type = CharacterType.Rare; this.woodSpeed = 1.15f; this.iconSkill = "ui_icon_speed_wood"; break;
				case 36: this.type = CharacterType.Rare; this.oreCapacity = 0.15f; this.iconSkill = "ui_icon_pickup_ore"; break;
				case 50: this.type = CharacterType.Epic; this.foodSpeed = 1.3f; this.iconSkill = "ui_icon_speed_food"; break;
				case 16: this.type = CharacterType.Epic; this.goldSpeed = 1.3f; this.iconSkill = "ui_icon_speed_gold"; break;
				case 15: this.type = CharacterType.Epic; this.moveSpeed = 1.3f; this.iconSkill = "ui_icon_move_speed"; break;
				case 25:  this.type = CharacterType.Legends; this.woodSpeed = 1.5f; this.iconSkill = "ui_icon_speed_wood"; break;

				// detailSpeed becomes 10 and 15 for these two ids, a far larger value than the 1.1
				// to 1.75 used by the other speed stats.
				case 93: this.type = CharacterType.Legends; this.detailSpeed = 10; this.iconSkill = "ui_icon_speed_detail"; break;
				case 94: this.type = CharacterType.Legends; this.detailSpeed = 15; this.iconSkill = "ui_icon_speed_detail"; break;
				// tapSkill copies the offer tap constants, 10 here and 20 for id 95. It is the
				// only stat set for just these two ids.
				case 90: this.type = CharacterType.Legends; this.moveSpeed = 1.5f; this.tapSkill = StarterPackOfferTap; this.iconSkill = "ui_icon_move_speed"; break;
				case 95: this.type = CharacterType.Legends; this.moveSpeed = 1.75f; this.tapSkill = StarterPack1OfferTap; this.iconSkill = "ui_icon_move_speed"; break;

				// The sign and reward ids keep every default and have no skill icon, so
				// getSkillDescr returns a null icon for them.
				case 30:
				case 31: this.type = CharacterType.Common; this.iconSkill = null; break;

				default: throw new IllegalStateException("Unexpected value: " + variant);
			}
		}
		/**
		 * Builds a new pair on each call: fst is the translated skill text and snd is the icon
		 * name. The listed ids add the set number to both. For set 2, id 5 gives icon
		 * ui_icon_speed_gold2 and key StrCharacterSkill_5_2, while other ids use the plain icon
		 * and StrCharacterSkill_ followed by the id.
		 */
		public Utils.Pair<String, String> getSkillDescr() {
			Utils.Pair<String, String> res = new Utils.Pair<>();
			switch (variant) {
				case 5:
				case 2:
				case 9:
				case 11:
				case 13:
				case 16:
				case 36:
				case 91:
				case 53: {
					// The set suffix is appended to a non-null icon here, because every listed id
					// has an icon set in the constructor.
					res.snd = iconSkill + Customization.getDefaultRes();
					res.fst = TR.get(Customization.TRKey.valueOf("StrCharacterSkill_" + variant + "_" + Customization.getDefaultRes()));
					break;
				}

				default: {
					res.snd = iconSkill;
					res.fst = TR.get(Customization.TRKey.valueOf("StrCharacterSkill_" + variant));
					break;
				}
			}
			return res;
		}
	}

	/**
	 * Character registry built once: each registered id gets one UnitInfo in m_mapAll and appears
	 * once in m_arrAll. The other lists hold the same ids grouped by roulette tier, shop, and
	 * display use.
	 */
	public static class Units {
		private final java.util.Map<Integer, UnitInfo> m_mapAll = new HashMap<>();
		/**
		 * All 31 registered ids in insertion order: the common, rare, epic, legendary and shop
		 * ranges, then 30, 31 and the unique ids 90, 91, 96, 92, 93, 94, 95.
		 */
		private final ArrayList<Integer> m_arrAll = new ArrayList<>();
		private final ArrayList<Integer> m_listRouletteCommon = new ArrayList<>();
		private final ArrayList<Integer> m_listRouletteRare = new ArrayList<>();
		private final ArrayList<Integer> m_listRouletteEpic = new ArrayList<>();
		private final ArrayList<Integer> m_listRouletteLegen = new ArrayList<>();
		private final ArrayList<Integer> m_listRouletteAll = new ArrayList<>();
		private final ArrayList<Integer> m_listShop = new ArrayList<>();
		private final ArrayList<Integer> m_listCharacters = new ArrayList<>();
		private final ArrayList<Integer> m_listPurchasedCharacters = new ArrayList<>();

		/**
		 * Returns null for an id that was never registered, for example 14 or 40.
		 */
		public UnitInfo getInfo(int id) {
			return m_mapAll.get(id);
		}

		/**
		 * The ranges are registered first and the single ids next. The combined lists are
		 * assembled last because they copy the tier and shop lists with addAll, which therefore
		 * must already be filled.
		 */
		public Units() {
			for (int index = CHARACTER_COMMON_START; index <= CHARACTER_COMMON_END; index++) {
				m_mapAll.put(index, new UnitInfo(index));
				m_arrAll.add(index);
				m_listRouletteCommon.add(index);
			}

			for (int index = CHARACTER_RARE_START; index <= CHARACTER_RARE_END; index++) {
				m_mapAll.put(index, new UnitInfo(index));
				m_arrAll.add(index);
				m_listRouletteRare.add(index);
			}

			for (int index = CHARACTER_EPIC_START; index <= CHARACTER_EPIC_END; index++) {
				m_mapAll.put(index, new UnitInfo(index));
				m_arrAll.add(index);
				m_listRouletteEpic.add(index);
			}

			for (int index = CHARACTER_LEG_START; index <= CHARACTER_LEG_END; index++) {
				m_mapAll.put(index, new UnitInfo(index));
				m_arrAll.add(index);
				m_listRouletteLegen.add(index);
			}

			for (int index = CHARACTER_SHOP_START; index <= CHARACTER_SHOP_END; index++) {
				m_mapAll.put(index, new UnitInfo(index));
				m_arrAll.add(index);
				m_listShop.add(index);
			}

			// These ids go into the map and m_arrAll but into no roulette or shop list.
			m_mapAll.put(CHARACTER_SIGN, new UnitInfo(CHARACTER_SIGN));
			m_arrAll.add(CHARACTER_SIGN);

			m_mapAll.put(CHARACTER_REWARD, new UnitInfo(CHARACTER_REWARD));
			m_arrAll.add(CHARACTER_REWARD);

			m_mapAll.put(CHARACTER_UNIQUE, new UnitInfo(CHARACTER_UNIQUE));
			m_arrAll.add(CHARACTER_UNIQUE);

			m_mapAll.put(CHARACTER_UNIQUE_RW_STACK, new UnitInfo(CHARACTER_UNIQUE_RW_STACK));
			m_arrAll.add(CHARACTER_UNIQUE_RW_STACK);

			m_mapAll.put(CHARACTER_UNIQUE_RW_STACK1, new UnitInfo(CHARACTER_UNIQUE_RW_STACK1));
			m_arrAll.add(CHARACTER_UNIQUE_RW_STACK1);

			m_mapAll.put(CHARACTER_UNIQUE_PREMIUM, new UnitInfo(CHARACTER_UNIQUE_PREMIUM));
			m_arrAll.add(CHARACTER_UNIQUE_PREMIUM);

			m_mapAll.put(CHARACTER_UNIQUE_DETAILS, new UnitInfo(CHARACTER_UNIQUE_DETAILS));
			m_arrAll.add(CHARACTER_UNIQUE_DETAILS);

			m_mapAll.put(CHARACTER_UNIQUE_DETAILS1, new UnitInfo(CHARACTER_UNIQUE_DETAILS1));
			m_arrAll.add(CHARACTER_UNIQUE_DETAILS1);

			m_mapAll.put(CHARACTER_UNIQUE_STARTER1, new UnitInfo(CHARACTER_UNIQUE_STARTER1));
			m_arrAll.add(CHARACTER_UNIQUE_STARTER1);

			// The roulette-wide list is common, rare, epic, then legendary, giving 13 + 2 + 2 + 1
			// = 18 ids.
			m_listRouletteAll.addAll(m_listRouletteCommon);
			m_listRouletteAll.addAll(m_listRouletteRare);
			m_listRouletteAll.addAll(m_listRouletteEpic);
			m_listRouletteAll.addAll(m_listRouletteLegen);

			// Five unique ids followed by the four shop ids, 9 in all.
			m_listPurchasedCharacters.add(CHARACTER_UNIQUE);
            m_listPurchasedCharacters.add(CHARACTER_UNIQUE_PREMIUM);
            m_listPurchasedCharacters.add(CHARACTER_UNIQUE_DETAILS);
            m_listPurchasedCharacters.add(CHARACTER_UNIQUE_DETAILS1);
            m_listPurchasedCharacters.add(CHARACTER_UNIQUE_STARTER1);
            m_listPurchasedCharacters.addAll(m_listShop);

			// 29 ids: purchased first, then 91, then legendary, rare, epic and common, with the
			// reward id last. The sign id 30 and unique id 96 are not in this list.
			m_listCharacters.addAll(m_listPurchasedCharacters);
            m_listCharacters.add(CHARACTER_UNIQUE_RW_STACK);
			m_listCharacters.addAll(m_listRouletteLegen);
			m_listCharacters.addAll(m_listRouletteRare);
			m_listCharacters.addAll(m_listRouletteEpic);
			m_listCharacters.addAll(m_listRouletteCommon);
			m_listCharacters.add(CHARACTER_REWARD);
		}

		/**
		 * Returns the registry's own list object, not a copy, so any change a caller makes to it
		 * is seen by every later caller.
		 */
		public ArrayList<Integer> getVariantList(CharacterPlace place) {
			switch (place) {
				case RouletteAll: return m_listRouletteAll;
				case RouletteCommon: return m_listRouletteCommon;
				case RouletteRare: return m_listRouletteRare;
				case RouletteEpic: return m_listRouletteEpic;
				case RouletteLegen: return m_listRouletteLegen;
				case Shop: return m_listShop;
				case Characters: return m_listCharacters;
				case PurchasedCharacters: return m_listPurchasedCharacters;
				// All, and any value without its own case, gets the full list of 31 ids.
				case All: default: return m_arrAll;
			}
		}
	}

	/**
	 * Built during class initialisation after all the static fields above it, which the UnitInfo
	 * constructor reads.
	 */
	public static Units units = new Units();

	/**
	 * getUnitColor returns a new Color each call, so halving it here alters no shared colour. Id 1
	 * gives (0.05, 0.05, 0.35) with alpha kept at 1.
	 */
	public static Color getPlanetColor(int unique_id) {
		return getUnitColor(unique_id).mul(0.5f, 0.5f, 0.5f, 1);
	}

	/**
	 * Ids 1 to 9 get distinct colours; every other id, including 0 and negatives, gets grey at
	 * 0.7.
	 */
	public static Color getUnitColor(int unique_id) {
		switch (unique_id) {
			case 1: return new Color(0.1f, 0.1f, 0.7f, 1);
			case 2: return new Color(0.1f, 0.7f, 0.1f, 1);
			case 3: return new Color(0.7f, 0.1f, 0.1f, 1);
			case 4: return new Color(0.7f, 0.1f, 0.7f, 1);
			case 5: return new Color(0.7f, 0.7f, 0.1f, 1);
			case 6: return new Color(0.1f, 0.7f, 0.7f, 1);
			case 7: return new Color(0.7f, 0.4f, 0.2f, 1);
			case 8: return new Color(0.5f, 0.9f, 0.4f, 1);
			case 9: return new Color(0.3f, 0.4f, 0.9f, 1);
		}
		return new Color(0.7f, 0.7f, 0.7f, 1);
	}

	/**
	 * -1 means the level has not been worked out yet; getLevelIndex replaces it on its first call.
	 */
	private static int m_levelIndex = -1;
	/**
	 * Advances only the in-memory index and writes nothing to storage. Called before getLevelIndex
	 * has run, it moves -1 to 0 without reading any save.
	 */
	public static int levelComplete() {
		m_levelIndex ++;
		return m_levelIndex;
	}

	/**
	 * Finds and caches the first save slot that is either empty or not yet complete. Later calls
	 * return the cached value until levelComplete changes it.
	 */
	public static int getLevelIndex() {
		if(m_levelIndex==-1) {
			m_levelIndex = 0;
			// If all four slots hold completed data, the loop ends with the index still at 0.
			// Example: slot 0 complete and slot 1 incomplete gives 1.
			for(int i=0; i<=LevelCount;i++) {
				// An empty string is passed to load when the key is absent.
				GameStateStorage.Data data = GameStateStorage.load(RemoteSettings.getString(KEY_SETTINGS_GAME_STATE + i, ""));
				if(data!=null && !data.m_levelIsComplete) {
					m_levelIndex = i;
					break;
				} else
				if(data==null) {
					m_levelIndex = i;
					break;
				}
			}
		}
		return m_levelIndex;
	}

	/**
	 * Loads the slot, appends one worker with the given variant, and saves it back. If the slot
	 * has no data it does nothing, and it does not check for an existing worker with the same
	 * variant.
	 */
	public static void addCharactersToLevel(int level, int variant) {
		GameStateStorage.Data data = GameStateStorage.load(RemoteSettings.getString(KEY_SETTINGS_GAME_STATE + level, ""));
		if(data!=null) {
			// The start position uses the same numbers as WorkerFarPow, but a new Vector2 keeps
			// the saved state from sharing that object.
			data.m_workerStates.add(new WorkerObject.State(new Vector2(1.1f, 1.51f), variant));
			RemoteSettings.putString(KEY_SETTINGS_GAME_STATE + level, GameStateStorage.save(data));
		}
	}

	/**
	 * Returns the variants of the slot's saved workers in stored order, duplicates included, or an
	 * empty list when the slot has no data.
	 */
	public static ArrayList<Integer> getCharactersFromLevel(int level) {
		GameStateStorage.Data data = GameStateStorage.load(RemoteSettings.getString(KEY_SETTINGS_GAME_STATE + level, ""));
		ArrayList<Integer> result = new ArrayList<>();
		if(data!=null) {
			for(WorkerObject.State ws : data.m_workerStates) {
				result.add(ws.variant);
			}
		}
		return result;
	}
}
