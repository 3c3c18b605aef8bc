package daltetec.gui.utils;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Walks Swing component trees.
 */
public class ComponentUtils
{
    /**
     * Every component below the container, depth first (the container itself is not included).
     */
    public static List<Component> getAllContainedComponents(Container c)
    {
        List<Component> res = new ArrayList<>();
        for(Component child : c.getComponents())
        {
            res.add(child);
            if(child instanceof Container) res.addAll(getAllContainedComponents((Container)child));
        }
        return res;
    }

    /**
     * The first component below the container (depth first) that is an instance of clz, or null.
     */
    public static <T> T getDescendantOfClass(Class<T> clz, Container c)
    {
        for(Component child : getAllContainedComponents(c))
        {
            if(clz.isInstance(child)) return clz.cast(child);
        }
        return null;
    }

    /**
     * Selects, in every enclosing JTabbedPane, the tab that holds the component, so it can be seen.
     */
    public static void switchToAncestorTabOf(Component comp)
    {
        for(Component child = comp; child != null && child.getParent() != null; child = child.getParent())
        {
            if(child.getParent() instanceof JTabbedPane)
            {
                ((JTabbedPane)child.getParent()).setSelectedComponent(child);
            }
        }
    }
}
