/*
 * Registers an Overworld "Crater" biome target and structure target, a resolver for both, and a
 * waypoint provider that only logs what it is asked to create. crater() hashes the seed with a
 * cell's coordinates to place exactly one crater in every 512 by 512 block cell. The resolver uses
 * that same function both ways: a point biome query looks only at the crater of its own cell, and
 * a structure query walks every cell the rectangle touches and keeps the centres that fall inside
 * it.
 */
package fr.belvalia.worldfinder.example;

import fr.belvalia.worldfinder.api.WorldFinderAddon;
import fr.belvalia.worldfinder.api.WorldFinderRegistrar;
import fr.belvalia.worldfinder.api.target.BiomeSearchTarget;
import fr.belvalia.worldfinder.api.target.StructureSearchTarget;
import fr.belvalia.worldfinder.api.waypoint.WaypointProvider;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;
import fr.belvalia.worldfinder.api.world.BiomeQuery;
import fr.belvalia.worldfinder.api.world.ResolverResult;
import fr.belvalia.worldfinder.api.world.StructureQuery;
import fr.belvalia.worldfinder.api.world.StructureResult;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.api.world.WorldgenCapability;
import fr.belvalia.worldfinder.api.world.WorldgenResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Example add-on: one crater per 512-block cell of the Overworld, placed from the seed. The
 * resolver reports the craters as structures and their surroundings as the crater biome, and a
 * waypoint provider logs the waypoints it is asked to create.
 */
public final class ExampleAddon implements WorldFinderAddon {
	private static final Logger LOGGER = LoggerFactory.getLogger("World Finder example add-on");
	/**
	 * One id serves as the biome target, the structure target, the biome value the resolver
	 * returns and the structure id it answers to, so all four stay in step.
	 */
	private static final String CRATER = "example:crater";
	/**
	 * With RADIUS 40 the span is 512 - 80 = 432, so a centre lies 40 to 471 blocks into its cell
	 * and the whole crater disk stays inside that cell.
	 */
	private static final int CELL = 512;
	private static final int RADIUS = 40;

	@Override
	public String id() {
		return "example";
	}

	@Override
	public String displayName() {
		return "Example add-on";
	}

	@Override
	public void register(WorldFinderRegistrar registrar) {
		registrar.registerBiome(new BiomeSearchTarget(CRATER, "Crater", WorldDimension.OVERWORLD,
				BiomeSearchTarget.Layer.SURFACE, 0xFF7A4A2A));
		registrar.registerStructure(new StructureSearchTarget(CRATER, "Crater", WorldDimension.OVERWORLD));
		registrar.registerResolver(new CraterResolver());
		// registerOwned throws IllegalStateException if the id "example:log" is already
		// registered. The returned registration is not kept, so nothing here ever closes it.
		WorldFinderWaypoints.registerOwned(new LogWaypointProvider());
	}

	/** Block X and Z of the crater in a cell, at least RADIUS away from the cell's edges. */
	static int[] crater(long seed, int cellX, int cellZ) {
		// The shift operators bind tighter than ^, and each int cell coordinate is widened to long
		// before its multiplication. For cell (0, 0) both products are zero, so the hash starts as
		// the seed itself.
		long hash = seed ^ cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL;
		hash = (hash ^ hash >>> 31) * 0xBF58476D1CE4E5B9L;
		hash ^= hash >>> 29;
		int span = CELL - 2 * RADIUS;
		// floorMod keeps the offset in 0..431 even when the hash is negative, and Z draws on the
		// upper 32 bits. For cellX = -1, X falls in -472..-41.
		return new int[] {cellX * CELL + RADIUS + Math.floorMod(hash, span),
				cellZ * CELL + RADIUS + Math.floorMod(hash >>> 32, span)};
	}

	private static final class CraterResolver implements WorldgenResolver {
		@Override
		public String id() {
			return "example:craters";
		}

		@Override
		public Set<WorldgenCapability> capabilities() {
			// Only point biome and structure queries are declared, so region biome queries keep
			// the interface's default unhandled answer.
			return Set.of(WorldgenCapability.POINT_BIOMES, WorldgenCapability.STRUCTURES);
		}

		@Override
		public ResolverResult<String> resolveBiome(BiomeQuery query) {
			if (query.context().dimension() != WorldDimension.OVERWORLD) {
				// An unhandled result lets the next resolver or the built-in generation answer.
				return ResolverResult.unhandled();
			}
			// floorDiv maps negative blocks to the right cell: block -1 is in cell -1, not cell 0.
			int[] center = crater(query.context().seed(), Math.floorDiv(query.blockX(), CELL),
					Math.floorDiv(query.blockZ(), CELL));
			// The squares are taken in long so they cannot overflow int.
			long dx = query.blockX() - center[0];
			long dz = query.blockZ() - center[1];
			// The boundary is inclusive. With the centre at (100, 200), the block (124, 232) gives
			// 576 + 1024 = 1600 = 40², so it counts as crater.
			return dx * dx + dz * dz <= (long) RADIUS * RADIUS
					? ResolverResult.handled(CRATER)
					: ResolverResult.unhandled();
		}

		@Override
		public ResolverResult<List<StructureResult>> resolveStructures(StructureQuery query) {
			if (!CRATER.equals(query.structureId()) || query.context().dimension() != WorldDimension.OVERWORLD) {
				return ResolverResult.unhandled();
			}
			List<StructureResult> results = new ArrayList<>();
			// The cells from floorDiv(min) to floorDiv(max), both inclusive, cover the whole
			// rectangle. Cancellation is checked once for each column of cells.
			for (int cellX = Math.floorDiv(query.minBlockX(), CELL); cellX <= Math.floorDiv(query.maxBlockX(), CELL); cellX++) {
				query.cancellationToken().throwIfCancellationRequested();
				for (int cellZ = Math.floorDiv(query.minBlockZ(), CELL); cellZ <= Math.floorDiv(query.maxBlockZ(), CELL); cellZ++) {
					int[] center = crater(query.context().seed(), cellX, cellZ);
					// A cell can overlap the rectangle while its crater lies outside it. The
					// bounds are inclusive, like the query's rectangle.
					if (center[0] >= query.minBlockX() && center[0] <= query.maxBlockX()
							&& center[1] >= query.minBlockZ() && center[1] <= query.maxBlockZ()) {
						results.add(new StructureResult("Crater", center[0], null, center[1]));
					}
				}
			}
			// A list is returned as handled even when it is empty. Since the first handled result
			// wins, later resolvers are not asked for craters.
			return ResolverResult.handled(results);
		}
	}

	private static final class LogWaypointProvider implements WaypointProvider {
		@Override
		public String id() {
			return "example:log";
		}

		@Override
		public String displayName() {
			return "Example log";
		}

		@Override
		public boolean createWaypoint(WaypointRequest request) {
			LOGGER.info("Waypoint {} at {} {} {} in {}", request.name(), request.blockX(), request.blockY(),
					request.blockZ(), request.dimension());
			// Every request is reported as created.
			return true;
		}
	}
}
