package com.qnext.skin;

/**
 * Stand-in for the host client: a tool icon's (button's) frame component.
 */
public class FrameToolIcon extends FrameComponent
{
}
