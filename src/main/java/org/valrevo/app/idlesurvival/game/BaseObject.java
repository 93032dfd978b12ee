/*
 * Common base for map objects. It classifies each object type as passive, active or a unit, owns
 * its Box2D body and sprite, and draws the sprite so that the normalized point m_offsetPos of the
 * image sits on the body position. Subclasses call a createBody overload to turn a grid position
 * into world coordinates and build the first fixture, then may add more fixtures, which copy that
 * first fixture's collision filter. Removal runs in two steps: m_deleteProcess marks an object as
 * leaving, m_delete as gone, and dispose frees the body.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.utils.Utils;

public abstract class BaseObject {
    private static final String TAG = "BaseObject";
    static public int playerIdGlobal = 1000;

    public enum OrderPosition {
        Background,
        Normal,
        Foreground,
    }

    public enum Type {
        Passive,
        Active,
        Unit
    }

    public Body         m_body;
    protected Vector2   m_size;
    protected Vector2   m_sizeRate;
    protected TextureRegion
                        m_textureRegion;
    protected TextureRegion
                        m_textureShadow = null;
    /**
     * Removal has begun; a subclass can run a fade-out here before setting m_delete.
     */
    protected boolean   m_deleteProcess;
    protected boolean   m_delete;
    protected int       m_playerId;
    protected int       m_teamId;
    protected float     m_transparency;
    protected float     m_angle;
    /**
     * Point of the sprite, as a fraction of its size from the bottom-left corner, that lies on the
     * body position; (0.5, 0.5) centers the sprite.
     */
    protected Vector2   m_offsetPos;
    protected final World       m_world;
    protected final Ground     m_ground;
    public OrderPosition       m_orderPosition;
    private boolean      m_select;
    public final Type    m_type;
    public final Const.ObjType   m_objType;
    /**
     * Index of the fixture whose shape and center getTargetInfo reports.
     */
    private int         m_fixtureIndex = 0; // при поиске цели

    /**
     * Attached to every fixture so contact code can reach the owning object; flag is false on the
     * first fixture and carries flagCheckUnits on added ones.
     */
    public static class UserData {
        BaseObject  obj;
        boolean     flag;

        public UserData(BaseObject obj) {
            this.obj = obj;
            this.flag = false;
        }

        public UserData(BaseObject obj, boolean flag) {
            this.obj = obj;
            this.flag = flag;
        }
    }

    public static class TargetInfo {
        public Vector2 pos;
        public float  radius;

        public TargetInfo(Vector2 pos, float radius) {
            this.pos = pos;
            this.radius = radius;
        }

        public TargetInfo(Vector2 pos) {
            this.pos = pos;
            this.radius = 0;
        }
    }

    public Const.ObjType getType() {
        return m_objType;
    }

    public BaseObject(int playerId, Const.ObjType objType, World world, Ground ground) {
        this(playerId, objType, world, ground, -1);
    }

    public BaseObject(int playerId, Const.ObjType objType, World world, Ground ground, int teamId) {
        m_teamId = teamId;
        m_playerId = playerId;
        m_delete = false;
        m_deleteProcess = false;
        m_ground = ground;
        m_world = world;
        m_objType = objType;
        // Types not listed stay Passive; Worker alone is a Unit, which gets its own collision
        // category in createBody.
        switch (objType) {
            default:
                m_type = Type.Passive;
                break;
            case Tree:
            case Bush:
            case FishingPlace:
            case Bonfire:
            case Wood:
            case Gold:
            case WoodStorage:
            case GoldStorage:
            case House:
            case Axe:
            case Workbench:
            case Tower:
            case Mine:
            case OreStorage:
            case Farm:
            case Smelter:
            case Forge:
            case Kitchen:
            case RadioAnntena:
            case CartFinal:
            case Cart:
            case GoldPlace:
            case OrePlace:
            case AirdropWood:
            case AirdropGold:
            case AirdropFood:
            case AirdropOre:
            case TargetPlace:
            case UniqueBuilding:
                m_type = Type.Active;
                break;
            case Worker:
                m_type = Type.Unit;
                break;
        }
        m_transparency = 1.0f;
        m_angle = 0;
        m_orderPosition = OrderPosition.Normal;
        m_select = false;
        m_sizeRate = new Vector2(1, 1);
    }

    protected void createBody(Vector2 offsetPos, float scale, BodyDef.BodyType bodyType, TextureRegion textureRegion, Vector2 position) {
        createBody(offsetPos, scale, bodyType, textureRegion, position, false);
    }

    /**
     * With a null texture the existing m_size is used, so one must have been set earlier. The
     * circle's diameter is the sprite width times scale: a 2-unit-wide sprite at 0.65 gives radius
     * 0.65.
     */
    protected void createBody(Vector2 offsetPos, float scale, BodyDef.BodyType bodyType, TextureRegion textureRegion, Vector2 position, boolean sensor) {
        if (textureRegion != null) {
            m_textureRegion = textureRegion;
            m_size = m_ground.getScaledSize(m_textureRegion);
        }
        CircleShape shape = new CircleShape();
        shape.setRadius(m_size.x * scale * 0.5f);
        createBody(offsetPos, shape, bodyType, position, 0, sensor);
    }

    protected void createBody(Vector2 offsetPos, BodyDef.BodyType bodyType, TextureRegion textureRegion, Vector2 position, float angle) {
        if (textureRegion != null) {
            m_textureRegion = textureRegion;
            m_size = m_ground.getScaledSize(m_textureRegion);
        }
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half-extents, so the box covers 80% of the sprite's width and height, and
        // it is always a sensor.
        shape.setAsBox(m_size.x * 0.4f, m_size.y * 0.4f);
        createBody(offsetPos, shape, bodyType, position, angle, true);
    }

    protected void resizeBody(float scale) {
        // Only the first fixture is resized; added fixtures keep their radius.
        Fixture fixture = m_body.getFixtureList().get(0);
        Shape shape = fixture.getShape();
        shape.setRadius(m_size.x * scale * 0.5f);
    }

    private void createBody(Vector2 offsetPos, Shape shape, BodyDef.BodyType bodyType, Vector2 position, float angle, boolean flagCustom) {
        BodyDef bodyDef = new BodyDef();

        m_offsetPos = new Vector2(offsetPos.x, offsetPos.y);
        bodyDef.position.set(position);
        bodyDef.angle = angle;
        bodyDef.fixedRotation = true;
        bodyDef.active = true;
        bodyDef.bullet = false;
        bodyDef.allowSleep = true;
        bodyDef.gravityScale = 1.0f;
        bodyDef.linearDamping = 0.0f;
        bodyDef.angularDamping = 0.0f;
        bodyDef.type = bodyType;

        FixtureDef fixtureDef = new FixtureDef();

        fixtureDef.shape = shape;
        fixtureDef.friction = 0.01f;
        fixtureDef.restitution = 0.8f;
        fixtureDef.density = 50.75f;
        fixtureDef.isSensor = flagCustom;

        Filter fDef = new Filter();
        // Units use category 2 and collide only with categories 1, 2 and 4 (mask 7); everything
        // else is category 1 with the default mask.
        if (m_type == Type.Unit) {
            fDef.categoryBits = 2;
            fDef.maskBits = 7;
        } else {
            fDef.categoryBits = 1;
        }

        m_body = m_world.createBody(bodyDef);
        if (m_body != null) {
            Fixture fixture = m_body.createFixture(fixtureDef);
            fixture.setUserData(new UserData(this));
            fixture.setFilterData(fDef);
        }
        // Box2D copies the shape into the fixture, so the local shape can be freed here.
        shape.dispose();
    }

    protected void removeAllFixtures() {
        // Keeps fixture 0, made by createBody, and destroys every added one.
        while (m_body.getFixtureList().size > 1) {
            m_body.destroyFixture(m_body.getFixtureList().get(1));
        }
    }

    protected void createFixtureDef(Vector3 custom) {
        createFixtureDef(custom, false, true);
    }

    protected void createFixtureDef(Vector3 custom, boolean flagSensor, boolean flagCheckUnits) {
        createFixtureDef(custom.x, custom.y, custom.z, flagSensor, flagCheckUnits);
    }

    protected void createFixtureDef(Vector2[] customPos, boolean flagCheckUnits) {
        PolygonShape shape = new PolygonShape();
        for (Vector2 pos: customPos) {
            // Points are fractions of the sprite measured from its bottom-left corner and are
            // rewritten in place into body-local units. With a 2x2 sprite and offset (0.5, 0.43),
            // (0.5, 0) becomes (0, -0.86). The caller's vectors are changed.
            pos.scl(m_size).sub(m_offsetPos.x * m_size.x, m_offsetPos.y * m_size.y);
        }
        shape.set(customPos);
        createFixtureDef(shape, false, flagCheckUnits);
    }

    protected void createFixtureDef(float x, float y, float scale, boolean flagSensor, boolean flagCheckUnits) {
        CircleShape shape = new CircleShape();
        shape.setRadius(m_size.x * scale * 0.5f);
        // Unlike the polygon form, x and y here are measured from the sprite's center: with a 2x2
        // sprite and offset (0.5, 0.43), (0, 0) lands at (0, 0.14), the image center.
        shape.setPosition(new Vector2(x, y).scl(m_size).sub((m_offsetPos.x - 0.5f) * m_size.x, (m_offsetPos.y - 0.5f) * m_size.y));
        createFixtureDef(shape, flagSensor, flagCheckUnits);
    }

    private void createFixtureDef(Shape shape, boolean flagSensor, boolean flagCheckUnits) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.friction = 0.01f;
        fixtureDef.restitution = 0.8f;
        fixtureDef.density = 50.75f;
        fixtureDef.isSensor = flagSensor;

        Fixture fixture = m_body.createFixture(fixtureDef);
        // Extra fixtures share the first fixture's collision filter, so the body needs its first
        // fixture before any other is added.
        fixture.setFilterData(m_body.getFixtureList().get(0).getFilterData());
        fixture.setUserData(new UserData(this, flagCheckUnits));
        shape.dispose();
    }

    protected void createBody(Vector2 gridPosition, Vector3 custom, BodyDef.BodyType bodyType, TextureRegion textureRegion) {
        createBody(gridPosition, custom, bodyType, textureRegion, false);
    }

    protected void createBody(Vector2 gridPosition, Vector3 custom, BodyDef.BodyType bodyType, TextureRegion textureRegion, boolean sensor) {
        // Shifts custom from center-relative to corner-relative offsets, the same convention as
        // m_offsetPos.
        createBody(gridPosition, new Vector2(custom.x + 0.5f, custom.y + 0.5f), custom.z, bodyType, textureRegion, sensor);
    }

    protected void createBody(Vector2 gridPosition, Vector2 correct, float scale, BodyDef.BodyType bodyType, TextureRegion textureRegion) {
        // Grid to world: grid (0.5, 0.5) maps to the world origin and each grid unit spans
        // WorldWidth by WorldHeight; toString applies the reverse.
        createBody(correct, scale, bodyType, textureRegion, new Vector2(Const.WorldWidth * (gridPosition.x - 0.5f), Const.WorldHeight * (gridPosition.y - 0.5f)));
    }

    protected void createBody(Vector2 gridPosition, Vector2 correct, float scale, BodyDef.BodyType bodyType, TextureRegion textureRegion, boolean sensor) {
        createBody(correct, scale, bodyType, textureRegion, new Vector2(Const.WorldWidth * (gridPosition.x - 0.5f), Const.WorldHeight * (gridPosition.y - 0.5f)), sensor);
    }

    public void renderShadow(SpriteBatch spriteBatch) {
        if (m_textureShadow != null && m_body != null) {
            Vector2 pos = m_body.getPosition();
            Color oldColor = null;
            // Alpha is applied only while the object is partly transparent, and the batch color is
            // restored afterwards so later draws are unaffected.
            if (m_transparency < 1.0f) {
                oldColor = new Color(spriteBatch.getColor());
                spriteBatch.setColor(oldColor.r, oldColor.g, oldColor.b, m_transparency);
            }
            float width = m_size.x * m_sizeRate.x;
            float height = m_size.y * m_sizeRate.y;
            spriteBatch.draw(m_textureShadow, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, width, height);
            if (m_transparency < 1.0f) {
                spriteBatch.setColor(oldColor);
            }
        }
    }

    public void render(SpriteBatch spriteBatch, float deltaTime) {
        if (m_body != null) {
            Vector2 pos = m_body.getPosition();
            Color oldColor = null;
            if (m_transparency < 1.0f || m_select) {
                oldColor = new Color(spriteBatch.getColor());
                // Selection sets red and green to 0.7 and keeps blue, tinting the sprite;
                // transparency goes into alpha.
                spriteBatch.setColor(m_select ? 0.7f : oldColor.r, m_select ? 0.7f : oldColor.g, oldColor.b, m_transparency);
            }
            float width = m_size.x * m_sizeRate.x;
            float height = m_size.y * m_sizeRate.y;
            if (m_angle != 0) {
                float originX = width * 0.5f, originY = height * 0.5f;
                // Rotates by m_angle degrees around the center of the drawn rectangle.
                spriteBatch.draw(m_textureRegion, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, originX, originY, width, height, 1.0f, 1.0f, m_angle);
            } else {
                spriteBatch.draw(m_textureRegion, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, width, height);
            }
            if (m_transparency < 1.0f || m_select) {
                spriteBatch.setColor(oldColor);
            }
        }
    }

    public void update(float delta) {

    }

    public void dispose() {
        if (m_body != null) {
            m_world.destroyBody(m_body);
        }
    }

    public void destroy() {
        // Marks the object removed at once, without going through m_deleteProcess.
        m_delete = true;
    }

    public boolean isDeleteProcess() {
        return m_deleteProcess;
    }

    public boolean isDelete() {
        return m_delete;
    }

    /**
     * Default: the object yields no resource; resource types override this to return the type and
     * amount taken.
     */
    public Utils.Pair<Const.ObjType, Integer> getValue(int maxCount, BaseObject forWho) {
        return null;
    }

    public boolean isBuildComplete() {
        return true;
    }

    public boolean isFullHealth() {
        return true;
    }

    public void healing(int value) {

    }

    public void addBusy() {

    }

    public void remBusy() {

    }

    public boolean isBusy(boolean select) {
        return false;
    }

    public boolean enemyTeamId(int teamId) {
        // Objects without a team (-1) are never enemies of anyone; two of them still count as the
        // same team in ownTeamId.
        if (m_teamId == -1)
            return false;
        return m_teamId != teamId;
    }

    public boolean ownTeamId(int teamId) {
        return m_teamId == teamId;
    }

    public Const.ObjType putValue(int value, Const.ObjType objType) {
        return objType;
    }

    public String saveState() {
        return "";
    }

    public void removeTarget(BaseObject obj) {
    }

    public void activateEffect(BaseObject obj) {
    }

    public void setSelect(boolean select) { m_select = select; }
    public boolean isSelect() { return m_select; }

    @Override public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("id=").append(m_playerId);
        // Reports the position back in grid units, the reverse of the conversion in createBody; it
        // needs a body.
        str.append(" pos=" + m_body.getPosition().cpy().scl(1.0f / Const.WorldWidth, 1.0f / Const.WorldHeight).add(0.5f, 0.5f).toString());
        return str.toString();
    }

    public TargetInfo getTargetInfo() {
        TargetInfo res = new TargetInfo(m_body.getPosition());
        Fixture fixture = m_body.getFixtureList().get(m_fixtureIndex);
        Shape shape = fixture.getShape();
        res.radius = shape.getRadius();
        // For an added circle fixture the target point moves to that circle's center; fixture 0,
        // and any polygon, keep the body position.
        if (m_fixtureIndex > 0 && shape.getType() == Shape.Type.Circle) {
            CircleShape circleShape = (CircleShape)shape;
            res.pos.add(circleShape.getPosition());
        }
        return res;
    }

    protected void setFixtureIndex(int index) {
        m_fixtureIndex = index;
    }
}
