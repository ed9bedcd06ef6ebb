// Stand-in of NeoForge, not the real loader: something posted on an event bus.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
