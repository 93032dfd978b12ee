/*
 * Ore-specific storage. The constructor picks one of two fixed layouts by
 * Customization.getDefaultRes() and passes it, named "ore_res", to the inherited create. The two
 * overrides give StorageObject its capacity table and the Ore resource type. Resolution values 1
 * and 2 take the 30-entry layout; every other value takes the 15-entry one.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import org.valrevo.app.Customization;

public class OreStorageObject extends StorageObject {

    public OreStorageObject(int objectID, World world, Vector2 position, Ground ground, String name, int masterId, StorageCallback callback, Map.GlobalSkill globalSkill) {
        super(objectID, Const.ObjType.OreStorage, world, position, ground, name, masterId, callback, globalSkill);

        int defaultRes = Customization.getDefaultRes();
        Vector2[] arrayPositions;
        int[] arrayPositionData;

        // Each branch fills two arrays of equal length, paired by index: entry i of
        // arrayPositionData (values 1 to 4) belongs with position i, and every coordinate lies
        // between 0.3 and 0.7. Keep the lengths matched when editing either array.
        if ( defaultRes == 1 || defaultRes == 2 ) {
            arrayPositionData = new int[]{1, 3, 2, 4, 2, 3, 1, 2, 4, 4, 3, 1, 4, 2, 3, 3, 1, 4, 2, 3, 4, 4, 3, 1, 4, 2, 1, 2, 1, 3};
            arrayPositions = new Vector2[]{
                    new Vector2(0.574834f, 0.539755f), new Vector2(0.46286f, 0.479358f),
                    new Vector2(0.475055f, 0.568043f), new Vector2(0.389135f, 0.522171f),
                    new Vector2(0.52051f, 0.474771f), new Vector2(0.575942f, 0.560398f),
                    new Vector2(0.620288f, 0.573394f), new Vector2(0.363082f, 0.494648f),
                    new Vector2(0.529933f, 0.623089f), new Vector2(0.411308f, 0.425841f),
                    new Vector2(0.615854f, 0.624618f), new Vector2(0.313193f, 0.477064f),
                    new Vector2(0.513304f, 0.54052f), new Vector2(0.355322f, 0.451835f),
                    new Vector2(0.681264f, 0.55581f), new Vector2(0.448448f, 0.41055f),
                    new Vector2(0.595898f, 0.481651f), new Vector2(0.430155f, 0.467125f),
                    new Vector2(0.394124f, 0.355505f), new Vector2(0.526053f, 0.428899f),
                    new Vector2(0.394678f, 0.438073f), new Vector2(0.462306f, 0.464067f),
                    new Vector2(0.555987f, 0.500765f), new Vector2(0.329823f, 0.368502f),
                    new Vector2(0.383592f, 0.407492f), new Vector2(0.508315f, 0.503823f),
                    new Vector2(0.65133f, 0.492355f), new Vector2(0.597007f, 0.514526f),
                    new Vector2(0.473947f, 0.408257f), new Vector2(0.575942f, 0.435015f)};
        } else {
            arrayPositionData = new int[]{4, 2, 1, 4, 1, 3, 3, 2, 4, 3, 2, 1, 1, 4, 3};
            arrayPositions = new Vector2[]{
                    new Vector2(0.46286f, 0.493884f), new Vector2(0.554324f, 0.568043f),
                    new Vector2(0.452328f, 0.568043f), new Vector2(0.391907f, 0.512232f),
                    new Vector2(0.476718f, 0.533384f), new Vector2(0.527162f, 0.603976f),
                    new Vector2(0.371582f, 0.495413f), new Vector2(0.603844f, 0.572121f),
                    new Vector2(0.448448f, 0.544852f), new Vector2(0.396711f, 0.429664f),
                    new Vector2(0.398004f, 0.50943f), new Vector2(0.574649f, 0.632772f),
                    new Vector2(0.332594f, 0.450306f), new Vector2(0.512749f, 0.522936f),
                    new Vector2(0.665743f, 0.603976f)};
        }

        create( null, "ore_res", arrayPositions, arrayPositionData);
    }

    @Override
    protected int[] getStorageCapacity() {
        // Capacity comes from the shared Const.OreStorageCapacity table, supplied through this
        // hook rather than as a constructor argument.
        return Const.OreStorageCapacity;
    }

    @Override
    protected Const.ObjType getResourceType() {
        // Only Ore is reported, matching the Ore value that OrePlaceObject yields when harvested.
        return Const.ObjType.Ore;
    }

}
