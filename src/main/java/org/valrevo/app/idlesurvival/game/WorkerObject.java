/*
 * Runs one worker unit as a small job state machine. startWork chooses a Work and a target carry
 * amount. update then runs a decision step about every 0.25 s that either calls mining or picks a
 * craft, idle or bonfire target, and sets activeState. The activateComplete and activeAimComplete
 * overrides move resources between the worker's single carried stack and the object it acts on.
 * Carry limits come from the backpack level and unit skills in getMaxResourceCount. State turns
 * position (as a fraction of the world), angle, cargo, variant, invite timer and group into a
 * semicolon string and back.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class WorkerObject extends DynamicObject
{
	/**
	 * Carried count saved before ore or food is turned into smelter, forge or kitchen loads; it is
	 * put back once those loads are used up.
	 */
	private int m_extendResCount;
	/**
	 * Shared list that findObject and checkWorkerCount scan; it also holds this worker, which the
	 * filtered findObject skips.
	 */
	private final ArrayList<BaseObject> m_unit;
	/**
	 * Holds delta time until it reaches 0.25 and a decision step runs; startWork sets it to 0.5,
	 * so the next two updates both run a step (0.5 → 0.25 → 0).
	 */
	private float mFindCounter;
	private Animation<TextureRegion> m_animHand;
	private Vector2 m_sizeHand;
	private final Animation<TextureRegion> m_animSign;
	private final Vector2 m_sizeSign;
	/**
	 * Seconds of boost left; m_speedUp keeps its boosted value until this runs out, then falls
	 * back to 1.
	 */
	private float m_speedUpTime;
	private float m_fastProductionTime;
	
	/**
	 * Blow counts needed per yield and production divisors, set from per-level tables; the
	 * constructor starts every one at index 0.
	 */
	private int m_maxWoodAxeCount;
	private int m_maxGoldPickaxeCount;
	private int m_maxFoodFishingCount;
	/**
	 * Extra wood added to each yield from a tree.
	 */
	private int m_getWoodFromTree;
	private int m_maxOrePickaxeCount;
	private float m_smelterProduct;
	private float m_forgeProduct;
	private float m_kitchenProduct;
	
	private float m_stateTime;
	private float m_stateTimeSign;
	/**
	 * Blows landed since the last yield, one counter per resource, compared with the m_max*Count
	 * limits.
	 */
	private int m_woodAxeCount;
	private int m_goldPickaxeCount;
	private int m_foodFishingCount;
	private int m_orePickaxeCount;
	/**
	 * Zero-based index into the Backpack*Count tables.
	 */
	private int m_backpackLevel;
	/**
	 * Set only by a valid setFishingRodLevel; it allows fishing places and turns on the farm and
	 * bush worker quotas.
	 */
	private boolean m_fishingRod;
	private int m_resourceCount;
	private Const.ObjType m_resourceType; // wood, gold, food, ore, metal
	/**
	 * A negative value means no time limit (default -100). It counts down to exactly 0, and at 0
	 * an idle worker is marked for deletion.
	 */
	private float m_timeInvite;
	private int m_group;
	private Work m_curWork;
	private SubWork m_curSubWork;
	/**
	 * 0 while gathering, 1 delivering, 2 smelter loads, 3 forge loads, 4 kitchen loads, 10
	 * finished with nothing carried.
	 */
	private int m_workComplete;
	private int m_resourceCountTarget;
	/**
	 * Object given to startWork, used as the delivery, craft or idle target; it is separate from
	 * m_target, which is the object being moved to right now.
	 */
	private BaseObject m_targetObj;
	/**
	 * Storages set by the setters; any may stay null, and each use checks for null.
	 */
	private WoodStorageObject m_woodStorageObject;
	private GoldStorageObject m_goldStorageObject;
	private FoodStorageObject m_foodStorageObject;
	private OreStorageObject m_oreStorageObject;
	private boolean m_flagSign;
	
	enum Work
	{
		WNone,
		WIdle,
		WMiningWood,
		WMiningGold,
		WMiningOre,
		WDeliveryWood,
		WDeliveryGold,
		WDeliveryOre,
		WMiningFood,
		WCraft,
		WWaitCraft,
		WMoveToBonfire,
		WMoveToBonfireAndWait;
	}
	
	enum SubWork
	{
		SWMoveTo,
		SWWood;
	}
	
	/**
	 * Position is stored as a fraction of the world size with 0.5 at the centre, and the angle in
	 * degrees.
	 */
	public static class State
	{
		public Vector2 pos; // в долях
		public float ang;
		public int variant;
		public Const.ObjType resourceType; // wood, gold, food, ore
		public int resourceCount;
		public float timeInvite;
		public int group;
		public boolean flagMoveBonfire;
		
		/**
		 * Empty snapshot: no cargo, variant 1, no invite limit (-100), group 0.
		 */
		public State()
		{
			this(new Vector2(), 0, null, 0);
		}
		
		public State(Vector2 pos, float ang, Const.ObjType resourceType, int resourceCount)
		{
			this(pos, ang, resourceType, resourceCount, 1, -100.0f, 0);
		}
		
		public State(Vector2 pos, float ang, Const.ObjType resourceType, int resourceCount, int variant,
					 float timeInvite, int group)
		{
			this.pos = pos;
			this.ang = ang;
			this.variant = variant;
			this.resourceType = resourceType;
			this.resourceCount = resourceCount;
			this.timeInvite = timeInvite;
			this.group = group;
			flagMoveBonfire = false;
		}
		
		/**
		 * Snapshot for a worker that must walk to the bonfire on creation; flagMoveBonfire is not
		 * written by toString.
		 */
		public State(Vector2 pos, int variant)
		{
			this(pos, 0, null, 0, variant, -100.0f, 0);
			flagMoveBonfire = true;
		}
		
		/**
		 * Writes seven fields, each followed by ';'. A null resourceType is written as ordinal 0,
		 * so fromString reads it back as values()[0].
		 */
		@Override
		public String toString()
		{
			String r = pos + ";";
			r += ang + ";";
			r += (resourceType == null ? "0" : resourceType.ordinal()) + ";";
			r += resourceCount + ";";
			r += variant + ";";
			r += timeInvite + ";";
			r += group + ";";
			return r;
		}
		
		/**
		 * The four types a worker may carry between saves.
		 */
		private static boolean isValid(Const.ObjType type)
		{
			return type == Const.ObjType.Wood ||
				   type == Const.ObjType.Gold ||
				   type == Const.ObjType.Food ||
				   type == Const.ObjType.Ore;
		}
		
		/**
		 * Returns null on any parse failure or an out-of-range type ordinal. Older strings are
		 * padded first: one with 5 fields gets timeInvite -100 and then, having 6, group 0, which
		 * gives the 7 fields needed.
		 */
		public static State fromString(String state)
		{
			State r = new State();
			String[] vals = state.split(";");
			if (vals.length == 5)
			{
				state += "-100;";
				vals = state.split(";");
			}
			
			if (vals.length == 6)
			{
				state += "0;";
				vals = state.split(";");
			}
			
			if (vals.length >= 7)
			{
				try
				{
					// Vector2.fromString throws on a malformed "(x,y)" field; that is turned into
					// a null result.
					r.pos.fromString(vals[0]);
				}
				catch (Exception e)
				{
					return null;
				}
				
				try
				{
					r.ang = Float.parseFloat(vals[1]);
					int i = Integer.parseInt(vals[2]);
					if (i < 0 || i >= Const.ObjType.values().length)
						return null;
					
					r.resourceType = Const.ObjType.values()[i];
					r.resourceCount = Integer.parseInt(vals[3]);
					r.variant = Integer.parseInt(vals[4]);
					r.timeInvite = Float.parseFloat(vals[5]);
					r.group = Integer.parseInt(vals[6]);
				}
				catch (NumberFormatException e)
				{
					return null;
				}
				
				// Cargo of any other type is dropped. For example, a saved Metal ×5 comes back as
				// None ×0. A zero count keeps its type.
				if (r.resourceCount > 0 && !isValid(r.resourceType))
				{
					r.resourceCount = 0;
					r.resourceType = Const.ObjType.None;
				}
			}
			else
			{
				return null;
			}
			return r;
		}
	}
	
	/**
	 * Each getter returns the carry limit for that resource at the current backpack level and
	 * skills.
	 */
	public int getMaxWood()
	{
		return getMaxResourceCount(Const.ObjType.Wood);
	}
	
	public int getMaxGold()
	{
		return getMaxResourceCount(Const.ObjType.Gold);
	}
	
	public int getMaxFood()
	{
		return getMaxResourceCount(Const.ObjType.Food);
	}
	
	public int getMaxOre()
	{
		return getMaxResourceCount(Const.ObjType.Ore);
	}
	
	public WorkerObject(State pState, ArrayList<BaseObject> pUnit,
						World pWorld, Ground pGround, PathFinder pPathFinder,
						Map.GlobalSkill pGlobalSkill)
	{
		// Turns the saved fraction into world coordinates around the centre: x = WorldWidth·(fx −
		// 0.5), so fx 0.75 gives +0.25·WorldWidth.
		super(new Vector2(Const.WorldWidth * (pState.pos.x - 0.5f), Const.WorldHeight * (pState.pos.y - 0.5f)),
			  Const.ObjType.Worker,
			  pWorld, pGround, pPathFinder, 1, pState.variant);
		
		m_unit = pUnit;
		m_globalSkill = pGlobalSkill;
		setAng(pState.ang);
		
		mFindCounter = 0;
		m_speedUpTime = 0;
		m_fastProductionTime = 0;
		
		m_animHand = new Animation<>(0.1f, Customization.getAtlas("static_game").findRegions("hand"),
										 Animation.PlayMode.LOOP);
		m_sizeHand = m_ground.getScaledSize(m_animHand.getKeyFrame(0));
		
		m_animSign = new Animation<>(0.05f, Customization.getAtlas("static_game").findRegions("player_sign"),
									 Animation.PlayMode.LOOP);
		m_sizeSign = m_ground.getScaledSize(m_animSign.getKeyFrame(0));
		
		m_maxWoodAxeCount = Const.AxeBlowForWood[0];
		m_maxGoldPickaxeCount = Const.PickaxeBlowForGold[0];
		m_maxFoodFishingCount = Const.FishingRodForFood[0];
		m_getWoodFromTree = Const.GetWoodForTree[0];
		m_maxOrePickaxeCount = Const.PickaxeBlowForOre[0];
		m_smelterProduct = Const.SmelterSpeedProduct[0];
		m_forgeProduct = Const.ForgeSpeedProduct[0];
		m_kitchenProduct = Const.KitchenSpeedProduct[0];
		
		m_stateTime = 0.0f;
		m_stateTimeSign = 0.0f;
		m_woodAxeCount = 0;
		m_goldPickaxeCount = 0;
		m_foodFishingCount = 0;
		m_orePickaxeCount = 0;
		m_backpackLevel = 0;
		m_fishingRod = false;
		m_resourceCount = pState.resourceCount;
		m_resourceType = pState.resourceType;
		// Metal is carried only partway through the ore chain. Its stage (m_workComplete) is not
		// saved in State, so loaded Metal cargo is thrown away.
		if (m_resourceType == Const.ObjType.Metal)
		{
			m_resourceType = Const.ObjType.None;
			m_resourceCount = 0;
		}
		m_timeInvite = pState.timeInvite;
		m_group = pState.group;
		m_curWork = Work.WNone;
		m_curSubWork = SubWork.SWMoveTo;
		m_workComplete = 0;
		m_targetObj = null;
		m_woodStorageObject = null;
		m_goldStorageObject = null;
		m_foodStorageObject = null;
		m_oreStorageObject = null;
		
		m_flagSign = pState.variant == Const.CHARACTER_SIGN;
		
		// A sign worker uses WMoveToBonfireAndWait, which update never ends on its own; others use
		// WMoveToBonfire, which ends when the worker arrives.
		if (pState.flagMoveBonfire || m_flagSign)
			startWork((m_flagSign ? Work.WMoveToBonfireAndWait : Work.WMoveToBonfire));
	}
	
	public void setWoodStorage(WoodStorageObject pWoodStorageObject)
	{
		m_woodStorageObject = pWoodStorageObject;
	}
	
	public void setGoldStorage(GoldStorageObject pGoldStorageObject)
	{
		m_goldStorageObject = pGoldStorageObject;
	}
	
	public void setFoodStorage(FoodStorageObject pFoodStorageObject)
	{
		m_foodStorageObject = pFoodStorageObject;
	}
	
	public void setOreStorage(OreStorageObject pOreStorageObject)
	{
		m_oreStorageObject = pOreStorageObject;
	}
	
	/**
	 * Levels are one-based: level 1 picks index 0. Levels out of range are ignored.
	 * setSharpAxeLevel and setBackpackLevel take zero-based indices instead.
	 */
	public void setAxeLevel(int pLevel)
	{
		--pLevel;
		if (pLevel >= 0 && pLevel < Const.AxeBlowForWood.length)
			m_maxWoodAxeCount = Const.AxeBlowForWood[pLevel];
	}
	
	public void setSharpAxeLevel(int pLevel)
	{
		if (pLevel >= 0 && pLevel < Const.GetWoodForTree.length)
			m_getWoodFromTree = Const.GetWoodForTree[pLevel];
	}
	
	public void setPickaxeLevel(int pLevel)
	{
		--pLevel;
		if (pLevel >= 0 && pLevel < Const.PickaxeBlowForGold.length)
			m_maxGoldPickaxeCount = Const.PickaxeBlowForGold[pLevel];
	}
	
	public void setOrePickaxeLevel(int pLevel)
	{
		--pLevel;
		if (pLevel >= 0 && pLevel < Const.PickaxeBlowForOre.length)
			m_maxOrePickaxeCount = Const.PickaxeBlowForOre[pLevel];
	}
	
	/**
	 * Only a valid level unlocks the rod; level 0 or below leaves it as it was.
	 */
	public void setFishingRodLevel(int pLevel)
	{
		--pLevel;
		if (pLevel >= 0 && pLevel < Const.FishingRodForFood.length)
		{
			m_maxFoodFishingCount = Const.FishingRodForFood[pLevel];
			m_fishingRod = true;
		}
	}
	
	public void setBackpackLevel(int pLevel)
	{
		if (pLevel >= 0 && pLevel < Const.BackpackWoodCount.length)
			m_backpackLevel = pLevel;
	}
	
	public void setSmelterProduct(int pLevel)
	{
		--pLevel;
		if (pLevel >= 0 && pLevel < Const.SmelterSpeedProduct.length)
			m_smelterProduct = Const.SmelterSpeedProduct[pLevel];
	}
	
	public void setForgeProduct(int pLevel)
	{
		--pLevel;
		if (pLevel >= 0 && pLevel < Const.ForgeSpeedProduct.length)
			m_forgeProduct = Const.ForgeSpeedProduct[pLevel];
	}
	
	public void setKitchenProduct(int pLevel)
	{
		--pLevel;
		if (pLevel >= 0 && pLevel < Const.KitchenSpeedProduct.length)
			m_kitchenProduct = Const.KitchenSpeedProduct[pLevel];
	}
	
	/**
	 * Reverses the constructor: the body position is scaled by 1/WorldWidth and shifted by 0.5,
	 * and the angle is turned from radians to degrees.
	 */
	public State getState()
	{
		return new State(m_body.getPosition().scl(1.0f / Const.WorldWidth).add(0.5f, 0.5f),
						 (float)(m_body.getAngle() / Math.PI * 180), m_resourceType, m_resourceCount,
						 m_variant, m_timeInvite, m_group);
	}
	
	/**
	 * Returns the first object of the type with no activity, busy or visibility filter; used to
	 * test whether a Kitchen exists.
	 */
	private BaseObject findObject(Const.ObjType pObjType)
	{
		for (BaseObject obj : m_unit)
			if (obj.m_objType == pObjType)
				return obj;
		
		return null;
	}
	
	/**
	 * Candidates must be active, not this worker, not being deleted and not busy. They must also
	 * be visible, except Wood, Gold, GoldPlace and OrePlace. Without pAdjacent the nearest by
	 * squared distance wins. With pAdjacent and two or more candidates, the choice is spread among
	 * nearby ones so workers don't all pick the same place.
	 */
	private BaseObject findObject(Const.ObjType pObjType, boolean pAdjacent)
	{
		ArrayList<Utils.Pair<Float, BaseObject>> arr = new ArrayList<>();
		BaseObject r = null;
		float distMin = 9999999.0f;
		for (BaseObject obj : m_unit)
			if (obj.m_type == Type.Active && obj != this && !obj.isDeleteProcess() &&
				pObjType == obj.m_objType && !obj.isBusy(false) &&
				(pObjType == Const.ObjType.Wood || pObjType == Const.ObjType.Gold ||
				 pObjType == Const.ObjType.GoldPlace || pObjType == Const.ObjType.OrePlace ||
				 m_ground.checkVisible(obj.m_body.getPosition())))
			{
				float dist = new Vector2(m_body.getPosition()).sub(obj.m_body.getPosition()).len2();
				arr.add(new Utils.Pair<>(dist, obj));
				if (dist < distMin)
				{
					distMin = dist;
					r = obj;
				}
			}
		
		if (pAdjacent && arr.size() > 1)
		{
			Collections.sort(arr, new Comparator<Utils.Pair<Float, BaseObject>>()
			{
				@Override
				public int compare(Utils.Pair<Float, BaseObject> val1, Utils.Pair<Float, BaseObject> val2)
				{
					// Scaling by 1000 before truncating keeps fractional differences; differences
					// under 0.001 compare as equal.
					return (int)((val1.fst - val2.fst) * 1000);
				}
			});
			
			// squared distances
			if (arr.get(0).fst < 49.0f)
				return arr.get(0).snd;
			
			// drop everything after the first large gap
			boolean flagRemove = false;
			// For example, squared distances 60, 100, 1200, 1300 have a gap of 1100 after 100, so
			// only 60 and 100 are kept.
			for (int i = 1; i < arr.size(); ++i)
			{
				if (!flagRemove && arr.get(i).fst - arr.get(i - 1).fst > 900.0f)
					flagRemove = true;
				
				if (flagRemove)
				{
					// Stepping i back after removal keeps the next element from being skipped.
					arr.remove(i);
					--i;
				}
			}
			
			// Two left: 80% nearest. Three or more: 70% first, 27% second (0.3·0.9), 3% third.
			if (arr.size() == 2)
				r = Math.random() < 0.8 ? arr.get(0).snd : arr.get(1).snd;
			else if (arr.size() >= 3)
				r = Math.random() < 0.7 ? arr.get(0).snd : (Math.random() < 0.9 ? arr.get(1).snd : arr.get(2).snd);
		}
		
		return r;
	}
	
	/**
	 * Keeps the longer of the requested and remaining time, raises it to tapSkill for tab boosts,
	 * then scales by tabSpeed. For example, 5 s remaining, pTime 3 and tabSpeed 1.5 give 7.5 s.
	 */
	public void speedUp(float pTime, boolean pTabSkill)
	{
		m_speedUpTime = Math.max(pTime, m_speedUpTime);
		if (pTabSkill && m_unitInfo.tapSkill > 0)
			m_speedUpTime = Math.max((float)m_unitInfo.tapSkill, m_speedUpTime);
		m_speedUpTime *= m_globalSkill.tabSpeed;
		m_speedUp = Const.SpeedUpWorkerSpeed;
	}
	
	public void setFastProduction(float pTime)
	{
		m_fastProductionTime = Math.max(pTime, m_fastProductionTime);
	}
	
	/**
	 * True when the unit has no bonus for the work. startWork with pCheckSkill refuses such work.
	 * Work not listed returns false, so it is never refused.
	 */
	public boolean compareSkill(Work pWork)
	{
		switch (pWork)
		{
			case WMiningWood:
			case WDeliveryWood:
				return !(m_unitInfo.woodSpeed > 1.0f || m_unitInfo.woodCapacity > 0);
			
			case WMiningGold:
			case WDeliveryGold:
				return !(m_unitInfo.goldSpeed > 1.0f || m_unitInfo.goldCapacity > 0);
			
			case WMiningOre:
			case WDeliveryOre:
				return !(m_unitInfo.oreSpeed > 1.0f || m_unitInfo.oreCapacity > 0 || m_unitInfo.detailSpeed > 1.0f);
			
			case WMiningFood:
				return !(m_unitInfo.foodSpeed > 1.0f || m_unitInfo.foodCapacity > 0);
			
			case WCraft:
			case WWaitCraft:
				return !(m_unitInfo.craftSpeed > 1.0f);
		}
		
		return false;
	}
	
	/**
	 * The reverse test, but only for the four mining works; everything else returns false.
	 */
	public boolean checkSkill(Work pWork)
	{
		switch (pWork)
		{
			case WMiningWood:
				return m_unitInfo.woodSpeed > 1.0f || m_unitInfo.woodCapacity > 0;
			
			case WMiningGold:
				return m_unitInfo.goldSpeed > 1.0f || m_unitInfo.goldCapacity > 0;
			
			case WMiningOre:
				return m_unitInfo.oreSpeed > 1.0f || m_unitInfo.oreCapacity > 0 || m_unitInfo.detailSpeed > 1.0f;
			
			case WMiningFood:
				return m_unitInfo.foodSpeed > 1.0f || m_unitInfo.foodCapacity > 0;
		}
		
		return false;
	}
	
	public boolean isIdle()
	{
		return m_curWork == Work.WIdle || m_curWork == Work.WNone;
	}
	
	public void startWork(Work pWork)
	{
		startWork(pWork, null, -1, false);
	}
	
	/**
	 * Returns true without resetting anything when the same work and target are already set. Cargo
	 * then limits which work can start. Missing trees, gold places or bushes send the worker idle
	 * and return false. Only then are the job fields and the target amount reset.
	 */
	public boolean startWork(Work pWork, BaseObject pTargetObj, int pResourceCountTarget, boolean pCheckSkill)
	{
		if (pCheckSkill && compareSkill(pWork))
			return false;
		
		if (m_curWork == pWork && m_targetObj == pTargetObj)
			return true;
		
		if (m_resourceCount > 0)
		{
			if (m_resourceType == Const.ObjType.Wood)
			{
				// Carrying wood allows only wood work or crafting. Food or untyped cargo allows
				// any work.
				if (pWork != Work.WDeliveryWood && pWork != Work.WMiningWood &&
					pWork != Work.WCraft && pWork != Work.WWaitCraft)
					return false;
			}
			else if (m_resourceType == Const.ObjType.Gold)
			{
				if (pWork != Work.WDeliveryGold && pWork != Work.WMiningGold &&
					pWork != Work.WCraft && pWork != Work.WWaitCraft)
				{
					if (m_goldStorageObject == null)
						m_resourceType = null;
					return false;
				}
			}
			else if (m_resourceType == Const.ObjType.Ore)
			{
				if (pWork != Work.WDeliveryOre && pWork != Work.WMiningOre &&
					pWork != Work.WCraft && pWork != Work.WWaitCraft)
				{
					if (m_oreStorageObject == null)
						m_resourceType = null;
					return false;
				}
			}
		}
		
		// Read as (delivery with an empty wood storage) OR mining wood, and only then the tree
		// check; delivery from a stocked storage needs no tree. The nested WIdle call can itself
		// be refused by the cargo check above.
		if ((pWork == Work.WDeliveryWood && m_woodStorageObject != null &&
			 m_woodStorageObject.isEmpty() || pWork == Work.WMiningWood) &&
			findObject(Const.ObjType.Tree, false) == null)
		{
			if (m_curWork != Work.WIdle)
				startWork(Work.WIdle);
			return false;
		}
		
		if ((pWork == Work.WDeliveryGold && m_goldStorageObject != null &&
			 m_goldStorageObject.isEmpty() || pWork == Work.WMiningGold) &&
			findObject(Const.ObjType.GoldPlace, false) == null)
		{
			if (m_curWork != Work.WIdle)
				startWork(Work.WIdle);
			return false;
		}
		
		if (pWork == Work.WMiningFood && !m_fishingRod &&
			findObject(Const.ObjType.Bush, false) == null)
		{
			if (m_curWork != Work.WIdle)
				startWork(Work.WIdle);
			return false;
		}
		
		mFindCounter = 0.5f;
		setTarget(null);
		m_workComplete = 0;
		m_curWork = pWork;
		m_targetObj = pTargetObj;
		int max = getMaxResourceCount(pWork);
		// A negative request means a full load; otherwise it is capped. For example, capacity 10
		// and a request of 4 gives 4, and a request of 20 gives 10. Non-gathering works get 0.
		if (pResourceCountTarget < 0)
			m_resourceCountTarget = max;
		else
			m_resourceCountTarget = Math.min(max, pResourceCountTarget);
		
		return true;
	}
	
	/**
	 * Does nothing while already delivering to a live target. Otherwise it prefers pTargetObj,
	 * then a free receiver for the type: Wood and Gold storage, House for food, Ore storage, and
	 * Bonfire for anything else, such as Metal. With no receiver, activeState stays as it is and
	 * the next decision step tries again.
	 */
	private void deliveryResource(BaseObject pTargetObj, Const.ObjType pResourceType)
	{
		if (activeState != CurState.PutResource || m_target == null)
		{
			setTarget(pTargetObj);
			if (m_target == null)
				setTarget(findObject(pResourceType == Const.ObjType.Wood ? Const.ObjType.WoodStorage :
									 pResourceType == Const.ObjType.Gold ? Const.ObjType.GoldStorage :
									 pResourceType == Const.ObjType.Food ? Const.ObjType.House :
									 pResourceType == Const.ObjType.Ore ? Const.ObjType.OreStorage : Const.ObjType.Bonfire, false));
			
			if (m_target != null)
				activeState = CurState.PutResource;
		}
	}
	
	/**
	 * Called each decision step. Cargo of another type is delivered first. When m_workComplete is
	 * set, the delivery and conversion stages run. Otherwise the worker gathers until it holds
	 * m_resourceCountTarget.
	 */
	private void mining(Const.ObjType pResourceType, boolean pUseStorage)
	{
		if (m_resourceCount > 0 && m_resourceType != pResourceType)
		{
			deliveryResource(null, m_resourceType);
		}
		else if (m_workComplete != 0)
		{
			switch (m_workComplete)
			{
				case 1:
					// Each stage waits for curState to be Idle, so the previous walk or action is
					// finished before it moves on.
					if (curState == CurState.Idle)
					{
						if (m_resourceCount == 0)
						{
							m_workComplete = 10;
							activeState = CurState.Idle;
							m_curWork = Work.WNone;
						}
						else
							deliveryResource(m_targetObj, pResourceType);
					}
					break;
					
				case 2:
					if (curState == CurState.Idle)
					{
						if (m_resourceCount == 0)
						{
							m_workComplete = 3;
							// Example: 10 ore with m_smelterProduct 2 and detailSpeed 1 gives 5
							// smelter loads. When those are delivered, forge loads = max(1,
							// 10/(forge·detail)). Once those are delivered too, stage 1 carries 10
							// Metal.
							m_resourceCount = Math.max(1, (int)((float)m_extendResCount /
										(m_forgeProduct * m_unitInfo.detailSpeed)));
						}
						else
							deliveryResource(findObject(Const.ObjType.Smelter, false), pResourceType);
					}
					break;
					
				case 3:
					if (curState == CurState.Idle)
					{
						if (m_resourceCount == 0)
						{
							m_workComplete = 1;
							// update passes Metal while the stage is 1, so the first check in
							// mining does not send this Metal away as a foreign type.
							m_resourceCount = m_extendResCount;
							m_resourceType = Const.ObjType.Metal;
						}
						else
							deliveryResource(findObject(Const.ObjType.Forge, false), pResourceType);
					}
					break;
					
				case 4:
					if (curState == CurState.Idle)
					{
						if (m_resourceCount == 0)
						{
							m_workComplete = 1;
							m_resourceCount = m_extendResCount;
						}
						else
							deliveryResource(findObject(Const.ObjType.Kitchen, false), pResourceType);
					}
					break;
			}
		}
		else
		{
			// Target order: an airdrop of the same type, then a free loose resource, then storage
			// when pUseStorage is set, then a mining place chosen with findObject's nearby
			// randomness.
			if (m_resourceCount < m_resourceCountTarget)
			{
				if (m_target == null)
				{
					if (pResourceType == Const.ObjType.Wood)
						setTarget(findObject(Const.ObjType.AirdropWood, false));
					if (m_target == null && pResourceType == Const.ObjType.Gold)
						setTarget(findObject(Const.ObjType.AirdropGold, false));
					if (m_target == null && pResourceType == Const.ObjType.Ore)
						setTarget(findObject(Const.ObjType.AirdropOre, false));
					
					if (m_target == null)
						setTarget(findObject(pResourceType, false));
					
					activeState = CurState.GetResource;
					
					if (m_target == null)
					{
						boolean flagMine = true;
						if (pResourceType == Const.ObjType.Wood)
						{
							if (pUseStorage && m_woodStorageObject != null && !m_woodStorageObject.isEmpty())
							{
								setTarget(m_woodStorageObject);
								activeState = CurState.GetResource;
								flagMine = false;
							}
							
							if (flagMine)
							{
								setTarget(findObject(Const.ObjType.Tree, true));
								if (m_target == null)
									m_resourceCountTarget = m_resourceCount;
								else
									activeState = CurState.MiningWood;
							}
						}
						else if (pResourceType == Const.ObjType.Gold)
						{
							if (pUseStorage && m_goldStorageObject != null && !m_goldStorageObject.isEmpty())
							{   // в наличии
								setTarget(m_goldStorageObject);
								activeState = CurState.GetResource;
								flagMine = false;
							}
							
							if (flagMine)    // добывать
							{
								setTarget(findObject(Const.ObjType.GoldPlace, true));
								// Gold and ore switch to their mining state even when no place is
								// found; m_target stays null and the next step searches again.
								activeState = CurState.MiningGold;
							}
						}
						else if (pResourceType == Const.ObjType.Ore)
						{
							if (pUseStorage && m_oreStorageObject != null && !m_oreStorageObject.isEmpty())
							{   // в наличии
								setTarget(m_oreStorageObject);
								activeState = CurState.GetResource;
								flagMine = false;
							}
							
							if (flagMine)    // добывать
							{
								setTarget(findObject(Const.ObjType.OrePlace, true));
								activeState = CurState.MiningOre;
							}
						}
						else
						{
							// Food is gathered only while the house storage has room. Otherwise no
							// target is set and the next step checks again.
							if (m_foodStorageObject != null && !m_foodStorageObject.isFull())
							{
								setTarget(findObject(Const.ObjType.AirdropFood, false));
								if (m_target == null && checkWorkerCount(Const.ObjType.Farm, 0.50f))
									setTarget(findObject(Const.ObjType.Farm, false));
								if (m_target == null && checkWorkerCount(Const.ObjType.Bush, 0.30f))
									setTarget(findObject(Const.ObjType.Bush, true));
								
								if (m_target != null)
									activeState = CurState.GetResource;
								
								if (m_target == null && m_fishingRod)
								{
									setTarget(findObject(Const.ObjType.FishingPlace, true));
									activeState = CurState.MiningFish;
								}
								
								if (m_target == null)
									m_resourceCountTarget = m_resourceCount;
							}
						}
					}
				}
				else
				{
					// Lets go of a storage that ran empty, or a tree or bush that reports busy, so
					// the next step chooses again.
					if (pUseStorage && m_woodStorageObject == m_target && m_woodStorageObject != null && m_woodStorageObject.isEmpty())
					{
						setTarget(null); // запасик закончился
					}
					if (pUseStorage && m_goldStorageObject == m_target && m_goldStorageObject != null && m_goldStorageObject.isEmpty())
					{
						setTarget(null); // запасик закончился
					}
					if (pUseStorage && m_oreStorageObject == m_target && m_oreStorageObject != null && m_oreStorageObject.isEmpty())
					{
						setTarget(null); // запасик закончился
					}
					
					if (m_target != null && activeState == CurState.MiningWood && m_target.isBusy(true))
					{
						setTarget(null);
					}
					
					if (m_target != null && m_target.getType() == Const.ObjType.Bush && m_target.isBusy(true))
					{
						setTarget(null);
					}
				}
			}
			else
			{
				// Target reached: ore goes to the smelter chain (stage 2), food to the kitchen if
				// one exists (stage 4), and anything else is delivered (stage 1).
				if (m_curWork == Work.WDeliveryOre)
				{
					m_workComplete = 2;
					m_extendResCount = m_resourceCount;
					m_resourceCount = Math.max(1, (int)((float)(m_extendResCount) / (m_smelterProduct * m_unitInfo.detailSpeed)));
				}
				else if (m_curWork == Work.WMiningFood && findObject(Const.ObjType.Kitchen) != null)
				{
					m_workComplete = 4;
					m_extendResCount = m_resourceCount;
					m_resourceCount = Math.max(1, (int)((float)(m_extendResCount)/m_kitchenProduct));
				}
				else
				{
					m_workComplete = 1;
				}
			}
		}
	}
	
	/**
	 * With no rod there is no limit. Otherwise it counts workers doing WMiningFood with a pType
	 * target. Example: 10 workers with 5 on farms and a threshold of 0.5 gives 5 < 5, which is
	 * false, so farms are skipped.
	 */
	private boolean checkWorkerCount(Const.ObjType pType, float pThreshold)
	{
		if (!m_fishingRod)
			return true;
		
		int countWorker = 0;
		int countMining = 0;
		for (BaseObject obj : m_unit)
			if (obj.getType() == Const.ObjType.Worker)
			{
				++countWorker;
				WorkerObject worker = (WorkerObject)obj;
				if (worker.isWork(Work.WMiningFood) && worker.m_target != null &&
					worker.m_target.m_objType == pType)
				{
					++countMining;
				}
			}
		
		return countMining < countWorker * pThreshold;
	}
	
	/**
	 * super.update runs first, so a deletion it starts stops everything below.
	 */
	@Override
	public void update(float pDelta)
	{
		super.update(pDelta);
		if (m_deleteProcess)
			return;
		
		// Clamping to exactly 0 lets the == 0 test fire. For example, 0.1 s left and a delta of
		// 0.25 give 0, and an idle worker is then deleted.
		if (m_timeInvite >= 0)
		{
			m_timeInvite -= pDelta;
			if (m_timeInvite < 0)
				m_timeInvite = 0;
		}
		
		if (m_timeInvite == 0 && isIdle())
			m_deleteProcess = true;
		
		if (m_fastProductionTime > 0)
			m_fastProductionTime -= pDelta;
		
		// After the boost time runs out, m_speedUp falls 0.5 per second down to 1; a value of 2.0
		// takes 2 s.
		if (m_speedUpTime > 0)
			m_speedUpTime -= pDelta;
		else if (m_speedUp > 1.0f)
		{
			m_speedUp -= 0.5f * pDelta;
			if (m_speedUp < 1.0f)
				m_speedUp = 1.0f;
		}
		
		// A step that runs does not add delta, so at most one decision runs per update.
		if (mFindCounter >= 0.25f)
		{
			mFindCounter -= 0.25f;
			switch (m_curWork)
			{
				case WMiningWood:
					mining(Const.ObjType.Wood, false);
					break;
					
				case WDeliveryWood:
					mining(Const.ObjType.Wood, true);
					break;
					
				case WMiningGold:
					mining(Const.ObjType.Gold, false);
					break;
					
				case WDeliveryGold:
					mining(Const.ObjType.Gold, true);
					break;
					
				case WMiningOre:
					mining(Const.ObjType.Ore, false);
					break;
					
				case WDeliveryOre:
					// Stage 1 of the ore chain carries Metal, so mining is given Metal to keep
					// that cargo from being treated as foreign.
					if (m_workComplete == 1)
						mining(Const.ObjType.Metal, true);
					else
						mining(Const.ObjType.Ore, true);
					break;
					
				case WMiningFood:
					mining(Const.ObjType.Food, false);
					break;
					
				case WCraft:
					if (m_target == null)
					{
						setTarget(m_targetObj);
						activeState = CurState.Building;
					}
					else if (isRunningComplete && activeState == CurState.Idle)
					{
						m_curWork = Work.WNone;
					}
					break;
					
				case WWaitCraft:
				case WIdle:
					if (m_target == null)
					{
						if (m_targetObj != null)
						{
							setTarget(m_targetObj);
							activeState = CurState.Idle;
						}
						else
						{
							setTarget(findObject(Const.ObjType.Bonfire, false));
							activeState = CurState.WarmUpByFire;
						}
					}
					else if (isRunningComplete && m_curWork != Work.WIdle)
					{
						if (activeState == CurState.Idle || activeState == CurState.WarmUpByFire)
							m_curWork = Work.WNone;
					}
					break;
				
				case WMoveToBonfire:
				case WMoveToBonfireAndWait:
					if (m_target == null)
					{
						setTarget(findObject(Const.ObjType.Bonfire, false));
						activeState = CurState.Idle;
					}
					else if (isRunningComplete && m_curWork != Work.WMoveToBonfireAndWait)
					{
						m_curWork = Work.WNone;
					}
					break;
			}
		}
		else
			mFindCounter += pDelta;
	}
	
	public void drawHand(SpriteBatch pBatch, float pDelta)
	{
		// The clock wraps at 99999 so float precision holds over long sessions; the looping
		// animation only sees the phase.
		m_stateTime += pDelta;
		if (m_stateTime >= 99999)
			m_stateTime -= 99999;
		
		Vector2 pos = m_body.getPosition();
		float width = m_sizeHand.x;
		float height = m_sizeHand.y;
		pBatch.draw(m_animHand.getKeyFrame(m_stateTime, true), pos.x - width * 0.5f, pos.y - height * 0.5f, width, height);
	}
	
	@Override
	public void render(SpriteBatch pBatch, float pDelta)
	{
		if (m_delete)
			return;
		
		super.render(pBatch, pDelta);
		if (m_flagSign)
		{
			m_stateTimeSign += pDelta;
			if (m_stateTimeSign >= 99999)
				m_stateTimeSign -= 99999;
			
			Vector2 pos = m_body.getPosition();
			float width = m_sizeSign.x;
			float height = m_sizeSign.y;
			// Draws the sign centred on x, with its bottom edge 1.5 sign heights above the body
			// centre.
			pBatch.draw(m_animSign.getKeyFrame(m_stateTimeSign, true), pos.x - width * 0.5f, pos.y - height * 0.5f + height * 2.0f, width, height);
		}
	}
	
	public boolean isSign()
	{
		return m_flagSign;
	}
	
	@Override
	protected void activateComplete(BaseObject pActiveObject)
	{
		// Each activation moves one unit unless a rule below widens it.
		int count = 1;
		Const.ObjType type = pActiveObject.m_objType;
		
		if (type == Const.ObjType.Wood || type == Const.ObjType.Gold)
			pActiveObject.getValue(count, this);
		
		if (type == Const.ObjType.Tree || type == Const.ObjType.OrePlace)
			pActiveObject.activateEffect(this);
		
		// Delivery hands over one unit per activation, so a load of 5 takes 5 activations.
		if (activeState == CurState.PutResource && m_resourceCount > 0)
		{
			--m_resourceCount;
			pActiveObject.putValue(count, m_resourceType);
		}
		
		if (activeState == CurState.Building)
			pActiveObject.putValue(count, null);
		
		if (activeState == CurState.GetResource)
		{
			if (type == Const.ObjType.AirdropWood || type == Const.ObjType.AirdropGold ||
				type == Const.ObjType.AirdropFood || type == Const.ObjType.AirdropOre)
			{
				// An airdrop fills the rest at once. For example, target 10 with 4 carried asks
				// for 6.
				count = Math.max(0, m_resourceCountTarget - m_resourceCount);
			}
			
			if (m_fastProductionTime > 0 && (type == Const.ObjType.Farm || type == Const.ObjType.Bush))
			{
				count = Math.max(0, m_resourceCountTarget - m_resourceCount);
			}
			
			if (type == Const.ObjType.Farm || type == Const.ObjType.Bush)
			{
				// The production skill scales the amount, capped at what is still needed.
				count = Math.min(m_resourceCountTarget - m_resourceCount, m_globalSkill.incProductionInt(count));
			}
			
			Utils.Pair<Const.ObjType, Integer> val = pActiveObject.getValue(count, this);
			if (val != null)
			{
				m_resourceType = val.fst;
				// The type comes from what the object returns; the count is capped at that type's
				// capacity.
				m_resourceCount = Math.min(getMaxResourceCount(m_resourceType), m_resourceCount + val.snd);
			}
		}
	}
	
	/**
	 * Turns the object into a resource type. Mining places count blows before they yield; other
	 * sources and crafting yield nothing here. Any gatherer sets activeState to Idle once the
	 * target is reached. Nothing happens when the worker carries a different type.
	 */
	@Override
	protected void activeAimComplete(BaseObject pActiveObject)
	{
		boolean flagComplete = false;
		boolean flagClearResource = false;
		Const.ObjType objType = pActiveObject.m_objType;
		if (objType == Const.ObjType.Tree)
		{
			objType = Const.ObjType.Wood;
			flagComplete = true;
			flagClearResource = true;
		}
		
		if (objType == Const.ObjType.GoldPlace)
		{
			objType = Const.ObjType.Gold;
			flagComplete = true;
		}
		
		if (objType == Const.ObjType.OrePlace)
		{
			objType = Const.ObjType.Ore;
			flagComplete = true;
		}
		
		boolean flagFish = false;
		if (objType == Const.ObjType.FishingPlace)
		{
			objType = Const.ObjType.Food;
			flagComplete = true;
			flagFish = true;
		}
		
		if (objType == Const.ObjType.Bush || objType == Const.ObjType.AirdropFood)
			objType = Const.ObjType.Food;
		
		// A farm being crafted keeps its Farm type, so no food handling happens.
		if (objType == Const.ObjType.Farm && m_curWork != Work.WCraft)
			objType = Const.ObjType.Food;
		
		if (objType == Const.ObjType.AirdropWood)
			objType = Const.ObjType.Wood;
		
		if (objType == Const.ObjType.AirdropGold)
			objType = Const.ObjType.Gold;
		
		if (objType == Const.ObjType.AirdropOre)
			objType = Const.ObjType.Ore;
		
		if (objType == Const.ObjType.Gold || objType == Const.ObjType.Wood ||
			objType == Const.ObjType.Food || objType == Const.ObjType.Ore)
		{
			if (m_resourceType == objType || m_resourceCount == 0)
			{
				// a mining place gives resources only every few blows
				boolean flagReady = false;
				if (flagComplete)
				{
					switch (objType)
					{
						case Wood:
							++m_woodAxeCount;
							if (m_fastProductionTime > 0)
								m_woodAxeCount += m_maxWoodAxeCount * 0.5f;
							if (m_woodAxeCount >= m_maxWoodAxeCount)
							{
								m_woodAxeCount = 0;
								flagReady = true;
							}
							break;
							
						case Gold:
							++m_goldPickaxeCount;
							if (m_fastProductionTime > 0)
								m_goldPickaxeCount += m_maxGoldPickaxeCount * 0.5f;
							if (m_goldPickaxeCount >= m_maxGoldPickaxeCount)
							{
								m_goldPickaxeCount = 0;
								flagReady = true;
							}
							break;
							
						case Food:
							++m_foodFishingCount;
							if (m_fastProductionTime > 0)
								m_foodFishingCount += m_maxFoodFishingCount * 0.5f;
							if (m_foodFishingCount >= m_maxFoodFishingCount)
							{
								m_foodFishingCount = 0;
								flagReady = true;
							}
							break;
							
						case Ore:
							++m_orePickaxeCount;
							if (m_fastProductionTime > 0)
								m_orePickaxeCount += m_maxOrePickaxeCount * 0.5f;
							if (m_orePickaxeCount >= m_maxOrePickaxeCount)
							{
								m_orePickaxeCount = 0;
								flagReady = true;
							}
							break;
							
						default:
							flagReady = true;
							break;
					}
				}
				else
					flagReady = true;
				
				if (flagReady)
				{
					if (flagComplete)
					{
						// Normally 1 unit; with fast production, whatever is still needed. Skills
						// scale it, fishing also through incFishInt, and it is capped at what
						// remains.
						int count = m_fastProductionTime > 0 ? m_resourceCountTarget - m_resourceCount : 1;
						count = Math.min(m_resourceCountTarget - m_resourceCount, m_globalSkill.incProductionInt(count));
						if (flagFish)
						{
							count = Math.min(m_resourceCountTarget - m_resourceCount, m_globalSkill.incFishInt(count));
						}
						Utils.Pair<Const.ObjType, Integer> val = pActiveObject.getValue(count, this);
						if (val != null)
						{
							m_resourceType = objType;
							int valInt = val.snd;
							// Trees add the sharp-axe bonus and are then capped at the target.
							// Example: target 10, 8 carried, 1 returned and a bonus of 3 give 12,
							// which is cut to 10.
							if (flagClearResource)
								valInt += m_getWoodFromTree;
							m_resourceCount = Math.min(getMaxResourceCount(m_resourceType), m_resourceCount + valInt);
							if (flagClearResource && m_resourceCount > m_resourceCountTarget)
								m_resourceCount = m_resourceCountTarget;
						}
					}
					
					// Going Idle ends the gathering action, and mining's next step moves to
					// delivery or conversion.
					if (m_resourceCount >= m_resourceCountTarget)
					{
						activeState = CurState.Idle;
					}
				}
			}
		}
	}
	
	@Override
	public void removeTarget(BaseObject pTargetObj)
	{
		// Losing the job's own target cancels the job, so the worker does not keep heading to a
		// removed object.
		if (pTargetObj == m_targetObj)
		{
			m_targetObj = null;
			activeState = CurState.Idle;
			m_curWork = Work.WNone;
		}
		super.removeTarget(pTargetObj);
	}
	
	/**
	 * Capacity = base + (skill > 0 ? int(skill·base) + 1 : 0). Example: base 10 and woodCapacity
	 * 0.25 give int(2.5) + 1 = 3, so 13. Ore's base is scaled by detailSpeed up to 2×. Types
	 * without a table return 0.
	 */
	private int getMaxResourceCount(Const.ObjType pResourceType)
	{
		switch (pResourceType)
		{
			case Wood:
				return (
						(m_unitInfo.woodCapacity > 0 ?
						(int)(m_unitInfo.woodCapacity * Const.BackpackWoodCount[m_backpackLevel]) + 1 : 0) +
						Const.BackpackWoodCount[m_backpackLevel]);
			
			case Gold:
				return (
						(m_unitInfo.goldCapacity > 0 ?
						(int)(m_unitInfo.goldCapacity * Const.BackpackGoldCount[m_backpackLevel]) + 1 : 0) +
						Const.BackpackGoldCount[m_backpackLevel]);
			
			case Food:
				return (
						(m_unitInfo.foodCapacity > 0 ?
						(int)(m_unitInfo.foodCapacity * Const.BackpackFoodCount[m_backpackLevel]) + 1 : 0) +
						Const.BackpackFoodCount[m_backpackLevel]);
			
			case Ore:
				return (
						(m_unitInfo.oreCapacity > 0 ?
						(int)(m_unitInfo.oreCapacity * Const.BackpackOreCount[m_backpackLevel]) + 1 : 0) +
						(int)(Const.BackpackOreCount[m_backpackLevel] * Math.min(2.0f, m_unitInfo.detailSpeed)));
		}
		
		return 0;
	}
	
	private int getMaxResourceCount(Work pWork)
	{
		switch (pWork)
		{
			case WMiningWood:
			case WDeliveryWood:
				return getMaxResourceCount(Const.ObjType.Wood);
				
			case WMiningGold:
			case WDeliveryGold:
				return getMaxResourceCount(Const.ObjType.Gold);
				
			case WMiningOre:
			case WDeliveryOre:
				return getMaxResourceCount(Const.ObjType.Ore);
				
			case WMiningFood:
				return getMaxResourceCount(Const.ObjType.Food);
		}
		
		return 0;
	}
	
	/**
	 * Returns the planned amount only for the current work, otherwise 0.
	 */
	public int checkResource(Work pWork)
	{
		if (m_curWork == pWork)
			return m_resourceCountTarget;
		
		return 0;
	}
	
	/**
	 * Drops the cargo. A positive invite time is cut to 0, so a temporary worker is deleted on its
	 * next idle update. Sign workers keep their bonfire wait.
	 */
	public void reset()
	{
		m_resourceCount = 0;
		m_resourceType = null;
		if (m_timeInvite > 0)
			m_timeInvite = 0;
		if (!m_flagSign)
			startWork(Work.WIdle);
	}
	
	/**
	 * Clearing the sign flag also ends WMoveToBonfireAndWait by switching to idle work.
	 */
	public void setSkin(int pSkin)
	{
		loadSkin(pSkin);
		m_flagSign = false;
		startWork(Work.WIdle);
	}
	
	public boolean isWork(Work pWork)
	{
		return m_curWork == pWork;
	}
	
	/**
	 * A non-negative time makes the worker temporary: it is deleted when the time runs out while
	 * it is idle.
	 */
	public void setTemporary(float pTimeInvite, int pGroup)
	{
		m_timeInvite = pTimeInvite;
		m_group = pGroup;
	}
	
	public int getGroup()
	{
		return m_group;
	}
}
