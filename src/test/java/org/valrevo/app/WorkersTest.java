package org.valrevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.valrevo.ai.TiledItemId;
import org.valrevo.ai.flat.FlatTiledGraph;
import org.valrevo.ai.flat.FlatTiledGraph.NodePos;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.game.Ground;
import org.valrevo.app.idlesurvival.game.Map;
import org.valrevo.app.idlesurvival.game.PathFinder;
import org.valrevo.app.idlesurvival.game.WorkerObject;

/** Workers and their paths, the resource sources, the storages and the resource HUD. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
	static Vector2 world(PathFinder pf, int x, int y) throws Exception {
		Method m = PathFinder.class.getDeclaredMethod("convertFromNodePos", NodePos.class);
		m.setAccessible(true);
		return (Vector2) m.invoke(pf, new NodePos(x, y));
	}

	@Test
	public void pathsGoAroundWallsAndThroughWorkersOnRetry() throws Exception {
		EconomyTest.start(CraftTest.base(30, 20));
		// The level's grid blocks every cell under a building's body, not just one.
		FlatTiledGraph level = (FlatTiledGraph) GameDriver.field(GameDriver.field(EconomyTest.map(), Map.class, "m_pathFinder"), PathFinder.class, "m_worldMap");
		int towerCells = 0;
		for (int x = 0; x < FlatTiledGraph.getSizeX(); x++)
			for (int y = 0; y < FlatTiledGraph.getSizeY(); y++)
				if (level.getNode(x, y).id.id == 4) towerCells++;
		assertTrue(towerCells > 1);
		// The level's ground with a wall of cells at x = 20 that has one gap, high above the straight way.
		PathFinder pf = new PathFinder();
		pf.setWorldSize((Ground) GameDriver.field(EconomyTest.map(), Map.class, "m_ground"), new ArrayList<>());
		FlatTiledGraph graph = (FlatTiledGraph) GameDriver.field(pf, PathFinder.class, "m_worldMap");
		ArrayList<NodePos> wall = new ArrayList<>();
		for (int y = 0; y < FlatTiledGraph.getSizeY(); y++)
			if (y != 10) wall.add(new NodePos(20, y));
		graph.setArrayWall(wall);
		graph.init(new HashMap<>());
		Vector2 start = world(pf, 10, 40), end = world(pf, 30, 40);

		// The way leads up to the gap.
		Vector2 steer = new Vector2(end);
		assertTrue(pf.findPath(start, steer, 1, 2));
		assertTrue(steer.y - start.y > steer.x - start.x && steer.x > start.x);
		// A worker standing in the gap: only the retry that walks through workers finds it.
		HashMap<TiledItemId, ArrayList<NodePos>> units = new HashMap<>();
		units.put(new TiledItemId(0, 7), new ArrayList<>(Collections.singletonList(new NodePos(20, 10))));
		graph.init(units);
		steer.set(end);
		assertTrue(pf.findPath(start, steer, 1, 2));
		assertTrue(steer.y > start.y);
		// A closed wall: no way, and the target stays the steering point.
		wall.add(new NodePos(20, 10));
		graph.init(new HashMap<>());
		steer.set(end);
		assertFalse(pf.findPath(start, steer, 1, 2));
		assertEquals(end, steer);
	}

	@Test
	public void workersFillTheStoragesUpToTheirCapacity() throws Exception {
		// A house besides the wood and gold storages; the wood storage lacks 2 of its 200 while a worker carries 4 wood.
		GameDriver d = EconomyTest.start(CraftTest.base(198, 0).replace("1!(.57,.8);0;0;0;1", "1!(.57,.8);0;12;4;1")
				+ "2!20;1|3!6;true|5!6;2=0#1=1#|");
		assertTrue(d.runUntil(() -> CraftTest.stock(ObjType.WoodStorage) == 200, 20));
		// Bushes feed the house and the gold place the gold storage; the HUD shows each count of its capacity.
		assertTrue(d.runUntil(() -> CraftTest.stock(ObjType.House) > 0 && CraftTest.stock(ObjType.GoldStorage) > 0, 60));
		d.frames(600);
		// The 2 wood the full storage could not take are gone.
		assertEquals(200, CraftTest.stock(ObjType.WoodStorage));
		for (Object w : SaveLoadTest.workers())
			assertTrue(GameDriver.field(w, WorkerObject.class, "m_resourceType") != ObjType.Wood || (int) GameDriver.field(w, WorkerObject.class, "m_resourceCount") == 0);
		assertEquals(200, d.menu().getResourceWood().getRes());
		assertEquals(200, d.menu().getResourceWood().getResMax());
		assertEquals(CraftTest.stock(ObjType.GoldStorage), d.menu().getResourceGold().getRes());
		assertEquals(320, d.menu().getResourceGold().getResMax());
		assertEquals(CraftTest.stock(ObjType.House), d.menu().getResourceFood().getRes());
		assertTrue(d.menu().getElement(IdElement.EViewFood).isVisible() && !d.menu().getElement(IdElement.EViewOre).isVisible());
	}
}
