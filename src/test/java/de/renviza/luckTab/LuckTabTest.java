package de.renviza.luckTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuckTabTest {
    private static final String CONFIG = """
            updateInterval: 20
            prefixes: ['admin;&c[A] ;', 'vip;&6[V] ;', 'default;&7;']
            useChatFormat: true
            chatFormat: '%chatPrefix%%playerName%: %message%'
            header-footer:
              enabled: true
              designs:
                default: {header: ['H %server_online% %player_name%'], footer: [F]}
                nether: {display-condition: '%world%=world_nether', header: [N], footer: [NF]}
            scoreboard: {enabled: true, title: 'T %player%', lines: [a, a, '%lucktab_rank%']}
            """;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    private String start(String config, String... args) throws Exception {
        write(config);
        server = new Server(folder.getRoot(), args.length > 0 ? args : new String[] {"LuckPerms", "PlaceholderAPI", "target/classes"});
        return server.run("wait 0");
    }

    private void write(String config) throws Exception {
        Path file = folder.getRoot().toPath().resolve("LuckTab/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    private String run(String... lines) throws Exception {
        StringBuilder printed = new StringBuilder();
        for (String line : lines) printed.append(server.run(line));
        return printed.toString();
    }

    @Test
    public void tabList() throws Exception {
        start(CONFIG);
        assertTrue(run("join Bob", "join Alice admin", "join Cara vip", "wait 2", "show Bob").contains("tab: §c[A] Alice\ntab: §6[V] Cara\ntab: §7Bob\n"));
    }

    @Test
    public void rankRules() throws Exception {
        assertTrue(start(CONFIG.replace("'default", "broken, 'default")).contains("[WARNING] Ungültiger prefixes-Eintrag (Index 2): broken"));
        assertTrue(run("join Dan builder", "perm Dan lucktab.vip", "join Eve builder", "wait 2", "show Dan").contains("tab: §6[V] Dan\ntab: §7Eve\n"));
    }

    @Test
    public void groupChange() throws Exception {
        start(CONFIG);
        assertTrue(run("join Bob", "wait 2", "group Bob vip", "show Bob").contains("tab: §7Bob"));
        assertTrue(run("wait 1", "show Bob").contains("tab: §6[V] Bob"));
    }

    @Test
    public void periodicRefresh() throws Exception {
        start(CONFIG);
        assertTrue(run("join Alice", "wait 2", "join Bob", "wait 2", "show Alice").startsWith("header: H 1"));
        assertTrue(run("wait 16", "show Alice").startsWith("header: H 2"));
    }

    @Test
    public void headerFooter() throws Exception {
        start(CONFIG);
        assertTrue(run("join Bob", "join Cara vip world_nether", "wait 2", "show Cara").matches("(?s)header: N\n.*footer: NF\n.*"));
        assertTrue(run("show Bob").startsWith("header: H 2 Bob\n"));
        start(CONFIG.replace("enabled: true\n  designs", "enabled: false\n  designs"));
        assertTrue(run("join Bob", "wait 2", "show Bob").startsWith("header: \n"));
    }

    @Test
    public void sidebar() throws Exception {
        start(CONFIG);
        assertTrue(run("join Bob vip", "wait 2", "show Bob").endsWith("sidebar: T Bob\n  a\n  a§r\n  vip\n"));
        write(CONFIG.replace("{enabled: true", "{enabled: false"));
        assertFalse(run("lucktab reload", "show Bob").contains("sidebar"));
    }

    @Test
    public void chatFormat() throws Exception {
        start(CONFIG);
        assertEquals("§c[A] Alice: 100%\n", run("join Alice admin", "chat Alice 100%"));
        start(CONFIG.replace("useChatFormat: true", "useChatFormat: false"));
        assertEquals("<Alice> 100%\n", run("join Alice admin", "chat Alice 100%"));
    }

    @Test
    public void reload() throws Exception {
        start(CONFIG);
        run("join Bob", "wait 2");
        write(CONFIG.replace("&7", "&8"));
        assertEquals("[an Bob] §cDu hast keine Berechtigung dafür.\n", run("chat Bob /lucktab reload"));
        assertTrue(run("lucktab reload", "show Bob").matches("(?s).*\n§aLuckTab wurde erfolgreich neu geladen!\n.*tab: §8Bob\n.*"));
        String usage = "§6LuckTab §8| §7Verwendung: §f/lucktab reload\n";
        assertEquals(usage + usage, run("lucktab", "lucktab list"));
    }

    @Test
    public void quitAndStop() throws Exception {
        start(CONFIG);
        run("join Alice", "join Bob", "wait 2", "quit Alice");
        assertTrue(Bukkit.getScoreboardManager().getMainScoreboard().getTeams().stream().noneMatch(t -> t.hasEntry("Alice")));
        run("stop");
        assertTrue(Bukkit.getScoreboardManager().getMainScoreboard().getTeams().isEmpty());
        assertFalse(run("show Bob").contains("sidebar"));
    }

    @Test
    public void noLuckPerms() throws Exception {
        assertTrue(start(CONFIG, "target/classes").contains("[SEVERE] LuckPerms nicht gefunden! Plugin wird deaktiviert."));
        assertEquals("header: \ntab: Bob\nfooter: \n", run("join Bob", "wait 40", "show Bob"));
    }

    @Test
    public void placeholderApi() throws Exception {
        start(CONFIG);
        assertTrue(run("join Bob", "wait 2", "show Bob").startsWith("header: H 1 Bob\n"));
        assertTrue(start(CONFIG, "LuckPerms", "target/classes").contains("[WARNING] PlaceholderAPI nicht gefunden"));
        assertTrue(run("join Bob", "wait 2", "show Bob").startsWith("header: H 1 %player_name%\n"));
    }
}
