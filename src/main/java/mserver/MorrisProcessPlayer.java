package mserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.StringTokenizer;

/**
 * A Morris player that speaks to an external process(shell command).
 */
public class MorrisProcessPlayer extends MorrisPlayer {
    String name;
    Process process = null;
    BufferedWriter out;
    BufferedReader in;
    InputStream err;
    private int player;


    /**
     * Shut down process before it gets destroyed by GC.
     */
    public void finalize() throws Throwable {
        // Ends the child process if the object is collected without shutdown.
        this.shutdown();
        super.finalize();
    }

    public void init(int color, Object o) {
        String procName = (String) o;

        try {
            // Runtime.exec splits the command string on whitespace; no shell runs it.
            process = Runtime.getRuntime().exec(procName);

            // Get IO
            out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            err = process.getErrorStream();

            // Introduce and get name
            this.player = color;
            // Handshake: send the color digit as one line, read one line back as the name. An
            // IOException, as from a command that cannot be started, is thrown on to the caller.
            out.write("" + color);
            out.newLine();
            out.flush();
            name = in.readLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void shutdown() {
        if (process != null) process.destroy();
    }

    /**
     * Send the board as characters to the process and read its move.
     *
     * @param b
     * @return
     */
    public Move getMove(Board b) {
        try {
            // One line per turn: 24 letters, W for 0, B for 1, E for -1, then white and black
            // stack counts. Any other cell value is sent as W.
            for (int i = 0; i < 24; i++) {
                String type = "W";
                if (b.board[i] == 1) {
                    type = "B";
                } else if (b.board[i] == -1) {
                    type = "E";
                }
                out.write(type);
            }

            out.write(" " + b.whiteHolding);
            out.write(" " + b.blackHolding);
            out.newLine();
            out.flush();

            // Read answer
            String response = in.readLine();

            // readLine above blocks until the process answers. Only stderr bytes already available
            // are copied, so this never waits on stderr.
            if (err.available() > 0) {
                System.out.println("\nError stream from player-process(" + name + "):");
            }
            while (err.available() > 0) {
                System.out.write(err.read());
            }

            // Expects three integers: from, destination, removed point. A null line or fewer than
            // three tokens throws out of this method; only IOException gives null.
            StringTokenizer s = new StringTokenizer(response);
            int from = 0;
            int destination = 0;
            int mill = 0;
            try {
                from = Integer.parseInt(s.nextToken());
                destination = Integer.parseInt(s.nextToken());
                mill = Integer.parseInt(s.nextToken());
            } catch (NumberFormatException e) {
                System.out.println("Error parsing input line: " + response + "\n");
                throw e;
            }

            // Uses the color given to init, not the board's turn.
            return new Move(player, from, destination, mill);

        } catch (IOException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }
}
