package fr.belvalia.worldfinder.client;
import fr.belvalia.worldfinder.api.waypoint.WaypointProviderDescriptor;
import fr.belvalia.worldfinder.api.waypoint.WaypointRequest;
import fr.belvalia.worldfinder.api.waypoint.WorldFinderWaypoints;
import fr.belvalia.worldfinder.api.world.WorldDimension;
import fr.belvalia.worldfinder.client.map.OfflineVanillaBiomeSampler;
import fr.belvalia.worldfinder.client.map.StructurePreset;
import fr.belvalia.worldfinder.common.map.StructureMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.class_2561;

public final class WorldFinderScreen extends MinecraftScreenCompat {
    private static final OfflineVanillaBiomeSampler MARKER_HEIGHTS = WORLDGEN_RUNTIME.biomeSampler();

    private final WaypointShareAvailability waypointShareAvailability =
            new WaypointShareAvailability();

    private WorldDimension dimension = WorldDimension.OVERWORLD;
    private Long activeSeed;
    private LocationContextMenu locationContextMenu;
    private int locationContextScroll;
    private boolean waypointSubmenuOpen;
    private int waypointSubmenuScroll;
    private StructureClusterMenu structureClusterMenu;
    private int structureClusterScroll;
    private String actionFeedback;
    private long actionFeedbackUntil;
    private int mapLeft;
    private int mapTop;
    private int mapWidth;

    private record LocationContextMenu(
            MapTarget target,
            int anchorX,
            int anchorY,
            List<WaypointProviderDescriptor> waypointProviders,
            boolean chatAction,
            boolean teleportAction,
            Set<String> sharingProviderIds
    ) {
        /**
         * Both collections are copied, so later changes to the caller's list or set do not change
         * an open menu.
         */
        private LocationContextMenu {
            waypointProviders = List.copyOf(waypointProviders);
            sharingProviderIds = Set.copyOf(sharingProviderIds);
        }
    }

    private record MapTarget(
            String label,
            int blockX,
            int blockY,
            int blockZ,
            int color,
            WorldDimension dimension,
            boolean safeTerrain,
            Integer teleportY
    ) {
    }

    private record MenuAction(
            String label,
            Runnable action,
            boolean waypointSubmenu
    ) {
        private static MenuAction run(String label, Runnable action) {
            return new MenuAction(label, action, false);
        }

        private static MenuAction waypointBranch() {
            return new MenuAction("Waypoint", null, true);
        }
    }

    private record ContextMenuLayout(
            int x,
            int y,
            int width,
            int height,
            List<MenuAction> actions,
            int firstIndex,
            int visibleRows,
            boolean hasFooter
    ) {
    }

    private record StructureClusterMenuLayout(
            int x,
            int y,
            int width,
            int height,
            int firstIndex,
            int visibleRows,
            boolean hasFooter
    ) {
    }

    private void drawWaypointSubmenu(
            WorldFinderGuiGraphics graphics,
            WaypointSubmenuLayout submenu,
            int mouseX,
            int mouseY
    ) {
        graphics.fill(
                submenu.x() - 1,
                submenu.y() - 1,
                submenu.x() + submenu.width() + 1,
                submenu.y() + submenu.height() + 1,
                0xff6d6d6d
        );
        graphics.fill(
                submenu.x(),
                submenu.y(),
                submenu.x() + submenu.width(),
                submenu.y() + submenu.height(),
                0xf0100010
        );

        // Row indices stay below providers().size() because the layout clamps the scroll to size -
        // visibleRows. Rows are 18 high on a 20-pixel pitch, leaving a 2-pixel gap.
        for (int row = 0; row < submenu.visibleRows(); row++) {
            int providerIndex = submenu.firstIndex() + row;
            int rowY = submenu.y() + 2 + row * 20;
            boolean hovered = mouseX >= submenu.x() + 2
                    && mouseX < submenu.x() + submenu.width() - 2
                    && mouseY >= rowY
                    && mouseY < rowY + 18;
            graphics.fill(
                    submenu.x() + 2,
                    rowY,
                    submenu.x() + submenu.width() - 2,
                    rowY + 18,
                    hovered ? 0xff4a4f59 : 0xff252932
            );
            String label = field_22793.method_27523(
                    submenu.providers().get(providerIndex).displayName(),
                    submenu.width() - 14
            );
            graphics.drawString(
                    field_22793,
                    class_2561.method_43470(label),
                    submenu.x() + 7,
                    rowY + 5,
                    hovered ? 0xffffffa0 : 0xffe0e0e0,
                    false
            );
        }

        if (submenu.hasFooter()) {
            int lastVisible = submenu.firstIndex() + submenu.visibleRows();
            // firstIndex() + 1 is added as ints before the string join, giving a 1-based range.
            // Example: first index 3, 8 rows of 14 reads "Scroll 4-11/14".
            String position = submenu.firstIndex() + 1 + "-"
                    + lastVisible + "/" + submenu.providers().size();
            graphics.drawCenteredString(
                    field_22793,
                    class_2561.method_43470("Scroll " + position),
                    submenu.x() + submenu.width() / 2,
                    submenu.y() + submenu.height() - 10,
                    0xffa0a0a0
            );
        }
    }

    private void drawStructureClusterMenu(
            WorldFinderGuiGraphics graphics,
            int mouseX,
            int mouseY
    ) {
        StructureClusterMenuLayout layout = structureClusterMenuLayout();
        graphics.fill(
                layout.x() - 1,
                layout.y() - 1,
                layout.x() + layout.width() + 1,
                layout.y() + layout.height() + 1,
                0xff6d6d6d
        );
        graphics.fill(
                layout.x(),
                layout.y(),
                layout.x() + layout.width(),
                layout.y() + layout.height(),
                0xf0100010
        );
        // The 24-pixel header holds this title and the divider at y + 19; rows start at y + 22.
        graphics.drawString(
                field_22793,
                class_2561.method_43470(structureClusterMenu.markers().size() + " structures"),
                layout.x() + 5,
                layout.y() + 6,
                0xffffffff,
                false
        );
        graphics.fill(
                layout.x() + 4,
                layout.y() + 19,
                layout.x() + layout.width() - 4,
                layout.y() + 20,
                0xff505050
        );

        for (int row = 0; row < layout.visibleRows(); row++) {
            int markerIndex = layout.firstIndex() + row;
            StructureMarker marker = structureClusterMenu.markers().get(markerIndex);
            int rowY = layout.y() + 22 + row * 20;
            boolean hovered = mouseX >= layout.x() + 2
                    && mouseX < layout.x() + layout.width() - 2
                    && mouseY >= rowY
                    && mouseY < rowY + 18;

            graphics.fill(
                    layout.x() + 2,
                    rowY,
                    layout.x() + layout.width() - 2,
                    rowY + 18,
                    hovered ? 0xff4a4f59 : 0xff252932
            );
            // Markers without a preset get no icon, but their label still starts at x + 24 so the
            // rows line up.
            StructurePreset preset = structurePreset(marker.structureId());
            if (preset != null) {
                drawStructureIcon(graphics, preset, layout.x() + 4, rowY + 1);
            }
            String label = field_22793.method_27523(
                    structureClusterEntryLabel(marker),
                    layout.width() - 30
            );
            graphics.drawString(
                    field_22793,
                    class_2561.method_43470(label),
                    layout.x() + 24,
                    rowY + 5,
                    0xffe0e0e0,
                    false
            );
        }

        if (layout.hasFooter()) {
            int lastVisible = layout.firstIndex() + layout.visibleRows();
            String position = layout.firstIndex() + 1 + "-"
                    + lastVisible + "/" + structureClusterMenu.markers().size();
            graphics.drawCenteredString(
                    field_22793,
                    class_2561.method_43470("Scroll " + position),
                    layout.x() + layout.width() / 2,
                    layout.y() + layout.height() - 10,
                    0xffa0a0a0
            );
        }
    }

    private StructureClusterMenuLayout structureClusterMenuLayout() {
        int total = structureClusterMenu.markers().size();
        // Space left after 36 + 24 pixels, in 20-pixel rows, with at least one row. Example: 240
        // gives (240 - 60) / 20 = 9, then capped to 8 below.
        int rowsAllowedByScreen = Math.max(1, (field_22790 - 36 - 24) / 20);
        // With no markers this is 0: the loop draws nothing and the scroll clamps to 0.
        int visibleRows = Math.min(total, Math.min(8, rowsAllowedByScreen));
        // The clamped scroll is written back so it stays in range after the marker list or
        // field_22790 changes. Math.max(0, ...) keeps the upper bound at or above the lower one,
        // because Math.clamp throws when min exceeds max.
        structureClusterScroll = Math.clamp(
                structureClusterScroll,
                0,
                Math.max(0, total - visibleRows)
        );
        boolean hasFooter = total > visibleRows;
        int menuHeight = 24 + visibleRows * 20 + (hasFooter ? 12 : 0);
        // The 140 fallback applies only to an empty marker list.
        int widest = Math.max(
                field_22793.method_1727(total + " structures"),
                structureClusterMenu.markers().stream()
                        .map(WorldFinderScreen::structureClusterEntryLabel)
                        .mapToInt(field_22793::method_1727)
                        .max()
                        .orElse(140)
        );
        // At least 120 wide even on a narrow field_22789. The minimum is capped by the maximum so
        // the clamp below always has min <= max. Example: field_22789 = 100 gives 120 for the
        // maximum, the minimum and the width.
        int maximumWidth = Math.max(120, field_22789 - 8);
        int minimumWidth = Math.min(180, maximumWidth);
        int menuWidth = Math.clamp(widest + 34, minimumWidth, Math.min(280, maximumWidth));
        // The upper bound never drops below 4, so a menu wider than the space is pinned at x = 4
        // rather than making Math.clamp throw.
        int menuX = Math.clamp(
                structureClusterMenu.anchorX(),
                4,
                Math.max(4, field_22789 - menuWidth - 4)
        );
        int menuY = Math.clamp(
                structureClusterMenu.anchorY(),
                4,
                Math.max(4, field_22790 - menuHeight - 4)
        );
        return new StructureClusterMenuLayout(
                menuX,
                menuY,
                menuWidth,
                menuHeight,
                structureClusterScroll,
                visibleRows,
                hasFooter
        );
    }

    private static String structureClusterEntryLabel(StructureMarker marker) {
        return marker.label()
                + "  X " + marker.position().blockX()
                + " Z " + marker.position().blockZ();
    }

    private void drawActionFeedback(WorldFinderGuiGraphics graphics) {
        // A null message means nothing to show; otherwise it disappears once the wall clock passes
        // actionFeedbackUntil.
        if (actionFeedback == null || System.currentTimeMillis() >= actionFeedbackUntil) {
            return;
        }
        int feedbackWidth = field_22793.method_1727(actionFeedback) + 12;
        // Centered over the map; a message wider than mapWidth extends past mapLeft.
        int x = mapLeft + (mapWidth - feedbackWidth) / 2;
        int y = mapTop + 8;
        graphics.fill(x - 1, y - 1, x + feedbackWidth + 1, y + 15, 0xff6d6d6d);
        graphics.fill(x, y, x + feedbackWidth, y + 14, 0xe010141c);
        graphics.drawString(field_22793, class_2561.method_43470(actionFeedback), x + 6, y + 3, 0xffffffff, false);
    }

    private ContextMenuLayout contextMenuLayout() {
        List<MenuAction> actions = locationContextActions(locationContextMenu);
        // Rows that open the submenu get 22 extra pixels rather than 10, for their wider right
        // edge.
        int contentWidth = Math.max(
                field_22793.method_1727(locationContextMenu.target().label()),
                actions.stream()
                        .mapToInt(action -> field_22793.method_1727(action.label()) + (action.waypointSubmenu() ? 22 : 10))
                        .max()
                        .orElse(120)
        );
        // At least 1, and the lower bound min(150, max) never exceeds it, so the clamp below
        // cannot throw.
        int maximumMenuWidth = Math.max(1, Math.min(220, field_22789 - 8));
        int menuWidth = Math.clamp(
                contentWidth + 10,
                Math.min(150, maximumMenuWidth),
                maximumMenuWidth
        );
        int rowsAllowedByScreen = Math.max(1, (field_22790 - 36 - 24) / 20);
        int visibleRows = Math.min(actions.size(), Math.min(8, rowsAllowedByScreen));
        locationContextScroll = Math.clamp(
                locationContextScroll,
                0,
                Math.max(0, actions.size() - visibleRows)
        );
        boolean hasFooter = actions.size() > visibleRows;
        int menuHeight = 24 + visibleRows * 20 + (hasFooter ? 12 : 0);
        // The vertical position uses the tallest menu these options could produce.
        int maximumActions = (locationContextMenu.waypointProviders().isEmpty() ? 0 : 1)
                + locationContextMenu.waypointProviders().size()
                + (locationContextMenu.chatAction() ? 1 : 0)
                + (locationContextMenu.teleportAction() ? 1 : 0);
        int maximumVisibleRows = Math.min(maximumActions, Math.min(8, rowsAllowedByScreen));
        int maximumMenuHeight =
                24 + maximumVisibleRows * 20 + (maximumActions > maximumVisibleRows ? 12 : 0);
        int menuX = Math.clamp(locationContextMenu.anchorX(), 4, Math.max(4, field_22789 - menuWidth - 4));
        // With a submenu, the parent x comes from ContextSubmenuGeometry so both menus can fit
        // side by side.
        int submenuWidth = waypointSubmenuDesiredWidth(locationContextMenu);
        if (submenuWidth > 0) {
            menuX = ContextSubmenuGeometry.place(field_22789, 4, 4, menuX, menuWidth, submenuWidth).parentX();
        }
        int menuY = Math.clamp(locationContextMenu.anchorY(), 4, Math.max(4, field_22790 - maximumMenuHeight - 4));
        return new ContextMenuLayout(
                menuX,
                menuY,
                menuWidth,
                menuHeight,
                actions,
                locationContextScroll,
                visibleRows,
                hasFooter
        );
    }

    /**
     * Returns null when no provider is active or when the Waypoint row is scrolled out of view. A
     * missing branch leaves the index at -1, which also fails the visible-row check.
     */
    private WaypointSubmenuLayout waypointSubmenuLayout(ContextMenuLayout parent) {
        List<WaypointProviderDescriptor> providers = activeWaypointProviders(locationContextMenu);
        if (providers.isEmpty()) {
            return null;
        }

        int waypointActionIndex = -1;
        for (int index = 0; index < parent.actions().size(); index++) {
            if (parent.actions().get(index).waypointSubmenu()) {
                waypointActionIndex = index;
                break;
            }
        }
        int visibleParentRow = waypointActionIndex - parent.firstIndex();
        if (visibleParentRow < 0 || visibleParentRow >= parent.visibleRows()) {
            return null;
        }

        // The submenu has no title, so less height is reserved than for the parent: (field_22790 -
        // 20) / 20 rows.
        int rowsAllowedByScreen = Math.max(1, (field_22790 - 8 - 12) / 20);
        int visibleRows = Math.min(providers.size(), Math.min(8, rowsAllowedByScreen));
        waypointSubmenuScroll = Math.clamp(
                waypointSubmenuScroll,
                0,
                Math.max(0, providers.size() - visibleRows)
        );
        boolean hasFooter = providers.size() > visibleRows;
        // 2 pixels of padding above and below the rows, plus 12 for the scroll footer.
        int submenuHeight = 4 + visibleRows * 20 + (hasFooter ? 12 : 0);
        int desiredWidth = waypointSubmenuDesiredWidth(locationContextMenu);
        // This matches the Waypoint row's top in the parent (header offset 22, 20 per row). The
        // last four arguments repeat that row's 18-pixel hover rectangle as the bridge area.
        int parentRowY = parent.y() + 22 + visibleParentRow * 20;
        ContextSubmenuGeometry.Placement placement = ContextSubmenuGeometry.place(
                field_22789,
                4,
                4,
                parent.x(),
                parent.width(),
                desiredWidth
        );
        int submenuY = Math.clamp(parentRowY, 4, Math.max(4, field_22790 - submenuHeight - 4));
        return new WaypointSubmenuLayout(
                placement.submenuX(),
                submenuY,
                placement.submenuWidth(),
                submenuHeight,
                providers,
                waypointSubmenuScroll,
                visibleRows,
                hasFooter,
                placement.side(),
                parent.x() + 2,
                parentRowY,
                parent.width() - 4,
                18
        );
    }

    private int waypointSubmenuDesiredWidth(LocationContextMenu menu) {
        List<WaypointProviderDescriptor> providers = activeWaypointProviders(menu);
        if (providers.isEmpty()) {
            return 0;
        }
        // 14 pixels of padding match the 14 trimmed from labels when drawing. Example: a 50-pixel
        // name gives 64, raised to 120; the result is always 120..220.
        return Math.clamp(
                providers.stream()
                        .map(WaypointProviderDescriptor::displayName)
                        .mapToInt(field_22793::method_1727)
                        .max()
                        .orElse(100) + 14,
                120,
                220
        );
    }

    private void updateWaypointSubmenuHover(
            ContextMenuLayout parent,
            WaypointSubmenuLayout submenu,
            double mouseX,
            double mouseY
    ) {
        int actionIndex = contextMenuActionAt(parent, mouseX, mouseY);
        boolean parentHovered = actionIndex >= 0
                && parent.actions().get(actionIndex).waypointSubmenu();
        // The submenu opens only by hovering the Waypoint row. Once open, it stays open while the
        // pointer is inside it or on the bridge back to that row. A null submenu always closes it.
        waypointSubmenuOpen = submenu != null
                && (parentHovered
                        || waypointSubmenuOpen && submenu.containsOrBridges(mouseX, mouseY));
    }

    private List<MenuAction> locationContextActions(LocationContextMenu menu) {
        MapTarget target = menu.target();
        List<MenuAction> actions = new ArrayList<>();
        List<WaypointProviderDescriptor> activeProviders = activeWaypointProviders(menu);
        waypointShareAvailability.retain(activeProviders);
        if (!activeProviders.isEmpty()) {
            actions.add(MenuAction.waypointBranch());
        }
        if (menu.chatAction()) {
            actions.add(MenuAction.run("Chat", () -> shareInChat(target)));
        }
        if (menu.teleportAction()) {
            // The null check must come first: comparing teleportY with the int blockY unboxes it.
            String label = target.teleportY() == null
                    || target.teleportY() == target.blockY()
                    ? "Teleport"
                    : "Teleport (surface)";
            actions.add(MenuAction.run(label, () -> teleportToTarget(target)));
        }
        // Share rows appear only for providers that are active now and were recorded as
        // sharing-capable when the menu opened.
        for (WaypointProviderDescriptor descriptor : activeProviders) {
            if (!menu.sharingProviderIds().contains(descriptor.id())) {
                continue;
            }
            actions.add(MenuAction.run(
                    "Share waypoint (" + descriptor.displayName() + ")",
                    () -> shareWaypoint(descriptor, target)
            ));
        }
        // Returned unmodifiable so the layout and the click handling see the same actions.
        return List.copyOf(actions);
    }

    private static List<WaypointProviderDescriptor> activeWaypointProviders(
            LocationContextMenu menu
    ) {
        // Filtered on every call, so a provider that stops being active loses its rows while the
        // menu stays open.
        return menu.waypointProviders().stream()
                .filter(WorldFinderWaypoints::isActive)
                .toList();
    }

    private void createWaypoint(WaypointProviderDescriptor descriptor, MapTarget target) {
        WaypointRequest request = waypointRequest(target);
        // A switch expression over the enum has no default, so a new result constant will not
        // compile until it gets a message.
        String message = switch (WaypointActions.create(descriptor, request)) {
            case CREATED ->
                    "World Finder waypoint added to " + descriptor.displayName();
            case INACTIVE -> "Waypoint integration is no longer available";
            case UNSUPPORTED ->
                    "Waypoint integration does not support this destination";
            case FAILED ->
                    "World Finder could not add waypoint to " + descriptor.displayName();
        };
        showActionFeedback(message);
    }

    private void shareWaypoint(WaypointProviderDescriptor descriptor, MapTarget target) {
        // Rechecked at click time, because the provider or destination may have changed since the
        // menu opened.
        if (!WorldFinderWaypoints.isActive(descriptor)) {
            showActionFeedback("Waypoint integration is no longer available");
            return;
        }
        WaypointRequest request = waypointRequest(target);
        if (!WaypointActions.canCreate(descriptor, request)) {
            showActionFeedback("Waypoint integration does not support this destination");
            return;
        }
        boolean shared;
        // Any failure that rethrowFatal returns from is reported as "No compatible waypoint
        // recipient".
        try {
            shared = descriptor.provider().shareWaypoint(request);
        } catch (Throwable failure) {
            WaypointShareAvailability.rethrowFatal(failure);
            shared = false;
        }
        showActionFeedback(shared
                ? "Waypoint sharing opened in " + descriptor.displayName()
                : "No compatible waypoint recipient");
    }

    private void shareInChat(MapTarget target) {
        // With any link missing, this returns without showing feedback.
        if (field_22787 == null
                || field_22787.field_1724 == null
                || field_22787.field_1724.field_3944 == null) {
            return;
        }
        // When terrain is not confirmed, the unverified format is used and the feedback says
        // teleport is disabled.
        String location = target.safeTerrain()
                ? ChatCoordinateLinks.format(
                        target.label(),
                        target.dimension(),
                        target.blockX(),
                        target.blockY(),
                        target.blockZ()
                )
                : ChatCoordinateLinks.formatUnverified(
                        target.label(),
                        target.dimension(),
                        target.blockX(),
                        target.blockY(),
                        target.blockZ()
                );
        field_22787.field_1724.field_3944.method_45729(location);
        showActionFeedback(target.safeTerrain()
                ? "Coordinates shared in chat"
                : "Coordinates shared (teleport disabled)");
    }

    private boolean canTeleportTo(WorldDimension targetDimension) {
        if (field_22787 == null
                || field_22787.field_1724 == null
                || field_22787.field_1724.field_3944 == null
                || !commandAvailable("teleport")) {
            return false;
        }
        // A target in another dimension is reached with "execute in", so that command must exist
        // too.
        return playerDimension() == targetDimension || commandAvailable("execute");
    }

    private boolean commandAvailable(String command) {
        return field_22787 != null
                && field_22787.field_1724 != null
                && field_22787.field_1724.field_3944 != null
                && field_22787.field_1724.field_3944.method_2886().getRoot().getChild(command) != null;
    }

    private void teleportToTarget(MapTarget target) {
        Integer teleportY = target.teleportY();
        // Rechecked on click: the command tree or the target dimension may differ from when the
        // menu opened.
        if (teleportY == null || !canTeleportTo(target.dimension())
                || field_22787 == null || field_22787.field_1724 == null) {
            return;
        }
        String destination = centeredCoordinate(target.blockX()) + " " + teleportY + " "
                + centeredCoordinate(target.blockZ());
        String command = playerDimension() == target.dimension()
                ? "teleport @s " + destination
                : "execute in " + dimensionId(target.dimension()) + " run teleport @s " + destination;
        field_22787.field_1724.field_3944.method_45730(command);
        showActionFeedback(teleportY == target.blockY()
                ? "Teleport requested"
                : "Safe surface teleport requested");
    }

    private MapActionPositionResolver.Result locationActionPosition(
            WorldDimension targetDimension,
            int blockX,
            int blockZ,
            Integer exactY
    ) {
        // The seed is read once. The placeholder long exists only because the lambdas need an
        // effectively final primitive; the boolean tells the resolver whether a seed is known.
        Long seed = activeSeed;
        long sampledSeed = seed == null ? 0L : seed;
        return MapActionPositionResolver.resolve(
                exactY,
                targetDimension,
                seed != null,
                () -> MARKER_HEIGHTS.surfaceY(sampledSeed, targetDimension, blockX, blockZ),
                () -> MARKER_HEIGHTS.endHasTerrain(sampledSeed, blockX, blockZ),
                fallbackActionY(targetDimension)
        );
    }

    private int fallbackActionY(WorldDimension targetDimension) {
        if (field_22787 != null && field_22787.field_1724 != null
                && playerDimension() == targetDimension) {
            // Floor before the cast so negative heights round down: -0.5 gives -1, not 0.
            return (int) Math.floor(field_22787.field_1724.method_23318());
        }
        // Used when the player is not in the target dimension: 64 in the Nether, 80 elsewhere.
        return targetDimension == WorldDimension.NETHER ? 64 : 80;
    }

    private MapTarget targetForMarker(StructureMarker marker) {
        StructurePreset preset = structurePreset(marker.structureId());
        int color = preset == null ? 0xffffffff : preset.color();
        int blockX = marker.position().blockX();
        int blockZ = marker.position().blockZ();
        // The current dimension is captured when the target is built; later dimension changes do
        // not move it.
        WorldDimension targetDimension = dimension;
        // The Y stored in the target is informational and may differ from teleportY; safeTerrain
        // decides whether the coordinates are sent as verified.
        MapContextPosition contextPosition = MapContextPosition.resolved(
                locationActionPosition(targetDimension, blockX, blockZ, marker.blockY())
        );
        return new MapTarget(
                marker.label(),
                blockX,
                contextPosition.informationalY(),
                blockZ,
                color,
                targetDimension,
                contextPosition.safeTerrain(),
                contextPosition.teleportY()
        );
    }

    /**
     * Providers are limited to those whose descriptors accept this request. Sharing ability is
     * fixed here for the menu's lifetime.
     */
    private void openLocationContextMenu(MapTarget target, int anchorX, int anchorY) {
        WaypointRequest request = waypointRequest(target);
        List<WaypointProviderDescriptor> waypointProviders = WaypointActions.availableProviders(
                WorldFinderWaypoints.descriptors(),
                request
        );
        waypointShareAvailability.retain(waypointProviders);
        Set<String> sharingProviderIds = waypointProviders.stream()
                .filter(waypointShareAvailability::available)
                .map(WaypointProviderDescriptor::id)
                .collect(Collectors.toUnmodifiableSet());
        boolean chatAction = field_22787 != null
                && field_22787.field_1724 != null
                && field_22787.field_1724.field_3944 != null;
        // Teleport is offered only with a known teleport height and a usable command at open time.
        boolean teleportAction = target.teleportY() != null
                && canTeleportTo(target.dimension());
        // A new menu always starts at the top with the submenu closed.
        locationContextScroll = 0;
        waypointSubmenuScroll = 0;
        waypointSubmenuOpen = false;
        locationContextMenu = new LocationContextMenu(
                target,
                anchorX,
                anchorY,
                waypointProviders,
                chatAction,
                teleportAction,
                sharingProviderIds
        );
    }

    private void closeLocationContextMenu() {
        locationContextMenu = null;
        locationContextScroll = 0;
        waypointSubmenuScroll = 0;
        waypointSubmenuOpen = false;
    }

}
