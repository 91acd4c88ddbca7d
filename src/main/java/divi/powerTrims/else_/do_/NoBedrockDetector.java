/*
 * Fallback detector that reports every player as not on Bedrock.
 */
package divi.powerTrims.else_.do_;

import java.util.UUID;

public final class NoBedrockDetector implements BedrockDetector {
    @Override
    public boolean isBedrock(final UUID id) {
        return false;
    }
}
