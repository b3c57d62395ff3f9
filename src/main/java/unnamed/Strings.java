package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Multi-language string table manager. Loads localized text strings
 * from .lang resource files and provides access by index.
 *
 * <p>Supports 9 languages: English (GB), German, French, Italian,
 * Spanish, Czech, Russian, Polish, and Portuguese. The strings array
 * holds 211 slots. Only the first five have a file in /data/lang/ (gb, de,
 * fr, it, es: the ones the language menu offers).</p>
 */
public final class Strings {

   /**
    * The array of localized text strings.
    */
   private static String[] strings = new String[211];

   /** Currently loaded language code. */
   private static int language = Game.language;

   /**
    * Loads a new language file and rebuilds the string table.
    *
    * <p>Clears all existing strings, then opens the
    * appropriate .lang resource file based on the language code
    * and reads 211 consecutive UTF strings. On failure,
    * fills all slots with "&lt;ERROR|LANG&gt;".</p>
    *
    * @param language the language code (0-8)
    */
   public final void setLanguage(int language) {
      // The table is static. The instance is needed only for getClass().getResourceAsStream.
      Strings.language = language;
      // Clearing first means no string from the previous language survives.
      for (int i = 0; i < strings.length; i++) {
         strings[i] = null;
      }
      InputStream inputStream = null;
      try {
         // Codes outside 0..8, or a missing file, leave the stream null. The first read then
         // throws and takes the error path.
         switch (Strings.language) {
         case 0:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("gb.lang").toString());
            break;
         case 1:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("de.lang").toString());
            break;
         case 2:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("fr.lang").toString());
            break;
         case 3:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("it.lang").toString());
            break;
         case 4:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("es.lang").toString());
            break;
         case 5:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("cz.lang").toString());
            break;
         case 6:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("ru.lang").toString());
            break;
         case 7:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("pl.lang").toString());
            break;
         case 8:
            inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(Game.resourceDir).append("pt.lang").toString());
            break;
         }
         DataInputStream dataInputStream = new DataInputStream(inputStream);
         for (int i = 0; i < strings.length; i++) {
            // Each entry is a 2-byte length followed by modified UTF-8. The file needs at least
            // 211 entries, and extras are ignored.
            strings[i] = dataInputStream.readUTF();
         }
         dataInputStream.close();
         return;
      } catch (Exception ex) {
         // Any failure, even partway through, overwrites every slot, including strings already
         // read.
         for (int i = 0; i < strings.length; i++) {
            strings[i] = "<ERROR|LANG>";
         }
         return;
      }
   }

   /**
    * Returns the string at the given index.
    *
    * @param stringId the string index
    * @return the string (null if no language was loaded)
    */
   public static String getString(int stringId) {
      // stringId must be 0..210. Every slot is null until setLanguage has run.
      return strings[stringId];
   }
}
