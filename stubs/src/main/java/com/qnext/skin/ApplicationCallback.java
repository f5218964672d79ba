package com.qnext.skin;

/**
 * Stand-in for the host client: receives the actions of a skin frame's components (the component,
 * the action's words and their count).
 */
public interface ApplicationCallback
{
    void parseAction(InstanceQuery component, String[] tokens, int tokenCount);
}
