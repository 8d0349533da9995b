package org.bukkit.command;

// Stand-in for Bukkit's CommandSender; the console has every permission.
public interface CommandSender {
    void sendMessage(String message);

    default boolean hasPermission(String name) { return true; }
}
