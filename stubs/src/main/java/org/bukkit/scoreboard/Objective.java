package org.bukkit.scoreboard;

// Stand-in for Bukkit's Objective.
public class Objective {
    public interface Score {
        void setScore(int score);
    }

    private final Scoreboard scoreboard;
    private final String name;
    public final String displayName;
    public DisplaySlot displaySlot;

    Objective(Scoreboard scoreboard, String name, String displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public void unregister() { scoreboard.objectives.remove(name); }

    public void setDisplaySlot(DisplaySlot slot) { displaySlot = slot; }

    public Score getScore(String entry) { return score -> scoreboard.scores.put(entry, score); }
}
