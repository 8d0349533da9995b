package org.bukkit.scoreboard;

// Stand-in for Bukkit's ScoreboardManager.
public class ScoreboardManager {
    private final Scoreboard mainScoreboard = new Scoreboard();

    public Scoreboard getMainScoreboard() { return mainScoreboard; }
    public Scoreboard getNewScoreboard() { return new Scoreboard(); }
}
