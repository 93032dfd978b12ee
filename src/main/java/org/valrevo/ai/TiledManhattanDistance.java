/*
 * Estimates the remaining A* cost on the 4-neighbour grid as the Manhattan distance, which never
 * exceeds the true step count.
 */
package org.valrevo.ai;

import com.badlogic.gdx.ai.pfa.Heuristic;

import org.valrevo.ai.flat.FlatTiledNode;

/**
 * Grid distance for 4-neighbour moves of cost 1.
 */
public class TiledManhattanDistance<N extends FlatTiledNode> implements Heuristic<N> {
    @Override
    public float estimate(N node, N endNode) {
        // From (1,2) to (4,0): |4-1| + |0-2| = 3 + 2 = 5 steps.
        return Math.abs(endNode.x - node.x) + Math.abs(endNode.y - node.y);
    }
}
