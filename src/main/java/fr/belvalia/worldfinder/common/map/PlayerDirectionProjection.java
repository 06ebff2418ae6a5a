package fr.belvalia.worldfinder.common.map;

/** Turns the player's facing into the rotation of the map arrow. */
public final class PlayerDirectionProjection {
	private PlayerDirectionProjection() {
	}

	/**
	 * Clockwise screen rotation, in [0, 360), of an arrow that points up (north, negative Z) when
	 * unrotated. Minecraft's yaw is 0 facing south and grows clockwise seen from above, so north
	 * (yaw 180) gives 0, east (yaw -90) gives 90 and south gives 180.
	 */
	public static float arrowRotationDegrees(float playerYaw) {
		float degrees = (playerYaw + 180.0F) % 360.0F;
		return degrees < 0.0F ? degrees + 360.0F : degrees;
	}
}
