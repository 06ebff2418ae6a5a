/*
 * Records which resource manager a structure template manager was built for, so the manager can be
 * reused until the server's resources change. capture must run on the server thread. It returns
 * the current epoch when that epoch holds a manager built for the very same resource object, and
 * otherwise builds a new manager through MinecraftBindings. none, forTesting and vanilla build
 * epochs directly without that check.
 */
package fr.belvalia.worldfinder.client.map;

import fr.belvalia.worldfinder.client.worldgen.MinecraftBindings;

import java.util.Objects;

import net.minecraft.class_3300;
import net.minecraft.class_3485;
import net.minecraft.server.MinecraftServer;

/**
 * Immutable logical-server epoch holding a structure template manager.
 *
 * <p>The epoch owns one separate {@link class_3485} created for the {@link class_3300}
 * observed on the server thread, reused while that resource manager stays the same.
 *
 * <p>A {@link #none() no-server} epoch reports no template-inspection capability.
 */
public final class StructureTemplateEpoch {
    /**
     * Shared no-server epoch: no resources, no manager, and inspection unavailable.
     */
    private static final StructureTemplateEpoch NONE = new StructureTemplateEpoch(null, null, false);

    /**
     * Test epochs carry no template manager, so capture never reuses one.
     */
    static StructureTemplateEpoch forTesting(Object resourceIdentity, boolean inspectionAvailable) {
        return new StructureTemplateEpoch(resourceIdentity, null, inspectionAvailable);
    }

    private final Object resourceIdentity;
    private final class_3485 templateManager;
    private final boolean templateInspectionAvailable;

    private StructureTemplateEpoch(
            Object resourceIdentity,
            class_3485 templateManager,
            boolean templateInspectionAvailable
    ) {
        this.resourceIdentity = resourceIdentity;
        this.templateManager = templateManager;
        this.templateInspectionAvailable = templateInspectionAvailable;
    }

    public static StructureTemplateEpoch none() {
        return NONE;
    }

    static StructureTemplateEpoch capture(
            MinecraftServer server,
            StructureTemplateEpoch current,
            MinecraftBindings bindings
    ) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(current, "current");
        Objects.requireNonNull(bindings, "bindings");
        // When method_18854 reports false, capture throws IllegalStateException, as its message
        // states, instead of building anything.
        if (!server.method_18854()) {
            throw new IllegalStateException("Structure template epochs must be captured on the server thread");
        }
        class_3300 resources = server.method_34864();
        // Reuse is by reference identity, so an equal but distinct resource manager, or an epoch
        // without a manager such as none(), leads to a fresh manager.
        if (current.resourceIdentity == resources && current.templateManager != null) {
            return current;
        }
        class_3485 isolated = bindings.createStructureTemplateManager(server, resources);
        return new StructureTemplateEpoch(resources, isolated, true);
    }

    /**
     * Wraps an existing manager; unlike the private constructor, it requires both arguments to be
     * non-null.
     */
    static StructureTemplateEpoch vanilla(Object resourceIdentity, class_3485 templateManager) {
        return new StructureTemplateEpoch(
                Objects.requireNonNull(resourceIdentity, "resourceIdentity"),
                Objects.requireNonNull(templateManager, "templateManager"),
                true
        );
    }

    public Object resourceIdentity() {
        return resourceIdentity;
    }

    public boolean templateInspectionAvailable() {
        return templateInspectionAvailable;
    }

    class_3485 templateManager() {
        return templateManager;
    }
}
