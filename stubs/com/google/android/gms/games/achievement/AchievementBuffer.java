/*
 * Plain stand-in for Google Play Games: the achievements a load of the in-memory Games server
 * answered with.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;

public class AchievementBuffer extends DataBuffer<Achievement> {
	public AchievementBuffer(ArrayList<Achievement> achievements) {
		super(achievements);
	}
}
