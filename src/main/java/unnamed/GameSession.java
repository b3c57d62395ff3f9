package unnamed;

/** Whether the game may be paused (StateManager.pause). */
public final class GameSession {

   public static boolean isPauseLocked() {
      return false;
   }
}
