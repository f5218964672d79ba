package com.qnext.skin;

/**
 * Stand-in for the host client: a table's frame component.
 */
public class FrameTable extends FrameComponent
{
}
