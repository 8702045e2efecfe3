/*
 * Boots a game with far vehicle sync on at the server and far rendering on at the client, spawns
 * addon boats around the player, and checks what the client's FarVehicleProxies hold after
 * ticking. boot writes both configs and a one-weapon boat addon. It must run before boat or
 * onlyProxy, because both read the game field that boot sets. stop ends that game after each test.
 * The first test follows one boat out past tracking range, through a shot and back in; the second
 * checks which boats are chosen at all.
 */
package com.example.tudursvehiclemod.sync;

import static org.junit.jupiter.api.Assertions.*;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.client.VehicleModClient;
import com.example.tudursvehiclemod.client.farvehicle.FarVehicleProxies;
import com.example.tudursvehiclemod.client.render.VehicleProjectileRenderState;
import com.example.tudursvehiclemod.client.render.VehicleRenderState;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import launcher.Launcher;
import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A client asking for far vehicles gets snapshots of vehicles and rounds beyond tracking range as proxies. */
class FarVehicleSyncTest {
    /**
     * Set by boot and stopped after each test, so each test method calls boot before anything
     * else.
     */
    Launcher game;

    @AfterEach
    void stop() {
        game.stop();
    }

    void boot() {
        Path dir = TestGame.newGameDir();
        // Far sync is a server setting and far rendering a client one, and both are switched on
        // here. The 1024 render distance keeps the boats at 600 blocks inside the limit and the
        // one at 1100 outside it.
        TestGame.write(dir, "config/tudursvehiclemod-server.json", "{\"farVehicleSyncEnabled\": true}");
        TestGame.write(dir, "config/tudursvehiclemod.json", "{\"renderFarVehicles\": true, \"farVehicleRenderDistance\": 1024}");
        String a = "addons/t/assets/t/";
        // Weapon 0 has seat_index -1 and one muzzle offset 2 blocks up. The first test fires it
        // with no rider aboard, at velocity 1 and gravity 0, so the round flies straight.
        TestGame.write(dir, a + "vehicles/boat.json", "{\"model\": \"t:none.obj\", \"weapons\": [{\"weapon_name\": \"gun\","
                + " \"weapon_type\": \"cannon\", \"seat_index\": -1, \"velocity\": 1, \"gravity\": 0, \"offsets\": [{\"x\":0,\"y\":2,\"z\":0}]}]}");
        // This bullet_model is what the proxy round later reports through getBulletModel.
        TestGame.write(dir, a + "weapons/gun.json", "{\"bullet_model\": \"t:models/shell.obj\"}");
        game = TestGame.start(dir);
        // The client config is read once a JVM; a method before may have switched it off.
        VehicleModClient.getConfig().renderFarVehicles = true;
    }

    AbstractVehicleEntity boat(double x, double z, float yaw) {
        // Built as the ship entity type, given the addon boat definition and placed before it is
        // added to the server world.
        AbstractVehicleEntity boat = ModEntityTypes.SHIP.method_5883(game.world(), class_3730.field_52444);
        boat.setVehicleDefinitionId(class_2960.method_60655("t", "boat"));
        boat.method_5808(x, 0, z, yaw, 0);
        game.world().method_8649(boat);
        return boat;
    }

    AbstractVehicleEntity onlyProxy() {
        // Copied so the assertion message lists the proxies as they were; every caller expects
        // exactly one.
        List<AbstractVehicleEntity> proxies = List.copyOf(FarVehicleProxies.visible(game.clientWorld()));
        assertEquals(1, proxies.size(), "proxies " + proxies);
        return proxies.getFirst();
    }

    @Test
    void farVehicleAndRoundShowAsProxies() {
        boot();
        // A stone strip from x 590 to 719 and z -2 to 2, one block below the boat's y 0, gives
        // ground under the whole route and the later 20-block jump.
        for (int x = 590; x < 720; x++) for (int z = -2; z <= 2; z++) {
            game.world().method_8652(new class_2338(x, -1, z), class_2246.field_10340.method_9564(), 3);
        }
        // 600 blocks east of the player, driving further east.
        AbstractVehicleEntity boat = boat(600, 0, -90);
        // Driving toward x 710 keeps the boat moving, so the proxy has a motion to carry on with.
        boat.tudursvehiclemod$setGroundRoute(List.of(new class_243(710, 0, 0)));
        game.tick(10);
        AbstractVehicleEntity proxy = onlyProxy();
        assertEquals(boat.getVehicleDefinitionId(), proxy.getVehicleDefinitionId());
        // The far renderer's path (method_72914 through the render dispatcher) gives the proxy a vehicle render state.
        assertInstanceOf(VehicleRenderState.class, game.client().method_1561().renderState(proxy, 1.0F));
        // Within half a block of the server boat, so the proxy's position comes from a snapshot of
        // the real one.
        assertTrue(proxy.method_73189().method_1022(boat.method_73189()) < 0.5, proxy + " vs " + boat);
        assertEquals(-90F, proxy.method_36454(), 0.5F);
        // Recorded before five more ticks so the check below can see the proxy advance by more
        // than 0.3 blocks.
        double x = proxy.method_23317();
        game.tick(5);
        // Between snapshots the proxy runs on with the reported motion.
        assertTrue(proxy.method_23317() > x + 0.3 && proxy.method_73189().method_1022(boat.method_73189()) < 0.5, proxy + " vs " + boat);

        // A 20-block jump with no motion behind it; after ten ticks only a fresh snapshot can put
        // the proxy back within half a block.
        boat.method_5814(boat.method_23317() + 20, 0, 0);
        game.tick(10);
        assertTrue(onlyProxy().method_73189().method_1022(boat.method_73189()) < 0.5, onlyProxy() + " vs " + boat);

        // Aims at a point 200 blocks out along +Z at height 2, so the round leaves the muzzle and
        // stays far beyond tracking range for the next four ticks.
        assertTrue(boat.tudursvehiclemod$tryFireWeaponAt(0, new class_243(boat.method_23317(), 2, 200)));
        game.tick(4);
        // Rounds come through their own proxy list, separate from the vehicles.
        List<VehicleModelProjectileEntity> rounds = List.copyOf(FarVehicleProxies.visibleProjectiles(game.clientWorld()));
        assertEquals(1, rounds.size());
        assertEquals(class_2960.method_60655("t", "models/shell.obj"), rounds.getFirst().getBulletModel());
        assertInstanceOf(VehicleProjectileRenderState.class, game.client().method_1561().renderState(rounds.getFirst(), 1.0F));

        // Back within tracking range, the client's own copy of the boat takes the proxy's place, as the same vehicle.
        boat.tudursvehiclemod$setGroundRoute(List.of());
        // x 100 is inside tracking range of the player near the origin, while 600 was outside it;
        // two ticks are enough for the handover.
        boat.method_5814(100, 0, 0);
        game.tick(2);
        // Looked up by the server entity's id, so the tracked copy carries the same id as the boat
        // the proxy showed.
        AbstractVehicleEntity copy = (AbstractVehicleEntity) game.clientWorld().method_8469(boat.method_5628());
        assertEquals(boat.getVehicleDefinitionId(), copy.getVehicleDefinitionId());
        assertTrue(FarVehicleProxies.visible(game.clientWorld()).isEmpty());

        // Discarding the server boat must also clear the client's copy within ten ticks.
        boat.method_31472();
        game.tick(10);
        assertNull(game.clientWorld().method_8469(boat.method_5628()));
    }

    @Test
    void onlyVehiclesBeyondTrackingAndWithinTheDistanceAreSent() {
        boot();
        // At x 50 the boat is within tracking range, so the client tracks it itself and needs no
        // proxy.
        boat(50, 0, 0);
        // At 1100 blocks this boat lies beyond the 1024 far-render distance.
        boat(0, 1100, 0);
        // Also 600 blocks out, but with method_5648(true) set it is not expected among the
        // proxies.
        boat(0, -600, 0).method_5648(true);
        // Only this boat is expected, so the id set must hold its id and nothing else.
        AbstractVehicleEntity far = boat(-600, 0, 0);
        game.tick(10);
        assertEquals(Set.of(far.method_5628()), FarVehicleProxies.visibleById(game.clientWorld()).keySet());
        // Turning far rendering off asks for nothing and drops the proxies.
        VehicleModClient.getConfig().renderFarVehicles = false;
        game.tick(20);
        assertTrue(FarVehicleProxies.visible(game.clientWorld()).isEmpty());
    }
}
