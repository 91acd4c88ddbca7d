package divi.powerTrims.else_;

import divi.powerTrims.int_.do_;

/**
 * Static holder for the running plugin's {@link do_} implementation.
 */
public final class if__2 {

    /** The active API implementation, or {@code null} when not set. */
    public static do_ if__3;

    /**
     * Whether the API is ready for use; equivalent to {@code if__3 != null}.
     *
     * @return {@code true} if the API is available
     */
    public static boolean if__3() {
        // Callers should check this before using if__3, since if__3 stays null until something assigns
        // it.
        return if__3 != null;
    }
}
