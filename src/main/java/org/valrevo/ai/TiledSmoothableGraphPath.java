package org.valrevo.ai;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.SmoothableGraphPath;
import com.badlogic.gdx.math.Vector2;

import org.valrevo.ai.flat.FlatTiledNode;

/**
 * A node path that PathSmoother can shorten; node positions are the cell coordinates.
 */
public class TiledSmoothableGraphPath<N extends FlatTiledNode> extends DefaultGraphPath<N>
        implements SmoothableGraphPath<N, Vector2> {
    // Reused: PathSmoother copies the returned vector at once.
    private final Vector2 m_tmp = new Vector2();

    @Override
    public Vector2 getNodePosition(int index) {
        N node = nodes.get(index);
        return m_tmp.set(node.x, node.y);
    }

    @Override
    public void swapNodes(int index1, int index2) {
        // PathSmoother only needs index1 to take the node of index2.
        nodes.set(index1, nodes.get(index2));
    }

    @Override
    public void truncatePath(int newLength) {
        nodes.truncate(newLength);
    }
}
