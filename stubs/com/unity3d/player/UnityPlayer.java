/*
 * Stand-in for the Unity engine's player, the host that loads this library: only the activity that
 * the game runs in. The game (or a test, or the example) sets it before calling the library.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	/**
	 * Null until assigned here, whereas Unity's player sets it itself when created.
	 */
	public static Activity currentActivity;
}
