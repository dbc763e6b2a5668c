package mserver;

/**
 * Main class. Parse program arguments, create players and start game.
 */
public class MorrisServer {

    /**
     * Register a shutdown hook to kill process-player before stopping the
     * JVM on exit.
     *
     * @param p
     */
    static protected void addKillHook(final MorrisProcessPlayer p) {
        // Runs on any normal JVM exit, including System.exit from the Exit menu, so child
        // processes are destroyed.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                p.shutdown();
            }
        });
    }

    /**
     * Create different types of players and start a GUI for human play.
     *
     * @param args
     */
    public static void main(String[] args) {
        MorrisGUI gui;

        boolean useGUI = true;
        boolean humanWhite = true;
        boolean humanBlack = true;

        MorrisProcessPlayer white = null;
        MorrisProcessPlayer black = null;

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-nogui")) {
                useGUI = false;
                System.out.println("-- Not using gui (not implemented)");
            } else if (args[i].equals("-white")) {
                humanWhite = false;
                // -white and -black take the next argument as the command; if it is missing this
                // throws.
                String prog1 = args[++i];
                System.out.println("-- White computer: '" + prog1 + "'");
                white = new MorrisProcessPlayer();
                white.init(0, prog1);

                addKillHook(white);
            } else if(args[i].equals("-black")) {
                humanBlack = false;
                String prog2 = args[++i];
                System.out.println("-- Black computer: '" + prog2 + "'");

                black = new MorrisProcessPlayer();
                black.init(1, prog2);

                addKillHook(black);
            }
        }

        // -nogui matters only when both sides are programs, and then no game is started.
        if (humanWhite || humanBlack || useGUI) {
            gui = new MorrisGUI();
            // A null player is played by hand.
            gui.run(white, black);
        }
    }
}
