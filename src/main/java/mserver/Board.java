package mserver;

import java.util.Arrays;

/**
 * A position and the rules. Points are numbered 0-23 as GameBoardComponent draws them; a point
 * holds -1 when empty, 0 for white and 1 for black.
 */
public class Board {
    /**
     * The 16 lines of three points, which are also the mills: the rows, then the columns.
     */
    private static final int[][] LINES = {
        {0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10, 11}, {12, 13, 14}, {15, 16, 17}, {18, 19, 20},
        {21, 22, 23}, {0, 9, 21}, {3, 10, 18}, {6, 11, 15}, {1, 4, 7}, {16, 19, 22}, {8, 12, 17},
        {5, 13, 20}, {2, 14, 23}
    };

    public int[] board = new int[24];
    /**
     * Stones not yet placed.
     */
    public int whiteHolding = 9;
    public int blackHolding = 9;
    /**
     * Whose turn: 0 white, 1 black.
     */
    public int player = 0;

    /**
     * The starting position: an empty board, white to place.
     */
    public Board() {
        Arrays.fill(board, -1);
    }

    /**
     * A copy with its own array, so it does not change with the original.
     */
    public Board(Board b) {
        board = b.board.clone();
        whiteHolding = b.whiteHolding;
        blackHolding = b.blackHolding;
        player = b.player;
    }

    public int holding(int p) {
        return p == 0 ? whiteHolding : blackHolding;
    }

    /**
     * The number of p's stones on the board.
     */
    public int countPieces(int p) {
        int n = 0;
        for (int i = 0; i < 24; i++) {
            if (board[i] == p) {
                n++;
            }
        }
        return n;
    }

    public int getOpponent() {
        return 1 - player;
    }

    /**
     * True when a and b are neighbours on one of the lines.
     */
    public static boolean isAdjacent(int a, int b) {
        for (int[] line : LINES) {
            for (int i = 0; i < 2; i++) {
                if ((line[i] == a && line[i + 1] == b) || (line[i] == b && line[i + 1] == a)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when point lies on a line whose three points all hold p.
     */
    public boolean inMill(int point, int p) {
        for (int[] line : LINES) {
            if ((line[0] == point || line[1] == point || line[2] == point) &&
                    board[line[0]] == p && board[line[1]] == p && board[line[2]] == p) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when p's stone coming from from (-1: from the stack) to destination completes a line
     * through destination.
     */
    public boolean formsMill(int from, int destination, int p) {
        Board after = new Board(this);
        if (from != -1) {
            after.board[from] = -1;
        }
        after.board[destination] = p;
        return after.inMill(destination, p);
    }

    /**
     * True when p has a stone on the board that is in no mill.
     */
    public boolean existsRemovableStone(int p) {
        for (int i = 0; i < 24; i++) {
            if (board[i] == p && !inMill(i, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks m against the rules for the side to move.
     */
    public boolean isLegal(Move m) {
        if (m.player != player || !onBoard(m.destination) || board[m.destination] != -1) {
            return false;
        }
        if (holding(player) != 0) {
            if (m.from != -1) {
                return false;
            }
        } else if (!onBoard(m.from) || board[m.from] != player ||
                (countPieces(player) >= 4 && !isAdjacent(m.from, m.destination))) {
            return false;
        }
        if (formsMill(m.from, m.destination, player) && existsRemovableStone(getOpponent())) {
            return onBoard(m.mill) && board[m.mill] == getOpponent() &&
                    !inMill(m.mill, getOpponent());
        }
        return m.mill == -1;
    }

    private static boolean onBoard(int point) {
        return point >= 0 && point < 24;
    }

    /**
     * Plays m, which is taken to be legal, and passes the turn.
     */
    public void applyMove(Move m) {
        if (m.from == -1) {
            if (m.player == 0) {
                whiteHolding--;
            } else {
                blackHolding--;
            }
        } else {
            board[m.from] = -1;
        }
        board[m.destination] = m.player;
        if (m.mill != -1) {
            board[m.mill] = -1;
        }
        player = 1 - m.player;
    }

    /**
     * -1 while the game goes on, else the winner. A side with fewer than three stones left has
     * lost; so has the side to move when it cannot move.
     */
    public int getWinner() {
        for (int p = 0; p < 2; p++) {
            if (countPieces(p) + holding(p) < 3) {
                return 1 - p;
            }
        }
        if (holding(player) != 0 || countPieces(player) < 4) {
            return -1;
        }
        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 24; j++) {
                if (board[i] == player && board[j] == -1 && isAdjacent(i, j)) {
                    return -1;
                }
            }
        }
        return getOpponent();
    }
}
