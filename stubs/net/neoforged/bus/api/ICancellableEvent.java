// Stand-in of NeoForge, not the real loader: an event that a handler can cancel. Handlers after the
// cancelling one do not see it.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
