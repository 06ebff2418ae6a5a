// Stand-in for JourneyMap API v2's IClientPlugin: a plugin JourneyMap starts with its client API.
package journeymap.api.v2.client;

public interface IClientPlugin {
    void initialize(IClientAPI api);
}
