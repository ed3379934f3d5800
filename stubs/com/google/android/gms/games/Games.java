package com.google.android.gms.games;
import com.google.android.gms.games.achievement.Achievements;
public class Games { public static final Achievements Achievements = null; }
