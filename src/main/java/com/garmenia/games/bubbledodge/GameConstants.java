/*
 * Fixed tables that MyActivity and the screens read at startup. Each image is loaded once from
 * drawable/ and fetched by file name. Each sound row becomes a SoundPool entry keyed by its first
 * number. The achievement rows pair image names or numbers with R.string ids.
 */
package com.garmenia.games.bubbledodge;

public final class GameConstants {
	
	/**
	 * Loaded from drawable/ and keyed by file name; an image has to be listed here before
	 * game.images.get can return it.
	 */
	public static final String[] imageFiles = {
		"bub_nor.png",
		"bub_b1.png",
		"bub_btn.png",
		"sound_btn.png",
		"sound_mute_btn.png",
		"bub_speed_up.png",
		"bub_speed_down.png",
		"spk_l.png",
		"spk_r.png",
		"spk_m.png",
		"spk_solo.png",
		"tilt_instruction.png",
		"touch_instruction.png",
		"bni_1.png",
		"bni_2.png",
		"bni_3.png",
		"bni_4.png",
		"bni_5.png",
		"game_logo.png",
		"small_logo.png",
		"achi_noob.png",
		"achi_novice.png",
		"achi_veteran.png",
		"achi_professional.png",
		"achi_master.png",
		"achi_legend.png"
	};
	
	/**
	 * Rows are {id, raw resource}. MyActivity loads each resource into the SoundPool and stores
	 * the result in soundIds under the id, so playSound(3) plays R.raw.bg_sound. Ids must stay
	 * unique, or a later row replaces an earlier one.
	 */
	public static final int[][] soundResources = {
		{1, R.raw.bub_burst},
		{2, R.raw.score_bub},
		{3, R.raw.bg_sound},
		{4, R.raw.bub_speed_up},
		{5, R.raw.bub_speed_down}
	};
	
	/**
	 * Rows are {name, image file, R.string id, integer}. Each image file must also appear in
	 * imageFiles to be loadable. The integers rise from 0 to 1000 down the table.
	 */
	public static final Object[][] achievementLevels = {
		{"NOOB", "achi_noob.png", R.string.achievement_noob, 0},
		{"NOVICE", "achi_novice.png", R.string.achievement_novice_dodger, 10},
		{"VETERAN", "achi_veteran.png", R.string.achievement_veteran_dodger, 50},
		{"PRO", "achi_professional.png", R.string.achievement_professional_dodger, 100},
		{"MASTER", "achi_master.png", R.string.achievement_master_dodger, 500},
		{"LEGEND", "achi_legend.png", R.string.achievement_legend_dodger, 1000}
	};
	
	/**
	 * Rows are {integer, R.string id}; the integers rise from 3 to 10. The R.string ids are the
	 * kind that MyActivity.unlockAchievement resolves with getString.
	 */
	public static final Object[][] speedoAchievements = {
		{3, R.string.achievement_3_speedo},
		{5, R.string.achievement_5_speedo},
		{7, R.string.achievement_7_speedo},
		{9, R.string.achievement_9_speedo},
		{10, R.string.achievement_10_speedo},
	};
	
}
