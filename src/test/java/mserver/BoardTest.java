/*
 * Exercises Board's rules directly: each test builds the empty start or a moving position, asks
 * isLegal, formsMill or getWinner about chosen moves, and plays some with applyMove to check the
 * state after. Because applyMove always passes the turn, tests that need the same side twice set
 * player back by hand.
 */
package mserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules, through Board.
 */
class BoardTest {

    /**
     * A moving position: both stacks empty, the given points white and black, player to move.
     */
    static Board position(int player, int[] white, int[] black) {
        Board b = new Board();
        // Empty stacks send isLegal down its moving branch, where from must hold the mover's
        // stone.
        b.whiteHolding = 0;
        b.blackHolding = 0;
        b.player = player;
        for (int p : white) {
            b.board[p] = 0;
        }
        for (int p : black) {
            b.board[p] = 1;
        }
        return b;
    }

    @Test
    void placingTakesFromTheStackAndPassesTheTurn() {
        Board b = new Board();
        assertFalse(b.isLegal(new Move(1, -1, 0, -1)), "not black's turn");
        assertFalse(b.isLegal(new Move(0, 3, 0, -1)), "a stone must come from the stack");
        b.applyMove(new Move(0, -1, 0, -1));
        assertEquals(8, b.whiteHolding);
        assertEquals(1, b.countPieces(0));
        assertEquals(1, b.player);
        assertFalse(b.isLegal(new Move(1, -1, 0, -1)), "the point is taken");
        assertTrue(b.isLegal(new Move(1, -1, 1, -1)));
    }

    @Test
    void stepsGoToAdjacentPointsUntilThreeStonesFly() {
        // White has four stones, so steps must follow a line: 0 to 9 lies on 0-9-21, while 0 and
        // 3, or 11 and 12, share no line.
        Board b = position(0, new int[] {0, 4, 11, 23}, new int[] {5, 6, 17, 20});
        assertTrue(b.isLegal(new Move(0, 0, 9, -1)));
        assertFalse(b.isLegal(new Move(0, 0, 3, -1)), "3 is not next to 0");
        assertFalse(b.isLegal(new Move(0, 11, 12, -1)), "11 and 12 are not on one line");
        assertFalse(b.isLegal(new Move(0, 5, 13, -1)), "5 is black's");
        b.applyMove(new Move(0, 0, 9, -1));
        assertEquals(-1, b.board[0]);
        assertEquals(0, b.board[9]);

        // Removing 23 leaves white with 9, 4 and 11; with fewer than four stones, isLegal skips
        // the adjacency check.
        b.player = 0;
        b.board[23] = -1;
        assertTrue(b.isLegal(new Move(0, 9, 14, -1)), "three stones fly to any empty point");
    }

    @Test
    void aMillRemovesAnOpponentStoneInNoMill() {
        // Black's 9 lies on 9-10-11 and 0-9-21, neither full, so it is black's only stone outside
        // a mill.
        Board b = position(0, new int[] {0, 1, 3}, new int[] {21, 22, 23, 9});
        b.whiteHolding = 1;
        assertTrue(b.formsMill(-1, 2, 0));
        assertFalse(b.formsMill(0, 2, 0), "the stone that leaves 0 no longer counts");
        assertFalse(b.isLegal(new Move(0, -1, 2, -1)), "a removal is owed");
        assertFalse(b.isLegal(new Move(0, -1, 2, 22)), "22 is in a mill");
        assertFalse(b.isLegal(new Move(0, -1, 2, 3)), "3 is white's own");
        assertTrue(b.isLegal(new Move(0, -1, 2, 9)));
        b.applyMove(new Move(0, -1, 2, 9));
        assertEquals(-1, b.board[9]);

        // After 2 steps to 14, black's three stones all sit in 21-22-23, so closing 0-1-2 again
        // owes no removal.
        b.player = 0;
        b.applyMove(new Move(0, 2, 14, -1));
        b.player = 0;
        assertFalse(b.existsRemovableStone(1));
        assertTrue(b.isLegal(new Move(0, 14, 2, -1)), "no removal when every stone is in a mill");
        assertFalse(b.isLegal(new Move(0, 14, 2, 22)));
    }

    @Test
    void aSideLosesWithFewerThanThreeStonesOrNoMove() {
        // Black's two stones are fewer than three, so white (0) wins; one stone in black's stack
        // makes three.
        Board b = position(1, new int[] {0, 1, 3}, new int[] {21, 22});
        assertEquals(0, b.getWinner());
        b.blackHolding = 1;
        assertEquals(-1, b.getWinner());

        // Black's 0, 1, 2 and 21 have every neighbour taken; freeing 22 gives 21 a step, and with
        // white to move 9 can step to 10.
        Board blocked = position(1, new int[] {9, 4, 14, 22}, new int[] {0, 1, 2, 21});
        assertEquals(0, blocked.getWinner());
        blocked.board[22] = -1;
        assertEquals(-1, blocked.getWinner());
        blocked.board[22] = 0;
        blocked.player = 0;
        assertEquals(-1, blocked.getWinner(), "only the side to move can be blocked");
    }

    @Test
    void aCopyStaysApart() {
        Board b = new Board();
        Board copy = new Board(b);
        b.applyMove(new Move(0, -1, 0, -1));
        assertEquals(-1, copy.board[0]);
        assertEquals(9, copy.whiteHolding);
        assertEquals(0, copy.player);
    }
}
