package org.valrevo.ai;

import com.badlogic.gdx.ai.utils.Collision;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.ai.utils.RaycastCollisionDetector;
import com.badlogic.gdx.math.Vector2;

import org.valrevo.ai.flat.FlatTiledGraph;

/**
 * Walks a Bresenham line over the grid cells between two path nodes; any cell that is not
 * walkable under the graph's current search rules is a collision.
 */
public class TiledRaycastCollisionDetector<N> implements RaycastCollisionDetector<Vector2> {
    private final FlatTiledGraph m_graph;

    public TiledRaycastCollisionDetector(FlatTiledGraph graph) {
        m_graph = graph;
    }

    @Override
    public boolean collides(Ray<Vector2> ray) {
        int x0 = (int) ray.start.x, y0 = (int) ray.start.y;
        int x1 = (int) ray.end.x, y1 = (int) ray.end.y;
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            if (!m_graph.isWalkable(m_graph.getNode(x0, y0))) return true;
            if (x0 == x1 && y0 == y1) return false;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x0 += sx; }
            if (e2 <= dx) { err += dx; y0 += sy; }
        }
    }

    @Override
    public boolean findCollision(Collision<Vector2> outputCollision, Ray<Vector2> inputRay) {
        // Not used by PathSmoother.smoothPath.
        throw new UnsupportedOperationException();
    }
}
