/*
 * Builds a storage building for wood. The constructor passes its id, world, position, ground, file
 * name, level, callback and skill to StorageObject, then picks one of two fixed layouts of slot
 * positions and per-slot type codes and hands them to create. Customization.getDefaultRes()
 * chooses the layout: 30 slots when it returns 1 or 2, and 15 slots for any other value. The two
 * overrides tie this storage to the Wood capacity table and the Wood resource type.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class WoodStorageObject extends StorageObject {
    public WoodStorageObject(int nId, World world, Vector2 vecPos, Ground ground,
                             String szFilename, int level, StorageCallback callback, Map.GlobalSkill skill) {
        // The object type is fixed to WoodStorage here, so callers pass no type, and the parent
        // constructor runs before any layout is chosen.
        super(nId, Const.ObjType.WoodStorage, world, vecPos, ground, szFilename,
                level, callback, skill);
        int[] typesResources;
        Vector2[] vecPositions;
        // Both arrays are assigned in every branch, so they are definitely set before create. The
        // type code at index i belongs to the position at index i.
        switch(Customization.getDefaultRes()) {
            case 1:
            case 2:
                // Thirty type codes, paired one-to-one with the thirty positions below. The first
                // fifteen codes repeat the default list exactly.
                typesResources = new int[]{3, 2, 1, 1, 3, 2, 2, 1, 3, 1, 3, 2, 3, 1, 2,
                                           2, 3, 1, 1, 2, 3, 3, 1, 2, 1, 3, 2, 2, 1, 3};
                // Positions run in rows of three with x near 0.44, 0.52 and 0.60, and the row's
                // first y falls from about 0.60 to 0.27. Adding or removing an entry here means
                // changing the type list too, so the indices stay aligned.
                vecPositions = new Vector2[]{
                        new Vector2(0.435636f, 0.604159f),
                        new Vector2(0.513353f, 0.656444f),
                        new Vector2(0.589828f, 0.710170f),
                        new Vector2(0.440605f, 0.554138f),
                        new Vector2(0.508617f, 0.612393f),
                        new Vector2(0.590217f, 0.669000f),
                        new Vector2(0.443478f, 0.510293f),
                        new Vector2(0.519022f, 0.557637f),
                        new Vector2(0.589518f, 0.630301f),
                        new Vector2(0.447593f, 0.458831f),
                        new Vector2(0.493711f, 0.543022f),
                        new Vector2(0.600155f, 0.583161f),
                        new Vector2(0.432997f, 0.430218f),
                        new Vector2(0.522283f, 0.485385f),
                        new Vector2(0.609783f, 0.542610f),
                        new Vector2(0.436957f, 0.402017f),
                        new Vector2(0.526630f, 0.446686f),
                        new Vector2(0.615761f, 0.505764f),
                        new Vector2(0.445109f, 0.370317f),
                        new Vector2(0.526087f, 0.429395f),
                        new Vector2(0.598370f, 0.485591f),
                        new Vector2(0.447283f, 0.329971f),
                        new Vector2(0.526630f, 0.399135f),
                        new Vector2(0.615217f, 0.452450f),
                        new Vector2(0.440761f, 0.305476f),
                        new Vector2(0.538587f, 0.360231f),
                        new Vector2(0.616304f, 0.417867f),
                        new Vector2(0.441304f, 0.273775f),
                        new Vector2(0.525543f, 0.332853f),
                        new Vector2(0.624457f, 0.374640f)
                };
                break;
            default:
                // Any other value falls back to fifteen slots in five rows of three, over a
                // shorter span of y from about 0.45 down to 0.30.
                typesResources = new int[]{3, 2, 1, 1, 3, 2, 2, 1, 3, 1, 3, 2, 3, 1, 2};
                vecPositions = new Vector2[]{
                        new Vector2(0.438897f, 0.452862f),
                        new Vector2(0.512266f, 0.509470f),
                        new Vector2(0.588587f, 0.554755f),
                        new Vector2(0.439914f, 0.414631f),
                        new Vector2(0.507926f, 0.467646f),
                        new Vector2(0.595553f, 0.521895f),
                        new Vector2(0.437352f, 0.381919f),
                        new Vector2(0.522974f, 0.426120f),
                        new Vector2(0.605328f, 0.480445f),
                        new Vector2(0.442159f, 0.336353f),
                        new Vector2(0.518711f, 0.390284f),
                        new Vector2(0.612112f, 0.434746f),
                        new Vector2(0.444953f, 0.299094f),
                        new Vector2(0.538587f, 0.355702f),
                        new Vector2(0.630435f, 0.416427f)
                };
                break;
        }
        // Hands both layouts to the parent together with the two name strings. The arrays have the
        // same length in each branch, 30 or 15.
        create("static_game", "board_res", vecPositions, typesResources);
    }

    @Override
    protected int[] getStorageCapacity() {
        return Const.WoodStorageCapacity;
    }
    @Override
    protected Const.ObjType getResourceType() {
        return Const.ObjType.Wood;
    }
}
