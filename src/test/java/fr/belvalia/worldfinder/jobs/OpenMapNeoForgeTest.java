package fr.belvalia.worldfinder.jobs;

/** Job 1 under NeoForge. */
class OpenMapNeoForgeTest extends OpenMapTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
