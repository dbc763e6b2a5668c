/*
 * Drives the game window end to end: start runs MorrisServer.main on a daemon thread, finds its
 * new frame, and takes the MorrisGUI from the New game item's listener and the GameBoardComponent
 * from the content pane. Moves go in as synthetic left clicks at the painted point coordinates and
 * menu items are clicked, both on the event dispatch thread. Private state such as the board, the
 * view's outer field and undoPerformed is read by reflection. Every wait polls through await, and
 * each click first waits until the game thread is blocked for input.
 */
package mserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The window as MorrisServer starts it, driven by clicks on the painted points and by its menus.
 * Needs a display (xvfb-run).
 */
@Timeout(60)
class MorrisGUITest {
    /**
     * Both paths are relative, so they resolve against the working directory.
     */
    static final String PLAYER = "java -cp target/classes stubs/RandomPlayer.java";

    private JFrame frame;
    private Thread game;
    private MorrisGUI gui;
    private GameBoardComponent view;

    /**
     * Runs MorrisServer.main on a thread of its own, which becomes the game thread, and finds its
     * window.
     */
    private void start(String... args) throws Exception {
        // Frames from earlier tests can still exist in this JVM, so only frames missing from this
        // snapshot count as the new window.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        game = new Thread(() -> MorrisServer.main(args));
        // A daemon thread lets the JVM exit while the game still waits for a click.
        game.setDaemon(true);
        game.start();
        // Built on the game thread, the window may be seen before all of it is.
        await(() -> {
            for (Frame f : Frame.getFrames()) {
                if (!before.contains(f) && f.isShowing() && ((JFrame) f).getRootPane() != null &&
                        !all(((JFrame) f).getContentPane(), GameBoardComponent.class).isEmpty()) {
                    frame = (JFrame) f;
                }
            }
            return frame != null;
        });
        // Takes the first listener on the New game item to be the MorrisGUI; any other listener
        // there first makes the cast fail.
        gui = (MorrisGUI) menuItem("New game").getActionListeners()[0];
        view = all(frame.getContentPane(), GameBoardComponent.class).get(0);
    }

    /**
     * Polls up to 1000 times, 20 ms apart, so about 20 seconds plus evaluation time, then fails
     * the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Depth first: a match is added before its descendants, and a matching container is still
     * searched.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Sees only fields declared by the object's own runtime class, not inherited ones; any
     * reflection failure becomes a RuntimeException.
     */
    private static Object get(Object o, String field) {
        try {
            Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Read afresh on each call, so after New game it yields whatever Board the gui holds by then.
     */
    private Board board() {
        return (Board) get(gui, "board");
    }

    private List<String> labels() {
        List<String> texts = new ArrayList<String>();
        for (JLabel l : all(frame.getContentPane(), JLabel.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    /**
     * Searches each menu's popup; an absent item fails the test with its text.
     */
    private JMenuItem menuItem(String text) {
        for (JMenu menu : all(frame.getJMenuBar(), JMenu.class)) {
            for (JMenuItem item : all(menu.getPopupMenu(), JMenuItem.class)) {
                if (text.equals(item.getText())) {
                    return item;
                }
            }
        }
        throw new AssertionError(text);
    }

    private void menu(String text) throws Exception {
        // invokeAndWait returns only after doClick and its listeners have run on the event
        // dispatch thread.
        SwingUtilities.invokeAndWait(menuItem(text)::doClick);
    }

    /**
     * Waits until thread waits in v.getMove for clicks on the painted points.
     */
    private void awaitInput(Thread thread, GameBoardComponent v) throws InterruptedException {
        // All must hold: the thread blocked, outer set, the view listening to itself, and
        // undoPerformed false. gui is null when no window was started, as in
        // clicksSelectStepAndRemoveAStone, and then the last check is skipped.
        await(() -> thread.getState() == Thread.State.WAITING && get(v, "outer") != null &&
                Arrays.asList(v.getMouseListeners()).contains(v) &&
                (gui == null || !(Boolean) get(gui, "undoPerformed")));
    }

    /**
     * A left click on the point as GameBoardComponent paints it.
     */
    private static void click(GameBoardComponent v, int point) throws Exception {
        Method x = GameBoardComponent.class.getDeclaredMethod("getPieceX", int.class);
        Method y = GameBoardComponent.class.getDeclaredMethod("getPieceY", int.class);
        AccessibleObject.setAccessible(new AccessibleObject[] {x, y}, true);
        // A single click with button 1 at the point's coordinates from the view's own getPieceX
        // and getPieceY.
        MouseEvent e = new MouseEvent(v, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
                (Integer) x.invoke(v, point), (Integer) y.invoke(v, point), 1, false, MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(() -> v.dispatchEvent(e));
    }

    /**
     * Places a stone of the side to move by a click and waits until the game has taken it.
     */
    private void place(int point) throws Exception {
        awaitInput(game, view);
        // Read before the click: the move passes the turn, so afterwards player names the other
        // side.
        int player = board().player;
        click(view, point);
        // Waiting on the board rather than the labels means the next place sees this move applied.
        await(() -> board().board[point] == player);
    }

    @Test
    void startShowsTheEmptyBoardAndAClickPlacesAStone() throws Exception {
        start();
        assertEquals("Nine Men's Morris", frame.getTitle());
        await(() -> labels().containsAll(List.of("0 on table", "9 in stack", "White to place")));
        place(0);
        await(() -> labels().containsAll(List.of("1 on table", "8 in stack", "Black to place")));
    }

    @Test
    void clicksSelectStepAndRemoveAStone() throws Exception {
        // The view runs alone in its own frame here, with getMove on a separate thread through a
        // FutureTask.
        Board b = BoardTest.position(0, new int[] {0, 1, 10, 14}, new int[] {5, 21, 22, 23});
        GameBoardComponent v = new GameBoardComponent();
        JFrame f = new JFrame();
        f.add(v);
        f.pack();
        f.setVisible(true);
        v.setBoard(b);
        v.acceptInput();
        FutureTask<Move> move = new FutureTask<Move>(v::getMove);
        Thread t = new Thread(move);
        t.start();
        awaitInput(t, v);

        // Expected trace: 14 selects white's stone and a second 14 drops it, black's 5 is ignored,
        // 14 selects again, 6 is no neighbour of 14, 2 is and closes 0-1-2, and 22 sits in black's
        // 21-22-23 mill so it is refused; 5 then completes the move.
        int[] clicks = {14, 14, 5, 14, 6, 2, 22};
        int[] states = {GameBoardComponent.MOVE_NEED_DEST, GameBoardComponent.MOVE_NEED_FROM,
                GameBoardComponent.MOVE_NEED_FROM, GameBoardComponent.MOVE_NEED_DEST,
                GameBoardComponent.MOVE_NEED_DEST, GameBoardComponent.MOVE_NEED_MILL,
                GameBoardComponent.MOVE_NEED_MILL};
        for (int i = 0; i < clicks.length; i++) {
            click(v, clicks[i]);
            assertEquals(states[i], v.getMoveState(), "after a click on " + clicks[i]);
        }
        click(v, 5);
        // get blocks until getMove returns on thread t.
        assertEquals("Move{player=0, from=14, destination=2, mill=5}", move.get().toString());
        f.dispose();
    }

    @Test
    void undoAndRedoStepThroughThePositions() throws Exception {
        start();
        place(0);
        place(1);
        // After white at 0 and black at 1, Undo takes back black's stone and gives black the turn
        // again.
        menu("Undo");
        assertEquals(-1, board().board[1]);
        assertEquals(1, board().player);
        menu("Redo");
        assertEquals(1, board().board[1]);
        assertEquals(0, board().player);

        menu("Undo");
        // place waits for undoPerformed to clear first, so this move follows the Undo.
        place(2);
        menu("Redo");
        // Had Redo restored black's 1 after the new move, this Undo would leave 1 filled.
        menu("Undo");
        assertEquals(-1, board().board[2]);
        assertEquals(-1, board().board[1], "a move after Undo drops the redo step");
    }

    @Test
    void newGameDuringAGameStartsAFreshBoard() throws Exception {
        start();
        place(0);
        Board old = board();
        menu("New game");
        // A new Board object, not a changed one, marks the restart.
        await(() -> board() != old);
        place(5);
        assertEquals(-1, board().board[0]);
        assertEquals(0, board().board[5]);
        assertEquals(8, board().whiteHolding);
    }

    @Test
    void computerPlayersPlayAWholeGameToTheWinner() throws Exception {
        // Both sides are the random player program, so no clicks are needed; the game is over once
        // a dialog owned by the frame says which side won.
        start("-white", PLAYER, "-black", PLAYER);
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog &&
                w.getOwner() == frame && w.isShowing() &&
                all((JDialog) w, JOptionPane.class).stream()
                        .anyMatch(o -> String.valueOf(o.getMessage()).matches("(White|Black) wins\\."))));
        assertTrue(board().getWinner() != -1);
    }
}
