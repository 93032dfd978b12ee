/*
 * Keeps a tile grid of the world for A* routing of units and draws it for debugging. setWorldSize
 * must run first: it sets the world and cell sizes that every coordinate conversion uses, and
 * marks cells under passive objects as walls. updateMap is then called each frame. Every 0.2 s it
 * re-marks each moving unit's cell, on every tenth such tick it re-marks cells under active
 * objects, and it ages stored paths. findPath searches between two world points, keeps the
 * smoothed path per unit for render, and rewrites the end point into a short step toward the next
 * waypoint.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.pfa.PathSmoother;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.valrevo.ai.TiledItemId;
import org.valrevo.ai.TiledManhattanDistance;
import org.valrevo.ai.TiledRaycastCollisionDetector;
import org.valrevo.ai.TiledSmoothableGraphPath;
import org.valrevo.ai.flat.FlatTiledGraph;
import org.valrevo.ai.flat.FlatTiledNode;
import org.valrevo.utils.Logger;
import org.valrevo.utils.Utils;

public class PathFinder {

    private static final String TAG = "PathFinder";

    private float m_counterUpdateMap = 0;
    private float m_counterUpdActiveObj = 0;
    private final FlatTiledGraph m_worldMap = new FlatTiledGraph();

    /**
     * The last path found for one unit, plus its age; updateMap raises the age by 0.3 per tick and
     * findPath resets it to 0.
     */
    private static class PathId {
        PathId( TiledSmoothableGraphPath<FlatTiledNode> _pathSmooth ) {
            pathSmooth = _pathSmooth;
            time = 0.f;
        }
        TiledSmoothableGraphPath<FlatTiledNode> pathSmooth;
        float time;
    }

    /**
     * Keyed by the indexPerson given to findPath, so each unit keeps only its latest path.
     */
    private final java.util.Map<Integer, PathId> m_path = new HashMap<>();

    TiledManhattanDistance<FlatTiledNode> heuristic = new TiledManhattanDistance<>();
    IndexedAStarPathFinder<FlatTiledNode> m_pathFinder;
    PathSmoother<FlatTiledNode, Vector2> pathSmoother;

    public void updateMap(float delta, final ArrayList<BaseObject> array) {
        m_counterUpdateMap += delta;
        if ( m_counterUpdateMap >= 0.2f ) {

            // Reset to 0 rather than reduced by 0.2, so any time beyond 0.2 s is dropped.
            m_counterUpdateMap = 0f;
            // The counter starts at 0, so the first tick refreshes active objects. From 10 it
            // reaches 0 again ten ticks later, which is about every 2 s.
            --m_counterUpdActiveObj;
            boolean isUpdateActiveObj = m_counterUpdActiveObj <= 0;
            if ( isUpdateActiveObj )
                m_counterUpdActiveObj = 10;

            java.util.Map<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> movingNodes = new HashMap<>();
            java.util.Map<TiledItemId, ArrayList<FlatTiledGraph.NodePos>> activeObj = new HashMap<>();
            for (BaseObject object : array) {
                // Each unit is keyed by TiledItemId(0, m_playerId); a later object with the same
                // playerId replaces the earlier entry.
                if ( object instanceof DynamicObject || object instanceof CowObject ) {
                    ArrayList<FlatTiledGraph.NodePos> pos = new ArrayList<>();
                    Vector2 position = object.m_body.getPosition();
                    pos.add(convertToNodePos(new Vector2(position.x, position.y)));
                    // Only the body centre cell is marked.
                    movingNodes.put(new TiledItemId(0, object.m_playerId), pos);
                }

                if ( isUpdateActiveObj && object.m_type == BaseObject.Type.Active ) {
                    ArrayList<Utils.Pair<FlatTiledGraph.NodePos,Boolean>> list = new ArrayList<>();
                    calcNodes( list, object );
                    for (Utils.Pair<FlatTiledGraph.NodePos,Boolean> pair : list) {
                        // Cells from fixtures whose user data carries the flag are keyed with
                        // playerId + 2000, keeping them apart from the same object's unflagged
                        // cells.
                        activeObj.put(new TiledItemId(0,
                                pair.snd ? object.m_playerId + 2000 : object.m_playerId), new ArrayList<>(Collections.singletonList(pair.fst)));
                    }
                }
            }
            // The active-object set is replaced only on refresh ticks and kept from the last
            // refresh otherwise, while moving units are rebuilt on every tick.
            if ( isUpdateActiveObj )
                m_worldMap.setArrayActiveObj( activeObj );
            m_worldMap.init(movingNodes);

            Iterator<java.util.Map.Entry<Integer, PathId>> it = m_path.entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<Integer, PathId> path = it.next();
                // A path's age runs 0, 0.3, 0.6, 0.9, 1.2, and it is removed on the next tick,
                // roughly 1 s after findPath last touched it.
                if (path.getValue().time < 1f) {
                    path.getValue().time += 0.30f;
                } else
                    it.remove();
            }
        }
    }

    private final ArrayList<FlatTiledGraph.NodePos> arrayWallPos = new ArrayList<>();
    /**
     * Wall-building form: collects the same cells as the overload below but drops each cell's
     * flag.
     */
    private void calcNodes(BaseObject object, ArrayList<FlatTiledGraph.NodePos> nodePos)
    {
        ArrayList<Utils.Pair<FlatTiledGraph.NodePos,Boolean>> list = new ArrayList<>();
        calcNodes( list, object );
        for (Utils.Pair<FlatTiledGraph.NodePos,Boolean> pair : list) {
            nodePos.add( pair.fst );
        }
    }

    /**
     * Approximates each non-sensor fixture by a disc of its shape radius and adds every grid cell
     * whose centre falls inside that disc, paired with the fixture's flag.
     */
    private void calcNodes(ArrayList<Utils.Pair<FlatTiledGraph.NodePos,Boolean>> result, BaseObject object)
    {
        Vector2 position = object.m_body.getPosition();

        for (Fixture fixture : object.m_body.getFixtureList()) {
            if (fixture.isSensor())
                continue;

            boolean flag = false;
            Object data = fixture.getUserData();
            if (data != null &&  data instanceof BaseObject.UserData)
               flag = ((BaseObject.UserData)data).flag;

            float r = fixture.getShape().getRadius();
            Vector2 p0 = new Vector2(position);
            if ( fixture.getType() == Shape.Type.Circle ) {
                // Circle fixtures are shifted by their local centre; other shapes are measured
                // from the body position.
                Vector2 center = ((CircleShape)fixture.getShape()).getPosition();
                p0.add(center);
            }

            // Grid y grows as world y falls, so the upper-left corner (x - r, y + r) gives the
            // smallest indices and the lower-right corner the largest.
            FlatTiledGraph.NodePos startPos = convertToNodePos(new Vector2(p0.x - r, p0.y + r));
            FlatTiledGraph.NodePos endPos = convertToNodePos(new Vector2(p0.x + r, p0.y - r));
            Vector2 t = new Vector2();
            // The squared tolerance 1.1·r² accepts centres up to about 1.05·r away: with r = 1, a
            // centre at distance 1.04 (squared 1.08) is kept and one at 1.05 (squared 1.1025) is
            // not.
            float err = r * r * 1.1f;
            for (int x = startPos.x; x <= endPos.x; x++) {
                for (int y = startPos.y; y <= endPos.y; y++) {
                    convertFromNodePos(t, new FlatTiledGraph.NodePos(x, y));
                    if (t.sub(p0).len2() < err) {
                        Utils.Pair<FlatTiledGraph.NodePos,Boolean> pair = new Utils.Pair<>();
                        pair.fst = new FlatTiledGraph.NodePos(x, y);
                        pair.snd = flag;
                        result.add( pair );
                    }
                }
            }
        }
    }

    private Vector2 m_worldSize;
    private Vector2 m_worldSizeHalf;
    private float cellSize;
    private float cellSizeHalf;
    public void setWorldSize(Ground ground, ArrayList<BaseObject> array) {
        m_worldSize = ground.getWorldSize();
        // The y half-extent is scaled by 1.5, so rows cover y from 0.75·H down to -0.25·H, while
        // columns cover x from -W/2 to W/2. With W = H = 100, the top row starts at y = 75.
        m_worldSizeHalf = new Vector2(m_worldSize.x * 0.5f, m_worldSize.y * 0.5f * 1.5f);
        arrayWallPos.clear();

        cellSize = ground.getCellSize();
        m_worldMap.setSize((int)(m_worldSize.x / cellSize), (int)(m_worldSize.y / cellSize));
        // Recomputed from the graph's actual column count after setSize, so conversions match the
        // grid even when W is not a whole multiple of the ground cell size.
        cellSize = (m_worldSize.x / FlatTiledGraph.getSizeX());
        cellSizeHalf = cellSize / 2f;

        for (BaseObject object : array) {
            BaseObject obj = object;
            if ( obj.m_type == BaseObject.Type.Passive )
                calcNodes( obj, arrayWallPos );
        }
        m_worldMap.setArrayWall( arrayWallPos );
    }

    ShapeRenderer m_renderer = new ShapeRenderer();

    public static Color getCellColor( int id ) {
        // getUnitColor builds a new Color on each call, so setting alpha here changes no shared
        // instance.
        Color color = getUnitColor(id);
        color.a = 0.6f;
        return color;
    }
    public static Color getPathColor( int id ) {
        Color color = getUnitColor(id);
        color.a = 0.7f;
        return color;
    }
    public static Color getUnitColor( int id )
    {
        Color color;
        switch (id) {
            case 1: color = new Color(0.7f, 0.1f, 0.1f, 1f); break;
            case 2: color = new Color(0.1f, 0.1f, 0.7f, 1f); break;
            case 3: color = new Color(0.1f, 0.7f, 0.1f, 1f); break;
            case 4: color = new Color(0.7f, 0.1f, 0.7f, 1f); break;
            case 5: color = new Color(0.7f, 0.7f, 0.1f, 1f); break;
            case 6: color = new Color(0.1f, 0.7f, 0.7f, 1f); break;
            case 7: color = new Color(0.7f, 0.4f, 0.2f, 1f); break;
            case 8: color = new Color(0.5f, 0.9f, 0.4f, 1f); break;
            case 9: color = new Color(0.3f, 0.4f, 0.9f, 1f); break;

            default:
                color = new Color(0.7f, 0.7f, 0.7f, 1f);
                break;
        }
        return color;
    }
    void render(Matrix4 projMatrix)
    {
        m_renderer.setProjectionMatrix(projMatrix);
        Gdx.gl.glEnable(GL20.GL_BLEND);

        m_renderer.begin(ShapeRenderer.ShapeType.Filled);

        float per =  0.9f;
        // Each cell is drawn as a square 90% of a cell wide, centred on the cell centre, which
        // leaves a gap between neighbours.
        float sx = cellSize * per;
        float sy = sx;

        float h = sx / 2f;

        for ( int x = 0; x < FlatTiledGraph.getSizeX(); ++ x ) {
            for ( int y =0; y < FlatTiledGraph.getSizeY(); ++ y ) {
                {
                    int type = m_worldMap.getNode(x, y).id.type;
                    int id = m_worldMap.getNode(x, y).id.id;

                    Color color = getCellColor( id );
                    // Types 1, 2 and 4 get fixed overlay colours; types 0 and 3, and any other
                    // type, keep the colour of the cell's id.
                    switch ( type ) {
                        case 0: break;
                        case 1:
                            color = new Color(1f, 1f, 1f, 0.1f);
                            break;
                        case 2:
                            color = new Color(0f, 0f, 0f, 0.37f);
                            break;
                        case 3:
                            break;
                        case 4:
                            color = new Color(0f, 0f, 1f, 0.3f);
                            break;
                    }

                    m_renderer.setColor(color);
                }

                Vector2 pos = convertFromNodePos(new FlatTiledGraph.NodePos(x, y));
                m_renderer.rect(pos.x - h, pos.y - h, sx ,sy);
            }
        }

        for (java.util.Map.Entry<Integer, PathId> path : m_path.entrySet()) {
            int id = path.getKey();
            // Path colour uses id % 10, so unit 12 draws in the colour of id 2, and multiples of
            // 10 draw in grey.
            m_renderer.setColor( getPathColor( id % 10 ) );
            TiledSmoothableGraphPath<FlatTiledNode> pathValue = path.getValue().pathSmooth;
            for ( int x = 0, count = pathValue.getCount() - 1; x < count; ++ x) {
                FlatTiledNode p0 = pathValue.nodes.get(x);
                FlatTiledNode p1 = pathValue.nodes.get(x + 1);

                Vector2 wp0 = convertFromNodePos(new FlatTiledGraph.NodePos(p0.x, p0.y));
                Vector2 wp1 = convertFromNodePos(new FlatTiledGraph.NodePos(p1.x, p1.y));
                m_renderer.rectLine(wp0, wp1, sx * 0.2f);
            }
        }

        m_renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public boolean findPath(Vector2 posStart, Vector2 posEnd, int indexPerson, int playerId) {
        boolean result = false;
        FlatTiledGraph.NodePos endPos = convertToNodePos(posEnd);
        FlatTiledGraph.NodePos startPos = convertToNodePos(posStart);

        if (endPos == null || startPos == null) {
            Logger.log(TAG, "error " + endPos + " " + startPos );
        }
        else {
            FlatTiledNode start = m_worldMap.getNode(startPos.x, startPos.y);
            FlatTiledNode end = m_worldMap.getNode(endPos.x, endPos.y);

            // The start node and both player ids are stored on the shared graph before either
            // search runs, and they stay set until the next call.
            m_worldMap.startNode = start;

            m_worldMap.setPlayerIdStart(indexPerson);
            m_worldMap.setPlayerIdEnd(playerId);

            PathId path = m_path.get(indexPerson);
            // A unit's first search creates its entry. Later searches reuse it, clearing the old
            // nodes and resetting the age so updateMap does not expire it.
            if (path == null) {
                TiledSmoothableGraphPath<FlatTiledNode> p = new TiledSmoothableGraphPath<>();
                path = new PathId(p);
                m_path.put(indexPerson, path);
            } else {
                path.time = 0f;
                path.pathSmooth.clear();
            }
            m_pathFinder = new IndexedAStarPathFinder<>(m_worldMap, false);
            // The first search treats workers as obstacles. Only if it fails is it repeated with
            // workers passable, and the flag then stays true until the next call.
            m_worldMap.settransparentWorker(false);
            result = m_pathFinder.searchNodePath(start, end, heuristic, path.pathSmooth);
            if (!result) {
                // retry letting the path go through workers
                m_worldMap.settransparentWorker(true);
                result = m_pathFinder.searchNodePath(start, end, heuristic, path.pathSmooth);
            }

            if (result) {
                pathSmoother = new PathSmoother<>(new TiledRaycastCollisionDetector<>(m_worldMap));
                // Smoothing removes intermediate nodes that a raycast across the grid shows can be
                // skipped, so nodes.get(1) becomes the next straight-line waypoint.
                pathSmoother.smoothPath(path.pathSmooth);

                if ( path.pathSmooth.getCount() >= 2 ) {
                    FlatTiledGraph.NodePos navTo = new FlatTiledGraph.NodePos();
                    navTo.x = path.pathSmooth.nodes.get(1).x;
                    navTo.y = path.pathSmooth.nodes.get(1).y;

                    Vector2 p0 = new Vector2();
                    convertFromNodePos( p0, navTo );
                    Vector2 p1 = new Vector2();
                    convertFromNodePos( p1, startPos );
                    Vector2 p2 = new Vector2(posStart);
                    // The direction runs from the start cell's centre, not from posStart itself,
                    // to the waypoint, then is normalised and stretched to 2.5 cells. With
                    // cellSize 2 and the waypoint due east, the offset is (5, 0).
                    p0.sub( p1 ).nor().scl(cellSize * 2.5f);

                    // posEnd is overwritten as an output, so callers get a point exactly 2.5 cells
                    // from posStart instead of the final target. With fewer than two path nodes,
                    // posEnd is left unchanged.
                    posEnd.set(posStart);
                    posEnd.add(p0);
                }
            }
            else
                Logger.log(TAG, "not found");
        }

        return result;
    }
    private FlatTiledGraph.NodePos convertToNodePos(Vector2 pos) {
        if (pos == null)
            return null;

        // Inverse of convertFromNodePos, with no clamping. fx runs from 0 to 1 across x in [-W/2,
        // W/2], and fy from 0 to 1 as y falls from 0.75·H to -0.25·H. Positions outside that area
        // give indices off the grid, except that truncation toward zero maps small negative
        // fractions to 0.
        float fx = 1.0f - (m_worldSizeHalf.x - pos.x) / m_worldSize.x;
        float fy = (m_worldSizeHalf.y - pos.y) / m_worldSize.y;
        int x = (int) (fx * FlatTiledGraph.getSizeX());
        int y = (int) (fy * FlatTiledGraph.getSizeY());
        return new FlatTiledGraph.NodePos(x, y);
    }

    private void convertFromNodePos(Vector2 pos, FlatTiledGraph.NodePos nodePos)
    {
        float fx = (float)nodePos.x / FlatTiledGraph.getSizeX();
        float fy = (float)nodePos.y / FlatTiledGraph.getSizeY();
        // Returns the cell centre: with W = H = 100, 50 columns and cellSize 2, node (0, 0) maps
        // to (-49, 74).
        pos.x = fx * m_worldSize.x - m_worldSizeHalf.x + cellSizeHalf;
        pos.y = -fy * m_worldSize.y + m_worldSizeHalf.y - cellSizeHalf;
    }

    private Vector2 convertFromNodePos(FlatTiledGraph.NodePos nodePos)
    {
        Vector2 pos = new Vector2();
        convertFromNodePos( pos, nodePos );
        return pos;
    }

}
