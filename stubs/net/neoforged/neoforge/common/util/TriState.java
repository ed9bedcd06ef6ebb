// Stand-in of NeoForge, not the real loader: yes, no or the default.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
