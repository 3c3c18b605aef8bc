/*
 * Wraps one Preferences node: reads pass through with the caller's default, and each write is
 * flushed at once.
 */
package daltetec.gui.utils;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * User preferences store (keys such as "theme" and "color") over a java.util.prefs node.
 */
public class PreferencesEx
{
    private static Logger logger = Logger.getLogger(PreferencesEx.class);

    private final Preferences node;

    public PreferencesEx(Preferences node)
    {
        this.node = node;
    }

    public String get(String key, String def)
    {
        return node.get(key, def);
    }

    public void put(String key, String value)
    {
        // A null value removes the key, so a later get returns the caller's default.
        if(value == null) node.remove(key); else node.put(key, value);
        try
        {
            node.flush();
        }
        catch(BackingStoreException e)
        {
            // A failed flush is only logged, never thrown to the caller.
            logger.warn("Failed to store preference "+key, e);
        }
    }
}
