/*
 * Parses OBJ models found through the asset lookup into triangle lists per group. It builds meshes
 * with axis-aligned bounds for the whole model, for a single group, or for all groups except some.
 * Parsing happens once per model id in groups. The whole-model and per-part meshes are cached
 * beside the parsed groups in concurrent maps, and clearCaches empties all of them together. A
 * point-to-triangle distance helper serves callers that test positions against these triangles.
 */
package com.example.tudursvehiclemod.asset;

import com.example.tudursvehiclemod.VehicleMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * Triangle meshes of OBJ vehicle models, read on the server (no renderer there), in model units.
 * Every model is read once and cached until {@link #clearCaches()}; all lookups are thread-safe.
 */
public final class ServerObjModelHitboxes {

    /**
     * A triangle soup with its bounds.
     *
     * @param triangles 9 floats each: x, y, z of the three corners.
     */
    public record Mesh(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, List<float[]> triangles) {

        /** Bounds of the triangles; empty when there are none. */
        static Optional<Mesh> of(List<float[]> triangles) {
            // No triangles means no bounds, so an empty group or model yields an empty Optional
            // rather than a mesh with inverted bounds.
            if (triangles.isEmpty()) return Optional.empty();
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (float[] t : triangles) {
                for (int i = 0; i < 9; i++) {
                    // Floats 0, 3 and 6 are x, 1, 4 and 7 are y, and 2, 5 and 8 are z, so i % 3
                    // picks the axis; e.g. triangle (0,0,0, 2,1,0, 1,3,-1) gives min (0,0,-1) and
                    // max (2,3,0).
                    min[i % 3] = Math.min(min[i % 3], t[i]);
                    max[i % 3] = Math.max(max[i % 3], t[i]);
                }
            }
            // The list is copied into an immutable one, but the float arrays inside are the same
            // ones held by the group cache.
            return Optional.of(new Mesh(min[0], min[1], min[2], max[0], max[1], max[2], List.copyOf(triangles)));
        }
    }

    /**
     * Cache key pairing a model with a group name; equality comes from the record.
     */
    private record PartKey(class_2960 model, String part) {}

    /** Triangles of each group in file order; an empty map for a missing or unreadable model. */
    private static final Map<class_2960, Map<String, List<float[]>>> GROUPS = new ConcurrentHashMap<>();
    /**
     * Results are cached as Optionals, so a missing or faceless model is remembered as empty and
     * not read again.
     */
    private static final Map<class_2960, Optional<Mesh>> MESHES = new ConcurrentHashMap<>();
    private static final Map<PartKey, Optional<Mesh>> PART_MESHES = new ConcurrentHashMap<>();

    private ServerObjModelHitboxes() {}

    /**
     * All three caches are cleared together, so no whole or part mesh is kept from an older parse
     * of the groups.
     */
    public static void clearCaches() {
        GROUPS.clear();
        MESHES.clear();
        PART_MESHES.clear();
    }

    /** Reads the model and builds its whole mesh now, so later lookups are cached. */
    public static void tudursvehiclemod$pregenerate(class_2960 model) {
        getMesh(model);
    }

    /** The whole model; empty when it is missing or has no faces. */
    public static Optional<Mesh> getMesh(class_2960 model) {
        if (model == null) return Optional.empty();
        // Groups are concatenated in file order, giving the whole model as one mesh.
        return MESHES.computeIfAbsent(model, m -> Mesh.of(concat(groups(m).values())));
    }

    /** One group ({@code o} / {@code g} name) of the model; empty when it has no faces. */
    public static Optional<Mesh> getPartMesh(class_2960 model, String part) {
        if (model == null || part == null) return Optional.empty();
        return PART_MESHES.computeIfAbsent(new PartKey(model, part),
                key -> Mesh.of(groups(key.model()).getOrDefault(key.part(), List.of())));
    }

    /** The model without the named groups (for example the parts that move); not cached. */
    public static Optional<Mesh> getMeshExcludingGroups(class_2960 model, Set<String> excluded) {
        if (model == null) return Optional.empty();
        if (excluded == null || excluded.isEmpty()) return getMesh(model);
        // Groups named in excluded are left out; e.g. with groups hull, turret and wheel and
        // excluded {turret}, the mesh covers hull and wheel.
        List<List<float[]>> kept = new ArrayList<>();
        groups(model).forEach((name, triangles) -> {
            if (!excluded.contains(name)) kept.add(triangles);
        });
        return Mesh.of(concat(kept));
    }

    /** Triangles by group name, read once per model. */
    static Map<String, List<float[]>> groups(class_2960 model) {
        // The first call for a model parses its file; computeIfAbsent on a ConcurrentHashMap runs
        // the parse at most once per absent key, so concurrent callers for the same model share
        // one result.
        return GROUPS.computeIfAbsent(model, ServerObjModelHitboxes::read);
    }

    private static List<float[]> concat(Collection<List<float[]>> lists) {
        List<float[]> all = new ArrayList<>();
        lists.forEach(all::addAll);
        return all;
    }

    private static Map<String, List<float[]>> read(class_2960 model) {
        // A missing file gives an empty group map, which is cached, so the warning is logged once
        // per model until the caches are cleared.
        Path file = ServerAssetFiles.find(model);
        if (file == null) {
            VehicleMod.LOGGER.warn("Model {} not found in any addon - it has no hit mesh", model);
            return Map.of();
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException e) {
            VehicleMod.LOGGER.warn("Could not read model {} from {}", model, file, e);
            return Map.of();
        }
        List<float[]> vertices = new ArrayList<>();
        Map<String, List<float[]>> groups = new LinkedHashMap<>();
        // Faces before any "o" or "g" line belong to the unnamed group "".
        String group = "";
        int badLines = 0;
        for (String rawLine : lines) {
            String line = rawLine.strip();
            // Splitting on whitespace makes p[0] the keyword; a blank line splits to a single
            // empty string and falls to the default case, as do comments and other keywords.
            String[] p = line.split("\\s+");
            try {
                switch (p[0]) {
                    // A v line needs three numbers; a short or unparsable line throws and is
                    // counted as malformed.
                    case "v" -> vertices.add(new float[]{Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])});
                    // Only the first name counts: "g hull deck" is group "hull".
                    case "o", "g" -> group = p.length > 1 ? p[1] : "";
                    case "f" -> {
                        // Corner indices are resolved against the vertices read so far, so a face
                        // that points at a later v line is rejected.
                        int[] corners = new int[p.length - 1];
                        for (int i = 1; i < p.length; i++) {
                            // "7", "7/2", "7//3" and "7/2/3" all name vertex 7; negative counts back from the end.
                            int index = Integer.parseInt(p[i].substring(0, p[i].indexOf('/') < 0 ? p[i].length() : p[i].indexOf('/')));
                            // OBJ indices start at 1, and negative ones count back from the end:
                            // with 10 vertices read, 7 resolves to 6 and -1 resolves to 9.
                            int resolved = index > 0 ? index - 1 : vertices.size() + index;
                            if (index == 0 || resolved < 0 || resolved >= vertices.size()) {
                                throw new IllegalArgumentException("vertex index " + index + " out of range");
                            }
                            corners[i - 1] = resolved;
                        }
                        // Every corner is checked before anything is added, so a rejected face
                        // leaves no partial triangles and creates no group entry.
                        if (corners.length < 3) throw new IllegalArgumentException("face with fewer than 3 corners");
                        // A group gets an entry only once it has a face, so an o or g line
                        // followed by no faces leaves no group.
                        List<float[]> triangles = groups.computeIfAbsent(group, k -> new ArrayList<>());
                        // Polygons become a fan around their first corner.
                        for (int i = 1; i + 1 < corners.length; i++) {
                            // A polygon of n corners yields n - 2 triangles: quad 1 2 3 4 gives
                            // (1,2,3) and (1,3,4).
                            float[] a = vertices.get(corners[0]), b = vertices.get(corners[i]), c = vertices.get(corners[i + 1]);
                            triangles.add(new float[]{a[0], a[1], a[2], b[0], b[1], b[2], c[0], c[1], c[2]});
                        }
                    }
                    default -> { }
                }
            } catch (RuntimeException e) {
                // A broken line is skipped; the rest of the model still counts.
                badLines++;
            }
        }
        if (badLines > 0) {
            VehicleMod.LOGGER.warn("Skipped {} malformed line(s) in model {} ({})", badLines, model, file);
        }
        return groups;
    }

    /** Squared distance from the point to the triangle {@code tri} (9 floats). */
    public static float tudursvehiclemod$distanceSquaredToTriangle(float px, float py, float pz, float[] tri) {
        // Closest point on the triangle by Voronoi region of the point (vertex, edge or face).
        float ax = tri[0], ay = tri[1], az = tri[2];
        float abx = tri[3] - ax, aby = tri[4] - ay, abz = tri[5] - az;
        float acx = tri[6] - ax, acy = tri[7] - ay, acz = tri[8] - az;
        float apx = px - ax, apy = py - ay, apz = pz - az;
        // d1 and d2 project AP onto AB and AC; when both are non-positive, the point lies behind A
        // along both edges, so A is closest.
        float d1 = abx * apx + aby * apy + abz * apz;
        float d2 = acx * apx + acy * apy + acz * apz;
        if (d1 <= 0f && d2 <= 0f) return apx * apx + apy * apy + apz * apz;

        float bpx = px - tri[3], bpy = py - tri[4], bpz = pz - tri[5];
        float d3 = abx * bpx + aby * bpy + abz * bpz;
        float d4 = acx * bpx + acy * bpy + acz * bpz;
        // The same test from B: past B along AB (d3 >= 0) with d4 <= d3 leaves B as the closest
        // point.
        if (d3 >= 0f && d4 <= d3) return bpx * bpx + bpy * bpy + bpz * bpz;

        float cpx = px - tri[6], cpy = py - tri[7], cpz = pz - tri[8];
        float d5 = abx * cpx + aby * cpy + abz * cpz;
        float d6 = acx * cpx + acy * cpy + acz * cpz;
        // The matching test from C, using d6 and d5.
        if (d6 >= 0f && d5 <= d6) return cpx * cpx + cpy * cpy + cpz * cpz;

        float v;
        float w;
        // vc, vb and va are barycentric area terms; a non-positive term together with the matching
        // projection signs puts the closest point on edge AB, AC or BC respectively.
        float vc = d1 * d4 - d3 * d2;
        float vb = d5 * d2 - d1 * d6;
        float va = d3 * d6 - d5 * d4;
        if (vc <= 0f && d1 >= 0f && d3 <= 0f) {
            // Edge AB.
            v = d1 / (d1 - d3);
            w = 0f;
        } else if (vb <= 0f && d2 >= 0f && d6 <= 0f) {
            // Edge AC.
            v = 0f;
            w = d2 / (d2 - d6);
        } else if (va <= 0f && (d4 - d3) >= 0f && (d5 - d6) >= 0f) {
            // Edge BC.
            w = (d4 - d3) / ((d4 - d3) + (d5 - d6));
            v = 1f - w;
        } else {
            // Inside the face; a degenerate triangle (zero area) falls back to corner A.
            float denom = va + vb + vc;
            if (denom == 0f) return apx * apx + apy * apy + apz * apz;
            // For the same triangle and point (0.25,0.25,1): va = 0.5 and vb = vc = 0.25, so denom
            // = 1 and v = w = 0.25, the closest point is (0.25,0.25,0) and the result is 1.
            v = vb / denom;
            w = vc / denom;
        }
        // The closest point is A + v·AB + w·AC; its offset from the query point is squared, and no
        // square root is taken.
        float dx = ax + abx * v + acx * w - px;
        float dy = ay + aby * v + acy * w - py;
        float dz = az + abz * v + acz * w - pz;
        return dx * dx + dy * dy + dz * dz;
    }
}
