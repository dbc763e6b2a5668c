package mserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Player programs as child processes.
 */
@Timeout(60)
class MorrisProcessPlayerTest {

    @Test
    void speaksTheLineProtocolWithAChildProcess() throws Exception {
        MorrisProcessPlayer black = new MorrisProcessPlayer();
        black.init(1, MorrisGUITest.PLAYER);
        assertEquals("Random player", black.getName());

        // Black's only move is 21 to 22; with the stacks swapped it would have a stone to place.
        Board b = BoardTest.position(1, new int[] {4, 9, 14, 23}, new int[] {0, 1, 2, 21});
        b.whiteHolding = 3;
        assertEquals("Move{player=1, from=21, destination=22, mill=-1}", black.getMove(b).toString());

        black.shutdown();
        assertTrue(black.process.waitFor(10, TimeUnit.SECONDS));

        // A command that cannot be started fails at once, not at the first move.
        assertThrows(UncheckedIOException.class, () -> new MorrisProcessPlayer().init(0, "no-such-program"));
    }

    @Test
    void noguiWithBothProgramsStartsNoGameAndEndsThePrograms(@TempDir Path dir) throws Exception {
        // A player program that answers its name and then ignores its input until it is killed.
        Path player = dir.resolve("player.sh");
        Files.writeString(player, "#!/bin/sh\necho sleeper\nsleep 60\n");
        assertTrue(player.toFile().setExecutable(true));

        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" +
                File.separator + "java", "-cp", "target/classes", "mserver.MorrisServer", "-nogui",
                "-white", player.toString(), "-black", player.toString()).redirectErrorStream(true).start();
        String output = new String(server.getInputStream().readAllBytes());
        assertTrue(server.waitFor(10, TimeUnit.SECONDS));
        assertTrue(output.contains("-- Not using gui (not implemented)"), output);

        for (int i = 0; i < 100 && ProcessHandle.allProcesses().anyMatch(
                h -> h.info().commandLine().orElse("").contains(player.toString())); i++) {
            Thread.sleep(50);
        }
        assertTrue(ProcessHandle.allProcesses().noneMatch(
                h -> h.info().commandLine().orElse("").contains(player.toString())));
    }
}
