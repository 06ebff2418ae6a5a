package fr.belvalia.worldfinder.jobs;

/** Job 1 under Fabric. */
class OpenMapFabricTest extends OpenMapTest {
	@Override
	String loader() {
		return "fabric";
	}
}
