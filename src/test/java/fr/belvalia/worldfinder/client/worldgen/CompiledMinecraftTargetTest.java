package fr.belvalia.worldfinder.client.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belvalia.worldfinder.common.worldgen.VanillaGenerationProfiles;

import org.junit.jupiter.api.Test;

class CompiledMinecraftTargetTest {
    @Test
    void targetServesTheRunningVersionWithItsGenerationProfile() {
        String version = CompiledMinecraftTarget.runtimeMinecraftVersion();
        assertEquals(CompiledMinecraftTarget.minecraftVersion(), version);
        assertTrue(CompiledMinecraftTarget.supportsMinecraftVersion(version));
        assertTrue(CompiledMinecraftTarget.supportsGenerationSemantics(
                VanillaGenerationProfiles.require(version).semanticsId().value()));
        // The 1.21.1 bindings are not in this build.
        assertFalse(CompiledMinecraftTarget.supportsMinecraftVersion("1.21.1"));
        assertEquals(version, MinecraftGenerationRuntime.current().worldgenProfile().minecraftVersion());
    }

    @Test
    void everyMapModIntegrationIsOnForTheRunningVersion() {
        String version = CompiledMinecraftTarget.runtimeMinecraftVersion();
        assertTrue(CompiledMinecraftTarget.hasWaypointIntegrations());
        assertTrue(CompiledMinecraftTarget.supportsJourneyMapOn(version));
        assertTrue(CompiledMinecraftTarget.supportsXaeroOn(version));
        assertTrue(CompiledMinecraftTarget.supportsFtbChunksOn(version));
        assertFalse(CompiledMinecraftTarget.supportsXaeroOn("1.20.1"));
    }
}
