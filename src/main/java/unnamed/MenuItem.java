package unnamed;

/**
 * One entry of a {@link MenuModel} page: a label and an optional list of
 * choices, of which {@link #value} is the one chosen.
 */
public final class MenuItem
{
    /** Label text (null for placeholder pages that list nothing). */
    String text;

    /** Choices of an option item, or null for a plain item. */
    String[] choices;

    /** Index of the chosen choice. */
    public int value;

    public MenuItem(String label, String[] choices)
    {
        text = label;
        this.choices = choices;
    }

    /**
     * Returns the text the page shows: the label, followed by the current
     * choice for option items; "" for a placeholder item.
     */
    public String label()
    {
        if(text == null) return "";
        if(choices == null) return text;
        return text + " " + choices[value];
    }
}
