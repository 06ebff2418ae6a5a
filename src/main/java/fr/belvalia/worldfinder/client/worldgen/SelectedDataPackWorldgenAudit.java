/*
 * Decides whether the non-base-vanilla packs of a pack repository hold any resource under a
 * worldgen root of the minecraft namespace. audit wraps each pack as a Candidate whose resources
 * open lazily. auditCandidates then opens the candidates one at a time, lists every namespace
 * under every root, and returns at the first match. affectsWorldgen is the path test applied to
 * each listed resource. Any RuntimeException during enumeration or inspection is logged and
 * reported as UNREADABLE.
 */
package fr.belvalia.worldfinder.client.worldgen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_7678;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side audit of the selected server-data pack stack. Failures while enumerating or reading
 * packs are conservatively reported as {@link Result#UNREADABLE}.
 */
public final class SelectedDataPackWorldgenAudit {
	private SelectedDataPackWorldgenAudit() { }

	private static final Logger LOGGER = LoggerFactory.getLogger("World Finder/Worldgen audit");
	private static final String MINECRAFT_NAMESPACE = "minecraft";
	private static final String WORLDGEN_TAG_ROOT = "tags/worldgen";
	/**
	 * Used both as listing roots and as path prefixes, so a resource matches only when its path
	 * equals a root or continues with "/" after it.
	 */
	private static final List<String> WORLDGEN_ROOTS = List.of(
			"worldgen", "dimension", "dimension_type", WORLDGEN_TAG_ROOT, "structure", "structures");

	public enum Result { NEUTRAL, AFFECTS_WORLDGEN, UNREADABLE }

	public static Result audit(final class_3283 repository) {
		Objects.requireNonNull(repository, "repository");
		try {
			final List<Candidate> candidates = new ArrayList<>();
			for (final class_3288 pack : repository.method_14444()) {
				// The opener is a Supplier, so pack resources are opened only inside
				// auditCandidates' try-with-resources, and never for base-vanilla packs.
				candidates.add(new Candidate(pack.method_14463(), isBaseVanilla(pack), () -> resources(pack.method_14458())));
			}
			return auditCandidates(candidates);
		} catch (final RuntimeException failure) {
			LOGGER.warn("Could not enumerate selected server-data packs; automatic seed detection is disabled", failure);
			return Result.UNREADABLE;
		}
	}

	static Result auditCandidates(final Iterable<Candidate> candidates) {
		Objects.requireNonNull(candidates, "candidates");
		// Placeholder name logged if the candidate iteration throws before any candidate has been
		// read.
		String currentPack = "<selected pack repository>";
		try {
			for (final Candidate candidate : candidates) {
				currentPack = candidate.id();
				if (candidate.baseVanilla()) {
					continue;
				}
				// try-with-resources closes the pack even when the loop returns AFFECTS_WORLDGEN
				// early.
				try (final Resources resources = candidate.opener().get()) {
					for (final String namespace : Objects.requireNonNull(resources.namespaces(), "server-data namespaces")) {
						Objects.requireNonNull(namespace, "server-data namespace");
						for (final String root : WORLDGEN_ROOTS) {
							// A one-element array lets the lambda record a match, since a lambda
							// cannot assign a local variable; the result is checked only after the
							// whole root has been listed.
							final boolean[] found = {false};
							resources.listResources(namespace, root, resourcePath -> {
								if (affectsWorldgen(namespace, resourcePath)) {
									found[0] = true;
								}
							});
							if (found[0]) {
								return Result.AFFECTS_WORLDGEN;
							}
						}
					}
				}
			}
			// Reached only when every candidate was skipped or listed without a match; an empty
			// candidate list therefore gives NEUTRAL.
			return Result.NEUTRAL;
		} catch (final RuntimeException failure) {
			LOGGER.warn("Could not inspect selected server-data pack {}; automatic seed detection is disabled", currentPack, failure);
			return Result.UNREADABLE;
		}
	}

	static boolean affectsWorldgen(final String path) {
		return affectsWorldgen(MINECRAFT_NAMESPACE, path);
	}

	static boolean affectsWorldgen(final String namespace, final String path) {
		Objects.requireNonNull(namespace, "namespace");
		Objects.requireNonNull(path, "resourcePath");
		// Example: "\\worldgen\\noise" becomes "/worldgen/noise", then "worldgen/noise", which
		// matches the root "worldgen"; "worldgenerator/x" does not match, because it lacks "/"
		// right after the root.
		String p = path.replace('\\', '/');
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		// Null checks run before this, so a null namespace throws instead of returning false.
		if (!MINECRAFT_NAMESPACE.equals(namespace)) {
			return false;
		}
		for (final String root : WORLDGEN_ROOTS) {
			if (p.equals(root) || p.startsWith(root + "/")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the id is "vanilla" and the optional value from comp_2332 equals
	 * class_7678.field_49033; a pack named "vanilla" without that value is still audited.
	 */
	private static boolean isBaseVanilla(final class_3288 pack) {
		return "vanilla".equals(pack.method_14463())
				&& pack.method_56933().comp_2332()
						.filter(class_7678.field_49033::equals)
						.isPresent();
	}

	/**
	 * Both namespaces and listings use class_3264.field_14190, and each listed location is reduced
	 * to its path string (method_12832); the second callback argument is dropped.
	 */
	private static Resources resources(final class_3262 delegate) {
		Objects.requireNonNull(delegate, "pack resources");
		return new Resources() {
			@Override
			public Set<String> namespaces() {
				return delegate.method_14406(class_3264.field_14190);
			}

			@Override
			public void listResources(final String namespace, final String root, final Consumer<String> output) {
				delegate.method_14408(class_3264.field_14190, namespace, root,
						(location, ignored) -> output.accept(location.method_12832()));
			}

			@Override
			public void close() {
				delegate.close();
			}
		};
	}

	/**
	 * close is redeclared without a checked exception, so try-with-resources over Resources needs
	 * no catch for Exception.
	 */
	interface Resources extends AutoCloseable {
		Set<String> namespaces();
		void listResources(String namespace, String root, Consumer<String> output);
		@Override
		void close();
	}

	/**
	 * id is only used to name the pack in the failure log.
	 */
	record Candidate(String id, boolean baseVanilla, Supplier<Resources> opener) {
		Candidate {
			Objects.requireNonNull(id, "id");
			Objects.requireNonNull(opener, "opener");
		}
	}
}
