package divi.powerTrims.else_;

import divi.powerTrims.int_.ActionBarCoordinator;

/**
 * Static holder for the running plugin's {@link ActionBarCoordinator} implementation.
 */
public final class ApiHolder {

    /** The active API implementation, or {@code null} when not set. */
    public static ActionBarCoordinator api;

    /**
     * Whether the API is ready for use; equivalent to {@code api != null}.
     *
     * @return {@code true} if the API is available
     */
    public static boolean isAvailable() {
        // Callers should check this before using api, since api stays null until something assigns
        // it.
        return api != null;
    }
}
