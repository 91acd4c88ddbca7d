package divi.powerTrims.else_.if_;

/**
 * Contract for anti-cheat integrations.
 */
public interface AntiCheatBridge {

    /** Suspends this anti-cheat's checks. */
    void suspendChecks();

    /** Resumes this anti-cheat's checks. */
    void resumeChecks();
}
