package divi.powerTrims.int_;

/**
 * One action-bar slot: its text, its priority (higher is drawn first) and its expiry time in epoch
 * milliseconds (Long.MAX_VALUE never expires).
 */
public record SlotValue(String text, int priority, long expiresAt) {
}
