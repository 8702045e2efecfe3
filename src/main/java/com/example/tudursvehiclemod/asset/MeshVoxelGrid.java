package com.example.tudursvehiclemod.asset;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * A conservative occupancy grid for a vehicle mesh: every cell records whether the
 * mesh occupies it. On top of that a coarse grid marks which 4x4x4 blocks of fine
 * cells contain geometry at all, so queries in empty space bail out after a single
 * bit test instead of probing the fine grid.
 *
 * <p>Surface cells come from triangle rasterization, interior cells from ray
 * parity along the three axes.
 */
public final class MeshVoxelGrid
{
    /** Default cell size before dividing by the model scale. */
    public static final float BASE_CELL = 0.5f;
    /** Cell budget before the resolution is coarsened. */
    public static final long MAX_CELLS = 4_194_304L;

    /**
     * Each coarse bit covers a 4x4x4 block of 64 fine cells. The constructor and isSolid both
     * divide by this factor, so changing it keeps the coarse sizes and indices consistent.
     */
    public static final int COARSE_FACTOR = 4;

    private final float originX;
    private final float originY;
    private final float originZ;
    private final float cell;
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    /**
     * Layout is x fastest, then y, then z. With sizeX 10 and sizeY 5, cell (2,3,1) maps to 2 +
     * 10*(3 + 5*1) = 82.
     */
    private final BitSet solid; // index = x + sizeX*(y + sizeY*z)

    private final int coarseX;
    private final int coarseY;
    private final int coarseZ;
    private final BitSet coarse;

    private final int solidCount;

    private MeshVoxelGrid(float originX, float originY, float originZ, float cell, int sizeX, int sizeY, int sizeZ, BitSet solid)
    {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.cell = cell;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.solid = solid;
        // Ceiling division gives a partial block at the far edge its own coarse cell. sizeX 10
        // gives 3 coarse columns, and the last one covers only cells 8 and 9.
        this.coarseX = (sizeX + COARSE_FACTOR - 1) / COARSE_FACTOR;
        this.coarseY = (sizeY + COARSE_FACTOR - 1) / COARSE_FACTOR;
        this.coarseZ = (sizeZ + COARSE_FACTOR - 1) / COARSE_FACTOR;
        this.coarse = new BitSet(coarseX * coarseY * coarseZ);
        // Decodes each set bit with the layout of solid and marks the block that contains it.
        for (int index = solid.nextSetBit(0); index >= 0; index = solid.nextSetBit(index + 1))
        {
            int ix = index % sizeX;
            int iy = (index / sizeX) % sizeY;
            int iz = index / (sizeX * sizeY);

            coarse.set(coarseIndex(ix / COARSE_FACTOR, iy / COARSE_FACTOR, iz / COARSE_FACTOR));
        }
        // Counted once here, because nothing in this class modifies solid afterwards.
        this.solidCount = solid.cardinality();
    }

    /**
     * Builds a grid for {@code mesh}. Walks up from {@link #BASE_CELL} only if the
     * fine grid would exceed {@link #MAX_CELLS}.
     */
    public static MeshVoxelGrid build(ServerObjModelHitboxes.Mesh mesh, float scale)
    {
        // A non-positive scale is treated as 1. Scale 2 gives a cell of 0.25.
        float cell = BASE_CELL / (scale > 0f ? scale : 1f);
        float sx = mesh.maxX() - mesh.minX();
        float sy = mesh.maxY() - mesh.minY();
        float sz = mesh.maxZ() - mesh.minZ();

        // Grows the cell by 10% per step until the padded grid fits. The +2 must match the size
        // lines below, and the long products keep the test from overflowing. A 100-unit cube at
        // cell 0.5 needs 202^3, about 8.2M cells, so it grows.
        while ((long) (Math.ceil(sx / cell) + 2) * (long) (Math.ceil(sy / cell) + 2) * (long) (Math.ceil(sz / cell) + 2) > MAX_CELLS)
        {
            cell *= 1.1f;
        }

        int sizeX = (int) Math.ceil(sx / cell) + 2; // +2 = a one-cell skin of air around the mesh
        int sizeY = (int) Math.ceil(sy / cell) + 2;
        int sizeZ = (int) Math.ceil(sz / cell) + 2;
        // The origin sits one cell below the minimum, matching the air skin, so the mesh lands in
        // indices 1 to size-2.
        float originX = mesh.minX() - cell;
        float originY = mesh.minY() - cell;
        float originZ = mesh.minZ() - cell;
        // This is the product the loop bounded by MAX_CELLS, so it fits in an int.
        int total = sizeX * sizeY * sizeZ;

        List<float[]> triangles = mesh.triangles();
        BitSet surface = new BitSet(total);

        // Rasterize every triangle into the cells its AABB covers (padded by one cell
        // so thin triangles cannot slip between cell centers) and mark each cell whose
        // center lies within half a cell diagonal of the triangle.
        float reach = cell * 0.8660254f;
        // Squared so each cell needs no square root. At cell 0.5 the reach is about 0.433.
        float reachSq = reach * reach;

        for (float[] triangle : triangles)
        {
            // Each triangle is nine floats, x,y,z per vertex. The index range is padded by one and
            // clamped to the grid.
            int minIx = Math.max(0, (int) Math.floor((Math.min(triangle[0], Math.min(triangle[3], triangle[6])) - originX) / cell) - 1);
            int maxIx = Math.min(sizeX - 1, (int) Math.floor((Math.max(triangle[0], Math.max(triangle[3], triangle[6])) - originX) / cell) + 1);
            int minIy = Math.max(0, (int) Math.floor((Math.min(triangle[1], Math.min(triangle[4], triangle[7])) - originY) / cell) - 1);
            int maxIy = Math.min(sizeY - 1, (int) Math.floor((Math.max(triangle[1], Math.max(triangle[4], triangle[7])) - originY) / cell) + 1);
            int minIz = Math.max(0, (int) Math.floor((Math.min(triangle[2], Math.min(triangle[5], triangle[8])) - originZ) / cell) - 1);
            int maxIz = Math.min(sizeZ - 1, (int) Math.floor((Math.max(triangle[2], Math.max(triangle[5], triangle[8])) - originZ) / cell) + 1);

            for (int iz = minIz; iz <= maxIz; iz++)
            {
                // Cell centers lie at (i + 0.5) * cell from the origin.
                float pz = originZ + (iz + 0.5f) * cell;
                for (int iy = minIy; iy <= maxIy; iy++)
                {
                    float py = originY + (iy + 0.5f) * cell;
                    for (int ix = minIx; ix <= maxIx; ix++)
                    {
                        float px = originX + (ix + 0.5f) * cell;
                        if (ServerObjModelHitboxes.tudursvehiclemod$distanceSquaredToTriangle(px, py, pz, triangle) <= reachSq)
                        {
                            surface.set(ix + sizeX * (iy + sizeY * iz));
                        }
                    }
                }
            }
        }

        // Interior: parity along each of the three axes plus a majority vote. A
        // triangle soup is not always a watertight closed shell, so any single axis
        // can miscount its parity; the 2-of-3 vote recovers the solid volume.
        BitSet[] axisFill = new BitSet[3];
        // Indexed by axis so parityFill can rotate which axis the rays run along.
        int[] sizes = {sizeX, sizeY, sizeZ};
        float[] origins = {originX, originY, originZ};
        for (int axis = 0; axis < 3; axis++)
        {
            axisFill[axis] = parityFill(triangles, axis, sizes, origins, cell);
        }
        // Surface cells stay solid even where no two axes agree.
        BitSet solid = (BitSet) surface.clone();
        // Computes (0 and 1) or (0 and 2) or (1 and 2): a cell is interior when at least two axes
        // fill it.
        BitSet majority = (BitSet) axisFill[0].clone();
        majority.and(axisFill[1]);
        BitSet pair = (BitSet) axisFill[0].clone();
        pair.and(axisFill[2]);
        majority.or(pair);
        pair = (BitSet) axisFill[1].clone();
        pair.and(axisFill[2]);
        majority.or(pair);
        solid.or(majority);

        return new MeshVoxelGrid(originX, originY, originZ, cell, sizeX, sizeY, sizeZ, solid);
    }

    /**
     * Fills the interior along one axis: each triangle is projected onto the plane
     * perpendicular to {@code axis} at cell-center resolution, the covered (u,v)
     * cells record the triangle's crossing coordinate along the axis, crossings are
     * paired into intervals per ray, and the cell centers between a pair are marked.
     * Triangles whose projection is degenerate are skipped.
     */
    private static BitSet parityFill(List<float[]> triangles, int axis, int[] sizes, float[] origins, float cell)
    {
        // The other two axes in cyclic order: axis 0 gives (1,2), axis 1 gives (2,0), axis 2 gives
        // (0,1).
        int u = (axis + 1) % 3;
        int v = (axis + 2) % 3;
        int sizeU = sizes[u];
        int sizeV = sizes[v];

        // Crossing lists are created lazily, since most rays are never hit.
        float[][] crossings = new float[sizeU * sizeV][];
        int[] crossingCounts = new int[sizeU * sizeV];

        for (float[] triangle : triangles)
        {
            float au = triangle[u];
            float av = triangle[v];
            float aw = triangle[axis];
            float bu = triangle[3 + u];
            float bv = triangle[3 + v];
            float bw = triangle[3 + axis];
            float cu = triangle[6 + u];
            float cv = triangle[6 + v];
            float cw = triangle[6 + axis];

            // Twice the signed projected area. Near zero the triangle is edge-on to the rays, and
            // dividing by it would blow up the weights.
            float denom = (bu - au) * (cv - av) - (cu - au) * (bv - av);
            if (Math.abs(denom) < 1.0e-9f)
            {
                continue;
            }

            // Subtracting 0.5 turns a coordinate into a cell-center index. The floor and ceil
            // overshoot slightly, and the inside test filters the extras.
            int minU = Math.max(0, (int) Math.floor((Math.min(au, Math.min(bu, cu)) - origins[u]) / cell - 0.5f));
            int maxU = Math.min(sizeU - 1, (int) Math.ceil((Math.max(au, Math.max(bu, cu)) - origins[u]) / cell - 0.5f));
            int minV = Math.max(0, (int) Math.floor((Math.min(av, Math.min(bv, cv)) - origins[v]) / cell - 0.5f));
            int maxV = Math.min(sizeV - 1, (int) Math.ceil((Math.max(av, Math.max(bv, cv)) - origins[v]) / cell - 0.5f));

            for (int iv = minV; iv <= maxV; iv++)
            {
                float pv = origins[v] + (iv + 0.5f) * cell;
                for (int iu = minU; iu <= maxU; iu++)
                {
                    float pu = origins[u] + (iu + 0.5f) * cell;
                    // Barycentric inside test in the (u,v) plane.
                    float w1 = ((bu - pu) * (cv - pv) - (cu - pu) * (bv - pv)) / denom;
                    float w2 = ((cu - pu) * (av - pv) - (au - pu) * (cv - pv)) / denom;
                    float w3 = 1f - w1 - w2;
                    // A center exactly on a shared edge passes for both triangles. The later
                    // dedupe collapses such pairs.
                    if (w1 < 0f || w2 < 0f || w3 < 0f)
                    {
                        continue;
                    }
                    // Interpolates the crossing coordinate along the ray axis.
                    float w = w1 * aw + w2 * bw + w3 * cw;
                    int rayIndex = iu + sizeU * iv;
                    float[] list = crossings[rayIndex];
                    if (list == null)
                    {
                        // Starts at 4 and doubles when full. crossingCounts holds the used length.
                        list = new float[4];
                        crossings[rayIndex] = list;
                    }
                    else if (crossingCounts[rayIndex] == list.length)
                    {
                        list = Arrays.copyOf(list, list.length * 2);
                        crossings[rayIndex] = list;
                    }
                    list[crossingCounts[rayIndex]++] = w;
                }
            }
        }

        BitSet filled = new BitSet(sizes[0] * sizes[1] * sizes[2]);
        int[] voxel = new int[3];
        for (int rayIndex = 0; rayIndex < crossings.length; rayIndex++)
        {
            float[] list = crossings[rayIndex];
            if (list == null)
            {
                continue;
            }
            int count = crossingCounts[rayIndex];
            // Only the first count entries are valid; the rest is spare capacity.
            Arrays.sort(list, 0, count);
            // Collapse near-duplicate crossings (shared edges, coplanar seams).
            int unique = 0;
            for (int i = 0; i < count; i++)
            {
                // Compacts in place while keeping the order sorted. At cell 0.5, crossings within
                // 0.0005 merge.
                if (unique == 0 || list[i] - list[unique - 1] > cell * 0.001f)
                {
                    list[unique++] = list[i];
                }
            }
            // Inverts rayIndex = iu + sizeU * iv.
            voxel[u] = rayIndex % sizeU;
            voxel[v] = rayIndex / sizeU;
            // Pairs crossings (0,1), (2,3) and so on. An odd trailing crossing fills nothing.
            for (int i = 0; i + 1 < unique; i += 2)
            {
                // Fills only the centers between the two crossings. Crossings at 2.2 and 5.9 cells
                // fill cells 2 to 5, whose centers run 2.5 to 5.5. A pair that brackets no center
                // gives from > to and fills nothing.
                int from = Math.max(0, (int) Math.ceil((list[i] - origins[axis]) / cell - 0.5f));
                int to = Math.min(sizes[axis] - 1, (int) Math.floor((list[i + 1] - origins[axis]) / cell - 0.5f));
                for (int cellAlong = from; cellAlong <= to; cellAlong++)
                {
                    voxel[axis] = cellAlong;
                    filled.set(voxel[0] + sizes[0] * (voxel[1] + sizes[1] * voxel[2]));
                }
            }
        }
        return filled;
    }

    private int coarseIndex(int cx, int cy, int cz)
    {
        return cx + coarseX * (cy + coarseY * cz);
    }

    /**
     * Points outside the grid, including its air skin, are never solid.
     */
    public boolean isSolid(float x, float y, float z)
    {
        // Floor, not truncation, so a point just below the origin gives -1 and falls outside.
        int ix = (int) Math.floor((x - originX) / cell);
        int iy = (int) Math.floor((y - originY) / cell);
        int iz = (int) Math.floor((z - originZ) / cell);
        if (ix < 0 || iy < 0 || iz < 0 || ix >= sizeX || iy >= sizeY || iz >= sizeZ)
        {
            return false;
        }
        // A clear coarse bit means the whole block is empty, so the fine lookup is skipped.
        if (!coarse.get(coarseIndex(ix / COARSE_FACTOR, iy / COARSE_FACTOR, iz / COARSE_FACTOR)))
        {
            return false;
        }
        return solid.get(ix + sizeX * (iy + sizeY * iz));
    }

    /**
     * min/max world-space bounds the grid covers.
     *
     * @return {minX, minY, minZ, maxX, maxY, maxZ}
     */
    public float[] bounds()
    {
        // Includes the one-cell air skin, plus any rounding from ceil, so it extends past the mesh
        // on every side.
        return new float[]
        {
            originX, originY, originZ,
            originX + sizeX * cell, originY + sizeY * cell, originZ + sizeZ * cell
        };
    }

    public float cellSize()
    {
        return cell;
    }

    public int solidCellCount()
    {
        return solidCount;
    }

    public long totalCellCount()
    {
        return (long) sizeX * sizeY * sizeZ;
    }

    public long memoryBytes()
    {
        // size() counts allocated bits, not set ones. The result is word storage in bytes, without
        // object overhead.
        return (solid.size() + coarse.size()) / 8L;
    }
}
