/*
 * Writes coordinates into chat text as "[label] x / y / z", optionally followed by " @ " and a
 * dimension id, and later finds that same shape in received messages. A matched location becomes a
 * click style that runs a teleport command and shows hover text. The link is attached only when
 * the client's command tree offers the commands it needs. Finding the location, checking the
 * commands and building the style are shared by the in-place and the returned-value decoration
 * paths.
 */
package fr.belvalia.worldfinder.client;

import fr.belvalia.worldfinder.api.world.WorldDimension;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatCoordinateLinks {
	/**
	 * The label allows 1 to 64 characters with no brackets or line breaks, matching what
	 * sanitizeLabel produces; group 5 accepts only the three vanilla dimension ids.
	 */
	private static final Pattern DIMENSIONAL_LOCATION = Pattern.compile(
			"\\[([^\\[\\]\\r\\n]{1,64})]\\s*(-?\\d+)\\s*/\\s*(-?\\d+)\\s*/\\s*(-?\\d+)\\s+@\\s+"
					+ "(minecraft:(?:overworld|the_nether|the_end))");
	/**
	 * This pattern also matches the front of every dimensional string, so find compares start
	 * offsets to choose between them.
	 */
	private static final Pattern LEGACY_LOCATION = Pattern.compile(
			"\\[([^\\[\\]\\r\\n]{1,64})]\\s*(-?\\d+)\\s*/\\s*(-?\\d+)\\s*/\\s*(-?\\d+)");

	private ChatCoordinateLinks() {
	}

	public static String format(String label, int blockX, int blockY, int blockZ) {
		return formatCoordinates(sanitizeLabel(label), blockX, blockY, blockZ);
	}

	public static String format(
			String label,
			WorldDimension dimension,
			int blockX,
			int blockY,
			int blockZ
	) {
		return formatCoordinates(sanitizeLabel(label), blockX, blockY, blockZ) + " @ "
				+ dimensionId(dimension);
	}

	/**
	 * The "X .. Y .. Z" wording does not fit either pattern, so this text is never turned into a
	 * teleport link.
	 */
	static String formatUnverified(
			String label,
			WorldDimension dimension,
			int blockX,
			int blockY,
			int blockZ
	) {
		return "[" + sanitizeLabel(label) + "] X " + blockX + " Y " + blockY + " Z " + blockZ
				+ " @ " + dimensionId(dimension) + " (unverified terrain)";
	}

	/**
	 * Brackets, slashes and '@' are replaced with spaces so the label cannot break or fake the
	 * pattern; for example "[Base]/2" becomes "Base  2".
	 */
	private static String sanitizeLabel(String label) {
		String safeLabel = label == null ? "Coordinates" : label
				.replace('[', ' ')
				.replace(']', ' ')
				.replace('/', ' ')
				.replace('@', ' ')
				.trim();
		if (safeLabel.isEmpty()) {
			safeLabel = "Coordinates";
		}
		// The cut at 64 matches the pattern's label limit; trimming again drops a space left at
		// the cut.
		if (safeLabel.length() > 64) {
			safeLabel = safeLabel.substring(0, 64).trim();
		}
		return safeLabel;
	}

	private static String formatCoordinates(String safeLabel, int blockX, int blockY, int blockZ) {
		return "[" + safeLabel + "] " + blockX + " / " + blockY + " / " + blockZ;
	}

	/**
	 * Children are tried first so the link lands on the innermost component holding the
	 * coordinates; the whole message is styled only when no child matched.
	 */
	public static boolean decorateInPlace(net.minecraft.class_2561 message) {
		SharedLocation location = find(message.getString());
		if (location == null || !canTeleport(location)
				|| !(message instanceof net.minecraft.class_5250 mutable)) {
			return false;
		}
		if (!decorateDescendant(message)) {
			mutable.method_10862(clickableStyle(mutable, location));
		}
		return true;
	}

	/**
	 * Unlike decorateInPlace, this needs no class_5250 input: the style is applied to the result
	 * of method_27661. The input comes back unchanged when no usable location is found.
	 */
	public static net.minecraft.class_2561 decorate(net.minecraft.class_2561 message) {
		SharedLocation location = find(message.getString());
		if (location == null || !canTeleport(location)) {
			return message;
		}
		var copy = message.method_27661();
		if (!decorateDescendant(copy)) {
			copy.method_10862(clickableStyle(copy, location));
		}
		return copy;
	}

	/**
	 * Depth-first search that checks a class_2588 content's arguments before the siblings from
	 * method_10855, and stops at the first component it styles.
	 */
	private static boolean decorateDescendant(net.minecraft.class_2561 parent) {
		if (parent.method_10851() instanceof net.minecraft.class_2588 translatable) {
			for (Object argument : translatable.method_11023()) {
				if (argument instanceof net.minecraft.class_2561 child
						&& decorateComponent(child)) {
					return true;
				}
			}
		}
		for (net.minecraft.class_2561 sibling : parent.method_10855()) {
			if (decorateComponent(sibling)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A component whose text matches but is not a class_5250 cannot be restyled, so the search
	 * continues into its own children.
	 */
	private static boolean decorateComponent(net.minecraft.class_2561 component) {
		SharedLocation location = find(component.getString());
		if (location != null && canTeleport(location)
				&& component instanceof net.minecraft.class_5250 mutable) {
			mutable.method_10862(clickableStyle(mutable, location));
			return true;
		}
		return decorateDescendant(component);
	}

	private static net.minecraft.class_2583 clickableStyle(
			net.minecraft.class_2561 message,
			SharedLocation location
	) {
		String command = teleportCommand(location);
		net.minecraft.class_2561 hover = net.minecraft.class_2561.method_43470(
				"Click to teleport to " + location.blockX() + " / " + location.blockY()
						+ " / " + location.blockZ()
						+ (location.dimensionId() == null
						? ""
						: " in " + location.dimensionId()));
		// The existing style from method_10866 is extended, so formatting already on the message
		// is kept alongside the click and hover events.
		return message.method_10866()
				.method_10958(MinecraftChatCompat.runCommand(command))
				.method_10949(MinecraftChatCompat.showText(hover))
				.method_30938(true);
	}

	/**
	 * Both patterns search from the start, and ties go to the dimensional match. For "[Base] 10 /
	 * 64 / -20 @ minecraft:the_nether" both start at 0, so the_nether is kept. An earlier
	 * legacy-only location wins and carries no dimension.
	 */
	static SharedLocation find(String message) {
		Matcher dimensional = DIMENSIONAL_LOCATION.matcher(message);
		boolean hasDimensional = dimensional.find();
		Matcher legacy = LEGACY_LOCATION.matcher(message);
		boolean hasLegacy = legacy.find();
		if (!hasDimensional && !hasLegacy) {
			return null;
		}
		if (hasDimensional && (!hasLegacy || dimensional.start() <= legacy.start())) {
			return parsedLocation(dimensional, dimensional.group(5));
		}
		return parsedLocation(legacy, null);
	}

	/**
	 * Digit runs beyond the int range throw NumberFormatException, yielding null, so such a
	 * message stays undecorated.
	 */
	private static SharedLocation parsedLocation(Matcher matcher, String dimensionId) {
		try {
			return new SharedLocation(
					Integer.parseInt(matcher.group(2)),
					Integer.parseInt(matcher.group(3)),
					Integer.parseInt(matcher.group(4)),
					dimensionId
			);
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	/**
	 * A missing field_1724 or field_3944 gives false. A dimensional location also needs "execute"
	 * because teleportCommand wraps it in "execute in".
	 */
	private static boolean canTeleport(SharedLocation location) {
		net.minecraft.class_310 minecraft = net.minecraft.class_310.method_1551();
		return minecraft.field_1724 != null && minecraft.field_1724.field_3944 != null
				&& minecraft.field_1724.field_3944.method_2886().getRoot()
				.getChild("teleport") != null
				&& (location.dimensionId() == null || minecraft.field_1724.field_3944
				.method_2886().getRoot().getChild("execute") != null);
	}

	static String teleportCommand(SharedLocation location) {
		String destination = centered(location.blockX()) + " " + location.blockY() + " "
				+ centered(location.blockZ());
		return location.dimensionId() == null
				? "/teleport @s " + destination
				: "/execute in " + location.dimensionId() + " run teleport @s " + destination;
	}

	/**
	 * BigDecimal prints large values in full, so 30000000 becomes "30000000.5" rather than the
	 * "3.00000005E7" from Double.toString.
	 */
	private static String centered(int block) {
		return new java.math.BigDecimal(block + 0.5).toPlainString();
	}

	/**
	 * dimensionId is null when the legacy pattern matched.
	 */
	record SharedLocation(int blockX, int blockY, int blockZ, String dimensionId) {
	}

	private static String dimensionId(WorldDimension dimension) {
		return switch (Objects.requireNonNull(dimension, "dimension")) {
			case OVERWORLD -> "minecraft:overworld";
			case NETHER -> "minecraft:the_nether";
			case END -> "minecraft:the_end";
		};
	}
}
