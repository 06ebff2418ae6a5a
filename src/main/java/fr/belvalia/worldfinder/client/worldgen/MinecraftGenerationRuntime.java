/*
 * Builds one shared generation runtime when the class initializes. Its inputs are the bindings
 * picked for the running version, the generation profile for that version name, and a vanilla
 * worldgen profile and native contract made for the same name. The constructor cross-checks these
 * inputs, then hands one biome sampler to both the tile generator and the structure finder, so all
 * three work from the same profiles and bindings. Any failure here aborts class initialization,
 * leaving current() unusable for the rest of the run.
 */
package fr.belvalia.worldfinder.client.worldgen;

import fr.belvalia.worldfinder.api.world.WorldgenProfile;
import fr.belvalia.worldfinder.client.map.OfflineVanillaBiomeSampler;
import fr.belvalia.worldfinder.client.map.OfflineVanillaStructureFinder;
import fr.belvalia.worldfinder.client.map.VanillaBiomeTileGenerator;
import fr.belvalia.worldfinder.common.worldgen.BiomeGenerationProfile;
import fr.belvalia.worldfinder.common.worldgen.GenerationSemanticsId;
import fr.belvalia.worldfinder.common.worldgen.NativeWorldgenContract;
import fr.belvalia.worldfinder.common.worldgen.StructureBehaviorProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaGenerationProfile;
import fr.belvalia.worldfinder.common.worldgen.VanillaGenerationProfiles;

import java.util.Objects;

/** Immutable runtime for the single compiled Minecraft target. */
public final class MinecraftGenerationRuntime {
    private static final MinecraftGenerationRuntime CURRENT = createCurrent();

    private final VanillaGenerationProfile generationProfile;
    private final WorldgenProfile worldgenProfile;
    private final NativeWorldgenContract nativeContract;
    private final MinecraftBindings bindings;
    private final OfflineVanillaBiomeSampler biomeSampler;
    private final VanillaBiomeTileGenerator biomeTileGenerator;
    private final OfflineVanillaStructureFinder structureFinder;

    private MinecraftGenerationRuntime(final VanillaGenerationProfile generationProfile,
            final WorldgenProfile worldgenProfile,
            final NativeWorldgenContract nativeContract,
            final MinecraftBindings bindings) {
        this.generationProfile = Objects.requireNonNull(generationProfile, "generationProfile");
        this.worldgenProfile = Objects.requireNonNull(worldgenProfile, "worldgenProfile");
        this.nativeContract = Objects.requireNonNull(nativeContract, "nativeContract");
        this.bindings = Objects.requireNonNull(bindings, "bindings");
        // The internal profile and the public worldgen profile must carry the same version string;
        // a mismatch throws before any helper is built.
        if (!generationProfile.minecraftVersion().equals(worldgenProfile.minecraftVersion())) {
            throw new IllegalArgumentException("Internal and public Minecraft versions must match");
        }
        // requireSemantics derives a semantics id for the worldgen profile from the native
        // contract. It must equal the generation profile's id, which is the one the sampler and
        // finder receive below.
        if (!nativeContract.requireSemantics(worldgenProfile).equals(generationProfile.semanticsId())) {
            throw new IllegalArgumentException("Native contract and generation profile must match");
        }
        // Built before the tile generator and structure finder because both take this sampler;
        // built after them, they would be passed null.
        this.biomeSampler = new OfflineVanillaBiomeSampler(
                generationProfile.semanticsId(), generationProfile.biomes(), bindings);
        this.biomeTileGenerator = new VanillaBiomeTileGenerator(
                generationProfile.biomes(), nativeContract, biomeSampler);
        this.structureFinder = new OfflineVanillaStructureFinder(
                generationProfile.semanticsId(), generationProfile.structures(), bindings, biomeSampler);
    }

    public static MinecraftGenerationRuntime current() {
        return CURRENT;
    }

    public GenerationSemanticsId semanticsId() {
        return generationProfile.semanticsId();
    }

    public BiomeGenerationProfile biomeProfile() {
        return generationProfile.biomes();
    }

    public StructureBehaviorProfile structureProfile() {
        return generationProfile.structures();
    }

    public WorldgenProfile worldgenProfile() {
        return worldgenProfile;
    }

    public MinecraftBindings bindings() {
        return bindings;
    }

    public NativeWorldgenContract nativeContract() {
        return nativeContract;
    }

    public OfflineVanillaBiomeSampler biomeSampler() {
        return biomeSampler;
    }

    public VanillaBiomeTileGenerator biomeTileGenerator() {
        return biomeTileGenerator;
    }

    public OfflineVanillaStructureFinder structureFinder() {
        return structureFinder;
    }

    private static MinecraftGenerationRuntime createCurrent() {
        final var bindings = MinecraftBindings.current();
        // The version comes from the bindings rather than from MinecraftVersionCompat directly, so
        // a runtime the bindings refuse throws here.
        final var minecraftVersion = bindings.minecraftVersion();
        final var generationProfile = VanillaGenerationProfiles.require(minecraftVersion);
        // Both the version and its generation semantics must be among the compiled build targets.
        if (!CompiledMinecraftTarget.supportsMinecraftVersion(minecraftVersion)
                || !CompiledMinecraftTarget.supportsGenerationSemantics(generationProfile.semanticsId().value())) {
            throw new IllegalStateException(
                    "Compiled artifact does not contain the runtime profile for " + minecraftVersion);
        }
        // "minecraft:normal" is passed as the preset id. The worldgen profile and native contract
        // are built from the same version name that selected the generation profile, so the
        // constructor compares values derived from that one name.
        return new MinecraftGenerationRuntime(
                generationProfile,
                WorldgenProfile.vanilla(minecraftVersion, "minecraft:normal"),
                NativeWorldgenContract.exactVanilla(minecraftVersion),
                bindings);
    }
}
