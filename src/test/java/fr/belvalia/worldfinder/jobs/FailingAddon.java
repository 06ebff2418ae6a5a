package fr.belvalia.worldfinder.jobs;

import fr.belvalia.worldfinder.api.WorldFinderAddon;
import fr.belvalia.worldfinder.api.WorldFinderRegistrar;

/** An add-on whose registration fails, declared for both loaders in the test resources. */
public final class FailingAddon implements WorldFinderAddon {
	@Override
	public String id() {
		return "failing";
	}

	@Override
	public void register(WorldFinderRegistrar registrar) {
		throw new IllegalStateException("this add-on fails on purpose");
	}
}
