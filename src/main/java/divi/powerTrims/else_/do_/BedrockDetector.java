/*
 * Answers whether the player with the given UUID plays on Bedrock.
 */
package divi.powerTrims.else_.do_;

import java.util.UUID;

public interface BedrockDetector {
    boolean isBedrock(UUID id);
}
