package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

// Stand-in for a Minecraft server: loads plug-ins by their plugin.yml and runs console lines.
public class Server {
    private record Task(Runnable task, long due, long period) {
    }

    final Map<String, Player> players = new LinkedHashMap<>();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Map<String, Object> plugins = new LinkedHashMap<>();
    private final LuckPermsStandIn luckPerms = new LuckPermsStandIn();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final StringBuilder output = new StringBuilder();
    private long tick;
    private final CommandSender console = this::print;

    public Server(File pluginsFolder, String... args) throws Exception {
        Bukkit.server = this;
        for (String arg : args) {
            switch (arg) {
                case "LuckPerms" -> plugins.put(arg, luckPerms);
                case "PlaceholderAPI" -> plugins.put(arg, new PlaceholderAPI());
                default -> {
                    JavaPlugin plugin = JavaPlugin.load(new File(arg), pluginsFolder);
                    plugins.put(plugin.getName(), plugin);
                }
            }
        }
        javaPlugins().forEach(JavaPlugin::onEnable);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) server.run(line);
        server.run("stop");
    }

    /** Runs one console line; returns what was printed since the last call. */
    public String run(String line) throws Exception {
        String[] words = line.split(" ");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1], words.length > 3 ? words[3] : "world");
                luckPerms.setPrimaryGroup(player.getUniqueId(), words.length > 2 ? words[2] : "default");
                players.put(words[1], player);
                callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
            }
            case "group" -> luckPerms.changePrimaryGroup(player.getUniqueId(), words[2]);
            case "perm" -> player.permissions.add(words[2]);
            case "chat" -> chat(player, line.split(" ", 3)[2]);
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(words[1]); i++) tick();
            }
            case "show" -> show(player);
            case "stop" -> javaPlugins().forEach(this::disablePlugin);
            default -> dispatch(console, line);
        }
        String printed = output.toString();
        output.setLength(0);
        return printed;
    }

    public void print(String line) {
        System.out.println(line);
        output.append(line).append('\n');
    }

    private List<JavaPlugin> javaPlugins() {
        return plugins.values().stream().filter(JavaPlugin.class::isInstance).map(JavaPlugin.class::cast).toList();
    }

    private void chat(Player player, String text) throws Exception {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        callEvent(event);
        print(String.format(event.getFormat(), player.getName(), event.getMessage()));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (JavaPlugin plugin : javaPlugins()) {
            if (plugin.getCommands().containsKey(words[0])) {
                plugin.onCommand(sender, () -> words[0], words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    private void show(Player viewer) {
        print("header: " + viewer.header);
        players.values().stream().sorted(Comparator.comparing(this::teamName)).forEach(p -> print("tab: " + p.listName));
        print("footer: " + viewer.footer);
        for (Objective objective : viewer.scoreboard.objectives.values()) {
            if (objective.displaySlot != DisplaySlot.SIDEBAR) continue;
            print("sidebar: " + objective.displayName);
            viewer.scoreboard.scores.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(score -> print("  " + score.getKey()));
        }
    }

    private String teamName(Player player) {
        return scoreboardManager.getMainScoreboard().getTeams().stream()
                .filter(team -> team.hasEntry(player.getName()))
                .map(Team::getName).findFirst().orElse("");
    }

    private void tick() {
        tick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due() > tick) continue;
            tasks.remove(task);
            if (task.period() > 0) tasks.add(new Task(task.task(), tick + task.period(), task.period()));
            task.task().run();
        }
    }

    private void callEvent(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public LuckPermsStandIn getRegistration(Class<LuckPerms> service) { return (LuckPermsStandIn) plugins.get("LuckPerms"); }

    public Object getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void disablePlugin(JavaPlugin plugin) {
        if (plugins.remove(plugin.getName()) != null) plugin.onDisable();
    }

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { runTaskTimer(plugin, task, delay, 0); }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, tick + delay, period));
    }
}
