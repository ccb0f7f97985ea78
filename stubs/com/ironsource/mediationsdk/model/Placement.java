package com.ironsource.mediationsdk.model;

/**
 * Stand-in for IronSource's Placement (not the real SDK): the app reads nothing of it.
 */
public class Placement {
}
