// Stand-in for the Geyser API (not the real Geyser): only the members PowerTrims calls.
package org.geysermc.geyser.api;

import java.util.UUID;

// No Bedrock client ever joins the stand-in server.
public interface GeyserApi {
    static GeyserApi api() {
        return uuid -> false;
    }

    boolean isBedrockPlayer(UUID uuid);
}
