// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt: it keeps and prints
// each message that the plug-ins send to the game, in order.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// This is only recorded; Unity would call the game object's method.
		messages.add(new String[] { gameObject, method, message });
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
