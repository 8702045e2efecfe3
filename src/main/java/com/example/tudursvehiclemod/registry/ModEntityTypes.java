/*
 * Registers every entity type the mod spawns and keeps each one in a static field. Vehicles and
 * projectiles go through helper builders that fix their default box, tracking range and update
 * interval. The pilot, runway platform and gunner set their own sizes and keep the builder's
 * default interval. All types share one spawn group. The three types that take attributes get
 * their default attribute sets registered right after, and this has to happen before any of those
 * entities is created.
 */
package com.example.tudursvehiclemod.registry;

import com.example.tudursvehiclemod.VehicleMod;
import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.example.tudursvehiclemod.entity.AircraftEntity;
import com.example.tudursvehiclemod.entity.CarrierRunwayPlatformEntity;
import com.example.tudursvehiclemod.entity.DummyPilotEntity;
import com.example.tudursvehiclemod.entity.FireSupportGunnerEntity;
import com.example.tudursvehiclemod.entity.HelicopterEntity;
import com.example.tudursvehiclemod.entity.ShipEntity;
import com.example.tudursvehiclemod.entity.StaticEmplacementEntity;
import com.example.tudursvehiclemod.entity.SubmarineEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleModelProjectileEntity;
import com.example.tudursvehiclemod.entity.projectile.VehicleProjectileEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Entity types; set by register(). Vehicles size themselves from their definitions. */
public final class ModEntityTypes {
    public static class_1299<ShipEntity> SHIP;
    public static class_1299<AircraftEntity> AIRCRAFT;
    public static class_1299<HelicopterEntity> HELICOPTER;
    public static class_1299<SubmarineEntity> SUBMARINE;
    public static class_1299<StaticEmplacementEntity> STATIC_EMPLACEMENT;
    /**
     * Both projectile kinds get identical builder settings and differ only in their entity class.
     */
    public static class_1299<VehicleProjectileEntity> VEHICLE_PROJECTILE;
    public static class_1299<VehicleModelProjectileEntity> VEHICLE_MODEL_PROJECTILE;
    public static class_1299<DummyPilotEntity> DUMMY_PILOT;
    public static class_1299<CarrierRunwayPlatformEntity> CARRIER_RUNWAY_PLATFORM;
    public static class_1299<FireSupportGunnerEntity> FIRE_SUPPORT_GUNNER;

    private ModEntityTypes() {
    }

    public static void register() {
        // Vehicles are tracked 10 chunks out (FarVehicleSync takes over beyond that) and updated
        // every tick, since players ride and shoot from them.
        SHIP = register("ship", vehicle(class_1299.class_1300.<ShipEntity>method_5903(ShipEntity::new, class_1311.field_17715)));
        AIRCRAFT = register("aircraft", vehicle(class_1299.class_1300.<AircraftEntity>method_5903(AircraftEntity::new, class_1311.field_17715)));
        HELICOPTER = register("helicopter", vehicle(class_1299.class_1300.<HelicopterEntity>method_5903(HelicopterEntity::new, class_1311.field_17715)));
        SUBMARINE = register("submarine", vehicle(class_1299.class_1300.<SubmarineEntity>method_5903(SubmarineEntity::new, class_1311.field_17715)));
        // Static emplacements are built with the same vehicle helper, so they get the same default
        // box, tracking and update settings as the moving vehicles.
        STATIC_EMPLACEMENT = register("static_emplacement", vehicle(class_1299.class_1300.<StaticEmplacementEntity>method_5903(StaticEmplacementEntity::new, class_1311.field_17715)));
        VEHICLE_PROJECTILE = register("vehicle_projectile", projectile(class_1299.class_1300.<VehicleProjectileEntity>method_5903(VehicleProjectileEntity::new, class_1311.field_17715)));
        VEHICLE_MODEL_PROJECTILE = register("vehicle_model_projectile", projectile(class_1299.class_1300.<VehicleModelProjectileEntity>method_5903(VehicleModelProjectileEntity::new, class_1311.field_17715)));
        // A 0.6 by 1.8 box with 10-chunk tracking. No update interval is set, so the builder's
        // default applies.
        DUMMY_PILOT = register("dummy_pilot", class_1299.class_1300.<DummyPilotEntity>method_5903(DummyPilotEntity::new, class_1311.field_17715)
                .method_17687(0.6F, 1.8F).method_27299(10));
        // A flat 1.0 by 0.5 box with the same tracking range as the vehicles.
        CARRIER_RUNWAY_PLATFORM = register("carrier_runway_platform", class_1299.class_1300.<CarrierRunwayPlatformEntity>method_5903(CarrierRunwayPlatformEntity::new, class_1311.field_17715)
                .method_17687(1.0F, 0.5F).method_27299(10));
        FIRE_SUPPORT_GUNNER = register("fire_support_gunner", class_1299.class_1300.<FireSupportGunnerEntity>method_5903(FireSupportGunnerEntity::new, class_1311.field_17715)
                .method_17687(0.6F, 1.8F).method_27299(10));

        // Attributes are keyed by entity type, so they can only be registered once the fields
        // above are set.
        FabricDefaultAttributeRegistry.register(DUMMY_PILOT, DummyPilotEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(CARRIER_RUNWAY_PLATFORM, CarrierRunwayPlatformEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(FIRE_SUPPORT_GUNNER, FireSupportGunnerEntity.createAttributes());
    }

    /**
     * The 2.0 by 1.0 box is only the type's default size. Every vehicle gets a tracking range of
     * 10 and an update interval of 1 tick.
     */
    private static <T extends AbstractVehicleEntity> class_1299.class_1300<T> vehicle(class_1299.class_1300<T> builder) {
        return builder.method_17687(2.0F, 1.0F).method_27299(10).method_27300(1);
    }

    // Rounds are small and fast: short tracking range (far ones are synced by FarVehicleSync),
    // updated every tick.
    private static <T extends VehicleProjectileEntity> class_1299.class_1300<T> projectile(class_1299.class_1300<T> builder) {
        // A quarter-block cube with a tracking range of 4, well short of the vehicles' 10, and an
        // update every tick.
        return builder.method_17687(0.25F, 0.25F).method_27299(4).method_27300(1);
    }

    /**
     * Builds the type with a registry key and registers it under the same id, both derived from
     * name, so the key inside the type always matches its registry entry.
     */
    private static <T extends class_1297> class_1299<T> register(String name, class_1299.class_1300<T> builder) {
        class_2960 id = class_2960.method_60655(VehicleMod.MOD_ID, name);
        return class_2378.method_10230(class_7923.field_41177, id, builder.method_5905(class_5321.method_29179(class_7924.field_41266, id)));
    }
}
