package fr.belvalia.worldfinder.jobs;

/** The map key under Fabric. */
class OpenMapFabricTest extends OpenMapTest {
	@Override
	String loader() {
		return "fabric";
	}
}
