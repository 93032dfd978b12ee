/*
 * Draws one picture that is split into a rows-by-cols grid of atlas regions named "texture-r-c",
 * as a single image centred on a world position. The constructor sums the pixel heights of column
 * 0 and the pixel widths of row 0. It then scales every tile so the whole grid is wBox world units
 * tall and keeps the picture's aspect ratio. render lays the tiles out row by row, starting at the
 * top.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import org.valrevo.app.Customization;

public class BigTexture {
    /**
     * Pixel totals of the grid, which is what getWidth and getHeight return, not world units.
     */
    private float m_width, m_height;
    private final TextureRegion[][] m_textures;
    private final Vector2[][] m_sizes;
    private final Vector2 m_centre;

    public BigTexture(String atlas, String texture, float wBox, int rows, int cols) {
        ArrayList<Vector2> size = new ArrayList<>();
        m_width = m_height = 0;
        m_textures = new TextureRegion[rows][cols];
        m_sizes = new Vector2[rows][cols];
        for (int r=0; r < rows; ++r) {
            for (int c=0; c < cols; ++c) {
                TextureAtlas.AtlasRegion region = Customization.getAtlas(atlas).findRegion(texture + "-"+r+"-"+c);
                m_textures[r][c] = region;
            }
        }
        // Needs at least one row and one column, because row 0 and column 0 set the totals.
        for (int r=0; r < rows; ++r) {
            m_height += m_textures[r][0].getRegionHeight();
        }
        for (int c=0; c < cols; ++c) {
            m_width += m_textures[0][c].getRegionWidth();
        }

        float arts = m_width / m_height;
        m_centre = new Vector2(wBox * 0.5f * arts, wBox * 0.5f);

        for (int r=0; r < rows; ++r) {
            for (int c=0; c < cols; ++c) {
                // Example: one row of 256 px and 128 px tiles, 192 px tall, with wBox 3. arts is
                // 2, so the tiles are 4 by 3 and 2 by 3, the total width is 6, and the centre is
                // (3, 1.5).
                m_sizes[r][c] = new Vector2((m_textures[r][c].getRegionWidth() / m_width) * wBox * arts,
                        (m_textures[r][c].getRegionHeight() / m_height) * wBox);
            }
        }
    }

    public void render(SpriteBatch batch, Vector2 wpos) {
        float y = m_centre.y;
        for (int r=0; r < m_textures.length; ++r) {
            float x = -m_centre.x;
            // y starts at the top edge and drops by the row's height before drawing, because draw
            // takes the lower-left corner.
            y -= m_sizes[r][0].y;
            for (int c = 0; c < m_textures[0].length; ++c) {
                batch.draw(m_textures[r][c],
                        wpos.x + x, wpos.y + y,
                        m_sizes[r][c].x, m_sizes[r][c].y);
                x += m_sizes[r][c].x;
            }
        }
    }

    public float getWidth() {
        return m_width;
    }

    public float getHeight() {
        return m_height;
    }
}
