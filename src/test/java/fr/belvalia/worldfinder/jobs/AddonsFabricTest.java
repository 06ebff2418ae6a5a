package fr.belvalia.worldfinder.jobs;

/** Job 12 under Fabric: add-ons from the worldfinder entrypoints of each fabric.mod.json. */
class AddonsFabricTest extends AddonsTest {
	@Override
	String loader() {
		return "fabric";
	}
}
