/*
 * Asks the Geyser API whether the given UUID belongs to a Bedrock player.
 */
package divi.powerTrims.else_.do_;

import java.util.UUID;

import org.geysermc.geyser.api.GeyserApi;

public final class GeyserBedrockDetector implements BedrockDetector {
    @Override
    public boolean isBedrock(final UUID id) {
        return GeyserApi.api().isBedrockPlayer(id);
    }
}
