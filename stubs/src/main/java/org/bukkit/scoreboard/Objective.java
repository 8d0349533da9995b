package org.bukkit.scoreboard;

// Stand-in for Bukkit's Objective.
public record Objective(Scoreboard scoreboard, String name, String displayName) {
    public interface Score {
        void setScore(int score);
    }

    public void unregister() {
        scoreboard.objectives.remove(name);
        scoreboard.displaySlots.values().remove(this);
    }

    public void setDisplaySlot(DisplaySlot slot) { scoreboard.displaySlots.put(slot, this); }
    /**
     * Scores are kept per board here, not per objective.
     */
    public Score getScore(String entry) { return score -> scoreboard.scores.put(entry, score); }
}
