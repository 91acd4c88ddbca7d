package divi.powerTrims.else_.if_;

/**
 * The fallback AC bridge, used when no supported anti-cheat is present.
 * Both hooks are no-ops.
 */
public final class NoAntiCheatBridge implements AntiCheatBridge {

    /** {@inheritDoc} No-op: there are no anti-cheat checks to suspend. */
    @Override
    public void suspendChecks() {
    }

    /** {@inheritDoc} No-op: there are no anti-cheat checks to resume. */
    @Override
    public void resumeChecks() {
    }
}
