/*
 * Chooses the seed field's text and whether it counts as automatic. Existing text is kept unless
 * it was automatic under unsupported integrated worldgen. Otherwise, non-blank remembered manual
 * text comes first, then the detected seed as automatic, then empty manual text.
 */
package fr.belvalia.worldfinder.client;

final class SeedInputStateResolver {
	private SeedInputStateResolver() {
	}

	static Result resolve(String existingText, boolean existingAutomatic,
						  boolean unsupportedIntegratedWorldgen,
						  String rememberedManualText, Long detectedSeed) {
		if (existingText != null
				&& (!existingAutomatic || !unsupportedIntegratedWorldgen)) {
			return new Result(existingText, existingAutomatic);
		}
		if (rememberedManualText != null && !rememberedManualText.isBlank()) {
			return new Result(rememberedManualText, false);
		}
		if (detectedSeed != null) {
			return new Result(Long.toString(detectedSeed), true);
		}
		return new Result("", false);
	}

	record Result(String text, boolean automatic) {
	}
}
