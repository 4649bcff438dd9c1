package com.lannevel.stat.boxtracker.model;

/**
 * 应用前后台动作（EventRecorder 中只声明未使用）。
 */
public class AppAction {
}
