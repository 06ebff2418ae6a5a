/*
 * Splits a chunk viewport into square scan cells and returns them in a center-first, spread-out
 * order. cover doubles the cell edge from 32 chunks until at most 128 cells touch the viewport, or
 * until the edge passes 1 << 24. It builds one StructureScanKey per grid-aligned cell and hands
 * the list to spreadAcrossViewport. That method takes the two cells nearest the viewport center,
 * then keeps adding the cell farthest from every cell already chosen, so early entries cover the
 * whole view rather than one corner.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Spatial sharding policy for bounded and large-radius structure searches. */
public final class StructureScanGrid {

    /**
     * Starting cell edge in chunks; cover only ever uses this value times a power of two.
     */
    static final int BASE_CELL_CHUNKS = 32;
    /**
     * Cell budget that cover doubles the edge to meet, unless the size cap stops the doubling
     * first.
     */
    static final int MAX_VISIBLE_CELLS = 128;
    /**
     * Number of cells taken purely by closeness to the viewport center before farthest-point
     * spreading starts.
     */
    static final int INITIAL_CENTER_CELLS = 2;

    private StructureScanGrid() {}

    public static List<StructureScanKey> cover(long seed, WorldDimension dimension,
                                               int minChunkX, int maxChunkX,
                                               int minChunkZ, int maxChunkZ) {
        // An inverted range on either axis yields no cells.
        if (maxChunkX < minChunkX || maxChunkZ < minChunkZ) {
            return List.of();
        }
        int cellChunks = BASE_CELL_CHUNKS;
        // Worked example: chunks 0..511 on both axes give 16 x 16 = 256 cells at 32 chunks, which
        // is over the limit, so the edge doubles to 64 and yields 8 x 8 = 64 cells. The second
        // condition lets the edge reach at most 1 << 25 even if the count is still too high.
        while (cellCount(minChunkX, maxChunkX, minChunkZ, maxChunkZ, cellChunks) > MAX_VISIBLE_CELLS
                && cellChunks <= (1 << 24)) {
            cellChunks *= 2;
        }
        // floorDiv rounds negative chunks down, so chunk -1 falls in cell -1, not cell 0; cells
        // are grid-aligned and may reach past the viewport edges.
        int minCellX = Math.floorDiv(minChunkX, cellChunks);
        int maxCellX = Math.floorDiv(maxChunkX, cellChunks);
        int minCellZ = Math.floorDiv(minChunkZ, cellChunks);
        int maxCellZ = Math.floorDiv(maxChunkZ, cellChunks);
        List<StructureScanKey> result = new ArrayList<>((maxCellX - minCellX + 1)
                * (maxCellZ - minCellZ + 1));
        // Cells are emitted row by row (z outer, x inner); this index order decides ties in the
        // spreading step.
        for (int z = minCellZ; z <= maxCellZ; z++) {
            for (int x = minCellX; x <= maxCellX; x++) {
                int x0 = x * cellChunks;
                int z0 = z * cellChunks;
                result.add(new StructureScanKey(seed, dimension,
                        x0, x0 + cellChunks - 1, z0, z0 + cellChunks - 1));
            }
        }
        return spreadAcrossViewport(result, minChunkX, maxChunkX, minChunkZ, maxChunkZ);
    }

    /**
     * Reorders cells by greedy farthest-point insertion over viewport-normalized cell-center
     * distances. For each unselected cell, nearestSelectedDistance holds the squared distance to
     * the closest cell already in the result, so each round needs one pass to pick a cell and one
     * pass to update.
     */
    private static List<StructureScanKey> spreadAcrossViewport(List<StructureScanKey> cells,
                                                               int minChunkX, int maxChunkX,
                                                               int minChunkZ, int maxChunkZ) {
        // With zero or one cell there is nothing to reorder.
        if (cells.size() < 2) {
            return List.copyOf(cells);
        }
        double centerX = (minChunkX + (double) maxChunkX) * 0.5;
        double centerZ = (minChunkZ + (double) maxChunkZ) * 0.5;
        // Spans are inclusive chunk counts, computed in double so extreme int bounds cannot
        // overflow.
        double spanX = Math.max(1, (double) maxChunkX - minChunkX + 1);
        double spanZ = Math.max(1, (double) maxChunkZ - minChunkZ + 1);
        List<StructureScanKey> result = new ArrayList<>(cells.size());
        boolean[] selected = new boolean[cells.size()];
        double[] nearestSelectedDistance = new double[cells.size()];

        List<Integer> byCenterDistance = new ArrayList<>(cells.size());
        for (int i = 0; i < cells.size(); i++) {
            byCenterDistance.add(i);
        }
        // Sorting indices rather than keys keeps them aligned with the selected and distance
        // arrays.
        byCenterDistance.sort(Comparator.comparingDouble(index ->
                normalizedDistanceSquared(cells.get(index), centerX, centerZ, spanX, spanZ)));
        int initial = Math.min(INITIAL_CENTER_CELLS, cells.size());
        for (int order = 0; order < initial; order++) {
            int insertedIndex = byCenterDistance.get(order);
            selected[insertedIndex] = true;
            result.add(cells.get(insertedIndex));
        }

        // Seeds each cell's nearest distance from the initial center picks; picked cells get 0
        // here but are never chosen again because selected guards them.
        for (int i = 0; i < cells.size(); i++) {
            nearestSelectedDistance[i] = Double.POSITIVE_INFINITY;
            for (StructureScanKey inserted : result) {
                nearestSelectedDistance[i] = Math.min(nearestSelectedDistance[i],
                        normalizedDistanceSquared(cells.get(i), cellCenterX(inserted),
                                cellCenterZ(inserted), spanX, spanZ));
            }
        }
        while (result.size() < cells.size()) {
            int best = -1;
            // Starting below zero lets a cell at distance 0 still be picked, so a cell is found
            // while any remain; the strict comparison keeps the lowest index on ties.
            double bestDistance = -1.0D;
            for (int i = 0; i < cells.size(); i++) {
                if (!selected[i] && nearestSelectedDistance[i] > bestDistance) {
                    bestDistance = nearestSelectedDistance[i];
                    best = i;
                }
            }
            selected[best] = true;
            StructureScanKey inserted = cells.get(best);
            result.add(inserted);
            double insertedX = cellCenterX(inserted);
            double insertedZ = cellCenterZ(inserted);
            // Only the newly added cell can shrink a nearest distance, so one update pass per
            // insertion keeps the array exact.
            for (int i = 0; i < cells.size(); i++) {
                if (selected[i]) {
                    continue;
                }
                nearestSelectedDistance[i] = Math.min(nearestSelectedDistance[i],
                        normalizedDistanceSquared(cells.get(i), insertedX, insertedZ,
                                spanX, spanZ));
            }
        }
        return List.copyOf(result);
    }

    /**
     * Dividing by the viewport span makes both axes count equally: in a viewport 256 chunks wide
     * and 64 tall, a cell 128 chunks off in x and one 32 chunks off in z both score 0.25.
     */
    private static double normalizedDistanceSquared(StructureScanKey cell, double centerX,
                                                    double centerZ, double spanX, double spanZ) {
        double dx = (cellCenterX(cell) - centerX) / spanX;
        double dz = (cellCenterZ(cell) - centerZ) / spanZ;
        return dx * dx + dz * dz;
    }

    private static double cellCenterX(StructureScanKey cell) {
        return (cell.minChunkX() + (double) cell.maxChunkX()) * 0.5;
    }

    private static double cellCenterZ(StructureScanKey cell) {
        return (cell.minChunkZ() + (double) cell.maxChunkZ()) * 0.5;
    }

    /**
     * Counts in long because the product of the two per-axis counts can exceed int range.
     */
    private static long cellCount(int minChunkX, int maxChunkX, int minChunkZ,
                                  int maxChunkZ, int cellChunks) {
        long countX = (long) Math.floorDiv(maxChunkX, cellChunks)
                - Math.floorDiv(minChunkX, cellChunks) + 1L;
        long countZ = (long) Math.floorDiv(maxChunkZ, cellChunks)
                - Math.floorDiv(minChunkZ, cellChunks) + 1L;
        return countX * countZ;
    }
}
