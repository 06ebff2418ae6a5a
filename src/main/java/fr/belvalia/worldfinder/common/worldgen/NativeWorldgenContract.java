package fr.belvalia.worldfinder.common.worldgen;

import fr.belvalia.worldfinder.api.world.WorldgenProfile;

import java.util.Objects;

/**
 * Which worldgen profiles the native (Minecraft-backed) samplers of this build can serve, and with
 * which semantics.
 */
public final class NativeWorldgenContract {
    private static final String NORMAL_PRESET = "minecraft:normal";

    private final String compiledAgainstVersion;
    private final GenerationSemanticsId semanticsId;

    private NativeWorldgenContract(String compiledAgainstVersion, GenerationSemanticsId semanticsId) {
        this.compiledAgainstVersion = compiledAgainstVersion;
        this.semanticsId = semanticsId;
    }

    /**
     * Serves exactly the vanilla normal preset of the given version. Throws
     * {@link UnsupportedWorldgenProfileException} when no vanilla profile exists for that version.
     */
    public static NativeWorldgenContract exactVanilla(String minecraftVersion) {
        Objects.requireNonNull(minecraftVersion, "minecraftVersion");
        return new NativeWorldgenContract(minecraftVersion,
                VanillaGenerationProfiles.require(minecraftVersion).semanticsId());
    }

    public String compiledAgainstVersion() {
        return compiledAgainstVersion;
    }

    /** An unspecified version is not served: the native samplers are only exact for their own version. */
    public boolean supports(WorldgenProfile profile) {
        return compiledAgainstVersion.equals(profile.minecraftVersion())
                && NORMAL_PRESET.equals(profile.presetId());
    }

    /** The semantics that serve the profile; throws {@link UnsupportedWorldgenProfileException} otherwise. */
    public GenerationSemanticsId requireSemantics(WorldgenProfile profile) {
        if (!supports(profile)) {
            throw new UnsupportedWorldgenProfileException("Native worldgen for Minecraft " + compiledAgainstVersion
                    + " cannot serve " + profile.presetId() + " of version " + profile.minecraftVersion());
        }
        return semanticsId;
    }
}
