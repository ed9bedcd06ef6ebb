/*
 * An immutable record describing one team island for listings, including its join mode.
 */
package com.lanvenia.oneblockborn.oneblock;

import java.util.UUID;

public record OneBlockTeamListing(
        UUID islandId,
        String teamName,
        UUID owner,
        int memberCount,
        TeamJoinMode joinMode
) {
}
