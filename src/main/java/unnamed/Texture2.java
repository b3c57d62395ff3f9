/*
 * Both static factories return a TextureSet, built from a name array or a byte array.
 */
package unnamed;

public abstract class Texture2 {

    public static Texture2 ofStrings(String[] names) {
        return new TextureSet(names);
    }
    public static Texture2 create(byte[] data) {
        return new TextureSet(data);
    }
    public abstract void dispose();
}
