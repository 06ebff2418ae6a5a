/*
 * Classifies an integrated server's world as SUPPORTED only when its three levels use the expected
 * generators and the selected pack audit is NEUTRAL. inspect checks the generators first and
 * consults SelectedDataPackWorldgenAudit only if they pass. Generator and biome source classes are
 * compared with getClass, so subclasses are rejected. A RuntimeException anywhere becomes
 * INSPECTION_FAILED instead of propagating.
 */
package fr.belvalia.worldfinder.client.worldgen;

import java.util.Objects;

import net.minecraft.class_1937;
import net.minecraft.class_1966;
import net.minecraft.class_2169;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3754;
import net.minecraft.class_4766;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_7134;
import net.minecraft.class_8197;
import net.minecraft.class_8198;
import net.minecraft.server.MinecraftServer;

/** Detects whether an integrated world uses vanilla normal world generation. */
public final class VanillaNormalWorldgenDetector {
	private VanillaNormalWorldgenDetector() {
	}

	/** Outcome of an inspection. */
	public enum Status {
		SUPPORTED,
		/**
		 * A level is missing, or its dimension type, generator, settings or biome source differs
		 * from the expected one.
		 */
		UNRECOGNIZED_GENERATOR,
		WORLDGEN_DATA_PACK,
		/**
		 * The audit returned UNREADABLE.
		 */
		PACK_AUDIT_FAILED,
		INSPECTION_FAILED;
	}

	public record Detection(Status status) {
		public Detection {
			Objects.requireNonNull(status, "status");
		}

		public boolean supported() {
			return status == Status.SUPPORTED;
		}
	}

	/** Inspects the server's existing levels and selected data packs; no chunk is loaded. */
	public static Detection inspect(final MinecraftServer server) {
		Objects.requireNonNull(server, "server");
		try {
			// Runs first so that the pack audit is skipped when the generators already disqualify
			// the world.
			if (!hasRecognizedGenerators(server)) {
				return new Detection(Status.UNRECOGNIZED_GENERATOR);
			}

			return switch (SelectedDataPackWorldgenAudit.audit(server.method_3836())) {
				case NEUTRAL -> new Detection(Status.SUPPORTED);
				case AFFECTS_WORLDGEN -> new Detection(Status.WORLDGEN_DATA_PACK);
				case UNREADABLE -> new Detection(Status.PACK_AUDIT_FAILED);
			};
		} catch (final RuntimeException failure) {
			return new Detection(Status.INSPECTION_FAILED);
		}
	}

	private static boolean hasRecognizedGenerators(final MinecraftServer server) {
		final class_3218 overworld = server.method_3847(class_1937.field_25179);
		final class_3218 nether = server.method_3847(class_1937.field_25180);
		final class_3218 end = server.method_3847(class_1937.field_25181);
		// Short-circuits on the first level that fails; the overworld and nether each use their
		// own matching trio of type, settings and biome-parameter keys.
		return isMultiNoiseDimension(overworld, class_7134.field_37666,
				class_5284.field_26355, class_8198.field_42992)
				&& isMultiNoiseDimension(nether, class_7134.field_37667,
						class_5284.field_26357, class_8198.field_42991)
				&& isEndDimension(end);
	}

	private static boolean isMultiNoiseDimension(final class_3218 level,
			final class_5321<class_2874> dimensionTypeKey,
			final class_5321<class_5284> settingsKey,
			final class_5321<class_8197> biomeParametersKey) {
		// A null level counts as unrecognized rather than throwing.
		if (level == null || !level.method_40134().method_40225(dimensionTypeKey)) {
			return false;
		}
		final class_2794 generator = level.method_14178().method_12129();
		// Exact class equality rejects subclasses, which makes the cast below safe.
		if (generator == null || generator.getClass() != class_3754.class) {
			return false;
		}

		final class_3754 noiseGenerator = (class_3754) generator;
		final class_1966 biomeSource = generator.method_12098();
		// Requires both the noise settings key and a biome source of exactly class_4766 that
		// accepts the given parameter key.
		return noiseGenerator.method_28548(settingsKey)
				&& biomeSource != null
				&& biomeSource.getClass() == class_4766.class
				&& ((class_4766) biomeSource).method_38168(biomeParametersKey);
	}

	private static boolean isEndDimension(final class_3218 level) {
		if (level == null || !level.method_40134().method_40225(class_7134.field_37668)) {
			return false;
		}
		final class_2794 generator = level.method_14178().method_12129();
		if (generator == null || generator.getClass() != class_3754.class) {
			return false;
		}
		final class_3754 noiseGenerator = (class_3754) generator;
		final class_1966 biomeSource = generator.method_12098();
		// Unlike the multi-noise check, the biome source here only needs to be exactly class_2169,
		// with no parameter key check.
		return noiseGenerator.method_28548(class_5284.field_26358)
				&& biomeSource != null
				&& biomeSource.getClass() == class_2169.class;
	}
}
