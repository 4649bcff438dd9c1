package com.lannevel.stat.boxtracker.model;

/**
 * App foreground/background action (only declared in EventRecorder, never used).
 */
public class AppAction {
}
