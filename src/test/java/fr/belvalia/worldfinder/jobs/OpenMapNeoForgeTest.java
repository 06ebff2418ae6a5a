package fr.belvalia.worldfinder.jobs;

/** The map key under NeoForge. */
class OpenMapNeoForgeTest extends OpenMapTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
