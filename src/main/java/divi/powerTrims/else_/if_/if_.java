package divi.powerTrims.else_.if_;

/**
 * Contract for anti-cheat integrations.
 */
public interface if_ {

    /** Suspends this anti-cheat's checks. */
    void if__3();

    /** Resumes this anti-cheat's checks. */
    void do__3();
}
