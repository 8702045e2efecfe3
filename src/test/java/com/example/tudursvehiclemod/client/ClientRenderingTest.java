/*
 * Client rendering tests. Each boots a game from a written addon folder, spawns vehicles or rounds
 * in the server world, and ticks once so that client copies exist. It then renders those copies
 * and inspects the submitted vertices, textures and light levels. boot() defines a gunboat with
 * three guns plus a jet and sets game; stop() shuts that game down after every test. fire() shoots
 * one gun and fetches a round, render() runs an entity's renderer into a fresh queue, and client()
 * maps a server entity to its client copy by id.
 */
package com.example.tudursvehiclemod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tudursvehiclemod.TestGame;
import com.example.tudursvehiclemod.client.render.DummyPilotSkins;
import com.example.tudursvehiclemod.client.render.SearchLightIllumination;
import com.example.tudursvehiclemod.client.render.VehicleRenderState;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.DummyPilotEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;
import com.example.tudursvehiclemod.registry.ModEntityTypes;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3730;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_897;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientRenderingTest {
    /**
     * Both colours are full-alpha ARGB; TRACER matches the #20FF40 tracer_color in the weapon
     * files.
     */
    private static final int TRACER = 0xFF20FF40;
    private static final int FLARE = 0xFFFFF0D0;
    private Launcher game;

    @AfterEach
    void stop() {
        game.stop();
    }

    /**
     * A gunboat facing +Z with a tracer gun (weapon 0), a flare gun (weapon 1) and a tracer gun of model rounds
     * (weapon 2), all at the muzzle (0, 66, 3). The gunboat, its rounds and the jet have models of their own.
     */
    private AbstractVehicleEntity boot() {
        Path dir = TestGame.newGameDir();
        // Two placeholders: the weapon name and its velocity. With gravity 0 and offset (0, 2, 3)
        // on a boat at y 64, every gun fires from (0, 66, 3).
        String gun = "{\"weapon_name\": \"%s\", \"weapon_type\": \"other\", \"seat_index\": -1, \"velocity\": %s, \"gravity\": 0,"
                + " \"offsets\": [{\"x\": 0, \"y\": 2, \"z\": 3}]}";
        TestGame.write(dir, "addons/test/assets/test/vehicles/gunboat.json", "{\"name\": \"Gunboat\","
                + " \"model\": \"test:models/gunboat.obj\", \"weapons\": [" + gun.formatted("tracer_gun", "2") + ", "
                + gun.formatted("flare_gun", "1") + ", " + gun.formatted("shell_gun", "2") + "]}");
        // The jet is scaled by 3, so its 2-long tip ends 6 ahead.
        TestGame.write(dir, "addons/test/assets/test/vehicles/jet.json", "{\"model\": \"test:models/jet.obj\", \"scale\": 3}");
        // One triangle whose last corner, the tip, is 2 ahead; the jet has a second one.
        String tip = "v -1 0 0\nv 1 0 0\nv 0 0 2\nf 1 2 3\n";
        TestGame.write(dir, "addons/test/assets/test/models/gunboat.obj", tip);
        TestGame.write(dir, "addons/test/assets/test/models/shell.obj", tip);
        // The extra vertex (0, 1, 0) gives the jet a second triangle, so it submits 8 vertices to
        // the gunboat's 4.
        TestGame.write(dir, "addons/test/assets/test/models/jet.obj", tip + "v 0 1 0\nf 1 2 4\n");
        TestGame.write(dir, "addons/test/assets/test/weapons/shell_gun.json", "{\"bullet_model\": \"test:models/shell.obj\","
                + " \"bullet_texture\": \"test:textures/shell.png\", \"bullet_scale\": 0.5, \"effects\": {\"tracer_ratio\": 1,"
                + " \"tracer_color\": \"#20FF40\"}}");
        TestGame.write(dir, "addons/test/assets/test/weapons/tracer_gun.json",
                "{\"effects\": {\"tracer_ratio\": 1, \"tracer_color\": \"#20FF40\", \"tracer_brightness\": 10}}");
        TestGame.write(dir, "addons/test/assets/test/weapons/flare_gun.json",
                "{\"effects\": {\"illumination_ticks\": 2, \"illumination_duration_ticks\": 40, \"illumination_radius\": 16}}");
        // The pilot skin test resolves the skin id test:ace to this path.
        TestGame.write(dir, "addons/test/assets/test/textures/entity/dummy_pilot/ace.png", "png");
        game = TestGame.start(dir);
        AbstractVehicleEntity boat = (AbstractVehicleEntity) ModEntityTypes.SHIP.method_5883(game.world(), class_3730.field_52444);
        boat.setVehicleDefinitionId(class_2960.method_60655("test", "gunboat"));
        boat.method_5814(0, 64, 0);
        game.world().method_8649(boat);
        return boat;
    }

    private VehicleProjectileEntity fire(AbstractVehicleEntity boat, int weapon) {
        assertTrue(boat.tryFireWeapon(weapon, null));
        // The box spans the space in front of the muzzle; the last of the rounds it finds is
        // returned.
        return game.world().method_8390(VehicleProjectileEntity.class, new class_238(-9, 0, -9, 9, 99, 99), e -> true).getLast();
    }

    /** Renders the entity through its registered renderer, the camera at the origin, as the world renderer would. */
    private class_11659 render(class_1297 entity, float tickProgress) {
        @SuppressWarnings("unchecked")
        class_897<class_1297, class_10017> renderer = game.renderer(entity);
        class_11659 queue = new class_11659();
        // A fresh matrix stack starts at identity, so vertex coordinates come out relative to the
        // entity; the tests add the entity's position where they need world coordinates.
        renderer.method_3936(renderer.method_62425(entity, tickProgress), new class_4587(), queue, new class_12075());
        return queue;
    }

    /** The entity's copy in the client's world, as the launcher's entity tracking made it. */
    @SuppressWarnings("unchecked")
    private <T extends class_1297> T client(T entity) {
        // The lookup is by entity id and fails if the copy is not yet tracked, which is why every
        // test ticks before calling this.
        return (T) game.clientWorld().method_8469(entity.method_5628());
    }

    @Test
    void roundsRenderTheirTracerOrFlare() {
        AbstractVehicleEntity boat = boot();
        VehicleProjectileEntity tracer = fire(boat, 0);
        game.tick();
        VehicleProjectileEntity copy = client(tracer);
        // Progress 0.5 renders the round halfway between its last two ticks.
        List<class_11659.Submission> glow = render(copy, 0.5F).submissions;
        // The streak and then the head, full bright, in the tracer colour at the round's end.
        assertEquals(2, glow.size());
        assertTrue(glow.get(1).vertices().stream().allMatch(v -> v.color() == TRACER && v.light() == 0x00F000F0));
        // The streak's far end trails back towards the muzzle (z 3) and stops there.
        double tail = copy.method_30950(0.5F).field_1350 + glow.getFirst().vertices().stream().mapToDouble(class_4588.Vertex::z).min().orElseThrow();
        assertEquals(3.0, tail, 0.1);

        VehicleProjectileEntity flare = fire(boat, 1);
        // Three ticks carry the flare past its illumination_ticks of 2, so its light is drawn.
        game.tick(3);
        List<class_11659.Submission> lit = render(client(flare), 1.0F).submissions;
        // One flare: a halo and a core, both facing the camera, the core in the flare colour.
        assertEquals(1, lit.size());
        assertEquals(16, lit.getFirst().vertices().size());
        assertEquals(FLARE, lit.getFirst().vertices().getLast().color());
    }

    /** The tip vertex (third of the first triangle) sits at the model's tip, turned and scaled, relative to the entity. */
    private static void assertTip(Vector3f tip, List<class_11659.Submission> drawn) {
        class_4588.Vertex vertex = drawn.getFirst().vertices().get(2);
        assertEquals(0, tip.distance(vertex.x(), vertex.y(), vertex.z()), 1.0E-4, tip + " vs " + vertex);
    }

    @Test
    void addonShipAndAircraftDrawTheirOwnModelsWhereAndAsTheyAreTurned() {
        AbstractVehicleEntity boat = boot();
        AbstractVehicleEntity jet = ModEntityTypes.AIRCRAFT.method_5883(game.world(), class_3730.field_52444);
        jet.setVehicleDefinitionId(class_2960.method_60655("test", "jet"));
        // Yaw -90 turns the jet towards +X, which the final check relies on.
        jet.method_5808(20, 70, 0, -90, 0);
        game.world().method_8649(jet);
        game.tick();
        for (AbstractVehicleEntity copy : List.of(client(boat), client(jet))) {
            VehicleRenderState state = (VehicleRenderState) game.renderer(copy).method_62425(copy, 1.0F);
            // The render state carries the copy's position unchanged.
            assertEquals(copy.method_73189(), new class_243(state.field_53325, state.field_53326, state.field_53327));
            List<class_11659.Submission> drawn = render(copy, 1.0F).submissions;
            // Each triangle goes as a quad, lit by the state's light.
            assertEquals(copy == client(jet) ? 8 : 4, drawn.getFirst().vertices().size());
            assertEquals(state.light, drawn.getFirst().vertices().getFirst().light());
            // The tip lies 2 ahead in the model, times the jet's scale of 3, giving 6.
            float length = copy == client(jet) ? 6 : 2;
            assertTip(copy.tudursvehiclemod$getBodyOrientation(1.0F).transform(new Vector3f(0, 0, length)), drawn);
        }
        // The jet faces east, so its tip is about 6 east of it.
        assertTrue(render(client(jet), 1.0F).submissions.getFirst().vertices().get(2).x() > 5.9F);
    }

    @Test
    void modelRoundDrawsItsTintedModelAlongItsFlightAndItsGlow() {
        AbstractVehicleEntity boat = boot();
        // The target (10, 76, 3) lies up and east of the muzzle (0, 66, 3).
        assertTrue(boat.tudursvehiclemod$tryFireWeaponAt(2, new class_243(10, 76, 3)));
        game.tick();
        VehicleModelProjectileEntity copy = client(game.world().method_8390(VehicleModelProjectileEntity.class,
                new class_238(-99, 0, -99, 99, 199, 99), e -> true).getFirst());
        List<class_11659.Submission> drawn = render(copy, 1.0F).submissions;
        // The model with the weapon's texture in the tracer's tint, then the glow's streak and head.
        assertEquals(3, drawn.size());
        assertEquals(class_2960.method_60655("test", "textures/shell.png"), drawn.getFirst().layer().texture());
        assertTrue(drawn.getFirst().vertices().stream().allMatch(v -> v.color() == TRACER));
        assertEquals(TRACER, drawn.getLast().vertices().getFirst().color());
        // The tip points up and east along the flight, at scale 0.5.
        class_243 flight = copy.method_18798().method_1029();
        // The shell's tip is 2 long and the scale is 0.5, giving 1, so the tip is the unit flight
        // direction.
        assertTip(new Vector3f((float) flight.field_1352, (float) flight.field_1351, (float) flight.field_1350), drawn);
    }

    @Test
    void flareLightsTheClientWorldUntilItIsGone() {
        AbstractVehicleEntity boat = boot();
        VehicleProjectileEntity flare = fire(boat, 1);
        game.tick(3);
        VehicleProjectileEntity copy = client(flare);
        // The point is 2 east of the flare and 2 below it; adding 20 in z puts it about 20.2 away,
        // beyond the radius of 16.
        class_243 near = copy.method_73189().method_1031(2, -2, 0);
        assertTrue(SearchLightIllumination.getFlareLightLevelAt(near) > 10);
        assertEquals(0, SearchLightIllumination.getFlareLightLevelAt(near.method_1031(0, 0, 20)));
        // The flare burns out on the server; its removal reaches the client.
        game.tick(45);
        assertTrue(flare.method_31481() && copy.method_31481());
        assertEquals(0, SearchLightIllumination.getFlareLightLevelAt(near));
    }

    @Test
    void tracersLightOnlyTheDynamicLightModeAndFadeByTheBlock() {
        AbstractVehicleEntity boat = boot();
        VehicleProjectileEntity round = fire(boat, 0);
        game.tick();
        VehicleProjectileEntity tracer = client(round);
        class_243 at = tracer.method_73189();
        // A tracer adds no flare light, only its own.
        assertEquals(0, SearchLightIllumination.getFlareLightLevelAt(at));
        // Brightness 10 at the round, one level less each block, nothing from 10 blocks on.
        assertEquals(10, SearchLightIllumination.getLightLevelAt(at));
        // Example: 10 minus 3 blocks gives 7.
        assertEquals(7, SearchLightIllumination.getLightLevelAt(at.method_1031(3, 0, 0)));
        assertEquals(0, SearchLightIllumination.getLightLevelAt(at.method_1031(0, 10, 0)));
        assertEquals(0, SearchLightIllumination.getEntityLightLevelAt(at));
        // The mode is shared client config, so it is set back to beam in finally to leave other
        // tests as they were.
        VehicleModClient.getConfig().searchLightMode = "dynamic_light";
        try {
            assertEquals(10, SearchLightIllumination.getEntityLightLevelAt(at));
        } finally {
            VehicleModClient.getConfig().searchLightMode = "beam";
        }
    }

    @Test
    void dummyPilotWearsItsSkinAndGunnersAndDeckTilesDrawNothing() {
        boot();
        DummyPilotEntity pilot = ModEntityTypes.DUMMY_PILOT.method_5883(game.world(), class_3730.field_52444);
        pilot.tudursvehiclemod$setSkinId("test:ace");
        game.world().method_8649(pilot);
        game.tick();
        class_2960 texture = render(client(pilot), 1.0F).submissions.getFirst().layer().texture();
        assertEquals(class_2960.method_60655("test", "textures/entity/dummy_pilot/ace.png"), texture);
        // The skin lookup by id yields the same texture the renderer submitted.
        assertEquals(DummyPilotSkins.tudursvehiclemod$getTexture("test:ace"), texture);
        // An unknown skin falls back to the mod's default pilot.
        pilot.tudursvehiclemod$setSkinId("test:nobody");
        game.tick();
        class_2960 fallback = render(client(pilot), 1.0F).submissions.getFirst().layer().texture();
        assertNotEquals(texture, fallback);
        assertEquals(DummyPilotSkins.tudursvehiclemod$getTexture(null), fallback);

        for (class_1299<?> type : List.of(ModEntityTypes.FIRE_SUPPORT_GUNNER, ModEntityTypes.CARRIER_RUNWAY_PLATFORM)) {
            // These entities are created straight in the client world and rendered without
            // spawning; an empty submission list means their renderers draw nothing.
            assertTrue(render(type.method_5883(game.clientWorld(), class_3730.field_52444), 1.0F).submissions.isEmpty());
        }
    }
}
