package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// Stand-in for Bukkit's Scoreboard.
public class Scoreboard {
    final Map<String, Team> teams = new HashMap<>();
    final Map<String, Objective> objectives = new HashMap<>();
    public final Map<DisplaySlot, Objective> displaySlots = new HashMap<>();
    public final Map<String, Integer> scores = new HashMap<>();

    /**
     * A name already in use returns the existing team, where Bukkit throws.
     */
    public Team registerNewTeam(String name) { return teams.computeIfAbsent(name, key -> new Team(this, key)); }
    public Team getTeam(String name) { return teams.get(name); }
    public Set<Team> getTeams() { return new HashSet<>(teams.values()); }

    /**
     * The same holds for objectives, and criteria is ignored.
     */
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        return objectives.computeIfAbsent(name, key -> new Objective(this, key, displayName));
    }

    public Objective getObjective(String name) { return objectives.get(name); }
    public Set<String> getEntries() { return new HashSet<>(scores.keySet()); }
    public void resetScores(String entry) { scores.remove(entry); }
}
