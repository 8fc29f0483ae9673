// Stand-in for TWL's AnimationState: the named states are only held.
package de.matthiasmann.twl;

import java.util.HashMap;

public class AnimationState implements de.matthiasmann.twl.renderer.AnimationState
{
    private final HashMap<StateKey, Boolean> mStates = new HashMap<StateKey, Boolean>();

    public void setAnimationState(StateKey stateKey, boolean active)
    {
        mStates.put(stateKey, active);
    }
}
