package fr.belvalia.worldfinder.jobs;

/** Add-ons under Fabric: from the worldfinder entrypoints of each fabric.mod.json. */
class AddonsFabricTest extends AddonsTest {
	@Override
	String loader() {
		return "fabric";
	}
}
