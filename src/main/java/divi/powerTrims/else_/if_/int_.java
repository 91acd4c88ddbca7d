package divi.powerTrims.else_.if_;

/**
 * The fallback AC bridge, used when no supported anti-cheat is present.
 * Both hooks are no-ops.
 */
public final class int_ implements if_ {

    /** {@inheritDoc} No-op: there are no anti-cheat checks to suspend. */
    @Override
    public void if__3() {
    }

    /** {@inheritDoc} No-op: there are no anti-cheat checks to resume. */
    @Override
    public void do__3() {
    }
}
