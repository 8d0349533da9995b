package org.bukkit.event.player;

import org.bukkit.entity.Player;

// Stand-in for Bukkit's AsyncPlayerChatEvent.
public class AsyncPlayerChatEvent {
    private final Player player;
    /**
     * There is no message field and no cancelling here, unlike Bukkit.
     */
    public String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
    public void setFormat(String format) { this.format = format; }
}
