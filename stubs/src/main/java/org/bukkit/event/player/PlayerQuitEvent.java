package org.bukkit.event.player;

import org.bukkit.entity.Player;

// Stand-in for Bukkit's PlayerQuitEvent.
public record PlayerQuitEvent(Player player) {
    public Player getPlayer() { return player; }
}
