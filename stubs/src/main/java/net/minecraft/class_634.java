/* Stand-in for Minecraft's ClientPlayNetworkHandler: the player list. */
package net.minecraft;

import java.util.Map;
import java.util.UUID;

public record class_634(Map<UUID, class_640> players) {
    public class_640 method_2871(UUID id) { return players.get(id); }
}
