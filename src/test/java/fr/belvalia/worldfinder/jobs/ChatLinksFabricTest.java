package fr.belvalia.worldfinder.jobs;

/** Chat links under Fabric: the chat line is decorated in place. */
class ChatLinksFabricTest extends ChatLinksTest {
	@Override
	String loader() {
		return "fabric";
	}
}
