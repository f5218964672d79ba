package com.qnext.skin;

/**
 * Stand-in for the host client: a border description of the skin (a plain line border).
 */
public class FrameBorder
{
}
