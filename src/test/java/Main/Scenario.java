package Main;

/**
 * A run through the game, played in the MIDlet's class loader (see Game.play).
 */
public abstract class Scenario implements Runnable {

    abstract void play() throws Exception;

    public void run() {
        try {
            play();
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through as they are. Checked ones are wrapped, since run
            // cannot throw them.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
