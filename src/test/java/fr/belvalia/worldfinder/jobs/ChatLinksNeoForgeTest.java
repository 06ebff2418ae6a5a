package fr.belvalia.worldfinder.jobs;

/** Chat links under NeoForge: player messages are decorated. */
class ChatLinksNeoForgeTest extends ChatLinksTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
