package de.renviza.luckTab;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuckTabTest {
    private static final String CONFIG = """
            prefixes: ['admin;&c[A] ;', 'vip;&6[V] ;', 'default;&7;']
            useChatFormat: true
            header-footer: {enabled: true, designs: {default: {header: ['%server_online% %player_name%'], footer: [F]},
              nether: {display-condition: '%world%=world_nether', header: [N], footer: [F]}}}
            scoreboard: {enabled: true, lines: [a, a, '%lucktab_rank%']}
            """;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    @Before
    public void startWithConfig() throws Exception {
        start(CONFIG, "LuckPerms", "PlaceholderAPI", "target/classes");
    }

    private String start(String config, String... args) throws Exception {
        write(config);
        server = new Server(folder.getRoot(), args);
        return server.run();
    }

    private void write(String config) throws Exception {
        new File(folder.getRoot(), "LuckTab").mkdir();
        Files.writeString(folder.getRoot().toPath().resolve("LuckTab/config.yml"), config);
    }

    private void expect(String printed, String... lines) throws Exception {
        assertTrue(server.run(lines).contains(printed));
    }

    @Test
    public void tabList() throws Exception {
        expect("tab: §c[A] Al\ntab: §6[V] Cy\ntab: §7Bob\n", "join Bob", "join Al admin", "join Cy vip", "wait 2", "show Bob");
    }

    @Test
    public void rankRules() throws Exception {
        assertTrue(start(CONFIG.replace("'default", "bad, 'default"), "LuckPerms", "target/classes").contains("[WARNING] Ungültiger prefixes-Eintrag (Index 2): bad"));
        expect("tab: §6[V] Dan\ntab: §7Eve\n", "join Dan x", "perm Dan lucktab.vip", "join Eve x", "wait 2", "show Dan");
    }

    @Test
    public void groupChange() throws Exception {
        expect("tab: §6[V] Bob", "join Bob", "wait 2", "group Bob vip", "wait 1", "show Bob");
    }

    @Test
    public void periodicRefresh() throws Exception {
        expect("header: 2 Al\n", "join Al", "wait 2", "join Bob", "wait 18", "show Al");
    }

    @Test
    public void headerFooter() throws Exception {
        expect("header: N\n", "join Bob", "join Cy x world_nether", "wait 2", "show Cy");
        expect("header: 2 Bob\n", "show Bob");
        start(CONFIG.replace("true, designs", "false, designs"), "LuckPerms", "target/classes");
        expect("header: \n", "join Bob", "wait 2", "show Bob");
    }

    @Test
    public void sidebar() throws Exception {
        expect("footer: F\nsidebar: §6§lServer\n  a\n  a§r\n  vip\n", "join Bob vip", "wait 2", "show Bob");
        write(CONFIG.replace("true, lines", "false, lines"));
        assertTrue(server.run("lucktab reload", "show Bob").endsWith("footer: F\n"));
    }

    @Test
    public void chatFormat() throws Exception {
        expect("§c[A] Al §8» §7100%\n", "join Al admin", "chat Al 100%");
        start("", "LuckPerms", "target/classes");
        expect("<Al> 100%\n", "join Al", "chat Al 100%");
    }

    @Test
    public void reload() throws Exception {
        expect("[an Bob] §cDu hast keine Berechtigung dafür.", "join Bob", "wait 2", "chat Bob /lucktab reload");
        write(CONFIG.replace("&7", "&8"));
        expect("§aLuckTab wurde erfolgreich neu geladen!\nheader: 1 Bob\ntab: §8Bob\n", "lucktab reload", "show Bob");
        expect("§6LuckTab §8| §7Verwendung: §f/lucktab reload", "lucktab");
    }

    @Test
    public void quitAndStop() throws Exception {
        server.run("join Al", "join Bob", "wait 2", "quit Al");
        assertTrue(Bukkit.getScoreboardManager().getMainScoreboard().getTeams().stream().noneMatch(team -> team.hasEntry("Al")));
        assertTrue(server.run("stop", "show Bob").endsWith("footer: F\n"));
        assertTrue(Bukkit.getScoreboardManager().getMainScoreboard().getTeams().isEmpty());
    }

    @Test
    public void noLuckPerms() throws Exception {
        assertTrue(start(CONFIG, "target/classes").contains("[SEVERE] LuckPerms nicht gefunden! Plugin wird deaktiviert."));
        expect("header: \ntab: Bob\nfooter: \n", "join Bob", "wait 40", "show Bob");
    }

    @Test
    public void placeholderApi() throws Exception {
        expect("header: 1 Bob\n", "join Bob", "wait 2", "show Bob");
        assertTrue(start(CONFIG, "LuckPerms", "target/classes").contains("[WARNING] PlaceholderAPI nicht gefunden"));
        expect("header: 1 %player_name%\n", "join Bob", "wait 2", "show Bob");
    }
}
