package fr.belvalia.worldfinder.jobs;

/** Job 10 under NeoForge: player messages are decorated. */
class ChatLinksNeoForgeTest extends ChatLinksTest {
	@Override
	String loader() {
		return "neoforge";
	}
}
