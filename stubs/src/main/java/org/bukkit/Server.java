package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.user.UserDataRecalculateEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.ScoreboardManager;

// Stand-in for a Minecraft server with LuckPerms: loads plug-ins and runs console lines.
public class Server {
    private record Task(Runnable task, long due) {
    }

    final Map<String, Player> players = new LinkedHashMap<>();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Map<String, Object> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final StringBuilder output = new StringBuilder();
    private long tick;
    private final Map<UUID, String> primaryGroups = new LinkedHashMap<>();
    private final List<Consumer<Object>> luckPermsSubscribers = new ArrayList<>();

    public Server(File pluginsFolder, String... args) throws Exception {
        Bukkit.server = this;
        for (String arg : args) {
            switch (arg) {
                case "LuckPerms" -> plugins.put(arg, luckPerms(LuckPerms.class, null));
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
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) System.out.print(server.run(line));
        System.out.print(server.run("stop"));
    }

    /** Runs console lines; returns what they printed. */
    public String run(String... lines) throws Exception {
        for (String line : lines) {
            String[] words = line.split(" ");
            Player player = players.get(words.length > 1 ? words[1] : "");
            switch (words[0]) {
                case "join" -> {
                    player = new Player(words[1], words.length > 3 ? words[3] : "world");
                    players.put(words[1], player);
                    setPrimaryGroup(player, words.length > 2 ? words[2] : "default");
                    callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    callEvent(new PlayerQuitEvent(player));
                    players.remove(words[1]);
                }
                case "group" -> setPrimaryGroup(player, words[2]);
                case "perm" -> player.permissions.add(words[2]);
                case "chat" -> chat(player, line.split(" ", 3)[2]);
                case "wait" -> {
                    for (int i = 0; i < Integer.parseInt(words[1]); i++) tick();
                }
                case "show" -> show(player);
                case "stop" -> javaPlugins().forEach(this::disablePlugin);
                default -> dispatch(this::print, line);
            }
        }
        String printed = output.toString();
        output.setLength(0);
        return printed;
    }

    public void print(String line) { output.append(line).append('\n'); }

    private List<JavaPlugin> javaPlugins() {
        return plugins.values().stream().filter(JavaPlugin.class::isInstance).map(JavaPlugin.class::cast).toList();
    }

    private void setPrimaryGroup(Player player, String group) {
        primaryGroups.put(player.getUniqueId(), group);
        Object event = luckPerms(UserDataRecalculateEvent.class, player.getUniqueId());
        luckPermsSubscribers.forEach(subscriber -> subscriber.accept(event));
    }

    /** LuckPerms' API, answered by method name; user: whom it is about. */
    @SuppressWarnings("unchecked")
    private Object luckPerms(Class<?> type, UUID user) {
        // Methods not named below return null, and getUser answers for any UUID, even an unloaded
        // one. subscribe keeps the handler and returns null, unlike LuckPerms, which returns a
        // subscription.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                switch (method.getName()) {
                    case "getUserManager", "getEventBus" -> luckPerms(method.getReturnType(), null);
                    case "getUser" -> luckPerms(method.getReturnType(), args == null ? user : (UUID) args[0]);
                    case "getUniqueId" -> user;
                    case "getPrimaryGroup" -> primaryGroups.get(user);
                    case "subscribe" -> {
                        luckPermsSubscribers.add((Consumer<Object>) args[2]);
                        yield null;
                    }
                    default -> null;
                });
    }

    private void chat(Player player, String text) throws Exception {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
        callEvent(event);
        print(String.format(event.format, player.getName(), text));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (JavaPlugin plugin : javaPlugins()) {
            // Each line goes to every plug-in's onCommand until one returns true, without the
            // plugin.yml command registration that Bukkit uses.
            if (plugin.onCommand(sender, () -> words[0], words[0], Arrays.copyOfRange(words, 1, words.length))) return;
        }
        sender.sendMessage("Unknown command");
    }

    private void show(Player viewer) {
        print("header: " + viewer.header);
        players.values().stream().sorted(Comparator.comparing(p -> teamName(viewer, p))).forEach(p -> print("tab: " + p.listName));
        print("footer: " + viewer.footer);
        var sidebar = viewer.scoreboard.displaySlots.get(DisplaySlot.SIDEBAR);
        if (sidebar == null) return;
        print("sidebar: " + sidebar.displayName());
        viewer.scoreboard.scores.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(score -> print("  " + score.getKey()));
    }

    private String teamName(Player viewer, Player player) {
        return viewer.scoreboard.getTeams().stream()
                .filter(team -> team.hasEntry(player.getName())).map(team -> team.getName()).findFirst().orElse("");
    }

    private void tick() {
        tick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due() > tick) continue;
            tasks.remove(task);
            task.task().run();
        }
    }

    /**
     * Handlers run in registration order and EventPriority is ignored, unlike Bukkit, which orders
     * them by priority. Chat events are also fired on the calling thread rather than
     * asynchronously.
     */
    private void callEvent(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (var method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public Server getRegistration(Class<LuckPerms> service) { return plugins.containsKey("LuckPerms") ? this : null; }
    public LuckPerms getProvider() { return (LuckPerms) plugins.get("LuckPerms"); }

    public Object getPlugin(String name) { return plugins.get(name); }
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    public void disablePlugin(JavaPlugin plugin) {
        // The plug-in's listeners and scheduled tasks stay in place, unlike Bukkit, which
        // unregisters and cancels them on disable.
        if (plugins.remove(plugin.getName()) != null) plugin.onDisable();
    }

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }
    /**
     * The plug-in argument is ignored, and ticks advance only on 'wait' lines.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.add(new Task(task, tick + delay)); }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        runTaskLater(plugin, () -> {
            task.run();
            runTaskTimer(plugin, task, period, period);
        }, delay);
    }
}
