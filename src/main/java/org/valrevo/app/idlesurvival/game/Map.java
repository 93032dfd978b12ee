/*
 * Runs one level of the game: it owns the Box2D world, every game object, the ground, the path
 * finder and the GameState, and it handles loading, saving and offline earnings. start(levelIndex)
 * works out the offline seconds, reloads the geometry tables and calls load. load rebuilds the
 * ground, resets the tuning tables in Const, restores the saved state and turns the level's map
 * file into objects. Each frame, draw steps physics at a fixed 1/60 s, brings in queued workers,
 * sorts by depth, renders, updates and removes objects, and saves if asked. Taps arrive through
 * setPos. Physics contacts are routed to object counters through solveContact.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;

public class Map implements ContactListener
{
    private static final String TAG = "Map";

    /**
     * Set to true only at the end of a load that succeeds. While it is false, draw still renders
     * but calls neither object.update nor GameState.update.
     */
    private boolean m_flagGameProcess;
    /**
     * Set by pause(). resume() reloads with offline earnings only while this is set.
     */
    private boolean m_pause = false;
    /**
     * Set by setFlagReward() so that the next resume() skips the offline reload. resume() clears
     * it on every call.
     */
    private boolean m_flagRewardShow = false;
    /**
     * In debug mode a tap toggles object selection instead of acting on the object, and draw adds
     * the physics and path-finder overlays.
     */
    private boolean m_debug = false;
    /**
     * When set, draw multiplies the frame time by 10 for physics, object updates and GameState.
     * Ground rendering and the path finder still get the real frame time.
     */
    private boolean m_speedUp = false;
    private boolean m_flagShowHand = false;
    private boolean m_flagShowHandTower = false;
    /**
     * Requested by createWorkerObj and acted on at the end of draw, so the save happens once per
     * frame after that frame's updates.
     */
    private boolean m_flagSave = false;

    private final Box2DDebugRenderer m_debugRenderer;
    /**
     * Created with zero gravity. This Map is its contact listener.
     */
    private final World m_world;
    private final Camera m_camera;
    private final PathFinder m_pathFinder;
    /**
     * Simulated time not yet stepped, in seconds. draw drains it in 1/60 s steps.
     */
    private float m_updateCounter;

    /**
     * Holds every drawn and updated object, workers included. draw re-sorts it by depth on every
     * frame that renders.
     */
    private final ArrayList<BaseObject> m_objects;
    /**
     * Keeps one placement record per type for objects the map lists but GameState does not yet
     * show, so createObj can build them later. A later put for the same type replaces the earlier
     * record.
     */
    private final java.util.Map<Const.ObjType, PrepareObj> m_prepareObj;
    private Ground m_ground;
    /**
     * Holds the same WorkerObject instances that are in m_objects, or that are queued to join it.
     * Tap and hand-hint logic look only at these.
     */
    private ArrayList<WorkerObject> m_units;
    private final GameState m_gameState;
    /**
     * createWorkerObj puts new workers here, and draw moves them into m_objects before the sort
     * and the render loop. Adding them straight to m_objects while that loop walks the list would
     * break its iterator.
     */
    private final ArrayList<BaseObject> m_queueAdd;

    /**
     * Written by m_queryCallback during findObj and read by setPos straight after.
     */
    private BaseObject m_overlapObject;
    private BaseObject m_target;

    /**
     * Holds three multiplier sets. Slot 0 is the base, and the other slots are combined with it
     * per level in updateSkill.
     */
    private final GlobalSkill[] m_globalSkills;
    /**
     * The combined multipliers handed to workers and storages.
     */
    private final GlobalSkill m_globalSkill;
    /**
     * Set whenever getGlobalSkill hands out a slot that the caller may change. draw then
     * recomputes m_globalSkill at the start of the next frame.
     */
    private boolean m_flagUpdateSkill;
    /**
     * Stays -1 until start(). While it is -1, pause and resume do nothing. It is also appended to
     * save keys and map file names.
     */
    private int m_levelIndex = -1;



    /**
     * Holds multipliers where 1 means no change. productionSpeed and productionSpeedFish are
     * applied to whole counts through the inc methods below.
     */
    public static class GlobalSkill
    {
        // изменить скорость производства
        public float productionSpeed = 1f;
        // изменить кол-во добычи рыбы
        public float productionSpeedFish = 1f;
        // изменить скорость бега
        public float runSpeed = 1f;
        // изменить скорость удара
        public float tabSpeed = 1f;
        // изменить вместительтность складирования
        public float storageCapacity = 1f;
        /**
         * When true, calcOfflineRevenue caps at 99999999 seconds instead of
         * Const.OfflineRevenueMaxTime.
         */
        public boolean unlimitedOfflineRevenue = false;

        public void set(GlobalSkill other)
        {
            productionSpeed = other.productionSpeed;
            productionSpeedFish = other.productionSpeedFish;
            runSpeed = other.runSpeed;
            tabSpeed = other.tabSpeed;
            storageCapacity = other.storageCapacity;
            unlimitedOfflineRevenue = other.unlimitedOfflineRevenue;
        }

        /**
         * Multiplies the five factors together. unlimitedOfflineRevenue is not combined, so after
         * updateSkill it keeps slot 0's value.
         */
        public void add(GlobalSkill other)
        {
            productionSpeed *= other.productionSpeed;
            productionSpeedFish *= other.productionSpeedFish;
            runSpeed *= other.runSpeed;
            tabSpeed *= other.tabSpeed;
            storageCapacity *= other.storageCapacity;
        }

        /**
         * Scales a count when the speed is above 1, and always adds at least one. At speed 1.1,
         * count 5 gives 5.5, which truncates to 5 and is bumped to 6. At speed 5, count 20 gives
         * 100. A count of 0 with any speed above 1 returns 1.
         */
        public int incProductionInt(int count)
        {
            if (productionSpeed <= 1f)
                return count;

            int res = (int)((float)count * productionSpeed);
            if (res == count)
                res++;

            return res;
        }

        /**
         * Works like incProductionInt but uses the fishing factor. At speed 1.5, count 3 gives
         * 4.5, which truncates to 4.
         */
        public int incFishInt(int count)
        {
            if (productionSpeedFish <= 1f)
                return count;

            int res = (int)((float)count * productionSpeedFish);
            if (res == count)
                res++;

            return res;
        }
    }

    /**
     * Placement data read from the map file and kept so that createObj can build the object later
     * at the same spot with the same id and level cap.
     */
    public class PrepareObj
    {
        public int id;
        public Const.ObjType objType;
        public Vector2 pos;
        public int variant;
        public int maxLevel;

        public PrepareObj(int id, Const.ObjType objType, Vector2 pos, int variant, int maxLevel)
        {
            this.id = id;
            this.objType = objType;
            this.pos = pos;
            this.variant = variant;
            this.maxLevel = maxLevel;
        }
    }

    public Map(Camera camera)
    {
        m_camera = camera;

        // The skills are built before anything that receives m_globalSkill, because workers and
        // storages keep that reference.
        m_globalSkill = new GlobalSkill();
        m_globalSkills = new GlobalSkill[3];
        for (int idx = 0; idx < m_globalSkills.length; idx++)
            m_globalSkills[idx] = new GlobalSkill();
        m_flagUpdateSkill = false;

        m_debugRenderer = new Box2DDebugRenderer();
        m_debugRenderer.setDrawBodies(true);

        // Initialised here because the field is declared further down beside findObj, which reuses
        // it.
        m_testPoint = new Vector2();

        m_updateCounter = 0;
        m_flagGameProcess = false;

        // The second argument lets bodies sleep. Registering the listener routes begin and end
        // contacts into solveContact.
        m_world = new World(new Vector2(), true);
        m_world.setContactListener(this);
        m_prepareObj = new HashMap<Const.ObjType, PrepareObj>();
        m_objects = new ArrayList<BaseObject>();
        m_queueAdd = new ArrayList<BaseObject>();
        m_pathFinder = new PathFinder();
        m_ground = null;
        m_units = new ArrayList<WorkerObject>();

        // GameState gets this Map before any level is loaded, so it must not rely on the ground or
        // the objects during construction.
        m_gameState = new GameState(m_camera, this);

        Logger.log(TAG, "variant=" + Customization.getA().getVariant());

        // The x5 goes into base slot 0 and carries into every level through updateSkill. With it,
        // incProductionInt turns 4 into 20. getGlobalSkill also raises m_flagUpdateSkill.
        getGlobalSkill().productionSpeed *= 5f;

        // Only variants 0 and 1 set Const.BuildProgressLock. Any other variant leaves it as it was
        // and logs no event.
        switch(Customization.getA().getVariant())
        {
            case 0:
                Customization.getA().fbEventOneShot("ev_variant", 2L);
                Const.BuildProgressLock = false;
                break;

            case 1:
                Customization.getA().fbEventOneShot("ev_variant", 3L);
                Const.BuildProgressLock = true;
                break;
        }

        getGlobalSkill().unlimitedOfflineRevenue = RemoteSettings.getBoolean(Const.KEY_UNLIM_OFF_REVENUE, false);

        // Applies the constructor's changes to m_globalSkill at once instead of waiting for the
        // first draw.
        updateSkill();
    }

    /**
     * Slot 0 is the base. Once a level above 0 is started, the slot at m_levelIndex is multiplied in.
     * m_globalSkill is updated in place and never replaced, because workers and storages hold a
     * reference to it.
     */
    private void updateSkill()
    {
        m_globalSkill.set(m_globalSkills[0]);
        // Levels 0 and -1 use slot 0 alone. For level 2, a base productionSpeed of 5 and a slot-2
        // value of 1.2 combine to 6. m_levelIndex must stay below 3, the array length, for this
        // lookup.
        if (m_levelIndex > 0)
            m_globalSkill.add(m_globalSkills[m_levelIndex]);
    }

    /**
     * Scales the entries from index start onward in place, truncating each result. With factor
     * 1.3, 10 becomes 13. With factor 0.8, 7 becomes 5.6 and then 5. load calls it right after
     * Const.reset().
     */
    private void increaceArray(int[] array, float percent, int start)
    {
        for (int idx = start; idx < array.length; idx++)
            array[idx] = (int)((float)array[idx] * percent);
    }

    public void dispose()
    {
        m_world.dispose();
        m_debugRenderer.dispose();
    }

    public GameState getGameState()
    {
        return m_gameState;
    }

    public void setGameProcess(boolean val)
    {
        m_flagGameProcess = val;
    }

    /**
     * Returns null until the first load has created the ground.
     */
    public Color getBgColor()
    {
        if (m_ground != null)
            return m_ground.getColor();

        return null;
    }

    /**
     * Returns the first match in the current list order. draw re-sorts the list every rendered
     * frame, so with several objects of one type the match can change.
     */
    public BaseObject getObject(Const.ObjType objType)
    {
        for (BaseObject obj : m_objects)
            if (obj.getType() == objType)
                return obj;

        return null;
    }

    public BaseObject getObject(int index)
    {
        for (BaseObject obj : m_objects)
            if (obj.m_playerId == index)
                return obj;

        return null;
    }

    /**
     * Starts at x 0.2 with a small random y jitter and steps left by 0.1 while the ground reports
     * the spot visible, at most three times, so x ends between 0.2 and -0.1. The ground must
     * exist, which means a load has run.
     */
    public BaseObject createObjWorkerRandPos(int variant)
    {
        Vector2 pos = new Vector2(0.2f, 1.11f + (float)(Math.random() * 0.01f));

        // Сдвигаем влево, пока позиция видима (не более 3 раз)
        for (int i = 0; i < 3; i++)
        {
            if (!m_ground.checkVisible(pos))
                break;

            pos.x -= 0.1f;
        }

        return createWorkerObj(pos, variant);
    }

    /**
     * center overrides left. The far position is copied into a new Vector2, so the shared constant
     * is not moved.
     */
    public BaseObject createObjWorker(boolean left, boolean center, int variant)
    {
        Vector2 pos = left ? new Vector2(0.76f, 1.20f) : new Vector2(Const.WorkerFarPow);
        if (center)
            pos = new Vector2(0.5f, 1.0f);

        return createWorkerObj(pos, variant);
    }

    /**
     * Plane and Cow are built from their own factories without map data. Other types need a record
     * in m_prepareObj and otherwise return null. The record stays in place, so later calls reuse
     * the same position.
     */
    public BaseObject createObj(Const.ObjType objType, int count)
    {
        if (objType == Const.ObjType.Plane || objType == Const.ObjType.Cow)
            return createBuildingObj(0, objType, null, null, 0, 0);

        if (m_prepareObj.containsKey(objType))
        {
            PrepareObj item = m_prepareObj.get(objType);
            return createBuildingObj(item.id, item.objType, item.pos, "", item.maxLevel, count);
        }

        return null;
    }

    /**
     * The worker joins m_units and GameState at once but m_objects only on the next draw. Reward
     * timers still running above 5 are applied so that a new worker matches the others, and a save
     * is requested.
     */
    private BaseObject createWorkerObj(Vector2 pos, int variant)
    {
        WorkerObject obj = new WorkerObject(new WorkerObject.State(pos, variant), m_objects, m_world, m_ground, m_pathFinder, m_globalSkill);
        m_queueAdd.add(obj);
        m_units.add(obj);
        m_gameState.addWorker(obj);
        updateStorageInWorker();
        if (m_gameState.getTimeRewardSpeedUp() > 5f)
            obj.speedUp(m_gameState.getTimeRewardSpeedUp(), false);

        if (m_gameState.getTimeRewardFastProduction() > 5f)
            obj.setFastProduction(m_gameState.getTimeRewardFastProduction());

        m_flagSave = true;
        return obj;
    }

    /**
     * Factory by type. BuildingOffer is added directly and returns null. An airdrop merges its
     * count into an existing airdrop of that type and returns null. Types not listed return null.
     * The state string is passed to the object constructors unchanged.
     */
    private BaseObject createBuildingObj(int id, Const.ObjType objType, Vector2 pos, String state, int maxLevel, int count)
    {
        BaseObject newObj = null;

        switch (objType)
        {
            case WoodStorage:
                newObj = new WoodStorageObject(id, m_world, pos, m_ground, state, maxLevel, m_gameState, m_globalSkill);
                break;

            case Tower:
                newObj = new TowerObject(id, objType, m_world, pos, m_ground, state, maxLevel, m_gameState);
                break;

            case RadioAnntena:
                newObj = new AntennaObject(id, objType, m_world, pos, m_ground, state, maxLevel, m_gameState);
                break;

            case GoldStorage:
                newObj = new GoldStorageObject(id, m_world, pos, m_ground, state, maxLevel, m_gameState, m_globalSkill);
                break;

            case OreStorage:
                newObj = new OreStorageObject(id, m_world, pos, m_ground, state, maxLevel, m_gameState, m_globalSkill);
                break;

            case Workbench:
                newObj = new WorkbanchObject(id, objType, m_world, pos, m_ground, state, maxLevel);
                break;

            case Smelter:
            case Forge:
                newObj = new ProduceBuildingObject(id, objType, m_world, pos, m_ground, state, maxLevel);
                break;

            case Farm:
                newObj = new FarmObject(id, objType, m_world, pos, m_ground, state, maxLevel);
                break;

            case House:
                newObj = new FoodStorageObject(id, m_world, pos, m_ground, state, maxLevel, m_gameState, m_globalSkill);
                break;

            case Kitchen:
                newObj = new KitchenObject(id, objType, m_world, pos, m_ground, state, maxLevel);
                break;

            case CartFinal:
            case Axe:
                newObj = new CartFinalObject(id, objType, m_world, pos, m_ground, state, maxLevel);
                break;

            case UniqueBuilding:
                newObj = new UniqueBuildingObject(id, objType, m_world, pos, m_ground, state, maxLevel, m_gameState);
                break;

            case BuildingOffer:
                m_objects.add(new StaticObject(id, objType, m_world, pos, m_ground));
                break;

            case AirdropWood:
            case AirdropGold:
            case AirdropFood:
            case AirdropOre:
                // At most one airdrop object exists per type. Repeat drops only raise its count.
                BaseObject obj = getObject(objType);
                if (obj == null)
                    newObj = new AirdropObject(id, objType, m_world, pos, m_ground, state, count, m_gameState);
                else
                    ((AirdropObject)obj).add(count);
                break;

            case Plane:
                newObj = PlaneObject.create(m_world, m_ground, m_gameState);
                break;

            case Cow:
                newObj = CowObject.create(m_world, m_ground, m_gameState, m_pathFinder, m_objects);
                break;
        }

        if (newObj != null)
        {
            m_objects.add(newObj);

            // A new storage must be linked to every worker and to GameState, or deliveries would
            // keep pointing at the old one or at null.
            if (objType == Const.ObjType.WoodStorage ||
                    objType == Const.ObjType.GoldStorage ||
                    objType == Const.ObjType.House ||
                    objType == Const.ObjType.OreStorage)
                updateStorageInWorker();
        }

        return newObj;
    }

    /**
     * Pushes the first storage of each kind, or null when there is none, to every worker and to
     * GameState. The casts hold because createBuildingObj builds each of these types with the
     * matching class.
     */
    private void updateStorageInWorker()
    {
        BaseObject woodStorage = getObject(Const.ObjType.WoodStorage);
        WoodStorageObject woodStorageObject = woodStorage != null ? (WoodStorageObject)woodStorage : null;

        BaseObject goldStorage = getObject(Const.ObjType.GoldStorage);
        GoldStorageObject goldStorageObject = goldStorage != null ? (GoldStorageObject)goldStorage : null;

        BaseObject foodStorage = getObject(Const.ObjType.House);
        FoodStorageObject foodStorageObject = foodStorage != null ? (FoodStorageObject)foodStorage : null;

        BaseObject oreStorage = getObject(Const.ObjType.OreStorage);
        OreStorageObject oreStorageObject = oreStorage != null ? (OreStorageObject)oreStorage : null;

        for (WorkerObject worker : m_units)
        {
            worker.setWoodStorage(woodStorageObject);
            worker.setGoldStorage(goldStorageObject);
            worker.setFoodStorage(foodStorageObject);
            worker.setOreStorage(oreStorageObject);
        }

        m_gameState.setWoodStorage(woodStorageObject);
        m_gameState.setGoldStorage(goldStorageObject);
        m_gameState.setFoodStorage(foodStorageObject);
        m_gameState.setOreStorage(oreStorageObject);
    }

    /**
     * Each line has the form "ordinal;vector" and is appended to the shared per-type geometry
     * list. An unreadable file is ignored. Lines with fewer than two fields or an ordinal out of
     * range are skipped. A non-numeric ordinal throws GdxRuntimeException.
     */
    public void loadGeometries(String filePath)
    {
        FileHandle file = Gdx.files.internal(filePath);

        String str = null;
        try {
            str = file.readString();
            str = str.replace("\r\n", "\n");
        } catch (Exception e) {
            return;
        }

        // start() clears this map first, so entries from geometry.dat and the level file add up in
        // the lists for each type.
        java.util.Map<Const.ObjType, ArrayList<Vector3>> geometries = Customization.getGeometries();

        for (String line : str.split("\n"))
        {
            String[] tokens = line.split(";");
            Const.ObjType objType = null;
            Vector3 data = new Vector3();
            // Формат строки: тип;вектор
            if (tokens.length >= 2)
            {
                try {
                    int objtypeInt = Integer.parseInt(tokens[0]);
                    if (objtypeInt >= 0 && objtypeInt < Const.ObjType.values().length)
                        objType = Const.ObjType.values()[objtypeInt];
                } catch (NumberFormatException e) {
                    throw new GdxRuntimeException("Exception type");
                }

                // Uses libGDX's vector text form, (x,y,z).
                data.fromString(tokens[1]);
            }

            if (objType == null)
                continue;

            ArrayList<Vector3> geom = geometries.get(objType);
            if (null == geom)
            {
                geom = new ArrayList<Vector3>();
                geometries.put(objType, geom);
            }

            geom.add(data);
        }
    }

    /**
     * Each line holds "key=value" pairs separated by semicolons, using the keys id, type, variant,
     * max_level and pos. Other keys, and tokens without exactly one '=', are ignored. A line with
     * no valid type stays None and matches no case. A non-numeric value throws. For example,
     * "id=12;type=3;pos=(1,2)" gives id 12, ordinal 3 and position (1, 2.5).
     */
    private void loadObjFromStr(String str)
    {
        boolean flagRemoveCartBody = false;

        for (String line : str.split("\n"))
        {
            String[] tokens = line.split(";");
            Const.ObjType objType = Const.ObjType.None;
            Vector2 pos = new Vector2();
            int variant = 0;
            int maxLevel = 0;
            int id = 0;

            for (String token : tokens)
            {
                String[] keyValue = token.split("=");
                if (keyValue.length != 2)
                    continue;

                if (keyValue[0].equals("id"))
                {
                    try
                    {
                        id = Integer.parseInt(keyValue[1]);
                    }
                    catch (NumberFormatException e)
                    {
                        throw new GdxRuntimeException("Exception id");
                    }
                }

                if (keyValue[0].equals("type"))
                {
                    try {
                        int objtypeInt = Integer.parseInt(keyValue[1]);
                        if (objtypeInt >= 0 && objtypeInt < Const.ObjType.values().length)
                            objType = Const.ObjType.values()[objtypeInt];
                    } catch (NumberFormatException e) {
                        throw new GdxRuntimeException("Exception type");
                    }
                }

                if (keyValue[0].equals("variant"))
                {
                    try {
                        variant = Integer.parseInt(keyValue[1]);
                    } catch (NumberFormatException e) {
                        throw new GdxRuntimeException("Exception variant");
                    }
                }

                if (keyValue[0].equals("max_level"))
                {
                    try {
                        maxLevel = Integer.parseInt(keyValue[1]);
                    } catch (NumberFormatException e) {
                        throw new GdxRuntimeException("Exception variant");
                    }
                }

                if (keyValue[0].equals("pos"))
                {
                    pos.fromString(keyValue[1]);
                    // Every position from the map is raised by 0.5 in y.
                    pos.y += 0.5f;
                }
            }

            switch (objType)
            {
                case Bush:
                    m_objects.add(new BushObject(id, m_world, pos, m_ground, m_gameState.getState(id), variant));
                    break;

                case Tower:
                case Workbench:
                case Forge:
                case Smelter:
                case Farm:
                case Kitchen:
                case RadioAnntena:
                case Axe:
                    // A building GameState reports visible is created with its saved state.
                    // Otherwise its placement is kept so that createObj can build it later.
                    if (m_gameState.isVisible(id))
                        createBuildingObj(id, objType, pos, m_gameState.getState(id), maxLevel, 0);
                    else
                        m_prepareObj.put(objType, new PrepareObj(id, objType, pos, variant, maxLevel));
                    break;

                case UniqueBuilding:
                    if (m_gameState.isVisible(id))
                        createBuildingObj(id, objType, pos, m_gameState.getState(id), maxLevel, 0);
                    else
                        m_prepareObj.put(objType, new PrepareObj(id, objType, pos, variant, maxLevel));
                    break;

                case GoldStorage:
                case WoodStorage:
                case House:
                case OreStorage:
                case CartFinal:
                    if (m_gameState.isVisible(id))
                    {

                        // A visible final cart replaces the plain cart, and the plain cart is
                        // marked for deletion after the loop.
                        if (objType == Const.ObjType.CartFinal)
                            flagRemoveCartBody = true;

                        createBuildingObj(id, objType, pos, m_gameState.getState(id), maxLevel, 0);
                    }
                    else
                        m_prepareObj.put(objType, new PrepareObj(id, objType, pos, variant, maxLevel));
                    break;

                case BuildingOffer:
                    // Offers are always deferred here and created only through createObj.
                    m_prepareObj.put(objType, new PrepareObj(id, objType, pos, variant, maxLevel));
                    break;

                case Tree:
                    m_objects.add(new TreeObject(id, m_world, pos, m_ground, m_gameState.getState(id), variant));
                    break;

                case Mine:
                    m_objects.add(new MineObject(id, m_world, pos, m_ground));
                    break;

                case Wood:
                case Gold:
                    // Resources are created only when visible and get no placement record, so a
                    // hidden one cannot be built later.
                    if (m_gameState.isVisible(id))
                        m_objects.add(new ResourceObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                case Cactus:
                case Stone:
                    m_objects.add(new StaticObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                case FishingPlace:
                    m_objects.add(new FisingObject(id, m_world, pos, m_ground, variant));
                    break;

                case Bridge:
                    m_objects.add(new StaticObject(id, objType, m_world, pos, m_ground, variant));
                    break;

                case GoldPlace:
                    m_objects.add(new GoldPlaceObject(id, m_world, pos, m_ground, variant));
                    break;

                case OrePlace:
                    m_objects.add(new OrePlaceObject(id, m_world, pos, m_ground, variant));
                    break;

                case Bonfire:
                    m_objects.add(new BonfireObject(id, m_world, pos, m_ground));
                    break;

                case AnimationObject:
                    m_objects.add(new AnimationObject(id, m_world, pos, m_ground, variant));
                    break;

                case Bones:
                case Cart:
                case Cart_part1:
                case Cart_part2:
                case TargetPlace:
                    m_objects.add(new StaticObject(id, objType, m_world, pos, m_ground));
                    break;

                case AirdropWood:
                case AirdropGold:
                case AirdropFood:
                case AirdropOre:
                    // The record is stored even when the airdrop already exists, so later
                    // addAirdrop calls can create the airdrop or add to it.
                    if (m_gameState.isVisible(id))
                        createBuildingObj(id, objType, pos, m_gameState.getState(id), maxLevel, 0);
                    m_prepareObj.put(objType, new PrepareObj(id, objType, pos, variant, maxLevel));
                    break;
            }
        }

        // Добавляем работяг
        {
            // Saved workers go straight into both lists instead of m_queueAdd, and
            // updateStorageInWorker at the end links them to the storages.
            ArrayList<WorkerObject> workers = m_gameState.createWorkers(m_objects, m_world, m_ground, m_pathFinder, m_globalSkill);
            for (WorkerObject obj : workers)
            {
                m_units.add(obj);
                m_objects.add(obj);
            }
        }

        // Удаляем старую тележку
        if (flagRemoveCartBody)
        {
            BaseObject cartObj = getObject(Const.ObjType.Cart);
            // Only flagged here. draw disposes the cart and removes it on its next pass.
            if (cartObj != null)
                cartObj.m_delete = true;
        }

        updateStorageInWorker();
    }

    public void load(int seconds, boolean maxSeconds)
    {
        load(seconds, maxSeconds, null, Const.KEY_SETTINGS_GAME_STATE);
    }

    /**
     * Loads from a different save key without any offline earnings.
     */
    public void load(String id)
    {
        load(0, false, null, id);
    }

    /**
     * Rebuilds the level from scratch. It disposes objects, resets the ground and tables, restores
     * the state string and parses the map, then applies offline earnings. m_prepareObj is not
     * cleared, so a type's record is replaced only when the new map lists that type. When str is
     * given, id is not used.
     */
    private void load(int seconds, boolean maxSeconds, String str, String id)
    {
        for (BaseObject object : m_objects)
            object.dispose();
        m_flagShowHand = false;
        m_flagShowHandTower = false;
        m_units.clear();
        m_objects.clear();
        m_queueAdd.clear();

        // The camera is reset to preset 1 on every load.
        m_camera.setTransform(Const.CameraStates[1], true);

        if (m_ground != null)
            m_ground.dispose();
        m_ground = new Ground(m_world, m_camera, Const.WorldWidth, m_levelIndex);
        // The tables below are scaled right after the reset. Backpack sizes grow by 1.3 from index
        // 1, so 10 becomes 13 and index 0 is unchanged. Blows and rod uses shrink by 0.8 from
        // index 0, so 3 becomes 2.
        Const.reset();

        increaceArray(Const.BackpackWoodCount, 1.3f, 1);
        increaceArray(Const.BackpackGoldCount, 1.3f, 1);
        increaceArray(Const.BackpackFoodCount, 1.3f, 1);
        increaceArray(Const.BackpackOreCount, 1.3f, 1);

        increaceArray(Const.AxeBlowForWood, 0.8f, 0);
        increaceArray(Const.PickaxeBlowForGold, 0.8f, 0);
        increaceArray(Const.FishingRodForFood, 0.8f, 0);
        increaceArray(Const.PickaxeBlowForOre, 0.8f, 0);

        // Applies the current level's skill slot before any object is created with m_globalSkill.
        updateSkill();
        if (str == null)
            str = RemoteSettings.getString( id + m_levelIndex, "");

        // Лвл 0 пока оставим для всеобщего доступа, дальше надо проверять купил ли чар этого уровня
        ArrayList<Integer> charArray;
        // An empty string means this level has no save yet. For levels above 0, the starting
        // characters are those of the previous level that the player has bought.
        if (str.isEmpty() && m_levelIndex > 0)
        {
            ArrayList<Integer> purchasedChars = Const.units.getVariantList(Const.CharacterPlace.PurchasedCharacters);
            charArray = Const.getCharactersFromLevel(m_levelIndex - 1);

            Iterator<Integer> itChar = charArray.iterator();
            while (itChar.hasNext())
            {
                if (!purchasedChars.contains(itChar.next()))
                    itChar.remove();
            }
        }
        else
            charArray = new ArrayList<Integer>();

        m_gameState.loadState(str, charArray);

        if (m_levelIndex > 0)
            Customization.get().getGameMenu().getGameTutorial().setComplete();

        FileHandle file = Gdx.files.internal("map" + m_levelIndex + ".dat");

        String map = null;
        try {
            map = file.readString();
            map = map.replace("\r\n", "\n");
        } catch (Exception e) {
            // When the map file cannot be read, the method ends here. Objects stay empty, and
            // m_flagGameProcess, the path-finder size and offline earnings are left as they were.
            return;
        }

        loadObjFromStr(map);

        m_gameState.loadCraftState();
        m_flagGameProcess = true;

        // Sized after loadObjFromStr so that the path finder sees the level's objects.
        m_pathFinder.setWorldSize(m_ground, m_objects);
        // Runs last, so offline earnings apply to the fully restored level.
        m_gameState.offlineRevenue(seconds, maxSeconds);
    }

    public void save()
    {
        save(Const.KEY_SETTINGS_GAME_STATE);
    }

    public void save(String id)
    {
        // Serialises the current objects under the same id + level key that load reads.
        String state = m_gameState.saveState(m_objects);
        RemoteSettings.putString(id + m_levelIndex, state);
    }

    public void saveState()
    {
        save();
        long timeinseconds = Calendar.getInstance().getTime().getTime() / 1000;
        // Stores wall-clock seconds per level. calcOfflineRevenue measures time away from this
        // value.
        RemoteSettings.putLong("LastGameTime" + m_levelIndex, timeinseconds);
    }

    /**
     * Returns (seconds, capped). It returns (0, false) when this level has no stored time or not
     * more than OfflineRevenueMinTime has passed. Otherwise it caps the elapsed time. With
     * unlimited revenue, 8000 seconds away gives (8000, false). With the normal cap, any longer
     * absence returns the cap and true.
     */
    private Utils.Pair<Integer, Boolean> calcOfflineRevenue()
    {
        Utils.Pair<Integer, Boolean> ret = new Utils.Pair<Integer, Boolean>();

        ret.fst = 0;
        long timeNowInSeconds = Calendar.getInstance().getTime().getTime() / 1000;
        long lastTimeInSeconds = RemoteSettings.getLong("LastGameTime" + m_levelIndex, 0);
        long minTime = Const.OfflineRevenueMinTime;
        ret.snd = false;


        if (lastTimeInSeconds > 0 && minTime + lastTimeInSeconds < timeNowInSeconds)
        {
            int maxTime = m_globalSkill.unlimitedOfflineRevenue ? 99999999 : Const.OfflineRevenueMaxTime;
            ret.fst = (int)(timeNowInSeconds - lastTimeInSeconds);
            ret.snd = ret.fst > maxTime;
            ret.fst = Math.min(ret.fst, maxTime);
        }

        return ret;
    }

    /**
     * Does nothing before start(). Otherwise it saves the state and the time so that resume can
     * credit the time away.
     */
    public void pause()
    {
        if (m_levelIndex == -1)
            return;

        saveState();
        m_pause = true;
    }

    public void setFlagReward()
    {
        m_flagRewardShow = true;
    }

    /**
     * If too little time passed, nothing is reloaded but the pause still ends. A reload rebuilds
     * the whole level from the state that pause saved.
     */
    public void resume()
    {
        if (m_pause && m_levelIndex != -1 && !m_flagRewardShow)
        {
            m_pause = false;
            Utils.Pair<Integer, Boolean> calcData = calcOfflineRevenue();
            if (calcData.fst > 0)
                load(calcData.fst, calcData.snd);
        }

        m_flagRewardShow = false;
    }

    public void start(int levelIndex)
    {
        // Must be set before calcOfflineRevenue, whose key includes the level index.
        m_levelIndex = levelIndex;
        Utils.Pair<Integer, Boolean> offlineSeconds = calcOfflineRevenue();

        Customization.getGeometries().clear();
        loadGeometries("geometry.dat");
        loadGeometries("geometry" + levelIndex + ".dat");

        load(offlineSeconds.fst, offlineSeconds.snd);
    }

    public void completeBuild()
    {
        m_gameState.completeBuild();
    }

    /**
     * Loads a bundled save for the current resource set instead of the stored one. An unreadable
     * file leaves the level unchanged. No offline earnings are applied.
     */
    public void buildAll()
    {
        FileHandle file = Gdx.files.internal("final" + Customization.getDefaultRes() + ".sav");

        String state = null;
        try {
            state = file.readString();
        } catch (Exception e) {
            return;
        }

        load(0, false, state, null);
    }

    private void update(float elapsed)
    {
        // A fixed step with one velocity and one position iteration. draw calls it once per 1/60 s
        // of accumulated time.
        m_world.step(elapsed, 1, 1);
    }

    private final Vector2 m_testPoint;

    /**
     * The first fixture carrying BaseObject.UserData is recorded, and returning false stops the
     * query. Other fixtures return true so the search goes on. Which object counts as first
     * follows Box2D's internal order.
     */
    QueryCallback m_queryCallback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
            Object userData = fixture.getUserData();
            if (userData instanceof BaseObject.UserData)
            {
                m_overlapObject = ((BaseObject.UserData)userData).obj;
                return false;
            }

            return true;
        }
    };

    /**
     * Queries a 2 x 2 box centred on pos. A tap at (3,4) searches (2,3) to (4,5). Box2D matches
     * fixture bounding boxes against it, not exact shapes.
     */
    public boolean findObj(Vector2 pos)
    {
        final float size = 1.0f;

        m_testPoint.set(pos);
        m_overlapObject = null;

        float x1 = m_testPoint.x - size;
        float y1 = m_testPoint.y - size;

        float x2 = m_testPoint.x + size;
        float y2 = m_testPoint.y + size;

        m_world.QueryAABB(m_queryCallback, x1, y1, x2, y2);

        return m_overlapObject != null;
    }

    /**
     * Debug helper. It shifts every selected body by (dx, dy), keeps its angle, and lists the
     * moved objects in the debug string. That string is set even when it is empty.
     */
    public void moveObj(float dx, float dy)
    {
        String dbgInfo = "";

        for (BaseObject obj : m_objects)
        {
            if (obj.isSelect())
            {
                float angle = obj.m_body.getAngle();
                Vector2 cpos = obj.m_body.getPosition();
                cpos.add(dx, dy);
                obj.m_body.setTransform(cpos, angle);
                dbgInfo += obj.toString() + "\n";
            }
        }

        Customization.get().getGameMenu().setDebugString(dbgInfo);
    }

    /**
     * Marks the offer for deletion and creates the unique building once. It relies on the map
     * having stored a UniqueBuilding record, because createObj returns null without one.
     */
    public void buildBuilding()
    {

        BaseObject obj = getObject(Const.ObjType.BuildingOffer);
        if (obj != null)
            obj.m_delete = true;


        obj = getObject(Const.ObjType.UniqueBuilding);
        if (obj == null)
        {
            BuildingObject unq = (BuildingObject)createObj(Const.ObjType.UniqueBuilding, -1);

            Customization.sound().playFx(SoundHelper.SoundId.SoundBuildingComplete);
            unq.build();
        }
    }

    /**
     * Only positive amounts create or top up an airdrop. Each type needs its prepared record,
     * which loadObjFromStr stores for every airdrop line in the map.
     */
    public void addAirdrop(int wood, int gold, int food, int ore)
    {
        if (wood > 0)
            createObj(Const.ObjType.AirdropWood, wood);

        if (gold > 0)
            createObj(Const.ObjType.AirdropGold, gold);

        if (food > 0)
            createObj(Const.ObjType.AirdropFood, food);

        if (ore > 0)
            createObj(Const.ObjType.AirdropOre, ore);
    }

    public void showHand(boolean value)
    {
        m_flagShowHand = value;
    }

    public void showHandTower(boolean value)
    {
        m_flagShowHandTower = value;
    }

    /**
     * A tap is first tested against objects. Debug mode toggles selection. Offers, planes, cows,
     * the tower and the unique building each handle the tap, while any other type falls through.
     * Next comes a marked worker within reach, then a tap effect with a speed-up. The tutorial
     * receives a Click in every case.
     */
    public void setPos(Vector2 pos)
    {
        boolean flagAddTap = true;

        if (findObj(pos))
        {
            flagAddTap = false;
            if (m_debug)
                m_overlapObject.setSelect(!m_overlapObject.isSelect());
            else
            {
                switch (m_overlapObject.m_objType)
                {
                    case BuildingOffer:
                        if (!m_overlapObject.m_deleteProcess)
                        {
                            Const.OfferType offerType = Customization.getDefaultRes() != 1 ? Const.OfferType.BuildOffer : Const.OfferType.BuildOffer1;
                            Customization.get()
                                    .getGameMenu()
                                    .showOfferImmediately(offerType);
                        }
                        break;

                    case Plane:
                    case Cow:
                        if (!m_overlapObject.m_deleteProcess)
                        {
                            m_gameState.showRewardPlaneCow(m_overlapObject.m_objType);
                            // The reward is shown once. Later taps on the same plane or cow find
                            // m_deleteProcess set and do nothing.
                            m_overlapObject.m_deleteProcess = true;

                        }
                        break;

                    case Tower:
                        if (Customization.get().getGameMenu().showWorkerControl())
                        {
                            m_camera.setTransform(Const.CameraStates[12], false);
                        }
                        break;

                    case UniqueBuilding:
                        ((UniqueBuildingObject)m_overlapObject).whipHit();
                        break;

                    default:
                        flagAddTap = true;
                        break;
                }
            }
        }

        WorkerObject wrkSel = null;

        if (flagAddTap)
        {
            for (WorkerObject wrk : m_units)
            {
                if (wrk.isSign())
                {
                    // get(0) below needs at least one fixture.
                    if (wrk.m_body.getFixtureList().isEmpty())
                        continue;

                    Vector2 workerPos = new Vector2(wrk.m_body.getPosition());
                    // The reach is 20 times the worker's first fixture radius. A radius of 0.05
                    // gives 1.0 world units.
                    if (workerPos.sub(pos).len() < wrk.m_body.getFixtureList().get(0).getShape().getRadius() * 20.0f) {
                        wrkSel = wrk;
                        break;
                    }
                }
            }
        }

        if (wrkSel != null)
        {
            // Remembered until the roulette result arrives in resetSign.
            m_workerSign = wrkSel;
            // Показываем рулетку
            Customization.get().getGameMenu().showWindowRoulette();

            flagAddTap = false;
        }

        if (flagAddTap)
        {
            if (m_flagShowHand)
                m_flagShowHand = false;
            // Only taps that no object or worker handled reach here. They also hide the
            // first-worker hand hint.
            m_objects.add(new TapObject(pos, m_world, m_ground));
            m_gameState.setSpeedUp(pos, Const.SpeedUpWorkerTimePush, true);
        }

        Customization.get().getGameMenu().getGameTutorial().event(GameTutorial.Event.Click);
    }

    public void restoreCamera()
    {
        m_camera.loadTransform();
    }

    @Override
    public void beginContact(Contact contact)
    {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        // Fixture pairs with a missing side are ignored.
        if (a == null || b == null)
            return;

        // +1 on begin and -1 on end. Both go through the same rules, so every counter that rises
        // also falls.
        solveContact(a, b, 1);
    }

    @Override
    public void endContact(Contact contact)
    {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();

        if (a == null || b == null)
            return;

        solveContact(a, b, -1);
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {

    }

    /**
     * Checks both fixtures, because either side can be a game object. A DynamicObject counts
     * contacts only with non-sensor fixtures. A StaticObject counts only when its own fixture is a
     * sensor.
     */
    private void solveContact(Fixture a, Fixture b, int val)
    {
        Object objA = a.getUserData();
        Object objB = b.getUserData();

        if (objA instanceof BaseObject.UserData)
        {
            BaseObject obj = ((BaseObject.UserData)a.getUserData()).obj;
            if (obj instanceof DynamicObject && !b.isSensor())
                ((DynamicObject)obj).setContact(val);

            if (obj instanceof StaticObject && a.isSensor())
                ((StaticObject)obj).setIner(val);
        }

        if (objB instanceof BaseObject.UserData)
        {
            BaseObject obj = ((BaseObject.UserData)b.getUserData()).obj;
            if (obj instanceof DynamicObject && !a.isSensor())
                ((DynamicObject)obj).setContact(val);

            if (obj instanceof StaticObject && b.isSensor())
                ((StaticObject)obj).setIner(val);
        }
    }

    public void draw(SpriteBatch batch, float elapsed)
    {
        // Runs before any object updates, so slot changes made through getGlobalSkill reach the
        // shared m_globalSkill in the same frame.
        if (m_flagUpdateSkill)
        {
            m_flagUpdateSkill = false;
            updateSkill();
        }

        float elapsedValue = elapsed;
        if (m_speedUp)
            elapsedValue *= 10f;

        if (elapsedValue > 0.0f)
        {
            m_updateCounter += elapsedValue;

            // At most 30 physics steps per frame. An input of 0.04 s gives two steps and carries
            // about 0.0067 s over.
            int a = 30;
            while (m_updateCounter > 1 / 60f && a-- > 0)
            {
                update(1/60f);
                m_updateCounter -= 1/60f;
            }

            // If all 30 steps were used, up to 200 more steps' worth of time is dropped without
            // simulation, so a long frame does not pile up. In speed-up mode, 0.1 s becomes 1.0 s,
            // or 60 steps. 30 are run and the rest is discarded.
            if (a <= 0)
            {
                a = 200;
                while (m_updateCounter > 1 / 60f && a-- > 0)
                {
                    m_updateCounter -= 1 / 60f;
                }
            }
        }

        m_pathFinder.updateMap(elapsed, m_objects);

        // Queued workers join the list here, before the sort and the render loop.
        m_objects.addAll(m_queueAdd);
        m_queueAdd.clear();

        if (batch != null)
        {
            // Sorts by descending y, so higher objects come first and are drawn behind lower ones.
            // Background objects get +1000 and Foreground objects -1000 so they always end up at
            // the back or the front. For y values 2.0 and 1.5, the comparator returns -500, so y
            // 2.0 comes first. Differences under 0.001 truncate to 0 and count as equal.
            Collections.sort(m_objects, new Comparator<BaseObject>() {
                @Override
                public int compare(BaseObject lhs, BaseObject rhs)
                {
                    float a = lhs.m_body.getPosition().y;
                    float b = rhs.m_body.getPosition().y;

                    if (lhs.m_orderPosition == BaseObject.OrderPosition.Background)
                        a += 1000f;

                    if (lhs.m_orderPosition == BaseObject.OrderPosition.Foreground)
                        a -= 1000f;

                    if (rhs.m_orderPosition == BaseObject.OrderPosition.Background)
                        b += 1000f;

                    if (rhs.m_orderPosition == BaseObject.OrderPosition.Foreground)
                        b -= 1000f;

                    return (int) ((b - a) * 1000f);
                }
            });

            batch.setProjectionMatrix(m_camera.getCamera().combined);
            batch.begin();

            // The ground is drawn before all objects.
            m_ground.render(batch, elapsed);

            // All shadows are drawn in a separate pass, so no shadow covers an object.
            for (BaseObject object : m_objects)
            {
                if (object.isDelete())
                    continue;

                object.renderShadow(batch);
            }

            // Deleted objects are detached from every other object's target, dropped from
            // GameState if they are workers, disposed and removed from both lists. The inner loop
            // only reads m_objects, and removal goes through the iterator.
            Iterator<BaseObject> it = m_objects.iterator();
            while(it.hasNext())
            {
                BaseObject object = it.next();
                if (object.isDelete())
                {
                    for (BaseObject obj2 : m_objects)
                    {
                        obj2.removeTarget(object);
                    }

                    if (object.m_objType == Const.ObjType.Worker)
                        m_gameState.removeWorker(object);

                    object.dispose();
                    it.remove();
                    m_units.remove(object);
                }
                else
                {
                    object.render(batch, elapsedValue);

                    // Objects are rendered every frame but change state only while the game is
                    // running.
                    if (m_flagGameProcess)
                        object.update(elapsedValue);
                }
            }

            // Рисуем руку-подсказку у первого работника
            if (m_flagShowHand && !m_units.isEmpty())
            {
                // The hint always follows the first worker in m_units.
                m_units.get(0).drawHand(batch, elapsed);
            }

            // Рисуем руку-подсказку у башни
            if (m_flagShowHandTower)
            {
                BaseObject towerObject = getObject(Const.ObjType.Tower);
                if (towerObject != null)
                {
                    ((TowerObject)towerObject).drawHand(batch, elapsed);
                }
            }


            batch.end();

            // The path-finder overlay is drawn after batch.end(), on top of the scene.
            if (m_debug)
                m_pathFinder.render(m_camera.getCamera().combined);
        }

        // The physics overlay is drawn even when no batch is given.
        if (m_debug)
            m_debugRenderer.render(m_world, m_camera.getCamera().combined);


        if (m_flagGameProcess)
            m_gameState.update(elapsedValue);

        // At most one save per frame, however many workers were created.
        if (m_flagSave)
        {
            m_flagSave = false;
            save();
        }
    }

    public void resize(int width, int height) {}

    public void setDebug(boolean isChecked) {
        m_debug = isChecked;
    }

    public void setSpeedUp(boolean isChecked) {
        m_speedUp = isChecked;
    }

    /**
     * Set when a tap opens the roulette for a marked worker and cleared by resetSign.
     */
    private WorkerObject m_workerSign;
    /**
     * Applies the chosen skin to the worker that opened the roulette, once. With no worker pending
     * it does nothing.
     */
    public void resetSign(int variant)
    {
        if (m_workerSign != null)
        {
            m_workerSign.setSkin(variant);
            m_workerSign = null;
        }
    }

    public GlobalSkill getGlobalSkill() { return getGlobalSkill(0); }
    /**
     * Returns the slot itself, which the caller may change, and marks m_globalSkill for
     * recomputation on the next draw. The index must be 0, 1 or 2.
     */
    public GlobalSkill getGlobalSkill(int index)
    {
        m_flagUpdateSkill = true;
        return m_globalSkills[index];
    }

    /**
     * Returns the variants of all workers in m_units order, including workers still waiting in
     * m_queueAdd.
     */
    public ArrayList<Integer> getVariants()
    {
        ArrayList<Integer> list = new ArrayList<Integer>();

        for (WorkerObject obj : m_units)
            list.add(obj.m_variant);

        return list;
    }
}
