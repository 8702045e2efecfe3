// Stand-in for Fabric Loader: the launcher playing the host: loads the mods, runs one server world and a loopback client.
package launcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3730;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_897;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    private static final String PLAYER_NAME = "Player";
    private static volatile Launcher current;
    // Entrypoints run once per JVM, as the loader does; later starts reuse the registrations.
    private static boolean modsInitialized;

    private final MinecraftServer server;
    private final class_3222 player;
    private final class_310 client;
    private final class_638 clientWorld;
    private final class_746 clientPlayer;
    private final class_634 clientHandler;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final Queue<Packet> toClient = new ConcurrentLinkedQueue<>();
    private final Queue<Packet> toServer = new ConcurrentLinkedQueue<>();
    // Server entity id -> its copy in the client world, while the player tracks it.
    private final Map<Integer, class_1297> tracked = new LinkedHashMap<>();
    private class_1703 shownHandler;
    private class_437 shownScreen;
    private boolean connected;

    // A payload on the wire: its id, the buffer its codec wrote and, for S2C, the receiving player.
    private record Packet(class_8710.class_9154<?> id, class_9129 buf, class_3222 player) {
    }

    private Launcher(Path gameDir) {
        server = new MinecraftServer(gameDir);
        client = class_310.method_1551();
        clientWorld = new class_638();
        player = new class_3222(server, server.method_30002(), PLAYER_NAME);
        player.field_13987 = new class_3244(server, player);
        // The client's player has the server player's id and UUID, as the join packet gives them.
        clientPlayer = new class_746(clientWorld, PLAYER_NAME);
        clientPlayer.method_5838(player.method_5628());
        clientPlayer.method_5826(player.method_5667());
        clientWorld.addEntity(clientPlayer);
        client.setWorld(clientWorld);
        client.field_1724 = clientPlayer;
        clientHandler = new class_634(client);
        class_1657.MESSAGES = (text, overlay) -> print((overlay ? "[action bar] " : "[chat] ") + text.getString());
    }

    public static Launcher start(Path gameDir) {
        FabricLoader.getInstance().setGameDir(gameDir);
        initMods();
        Launcher launcher = new Launcher(gameDir);
        current = launcher;
        // The client treats this server as a remote one, so commands register as on a dedicated server.
        CommandRegistrationCallback.EVENT.invoker().register(launcher.dispatcher, new class_7157() {
        }, class_2170.class_5364.field_25420);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(launcher.server);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(launcher.server);
        launcher.connect();
        return launcher;
    }

    // Stand-in-own: the running launcher.
    public static Launcher current() {
        Launcher launcher = current;
        if (launcher == null) throw new IllegalStateException("The launcher is not running");
        return launcher;
    }

    private static synchronized void initMods() {
        if (modsInitialized) return;
        modsInitialized = true;
        List<String> mains = new ArrayList<>();
        List<String> clients = new ArrayList<>();
        try {
            Enumeration<URL> files = Launcher.class.getClassLoader().getResources("fabric.mod.json");
            for (URL url : Collections.list(files)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null) continue;
                    readEntrypoints(entrypoints, "main", mains);
                    readEntrypoints(entrypoints, "client", clients);
                }
            }
            for (String name : mains) ((ModInitializer) instantiate(name)).onInitialize();
            for (String name : clients) ((ClientModInitializer) instantiate(name)).onInitializeClient();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }

    private static void readEntrypoints(JsonObject entrypoints, String key, List<String> into) {
        if (!entrypoints.has(key)) return;
        // An entry is either a class name or an object with a "value".
        for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
            // The entry's adapter key is ignored, and the value must name a class with a
            // no-argument constructor, while Fabric Loader's default adapter also accepts
            // Class::field and Class::method references.
            into.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
        }
    }

    private static Object instantiate(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void connect() {
        server.method_3760().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> sendToClient(player, payload), server);
        client.setNetworkHandler(clientHandler);
        // A menu button click reaches the server's open handler with that sync id, as the click packet would.
        class_636.BUTTON_CLICKS = (syncId, buttonId) -> server.execute(() -> {
            class_1703 open = player.field_7512;
            if (open.field_7763 == syncId && !player.method_7325() && open.method_7597(player) && open.method_7604(player, buttonId)) {
                open.method_7623();
            }
        });
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(clientHandler, this::sendToServer, client);
        connected = true;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3218 world() {
        return server.method_30002();
    }

    public class_3222 player() {
        return player;
    }

    public class_310 client() {
        return client;
    }

    public class_638 clientWorld() {
        return clientWorld;
    }

    public class_746 clientPlayer() {
        return clientPlayer;
    }

    public List<String> output() {
        return Collections.unmodifiableList(output);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    public void tick() {
        server.runTasks();
        server.tickWorlds();
        trackEntities();
        for (class_3218 world : server.method_3738()) ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        syncScreen();
        syncMenu();
        deliver();
        client.runTasks();
        clientWorld.tickEntities();
        client.tickScreen();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        deliver();
    }

    // "/..." runs a command as the player, anything else is the player's chat.
    public void input(String line) {
        // Chat is only printed here, while in the game it goes to the server, which broadcasts it
        // to the players.
        if (!line.startsWith("/")) {
            print("[chat] <" + PLAYER_NAME + "> " + line);
            return;
        }
        class_2168 source = new class_2168(server, player.method_51469(), player, player.method_19538(),
                text -> print("[chat] " + text.getString()));
        try {
            dispatcher.execute(line.substring(1), source);
        } catch (CommandSyntaxException e) {
            print("[chat] " + e.getMessage());
        } catch (RuntimeException e) {
            print("[chat] An unexpected error occurred trying to execute that command: " + e);
        }
    }

    public void stop() {
        if (connected) {
            connected = false;
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(clientHandler, client);
            client.setNetworkHandler(null);
            // The client keeps running its queue after a disconnect, so that work is done before any next join.
            client.runTasks();
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        }
        if (current == this) current = null;
    }

    private void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    // Stand-in-own: queues a payload for the client, written by its S2C codec into a fresh buffer.
    public void sendToClient(class_3222 to, class_8710 payload) {
        toClient.add(new Packet(payload.method_56479(), encode(PayloadTypeRegistry.playS2C(), payload), to));
    }

    // Stand-in-own: queues a payload for the server, written by its C2S codec into a fresh buffer.
    public void sendToServer(class_8710 payload) {
        toServer.add(new Packet(payload.method_56479(), encode(PayloadTypeRegistry.playC2S(), payload), player));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_9129 encode(PayloadTypeRegistry registry, class_8710 payload) {
        class_9139 codec = registry.codec(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("Payload " + payload.method_56479() + " has no codec for this direction");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return buf;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver() {
        for (Packet packet; (packet = toServer.poll()) != null; ) {
            ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.receiver((class_8710.class_9154) packet.id());
            if (handler == null) continue;
            class_8710 payload = (class_8710) ((class_9139) PayloadTypeRegistry.playC2S().codec((class_8710.class_9154) packet.id())).decode(packet.buf());
            class_3222 from = packet.player();
            handler.receive(payload, new ServerPlayNetworking.Context() {
                public MinecraftServer server() {
                    return server;
                }

                public class_3222 player() {
                    return from;
                }
            });
        }
        for (Packet packet; (packet = toClient.poll()) != null; ) {
            ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.receiver((class_8710.class_9154) packet.id());
            if (handler == null) continue;
            class_8710 payload = (class_8710) ((class_9139) PayloadTypeRegistry.playS2C().codec((class_8710.class_9154) packet.id())).decode(packet.buf());
            handler.receive(payload, new ClientPlayNetworking.Context() {
                public class_310 client() {
                    return client;
                }

                public class_746 player() {
                    return clientPlayer;
                }
            });
        }
    }

    /**
     * The host's entity tracking for the player: each server entity within its type's tracking range gets a copy in the
     * client world, which then takes only what the game sends: position, rotation, velocity, changed tracked data and
     * passengers. A copy goes when its entity is removed or leaves the range.
     */
    private void trackEntities() {
        class_3218 world = player.method_51469();
        int viewDistance = server.method_3760().method_14568();
        Map<Integer, class_1297> inRange = new LinkedHashMap<>();
        for (class_1297 entity : world.entities()) {
            if (entity == player || entity.method_31481()) continue;
            double range = Math.min(entity.method_5864().method_18387(), viewDistance) * 16.0;
            double dx = entity.method_23317() - player.method_23317();
            double dz = entity.method_23321() - player.method_23321();
            if (dx * dx + dz * dz <= range * range) inRange.put(entity.method_5628(), entity);
        }
        for (Map.Entry<Integer, class_1297> copy : List.copyOf(tracked.entrySet())) {
            if (!inRange.containsKey(copy.getKey())) {
                tracked.remove(copy.getKey());
                copy.getValue().method_31472();
            }
        }
        for (class_1297 entity : inRange.values()) {
            class_1297 copy = tracked.get(entity.method_5628());
            if (copy == null || copy.method_31481()) {
                copy = entity.method_5864().method_5883(clientWorld, class_3730.field_52444);
                if (copy == null) continue;
                copy.method_5838(entity.method_5628());
                copy.method_5826(entity.method_5667());
                copy.method_5808(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(), entity.method_36455());
                copy.method_18799(entity.method_18798());
                tracked.put(entity.method_5628(), copy);
                clientWorld.addEntity(copy);
                // The spawn carries the values that differ from their defaults; later updates carry what changed.
                entity.method_5841().dirtyValues();
                copy.method_5841().receive(entity.method_5841().changedValues());
                continue;
            }
            copy.method_5814(entity.method_23317(), entity.method_23318(), entity.method_23321());
            copy.method_36456(entity.method_36454());
            copy.method_36457(entity.method_36455());
            copy.method_18799(entity.method_18798());
            copy.method_5841().receive(entity.method_5841().dirtyValues());
        }
        for (class_1297 entity : inRange.values()) {
            class_1297 copy = tracked.get(entity.method_5628());
            if (copy == null) continue;
            List<class_1297> riders = new ArrayList<>();
            for (class_1297 passenger : entity.method_5685()) {
                class_1297 rider = passenger == player ? clientPlayer : tracked.get(passenger.method_5628());
                if (rider != null) riders.add(rider);
            }
            if (riders.equals(copy.method_5685())) continue;
            copy.method_5772();
            for (class_1297 rider : riders) rider.method_5873(copy, true, false);
        }
    }

    // Mirrors the server player's open screen handler on the client: same type and sync id, with its registered screen.
    private void syncScreen() {
        // A screen closed on the client closes its handler on the server, as the close packet would.
        if (shownScreen != null && client.field_1755 != shownScreen) {
            if (player.field_7512 == shownHandler) player.method_7346();
            clientPlayer.field_7512 = clientPlayer.field_7498;
            shownScreen = null;
            shownHandler = null;
        }
        class_1703 open = player.field_7512;
        if (open == shownHandler || (open == player.field_7498 && shownHandler == null)) return;
        if (shownScreen != null) client.method_1507(null);
        clientPlayer.field_7512 = clientPlayer.field_7498;
        shownScreen = null;
        shownHandler = open == player.field_7498 ? null : open;
        if (shownHandler == null) return;
        class_3929.method_17541(open.method_17358(), client, open.field_7763, player.screenTitle);
        shownScreen = client.field_1755;
    }

    // The open menu's slots and properties reach the client's copy each tick, as the content packets would.
    private void syncMenu() {
        if (shownHandler != null && clientPlayer.field_7512.field_7763 == shownHandler.field_7763) {
            shownHandler.method_7623();
            shownHandler.syncTo(clientPlayer.field_7512);
        }
    }

    // Stand-in-own: the entity's renderer from the client's render dispatcher; as on the real client, drawing an entity
    // whose type has no renderer is an error.
    @SuppressWarnings("rawtypes")
    public class_897 renderer(class_1297 entity) {
        class_897 renderer = client.method_1561().method_3953(entity);
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.method_5864());
        return renderer;
    }

    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : System.getProperty("launcher.gameDir", "run"));
        Launcher launcher = start(gameDir);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // A closed console leaves the game running until it is stopped.
            }
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            // One queued line per tick, so piped lines each see the ticks before them.
            String line = lines.poll();
            if (line != null && line.trim().equals("stop")) break;
            if (line != null && !line.isBlank()) launcher.input(line.strip());
            launcher.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        launcher.stop();
    }
}
