/*
 * Layout of one menu state: an ordered list of element entries plus a map from element id to the
 * same entry objects, kept in step by add and remove. Menu iterates the list to show elements in
 * order and uses the map to check membership and overHide.
 */
package org.valrevo.utils.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;

public class MenuState {
    public static class State {
        public final Customization.IdElement elementId;
        public int positionIndex;
        public boolean overHide;
        /**
         * Entries made with this constructor hide during a state switch.
         */
        public State(Customization.IdElement elementId, int posIndex) {
            this.elementId = elementId;
            this.positionIndex = posIndex;
            this.overHide = true;
        }
        public State(Customization.IdElement elementId, int posIndex, boolean overHide) {
            this.elementId = elementId;
            this.positionIndex = posIndex;
            this.overHide = overHide;
        }
    }

    public final ArrayList<State> m_elementState;
    public final Map<Customization.IdElement, State> m_mapElementState = new HashMap<>();

    /**
     * The given list itself is kept and indexed. If it holds two entries with the same id, the map
     * keeps the later one while the list keeps both.
     */
    public MenuState(ArrayList<State> elementState) {
        this.m_elementState = elementState;
        for(State state : m_elementState) {
            m_mapElementState.put(state.elementId, state);
        }
    }

    /**
     * An entry for an id already present is removed from the list first, so re-adding an element
     * moves it to the end with its new settings.
     */
    public void add(State state) {
        if(m_mapElementState.containsKey(state.elementId)) {
            m_elementState.remove(m_mapElementState.get(state.elementId));
        }
        m_elementState.add(state);
        m_mapElementState.put(state.elementId, state);
    }

    /**
     * Unknown ids are ignored.
     */
    public void remove(Customization.IdElement id) {
        State state = m_mapElementState.get(id);
        if(state != null) {
            m_elementState.remove(state);
            m_mapElementState.remove(id);
        }
    }
}
