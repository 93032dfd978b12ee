package org.valrevo.ai.flat;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.DefaultConnection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.ai.TiledItemId;

/**
 * The path-finding grid. Cell types: 1 free floor, 2 wall, 3 moving unit, 4 active object
 * (0 only before the first init). Which cells are walkable depends on the current search: the
 * searcher's own cells, the target's cells (plus its +2000 fixture cells) and, with
 * transparent workers, unit cells are passable.
 */
public class FlatTiledGraph implements IndexedGraph<FlatTiledNode> {
    private static final int FREE = 1, WALL = 2, UNIT = 3, ACTIVE = 4;

    public static class NodePos {
        public int x, y;

        public NodePos() {
        }

        public NodePos(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private static int s_sizeX;
    private static int s_sizeY;
    private FlatTiledNode[] m_nodes = new FlatTiledNode[0];
    private ArrayList<NodePos> m_walls = new ArrayList<>();
    private Map<TiledItemId, ArrayList<NodePos>> m_activeObj = new HashMap<>();
    private int m_playerIdStart;
    private int m_playerIdEnd;
    private boolean m_transparentWorker;
    private final Array<Connection<FlatTiledNode>> m_connections = new Array<>(4);
    // Always passable, so a searcher standing inside a blocked cell can still leave it.
    public FlatTiledNode startNode;

    public static int getSizeX() {
        return s_sizeX;
    }

    public static int getSizeY() {
        return s_sizeY;
    }

    public void setSize(int sizeX, int sizeY) {
        s_sizeX = sizeX;
        s_sizeY = sizeY;
        m_nodes = new FlatTiledNode[sizeX * sizeY];
        for (int x = 0; x < sizeX; ++x)
            for (int y = 0; y < sizeY; ++y)
                m_nodes[x * sizeY + y] = new FlatTiledNode(x, y, x * sizeY + y);
        for (FlatTiledNode node : m_nodes) {
            if (node.x > 0) link(node, node.x - 1, node.y);
            if (node.x < sizeX - 1) link(node, node.x + 1, node.y);
            if (node.y > 0) link(node, node.x, node.y - 1);
            if (node.y < sizeY - 1) link(node, node.x, node.y + 1);
        }
    }

    private void link(FlatTiledNode node, int x, int y) {
        node.connections.add(new DefaultConnection<>(node, m_nodes[x * s_sizeY + y]));
    }

    /**
     * Positions outside the grid are clamped to the nearest border cell.
     */
    public FlatTiledNode getNode(int x, int y) {
        return m_nodes[MathUtils.clamp(x, 0, s_sizeX - 1) * s_sizeY + MathUtils.clamp(y, 0, s_sizeY - 1)];
    }

    public void setArrayWall(ArrayList<NodePos> walls) {
        m_walls = walls;
    }

    public void setArrayActiveObj(Map<TiledItemId, ArrayList<NodePos>> activeObj) {
        m_activeObj = activeObj;
    }

    /**
     * Rebuilds every cell: walls, then active objects, then units on the cells still free.
     */
    public void init(Map<TiledItemId, ArrayList<NodePos>> movingNodes) {
        for (FlatTiledNode node : m_nodes) {
            node.id.type = FREE;
            node.id.id = 0;
        }
        for (NodePos pos : m_walls)
            mark(pos, WALL, 0);
        for (Map.Entry<TiledItemId, ArrayList<NodePos>> e : m_activeObj.entrySet())
            for (NodePos pos : e.getValue())
                mark(pos, ACTIVE, e.getKey().id);
        for (Map.Entry<TiledItemId, ArrayList<NodePos>> e : movingNodes.entrySet())
            for (NodePos pos : e.getValue())
                if (inside(pos) && getNode(pos.x, pos.y).id.type == FREE)
                    mark(pos, UNIT, e.getKey().id);
    }

    private boolean inside(NodePos pos) {
        return pos.x >= 0 && pos.y >= 0 && pos.x < s_sizeX && pos.y < s_sizeY;
    }

    // Cells of objects partly outside the world are dropped, not clamped onto the border.
    private void mark(NodePos pos, int type, int id) {
        if (!inside(pos)) return;
        FlatTiledNode node = getNode(pos.x, pos.y);
        node.id.type = type;
        node.id.id = id;
    }

    public void setPlayerIdStart(int id) {
        m_playerIdStart = id;
    }

    public void setPlayerIdEnd(int id) {
        m_playerIdEnd = id;
    }

    public void settransparentWorker(boolean transparent) {
        m_transparentWorker = transparent;
    }

    public boolean isWalkable(FlatTiledNode node) {
        int id = node.id.id;
        switch (node.id.type) {
            case WALL:
                return node == startNode;
            case ACTIVE:
                return node == startNode || id == m_playerIdEnd || id == m_playerIdEnd + 2000;
            case UNIT:
                return m_transparentWorker || id == m_playerIdStart || id == m_playerIdEnd || node == startNode;
            default:
                return true;
        }
    }

    @Override
    public int getIndex(FlatTiledNode node) {
        return node.index;
    }

    @Override
    public int getNodeCount() {
        return m_nodes.length;
    }

    @Override
    public Array<Connection<FlatTiledNode>> getConnections(FlatTiledNode fromNode) {
        // Filtered per call because start, end and transparency change with every search.
        m_connections.clear();
        for (int i = 0; i < fromNode.connections.size; ++i) {
            Connection<FlatTiledNode> c = fromNode.connections.get(i);
            if (isWalkable(c.getToNode())) m_connections.add(c);
        }
        return m_connections;
    }
}
