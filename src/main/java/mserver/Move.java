/*
 * Immutable record of one turn: the mover, the source and target points, and the opponent point
 * taken after a mill.
 */
package mserver;

public class Move {
    public final int player;
    /**
     * The board component leaves this at -1 when placing a held stone.
     */
    public final int from;
    public final int destination;
    public final int mill;

    public Move(int player, int from, int destination, int mill) {
        this.player = player;
        this.from = from;
        this.destination = destination;
        this.mill = mill;
    }

    @Override
    public String toString() {
        return "Move{" +
                "player=" + player +
                ", from=" + from +
                ", destination=" + destination +
                ", mill=" + mill +
                '}';
    }
}
