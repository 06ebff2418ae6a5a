package fr.belvalia.worldfinder.jobs;

/** Job 12 under NeoForge: add-ons as ServiceLoader services. */
class AddonsNeoForgeTest extends AddonsTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
