package com.qnext.skin;

/**
 * Stand-in for the host client: a panel's frame component.
 */
public class FramePanel extends FrameComponent
{
}
