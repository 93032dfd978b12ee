package org.valrevo.ai;

/**
 * Occupant tag of a grid cell and key of the object cell maps: a type code and an owner id. Keys compare
 * by identity, so each cell PathFinder puts for an Active object stays in the map.
 */
public class TiledItemId {
    public int type;
    public int id;

    public TiledItemId(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
