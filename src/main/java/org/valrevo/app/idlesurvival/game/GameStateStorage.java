/*
 * Holds one level's saved game state and converts it to and from a single text string. Records are
 * separated by '|' and each has the form "command!payload". Commands 2 to 5 carry a "key;value"
 * payload that goes into the maps of Data. load rejects a string with any malformed structural
 * record, and the constructor then falls back to loadDefault, seeding the pool of unused character
 * ids from the caller. The getters and setters read and change m_data directly, and save writes it
 * back in the same format.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.valrevo.utils.Utils;

public class GameStateStorage
{
    /**
     * Plain container that load, save and the accessors share. Each map field matches one numbered
     * command in the text format.
     */
    public static class Data
    {
        public final ArrayList<WorkerObject.State> m_workerStates = new ArrayList<>();
        private final java.util.Map<Const.ObjType, Integer> m_mapButtons = new HashMap<>();
        private final java.util.Map<Const.AbilityType, Integer> m_mapAbility = new HashMap<>();
        private final java.util.Map<Integer, Boolean> m_mapVisibleObj = new HashMap<>();
        private final java.util.Map<Integer, String> m_mapStateObj = new HashMap<>();
        /**
         * Pool of character ids not yet given out; getNewCharacter takes entries from it.
         */
        private final Set<Integer> m_arrCharacters = new HashSet<>();
        public float m_timeRewardSpeedUp = 0;
        public float m_timeRewardInvite = 0;
        public float m_timeRewardInvite5 = 0;
        public float m_timeRewardFastProduction = 0;
        public float m_timeRewardX3Capacity = 0;
        public boolean m_levelIsComplete = false;

        private String m_craftObjectState = null;
        private String m_TutorialState = null;

        public int m_woodWorkerCount = 0;
        public int m_goldWorkerCount = 0;
        public int m_foodWorkerCount = 0;
        public int m_oreWorkerCount = 0;

        public boolean m_autoWorkerCount = true;
    }
    public final Data m_data;

    public GameStateStorage(String dataString, ArrayList<Integer> characters)
    {
        // A null result from load means the string was empty or malformed. In that case the
        // caller's character list is used and the defaults are built. A successful load keeps its
        // own saved character set and ignores the list.
        final Data data = load(dataString);
        if (data == null)
        {
            m_data = new Data();
            m_data.m_arrCharacters.clear();
            m_data.m_arrCharacters.addAll(characters);
            loadDefault();
        }
        else
            m_data = data;
    }

    private static boolean addButton(Data data, String str)
    {
        String[] raw = str.split(";");
        if (raw.length == 2)
        {
            try
            {
                final int type = Integer.parseInt(raw[0]);
                // Enum constants are stored by ordinal, so an index outside the current enum is
                // rejected, and reordering the enum would remap saved levels.
                if (type < 0 || type >= Const.ObjType.values().length)
                    return false;
                Const.ObjType objType = Const.ObjType.values()[type];
                int level = Integer.parseInt(raw[1]);
                data.m_mapButtons.put(objType, level);
                return true;
            } catch (NumberFormatException e)
            {
                return false;
            }
        }
        return false;
    }
    private static boolean addAbility(Data data, String str)
    {
        String[] raw = str.split(";");
        if (raw.length == 2)
        {
            try
            {
                final int type = Integer.parseInt(raw[0]);
                if (type < 0 || type >= Const.AbilityType.values().length)
                    return false;
                Const.AbilityType objType = Const.AbilityType.values()[type];
                int level = Integer.parseInt(raw[1]);
                data.m_mapAbility.put(objType, level);
                return true;
            } catch (NumberFormatException e)
            {
                return false;
            }
        }
        return false;
    }
    private static boolean addState(Data data, String str)
    {
        String[] raw = str.split(";");
        if (raw.length == 2)
        {
            final int id;
            try
            {
                id = Integer.parseInt(raw[0]);
            } catch (NumberFormatException e)
            {
                return false;
            }
            data.m_mapStateObj.put(id, raw[1]);
            return true;
        }
        return false;
    }
    private static boolean addVisible(Data data, String str)
    {
        String[] raw = str.split(";");
        if (raw.length == 2)
        {
            final int id;
            final boolean visible;
            try
            {
                id = Integer.parseInt(raw[0]);
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text, such as "yes", is stored as false.
                visible = Boolean.parseBoolean(raw[1]);
            } catch (NumberFormatException e)
            {
                return false;
            }
            data.m_mapVisibleObj.put(id, visible);
            return true;
        }
        return false;
    }

    public static Data load(String str)
    {
        boolean error = false;
        Data data = new Data();
        // An empty input becomes one empty record with no '!'. It fails the two-part check below,
        // so load returns null and the defaults are used. Java's split drops trailing empty parts,
        // so the trailing '|' that save writes causes no empty record.
        String[] raw1 = str.split("\\|");
        error = (raw1.length == 0);
        for (String r1 : raw1)
        {
            String[] raw2 = r1.split("!");
            // A record needs exactly one '!' with text on both sides. A payload containing '!' or
            // '|' would not load back.
            if (raw2.length != 2)
            {
                error = true;
                break;
            }
            final int cmd;
            try
            {
                cmd = Integer.parseInt(raw2[0]);
            }catch (NumberFormatException e)
            {
                error = true;
                break;
            }

            // Unknown command numbers are skipped without error. Only commands 1 to 5 can mark an
            // error, through a bad payload.
            switch (cmd)
            {
                case 2: // button
                {
                    if (!addButton(data, raw2[1]))
                        error = true;
                } break;
                case 3:
                {
                    if (!addVisible(data, raw2[1]))
                        error = true;
                } break;
                case 4:
                {
                    if (!addAbility(data, raw2[1]))
                        error = true;
                } break;
                case 5:
                {
                    if (!addState(data, raw2[1]))
                        error = true;
                } break;
                case 1:
                {
                    // A worker record that WorkerObject.State cannot parse fails the whole load,
                    // not just that worker.
                    WorkerObject.State state = WorkerObject.State.fromString(raw2[1]);
                    if (state == null)
                        error = true;
                    else
                        data.m_workerStates.add(state);
                } break;
                case 6:
                    {
                        data.m_craftObjectState = raw2[1];
                    } break;
                // For the numeric and boolean commands from 7 on, a payload that fails to parse
                // leaves the field at its Data default instead of failing the load.
                case 7:
                    try
                    {
                        data.m_timeRewardSpeedUp = Float.parseFloat(raw2[1]);
                    } catch (NumberFormatException e) {}break;
                case 8:
                    try
                    {
                        data.m_timeRewardInvite = Float.parseFloat(raw2[1]);
                    } catch (NumberFormatException e) {}break;
                case 9:
                {
                    data.m_TutorialState = raw2[1];
                } break;
                case 10:
                    try
                    {
                        data.m_timeRewardInvite5 = Float.parseFloat(raw2[1]);
                    } catch (NumberFormatException e) {}
                    break;
                case 11:
                    try
                    {
                        data.m_timeRewardFastProduction = Float.parseFloat(raw2[1]);
                    } catch (NumberFormatException e) {}
                    break;
                case 12:
                    try
                    {
                        data.m_timeRewardX3Capacity = Float.parseFloat(raw2[1]);
                    } catch (NumberFormatException e) {}
                    break;
                case 13:
                    try
                    {
                        data.m_levelIsComplete = Boolean.parseBoolean(raw2[1]);
                    } catch (NumberFormatException e) {}
                    break;
                case 14:
                {
                    try
                    {
                        int character = Integer.parseInt(raw2[1]);
                        data.m_arrCharacters.add(character);
                    } catch (NumberFormatException e) {}
                } break;
                case 15: data.m_woodWorkerCount = Utils.parseInt(raw2[1]); break;
                case 16: data.m_goldWorkerCount = Utils.parseInt(raw2[1]); break;
                case 17: data.m_foodWorkerCount = Utils.parseInt(raw2[1]); break;
                case 18: data.m_oreWorkerCount = Utils.parseInt(raw2[1]); break;
                case 19: data.m_autoWorkerCount = (Utils.parseInt(raw2[1]) != 0); break;
            }

            if (error)
                break;
        }
        // Any error discards the partially filled data, so callers get either a complete parse or
        // null.
        return (error ? null : data);
    }
    public String save()
    {
        return save(m_data);
    }
    /**
     * Records are written in command order. Map records follow each map's iteration order, which
     * load does not depend on; only the worker list keeps its order. Every record ends with '|'.
     */
    public static String save(Data data)
    {
        String str = "";

        for (WorkerObject.State x : data.m_workerStates)
        {
            str += "1!" + x.toString() + "|";
        }
        for (java.util.Map.Entry<Const.ObjType, Integer> kv : data.m_mapButtons.entrySet())
        {
            str += "2!" + kv.getKey().ordinal() + ";" + kv.getValue() + "|";
        }
        for (java.util.Map.Entry<Integer, Boolean> kv : data.m_mapVisibleObj.entrySet())
        {
            str += "3!" + kv.getKey() + ";" + kv.getValue() + "|";
        }
        for (java.util.Map.Entry<Const.AbilityType, Integer> kv : data.m_mapAbility.entrySet())
        {
            str += "4!" + kv.getKey().ordinal() + ";" + kv.getValue() + "|";
        }
        for (java.util.Map.Entry<Integer, String> kv : data.m_mapStateObj.entrySet())
        {
            str += "5!" + kv.getKey() + ";" + kv.getValue() + "|";
        }
        // Null strings are left out entirely, so after a reload they are still null.
        if (data.m_craftObjectState != null)
            str += "6!" + data.m_craftObjectState + "|";

        str += "7!" + data.m_timeRewardSpeedUp + "|";
        str += "8!" + data.m_timeRewardInvite + "|";

        if (data.m_TutorialState != null)
            str += "9!" + data.m_TutorialState + "|";

        str += "10!" + data.m_timeRewardInvite5 + "|";
        str += "11!" + data.m_timeRewardFastProduction + "|";
        str += "12!" + data.m_timeRewardX3Capacity + "|";
        str += "13!" + data.m_levelIsComplete + "|";
        for (Integer x : data.m_arrCharacters)
        {
            str += "14!" + x + "|";
        }
        str += "15!" + data.m_woodWorkerCount + "|";
        str += "16!" + data.m_goldWorkerCount + "|";
        str += "17!" + data.m_foodWorkerCount + "|";
        str += "18!" + data.m_oreWorkerCount + "|";
        str += "19!" + (data.m_autoWorkerCount ? "1" : "0") + "|";
        return str;
    }

    private void loadDefault()
    {
        m_data.m_workerStates.clear();
        // A new game starts with one worker whose character comes from the pool, or id 1 if the
        // pool is empty.
        m_data.m_workerStates.add(new WorkerObject.State(
                new Vector2(0.578f, 0.574f), -45.0f, null, 0,
                getNewCharacter(1),
                -100.0f,
                0));

        m_data.m_mapButtons.clear();
        m_data.m_mapAbility.clear();
        m_data.m_mapVisibleObj.clear();
        m_data.m_mapStateObj.clear();

        // Only these four abilities start at level 0; any other ability reads as -1 from getLevel
        // until it is set.
        m_data.m_mapAbility.put(Const.AbilityType.MoveSpeed, 0);
        m_data.m_mapAbility.put(Const.AbilityType.WoodMiningSpeed, 0);
        m_data.m_mapAbility.put(Const.AbilityType.GoldMiningSpeed, 0);
        m_data.m_mapAbility.put(Const.AbilityType.CraftingSpeed, 0);

        // Ids 200 through 229, 30 in all, start visible.
        for (int i = 200; i <= (200 + 29); i++)
            m_data.m_mapVisibleObj.put(i, true);
    }

    /**
     * Takes one id from the pool in the set's iteration order and removes it, so no id is handed
     * out twice. res is returned unchanged when the pool is empty.
     */
    public int getNewCharacter(int res)
    {
        Iterator<Integer> it = m_data.m_arrCharacters.iterator();
        if (it.hasNext())
        {
            res = it.next();
            it.remove();
        }

        return res;
    }
    /**
     * Ids that were never recorded count as hidden.
     */
    public boolean isVisible(int id)
    {
        if (m_data.m_mapVisibleObj.containsKey(id))
            return m_data.m_mapVisibleObj.get(id);
        return false;
    }
    public void clearVisible()
    {
        m_data.m_mapVisibleObj.clear();
    }
    public void setVisible(int id, boolean visible)
    {
        m_data.m_mapVisibleObj.put(id, visible);
    }
    /**
     * Object types that were never recorded read as level 0.
     */
    public int getLevel(Const.ObjType type)
    {
        if (m_data.m_mapButtons.containsKey(type))
            return m_data.m_mapButtons.get(type);
        return 0;
    }
    /**
     * Returns null for ids with no stored state.
     */
    public String getState(int id)
    {
        return m_data.m_mapStateObj.get(id);
    }
    public void clearState()
    {
        m_data.m_mapStateObj.clear();
    }
    public void setState(int id, String state)
    {
        m_data.m_mapStateObj.put(id, state);
    }

    public void setCraftObjectState(String state)
    {
        m_data.m_craftObjectState = state;
    }
    public String getCraftObjectState()
    {
        return m_data.m_craftObjectState;
    }

    /**
     * Returns -1 for abilities that are absent, unlike 0 for object types, so a caller can tell a
     * missing ability from one at level 0.
     */
    public int getLevel(Const.AbilityType type)
    {
        if (m_data.m_mapAbility.containsKey(type))
            return m_data.m_mapAbility.get(type);
        return -1;
    }
    public void setLevel(Const.AbilityType type, int level)
    {
        m_data.m_mapAbility.put(type, level);
    }
    public void setLevel(Const.ObjType type, int level)
    {
        m_data.m_mapButtons.put(type, level);
    }

    public String getTutorialState()
    {
        return m_data.m_TutorialState;
    }
    public void setTutorialState(String value)
    {
        m_data.m_TutorialState = value;
    }
}
