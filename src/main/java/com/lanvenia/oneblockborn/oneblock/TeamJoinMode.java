/*
 * Says whether players may join a team island freely or only by request, with a display label and
 * lenient parsing of saved names.
 */
package com.lanvenia.oneblockborn.oneblock;

public enum TeamJoinMode {
    OPEN("Open"),
    REQUEST_ONLY("Request Only");

    private final String displayName;

    TeamJoinMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isOpen() {
        return this == OPEN;
    }

    /**
     * Matches enum names case-insensitively; null, blank or unknown text yields OPEN.
     */
    public static TeamJoinMode fromSavedName(String value) {
        if (value == null || value.isBlank()) {
            return OPEN;
        }

        for (TeamJoinMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }

        return OPEN;
    }
}
