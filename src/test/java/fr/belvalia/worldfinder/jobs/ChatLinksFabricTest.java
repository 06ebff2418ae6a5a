package fr.belvalia.worldfinder.jobs;

/** Job 10 under Fabric: the chat line is decorated in place. */
class ChatLinksFabricTest extends ChatLinksTest {
	@Override
	String loader() {
		return "fabric";
	}
}
