/*
 * Coordinates the non-visual game logic. It owns the worker list, the four storage references and
 * the active construction, assigns jobs every 0.25 s through calcWork, and once a second drives
 * button visibility, reward timers and plane and cow spawns. UI windows and map objects call back
 * into it for clicks, resource counts, airdrops and build completion, and it pushes tool, product
 * and ability levels to every listed worker. Saved data lives in m_state, which stays null until
 * loadState runs, so loadState must come before createWorkers, loadCraftState, update and the
 * other readers.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiAirdrop;
import org.valrevo.app.idlesurvival.ui.UiPlaneCow;
import org.valrevo.app.idlesurvival.ui.UiProgressBuild;
import org.valrevo.app.idlesurvival.ui.UiResourceView;
import org.valrevo.app.idlesurvival.ui.WindowAbility;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.app.idlesurvival.ui.WindowStack;
import org.valrevo.app.idlesurvival.ui.WindowWorkerControl;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;

/**
 * Состояние игры, для не визуальных элементов игры. Добавлениее ворекров и ресурсов, логика работы ворекров и т.д.
 */
public class GameState implements WindowCraftBuild.CraftBuildCallback,
    StorageObject.StorageCallback,
    TowerObject.TowerCallback,
    WindowAbility.AbilityWindowCallback,
    AirdropObject.AirdropCallback,
    PlaneObject.PlaneCallback,
    CowObject.CowCallback,
    AntennaObject.AntennaCallback,
    UniqueBuildingObject.UniqueBuildingCallback,
    WindowWorkerControl.UiWorkerCountCallback {
    /**
     * Used to project world positions to normalized screen positions for UI elements, and its
     * isChange flag decides when those positions are recomputed in update.
     */
    private final Camera m_camera;
    private final Map m_map;
    /**
     * Workers that receive jobs, tool levels and ability levels from this class. It is filled by
     * addWorker and createWorkers and pruned by removeWorker; speed-up, fast production and
     * upgrade loops reach only the entries present at the time of the call.
     */
    private final ArrayList<WorkerObject> m_workers;
    /**
     * Accumulator for the 0.25-second tick in update. The period is subtracted rather than the
     * value zeroed, so leftover time carries over: a 0.3 s frame leaves 0.05 s toward the next
     * tick.
     */
    private float m_time;
    /**
     * Recomputed every tick: it stays true only if every worker's compareSkill(WCraft) returns
     * true. While true, calcWork starts WCraft jobs with the skill flag turned off.
     */
    private boolean m_flagNoBuildSkill;
    /**
     * The storage references stay null until the matching setter runs. Job selection skips a null
     * storage, and the "all storages full" checks count a null storage as full.
     */
    private WoodStorageObject m_woodStorageObject;
    private GoldStorageObject m_goldStorageObject;
    private FoodStorageObject m_foodStorageObject;
    private OreStorageObject m_oreStorageObject;
    /**
     * Accumulator for the one-second block in update, with the same carry-over of leftover time as
     * m_time.
     */
    private float m_timeOneSec = 0;
    /**
     * Countdown in seconds to the next plane attempt. It drops by 1 each second even while the
     * spawn conditions fail, so a plane can appear as soon as they hold. It is reset to
     * Const.PlaneCooldown after a spawn, or to 10 when no resources were needed.
     */
    private float m_timePlaneFly = 30.0f;
    /**
     * Countdown in seconds to the next cow check. It is reset to Const.CowCooldown only when the
     * food count is below 10 at expiry; otherwise it stays expired and is checked again each
     * second.
     */
    private float m_timeCow = 10.0f;

    // Объекты окна игры
    private final GameMenu m_gameMenu = Customization.get().getGameMenu();
    /**
     * Built on the same game menu. It gets per-frame updates, per-second status updates and every
     * finished reward, and loadState hides all of its content.
     */
    private final RewardEngine m_rewardEngine = new RewardEngine(m_gameMenu);
    // Видимость кнопок
    private boolean m_butOtherVisible = false;
    private boolean m_butStack1Visible = false;
    private boolean m_butStack2Visible = false;
    private boolean m_butNoAdsVisible = false;
    private boolean m_butLocationsVisible = false;
    // Нужно обновить позицию кнопки на следующем шаге
    private boolean m_flagUpdatePosButLocation = false;

    // Основной ресурс
    private final UiResourceView m_resourceWood;
    private final UiResourceView m_resourceGold;
    private final UiResourceView m_resourceFood;
    private final UiResourceView m_resourceOre;
    // Прогресс бар строительства здания
    private final UiProgressBuild m_progressBuild;
    /**
     * The progress bar element whose normalized screen position showProgress sets, and whose
     * visibility decides whether showElement is called again.
     */
    private final Element m_eProgressBuild;
    //  Объект для отслеживания и обработки строительства
    private CraftObject m_craftObject;
    // Окно управления количеством рабочих
    private WindowWorkerControl m_windowWorkerControl;
    // Кнопки airdrop для основных ресурсов
    private final Element m_eAirdropWood;
    /**
     * Actor cast from the element. Its displayed count is set by airdropCountChange, and the
     * element is positioned over the matching airdrop object by airdropCalcPos.
     */
    private final UiAirdrop m_airdropWood;
    private final Element m_eAirdropGold;
    private final UiAirdrop m_airdropGold;
    private final Element m_eAirdropFood;
    private final UiAirdrop m_airdropFood;
    private final Element m_eAirdropOre;
    private final UiAirdrop m_airdropOre;
    // Окно строительства постройки
    private final WindowCraftBuild m_craftBuild;
    // Окно способностей
    private final WindowAbility m_windowAbility;
    // Область прогресс бара, для проверки перекрытия рабочими
    private final Rectangle m_prBarRectangle;
    /**
     * Ability item waiting on a rewarded video. It is set only when the player lacks current food
     * but the cost fits within storage capacity; rewardFinish upgrades it when
     * ID_ABILITY_UPG_FOR_VIDEO_AD completes.
     */
    private WindowAbility.UiScrollPanel.ScrollItem m_itemAbilityUpgrade;
    // Окна стеков
    private final WindowStack m_windowStack1;
    /**
     * Stack windows whose get().isEnable() decides whether their buttons appear, and which are
     * told about every finished reward.
     */
    private final WindowStack m_windowStack2;
    // Панели полета самолетика и полета коровы
    private final Element m_panelPlane;
    /**
     * Panels that follow the flying plane and cow; movePlane and moveCow set their positions, and
     * completePlane and completeCow hide them.
     */
    private final Element m_panelCow;
    // Кнопка карты локаций
    private final Element m_butLocation;

    /**
     * Holds the saved data: visibility and object states, levels, worker counts, auto mode and
     * reward timers. It is null until loadState. setModeAuto and countChange check for null; most
     * other readers dereference it directly.
     */
    private GameStateStorage m_state = null;

    /**
     * Field initializers run before this body, so m_gameMenu and m_rewardEngine already exist when
     * UI elements are fetched from the menu here.
     */
    public GameState(Camera camera, Map map) {
        m_camera = camera;
        this.m_map = map;

        m_workers = new ArrayList<>();

        m_time = 0;
        m_flagNoBuildSkill = true;

        //  Storage объекты
        m_woodStorageObject = null;
        m_goldStorageObject = null;
        m_foodStorageObject = null;
        m_oreStorageObject = null;

        // Объекты окна игры
        // Основной ресурс
        m_resourceWood = m_gameMenu.getResourceWood();
        m_resourceGold = m_gameMenu.getResourceGold();
        m_resourceFood = m_gameMenu.getResourceFood();
        m_resourceOre = m_gameMenu.getResourceOre();
        // Прогресс бар строительства здания
        m_progressBuild = m_gameMenu.getProgressBuild();
        m_eProgressBuild = m_gameMenu.getElement(Customization.IdElement.EProgressBuild);
        // Кнопки airdrop для основных ресурсов
        m_eAirdropWood = m_gameMenu.getElement(Customization.IdElement.EAirdropWood);
        // Each airdrop element's actor is cast to UiAirdrop. Any other actor type makes
        // construction fail with a ClassCastException.
        m_airdropWood = (UiAirdrop) m_eAirdropWood.m_actor;
        m_eAirdropGold = m_gameMenu.getElement(Customization.IdElement.EAirdropGold);
        m_airdropGold = (UiAirdrop) m_eAirdropGold.m_actor;
        m_eAirdropFood = m_gameMenu.getElement(Customization.IdElement.EAirdropFood);
        m_airdropFood = (UiAirdrop) m_eAirdropFood.m_actor;
        m_eAirdropOre = m_gameMenu.getElement(Customization.IdElement.EAirdropOre);
        m_airdropOre = (UiAirdrop) m_eAirdropOre.m_actor;

        // Информация о рабочих
        m_windowWorkerControl = (WindowWorkerControl)m_gameMenu.getElement(Customization.IdElement.EWindowWorkerControl).m_actor;
        // Registering as callback on the worker-control, craft and ability windows routes their
        // events into this object's interface methods, such as setModeAuto, countChange and both
        // itemActivate overloads.
        m_windowWorkerControl.setItemCallback(this);
        // Окно строительства постройки
        m_craftBuild = m_gameMenu.getCraftBuildWindow();
        m_craftBuild.setItemCallback(this);
        // Окно способностей
        m_windowAbility = m_gameMenu.getAbilityWindow();
        m_windowAbility.setItemCallback(this);

        // Filled in world coordinates by showProgress and read in update to test whether workers
        // overlap the progress bar.
        m_prBarRectangle = new Rectangle();
        m_state = null;

        // Окна стеков
        m_windowStack1 = (WindowStack)m_gameMenu.getElement(Customization.IdElement.EWindowStack1).m_actor;
        m_windowStack2 = (WindowStack)m_gameMenu.getElement(Customization.IdElement.EWindowStack2).m_actor;
        // Панели полета самолетика и полета коровы
        m_panelPlane = m_gameMenu.getElement(Customization.IdElement.EPanelPlane);
        m_panelCow = m_gameMenu.getElement(Customization.IdElement.EPanelCow);
        // Кнопка карты локаций
        m_butLocation = m_gameMenu.getElement(Customization.IdElement.EButtonLocations);
    }

    /**
     * Until a storage is set, calcWork gives no mining job for that resource, and
     * checkStorageAvailable reports it as unavailable.
     */
    public void setWoodStorage(WoodStorageObject woodStorageObject) {
        m_woodStorageObject = woodStorageObject;
    }

    public void setGoldStorage(GoldStorageObject goldStorageObject) {
        m_goldStorageObject = goldStorageObject;
    }

    public void setFoodStorage(FoodStorageObject foodStorageObject) {
        m_foodStorageObject = foodStorageObject;
    }

    public void setOreStorage(OreStorageObject oreStorageObject) {
        m_oreStorageObject = oreStorageObject;
    }

    /**
     * Записывает состояние и возвращает строку для сохранения
     *
     * @param objects массив всех объектов
     */
    public String saveState(ArrayList<BaseObject> objects) {
        // With nothing loaded, nothing is recorded and an empty string is returned. Visibility and
        // state maps are cleared first, so objects removed since the last save do not reappear as
        // visible on load.
        if (m_state != null) {
            m_state.clearVisible();
            m_state.clearState();
            m_state.m_data.m_workerStates.clear();

            for (var o : objects) {
                // Only objects with m_playerId below 1000 that are not being deleted are marked
                // visible. Everything else gets no visibility entry.
                if (o.m_playerId < 1000 && !o.isDeleteProcess()) {
                    m_state.setVisible(o.m_playerId, true);
                    // Сохраняем состояние живого объекта
                    if (o instanceof BuildingObject ||
                        o instanceof AirdropObject ||
                        o.m_objType == Const.ObjType.Tree ||
                        o.m_objType == Const.ObjType.Bush) {
                        // Only buildings, airdrops, trees and bushes store a per-object state
                        // string. Other visible objects keep just the visibility flag.
                        m_state.setState(o.m_playerId, o.saveState());
                    }
                }

                // This check sits outside the id filter, so each WorkerObject in objects has its
                // state stored whatever its id or deletion flag. createWorkers rebuilds workers
                // from this list.
                if (o instanceof WorkerObject) {
                    m_state.m_data.m_workerStates.add(((WorkerObject) o).getState());
                }
            }

            // Levels from both windows go into one map keyed by item type. loadState reads them
            // back through getLevel for the same items.
            for (var it : m_windowAbility.getItems()) {
                m_state.setLevel(it.getType(), it.getLevel());
            }
            for (var it : m_craftBuild.getItems()) {
                m_state.setLevel(it.getType(), it.getLevel());
            }
            m_state.setTutorialState(m_gameMenu.getGameTutorial().getState());
            // No craft state is stored when nothing is being built or the build has already
            // completed, so a finished build is not restarted by loadCraftState.
            if (m_craftObject == null) {
                m_state.setCraftObjectState(null);
            } else if (m_craftObject.isBuildComplete()) {
                // Тоже нет сохранений. Строительтво уже завершено
                m_state.setCraftObjectState(null);
            } else {
                m_state.setCraftObjectState(m_craftObject.saveState());
            }

            // Serialization into the returned string is done by GameStateStorage.save.
            return m_state.save();
        }

        return "";
    }

    /**
     * Загружаем состояние из сохранений
     *
     * @param param_state - строка сохранения
     * @param param_args  - массив объектов
     */
    public void loadState(String param_state, ArrayList<Integer> param_args) {
        // The flags are cleared together with the hide calls below, so the one-second block in
        // update shows each button again once its conditions hold for the loaded game.
        m_butOtherVisible = false;
        m_butStack1Visible = false;
        m_butStack2Visible = false;
        m_butNoAdsVisible = false;
        m_butLocationsVisible = false;
        // Нужно убрать все данные предыдущих роликов
        m_rewardEngine.hideAll();
        m_gameMenu.hideElement(Customization.IdElement.EButtonStack1, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonStack2, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonCall, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonShop, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonNoAds, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonCharacters, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonLocations, Customization.IdState.SGame);
        m_gameMenu.hideElement(Customization.IdElement.EButtonUpdate, Customization.IdState.SGame);
        // Walks enum ordinals from EViewWood to EViewOre, which assumes the resource views are
        // declared next to each other in that order. Each view is hidden in five menu states;
        // showResourceView shows it again when a count for that resource arrives.
        for (var i = Customization.IdElement.EViewWood.ordinal(); i <= Customization.IdElement.EViewOre.ordinal(); i++) {
            var el = Customization.IdElement.values()[i];
            m_gameMenu.hideElement(el, Customization.IdState.SGame);
            m_gameMenu.hideElement(el, Customization.IdState.SBuildMenu);
            m_gameMenu.hideElement(el, Customization.IdState.SUpgradeAbility);
            m_gameMenu.hideElement(el, Customization.IdState.SShopWindow);
            m_gameMenu.hideElement(el, Customization.IdState.SAirdropChoice);
        }

        // Any previous storage object is replaced. Everything read from m_state after this point
        // comes from param_state and param_args.
        m_state = new GameStateStorage(param_state, param_args);
        // Levels must be restored before addWorker runs, because addWorker reads tool, product and
        // ability levels straight from these window items.
        for (var item : m_craftBuild.getItems()) {
            item.setLevel(m_state.getLevel(item.getType()));
        }
        for (var item : m_windowAbility.getItems()) {
            item.setLevel(m_state.getLevel(item.getType()));
        }
        // A built fishing rod with a FishingSpeed ability still below 0 gets the ability raised to
        // level 0. setCraftObject applies the same rule when a rod build completes.
        if (m_craftBuild.getItem(Const.ObjType.FisingRod).getLevel() > 0) {
            // Если удочка сработана, а способность нет - нужно включить способность
            if (m_windowAbility.getItem(Const.AbilityType.FishingSpeed).getLevel() < 0) {
                m_windowAbility.getItem(Const.AbilityType.FishingSpeed).setLevel(0);
            }
        }
        // Включает/выключает крафт для инструмента
        m_craftBuild.update();

        // Tutorial progress is restored last, after the levels it may depend on.
        m_gameMenu.getGameTutorial().setState(m_state.getTutorialState());
    }

    /**
     * Загружаем состояние из сохранений - для строения и ролика
     */
    public void loadCraftState() {
        // Запускаем строительство
        setCraftObject(CraftObject.fromString(m_state.getCraftObjectState(), m_craftBuild, m_map, m_progressBuild));
        // Восстанавливаем активные награды
        if (m_state.m_data.m_timeRewardSpeedUp > 0) {
            // A null position applies the speed-up to all workers, but setSpeedUp returns at once
            // when m_workers is empty. Workers therefore need to be created through createWorkers
            // or addWorker before this runs to regain the remaining boost.
            setSpeedUp(null, m_state.m_data.m_timeRewardSpeedUp, false);
        }
        if (m_state.m_data.m_timeRewardX3Capacity > 0) {
            // Restores the remaining extended-capacity time with the same rate that the reward
            // grants.
            setExtendCapacity(m_state.m_data.m_timeRewardX3Capacity, Const.RateExtendStorageCapacity);
        }
        if (m_state.m_data.m_timeRewardFastProduction > 0) {
            // Fast production is applied only to the workers present now.
            setFastProduction(m_state.m_data.m_timeRewardFastProduction);
        }
        // Включаем предыдущие значение рабочих
        m_windowWorkerControl.setCount(m_state.m_data.m_woodWorkerCount, m_state.m_data.m_goldWorkerCount, m_state.m_data.m_foodWorkerCount, m_state.m_data.m_oreWorkerCount, m_state.m_data.m_autoWorkerCount);
    }

    /**
     * Видимость объекта
     *
     * @param param_id - id объекта
     * @return видимость
     */
    public boolean isVisible(int param_id) {
        // Requires loadState to have run, since m_state is dereferenced without a null check.
        return m_state.isVisible(param_id);
    }

    /**
     * Возвращаем состояние объекта
     *
     * @param param_id - id объекта
     * @return сохраненное состояние объекта
     */
    public String getState(int param_id) {
        return m_state.getState(param_id);
    }

    /**
     * Создает объекты рабочих, но они еще не добавлены на карту!
     *
     * @param objects   - массив объектов
     * @param paramWorld world
     * @param param_gpu - земля
     * @return массив рабочих
     */
    public ArrayList<WorkerObject> createWorkers(ArrayList<BaseObject> objects,
                                                 World paramWorld,
                                                 Ground param_gpu,
                                                 PathFinder paramPathFinder,
                                                 Map.GlobalSkill param_GlobalSkill) {
        // The list is rebuilt from saved worker states. Each worker passes through addWorker, so
        // it gets the levels that loadState restored in the windows.
        m_workers.clear();
        for (var st : m_state.m_data.m_workerStates) {
            addWorker(new WorkerObject(st,
                    objects,
                    paramWorld,
                    param_gpu,
                    paramPathFinder,
                    param_GlobalSkill));
        }

        // Returns the internal list itself, so later addWorker and removeWorker calls show through
        // the caller's reference.
        return m_workers;
    }

    public void addWorker(WorkerObject paramWorker) {
        // The worker is listed first, then its levels are copied from the craft and ability
        // windows as they stand at this moment. Later upgrades reach it through the loops in
        // setCraftObject and upgradeAbility.
        m_workers.add(paramWorker);
        // Информация об инструменте
        paramWorker.setAxeLevel(m_craftBuild.getItem(Const.ObjType.Axe).getLevel());
        paramWorker.setPickaxeLevel(m_craftBuild.getItem(Const.ObjType.Pickaxe).getLevel());
        paramWorker.setOrePickaxeLevel(m_craftBuild.getItem(Const.ObjType.OrePickaxe).getLevel());
        paramWorker.setFishingRodLevel(m_craftBuild.getItem(Const.ObjType.FisingRod).getLevel());
        paramWorker.setBackpackLevel(m_craftBuild.getItem(Const.ObjType.Backpack).getLevel());
        paramWorker.setSharpAxeLevel(m_craftBuild.getItem(Const.ObjType.SharpAxe).getLevel());
        // Информация о продуктах
        paramWorker.setSmelterProduct(m_craftBuild.getItem(Const.ObjType.Smelter).getLevel());
        paramWorker.setForgeProduct(m_craftBuild.getItem(Const.ObjType.Forge).getLevel());
        paramWorker.setKitchenProduct(m_craftBuild.getItem(Const.ObjType.Kitchen).getLevel());
        // Информация об абилках
        paramWorker.setMoveSpeed(m_windowAbility.getItem(Const.AbilityType.MoveSpeed).getLevel());
        paramWorker.setWoodMiningSpeed(m_windowAbility.getItem(Const.AbilityType.WoodMiningSpeed).getLevel());
        paramWorker.setGoldMiningSpeed(m_windowAbility.getItem(Const.AbilityType.GoldMiningSpeed).getLevel());
        paramWorker.setCraftingSpeed(m_windowAbility.getItem(Const.AbilityType.CraftingSpeed).getLevel());
        paramWorker.setFishingSpeed(m_windowAbility.getItem(Const.AbilityType.FishingSpeed).getLevel());
    }

    /**
     * Visits workers in list order and gives each at most one new job. The order is: food
     * pre-emption for idle workers; switching current wood, gold or ore miners to deliveries for
     * the active build; build deliveries, crafting or waiting for idle workers; then storage
     * mining with priority food, ore, gold, wood; and WIdle as the fallback. When param_flagSkill
     * is true, counts include only workers passing checkSkill, and the flag is passed to
     * startWork.
     */
    private void calcWork(boolean param_flagSkill) {
        // Назначаем ворекрам работу
        for (var w : m_workers) {
            // Сколько объектов хранения еды
            if (m_foodStorageObject != null) {
                // Food pre-emption applies only with more than 6 workers, and only to idle workers
                // while food storage is not full.
                int totalWorker = m_workers.size();
                // Работник добыча еда
                if (w.isIdle() && !m_foodStorageObject.isFull() && totalWorker > 6) {
                    // Сколько рабочих добывают еду
                    int foodWork = calcWorker(WorkerObject.Work.WMiningFood, param_flagSkill);
                    // Food is capped near 30% of the workforce. With 10 workers 10*0.3=3, so a new
                    // food job is given only while fewer than 3 workers hold one.
                    if ((totalWorker * 0.3f) > foodWork) {
                        // Установленное количество рабочих или авторегулировка
                        if (foodWork < m_state.m_data.m_foodWorkerCount || m_state.m_data.m_autoWorkerCount) {
                            // Room is the storage need minus what all other workers already carry
                            // for this work, capped by this worker's capacity. Need 20, others
                            // carrying 15, capacity 8 gives min(8, 5)=5; zero or less means the
                            // need is covered and no job starts.
                            int limitSpace = m_foodStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningFood);
                            limitSpace = Math.min(w.getMaxFood(), limitSpace);
                            if (limitSpace > 0) {
                                w.startWork(WorkerObject.Work.WMiningFood, null, limitSpace, param_flagSkill);
                            }
                        }
                    }
                }
            }
            // Есть стройка и рабочий работает над ней!
            if (m_craftObject != null && !m_craftObject.isBuildComplete()) {
                // Доставка дерева на стройку
                if (w.isWork(WorkerObject.Work.WMiningWood)) {
                    // A worker already mining wood switches to delivering it to the build target
                    // when wood is still needed. Need 12 with 10 already in other workers'
                    // deliveries gives room 2.
                    int limitSpace = m_craftObject.getNeedWood() - calcWorkerRes(w, WorkerObject.Work.WDeliveryWood);
                    limitSpace = Math.min(w.getMaxWood(), limitSpace);
                    if (limitSpace > 0) {
                        w.startWork(WorkerObject.Work.WDeliveryWood, m_craftObject.target, limitSpace, param_flagSkill);
                    }
                }
                // Доставка золота на стройку
                if (w.isWork(WorkerObject.Work.WMiningGold)) {
                    // Same rule for gold: a gold miner switches to delivery while the build still
                    // needs more gold than others are bringing.
                    int limitSpace = m_craftObject.getNeedGold() - calcWorkerRes(w, WorkerObject.Work.WDeliveryGold);
                    limitSpace = Math.min(w.getMaxGold(), limitSpace);
                    if (limitSpace > 0) {
                        w.startWork(WorkerObject.Work.WDeliveryGold, m_craftObject.target, limitSpace, param_flagSkill);
                    }
                }
                // Доставка руды на стройку
                if (w.isWork(WorkerObject.Work.WMiningOre)) {
                    // Ore miners supply the build's metal need, so getNeedMetal is paired with
                    // WDeliveryOre.
                    int limitSpace = m_craftObject.getNeedMetal() - calcWorkerRes(w, WorkerObject.Work.WDeliveryOre);
                    limitSpace = Math.min(w.getMaxOre(), limitSpace);
                    if (limitSpace > 0) {
                        w.startWork(WorkerObject.Work.WDeliveryOre, m_craftObject.target, limitSpace, param_flagSkill);
                    }
                }
            }
            // Работа больше не нашлась
            if (w.isIdle()) {
                // Tracks whether this worker is still without a job as wood, gold and ore
                // deliveries are tried in turn.
                boolean flagIdle = true;
                // Сколько всего нужно ресурсов на стройку
                if (m_craftObject != null && !m_craftObject.isBuildComplete()) {
                    // All three remaining needs are computed first, because the crowding checks
                    // for wood and gold look at whether the other resources are still needed.
                    int limitWood = m_craftObject.getNeedWood() - calcWorkerRes(w, WorkerObject.Work.WDeliveryWood);
                    int limitGold = m_craftObject.getNeedGold() - calcWorkerRes(w, WorkerObject.Work.WDeliveryGold);
                    int limitOre = m_craftObject.getNeedMetal() - calcWorkerRes(w, WorkerObject.Work.WDeliveryOre);
                    limitWood = Math.min(w.getMaxWood(), limitWood);
                    limitGold = Math.min(w.getMaxGold(), limitGold);
                    limitOre = Math.min(w.getMaxOre(), limitOre);
                    // для дерева
                    if (limitWood > 0) {
                        // Counted without the skill filter. With 9 workers 9/3=3, so once more
                        // than 3 workers deliver wood and gold or ore is still needed, this worker
                        // skips wood and moves on.
                        int woodWork = calcWorker(WorkerObject.Work.WDeliveryWood, false);
                        // Если на дереве уже много рабочих, а нужны и другие ресурсы - пропускаем
                        if (m_workers.size() > 5 && woodWork > (m_workers.size() / 3) && (limitGold > 0 || limitOre > 0)) {
                            flagIdle = true;
                        } else {
                            // startWork returning false leaves flagIdle true, so the gold and ore
                            // options are still tried.
                            flagIdle = !w.startWork(WorkerObject.Work.WDeliveryWood, m_craftObject.target, limitWood, param_flagSkill);
                        }
                    }
                    // для золота
                    if (flagIdle && limitGold > 0) {
                        int goldWork = calcWorker(WorkerObject.Work.WDeliveryGold, false);
                        // Gold yields only to ore: a gold crowd above a third of the workforce is
                        // skipped only while ore is still needed.
                        if (m_workers.size() > 5 && goldWork > (m_workers.size() / 3) && limitOre > 0) {
                            flagIdle = true;
                        } else {
                            flagIdle = !w.startWork(WorkerObject.Work.WDeliveryGold, m_craftObject.target, limitGold, param_flagSkill);
                        }
                    }
                    // для руды
                    if (flagIdle) {
                        if (limitOre > 0) {
                            // Ore delivery has no crowding check and is the last delivery option.
                            w.startWork(WorkerObject.Work.WDeliveryOre, m_craftObject.target, limitOre, param_flagSkill);
                        } else {
                            // Если нет дельного применения, то лучше начать стройку
                            int readyWorkers = calcWorkerCraft(param_flagSkill);
                            // Crafting starts only when the build reports ready and fewer than 4
                            // workers are already crafting or waiting. The skill flag is dropped
                            // while m_flagNoBuildSkill is true.
                            if (m_craftObject.isReadyToBuild() && readyWorkers < 4) {
                                w.startWork(WorkerObject.Work.WCraft, m_craftObject.target, 0, param_flagSkill && !m_flagNoBuildSkill);
                            }
                            // Если это мало или мешок полный
                            else if (readyWorkers < 3) {
                                // Если все хранилища заполнены, рабочий ждет у стройки
                                boolean flagNoStorage = (m_oreStorageObject == null || m_oreStorageObject.isFull());
                                // Each missing storage counts as full. The result is true only
                                // when no present storage can take more.
                                flagNoStorage = flagNoStorage && (m_goldStorageObject == null || m_goldStorageObject.isFull());
                                flagNoStorage = flagNoStorage && (m_woodStorageObject == null || m_woodStorageObject.isFull());
                                flagNoStorage = flagNoStorage && (m_foodStorageObject == null || m_foodStorageObject.isFull());
                                // With every storage full, the worker waits at the build site.
                                // Otherwise it is set idle, so the storage search below can still
                                // give it a mining job.
                                if (flagNoStorage) {
                                    w.startWork(WorkerObject.Work.WWaitCraft, m_craftObject.target, 0, param_flagSkill);
                                } else {
                                    w.startWork(WorkerObject.Work.WIdle);
                                }
                            } else {
                                // Three or more workers already crafting or waiting: this worker
                                // is left idle for the storage search.
                                w.startWork(WorkerObject.Work.WIdle);
                            }
                        }
                    }
                }

                // Ищем следующие работы
                if (w.isIdle()) {
                    // Нужен ли сейчас пищевой режим?
                    boolean flagSearchOther = true;
                    // Нужно сначала захватить пищевое направление
                    if (m_foodStorageObject != null && !m_foodStorageObject.isFull()) {
                        // flagEvenlyMode decides whether this worker may take food. It stays true
                        // unless one of the limits below applies.
                        boolean flagEvenlyMode = true;
                        // Сколько рабочих нужно еде
                        int foodWork = calcWorker(WorkerObject.Work.WMiningFood, param_flagSkill);
                        // The saturation limits apply only when food workers exceed the manual
                        // target or auto mode is on. Below a manual target this block is skipped
                        // and food stays allowed.
                        if (foodWork > m_state.m_data.m_foodWorkerCount || m_state.m_data.m_autoWorkerCount) {
                            // Рабочих на еде достаточно - берем еду, только если остальные хранилища заполнены
                            if (foodWork >= (m_workers.size() / 2) || (m_workers.size() == 2 && m_foodStorageObject.checkFill(0.2f))) {
                                // Food counts as saturated at half the workforce, or with exactly
                                // 2 workers once the food storage passes checkFill(0.2f).
                                // Saturated food is taken again only when ore, gold and wood
                                // storages are all full or absent.
                                flagEvenlyMode = false;
                                // И наличие всех ресурсов
                                if ((m_oreStorageObject == null || m_oreStorageObject.isFull()) &&
                                    (m_goldStorageObject == null || m_goldStorageObject.isFull()) &&
                                    (m_woodStorageObject == null || m_woodStorageObject.isFull())) {
                                    flagEvenlyMode = true;
                                }
                            }
                        }
                        // Для ручных режимов не превышаем установленное количество
                        if (flagEvenlyMode && (foodWork >= m_state.m_data.m_foodWorkerCount && !m_state.m_data.m_autoWorkerCount)) {
                            // In manual mode, food jobs stop once their count reaches the chosen
                            // number. A target of 2 with 2 food workers blocks a third.
                            flagEvenlyMode = false;
                        }
                        // Same room rule as above: need minus what others already carry, capped by
                        // this worker's food capacity.
                        int limitSpace = m_foodStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningFood);
                        limitSpace = Math.min(w.getMaxFood(), limitSpace);
                        if (limitSpace > 0 && flagEvenlyMode) {
                            // Если еды мало и рабочих мало, то без учета скилла
                            boolean flagFastWokers = (m_foodStorageObject.checkFill(0.2f) || m_workers.size() > 2);
                            // The skill flag reaches startWork only when food storage passes
                            // checkFill(0.2f) or there are more than 2 workers. A failed start
                            // leaves flagSearchOther true, so ore, gold and wood are tried next.
                            flagSearchOther = !w.startWork(WorkerObject.Work.WMiningFood, null, limitSpace, param_flagSkill && flagFastWokers);
                        }
                    }
                    // Если не нашли еду - проверяем руду
                    if (flagSearchOther && m_oreStorageObject != null && !m_oreStorageObject.isFull()) {
                        boolean flagEvenlyMode = true;
                        // Сколько рабочих нужно руде
                        int oreWork = calcWorker(WorkerObject.Work.WMiningOre, param_flagSkill);
                        // Ore stays allowed while its workers are under a third of the workforce,
                        // or when gold and wood are full or absent. With 9 workers, 2 ore miners
                        // still admit a third; at 3, gold and wood must be full.
                        if (oreWork > m_state.m_data.m_oreWorkerCount || m_state.m_data.m_autoWorkerCount) {
                            // Если меньше необходимых или если остальные хранилища заполнены
                            if (oreWork < (m_workers.size() / 3)) {
                                flagEvenlyMode = true;
                            } else if ((m_goldStorageObject == null || m_goldStorageObject.isFull()) &&
                                    (m_woodStorageObject == null || m_woodStorageObject.isFull())) {
                                flagEvenlyMode = true;
                            } else {
                                flagEvenlyMode = false;
                            }
                        }
                        // Для ручных режимов не превышаем установленное количество
                        if (flagEvenlyMode && (oreWork >= m_state.m_data.m_oreWorkerCount && !m_state.m_data.m_autoWorkerCount)) {
                            // Manual cap for ore, same rule as for food.
                            flagEvenlyMode = false;
                        }
                        // Room is ore need minus what other workers carry, capped by ore capacity.
                        int limitSpace = m_oreStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningOre);
                        limitSpace = Math.min(w.getMaxOre(), limitSpace);
                        if (limitSpace > 0 && flagEvenlyMode) {
                            flagSearchOther = !w.startWork(WorkerObject.Work.WMiningOre, null, limitSpace, param_flagSkill);
                        }
                    }
                    // Золото или дерево
                    if (flagSearchOther && m_goldStorageObject != null && !m_goldStorageObject.isFull()) {
                        boolean flagEvenlyMode = true;
                        // Сколько рабочих нужно золоту
                        int goldWork = calcWorker(WorkerObject.Work.WMiningGold, param_flagSkill);
                        // Gold hands the worker to wood when gold has more than 4 workers, or at
                        // least half the workforce. The exception is exactly 3 workers with 1 gold
                        // miner, where 3/2=1 would otherwise block a second gold miner. Wood must
                        // still be present and not full.
                        if (goldWork > m_state.m_data.m_goldWorkerCount || m_state.m_data.m_autoWorkerCount) {
                            // Рабочих на золоте достаточно и дерево еще нужно - отдаем дереву
                            if ((goldWork > 4 || (goldWork >= (m_workers.size() / 2) && (m_workers.size() != 3 || goldWork != 1))) &&
                                    m_woodStorageObject != null && !m_woodStorageObject.isFull()) {
                                flagEvenlyMode = false;
                            }
                        }
                        // Для ручных режимов не превышаем установленное количество
                        if (flagEvenlyMode && (goldWork >= m_state.m_data.m_goldWorkerCount && !m_state.m_data.m_autoWorkerCount)) {
                            // Manual cap for gold, same rule as for food.
                            flagEvenlyMode = false;
                        }
                        int limitSpace = m_goldStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningGold);
                        limitSpace = Math.min(w.getMaxGold(), limitSpace);
                        if (limitSpace > 0 && flagEvenlyMode) {
                            flagSearchOther = !w.startWork(WorkerObject.Work.WMiningGold, null, limitSpace, param_flagSkill);
                        }
                    }
                    // Wood is the last mining option and has no crowding limit.
                    if (flagSearchOther && m_woodStorageObject != null && !m_woodStorageObject.isFull()) {
                        // Сколько рабочих нужно всего
                        int woodWork = calcWorker(WorkerObject.Work.WMiningWood, param_flagSkill);
                        // Wood is allowed under the manual target or in auto mode, unlike the
                        // others, where exceeding the target is what triggers the extra limits.
                        boolean flagEvenlyMode = woodWork < m_state.m_data.m_woodWorkerCount || m_state.m_data.m_autoWorkerCount;
                        int limitSpace = m_woodStorageObject.getNeedRes() - calcWorkerRes(w, WorkerObject.Work.WMiningWood);
                        limitSpace = Math.min(w.getMaxWood(), limitSpace);
                        if (limitSpace > 0 && flagEvenlyMode) {
                            flagSearchOther = !w.startWork(WorkerObject.Work.WMiningWood, null, limitSpace, param_flagSkill);
                        }
                    }

                    // No job could be started, so the worker is explicitly set to WIdle.
                    if (flagSearchOther) {
                        w.startWork(WorkerObject.Work.WIdle);
                    }
                }
            }
        }
    }

    /**
     * Обновление состояние рабочих
     *
     * @param param_delta
     */
    public void update(float param_delta) {
        // Обработка раз в 0.25 секунды
        m_time += param_delta;
        // Worker logic runs on the 0.25 s tick; camera-driven UI updates further down run every
        // frame.
        if (m_time >= 0.25f) {
            m_time -= 0.25f;
            // Build completion is noticed here. setCraftObject(null) then applies the finished
            // build's levels and clears the site.
            if (m_craftObject != null && m_craftObject.isBuildComplete()) {
                setCraftObject(null); // Строительство завершено
                m_craftBuild.update(); // Обновляет кнопку создания
            }
            // Есть ли рабочий без инструмента
            boolean flagNoTools = false;
            // Looks for any worker with no wood capacity and wood speed at most 1.0. The check
            // runs only with at least 2 workers.
            if (m_workers.size() >= 2) {
                for (var w : m_workers) {
                    // Нет ни инструмента для рубки, ни скорости переноса
                    if (!(w.m_unitInfo.woodCapacity > 0 || w.m_unitInfo.woodSpeed > 1.0f)) {
                        flagNoTools = true;
                        break;
                    }
                }
            }
            // With such a worker present, a skill-filtered pass runs first, so skilled workers get
            // jobs before the unfiltered pass hands out the rest.
            if (flagNoTools) {
                // Обрабатываем при наличии скила
                calcWork(true);
            }
            calcWork(false);

            // Reset before the loop and cleared when any worker fails compareSkill(WCraft).
            m_flagNoBuildSkill = true;
            boolean flagHideButtons = false;
            for (var w : m_workers) {
                // Если рабочий перекрыт прогресс баром, то прогресс бар делаем прозрачным
                Rectangle wk = new Rectangle();
                // The box starts at the body position, is 2r wide and 4.5r tall, and is shifted
                // left by r to center it. A radius of 0.5 gives a box 1 wide and 2.25 tall.
                wk.setPosition(w.m_body.getPosition());
                float hw = w.m_body.getFixtureList().get(0).getShape().getRadius();
                wk.setSize(hw * 2.0f, hw * 4.5f);
                wk.setX(wk.x - hw);
                // m_prBarRectangle is set only by showProgress, in world units, so this compares
                // in world coordinates.
                if (m_prBarRectangle.overlaps(wk)) {
                    flagHideButtons = true;
                }
                if (!w.compareSkill(WorkerObject.Work.WCraft)) {
                    m_flagNoBuildSkill = false;
                }
            }
            // One overlapping worker is enough to make the progress bar 60% opaque; otherwise it
            // is fully opaque.
            if (flagHideButtons) {
                m_progressBuild.setTransparent(0.6f);
            } else {
                m_progressBuild.setTransparent(1.0f);
            }
        }

        // Камера изменилась
        boolean flagMove = m_camera.isChange();

        // Поддержка прогресс бара строительства
        if (m_craftObject != null && flagMove) {
            // The progress bar is repositioned only when the camera changes, since its world
            // anchor stays fixed.
            showProgress(m_craftObject.target);
        }
        // Обновляем позицию кнопок сбора
        if (flagMove) {
            // Each airdrop button follows its airdrop object; a missing object leaves the button
            // where it was.
            airdropCalcPos(Const.ObjType.Wood);
            airdropCalcPos(Const.ObjType.Gold);
            airdropCalcPos(Const.ObjType.Food);
            airdropCalcPos(Const.ObjType.Ore);
        }
        // Обновление позиции кнопки паровоза
        if (flagMove || m_flagUpdatePosButLocation) {
            // The location button is placed over Cart, or over CartFinal when Cart is gone. The
            // flag set when the button first appears forces this placement even without camera
            // movement.
            m_flagUpdatePosButLocation = false;
            if (!elementCalcPos(m_butLocation, Const.ObjType.Cart, 0.07f)) {
                elementCalcPos(m_butLocation, Const.ObjType.CartFinal, 0.07f);
            }
        }

        // Обновление видео наград
        m_rewardEngine.update(param_delta);

        // Обработка раз в секунду
        m_timeOneSec += param_delta;
        // Carries over leftover time like m_time, so long frames do not lose seconds.
        if (m_timeOneSec >= 1) {
            m_timeOneSec -= 1.0f;
            boolean flagTutorialComplete = m_gameMenu.getGameTutorial().isComplete();
            // Вышка построена
            boolean planeEnable = m_craftBuild.getItem(Const.ObjType.Tower).getLevel() > 0;

            // Кнопки магазина, вызова и персонажей
            if (!m_butOtherVisible && (planeEnable || flagTutorialComplete)) {
                // Shop, call and characters buttons appear once the tower is built or the tutorial
                // is complete. Only loadState hides them again.
                m_butOtherVisible = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonShop, Customization.IdState.SGame, 0, true);
                m_gameMenu.showElement(Customization.IdElement.EButtonCall, Customization.IdState.SGame, 0, true);
                m_gameMenu.showElement(Customization.IdElement.EButtonCharacters, Customization.IdState.SGame, 0, true);
            }

            // Кнопка локаций только после завершения обучения
            if (!m_butLocationsVisible && flagTutorialComplete) {
                // Setting the flag makes the next frame place the button over the cart before any
                // camera move.
                m_butLocationsVisible = true;
                // Так же дополнительно нужно сразу же установить позицию
                m_flagUpdatePosButLocation = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonLocations, Customization.IdState.SGame, 0, true);
            }

            // Не показываем кнопку выкл рекламы, если реклама выключена
            if (m_gameMenu.forcedAdsIsRemoved()) {
                // В этом случае - будем убирать кнопку выкл рекламы, если она была включена
                if (m_butNoAdsVisible) {
                    // The no-ads button is withdrawn once forced ads are removed, even if it was
                    // shown earlier.
                    m_butNoAdsVisible = false;
                    m_gameMenu.hideElement(Customization.IdElement.EButtonNoAds, Customization.IdState.SGame);
                }
            } else if (!m_butNoAdsVisible && (flagTutorialComplete || planeEnable)) {
                // Otherwise the no-ads button appears under the same tower-or-tutorial rule as the
                // other buttons.
                m_butNoAdsVisible = true;
                m_gameMenu.showElement(Customization.IdElement.EButtonNoAds, Customization.IdState.SGame, 0, true);
            }

            // Кнопки стеков - только если реклама готова
            if (m_gameMenu.rewardAdReady()) {
                // Stack buttons need a ready rewarded ad, a built tower, a finished tutorial and
                // an enabled stack. Once shown they are hidden only when the stack becomes
                // disabled, not when ads stop being ready.
                if (!m_butStack1Visible && planeEnable && flagTutorialComplete && m_windowStack1.get().isEnable()) {
                    m_butStack1Visible = true;
                    m_gameMenu.showElement(Customization.IdElement.EButtonStack1, Customization.IdState.SGame, 0, true);
                }
                if (!m_butStack2Visible && planeEnable && flagTutorialComplete && m_windowStack2.get().isEnable()) {
                    m_butStack2Visible = true;
                    m_gameMenu.showElement(Customization.IdElement.EButtonStack2, Customization.IdState.SGame, 0, true);
                }
            }
            // Если стэк выключен - убираем кнопку
            if (m_butStack1Visible && !m_windowStack1.get().isEnable()) {
                m_butStack1Visible = false;
                m_gameMenu.hideElement(Customization.IdElement.EButtonStack1, Customization.IdState.SGame);
            }
            if (m_butStack2Visible && !m_windowStack2.get().isEnable()) {
                m_butStack2Visible = false;
                m_gameMenu.hideElement(Customization.IdElement.EButtonStack2, Customization.IdState.SGame);
            }

            // Если есть постройка, нужно показать победное окно
            if (!m_state.m_data.m_levelIsComplete) {
                // While the level is not marked complete, a CartFinal with level above 0 opens the
                // end window. This repeats every second until levelComplete sets the flag.
                BaseObject obj = m_map.getObject(Const.ObjType.CartFinal);
                if (obj != null && ((BuildingObject) obj).m_level > 0) {
                    m_gameMenu.showWindowGameEnd();
                }
            }

            // True when any present storage fails checkFill(0.2f). It is passed to the reward
            // engine with the build status.
            boolean fullCapacity = checkStorage();
            boolean buildProgress = (m_craftObject != null);
            // A build counts as near completion only if one exists and reports getSoonComplete.
            boolean nearBuildComplete = (m_craftObject == null) ? false : m_craftObject.getSoonComplete();

            // The reward engine gets these flags every second together with the craft window and
            // the saved state.
            m_rewardEngine.updateSecond(planeEnable, fullCapacity, buildProgress, nearBuildComplete, m_craftBuild, m_state);
            // Обработка полета самолета
            m_timePlaneFly -= 1;
            // A plane needs an expired timer, an active build, a built tower and a ready rewarded
            // ad.
            if (m_timePlaneFly <= 0 && m_craftObject != null && planeEnable && m_gameMenu.rewardAdReady()) {
                m_timePlaneFly = Const.PlaneCooldown;
                // calcPlaneCowResource returns false when the build needs nothing a present
                // storage can take. The retry then comes after 10 seconds instead of the full
                // cooldown.
                if (calcPlaneCowResource(Const.ObjType.Plane)) {
                    m_map.createObj(Const.ObjType.Plane, 0);
                } else {
                    // Повторная попытка через 10 секунд
                    m_timePlaneFly = 10;
                }
            }
            // Обработка коровы
            m_timeCow -= 1;
            // A cow needs an expired timer, a ready ad and a food storage of level above 0.
            if (m_timeCow <= 0 && m_foodStorageObject != null && m_gameMenu.rewardAdReady() && m_foodStorageObject.m_level > 0) {
                // Только при необходимости
                if (m_foodStorageObject.m_count < 10) {
                    m_timeCow = Const.CowCooldown;
                    if (calcPlaneCowResource(Const.ObjType.Cow)) {
                        m_map.createObj(Const.ObjType.Cow, 0);
                    }
                }
            }
        }
    }

    /**
     * Проверка заполненности хранилищ
     *
     * @return true, если хотя бы одно хранилище не прошло проверку checkFill(0.2)
     */
    private boolean checkStorage() {
        // Returns true when any present storage fails checkFill(0.2f). With no storages it returns
        // false.
        boolean fullCapacity = false;
        if (m_oreStorageObject != null) {
            fullCapacity = !m_oreStorageObject.checkFill(0.2f);
        }
        if (m_goldStorageObject != null) {
            fullCapacity = fullCapacity || !m_goldStorageObject.checkFill(0.2f);
        }
        if (m_woodStorageObject != null) {
            fullCapacity = fullCapacity || !m_woodStorageObject.checkFill(0.2f);
        }
        if (m_foodStorageObject != null) {
            fullCapacity = fullCapacity || !m_foodStorageObject.checkFill(0.2f);
        }

        return fullCapacity;
    }


    /***************************************************************************
     Кнопки наград
     **************************************************************************/

    /**
     * Пользователь запустил показ видео
     *
     * @param param_id id ролика
     */
    public void rewardButtonClick(int param_id) {
        // Timed rewards can be started only while their own timer has run out and an ad is ready.
        // The other listed ids need only a ready ad; unlisted ids do nothing.
        switch (param_id) {
            case GameMenu.ID_SPEED_UP_FOR_VIDEO_AD: // Ускорение всех рабочих
                if (m_state.m_data.m_timeRewardSpeedUp <= 0 && m_gameMenu.rewardAdReady()) {
                    m_gameMenu.rewardShow(param_id);
                }
                break;
            case GameMenu.ID_INVITE_FOR_VIDEO_AD: // Приглашение рабочего
                if (m_state.m_data.m_timeRewardInvite <= 0 && m_gameMenu.rewardAdReady()) {
                    m_gameMenu.rewardShow(param_id);
                }
                break;
            case GameMenu.ID_INVITE_5_FOR_VIDEO_AD: // Приглашение 5 рабочих
                if (m_state.m_data.m_timeRewardInvite5 <= 0 && m_gameMenu.rewardAdReady()) {
                    m_gameMenu.rewardShow(param_id);
                }
                break;
            case GameMenu.ID_FAST_PRODUCTION_FOR_VIDEO_AD: // Быстрое производство
                if (m_state.m_data.m_timeRewardFastProduction <= 0 && m_gameMenu.rewardAdReady()) {
                    m_gameMenu.rewardShow(param_id);
                }
                break;
            case GameMenu.ID_X3_CAPACITY_FOR_VIDEO_AD: // Расширение хранилищ
                if (m_state.m_data.m_timeRewardX3Capacity <= 0 && m_gameMenu.rewardAdReady()) {
                    m_gameMenu.rewardShow(param_id);
                }
                break;
            case GameMenu.ID_FAST_CRAFT_FOR_VIDEO_AD:
            case GameMenu.ID_FULL_STORAGE_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_AIRDROP_SMALL_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_FOOD_SMALL_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_AIRDROP_BIG_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_WOOD_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_FOOD_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_CHARACTER_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_SPEED_UP_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_INVITE_5_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_X3_CAPACITY_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_2_CHARACTER_FOR_VIDEO_AD:
                if (m_gameMenu.rewardAdReady()) {
                    m_gameMenu.rewardShow(param_id);
                }
                break;
        }
    }

    /**
     * Пользователь просмотрел ролик
     *
     * @param param_id id ролика
     */
    public void rewardFinish(int param_id) {
        switch (param_id) {
            case GameMenu.ID_SPEED_UP_FOR_VIDEO_AD: // Ускорение всех рабочих
            case GameMenu.ID_STACK_SPEED_UP_FOR_VIDEO_AD:
                // Time stacks onto what remains, with negative leftovers counted as 0. 12 s
                // remaining plus a reward of R gives R + 12; the speed-up is then reapplied to all
                // workers.
                m_state.m_data.m_timeRewardSpeedUp = Const.SpeedUpWorkerTimeReward + Math.max(0, m_state.m_data.m_timeRewardSpeedUp);
                setSpeedUp(null, m_state.m_data.m_timeRewardSpeedUp, false);
                break;
            case GameMenu.ID_INVITE_FOR_VIDEO_AD: // Приглашение рабочего
            case GameMenu.ID_EXTRA_WORKER_FOR_VIDEO_AD:
            case GameMenu.ID_STACK_INVITE_FOR_VIDEO_AD:
                // The extra-worker variant grants 1.5 times the normal invite time.
                if (param_id == GameMenu.ID_EXTRA_WORKER_FOR_VIDEO_AD) {
                    m_state.m_data.m_timeRewardInvite = Const.InviteWorkerTimeReward * 1.5f + Math.max(0, m_state.m_data.m_timeRewardInvite);
                } else {
                    m_state.m_data.m_timeRewardInvite = Const.InviteWorkerTimeReward + Math.max(0, m_state.m_data.m_timeRewardInvite);
                }
                WorkerObject temp_w = null;
                // An existing group-1 worker not being deleted gets its temporary time extended,
                // so repeated invites keep a single reward worker instead of adding more.
                for (var worker : m_workers) {
                    if (worker.getGroup() == 1 && !worker.isDeleteProcess()) {
                        temp_w = worker;
                        break;
                    }
                }
                // Если приглашенного рабочего нет - создаем нового
                if (temp_w == null) {
                    temp_w = (WorkerObject) m_map.createObjWorker(false, false, Const.CHARACTER_REWARD);
                }
                temp_w.setTemporary(m_state.m_data.m_timeRewardInvite, 1);
                break;
            case GameMenu.ID_ABILITY_UPG_FOR_VIDEO_AD: // Улучшение способности
                if (m_itemAbilityUpgrade != null) {
                    upgradeAbility(m_itemAbilityUpgrade);
                }
                break;
            case GameMenu.ID_SPEED_UP_FOR_FREE: // Бесплатное ускорение
                // The free speed-up does not stack: the timer becomes the larger of the free time
                // and what remains, so 100 s remaining with a shorter free time stays at 100.
                m_state.m_data.m_timeRewardSpeedUp = Math.max(Const.SpeedUpWorkerTimeFree, m_state.m_data.m_timeRewardSpeedUp);
                setSpeedUp(null, m_state.m_data.m_timeRewardSpeedUp, false);
                break;
            case GameMenu.ID_INVITE_5_FOR_VIDEO_AD: // Новые 5 рабочих
            case GameMenu.ID_STACK_INVITE_5_FOR_VIDEO_AD:
                // Invite time stacks, but each reward creates 5 new group-2 workers without
                // reusing earlier ones.
                m_state.m_data.m_timeRewardInvite5 = Const.Invite5WorkerTimeReward + Math.max(0, m_state.m_data.m_timeRewardInvite5);
                for (int i = 0; i < 5; i++) {
                    var t = (WorkerObject) m_map.createObjWorkerRandPos(Const.CHARACTER_REWARD);
                    t.setTemporary(m_state.m_data.m_timeRewardInvite5, 2);
                }
                break;
            case GameMenu.ID_FAST_PRODUCTION_FOR_VIDEO_AD: // Ускорить производство
                // Fast production replaces the remaining time instead of adding to it.
                m_state.m_data.m_timeRewardFastProduction = Const.FastProductionTimeReward;
                setFastProduction(m_state.m_data.m_timeRewardFastProduction);
                break;
            case GameMenu.ID_FAST_CRAFT_FOR_VIDEO_AD: // Завершение строительства
                // With a build active this rushes it; without one, completeBuild fills the ore,
                // gold and wood storages.
                completeBuild();
                break;
            case GameMenu.ID_X3_CAPACITY_FOR_VIDEO_AD: // Увеличение емкости хранилищ
            case GameMenu.ID_STACK_X3_CAPACITY_FOR_VIDEO_AD:
                m_state.m_data.m_timeRewardX3Capacity = Const.X3CapacityTimeReward + Math.max(0, m_state.m_data.m_timeRewardX3Capacity);
                setExtendCapacity(m_state.m_data.m_timeRewardX3Capacity, Const.RateExtendStorageCapacity);
                break;
            case GameMenu.ID_FULL_STORAGE_FOR_VIDEO_AD: // Заполнение хранилищ
            case GameMenu.ID_STACK_FULL_STORAGE_FOR_VIDEO_AD:
                // Ore, gold and wood are filled to Const.FullCapacityRate, and food always to 1.0.
                if (m_oreStorageObject != null) {
                    m_oreStorageObject.setFull(Const.FullCapacityRate);
                }
                if (m_goldStorageObject != null) {
                    m_goldStorageObject.setFull(Const.FullCapacityRate);
                }
                if (m_woodStorageObject != null) {
                    m_woodStorageObject.setFull(Const.FullCapacityRate);
                }
                if (m_foodStorageObject != null) {
                    m_foodStorageObject.setFull(1.0f);
                }
                break;
            case GameMenu.ID_STACK_CHARACTER_FOR_VIDEO_AD: // Новый рабочий
                // Each stack character reward creates a new worker at a random position with its
                // own character constant.
                m_map.createObjWorkerRandPos(Const.CHARACTER_UNIQUE_RW_STACK);
                break;
            case GameMenu.ID_STACK_2_CHARACTER_FOR_VIDEO_AD: // Новый рабочий
                m_map.createObjWorkerRandPos(Const.CHARACTER_UNIQUE_RW_STACK1);
                break;
        }

        // Уведомляем о полученной награде
        m_rewardEngine.rewardActivate(param_id);
        // Every id reaches the reward engine and both stack windows, including ids with no case in
        // the switch above.
        m_windowStack1.get().rewardActivate(param_id);
        m_windowStack2.get().rewardActivate(param_id);
    }

    /***************************************************************************
     Специальные методы для рекламы и расширения
     **************************************************************************/

    private void setFastProduction(float param_value) {
        // Only workers listed now receive the value; addWorker does not apply it to later workers.
        for (WorkerObject workerObjectEntry : m_workers) {
            workerObjectEntry.setFastProduction(param_value);
        }
    }

    /**
     * Each present storage gets the same duration and rate; missing storages are skipped.
     */
    private void setExtendCapacity(float param_value, float rate) {
        if (m_oreStorageObject != null) {
            m_oreStorageObject.setExtendCapacity(param_value, rate);
        }
        if (m_goldStorageObject != null) {
            m_goldStorageObject.setExtendCapacity(param_value, rate);
        }
        if (m_woodStorageObject != null) {
            m_woodStorageObject.setExtendCapacity(param_value, rate);
        }
        if (m_foodStorageObject != null) {
            m_foodStorageObject.setExtendCapacity(param_value, rate);
        }
    }


    /***************************************************************************
     Специальный методы для ускорения
     **************************************************************************/
    /**
     * Запускаем ускорение рабочих
     *
     * @param param_pos - позиция ускорения, если null, то на всех рабочих
     */
    public void setSpeedUp(Vector2 param_pos, float param_time, boolean param_counter) {
        // Uses the default radius Const.SpeedUpDistance; a null position ignores the radius.
        setSpeedUp(param_pos, param_time, param_counter, Const.SpeedUpDistance);
    }

    public void setSpeedUp(Vector2 param_pos, float param_time, boolean param_counter, float param_dist) {
        // With no workers nothing happens, not even the offer check.
        if (m_workers.isEmpty()) {
            return;
        }

        // Специальная проверка для контроля количества работников
        if (param_counter && m_workers.size() >= 4) {
            int workCounter = 0;
            for (var w : m_workers) {
                if (w.isWork(WorkerObject.Work.WMiningWood) || w.isWork(WorkerObject.Work.WMiningGold) ||
                        w.isWork(WorkerObject.Work.WMiningFood) || w.isWork(WorkerObject.Work.WMiningOre)) {
                    workCounter++;
                }
            }
            if (workCounter >= 4) {
                if (Customization.getDefaultRes() != 1) {
                    m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.X2ProductionOffer);
                } else {
                    m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.X2ProductionOffer1);
                }
            }
        }

        // Squared distances are compared, avoiding a square root. A radius of 2 gives 4, so a
        // worker offset by (1.5, 1.5), with squared distance 4.5, is skipped.
        float dist = param_dist * param_dist;
        for (var w : m_workers) {
            if (param_pos != null) {
                float r = w.m_body.getPosition().sub(param_pos).len2();
                if (r > dist) {
                    continue;
                }
            }
            // Each worker in range is sped up for param_time; param_counter is passed on
            // unchanged.
            w.speedUp(param_time, param_counter);
        }
    }

    /**
     * @return Количество рабочих на стройке
     */
    private int calcWorkerCraft(boolean param_flagSkill) {
        // Counts workers crafting or waiting at the site. With param_flagSkill set, workers
        // failing checkSkill(WCraft) are left out.
        int workerCount = 0;
        for (var w : m_workers) {
            if (w.isWork(WorkerObject.Work.WCraft) || w.isWork(WorkerObject.Work.WWaitCraft)) {
                if (param_flagSkill && !w.checkSkill(WorkerObject.Work.WCraft)) {
                    continue;
                }
                workerCount++;
            }
        }
        return workerCount;
    }

    private int calcWorker(WorkerObject.Work param_work, boolean param_flagSkill) {
        // Counts workers holding param_work. With param_flagSkill set, workers failing checkSkill
        // for that work are left out.
        int counter = 0;
        for (var worker : m_workers) {
            if (worker.isWork(param_work)) {
                if (param_flagSkill && !worker.checkSkill(param_work)) {
                    continue;
                }
                counter++;
            }
        }

        return counter;
    }

    /**
     * @param param_w    рабочий, которого не учитываем
     * @param param_work работа
     * @return Количество ресурса у всех остальных рабочих для этой работы
     */
    private int calcWorkerRes(WorkerObject param_w, WorkerObject.Work param_work) {
        // Sums checkResource(param_work) over every worker except param_w. Passing null excludes
        // no one, which the cow calculation uses. Three others carrying 4, 0 and 6 give 10.
        int res = 0;
        for (var worker : m_workers) {
            if (worker == param_w) {
                continue;
            }
            res += worker.checkResource(param_work);
        }

        return res;
    }

    /***************************************************************************
     Клики по кнопкам
     **************************************************************************/
    @Override
    public void rollBack() {
        // Undo requests from the craft window go straight to the tutorial.
        m_gameMenu.getGameTutorial().rollBack();
    }

    @Override
    public void itemActivate(WindowCraftBuild.UiScrollPanel.ScrollItem param_item) {
        // Запрещает строить предметы при обучении
        if (m_gameMenu.getGameTutorial().startBuilding(param_item.getType())) {
            // The tutorial can veto a build, for example one outside the current step.
            return;
        }

        // Заодно запрещает строить дополнительные инструменты во время текущего строительства
        if (m_craftObject != null) {
            // Only one build runs at a time; further requests are ignored until
            // setCraftObject(null).
            return;
        }

        // Tools are built at the workbench, so a tool request without a workbench on the map is
        // dropped.
        Const.ObjType tool = toTool(param_item);
        BuildingObject build = null;
        if (tool != null) {
            // Это инструмент
            BaseObject obj = m_map.getObject(Const.ObjType.Workbench);
            if (obj == null) {
                return;
            }
            build = (BuildingObject) obj;
        } else {
            // Нужно создать здание, если его нет
            BaseObject obj;
            // A level-0 building is created on the map first. For CartFinal, the starting Cart is
            // marked for deletion before the new one is created.
            if (param_item.getLevel() == 0) {
                if (param_item.getType() == Const.ObjType.CartFinal) {
                    // Удаляем стартовый паровоз
                    obj = m_map.getObject(Const.ObjType.Cart);
                    if (obj != null) {
                        obj.m_delete = true;
                    }
                }
                build = (BuildingObject) m_map.createObj(param_item.getType(), -1);
            }
            // Covers buildings above level 0 and a creation that returned null: the existing
            // object is used, and the request is dropped if it is not found.
            if (build == null) {
                // Здание уже есть на карте
                obj = m_map.getObject(param_item.getType());
                if (obj == null) {
                    return;
                }
                build = (BuildingObject) obj;
            }
        }

        // Начало строительства
        Customization.sound().playFx(SoundHelper.SoundId.SoundStartBuilding);
        // The sound plays before the new site takes over the progress bar and locks the craft
        // window.
        setCraftObject(new CraftObject(m_progressBuild, param_item, build, tool));
        // Если нужен металл - показываем предложение металла
        if (m_craftObject.getNeedMetal() > 0) {
            // Builds that need metal trigger a metal offer, whose variant depends on
            // Customization.getDefaultRes().
            Const.OfferType offer = (Customization.getDefaultRes() != 1) ? Const.OfferType.MetalOffer : Const.OfferType.MetalOffer1;
            m_gameMenu.showOfferWithCheckTrigger(offer);
        }
    }

    /**
     * Устанавливает новый объект строительства
     *
     * @param param_craftObject
     */
    private void setCraftObject(CraftObject param_craftObject) {
        // Passing null while a build exists means it has finished: its tool or product level is
        // pushed to workers, and tutorial events and offers are fired before the object is
        // disposed.
        if (param_craftObject == null && m_craftObject != null) {
            // Применяем результат завершенного строительства
            Const.ObjType tool = m_craftObject.getTool();
            int newLevel = m_craftObject.getNewLevel();
            if (tool != null) {
                // Each tool case pushes the new level to every current worker. Workers added later
                // read it from the craft window in addWorker.
                switch (tool) {
                    case Axe:
                        for (var w : m_workers) {
                            w.setAxeLevel(newLevel);
                        }
                        break;
                    case Pickaxe:
                        for (var w : m_workers) {
                            w.setPickaxeLevel(newLevel);
                        }
                        break;
                    case OrePickaxe:
                        for (var w : m_workers) {
                            w.setOrePickaxeLevel(newLevel);
                        }
                        break;
                    case FisingRod:
                        for (var w : m_workers) {
                            w.setFishingRodLevel(newLevel);
                        }
                        // Включить рыбалку, если его нет
                        if (m_windowAbility.getItem(Const.AbilityType.FishingSpeed).getLevel() < 0) {
                            m_windowAbility.getItem(Const.AbilityType.FishingSpeed).setLevel(0);
                        }
                        break;
                    case Backpack:
                        for (var w : m_workers) {
                            w.setBackpackLevel(newLevel);
                        }
                        break;
                    case SharpAxe:
                        for (var w : m_workers) {
                            w.setSharpAxeLevel(newLevel);
                        }
                        break;
                }
            } else {
                // Улучшение продукции зданий
                switch (m_craftObject.target.m_objType) {
                    case Smelter:
                        for (var w : m_workers) {
                            w.setSmelterProduct(newLevel);
                        }
                        break;
                    case Forge:
                        for (var w : m_workers) {
                            w.setForgeProduct(newLevel);
                        }
                        break;
                    case Kitchen:
                        for (var w : m_workers) {
                            w.setKitchenProduct(newLevel);
                        }
                        break;
                }
            }
            // События обучения по типу построенного объекта
            switch (m_craftObject.target.m_objType) {
                // The target is the Axe object only on its first build. Later Axe upgrades target
                // the workbench with tool Axe, so this event fires for the first Axe only.
                case Axe:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.AxeBuildComplete);
                    break;
                case WoodStorage:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.WoodStorageBuildComplete);
                    break;
                case Workbench:
                    // For Workbench a null tool means the building itself was finished. Tool
                    // builds on it report only Pickaxe and Backpack.
                    if (tool == null) {
                        m_gameMenu.getGameTutorial().event(GameTutorial.Event.WorkbenchBuildComplete);
                        break;
                    }
                    if (tool == Const.ObjType.Pickaxe) {
                        m_gameMenu.getGameTutorial().event(GameTutorial.Event.PickaxeBuildComplete);
                    }
                    if (tool == Const.ObjType.Backpack) {
                        m_gameMenu.getGameTutorial().event(GameTutorial.Event.BackpackBuildComplete);
                    }
                    break;
                case Tower:
                    // A completed tower fires both the build and the upgrade tutorial events.
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.TowerBuildComplete);
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.TowerUpdateBuildComplete);
                    break;
                case House:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.HouseBuildComplete);
                    break;
                case GoldStorage:
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.GoldStorageBuildComplete);
                    break;
            }

            // A premium pack offer follows every completed build. Two further offers depend on
            // Customization.getDefaultRes() being 1 plus the target type and new level.
            m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.PremiumPack);
            if (Customization.getDefaultRes() == 1 && m_craftObject.target.m_objType == Const.ObjType.Tower && newLevel >= 2) {
                m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.BuildOffer1);
            }
            if (Customization.getDefaultRes() == 1 && m_craftObject.target.m_objType == Const.ObjType.WoodStorage && newLevel >= 1) {
                m_gameMenu.showOfferWithCheckTrigger(Const.OfferType.StarterPack1);
            }
        }

        // The previous site is disposed whether it is being cleared or replaced.
        if (m_craftObject != null) {
            m_craftObject.dispose();
        }

        m_craftObject = param_craftObject;
        // With no build, the progress bar is hidden and the unique building's whip is disabled.
        if (m_craftObject == null) {
            // Скрываем прогрессбар
            hideProgress();
            // Выключаем удар
            UniqueBuildingObject uobj = (UniqueBuildingObject) m_map.getObject(Const.ObjType.UniqueBuilding);
            if (uobj != null) {
                uobj.setWhipHitEnable(false);
            }
        } else {
            // A new build shows the progress bar over its target at once and enables the whip.
            showProgress(m_craftObject.target);
            // Включаем удар, пока здание строится
            UniqueBuildingObject uobj = (UniqueBuildingObject) m_map.getObject(Const.ObjType.UniqueBuilding);
            if (uobj != null) {
                uobj.setWhipHitEnable(true);
            }
        }

        UiButton but = (UiButton) m_gameMenu.getElement(Customization.IdElement.EButtonCraft).m_actor;

        // Блокируем окно строительства на время стройки
        if (m_craftObject != null) {
            // The craft window stays locked to the active item during the build and is unlocked
            // when the build is cleared.
            m_craftBuild.lock(true, m_craftObject.m_itemBuildMenu);
        } else {
            m_craftBuild.lock(false, null);
        }
    }

    /**
     * Расчет позиции иконки airdrop
     *
     * @param type
     */
    private void airdropCalcPos(Const.ObjType type) {
        // Позиция для элемента
        Element e = null;
        Const.ObjType objType = null;
        // Maps a resource to its button and airdrop object type; any other type throws.
        switch (type) {
            case Wood:
                e = m_eAirdropWood;
                objType = Const.ObjType.AirdropWood;
                break;
            case Gold:
                e = m_eAirdropGold;
                objType = Const.ObjType.AirdropGold;
                break;
            case Food:
                e = m_eAirdropFood;
                objType = Const.ObjType.AirdropFood;
                break;
            case Ore:
                e = m_eAirdropOre;
                objType = Const.ObjType.AirdropOre;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        elementCalcPos(e, objType, 0.05f);
    }

    private boolean elementCalcPos(Element e, Const.ObjType objType, float posOffset) {
        // Returns false when the object is absent, so the caller can try another type, as with
        // Cart and CartFinal.
        BaseObject obj = m_map.getObject(objType);
        if (obj == null) {
            return false;
        }

        Vector2 objPos = obj.m_body.getPosition();
        // Проецируем на экран
        Vector2 screen = m_camera.project(objPos.x, objPos.y);
        // x is normalized by screen width. y is normalized, flipped against the height and raised
        // by posOffset: height 1000, projected y 300 and offset 0.05 give 1 - 0.3 - 0.05 = 0.65.
        screen.x /= Gdx.graphics.getWidth();
        screen.y = 1.0f - (screen.y / Gdx.graphics.getHeight()) - posOffset;
        e.setUserPos(0, screen);

        return true;
    }

    /**
     * Отображение прогресс бара
     *
     * @param paramBuilding
     */
    private void showProgress(BaseObject paramBuilding) {
        // The bar is sized from the screen: half-width is 20% of the width, half-height is 4% of
        // the height. On 1080x1920 that is 216 by 76.8 pixels.
        Vector2 bp = paramBuilding.m_body.getPosition();
        Vector2 prPos = m_camera.project(bp.x, bp.y);

        // Размеры в пикселях
        float w = (Gdx.graphics.getWidth() * 0.4f) * 0.5f;
        float h = (Gdx.graphics.getHeight() * 0.08f) * 0.5f;
        // The corners are unprojected with a flipped y so the overlap test in update can work in
        // world units. The flip makes v0.y the larger value, so v0.y - v1.y gives a positive
        // height.
        Vector2 v0 = m_camera.unproject(prPos.x - w, Gdx.graphics.getHeight() - prPos.y - h);
        Vector2 v1 = m_camera.unproject(prPos.x + w, Gdx.graphics.getHeight() - prPos.y + h);

        // The element itself gets a normalized position placed 0.10 of the screen height off the
        // target.
        prPos.x /= Gdx.graphics.getWidth();
        prPos.y = 1.0f - (prPos.y / Gdx.graphics.getHeight()) - 0.10f;
        // Область прогресс бара в мировых координатах
        m_prBarRectangle.setPosition(v0);
        m_prBarRectangle.setSize(v1.x - v0.x, v0.y - v1.y);
        m_eProgressBuild.setUserPos(0, prPos);

        // showElement is called only when the bar is hidden, so repositioning alone does not
        // reshow it.
        if (!m_eProgressBuild.isVisible()) {
            m_gameMenu.showElement(Customization.IdElement.EProgressBuild, Customization.IdState.SGame, 0, true);
        }
    }

    private void hideProgress() {
        m_gameMenu.hideElement(Customization.IdElement.EProgressBuild, Customization.IdState.SGame);
    }

    /**
     * Removing a worker stops further job, level and speed-up updates for it. The object itself is
     * not touched here.
     */
    public void removeWorker(BaseObject param_worker) {
        // Удаляем рабочего из списков
        m_workers.remove(param_worker);
    }

    /**
     * Отображает ресурс
     *
     * @param param_ot - тип ресурса
     */
    private void showResourceView(Const.ObjType param_ot) {
        Customization.IdElement objRes = null;
        // Maps a resource type to its view element; any other type throws.
        switch (param_ot) {
            case Wood:
                objRes = Customization.IdElement.EViewWood;
                break;
            case Gold:
                objRes = Customization.IdElement.EViewGold;
                break;
            case Food:
                objRes = Customization.IdElement.EViewFood;
                break;
            case Ore:
                objRes = Customization.IdElement.EViewOre;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + param_ot);
        }

        Element eView = m_gameMenu.getElement(objRes);
        // The first count reported for a resource shows its view in five menu states. The first
        // food count also shows the update button. Later counts find the view visible and skip
        // this.
        if (!eView.isVisible()) {
            if (objRes == Customization.IdElement.EViewFood) {
                m_gameMenu.showElement(Customization.IdElement.EButtonUpdate, Customization.IdState.SGame, 0, true);
            }
            m_gameMenu.showElement(objRes, Customization.IdState.SGame, 0, false);
            m_gameMenu.showElement(objRes, Customization.IdState.SBuildMenu, 0, false);
            m_gameMenu.showElement(objRes, Customization.IdState.SUpgradeAbility, 0, false);
            m_gameMenu.showElement(objRes, Customization.IdState.SShopWindow, 0, false);
            m_gameMenu.showElement(objRes, Customization.IdState.SAirdropChoice, 0, false);
        }
    }

    private void upgradeAbility(WindowAbility.UiScrollPanel.ScrollItem param_item) {
        // Воспроизведет звук
        Customization.sound().playFx(SoundHelper.SoundId.SoundAbilityUpgrade);
        // Levels rise by one per upgrade.
        int newLevel = param_item.getLevel() + 1;
        param_item.setLevel(newLevel);
        // An analytics event fires at level 1 and at every multiple of 10, up to
        // AbilityFoodByLevel.length + 1. With length 30, levels 1, 10, 20 and 30 send one; its
        // name is built from type and level.
        if ((newLevel % 10 == 0 || newLevel == 1) && newLevel <= Const.AbilityFoodByLevel.length + 1) {
            Customization.getA().fbEventOneShot("ev_abi_" + param_item.getType() + "_l_" + newLevel);
        }
        // The new level goes to every current worker; later workers read it from the window in
        // addWorker.
        switch (param_item.getType()) {
            case MoveSpeed:
                for (var w : m_workers) {
                    w.setMoveSpeed(newLevel);
                }
                break;
            case WoodMiningSpeed:
                for (var w : m_workers) {
                    w.setWoodMiningSpeed(newLevel);
                }
                break;
            case GoldMiningSpeed:
                for (var w : m_workers) {
                    w.setGoldMiningSpeed(newLevel);
                }
                break;
            case CraftingSpeed:
                for (var w : m_workers) {
                    w.setCraftingSpeed(newLevel);
                }
                break;
            case FishingSpeed:
                for (var w : m_workers) {
                    w.setFishingSpeed(newLevel);
                }
                break;
        }
    }

    /**
     * Инструмент определяется по типу объекта
     * Если вернуть null, то инструментом не является
     *
     * @param param_item
     * @return
     */
    private Const.ObjType toTool(WindowCraftBuild.UiScrollPanel.ScrollItem param_item) {
        // Only the listed types count as tools; any other type is a building for itemActivate.
        Const.ObjType tool = null;
        // Any type not listed returns null, which means "building, not tool".
        switch (param_item.getType()) {
            case Pickaxe:
            case Backpack:
            case FisingRod:
            case Gun:
            case SharpAxe:
            case OrePickaxe:
                tool = param_item.getType();
                break;
            // Axe is a tool only after its first build (level above 0). Its first build
            // goes through the building path in itemActivate, which creates it on the map; later
            // builds upgrade Axe on the workers.
            case Axe:
                // Определяется как инструмент, только если уже построен
                if (param_item.getLevel() > 0) {
                    tool = Const.ObjType.Axe;
                }
                break;
        }

        return tool;
    }

    @Override
    public boolean itemActivate(WindowAbility.UiScrollPanel.ScrollItem param_item) {
        // A tutorial veto rejects the upgrade and returns false.
        if (m_gameMenu.getGameTutorial().startUpgrade(param_item.getType())) {
            return false;
        }

        // Upgrades are paid in food, so without a food storage nothing happens.
        if (m_foodStorageObject != null) {
            int needEat = param_item.getFood();
            // If current food covers the cost, it is taken from storage and the upgrade applies at
            // once.
            if (needEat <= m_resourceFood.getRes()) {
                // Еды хватает - улучшаем
                m_foodStorageObject.getValue(needEat, null);
                upgradeAbility(param_item);
                return true;
            } else if (needEat <= m_resourceFood.getResMax()) {
                // Сохраним, кого рекламируем
                if (m_gameMenu.rewardAdReady()) {
                    // A cost above current food but within capacity offers a rewarded video. The
                    // item is remembered so rewardFinish can upgrade it; above capacity, nothing
                    // is offered.
                    m_itemAbilityUpgrade = param_item;
                    m_gameMenu.rewardShow(GameMenu.ID_ABILITY_UPG_FOR_VIDEO_AD);
                }
            }
        }

        return false;
    }

    @Override
    public void resourceCountChange(Const.ObjType param_ot, int param_number, int param_max, boolean param_flagAnimation) {
        // Tutorial events fire at 3 wood or 4 food. Food counts go to the ability window, wood,
        // gold and ore counts to the craft window.
        switch (param_ot) {
            case Wood:
                // Событие обучения
                if (param_number >= 3) {
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.Bring3Woods);
                }
                m_resourceWood.setRes(param_number, param_max, param_flagAnimation);
                // Передаем размер ресурсов, что бы открыть недостающую постройку
                m_craftBuild.setResource(param_number, param_max, param_ot);
                break;
            case Gold:
                m_resourceGold.setRes(param_number, param_max, param_flagAnimation);
                // Передаем размер ресурсов, что бы открыть недостающую постройку
                m_craftBuild.setResource(param_number, param_max, param_ot);
                break;
            case Food:
                if (param_number >= 4) {
                    m_gameMenu.getGameTutorial().event(GameTutorial.Event.Bring4Foods);
                }
                m_resourceFood.setRes(param_number, param_max, param_flagAnimation);
                m_windowAbility.setFood(param_number, param_max);
                break;
            case Ore:
                m_resourceOre.setRes(param_number, param_max, param_flagAnimation);
                // Передаем размер ресурсов, что бы открыть недостающую постройку
                m_craftBuild.setResource(param_number, param_max, param_ot);
                break;
        }
        // Runs for every report. Types other than the four resources reach the default branch
        // there and throw.
        showResourceView(param_ot);
    }

    @Override
    public void addNewCharacter() {
        // The new worker's character is chosen by the saved state from Const.CHARACTER_SIGN.
        m_map.createObjWorker(false, false, m_state.getNewCharacter(Const.CHARACTER_SIGN));
    }

    @Override
    public void cameraChange(int param_camera, boolean param_flagNPC) {
        boolean flagSkipLock = true;
        // Valid camera indexes run from 1 to length - 2 and move the camera to the next state:
        // with 5 states, 1 to 3 map to states 2 to 4. A worker is added unless param_flagNPC is
        // set, and its first argument is true only for camera 1.
        if (param_camera >= 1 && param_camera < Const.CameraStates.length - 1) {
            m_camera.setTransform(Const.CameraStates[param_camera + 1], flagSkipLock);
            if (!param_flagNPC) {
                // Добавляем нового рабочего
                m_map.createObjWorker(param_camera == 1, false, m_state.getNewCharacter(Const.CHARACTER_SIGN));
            }
        } else if (param_camera == -1) {
            // -1 returns to state 1; any other value is ignored.
            m_camera.setTransform(Const.CameraStates[1], flagSkipLock);
        }
    }

    @Override
    public void onWhip(Vector2 param_pos) {
        // A whip uses 0.7 times the push time and 3.2 times the usual radius around the hit point,
        // without the worker-count offer check.
        setSpeedUp(param_pos, Const.SpeedUpWorkerTimePush * 0.7f, false, Const.SpeedUpDistance * 3.2f);
    }

    @Override
    public void airdropCountChange(Const.ObjType type, int param_count) {
        UiAirdrop a = null;
        Customization.IdElement e = null;
        switch (type) {
            case Wood:
                a = m_airdropWood;
                e = Customization.IdElement.EAirdropWood;
                break;
            case Gold:
                a = m_airdropGold;
                e = Customization.IdElement.EAirdropGold;
                break;
            case Food:
                a = m_airdropFood;
                e = Customization.IdElement.EAirdropFood;
                break;
            case Ore:
                a = m_airdropOre;
                e = Customization.IdElement.EAirdropOre;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        // A count of 0 or less hides the button. Otherwise it is shown if hidden and placed over
        // its airdrop object at once, rather than waiting for a camera move.
        a.setRes(param_count);
        if (param_count <= 0) {
            m_gameMenu.hideElement(e, Customization.IdState.SGame);
        } else {
            if (!m_gameMenu.getElement(e).isVisible()) {
                m_gameMenu.showElement(e, Customization.IdState.SGame, 0, true);
            }
            airdropCalcPos(type);
        }
    }

    @Override
    public void completePlane() {
        // Убираем самолетик с экрана
        m_gameMenu.hideElement(Customization.IdElement.EPanelPlane, Customization.IdState.SGame);
    }

    @Override
    public void movePlane(Vector2 param_pos) {
        // Проецируем позицию самолета
        Vector2 screen = m_camera.project(param_pos.x, param_pos.y);
        screen.x /= Gdx.graphics.getWidth();
        screen.y = 1.0f - (screen.y / Gdx.graphics.getHeight()) - 0.07f;
        m_panelPlane.setUserPos(screen);
        if (!m_panelPlane.isVisible()) {
            m_gameMenu.showElement(Customization.IdElement.EPanelPlane, Customization.IdState.SGame, 0, true);
        }
    }

    @Override
    public void completeCow() {
        // Убираем панель коровы с экрана
        m_gameMenu.hideElement(Customization.IdElement.EPanelCow, Customization.IdState.SGame);
    }

    @Override
    public void moveCow(Vector2 param_pos) {
        // Проецируем позицию коровы
        Vector2 screen = m_camera.project(param_pos.x, param_pos.y);
        screen.x /= Gdx.graphics.getWidth();
        screen.y = 1.0f - (screen.y / Gdx.graphics.getHeight()) - 0.05f;
        m_panelCow.setUserPos(screen);
        if (!m_panelCow.isVisible()) {
            m_gameMenu.showElement(Customization.IdElement.EPanelCow, Customization.IdState.SGame, 0, true);
        }
    }

    @Override
    public boolean checkStorageAvailable(Const.ObjType param_objType) {
        // True when the storage for that resource is set; any other type gives false.
        boolean flagAvailable = false;
        switch (param_objType) {
            case Wood:
                flagAvailable = (m_woodStorageObject != null) ? true : false;
                break;
            case Gold:
                flagAvailable = (m_goldStorageObject != null) ? true : false;
                break;
            case Ore:
                flagAvailable = (m_oreStorageObject != null) ? true : false;
                break;
            case Food:
                flagAvailable = (m_foodStorageObject != null) ? true : false;
                break;
        }
        return flagAvailable;
    }

    @Override
    public int getWorkerCount() {
        return m_workers.size();
    }


    @Override
    public void setModeAuto(boolean param_flagAuto) {
        // Ignored before loadState; the auto flag is read by calcWork and calcOfflineRes.
        if (m_state == null) {
            return;
        }
        m_state.m_data.m_autoWorkerCount = param_flagAuto;
    }

    @Override
    public void countChange(Const.ObjType type, int param_count) {
        // Manual targets are stored per resource and read by calcWork and offlineRevenue; before
        // loadState they are ignored.
        if (m_state == null) {
            return;
        }
        switch (type) {
            case Ore:
                m_state.m_data.m_oreWorkerCount = param_count;
                break;
            case Gold:
                m_state.m_data.m_goldWorkerCount = param_count;
                break;
            case Wood:
                m_state.m_data.m_woodWorkerCount = param_count;
                break;
            case Food:
                m_state.m_data.m_foodWorkerCount = param_count;
                break;
        }
    }


    /**
     * Подготавливает ресурсы для корвы или самолетика
     *
     * @param type
     * @return Позитивный результат - значит захватили ресурсы. У коровы это еда, у самолетика все остальное
     */
    private boolean calcPlaneCowResource(Const.ObjType type) {
        // For a plane, each build need is turned into 70% of itself and clamped to
        // Const.AirdropPlaneMin and AirdropPlaneMax; a need of 40 gives 28 before clamping. Only
        // needs whose storage exists count.
        int needWood = 0;
        int needGold = 0;
        int needMetal = 0;
        int needFood = 0;

        int plane_wood = 0;
        int plane_gold = 0;
        int plane_ore = 0;
        if (type == Const.ObjType.Plane) {
            if (m_craftObject != null) {
                needWood = m_craftObject.getNeedWood();
                needGold = m_craftObject.getNeedGold();
                needMetal = m_craftObject.getNeedMetal();
            }
            if (m_woodStorageObject != null && needWood > 0) {
                plane_wood = (int) (needWood * 0.7f);
                plane_wood = Math.max(Const.AirdropPlaneMin, plane_wood);
                plane_wood = Math.min(Const.AirdropPlaneMax, plane_wood);
            }
            if (m_goldStorageObject != null && needGold > 0) {
                plane_gold = (int) (needGold * 0.7f);
                plane_gold = Math.max(Const.AirdropPlaneMin, plane_gold);
                plane_gold = Math.min(Const.AirdropPlaneMax, plane_gold);
            }
            if (m_oreStorageObject != null && needMetal > 0) {
                plane_ore = (int) (needMetal * 0.7f);
                plane_ore = Math.max(Const.AirdropPlaneMin, plane_ore);
                plane_ore = Math.min(Const.AirdropPlaneMax, plane_ore);
            }
        }

        int cow_count = 0;
        if (type == Const.ObjType.Cow) {
            // Without a food storage the cow still carries Const.AirdropCowMin.
            cow_count = Const.AirdropCowMin;
            // Подсчитываем количество еды
            int cow_max = 0;
            if (m_foodStorageObject != null) {
                needFood = m_foodStorageObject.getNeedRes();
                // Учитываем, сколько еды несут рабочие
                needFood = needFood - calcWorkerRes(null, WorkerObject.Work.WMiningFood);
                cow_max = Math.max(Const.AirdropCowMin, needFood);
                // Округляем до 10
                cow_count = cow_max / 10;
                cow_count *= 10;
                cow_count = Math.max(Const.AirdropCowMin, cow_count);
                cow_count = Math.min(Const.AirdropCowMax, cow_count);
            }
        }

        // Fails only when every amount is zero, for example a plane while the build needs nothing
        // a present storage can take.
        if (cow_count <= 0 && plane_wood <= 0 && plane_gold <= 0 && plane_ore <= 0) {
            return false;
        }

        Customization.IdElement e = Customization.IdElement.EPanelPlane;
        if (type == Const.ObjType.Cow) {
            e = Customization.IdElement.EPanelCow;
        }
        UiPlaneCow pc = (UiPlaneCow) m_gameMenu.getElement(e).m_actor;
        // The panel content is prepared before the plane or cow object is created in update.
        pc.createContent(cow_count, plane_wood, plane_gold, plane_ore);

        return true;
    }

    /**
     * Показ ролика для самолетика или коровы
     *
     * @param type
     */
    public void showRewardPlaneCow(Const.ObjType type) {
        // Each type shows its own rewarded video id; other types do nothing.
        if (type == Const.ObjType.Plane) {
            m_gameMenu.rewardShow(GameMenu.ID_WOOD_GOLD_FOR_VIDEO_AD);
        }
        if (type == Const.ObjType.Cow) {
            m_gameMenu.rewardShow(GameMenu.ID_FOOD_FOR_VIDEO_AD);
        }
    }

    /**
     * @return Пара: израсходованное время, добытое количество
     */
    private Utils.Pair<Integer, Integer> calcOfflineRes(int w, Const.ObjType type, int selectedCount, int maxCount) {
        StorageObject obj = null;
        // Defaults apply to wood and food: skillPower 7 and up to 12 counted workers. Gold uses 8
        // and 7, ore 10 and 12.
        float skillPower = 7.0f;
        int realLimit = 12;
        switch (type) {
            case Wood:
                obj = m_woodStorageObject;
                break;
            case Gold:
                obj = m_goldStorageObject;
                skillPower = 8.0f;
                realLimit = 7;
                break;
            case Food:
                obj = m_foodStorageObject;
                break;
            case Ore:
                obj = m_oreStorageObject;
                skillPower = 10.0f;
                break;
        }

        var res = new Utils.Pair<>(0, 0);
        // In auto mode every worker is assumed to work on this resource.
        if (m_state.m_data.m_autoWorkerCount) {
            // При авторегулировке в работе все рабочие
            selectedCount = maxCount;
        }
        if (obj != null && selectedCount > 0) {
            // Считаем коэффициент
            int realWorker = Math.min(realLimit, selectedCount);
            int realCount = obj.getNeedRes();
            // Time per unit is skillPower over counted workers, at least 1. Wood with 4 workers
            // gives 7/4 = 1.75, so 70 time units yield 40, further capped by storage need.
            float realCollectRate = skillPower / realWorker;
            realCollectRate = Math.max(1.0f, realCollectRate);
            realCount = Math.min(realCount, (int) (w / realCollectRate));
            // Кладем ресурсы в хранилище
            obj.putValue(realCount, type);
            // Для подсчета возвращаем фактическое значение
            res.fst = (int) (realCount * realCollectRate);
            res.snd = realCount;
        }

        return res;
    }

    public void offlineRevenue(int wantCollect, boolean flagShowWindow) {
        // Только после завершения обучения
        if (wantCollect > 0 && m_gameMenu.getGameTutorial().isComplete()) {
            // Сбрасываем состояние рабочих
            for (var w : m_workers) {
                // Workers are reset first so their jobs restart from a clean state after offline
                // gains.
                w.reset();
            }
            int collectTotal = wantCollect;
            // The worker count used for offline rates is kept between 1 and 12.
            int maxWorker = Math.max(1, Math.min(12, m_workers.size()));
            Const.ObjType craft_tool = null;
            int craft_level = 0;
            boolean flagCraftComplete = false;

            // Это все для крафта
            if (m_craftObject != null) {
                // Сначала доставляем ресурсы из хранилищ на стройку, потом начинаем строить
                if (m_woodStorageObject != null) {
                    int needWood = m_craftObject.getNeedWood();
                    int realCount = m_woodStorageObject.m_count;
                    if (needWood > 0 && realCount > 0) {
                        realCount = Math.min(needWood, realCount);
                        // Stored wood goes to the build at max(1, 3/workers) time per unit. With 2
                        // workers, 30 time, need 50 and stock 40, the rate is 1.5, so 20 units
                        // move and the budget drops to 0.
                        float collectRate = Math.max(1.0f, 3.0f / maxWorker);
                        realCount = (int) Math.min(realCount, collectTotal / collectRate);
                        collectTotal = (int) (collectTotal - collectRate * realCount);

                        m_craftObject.target.putValue(realCount, Const.ObjType.Wood);
                        m_woodStorageObject.getValue(realCount, null);
                    }
                }
                if (m_goldStorageObject != null) {
                    int needGold = m_craftObject.getNeedGold();
                    int realCount = m_goldStorageObject.m_count;
                    if (needGold > 0 && realCount > 0) {
                        realCount = Math.min(needGold, realCount);
                        // Gold moves the same way at max(1, 4/workers) time per unit.
                        float collectRate = Math.max(1.0f, 4.0f / maxWorker);
                        realCount = (int) Math.min(realCount, collectTotal / collectRate);
                        collectTotal = (int) (collectTotal - collectRate * realCount);
                        m_craftObject.target.putValue(realCount, Const.ObjType.Gold);
                        m_goldStorageObject.getValue(realCount, null);
                    }
                }
                if (m_oreStorageObject != null) {
                    int needWood = m_craftObject.getNeedMetal();
                    int realCount = m_oreStorageObject.m_count;
                    if (needWood > 0 && realCount > 0) {
                        realCount = Math.min(needWood, realCount);
                        // Ore is delivered as metal at max(1, 14/workers) time per unit.
                        float collectRate = Math.max(1.0f, 14.0f / maxWorker);
                        realCount = (int) Math.min(realCount, collectTotal / collectRate);
                        collectTotal = (int) (collectTotal - collectRate * realCount);
                        m_craftObject.target.putValue(realCount, Const.ObjType.Metal);
                        m_oreStorageObject.getValue(realCount, null);
                    }
                }

                // The build uses the remaining budget and returns what is left for storage
                // filling.
                collectTotal = m_craftObject.offlineRevenue(collectTotal, maxWorker);
                // Есть новый уровень
                flagCraftComplete = m_craftObject.isBuildComplete();
                craft_tool = m_craftObject.getTool();
                if (craft_tool == null) {
                    // Building upgrades report the target type when no tool is involved.
                    craft_tool = m_craftObject.target.m_objType;
                }
                // The reported level is getNewLevel on completion and one higher otherwise.
                craft_level = m_craftObject.getNewLevel();
                if (!flagCraftComplete) {
                    // На 1 уровень больше
                    craft_level++;
                }
            }
            // Далее идут работы по наполнению
            int sumWood = 0;
            int sumGold = 0;
            int sumFood = 0;
            int sumOre = 0;
            // The budget is split in order. A third goes to wood, half of the rest to gold, all
            // remaining to food and then ore, and leftovers go back to wood and gold. A budget of
            // 90 offers wood 30 first.
            if (collectTotal > 0) {
                // Треть на дерево
                var w = calcOfflineRes(collectTotal / 3, Const.ObjType.Wood, m_state.m_data.m_woodWorkerCount, maxWorker);
                // Обновляем суммарное значение
                collectTotal -= w.fst;
                sumWood += w.snd;
            }
            if (collectTotal > 0) {
                // делим пополам
                var gold = calcOfflineRes(collectTotal / 2, Const.ObjType.Gold, m_state.m_data.m_goldWorkerCount, maxWorker);
                // Обновляем суммарное значение
                collectTotal -= gold.fst;
                sumGold += gold.snd;
            }
            if (collectTotal > 0) {
                var food = calcOfflineRes(collectTotal, Const.ObjType.Food, m_state.m_data.m_foodWorkerCount, maxWorker);
                // Обновляем суммарное значение
                collectTotal -= food.fst;
                sumFood += food.snd;
            }
            if (collectTotal > 0) {
                var ore = calcOfflineRes(collectTotal, Const.ObjType.Ore, m_state.m_data.m_oreWorkerCount, maxWorker);
                // Обновляем суммарное значение
                collectTotal -= ore.fst;
                sumOre += ore.snd;
            }
            // Остаток снова на дерево и золото
            if (collectTotal > 0) {
                var w = calcOfflineRes(collectTotal, Const.ObjType.Wood, m_state.m_data.m_woodWorkerCount, maxWorker);
                // Обновляем суммарное значение
                collectTotal -= w.fst;
                sumWood += w.snd;
            }
            if (collectTotal > 0) {
                var gold = calcOfflineRes(collectTotal, Const.ObjType.Gold, m_state.m_data.m_goldWorkerCount, maxWorker);
                sumGold += gold.snd;
            }

            // The summary window appears only if a build was in progress or some resource was
            // gathered.
            if (craft_tool != null || sumWood > 0 || sumGold > 0 || sumFood > 0 || sumOre > 0) {
                m_gameMenu.showOfflineRevenueWindow(craft_tool, flagCraftComplete, craft_level, sumWood, sumGold, sumFood, sumOre, flagShowWindow);
            }
        }
    }

    /**
     * Мгновенное завершение строительства, а без стройки - заполнение хранилищ
     */
    public void completeBuild() {
        // An active build gets a very large offline budget with 3 workers. Otherwise ore, gold and
        // wood are filled to 1.0, and food is not filled.
        if (m_craftObject != null) {
            m_craftObject.offlineRevenue(9999999, 3.0f);
        } else {
            if (m_oreStorageObject != null) {
                m_oreStorageObject.setFull(1.0f);
            }
            if (m_goldStorageObject != null) {
                m_goldStorageObject.setFull(1.0f);
            }
            if (m_woodStorageObject != null) {
                m_woodStorageObject.setFull(1.0f);
            }
        }
    }


    /**
     * Both timer getters require loadState to have run.
     */
    public float getTimeRewardSpeedUp() {
        return m_state.m_data.m_timeRewardSpeedUp;
    }

    public float getTimeRewardFastProduction() {
        return m_state.m_data.m_timeRewardFastProduction;
    }

    /**
     * Marking completion stops the per-second check from reopening the end window, and the map is
     * then asked to save.
     */
    public void levelComplete() {
        m_state.m_data.m_levelIsComplete = true;
        m_map.save();
    }
}
