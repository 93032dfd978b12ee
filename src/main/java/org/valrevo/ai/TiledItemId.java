package org.valrevo.ai;

/**
 * Occupant tag of a grid cell and key of the object cell maps: a type code and an owner id.
 */
public class TiledItemId {
    public int type;
    public int id;

    public TiledItemId(int type, int id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TiledItemId && ((TiledItemId) o).type == type && ((TiledItemId) o).id == id;
    }

    @Override
    public int hashCode() {
        return type * 31 + id;
    }
}
