/*
 * Shows LuckPerms ranks in the tab list and can also set a tab header and footer, a per-player
 * sidebar and a chat format. Entries in the "prefixes" config list become RankConfig objects. Each
 * player is matched to one of them through resolveRank. updatePlayer is the single refresh path.
 * It runs from a repeating timer, two ticks after a join, after a LuckPerms data recalculation and
 * after a reload. Rank prefixes live on main-scoreboard teams named "lt_…". When the sidebar is
 * on, those teams are copied into each player's private scoreboard, which is kept in
 * playerScoreboards.
 */
package de.renviza.luckTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public final class LuckTab extends JavaPlugin implements Listener {

    /**
     * One parsed prefixes entry. sortId is the entry's list index zero-padded to three digits,
     * capped at 999, so index 7 gives "007" and index 1500 gives "999"; this places config order
     * inside team names.
     */
    private static final class RankConfig {
        final String group;
        final String prefix;
        final String color;
        final String sortId;

        RankConfig(String group, String prefix, String color, int index) {
            this.group = group;
            this.prefix = prefix;
            this.color = color;
            this.sortId = String.format("%03d", Math.min(index, 999));
        }
    }

    private LuckPerms luckPerms;
    private boolean papiEnabled = false;
    private final List<RankConfig> rankConfigs = new ArrayList<>();
    /**
     * Private sidebar boards keyed by player UUID; an entry exists only while the sidebar is
     * enabled for that player and is dropped on quit or when the sidebar gets switched off.
     */
    private final Map<UUID, Scoreboard> playerScoreboards = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadConfigData();

        var provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        if (provider != null) {
            luckPerms = provider.getProvider();
            // The recalculation callback does not touch the player directly; runTask moves
            // updatePlayer onto the server's main scheduler thread.
            luckPerms.getEventBus().subscribe(this, UserDataRecalculateEvent.class, event -> {
                Player p = Bukkit.getPlayer(event.getUser().getUniqueId());
                if (p != null) Bukkit.getScheduler().runTask(this, () -> updatePlayer(p));
            });
        } else {
            getLogger().severe("LuckPerms nicht gefunden! Plugin wird deaktiviert.");
            Bukkit.getPluginManager().disablePlugin(this);
            // Returning here skips listener registration and the timer, so a disabled plugin
            // schedules nothing.
            return;
        }

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            papiEnabled = true;
            getLogger().info("PlaceholderAPI gefunden – alle Placeholders aktiviert.");
        } else {
            getLogger().warning("PlaceholderAPI nicht gefunden – nur interne Placeholders verfügbar.");
        }

        Bukkit.getPluginManager().registerEvents(this, this);

        // Interval is in ticks with a floor of 20: a configured 10 becomes 20, and a missing value
        // gives 40.
        long interval = Math.max(20L, getConfig().getLong("updateInterval", 40));
        Bukkit.getScheduler().runTaskTimer(this, this::updateAllPlayers, 20L, interval);

        getLogger().info("LuckTab aktiviert.");
    }

    @Override
    public void onDisable() {
        // Players are switched back to the main scoreboard before their private boards are
        // forgotten, and then only teams with the "lt_" prefix are unregistered.
        Bukkit.getOnlinePlayers().forEach(p -> p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard()));
        playerScoreboards.clear();
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        sb.getTeams().stream()
                .filter(t -> t.getName().startsWith("lt_"))
                .forEach(Team::unregister);
        getLogger().info("LuckTab deaktiviert.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("lucktab")) return false;
        // Only the single argument "reload" is handled; any other input prints usage and still
        // returns true, so Bukkit shows no usage text of its own.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("lucktab.reload")) {
                sender.sendMessage(color("&cDu hast keine Berechtigung dafür."));
                return true;
            }
            reloadConfig();
            loadConfigData();
            updateAllPlayers();
            sender.sendMessage(color("&aLuckTab wurde erfolgreich neu geladen!"));
            return true;
        }
        sender.sendMessage(color("&6LuckTab &8| &7Verwendung: &f/lucktab reload"));
        return true;
    }

    private void loadConfigData() {
        // Cleared first, so a reload replaces the rank list instead of appending to it.
        rankConfigs.clear();
        List<String> prefixes = getConfig().getStringList("prefixes");
        for (int i = 0; i < prefixes.size(); i++) {
            String entry = prefixes.get(i);
            // The limit of -1 keeps trailing empty fields, so "vip;&a[VIP] ;" still has three
            // parts with an empty color. Extra fields are ignored. The index i counts invalid
            // entries too, so sortIds can skip numbers.
            String[] parts = entry.split(";", -1);
            if (parts.length >= 3) {
                rankConfigs.add(new RankConfig(parts[0].trim(), parts[1], parts[2], i));
            } else {
                getLogger().warning("Ungültiger prefixes-Eintrag (Index " + i + "): " + entry);
            }
        }
        getLogger().info("Geladene Ränge: " + rankConfigs.size());
    }

    private void updateAllPlayers() {
        Bukkit.getOnlinePlayers().forEach(this::updatePlayer);
    }

    public void updatePlayer(Player player) {
        // Tab names run first because updateScoreboard copies the main-board teams this step has
        // just adjusted.
        updateTablistName(player);
        updateHeaderFooter(player);
        updateScoreboard(player);
    }

    private void updateTablistName(Player player) {
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        RankConfig cfg = resolveRank(player);
        String rawTeam = "lt_" + cfg.sortId + "_" + cfg.group;
        // Team names are cut to 16 characters; "lt_002_moderator" fits exactly, while
        // "lt_002_administrator" becomes "lt_002_administr".
        String teamName = rawTeam.length() > 16 ? rawTeam.substring(0, 16) : rawTeam;

        // Spieler aus alten Teams entfernen
        for (Team t : sb.getTeams()) {
            if (t.getName().startsWith("lt_") && !t.getName().equals(teamName)) {
                t.removeEntry(player.getName());
            }
        }

        Team team = sb.getTeam(teamName);
        if (team == null) team = sb.registerNewTeam(teamName);

        String coloredPrefix = color(cfg.prefix);
        // The prefix is set only when the text differs, so timer ticks leave an unchanged team
        // untouched.
        if (!coloredPrefix.equals(team.getPrefix())) team.setPrefix(coloredPrefix);
        if (!team.hasEntry(player.getName())) team.addEntry(player.getName());

        String listName = coloredPrefix + player.getName();
        // The list name, including color codes, is capped at 48 characters.
        if (listName.length() > 48) listName = listName.substring(0, 48);
        player.setPlayerListName(listName);
    }

    private void updateHeaderFooter(Player player) {
        if (!getConfig().getBoolean("header-footer.enabled", false)) return;

        var designs = getConfig().getConfigurationSection("header-footer.designs");
        if (designs == null) return;

        // Designs are checked in key order, skipping "default". The first one whose condition
        // matches wins; if none match and no default section exists, getStringList yields empty
        // lists and header and footer become empty.
        String selectedKey = "default";
        for (String key : designs.getKeys(false)) {
            if (key.equalsIgnoreCase("default")) continue;
            String condition = designs.getString(key + ".display-condition", "");
            if (evaluateCondition(condition, player)) {
                selectedKey = key;
                break;
            }
        }

        List<String> headerLines = designs.getStringList(selectedKey + ".header");
        List<String> footerLines = designs.getStringList(selectedKey + ".footer");

        player.setPlayerListHeaderFooter(
                color(applyPlaceholders(String.join("\n", headerLines), player)),
                color(applyPlaceholders(String.join("\n", footerLines), player))
        );
    }

    private void updateScoreboard(Player player) {
        // With the sidebar disabled, only players that still hold a private board are reverted.
        if (!getConfig().getBoolean("scoreboard.enabled", false)) {
            if (playerScoreboards.containsKey(player.getUniqueId())) {
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                playerScoreboards.remove(player.getUniqueId());
            }
            return;
        }

        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard sb = playerScoreboards.computeIfAbsent(player.getUniqueId(), k -> manager.getNewScoreboard());
        // Every refresh wipes the private board's teams and recopies the "lt_" teams, so prefixes
        // of all players stay visible while this player sees the private board.
        sb.getTeams().forEach(Team::unregister);
        for (Team t : manager.getMainScoreboard().getTeams()) {
            if (!t.getName().startsWith("lt_")) continue;
            Team copy = sb.registerNewTeam(t.getName());
            copy.setPrefix(t.getPrefix());
            t.getEntries().forEach(copy::addEntry);
        }

        // The old objective and all scores are removed so lines from the previous render do not
        // linger.
        Objective old = sb.getObjective("lt_sidebar");
        if (old != null) old.unregister();

        for (String entry : sb.getEntries()) sb.resetScores(entry);

        String rawTitle = getConfig().getString("scoreboard.title", "&6&lServer");
        String title = color(applyPlaceholders(rawTitle, player));
        if (title.length() > 32) title = title.substring(0, 32);

        Objective obj = sb.registerNewObjective("lt_sidebar", "dummy", title);
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        List<String> lines = getConfig().getStringList("scoreboard.lines");
        // Scores count down from the line count, so the first configured line sits highest: three
        // lines get 3, 2 and 1.
        int score = lines.size();
        for (String line : lines) {
            String rendered = color(applyPlaceholders(line, player));
            rendered = ensureUnique(sb, rendered);
            if (rendered.length() > 40) rendered = rendered.substring(0, 40);
            obj.getScore(rendered).setScore(score--);
        }
        player.setScoreboard(sb);
    }

    private String ensureUnique(Scoreboard sb, String entry) {
        while (sb.getEntries().contains(entry)) entry += ChatColor.RESET;
        return entry;
    }

    /**
     * Built-in tokens are replaced first and PlaceholderAPI runs afterwards. %lucktab_prefix%
     * inserts the raw prefix with '&' codes, which callers then convert with color.
     */
    private String applyPlaceholders(String text, Player player) {
        RankConfig cfg = resolveRank(player);
        text = text
                .replace("%player%", player.getName())
                .replace("%world%", player.getWorld().getName())
                .replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("%server_max_players%", String.valueOf(Bukkit.getMaxPlayers()))
                .replace("%player_ping%", String.valueOf(player.getPing()))
                .replace("%lucktab_rank%", cfg.group)
                .replace("%lucktab_prefix%", cfg.prefix);
        if (papiEnabled) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        return text;
    }

    /**
     * The condition is a comma-separated list of key=value pairs, and every pair must match
     * case-insensitively. For example "%world%=world_nether, %player%=Steve". A null or empty
     * condition, or any pair without '=', returns false.
     */
    private boolean evaluateCondition(String condition, Player player) {
        if (condition == null || condition.isEmpty()) return false;
        for (String part : condition.split(",")) {
            part = part.trim();
            if (!part.contains("=")) return false;
            String[] kv = part.split("=", 2);
            String expected = kv[1].trim();
            String actual = resolveSinglePlaceholder(kv[0].trim(), player);
            if (!actual.equalsIgnoreCase(expected)) return false;
        }
        return true;
    }

    /**
     * Only %world% and %player% are resolved; any other key comes back unchanged, so it is
     * compared as literal text.
     */
    private String resolveSinglePlaceholder(String placeholder, Player player) {
        return switch (placeholder.toLowerCase()) {
            case "%world%" -> player.getWorld().getName();
            case "%player%" -> player.getName();
            default -> placeholder;
        };
    }

    private String color(String text) {
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Match order: primary group name, then the first entry whose "lucktab.<group>" permission the
     * player holds, then the last configured entry. If no entries are configured, a gray "default"
     * rank with sortId 999 is used. A user not loaded in LuckPerms counts as group "default".
     */
    private RankConfig resolveRank(Player player) {
        String primaryGroup = "default";
        if (luckPerms != null) {
            User user = luckPerms.getUserManager().getUser(player.getUniqueId());
            if (user != null) primaryGroup = user.getPrimaryGroup();
        }
        for (RankConfig cfg : rankConfigs) {
            if (cfg.group.equalsIgnoreCase(primaryGroup)) return cfg;
        }
        for (RankConfig cfg : rankConfigs) {
            if (player.hasPermission("lucktab." + cfg.group)) return cfg;
        }
        if (!rankConfigs.isEmpty()) return rankConfigs.get(rankConfigs.size() - 1);
        return new RankConfig("default", "&7", "&7", 999);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncPlayerChatEvent event) {
        if (!getConfig().getBoolean("useChatFormat", false)) return;
        RankConfig cfg = resolveRank(event.getPlayer());
        String rawFormat = getConfig().getString("chatFormat", "%chatPrefix%%playerName% &8» &7%message%");
        String formatted = rawFormat
                .replace("%chatPrefix%", cfg.prefix)
                .replace("%playerName%", event.getPlayer().getName())
                .replace("%message%", "%2$s");
        // Bukkit passes the format through String.format. Every '%' is doubled so prefixes or
        // names containing '%' stay literal, and then the message slot is restored: "%2$s" becomes
        // "%%2$s" and then "%2$s" again.
        event.setFormat(color(formatted).replace("%", "%%").replace("%%2$s", "%2$s"));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // The update waits two ticks after the join rather than running inside the event.
        Bukkit.getScheduler().runTaskLater(this, () -> updatePlayer(event.getPlayer()), 2L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The private board is dropped and the name is removed from every "lt_" team, so the main
        // scoreboard keeps no stale entry for the departed player.
        playerScoreboards.remove(event.getPlayer().getUniqueId());
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        for (Team t : sb.getTeams()) {
            if (t.getName().startsWith("lt_")) {
                t.removeEntry(event.getPlayer().getName());
            }
        }
    }
}
