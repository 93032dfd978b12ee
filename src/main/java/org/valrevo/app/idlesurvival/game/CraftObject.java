/*
 * Tracks one building upgrade. It first gathers the wood, gold and metal amounts the build-menu
 * item asks for, then advances a build progress value to 1. The constructor registers itself on
 * the target through setCraft, and for a wood or gold storage it takes what it can from that
 * storage's stock. addRes fills the amounts, checkResource switches to the building stage once all
 * three are full, and building advances progress; on completion it clears the craft, raises the
 * menu item's level and reports an event through Customization.getA(). saveState and fromString
 * persist this as a '#'-separated string.
 */
package org.valrevo.app.idlesurvival.game;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.ui.UiProgressBuild;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.utils.SoundHelper;

public class CraftObject {
    public BuildingObject target = null;
    public WindowCraftBuild.UiScrollPanel.ScrollItem m_itemBuildMenu = null;
    private UiProgressBuild m_progressBuild;

    private boolean m_soundCraft = false;

    private int wood;
    private int gold;
    private int metal;
    private int woodMax;
    private int goldMax;
    private int metalMax;

    private Const.ObjType m_tool = null;

    private float m_speedByResource;
    private boolean m_isReadyToBuild;
    private boolean m_isBuildComplete;
    private float m_buildProgress;

    public CraftObject(UiProgressBuild progressBuild, WindowCraftBuild.UiScrollPanel.ScrollItem menuBuildItem, BuildingObject target, Const.ObjType tool){
        m_progressBuild = progressBuild;
        m_itemBuildMenu = menuBuildItem;
        this.target = target;
        m_tool = tool;
        wood = 0;
        gold = 0;
        metal = 0;
        woodMax = m_itemBuildMenu.getWood();
        goldMax = m_itemBuildMenu.getGold();
        metalMax = m_itemBuildMenu.getMetal();

        // A storage target pays its own upgrade from stock first. For example, woodMax 30 with 12
        // stored takes 12 and leaves 18 to gather.
        if (target.m_objType == Const.ObjType.WoodStorage){
            StorageObject storage = (StorageObject) target;
            int v = Math.min(storage.m_count, woodMax);
            if (v > 0){
                storage.getValue(v,null);
                wood = v;
            }
        }
        if (target.m_objType == Const.ObjType.GoldStorage){
            StorageObject storage = (StorageObject) target;
            int v = Math.min(storage.m_count, goldMax);
            if (v > 0){
                storage.getValue(v,null);
                gold = v;
            }
        }

        // Larger recipes build more slowly: this is added to Const.SpeedBuild as the divisor in
        // building.
        m_speedByResource = (woodMax + goldMax + metalMax) / Const.SpeedBuildResourceRate;

        m_isReadyToBuild = false;
        m_isBuildComplete = false;
        m_buildProgress = 0f;

        target.setCraft(this, tool);
        updateRes();
    }

    public String saveState(){
        StringBuilder str = new StringBuilder();
        // Format is type#playerId#wood#gold#metal#tool#progress# (tool -1 for none). split drops
        // the trailing empty field, so fromString sees exactly 7 parts.
        str.append(m_itemBuildMenu.getType().ordinal()).append('#');
        str.append(target.m_playerId).append('#');
        str.append(wood).append('#').append(gold).append('#').append(metal).append('#');
        str.append(m_tool == null ? -1 : m_tool.ordinal()).append('#');
        str.append(m_buildProgress).append('#');

        return str.toString();
    }

    /**
     * Returns null for null, wrongly sized or unparsable input, or when the building or menu item
     * cannot be found. Any parse exception is caught.
     */
    public static CraftObject fromString(String state, WindowCraftBuild listUIBuild, Map map, UiProgressBuild progressBuild) {
        CraftObject craftObject = null;

        if (state != null) {
            String[] data = state.split("#");
            if (data.length == 7) {
                WindowCraftBuild.UiScrollPanel.ScrollItem itemBuildMenu;
                BuildingObject targetBuild;
                int wood;
                int gold;
                int metal;
                Const.ObjType tool = null;
                float buildProgress;
                try {
                    int type = Integer.parseInt(data[0]);
                    if (type < 0 || type > Const.ObjType.values().length) return craftObject;

                    itemBuildMenu = listUIBuild.getItem(Const.ObjType.values()[type]);
                    targetBuild = (BuildingObject) map.getObject(Integer.parseInt(data[1]));
                    wood = Integer.parseInt(data[2]);
                    gold = Integer.parseInt(data[3]);
                    metal = Integer.parseInt(data[4]);
                    int toolOrdinal = Integer.parseInt(data[5]);
                    if (toolOrdinal >= 0 && toolOrdinal <= Const.ObjType.values().length) tool = Const.ObjType.values()[toolOrdinal];
                    buildProgress = Float.parseFloat(data[6]);
                    if (targetBuild == null || itemBuildMenu == null) return craftObject;
                } catch (Exception e) {
                    // broken saved state
                    return craftObject;
                }
                // The constructor runs again, including setCraft; the saved amounts then replace
                // what it set.
                // The loaded storage count has already paid this build, so the constructor finds it
                // empty and neither takes nor reports a stock change.
                StorageObject storage = targetBuild instanceof StorageObject ? (StorageObject) targetBuild : null;
                int count = storage == null ? 0 : storage.m_count;
                if (storage != null) storage.m_count = 0;
                craftObject = new CraftObject(progressBuild, itemBuildMenu, targetBuild, tool);
                if (storage != null) storage.m_count = count;
                craftObject.wood = wood;
                craftObject.gold = gold;
                craftObject.metal = metal;
                craftObject.m_buildProgress = buildProgress;
                // Restores the ready-to-build flag and redraws the bar from the loaded amounts.
                craftObject.checkResource();
            }
        }
        return craftObject;
    }

    public int getNeedWood(){
        return woodMax - wood;
    }

    public int getNeedGold(){
        return goldMax - gold;
    }

    public int getNeedMetal() { return metalMax - metal; }

    private void updateRes() {
        m_progressBuild.setProgress(wood,gold,metal,woodMax,goldMax,metalMax);
        m_progressBuild.setMode(m_isReadyToBuild);
    }

    private void checkResource() {
        // все собрали
        if (wood == woodMax && gold == goldMax && metal == metalMax && !m_isReadyToBuild) {
            m_isReadyToBuild = true;
            m_progressBuild.setProgressBuild(0);
        }
        updateRes();
    }

    /**
     * Returns true if that resource was below its maximum before the call; the excess is
     * discarded. With woodMax 10 and wood 8, adding 5 gives 10 and true, and a further call gives
     * false. Other types change nothing and return false.
     */
    public boolean addRes(int count, Const.ObjType type){
        boolean add = false;
        if (type == Const.ObjType.Wood){
            if (wood < woodMax) add = true;
            wood = Math.min(woodMax, wood + count);
        } else
        if (type == Const.ObjType.Gold){
            if (gold < goldMax) add = true;
            gold = Math.min(goldMax, gold + count);
        } else
        if (type == Const.ObjType.Metal){
            if (metal < metalMax) add = true;
            metal = Math.min(metalMax, metal + count);
        }
        checkResource();
        return add;
    }

    public Const.ObjType getTool() {
        return m_tool;
    }

    public int getNewLevel() {
        return m_itemBuildMenu.getLevel();
    }

    /**
     * Progress grows by count / (SpeedBuild + m_speedByResource). The caller must check
     * isReadyToBuild, since this does not. The loop sound starts on the first call. Completion
     * work runs once, guarded by m_isBuildComplete, and the return value is count capped at the
     * integer part of that divisor.
     */
    public int building(int count) {
        float speedBuild = Const.SpeedBuild + m_speedByResource;
        m_buildProgress += (count) / speedBuild;

        if (!m_soundCraft){
            m_soundCraft = true;
            Customization.sound().playFx(SoundHelper.SoundId.SoundCraftingTool,true);
        }


        if (m_buildProgress >= 1) {
            if (!m_isBuildComplete){
                Customization.sound().stopFx(SoundHelper.SoundId.SoundCraftingTool);
                Customization.sound().playFx(SoundHelper.SoundId.SoundBuildingComplete);

                m_isBuildComplete = true;
                target.setCraft(null, null);
                m_itemBuildMenu.setLevel(m_itemBuildMenu.getLevel() +1);

                String e = "ev_build_" + m_itemBuildMenu.getType() + "_l_" + m_itemBuildMenu.getLevel();
                Customization.getA().fbEventOneShot(e);
                Customization.getA().fbProgress(e);
            }
        }
        m_progressBuild.setProgressBuild(m_buildProgress);

        return Math.min(count, (int)speedBuild);
    }

    public boolean isReadyToBuild() {
        return m_isReadyToBuild;
    }

    public boolean isBuildComplete() {
        return m_isBuildComplete;
    }

    /**
     * Spends count over wood, gold and metal in turn at max(1, 7/8/20 ÷ bonus) per unit, then
     * builds with half of what is left. With count 100, bonus 1 and 10 wood needed: 14 wood is
     * put, leaving 100 − 70 = 30; 3 gold is put, and a need of 5 gold leaves −10, which stops the
     * chain. Each subtraction truncates back to int.
     */
    public int offlineRevenue(int count, float bonus) {
        bonus = Math.max(1,bonus);
        if (count > 0) {
            int needWood = getNeedWood();
            float res = Math.max(1, 7 / bonus);
            target.putValue((int)((float)count / res), Const.ObjType.Wood);
            count -= needWood * res;
        }
        if (count > 0) {
            int needGold = getNeedGold();
            float res = Math.max(1, 8 / bonus);
            target.putValue((int)((float)count / res), Const.ObjType.Gold);
            count -= needGold * res;
        }
        if (count > 0) {
            int needMetal = getNeedMetal();
            float res = Math.max(1, 20 / bonus);
            target.putValue((int)((float)count / res), Const.ObjType.Metal);
            count -= needMetal * res;
        }

        if (m_isReadyToBuild) {
            // Four points of count are charged per unit returned by building.
            return count - (building((int)(count/2.f)) * 4);
        }

        return count;
    }

    public boolean getSoonComplete(){
        // Once at least 70% of the total is gathered but not all of it: 14 of 20 gives true.
        return ((woodMax + goldMax + metalMax) * 0.7f <= wood + gold + metal) && !isReadyToBuild();
    }

    public void dispose() {
        Customization.sound().stopFx(SoundHelper.SoundId.SoundCraftingTool);
    }
}
