package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.ScoreboardManager;

// Stand-in for Bukkit: hands calls to the stand-in server.
public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    /**
     * The services manager, plug-in manager and scheduler are all the Server itself here, not
     * separate objects.
     */
    public static Server getServicesManager() { return server; }
    public static Server getPluginManager() { return server; }
    public static Server getScheduler() { return server; }

    public static Player getPlayer(UUID id) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }
    public static ScoreboardManager getScoreboardManager() { return server.scoreboardManager; }
    public static int getMaxPlayers() { return 20; }
}
