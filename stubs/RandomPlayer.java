/*
 * Stand-in for the outside player programs that users bring to -white CMD / -black CMD: it speaks
 * MorrisProcessPlayer's line protocol and plays a legal move chosen at random by mserver.Board's
 * rules. Run it from the project root after the build:
 *     java -cp target/classes stubs/RandomPlayer.java
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import mserver.Board;
import mserver.Move;

public class RandomPlayer {

    /**
     * Reads the color, answers with a name, then answers each board line with a move.
     */
    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Random random = new Random();
        int color = Integer.parseInt(in.readLine().trim());
        System.out.println("Random player");
        System.out.flush();

        String line;
        while ((line = in.readLine()) != null) {
            // 24 letters W, B or E, then white's and black's stack counts.
            String[] parts = line.trim().split(" ");
            Board b = new Board();
            for (int i = 0; i < 24; i++) {
                b.board[i] = "EWB".indexOf(parts[0].charAt(i)) - 1;
            }
            b.whiteHolding = Integer.parseInt(parts[1]);
            b.blackHolding = Integer.parseInt(parts[2]);
            b.player = color;

            ArrayList<Move> legal = new ArrayList<Move>();
            for (int from = -1; from < 24; from++) {
                for (int destination = 0; destination < 24; destination++) {
                    for (int mill = -1; mill < 24; mill++) {
                        Move m = new Move(color, from, destination, mill);
                        if (b.isLegal(m)) {
                            legal.add(m);
                        }
                    }
                }
            }
            if (legal.isEmpty()) {
                return;
            }
            Move m = legal.get(random.nextInt(legal.size()));
            System.out.println(m.from + " " + m.destination + " " + m.mill);
            System.out.flush();
        }
    }
}
