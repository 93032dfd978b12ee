package org.valrevo.ai.flat;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

import org.valrevo.ai.TiledItemId;

/**
 * One grid cell. id holds the type code and owner the graph assigned on the last rebuild.
 */
public class FlatTiledNode {
    public final int x;
    public final int y;
    public final TiledItemId id = new TiledItemId(0, 0);
    final int index;
    // All in-grid 4-neighbours; FlatTiledGraph filters them per search.
    final Array<Connection<FlatTiledNode>> connections = new Array<>(4);

    FlatTiledNode(int x, int y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }
}
