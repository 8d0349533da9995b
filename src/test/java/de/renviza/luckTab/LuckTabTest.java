package de.renviza.luckTab;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LuckTabTest {
    private static final String CONFIG = """
            prefixes: ['admin;&c[A] ;', 'vip;&6[V] ;', no-parts, 'default;&7;']
            useChatFormat: true
            header-footer: {enabled: true, designs: {default: {header: ['%server_online% %player_name%']},
              nether: {display-condition: '%world%=world_nether', header: [N]}}}
            scoreboard: {enabled: true, lines: [a, a, '%lucktab_rank%']}
            """;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    @Before
    public void start() throws Exception {
        folder.newFolder("LuckTab");
        write(CONFIG);
        server = new Server(folder.getRoot(), "LuckPerms", "PlaceholderAPI", "target/classes");
    }

    private void write(String config) throws Exception {
        Files.writeString(folder.getRoot().toPath().resolve("LuckTab/config.yml"), config);
    }

    /**
     * run clears its output, so each check sees only the text printed by its own lines.
     */
    private void expect(String printed, String... lines) throws Exception {
        assertTrue(server.run(lines).contains(printed));
    }

    @Test
    public void tabListTeamsFollowRanksUntilQuitAndStop() throws Exception {
        // The unknown group x gets the default prefix, while Dan's permission earns the vip one;
        // tab lines come out in team-name order.
        expect("tab: §c[A] Al\ntab: §6[V] Dan\ntab: §7Bob\n",
                "join Bob x", "join Al admin", "join Dan x", "perm Dan lucktab.vip", "wait 2", "show Bob");
        expect("tab: §6[V] Bob", "group Bob vip", "wait 1", "show Bob");
        var mainScoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
        server.run("quit Al");
        assertTrue(mainScoreboard.getTeams().stream().noneMatch(team -> team.hasEntry("Al")));
        // Output that ends at the footer line means show printed no sidebar.
        assertTrue(server.run("stop", "show Bob").endsWith("footer: \n"));
        assertTrue(mainScoreboard.getTeams().isEmpty());
    }

    @Test
    public void headerFooterFollowsWorldAndRefreshes() throws Exception {
        // %server_online% is filled without PlaceholderAPI, whose stub only replaces
        // %player_name%.
        expect("header: 1 Al\n", "join Al", "wait 2", "show Al");
        expect("header: N\n", "join Cy x world_nether", "wait 2", "show Cy");
        expect("header: 2 Al\n", "wait 16", "show Al");
    }

    @Test
    public void sidebarListsLinesUntilDisabled() throws Exception {
        // Scores sort highest first; the repeated 'a' gets a trailing §r so it stays a separate
        // entry, and %lucktab_rank% shows Bob's group.
        expect("sidebar: §6§lServer\n  a\n  a§r\n  vip\n", "join Bob vip", "wait 2", "show Bob");
        write(CONFIG.replace("true, lines", "false, lines"));
        assertTrue(server.run("lucktab reload", "show Bob").endsWith("footer: \n"));
    }

    @Test
    public void chatUsesFormat() throws Exception {
        // The percent sign checks that chat text is not read as part of the format.
        expect("§c[A] Al §8» §7100%\n", "join Al admin", "chat Al 100%");
    }

    @Test
    public void reloadIsForConsoleOnly() throws Exception {
        // Stub players hold only the permissions added by 'perm', while console lines pass every
        // permission check.
        expect("[an Bob] §cDu hast keine Berechtigung", "join Bob", "chat Bob /lucktab reload");
        write(CONFIG.replace("&7", "&8"));
        // Reload applies the new config at once, with no wait.
        expect("neu geladen!\nheader: 1 Bob\ntab: §8Bob\n", "lucktab reload", "show Bob");
    }

    @Test
    public void softDependenciesMissing() throws Exception {
        server = new Server(folder.getRoot(), "LuckPerms", "target/classes");
        expect("header: 1 %player_name%\n", "join Bob", "wait 2", "show Bob");
        server = new Server(folder.getRoot(), "target/classes");
        // Without LuckPerms the header stays empty and the tab name stays plain.
        expect("header: \ntab: Bob\n", "join Bob", "wait 40", "show Bob");
    }
}
