package unnamed;

import java.util.Vector;

/**
 * A menu made of pages of {@link MenuItem}s. Each page has an int id and is
 * added under a path of item indices from the root page (null = the root);
 * one page id may be added under several paths. A cursor marks the current
 * page and its selected item.
 */
public final class MenuModel
{
    /** Page id of each added node (-1 once dropped by dropNode). */
    private int[] ids = new int[0];

    /** Path of item indices from the root of each node (int[]). */
    private Vector paths = new Vector();

    /** Items of each node (MenuItem[]). */
    private Vector pages = new Vector();

    /** Current node. */
    private int node;

    /** Selected item on the current page. */
    private int index;

    public MenuModel()
    {
    }

    public void addNode(int pageId, int[] path, MenuItem[] items)
    {
        // One slot per added page. Position i means the same node in ids, paths and pages, so all
        // three grow together.
        int[] grown = new int[ids.length + 1];
        System.arraycopy(ids, 0, grown, 0, ids.length);
        grown[ids.length] = pageId;
        ids = grown;
        // A null path is stored as the empty path, meaning the root page.
        paths.addElement(path == null ? new int[0] : path);
        pages.addElement(items);
    }

    /** Drops every page added so far with this id, so it can be added anew. */
    public void dropNode(int pageId)
    {
        for(int i = 0; i < ids.length; i++)
        {
            // Entries are marked rather than removed, so later node indices do not shift; find
            // skips marked entries.
            if(ids[i] == pageId) ids[i] = -1;
        }
    }

    /** Goes straight to the (first added) page with this id and selects index. */
    public void jumpTo(int pageId, int index)
    {
        for(int i = 0; i < ids.length; i++)
        {
            // An unknown id leaves the cursor where it was.
            if(ids[i] == pageId)
            {
                node = i;
                this.index = index;
                return;
            }
        }
    }

    public int getKind()
    {
        return ids[node];
    }

    public int getIndex()
    {
        return index;
    }

    /** Goes back to the parent page and selects index there (on the root page, selects index). */
    public void goBack(int index)
    {
        int[] path = (int[]) paths.elementAt(node);
        if(path.length == 0)
        {
            this.index = index;
            return;
        }
        // The parent path is the current path without its last index; for example, [2, 0] becomes
        // [2]. If no page exists there, the cursor stays put.
        int[] parent = new int[path.length - 1];
        System.arraycopy(path, 0, parent, 0, parent.length);
        int found = find(parent);
        if(found == -1) return;
        node = found;
        this.index = index;
    }

    public MenuItem getItem(int index)
    {
        return ((MenuItem[]) pages.elementAt(node))[index];
    }

    public int getCount()
    {
        return ((MenuItem[]) pages.elementAt(node)).length;
    }

    /** True when the current page lists nothing (placeholder page). */
    public boolean isEmpty()
    {
        // A page whose first item has no text counts as a placeholder.
        return getCount() == 0 || getItem(0).text == null;
    }

    public void moveUp()
    {
        // Wraps around: with 3 items, moving up from 0 selects 2.
        if(--index < 0) index = getCount() - 1;
    }

    public void moveDown()
    {
        if(++index >= getCount()) index = 0;
    }

    /** Steps the value of an option item, or opens the page under the selected item. */
    public void enter()
    {
        MenuItem item = getItem(index);
        if(item.choices != null)
        {
            // Option values cycle; with 3 choices, value 2 steps back to 0.
            if(++item.value >= item.choices.length) item.value = 0;
            return;
        }
        int[] path = (int[]) paths.elementAt(node);
        int[] child = new int[path.length + 1];
        System.arraycopy(path, 0, child, 0, path.length);
        // On the page at [1], entering item 3 opens the page at [1, 3]. If none exists, nothing
        // changes.
        child[path.length] = index;
        int found = find(child);
        if(found != -1)
        {
            node = found;
            index = 0;
        }
    }

    private int find(int[] path)
    {
        for(int i = 0; i < paths.size(); i++)
        {
            int[] p = (int[]) paths.elementAt(i);
            // Pages are checked in the order they were added, so the first live match wins.
            if(p.length != path.length || ids[i] == -1) continue;
            int k = 0;
            while(k < p.length && p[k] == path[k]) k++;
            if(k == p.length) return i;
        }
        return -1;
    }
}
