package mserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Owns the window, the current board and the undo history, and runs the game loop; a null player
 * is played by hand on the board.
 */
public class MorrisGUI implements ActionListener {
    private JFrame f;

    private GameBoardComponent gameBoard;

    private Board board = null;

    private JLabel whiteScore1;
    private JLabel whiteScore2;
    private JLabel blackScore1;
    private JLabel blackScore2;

    private JLabel curTurnLabel;

    /**
     * Boards after each move, index 0 being the starting position; undoPos is the one shown, -1
     * before the first move.
     */
    private ArrayList<Board> undoStack = new ArrayList<Board>();
    private int undoPos = -1;
    /**
     * Set by undo and redo so the game loop asks for input again instead of ending the game.
     */
    private boolean undoPerformed = false;

    private MorrisPlayer whitePlayer;
    private MorrisPlayer blackPlayer;

    /**
     * Creates the main meny in the GUI.
     */
    private void createMenu() {
        JMenuBar bar = new JMenuBar();

        bar.setOpaque(true);

        // The File menu
        JMenu menu = new JMenu("File");

        menu.setMnemonic(KeyEvent.VK_F);
        JMenuItem item = new JMenuItem("New game", KeyEvent.VK_N);
        item.addActionListener(this);
        menu.add(item);
        menu.addSeparator();
        item = new JMenuItem("Exit", KeyEvent.VK_X);
        item.addActionListener(this);
        menu.add(item);
        bar.add(menu);

        menu = new JMenu("Game");
        menu.setMnemonic(KeyEvent.VK_G);
        item = new JMenuItem("Undo", KeyEvent.VK_U);
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem("Redo", KeyEvent.VK_R);
        item.addActionListener(this);
        menu.add(item);
        bar.add(menu);

        f.setJMenuBar(bar);
    }

    /**
     * Creates the main frame window.
     */
    private void createGUI() {
        f = new JFrame("Nine Men's Morris");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        this.createMenu();

        // Init of game board graphics
        gameBoard = new GameBoardComponent();
        gameBoard.addRepaintListener(this);

        f.getContentPane().add(gameBoard, BorderLayout.CENTER);

        // The general right panel
        JPanel barPane = new JPanel(new BorderLayout());
        barPane.setBackground(Color.white);
        barPane.setPreferredSize(new Dimension(130, 400));
        barPane.setOpaque(true);

        // The players panel
        JPanel scorePane = new JPanel(new GridBagLayout());
        scorePane.setBackground(Color.white);

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        JLabel label = new JLabel("<html><b><font size=4>Scores</font></b><br></html>", JLabel.CENTER);
        scorePane.add(label, c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        label = new JLabel("White:", JLabel.LEFT);
        scorePane.add(label, c);

        c.gridx = 1;
        c.weightx = 0.7;
        whiteScore1 = new JLabel("", JLabel.CENTER);
        scorePane.add(whiteScore1, c);

        c.gridy = 2;
        whiteScore2 = new JLabel("", JLabel.CENTER);
        scorePane.add(whiteScore2, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 1;
        c.weightx = 0.0;
        label = new JLabel("Black:", JLabel.LEFT);
        scorePane.add(label, c);

        c.gridx = 1;
        blackScore1 = new JLabel("", JLabel.CENTER);
        scorePane.add(blackScore1, c);

        c.gridy = 4;
        blackScore2 = new JLabel("", JLabel.CENTER);
        scorePane.add(blackScore2, c);

        c.gridx = 0;
        c.gridy = 6;
        c.ipady = 20;
        c.gridwidth = 2;
        curTurnLabel = new JLabel("");
        scorePane.add(curTurnLabel, c);

        // Add the player info panel to the general side
        barPane.add(scorePane, BorderLayout.NORTH);

        // Add the side to the frame and show the frame
        f.getContentPane().add(barPane, BorderLayout.LINE_END);
        f.pack();
        f.setVisible(true);
    }

    /**
     * Receiver for the different user interface actions.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem source = (JMenuItem) (e.getSource());
        // Actions are told apart by menu text, so renaming an item means changing it here too.
        String text = source.getText();

        if (text.equals("New game")) {
            // setBoard wakes a waiting human turn, which ends playGame; newGame runs on a thread
            // of its own, as it waits for the game thread to leave playGame.
            gameBoard.setBoard(new Board());
            new Thread(this::newGame).start();
        } else if (text.equals("Exit")) {
            f.dispose();
            System.exit(0);
        } else if (text.equals("Undo")) {
            // Index 0 is the start position, so there is nothing before it.
            if (undoPos > 0) {
                undoPos--;
                // Separate Boards are built for the game and for the view; this.board is changed
                // in place by applyMove.
                this.board = new Board(undoStack.get(undoPos));
                this.undoPerformed = true;
                // setBoard wakes a waiting human input so it restarts on the restored position.
                gameBoard.setBoard(new Board(this.board));
                gameBoard.repaint();
                // The argument is shown after "to" until the next board repaint replaces it.
                updateLabels("4");
            }
        } else if (text.equals("Redo")) {
            if ((undoPos + 1) < undoStack.size()) {
                undoPos++;
                this.board = new Board(undoStack.get(undoPos));
                this.undoPerformed = true;
                gameBoard.setBoard(new Board(this.board));
                gameBoard.repaint();
                updateLabels("2");
            }
        }
    }

    /**
     * Starts the new game loop and handles exceptions.
     *
     * @param white
     * @param black
     */
    public synchronized void run(MorrisPlayer white, MorrisPlayer black) {
        whitePlayer = white;
        blackPlayer = black;

        createGUI();
        newGame();

        // One game per pass; after it ends the thread waits for newGame's notify.
        while (true) {
            playGame();
            try {
                wait();
            } catch (InterruptedException e) {
                System.err.println(e);
            }
        }
    }

    /**
     * Create and start a new game. Reset parameters and notify
     * any listeners such as the game board graphics.
     */
    private synchronized void newGame() {
        this.board = new Board();
        gameBoard.setBoard(new Board(this.board));
        gameBoard.repaint();

        // Clearing history here means undo cannot reach into the previous game.
        this.undoStack = new ArrayList<Board>();
        this.undoPos = -1;
        this.undoPerformed = false;

        updateLabels("3");

        notify();
    }

    /**
     * Main loop of the game. Play until someone wins.
     */
    private synchronized void playGame() {
        // getWinner returns -1 while no one has won.
        while (this.board.getWinner() == -1) {
            try {
                Move move;

                // Player 0 is white, 1 black.
                if (this.board.player == 0 && whitePlayer != null) {
                    move = whitePlayer.getMove(this.board);
                } else if (this.board.player == 1 && blackPlayer != null) {
                    move = blackPlayer.getMove(this.board);
                } else {
                    // A human player accept input and wait for get/undo
                    gameBoard.acceptInput();
                    move = gameBoard.getMove();
                    // A null after undo or redo only means the position changed; input is taken
                    // again on the new board.
                    while ((move == null) && undoPerformed) {
                        undoPerformed = false;
                        gameBoard.acceptInput();
                        move = gameBoard.getMove();
                    }
                    // Any other null ends this game without a winner dialog.
                    if (move == null) {
                        // No valid move was entered
                        return;
                    }
                }

                // Update the label text
                updateLabels("1");

                // First time only push board state on undo stack without move
                if (undoStack.size() == 0) {
                    // Stored once, so index 0 holds the position before any move.
                    undoStack.add(new Board(this.board));
                    undoPos++;
                }

                // Do the move
                this.board.applyMove(move);
                // undoPos now names the slot for the board after this move.
                undoPos++;

                // If this was an undo followed by a new move, clear the undos from the stack
                while ((undoStack.size() > undoPos)) {
                    // Drops redo entries. Example: stack s0,s1,s2 with undoPos 1 after an undo;
                    // the new move sets undoPos to 2, s2 is removed and the new board is stored in
                    // its place.
                    undoStack.remove(undoStack.size() - 1);
                }

                // Add the move to undo stack
                undoStack.add(new Board(this.board));

                // Update graphics
                gameBoard.setBoard(new Board(this.board));
                gameBoard.updateBoardView();
                gameBoard.repaint();
            } catch (InterruptedException e) {
                // An interrupt skips this pass and the loop asks again.
                System.err.println(e);
            }
        }

        String player = "White";
        // Any winner other than 1 is reported as White.
        if (this.board.getWinner() == 1) {
            player = "Black";
        }
        JOptionPane.showMessageDialog(f, player + " wins.", "Game over", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Function to set the labels with updated scores and turn.
     *
     * @param action State letter from the state-machine.
     */
    private void updateLabels(String action) {
        // Update the scores
        whiteScore1.setText((this.board.countPieces(0)) + " on table");
        // Stones on the board, then stones not yet placed.
        whiteScore2.setText(this.board.whiteHolding + " in stack");

        blackScore1.setText(this.board.countPieces(1) + " on table");
        blackScore2.setText(this.board.blackHolding + " in stack");

        // Update the who's turn label
        String player = "White ";
        if (this.board.player == 1) {
            player = "Black ";
        }
        // Reads, for example, "White to select".
        curTurnLabel.setText(player + "to " + action);
    }

    // Simple update of message string
    public void notifyBoardRepaint(String message) {
        this.updateLabels(message);
    }
}
