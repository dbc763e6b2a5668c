package mserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The board component, extends from Swing's JComponent.
 *
 */
class GameBoardComponent extends JComponent implements MouseListener {
	private static final long serialVersionUID = 9079084180452704188L;

	/**
	 * States of the human move input, advanced by clicks: pick a piece, pick an empty point,
	 * optionally pick a stone to remove, then done.
	 */
	public static final int MOVE_NEED_FROM = 10;
	public static final int MOVE_NEED_DEST = 11;
	public static final int MOVE_NEED_MILL = 12;
	public static final int MOVE_COMPLETE = 13;

	/**
	 * Rules and turn come from this board; setBoard replaces it from the game thread.
	 */
	private Board board;
	
	/**
	 * Points are indices 0-23 and -1 means not chosen. currentFrom stays -1 while placing from the
	 * stack.
	 */
	private int currentFrom;
	private int currentDestination;
	private int currentMill;
	private int moveState;

	/**
	 * Ring rectangles are computed in paintComponent and stay null until the first paint; clicks
	 * and point lookup need them.
	 */
	private Rectangle outer;
	private Rectangle middle;
	private Rectangle inner;

	/**
	 * What is drawn, kept apart from board so a pending move can be shown before it is applied: -1
	 * empty, 0 white, any other value black.
	 */
	private int[] displayBoard;

	public int getMoveState() {
		return moveState;
	}

	// Receives the state text shown in the GUI
	private MorrisGUI repaintListener = null;
	
	// Callback for when the board is repainted and the labels need update
	public void addRepaintListener(MorrisGUI l) {
		this.repaintListener = l;
	}

	/**
	 * Refreshes the drawn points from the board, dropping any preview of a pending move.
	 */
	public void updateBoardView() {
		System.arraycopy(board.board, 0, this.displayBoard, 0, 24);
	}

	public GameBoardComponent() {
		currentFrom = -1;
		currentDestination = -1;
		currentMill = -1;
		moveState = MOVE_NEED_FROM;

		this.displayBoard = new int[24];

		setOpaque(true);

		// A starting board is made only so the points can be drawn before setBoard supplies the
		// game's board.
		board = new Board();
		System.arraycopy(board.board, 0, this.displayBoard, 0, 24);

		outer = null;
		middle = null;
		inner = null;
	}

	/**
	 * Paint that graphical representation of the game board.
	 *
	 * @param graphics
	 */
	@Override
	public void paintComponent(Graphics graphics) {
		// Create a copy of the graphics context in order to modify it
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		// Get the bounds to be drawn in
		Insets insets = this.getInsets();
		Rectangle screen = new Rectangle(insets.left, insets.top,
		                                 this.getWidth() - insets.right - insets.left,
		                                 this.getHeight() - insets.bottom - insets.top);

		// Draw with white
		g.setColor(Color.white);
		g.fillRect(screen.x, screen.y, screen.width, screen.height);

		// Paint the board squares
		int borderWidth = 15;
		double insetAmount = 0.16666;
		int pieceSize = 20;
		float lineWidth = 5.0f;

		// The outer border
		outer = (Rectangle) screen.clone();
		outer.grow(-borderWidth, -borderWidth);
		g.setColor(new Color(240, 120, 80));
		g.fillRect(outer.x, outer.y, outer.width, outer.height);

		// The middle border
		middle = (Rectangle) outer.clone();
		// Each ring moves in by about a sixth of the outer size on every side. Example: 400x400
		// with no insets gives a 370-wide outer square; each side moves in by 61, so middle is 248
		// wide and inner 126.
		middle.grow((int) (-outer.width * insetAmount), (int) (-outer.height * insetAmount));
		g.setColor(new Color(220, 90, 60));
		g.fillRect(middle.x, middle.y, middle.width, middle.height);

		// The innter border
		inner = (Rectangle) middle.clone();
		// The step is taken from outer, not middle, so the gaps between rings stay equal.
		inner.grow((int) (-outer.width * insetAmount), (int) (-outer.height * insetAmount));
		g.setColor(new Color(195, 70, 40));
		g.fillRect(inner.x, inner.y, inner.width, inner.height);

		g.setColor(Color.black);
		g.setStroke(new BasicStroke(lineWidth));

		// The squares
		g.draw(outer);
		g.draw(middle);
		g.draw(inner);

		// The sides
		g.drawLine(outer.x + (outer.width / 2), outer.y,
		           outer.x + (outer.width / 2), inner.y);
		g.drawLine(outer.x + (outer.width / 2), outer.y + outer.height,
		           outer.x + (outer.width / 2), inner.y + inner.height);
		g.drawLine(outer.x, outer.y + (outer.height / 2),
		           inner.x, outer.y + (outer.height / 2));
		g.drawLine(outer.x + outer.width, outer.y + (outer.height / 2),
		           inner.x + inner.width, outer.y + (outer.height / 2));

		// Lines stay at default quality; only the pieces are drawn antialiased.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Draw each piece
		BasicStroke strokePiece = new BasicStroke(1.5f);
		BasicStroke strokeEmpty = new BasicStroke(3);

		for (int i = 0; i < 24; i++) {
			int x = getPieceX(i);
			int y = getPieceY(i);

			if (this.displayBoard[i] == -1) {
				// Draw red dots if the place is empty
				g.setStroke(strokeEmpty);
				g.setColor(new Color(246, 154, 154));
				g.fillOval(x - pieceSize/5, y - pieceSize/5, pieceSize*2/5, pieceSize*2/5);
				g.setColor(Color.black);
				g.drawOval(x - pieceSize/4, y - pieceSize/4, pieceSize/2, pieceSize/2);
			} else {
				// Filled circle
				g.setStroke(strokePiece);
				if (this.displayBoard[i] == 0) {
					g.setColor(Color.white);
				} else {
					g.setColor(Color.black);
				}
				g.fillOval(x - pieceSize/2, y - pieceSize/2, pieceSize, pieceSize);

				// Outline oval
				if (this.displayBoard[i] == 0) {
					g.setColor(Color.black);
				} else {
					g.setColor(Color.white);
				}
				g.drawOval(x - pieceSize/2, y - pieceSize/2, pieceSize, pieceSize);
			}

			// Draw selection in cyan
			if (currentFrom == i && currentDestination == -1) {
				// The frame shows only while a piece is picked and no destination is chosen yet.
				g.setColor(Color.cyan);
				g.drawRect(x - pieceSize/2 - 1, y - pieceSize/2 - 1, pieceSize + 2, pieceSize + 2);
			}
		}

		// Update current status text label
		if (repaintListener != null) {

			// Sent on every repaint, so the turn label follows the input state; an unknown state
			// gives an empty word.
			String state = "";
			switch (moveState) {
				case MOVE_NEED_FROM:
					state = "select";
					break;
				case MOVE_NEED_DEST:
					state = "place";
					break;
				case MOVE_NEED_MILL:
					state = "remove";
					break;
				case MOVE_COMPLETE:
					state = "done";
					break;
			}

			repaintListener.notifyBoardRepaint(state);
		}
		g.dispose();
	}

	public Dimension getPreferredSize() {
		return new Dimension(400, 400);
	}

	/**
	 * Wakes a thread waiting in getMove, which then builds and checks its move against this new
	 * board.
	 */
	public synchronized void setBoard(Board board) {
		this.board = board;
		notify();
	}

	/**
	 * Begins a human turn by clearing the last selection and listening to clicks. With stones
	 * still to place there is no piece to pick, so input starts at the destination.
	 */
	public void acceptInput() {
		currentMill = -1;
		currentDestination = -1;
		currentFrom = -1;
		moveState = MOVE_NEED_FROM;

		if (board.holding(board.player) != 0) {
			moveState = MOVE_NEED_DEST;
		}

		System.arraycopy(board.board, 0, this.displayBoard, 0, 24);

		repaint();
		// Matched by stopInput, which getMove calls once woken.
		addMouseListener(this);
	}

	public void stopInput() {
		removeMouseListener(this);
    }

	/**
	 * Get the move.
	 *
	 * @return
	 * @throws InterruptedException
	 */
	public synchronized Move getMove() throws InterruptedException {
		// Blocks until a click completes the move, a click arrives in the done state, or setBoard
		// is called. Anything not complete and legal comes back as null.
		wait();
		stopInput();

		// from is -1 when placing and mill is -1 when no stone is removed.
		Move ret = new Move(board.player, currentFrom, currentDestination, currentMill);

		if (moveState == MOVE_COMPLETE && board.isLegal(ret)) {
			return ret;
		}

		return null;
	}

	// Not used
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * Mouse click state chain-machine.
	 *
	 * @param e
	 */
	public synchronized void mouseClicked(MouseEvent e) {
		// Point positions are known only after the first paint.
		if (outer == null)
			return;

		// Find the nearest piece location
		int clickedPosition = 0;
		// Any click snaps to the nearest of the 24 points by squared distance; on a tie the lower
		// index wins.
		int bestdist = Integer.MAX_VALUE;

		for (int i = 0; i < 24; i++) {
			int x = getPieceX(i);
			int y = getPieceY(i);
			int x2 = e.getX();
			int y2 = e.getY();

			int dist = (x - x2) * (x - x2) + (y - y2) * (y - y2);
			if (dist < bestdist) {
				bestdist = dist;
				clickedPosition = i;
			}
		}

		// Other buttons only repaint.
		if (SwingUtilities.isLeftMouseButton(e)) {
			switch (moveState) {
				case MOVE_NEED_FROM:
					// Get which piece to move
					if (board.board[clickedPosition] == board.player) {
						currentFrom = clickedPosition;
						moveState = MOVE_NEED_DEST;
					}
					break;
				case MOVE_NEED_DEST:
					// Selected same one to deselect
					if (clickedPosition == currentFrom) {
						currentFrom = -1;
						moveState = MOVE_NEED_FROM;
						break;
					}

					/* A legal move to destination must satisfy being in range one and empty */
					if ((board.board[clickedPosition] == -1) &&
							(board.holding(board.player) != 0 ||
							 board.countPieces(board.player) < 4 ||
							 Board.isAdjacent(currentFrom, clickedPosition))) {
						// Reached only for an empty point that is a placement, a jump with fewer
						// than four pieces on the board, or a step to an adjacent point.
						currentDestination = clickedPosition;
						// A mill waits for a removal only if the opponent has a stone that can be
						// taken; meanwhile the move is previewed in displayBoard.
						if (board.formsMill(currentFrom, currentDestination, board.player) &&
								board.existsRemovableStone(board.getOpponent())) {
							moveState = MOVE_NEED_MILL;
							this.displayBoard[currentDestination] = board.player;
							if (currentFrom != -1) {
								this.displayBoard[currentFrom] = -1;
							}
							break;
						}
						// Legality is checked in getMove, not here.
						moveState = MOVE_COMPLETE;
						notify();
					}
					break;
				case MOVE_NEED_MILL:
					// The opponent is the other of players 0 and 1.
					int opponent = 1;
					if (board.player == 1) {
						opponent = 0;
					}
					// Only an opponent stone outside a mill may be removed.
					if ((board.board[clickedPosition] == opponent) &&
						board.inMill(clickedPosition, opponent) == false) {
						currentMill = clickedPosition;
						moveState = MOVE_COMPLETE;
						notify();
					}
					break;
				// A click after completion wakes getMove again.
				case MOVE_COMPLETE:
					/* COMPLETE is only here for drawing moves
					and if a double click accidently happens
					a notify before starting a move could be
					done ... */
					notify();
					break;
			}
		}
		repaint();
	}

	/**
	 * Find the x position for the given piece number
	 *
	 * @param piece
	 * @return
	 */
	private int getPieceX(int piece) {
		// Layout: 0-2 outer top, 3-5 middle top, 6-8 inner top, 9-14 the centre row left to right,
		// 15-17 inner bottom, 18-20 middle bottom, 21-23 outer bottom. Any other index gives 0.
		int x = 0;

		switch (piece) {
			case 0:
			case 9:
			case 21:
				x = outer.x;
				break;
			case 3:
			case 10:
			case 18:
				x = middle.x;
				break;
			case 6:
			case 11:
			case 15:
				x = inner.x;
				break;
			case 1:
			case 4:
			case 7:
			case 16:
			case 19:
			case 22:
				x = outer.x + (outer.width / 2);
				break;
			case 8:
			case 12:
			case 17:
				x = inner.x + inner.width;
				break;
			case 5:
			case 13:
			case 20:
				x = middle.x + middle.width;
				break;
			case 2:
			case 14:
			case 23:
				x = outer.x + outer.width;
				break;
		}

		return x;
	}

	/**
	 * Find the y position for the given piece number
	 *
	 * @param piece
	 * @return
	 */
	private int getPieceY(int piece) {
		// Same numbering as getPieceX.
		int y = 0;

		switch (piece) {
			case 0:
			case 1:
			case 2:
				y = outer.y;
				break;
			case 3:
			case 4:
			case 5:
				y = middle.y;
				break;
			case 6:
			case 7:
			case 8:
				y = inner.y;
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				y = outer.y + (outer.height / 2);
				break;
			case 15:
			case 16:
			case 17:
				y = inner.y + inner.height;
				break;
			case 18:
			case 19:
			case 20:
				y = middle.y + middle.height;
				break;
			case 21:
			case 22:
			case 23:
				y = outer.y + outer.height;
				break;
		}

		return y;
	}

}
