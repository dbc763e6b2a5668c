/*
 * Abstract computer player: initialised with a colour, then asked for moves.
 */
package mserver;

public abstract class MorrisPlayer {

	public abstract void init(int color, Object o);
	public abstract void shutdown();
	public abstract String getName();
	public abstract Move getMove(Board b);

}
