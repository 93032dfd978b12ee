/*
 * Builds one level's backdrop: a large ground image, one or two water strips drawn through a
 * custom shader, a static Box2D body with four wall fixtures around the play area, and a fish that
 * now and then jumps in the water. The constructor fits the ground image to the given size and
 * stores the resulting pixel-to-world scale, which other objects reuse through getScaledSize to
 * size their sprites. render is meant to be called each frame inside an active SpriteBatch; it
 * advances the shader clock and the fish timer. dispose removes the body from its world and frees
 * the shader.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Camera;
import org.valrevo.app.Customization;
import org.valrevo.utils.Logger;

public class Ground
{
    /**
     * Static body that holds the four wall fixtures; render and dispose do nothing with it when
     * createBody returned null.
     */
    public final Body m_body;
    private final World m_world;
    private Texture m_texWater;
    private Texture m_texWaterBg;
    private Texture m_texWaterPart2;

    protected BigTexture m_tex;
    /**
     * Water rectangles in world units. The Part2 pair is set only for level 2, the only level that
     * draws a second strip.
     */
    private Vector2 m_waterSize;
    private Vector2 m_waterPos;
    private Vector2 m_waterSizePart2;
    private Vector2 m_waterPosPart2;
    /**
     * Play area that getWorldSize returns, shrunk after the walls were placed, so it is smaller
     * than the area the walls enclose.
     */
    private final Vector2 m_worldSize;
    private ShaderProgram shaderProgram;
    /**
     * Shader clock passed as u_time, kept near the range 0 to 2π by render.
     */
    private float m_time;
    private int m_levelIndex;
    private Camera m_camera;

    private final Animation<TextureRegion> m_animFish;
    private final Vector2 m_sizeFish;
    private final Vector2 m_fishPos;
    private final Vector2 m_fishPosRandom;
    private float m_stateTime;
    /**
     * Seconds since the last jump began; a new jump starts once it reaches 10.
     */
    private float m_timerFish;
    private boolean m_flagFish;
    private boolean m_fishInverse;
    /**
     * Number of quick jumps left in a fast series; 0 means normal random spacing.
     */
    private int m_fishFastCounter;

    /**
     * World units per texture pixel, halved after fitting; getScaledSize multiplies region pixel
     * sizes by it.
     */
    protected float m_scale;
    protected final Vector2 m_size;
    protected Color bgColor;

    public Ground(World world, Camera camera, float size, int level)
    {
        String fon = "static_bg_lv" + level;

        m_camera = camera;
        m_world = world;
        m_levelIndex = level;

        // With pedantic off, setting a uniform the shader does not declare is ignored instead of
        // throwing.
        ShaderProgram.pedantic = false;

        shaderProgram = new ShaderProgram(
                Gdx.files.internal("v.s"),
                Gdx.files.internal("fr.s"));

        // A failed compile is only logged, and construction goes on with the same program.
        if (!shaderProgram.isCompiled())
        {
            Logger.log("Shader", shaderProgram.getLog());
        }

        m_time = 0;

        m_texWater = Customization.getTexture("water_lv" + level);
        m_texWater.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Only level 0 has a water background texture, and only render's level 0 branch draws it.
        if (level == 0) {
            m_texWaterBg = Customization.getTexture("water_bg_lv" + level);
            m_texWaterBg.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } else {
            m_texWaterBg = null;
        }

        // The three factors multiply to about 0.4643, shrinking the image's width and height
        // before fitting.
        float rate = 1.3f;
        float rate1 = 0.5f;
        float rate2 = 0.71428573f;

        float sizeW = size * 2;

        m_tex = new BigTexture(fon, "ground", sizeW, 7, 5);
        bgColor = Color.valueOf("#D3955F");
        float width = m_tex.getWidth() * rate * rate1 * rate2;
        float height = m_tex.getHeight() * rate * rate1 * rate2;
        float delta1 = width / size;
        float delta2 = height / size;
        float ratio = height / width;
        float hW;
        float wW;

        // The dimension with the smaller delta is mapped to size. For example, width 500, height
        // 1000 and size 10 give delta1 50 and delta2 100, so m_scale = 0.02, wW = 10 and hW = 20,
        // and the halving below makes m_scale 0.01.
        if (delta1 < delta2)
        {
            m_scale = 1.0f / delta1;
            hW = size * ratio;
            wW = size;
        }
        else
        {
            m_scale = 1.0f / delta2;
            wW = size / ratio;
            hW = size;
        }

        m_size = new Vector2(wW, hW);
        m_scale *= 0.5f;

        // Only levels 0, 1 and 2 set the water rectangle and background color.
        switch (level) {

            case 0: {

                bgColor = Color.valueOf("#D3955F");
                m_waterSize = new Vector2((size / ratio) * 0.905f, size * 0.17625f);
                m_waterSize.scl(0.985f);
                // The water's top edge sits at sizeW * 0.5; with size 10 that is y = 10.
                m_waterPos = new Vector2(-(size / ratio) * 0.5f, sizeW * 0.5f - m_waterSize.y);
                break;

            }

            case 1: {

                bgColor = Color.valueOf("#C3D9EC");
                m_waterSize = new Vector2(size / ratio * 0.403f, size * 0.165f);
                m_waterPos = new Vector2(-size / ratio * 0.128f, sizeW * 0.5f - m_waterSize.y);
                break;

            }
            case 2: {

                m_texWaterPart2 = Customization.getTexture("water_part2_lv" + level);
                m_texWaterPart2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                bgColor = Color.valueOf("#68AF63");
                m_waterSize = new Vector2(size * 0.240f, size * 0.240f * 0.5f);
                m_waterSize.scl(2);
                // The strip is centred on a point given as fractions of the scaled size, so half
                // of its own size is subtracted from each coordinate.
                m_waterPos = new Vector2(-0.152741f * (size / ratio) * 2 - m_waterSize.x * 0.5f, 0.11143702f * size * 2 - m_waterSize.y * 0.5f);

                m_waterSizePart2 = new Vector2(size * 0.240f, size * 0.24f * 0.5f);
                m_waterSizePart2.scl(2);
                m_waterPosPart2 = new Vector2((size / ratio) * 0.155138f * 2 - m_waterSizePart2.x * 0.5f, size * 0.17179698f * 2 - m_waterSizePart2.y * 0.5f);

                break;

            }
        }

        BodyDef def = new BodyDef();

        def.fixedRotation = true;
        def.active = true;
        def.bullet = false;
        def.allowSleep = true;
        def.gravityScale = 1;
        def.linearDamping = 0.0f;
        def.angularDamping = 0.0f;
        def.type = BodyDef.BodyType.StaticBody;

        // Walls span 90% of sizeW horizontally and 90% of sizeW * ratio vertically.
        m_worldSize = new Vector2(sizeW * 0.9f, sizeW * ratio * 0.9f);

        float widthW = m_worldSize.x / 2.0f;
        float heightW = m_worldSize.y / 2.0f;
        // Half-height of the two side walls, taken from the unshrunk sizeW * ratio.
        float widthBound = sizeW * ratio / 2.0f;
        // Half-thickness of every wall. setAsBox takes half extents, so each centre is pushed out
        // by off to leave the inner face on the boundary.
        float off = 30;

        // This shrinks the value only after widthW and heightW have been read, so the walls keep
        // the larger bounds.
        m_worldSize.x *= 0.41f;
        m_worldSize.y *= 0.56f;

        m_body = m_world.createBody(def);

        if (m_body != null)
        {
            // Side walls move inward by 5% of widthBound and the bottom wall by 9% of heightW.
            // Only the first wall fixture carries this Ground as user data.
            createWallFixture(off, widthBound, -widthW - off + widthBound *0.05f, 0).setUserData(this);
            createWallFixture(off, widthBound, widthW + off - widthBound *0.05f, 0);
            createWallFixture(widthW, off, 0, heightW + off);
            createWallFixture(widthW, off, 0, -heightW - off + heightW * 0.09f);

            // Every wall gets category bit 1; the other filter fields keep Filter's defaults.
            Filter filter = new Filter();

            filter.categoryBits = (short)1;

            for (Fixture fixture : m_body.getFixtureList())
            {
                fixture.setFilterData(filter);
            }
        }

        // NORMAL play mode runs the fish frames once per jump, which render relies on through
        // isAnimationFinished.
        m_animFish = new Animation<TextureRegion>(0.05f, Customization.getAtlas().findRegions("fish"), Animation.PlayMode.NORMAL);
        m_sizeFish = getScaledSize(m_animFish.getKeyFrame(0.0f));
        // The fish is anchored at the water's horizontal centre, 40% of the way up its height.
        m_fishPos = new Vector2(m_waterPos.x + (m_waterSize.x * 0.5f), m_waterPos.y + (m_waterSize.y * 0.4f));
        m_fishPosRandom = new Vector2();
        m_stateTime = 0;
        m_timerFish = 0;
        m_flagFish = false;
        m_fishInverse = false;
        m_fishFastCounter = 0;
    }

    /**
     * Box with half extents w and h centred at (x, y) on the body. The caller must dispose the
     * shape.
     */
    private FixtureDef createFixtureDef(float w, float h, float x, float y)
    {
        FixtureDef fixDef = new FixtureDef();
        PolygonShape polyShape = new PolygonShape();

        polyShape.setAsBox(w, h, new Vector2(x, y), 0);

        fixDef.shape = polyShape;
        fixDef.friction = 0.01f;
        fixDef.restitution = 0.8f;
        fixDef.density = 50.75f;

        return fixDef;
    }

    private Fixture createWallFixture(float w, float h, float x, float y)
    {
        FixtureDef fixDef = createFixtureDef(w, h, x, y);
        Fixture fixture = m_body.createFixture(fixDef);
        // Box2D copies the shape when the fixture is created, so it can be freed right away.
        fixDef.shape.dispose();
        return fixture;
    }

    /**
     * Pixel size times m_scale; a 200-pixel-wide region at m_scale 0.01 gives a width of 2.
     */
    public Vector2 getScaledSize(TextureRegion texReg)
    {
        Vector2 size = new Vector2();

        size.x = (float)texReg.getRegionWidth() * m_scale;
        size.y = (float)texReg.getRegionHeight() * m_scale;

        return size;
    }

    public void dispose()
    {
        if (m_body != null)
        {
            m_world.destroyBody(m_body);
        }

        shaderProgram.dispose();
    }

    public void render(SpriteBatch batch, float delta)
    {
        if (m_body != null)
        {
            Vector2 pos = m_body.getPosition();

            m_time += delta;

            // A single subtraction per call keeps the clock small for float precision; one delta
            // above 2π would leave it past the bound until later frames.
            if (m_time > (Math.PI * 2)) {
                m_time -= (Math.PI * 2);
            }

            // Level 0 draws the ground first and the water over it; levels 1 and 2 draw the water
            // first and the ground over it. The shader is reset to null after each water draw so
            // later sprites use the default.
            switch (m_levelIndex) {
                case 0: {

                    m_tex.render(batch, pos);
                    batch.draw(m_texWaterBg, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                    batch.setShader(shaderProgram);
                    shaderProgram.setUniformf("u_time", m_time);
                    batch.draw(m_texWater, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                    batch.setShader(null);
                    break;

                }

                case 1: {

                    batch.setShader(shaderProgram);
                    shaderProgram.setUniformf("u_time", m_time);
                    batch.draw(m_texWater, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                    batch.setShader(null);
                    m_tex.render(batch, pos);
                    break;

                }

                case 2: {

                    batch.setShader(shaderProgram);
                    shaderProgram.setUniformf("u_time", m_time);
                    batch.draw(m_texWater, m_waterPos.x, m_waterPos.y, m_waterSize.x, m_waterSize.y);
                    // Flushing sends the first strip with the current u_time before the uniform
                    // changes. Without it, both strips would be rendered in one flush using the
                    // second value.
                    batch.flush();
                    // The second strip's clock is shifted by π so its motion is out of step with
                    // the first.
                    shaderProgram.setUniformf("u_time", (float)(m_time + Math.PI));
                    batch.draw(m_texWaterPart2, m_waterPosPart2.x, m_waterPosPart2.y, m_waterSizePart2.x, m_waterSizePart2.y);
                    batch.setShader(null);
                    m_tex.render(batch, pos);
                    break;

                }
            }

            // Normally the timer is reset to a random 0–7 s, so jumps are 3 to 10 s apart. With
            // 20% chance a fast series of 5 begins, in which the timer is reset to 8, giving jumps
            // every 2 s.
            m_timerFish += delta;

            if (m_timerFish >= 10f)
            {
                if (m_fishFastCounter == 0)
                {
                    if (Math.random() > 0.8f)
                    {
                        m_fishFastCounter = 5;
                    }

                    m_timerFish = (float)Math.random() * 7;
                }
                else
                {
                    m_fishFastCounter--;
                    m_timerFish = 8;
                }

                m_flagFish = true;

                // The horizontal offset lies in −7.5% to +7.5% of the water width, and the
                // vertical one drops up to 15% of the water height below the anchor.
                m_fishPosRandom.x = (float)Math.random() * 0.15f * m_waterSize.x - m_waterSize.x * 0.075f;
                m_fishPosRandom.y = -(float)Math.random() * 0.15f * m_waterSize.y;
                // About 40% of jumps are mirrored.
                m_fishInverse = Math.random() > 0.6f;
            }

            if (m_flagFish) {
                m_stateTime += delta;

                // The frame is copied so that flip does not change the region held by the
                // animation.
                TextureRegion frame = new TextureRegion(m_animFish.getKeyFrame(m_stateTime, false));

                frame.flip(m_fishInverse, false);

                batch.draw(frame, m_fishPos.x - m_sizeFish.x * 0.5f + m_fishPosRandom.x, m_fishPos.y + m_fishPosRandom.y, m_sizeFish.x, m_sizeFish.y);

                // Once the one-shot animation ends, the fish is hidden and its clock rewound for
                // the next jump.
                if (m_animFish.isAnimationFinished(m_stateTime)) {
                    m_flagFish = false;
                    m_stateTime = 0;
                }
            }
        }
    }

    /**
     * Fixed cell size, the same for every level.
     */
    public float getCellSize()
    {
        return 1.5f;
    }

    public Vector2 getWorldSize()
    {
        return m_worldSize;
    }

    public Color getColor()
    {
        return bgColor;
    }

    /**
     * The camera's projection of pos is treated as screen pixels and must lie within 0 to width
     * and 0 to height, edges included.
     */
    public boolean checkVisible(Vector2 pos)
    {
        Vector2 point = m_camera.project(pos.x, pos.y);

        if (point.x < 0)
        {
            return false;
        }

        if (point.y < 0)
        {
            return false;
        }

        if (point.x > Gdx.graphics.getWidth())
        {
            return false;
        }

        if (point.y > Gdx.graphics.getHeight())
        {
            return false;
        }

        return true;
    }
}
