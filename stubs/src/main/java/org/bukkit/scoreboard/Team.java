package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

// Stand-in for Bukkit's Team.
public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new HashSet<>();
    private String prefix = "";

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() { return name; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public void addEntry(String entry) { entries.add(entry); }
    public void removeEntry(String entry) { entries.remove(entry); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    /**
     * Returns the live set, where Bukkit gives a copy.
     */
    public Set<String> getEntries() { return entries; }
    public void unregister() { scoreboard.teams.remove(name); }
}
