// Stand-in for TWL's renderer AnimationState, with its interned StateKey names.
package de.matthiasmann.twl.renderer;

import java.util.HashMap;

/**
 * StateKey.get interns names, so equal names always give the same key.
 */
public interface AnimationState
{
    public static final class StateKey
    {
        private static final HashMap<String, StateKey> KEYS = new HashMap<String, StateKey>();

        private final String mName;

        private StateKey(String name)
        {
            mName = name;
        }

        public static synchronized StateKey get(String name)
        {
            StateKey key = KEYS.get(name);
            if (key == null)
            {
                key = new StateKey(name);
                KEYS.put(name, key);
            }
            return key;
        }
    }
}
