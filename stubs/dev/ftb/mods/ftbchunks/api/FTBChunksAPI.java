// Stand-in for FTB Chunks' FTBChunksAPI: hands out the client API.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.api.client.FTBChunksClientAPI;

public final class FTBChunksAPI {
    private static final FTBChunksClientAPI CLIENT_API = new FTBChunksClientAPI();

    private FTBChunksAPI() {
    }

    public static FTBChunksClientAPI clientApi() {
        return CLIENT_API;
    }
}
