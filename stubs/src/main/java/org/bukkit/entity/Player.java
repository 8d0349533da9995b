package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

// Stand-in for Bukkit's Player: keeps what its client was sent.
public class Player implements CommandSender {
    public interface World {
        String getName();
    }

    private final String name;
    private final String world;
    public final Set<String> permissions = new HashSet<>();
    public String listName;
    public String header = "";
    public String footer = "";
    public Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();

    public Player(String name, String world) {
        this.name = name;
        this.world = world;
        listName = name;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public World getWorld() { return () -> world; }
    /**
     * Ping is always 0 here.
     */
    public int getPing() { return 0; }
    /**
     * Only permissions added by 'perm' count, whereas Bukkit also grants default and op
     * permissions.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public void sendMessage(String message) { Bukkit.getServer().print("[an " + name + "] " + message); }
    public void setPlayerListName(String name) { listName = name; }

    public void setPlayerListHeaderFooter(String header, String footer) {
        this.header = header;
        this.footer = footer;
    }

    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
}
