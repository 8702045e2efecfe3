package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.entity.AbstractVehicleEntity;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds out by how much the landing gear of a vehicle reach below its body,
 * measured in the OBJ model with the gear parts posed at toggle state 0.
 *
 * <p>A value pinned in the vehicle file wins over the measured one. The result
 * is recorded in a text file next to the generated files of the addon that holds
 * the model, and it is only worked out again when the model id or the set of
 * gear parts changes.
 */
public final class BellyLandingOffsets {

    private static final Logger LOGGER = LoggerFactory.getLogger("VehicleMod/BellyLandingOffsets");

    /** Format version of the record file; records with another version are ignored. */
    private static final int FILE_FORMAT_VERSION = 1;

    private BellyLandingOffsets() {}

    /** Manual pins from the vehicle files. */
    private static volatile Map<class_2960, Float> explicit = Map.of();

    /** Already worked out or read-in values. */
    private static final Map<class_2960, Float> RESOLVED = new ConcurrentHashMap<>();

    /**
     * How far the landing gear of the vehicle reach below its body, in blocks -
     * 0.0 when it has no gear or the id is {@code null}.
     */
    public static float of(class_2960 vehicleId) {
        if (vehicleId == null) return 0f;
        // Caches every result, including 0, so resolve runs at most once per id until setExplicit
        // or clearResolved empties the map.
        return RESOLVED.computeIfAbsent(vehicleId, BellyLandingOffsets::resolve);
    }

    /**
     * Takes over the manual pins of a loading cycle and clears the whole result
     * cache at the same time.
     */
    public static void setExplicit(Map<class_2960, Float> values) {
        // The caller's map is copied, so later changes to it are not seen; pins are swapped in
        // before the cache is cleared, so a lookup after the clear always sees the new pins.
        explicit = Map.copyOf(values);
        RESOLVED.clear();
    }

    /** Forgets all worked out values. */
    public static void clearResolved() {
        RESOLVED.clear();
    }

    /** Works out the offset of the given vehicle immediately, so that later lookups find it cached. */
    public static void pregenerate(class_2960 vehicleId) {
        of(vehicleId);
    }

    /**
     * Finds out whether the vehicle file explicitly pins an offset.
     * Only finite, nonnegative numbers count.
     */
    static void read(class_2960 vehicleId, JsonElement json, Map<class_2960, Float> values) {
        // Removed first, so a file that no longer holds a valid pin also drops the pin it gave
        // earlier.
        values.remove(vehicleId);
        if (!json.isJsonObject()) return;
        JsonElement value = json.getAsJsonObject().get("belly_landing_offset");
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) return;

        float offset = value.getAsFloat();
        // NaN, infinities and negative numbers are dropped; 0 is kept and pins "no offset", which
        // skips measuring.
        if (Float.isFinite(offset) && offset >= 0f) {
            values.put(vehicleId, offset);
        }
    }

    static Map<class_2960, Float> newMap() {
        return new HashMap<class_2960, Float>();
    }

    /** Decided value plus the input conditions (record format version 1). */
    private record Recorded(String source, String model, String gear, float offset) {}

    private static float resolve(class_2960 vehicleId) {
        VehicleDefinition def = VehicleRegistry.get(vehicleId).orElse(null);
        Float fromFile = explicit.get(vehicleId);
        // An unknown vehicle is decided by its pin alone, and no record is written.
        if (def == null) return fromFile != null ? fromFile : 0f;

        // Which gear the vehicle has - toggle parts with either landing gear trigger.
        List<TogglePart> gearParts = new ArrayList<TogglePart>();
        // The TreeSet sorts and drops duplicate names, so parts read as "b", "a", "a" give the
        // gear string "a,b".
        Set<String> gearNames = new TreeSet<String>();
        for (TogglePart part : def.toggleParts()) {
            if ("landing_gear".equals(part.trigger())
                    || "landing_gear_reversed".equals(part.trigger())) {
                gearParts.add(part);
                gearNames.add(part.part());
            }
        }

        String model = def.model().toString();
        // The gear parts are saved alphabetically, so that it does not matter in which order the file was read in.
        String gear = String.join(",", gearNames);

        Path recordFile = recordPath(vehicleId, def.model());

        // JSON value goes straight into the generated file - no mesh needs to be opened.
        if (fromFile != null) {
            // Recorded with source "json", which is never reused below, so once the pin is removed
            // the mesh is measured again.
            write(recordFile, new Recorded("json", model, gear, fromFile));
            return fromFile;
        }

        // A kept record for the same model and gear saves reading the mesh.
        Recorded recorded = recordFile != null && Files.isRegularFile(recordFile)
                ? readRecord(recordFile) : null;
        // A record is reused only when both the model id and the gear string match; any change to
        // either forces a new measurement.
        if (recorded != null && !"json".equals(recorded.source())
                && recorded.model().equals(model) && recorded.gear().equals(gear)) {
            return recorded.offset();
        }

        float computed = 0f;
        // Still written below as source "none" with offset 0.
        if (gearParts.isEmpty()) {
            // No landing gear - decided quickly, nothing needs to be read.
        } else {
            Path modelFile = ServerAssetFiles.find(def.model());
            if (modelFile == null) {
                LOGGER.warn("Could not find the model {} of {} - no belly landing offset worked out",
                        def.model(), vehicleId);
                // Nothing was measured, so nothing is recorded and the next load looks again.
                return 0f;
            } else {
                computed = compute(modelFile, def, gearParts, vehicleId);
                // A model that could not be read is not recorded either.
                if (Float.isNaN(computed)) return 0f;
            }
        }

        write(recordFile, new Recorded(gearParts.isEmpty() ? "none" : "parts", model, gear, computed));
        return computed;
    }

    /**
     * Reads the vertices and faces of the OBJ model and works out by how much the
     * landing gear reach below the lowest body vertex. Faces of animated parts
     * are not counted unless they belong to one of the gear parts themselves.
     * NaN when the model cannot be read.
     */
    static float compute(Path modelFile, VehicleDefinition def, List<TogglePart> gearParts, class_2960 vehicleId) {
        // Toggle parts are included, so gear parts are in this set too; the isGear check below is
        // what still lets their faces through.
        Set<String> animated = animatedPartNames(def);
        ElevatorParts.of(vehicleId).forEach(p -> animated.add(p.part()));
        ElevatorParts.rudders(vehicleId).forEach(p -> animated.add(p.part()));
        animated.addAll(PartLinks.of(vehicleId).parentOfPart().keySet());

        Map<String, TogglePart> gearByName = new HashMap<String, TogglePart>();
        for (TogglePart part : gearParts) {
            gearByName.put(part.part(), part);
        }

        // Vertices of every group are kept, because faces refer to them by their position in the
        // whole file.
        List<float[]> vertices = new ArrayList<float[]>(); // File order of the vertices, which faces reference.
        Map<String, Set<Integer>> gearVertices = new HashMap<String, Set<Integer>>(); // Vertices of the gear parts.
        float bodyMinY = Float.MAX_VALUE;

        // Faces before any "o" or "g" line fall under the empty name and count as body unless that
        // name is animated.
        String group = "";
        try {
            for (String rawLine : Files.readAllLines(modelFile)) {
                String line = rawLine.strip();
                if (line.startsWith("v ")) {
                    String[] p = line.split("\\s+");
                    if (p.length >= 4) {
                        vertices.add(new float[]{Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])});
                    }
                    continue;
                }

                if (line.startsWith("o ") || line.startsWith("g ")) {
                    String[] p = line.split("\\s+");
                    // Only the first name after the keyword is used: "g a b" gives group "a".
                    group = p.length > 1 ? p[1] : "";
                    continue;
                }

                if (!line.startsWith("f ")) continue;

                boolean isGear = gearByName.containsKey(group);
                // Faces of other animated parts, such as wheels or rotors, must not lower the body
                // minimum, since they move away from their modelled place.
                if (!isGear && animated.contains(group)) continue; // not meant to be counted at all

                String[] p = line.split("\\s+");
                for (int i = 1; i < p.length; i++) {
                    // The vertex number is the part of the token before the first "/" - the rest stands for texture or normal.
                    String indexPart = p[i].split("/")[0];
                    if (indexPart.isEmpty()) continue;
                    int index = Integer.parseInt(indexPart);
                    // OBJ indices start at 1, and negative ones count back from the vertices read
                    // so far: with 10 read, 3 gives 2 and -1 gives 9. An index of 0 lands on the
                    // size and is skipped below.
                    int resolved = index > 0 ? index - 1 : vertices.size() + index; // Negative numbers count backwards.
                    if (resolved < 0 || resolved >= vertices.size()) continue;
                    if (isGear) {
                        gearVertices.computeIfAbsent(group, k -> new HashSet<Integer>()).add(resolved);
                    } else {
                        // The body minimum only uses vertices that a counted face refers to; loose
                        // vertices are ignored.
                        bodyMinY = Math.min(bodyMinY, vertices.get(resolved)[1]);
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A single malformed number gives up on the whole model and yields NaN, which resolve
            // does not record.
            LOGGER.warn("Failed to read {} for its belly landing offset", modelFile, e);
            return Float.NaN;
        }

        // Lowest point of the gear, posed at toggle state 0.
        float gearMinY = Float.MAX_VALUE;
        Vector3f point = new Vector3f();
        for (Map.Entry<String, Set<Integer>> entry : gearVertices.entrySet()) {
            TogglePart part = gearByName.get(entry.getKey());
            // Only gear vertices are posed; body vertices keep their file positions.
            Matrix4f pose = AbstractVehicleEntity.tudursvehiclemod$togglePartMatrix(part, 0f);
            for (int index : entry.getValue()) {
                float[] v = vertices.get(index);
                pose.transformPosition(v[0], v[1], v[2], point);
                gearMinY = Math.min(gearMinY, point.y);
            }
        }

        // Without a counted face on either side there is nothing to compare, so the offset is 0.
        if (gearMinY == Float.MAX_VALUE || bodyMinY == Float.MAX_VALUE) return 0f;

        // Example: body low point 0.5 and posed gear low point -0.25 give 0.75; 0.123456 rounds to
        // 0.1235.
        float offset = bodyMinY - gearMinY;
        // Rounded to four decimals; gear that does not reach below the body gives no offset.
        return offset > 0f ? Math.round(offset * 10000f) / 10000f : 0f;
    }

    /** Names of all the mesh parts that the vehicle definition animates. */
    public static Set<String> animatedPartNames(VehicleDefinition def) {
        Set<String> names = new HashSet<String>();
        def.spinningParts().forEach(p -> names.add(p.part()));
        def.toggleParts().forEach(p -> names.add(p.part()));
        def.weaponParts().forEach(p -> names.add(p.part()));
        def.ammoParts().forEach(p -> names.add(p.part()));
        def.wheelParts().forEach(p -> names.add(p.part()));
        def.steeringWheelParts().forEach(p -> names.add(p.part()));
        def.crawlerTracks().forEach(p -> names.add(p.part()));
        def.trackRollerParts().forEach(p -> names.add(p.part()));
        def.vtolRotorParts().forEach(p -> names.add(p.part()));
        return names;
    }

    /**
     * Finds the file in which the record of the vehicle belongs: the generated
     * folder of the addon that contains the model. If no addon contains it, the
     * generated cache folder next to the addons root is chosen instead.
     *
     * @return path of the file {@code <vehicle path>.belly-landing-offset.txt}
     *     in the {@code vehicles} folder of the vehicle's namespace.
     */
    private static Path recordPath(class_2960 vehicleId, class_2960 modelId) {
        // The first addon in listing order that holds this model file gets the record.
        String modelPath = "assets/" + modelId.method_12836() + "/" + modelId.method_12832();
        String recordRelative = "tudursvehiclemod-generated/" + vehicleId.method_12836() + "/vehicles/"
                + vehicleId.method_12832() + ".belly-landing-offset.txt";

        for (Path addonDir : AddonPaths.listSubdirectories(AddonPaths.getAddonsRoot())) {
            if (Files.isRegularFile(addonDir.resolve(modelPath))) {
                return addonDir.resolve(recordRelative);
            }
        }
        // Used when no addon holds the model file.
        return AddonPaths.getAddonsRoot().resolveSibling("tudursvehiclemod-generated-cache").resolve(recordRelative);
    }

    /** Writes the record only if its contents actually change. */
    private static void write(Path file, Recorded recorded) {
        if (file == null) return;
        String text = FILE_FORMAT_VERSION
                + "\nsource " + recorded.source()
                + "\nmodel " + recorded.model()
                + "\ngear " + recorded.gear()
                + "\noffset " + recorded.offset() + "\n";
        try {
            // An unchanged record is not rewritten, so the file is only touched when the text
            // differs.
            if (Files.isRegularFile(file) && Files.readString(file).equals(text)) return;
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            LOGGER.warn("Failed to record the belly landing offset in {}", file, e);
        }
    }

    /** Returns the record if its format version is known and its offset valid, otherwise {@code null}. */
    private static Recorded readRecord(Path file) {
        try {
            List<String> lines = Files.readAllLines(file);
            // A first line that is not an integer throws and is treated as an unreadable record.
            if (lines.isEmpty() || Integer.parseInt(lines.getFirst().strip()) != FILE_FORMAT_VERSION) return null;
            Map<String, String> fields = new HashMap<String, String>();
            for (int i = 1; i < lines.size(); i++) {
                String line = lines.get(i).strip();
                int space = line.indexOf(' ');
                if (space > 0) {
                    fields.put(line.substring(0, space).toLowerCase(Locale.ROOT),
                            line.substring(space + 1).strip());
                } else if (!line.isEmpty()) {
                    // A "gear" line with no names is stripped to the bare key, so it is kept here
                    // with an empty value, matching the gear string of a vehicle without gear.
                    fields.put(line.toLowerCase(Locale.ROOT), "");
                }
            }
            // A missing offset falls back to "x", which fails to parse and makes the record
            // unreadable.
            float offset = Float.parseFloat(fields.getOrDefault("offset", "x"));
            if (!Float.isFinite(offset) || offset < 0f) return null;

            return new Recorded(
                    fields.getOrDefault("source", ""),
                    fields.getOrDefault("model", ""),
                    fields.getOrDefault("gear", ""),
                    offset);
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}
