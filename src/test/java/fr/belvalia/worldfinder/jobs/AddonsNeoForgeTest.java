package fr.belvalia.worldfinder.jobs;

/** Add-ons under NeoForge: as ServiceLoader services. */
class AddonsNeoForgeTest extends AddonsTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
