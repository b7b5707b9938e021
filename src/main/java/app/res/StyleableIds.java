/*
 * Holds fixed tables of integer attribute IDs, one array per widget or feature group, each
 * followed by int constants that give positions inside that array. A caller pairs an array with
 * its own constants, so colorIds[colorIdsIndex3] yields 2130969104. Every array is in strictly
 * ascending numeric order, and every constant equals the number at the end of its name and stays
 * below its array's length. The same ID often appears in several arrays at different positions, so
 * a constant is only meaningful against the array its name points to.
 */
package app.res;

/**
 * Android样式属性ID表
 *     <p>注意: 数组为属性ID, 其后的常量为该数组内的索引</p>
 */
public final class StyleableIds {

	/**
	 * Two entries, and the two constants below cover both of them, so pairIds[pairIdsIndex1] is
	 * 2130969242.
	 */
	public static final int[] pairIds = new int[] {
			2130969241, 2130969242,
	};

	/**
	 * These are compile-time int constants, so their values are copied into every class that reads
	 * them; after one is changed, each reader must be recompiled or it keeps the old position.
	 */
	public static final int pairIdsIndex0 = 0;
	public static final int pairIdsIndex1 = 1;

	/**
	 * Seven entries in ascending order. Inserting a new ID anywhere but the end shifts each later
	 * entry, and every colorIdsIndex constant past the insertion point would then have to grow by
	 * one to keep selecting the same ID.
	 */
	public static final int[] colorIds = new int[] {
			2130968673, 2130968683, 2130968685, 2130969104, 2130969302, 2130969378, 2130969742,
	};

	/**
	 * colorIdsIndex0 through colorIdsIndex6 cover every slot, for example colorIds[colorIdsIndex6]
	 * is 2130969742, the last entry.
	 */
	public static final int colorIdsIndex0 = 0;
	public static final int colorIdsIndex1 = 1;
	public static final int colorIdsIndex2 = 2;
	public static final int colorIdsIndex3 = 3;
	public static final int colorIdsIndex4 = 4;
	public static final int colorIdsIndex5 = 5;
	public static final int colorIdsIndex6 = 6;

	/**
	 * Nine entries. The leading 16843065 sits at position 0, which has no constant here, so the
	 * named positions run from 1 to 8.
	 */
	public static final int[] frameIds = new int[] {
			16843065, 2130969094, 2130969126, 2130969326, 2130969511, 2130969513, 2130969702, 2130969705,
			2130969707,
	};

	/**
	 * frameIdsIndex1 selects 2130969094, the first entry after position 0.
	 */
	public static final int frameIdsIndex1 = 1;
	public static final int frameIdsIndex2 = 2;
	public static final int frameIdsIndex3 = 3;
	public static final int frameIdsIndex4 = 4;
	public static final int frameIdsIndex5 = 5;
	public static final int frameIdsIndex6 = 6;
	public static final int frameIdsIndex7 = 7;
	public static final int frameIdsIndex8 = 8;

	/**
	 * Eighteen entries, positions 0 through 17. The constants below stop at 16, so the final
	 * entry, 2130969507, has no name.
	 */
	public static final int[] textIds = new int[] {
			16843039, 16843840, 2130968681, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696,
			2130968698, 2130968699, 2130968700, 2130969081, 2130969390, 2130969392, 2130969393, 2130969396,
			2130969504, 2130969507,
	};

	public static final int textIdsIndex0 = 0;
	public static final int textIdsIndex1 = 1;
	public static final int textIdsIndex2 = 2;
	public static final int textIdsIndex3 = 3;
	public static final int textIdsIndex4 = 4;
	public static final int textIdsIndex5 = 5;
	public static final int textIdsIndex6 = 6;
	public static final int textIdsIndex7 = 7;
	public static final int textIdsIndex8 = 8;
	public static final int textIdsIndex9 = 9;
	public static final int textIdsIndex10 = 10;
	public static final int textIdsIndex11 = 11;
	public static final int textIdsIndex12 = 12;
	public static final int textIdsIndex13 = 13;
	public static final int textIdsIndex14 = 14;
	public static final int textIdsIndex15 = 15;
	/**
	 * textIdsIndex16 selects 2130969504. The same value sits at layoutIds position 37 and
	 * compoundIds position 0, so an index taken from one group gives a different ID when used on
	 * another array.
	 */
	public static final int textIdsIndex16 = 16;

	/**
	 * Thirteen ascending entries, and only one position among them carries a constant.
	 */
	public static final int[] buttonIds = new int[] {
			16843071, 16843072, 2130968743, 2130968744, 2130968745, 2130968747, 2130968748, 2130968749,
			2130968864, 2130968865, 2130968867, 2130968868, 2130968870,
	};

	/**
	 * Selects buttonIds[3], which is 2130968744.
	 */
	public static final int buttonIdsIndex3 = 3;

	/**
	 * Forty-two entries, positions 0 through 41. The values 2130969504 and 2130969507 sit at 37
	 * and 38, and only position 37 has a constant below.
	 */
	public static final int[] layoutIds = new int[] {
			16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968769, 2130968770,
			2130968773, 2130968774, 2130968776, 2130968777, 2130968778, 2130968780, 2130968781, 2130968782,
			2130968783, 2130968784, 2130968785, 2130968786, 2130968791, 2130968792, 2130968793, 2130968795,
			2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968983,
			2130969095, 2130969107, 2130969111, 2130969467, 2130969504, 2130969507, 2130969515, 2130969639,
			2130969648,
	};

	public static final int layoutIdsIndex0 = 0;
	public static final int layoutIdsIndex1 = 1;
	public static final int layoutIdsIndex2 = 2;
	public static final int layoutIdsIndex3 = 3;
	public static final int layoutIdsIndex4 = 4;
	public static final int layoutIdsIndex5 = 5;
	public static final int layoutIdsIndex6 = 6;
	public static final int layoutIdsIndex7 = 7;
	public static final int layoutIdsIndex8 = 8;
	public static final int layoutIdsIndex9 = 9;
	public static final int layoutIdsIndex10 = 10;
	public static final int layoutIdsIndex11 = 11;
	public static final int layoutIdsIndex12 = 12;
	public static final int layoutIdsIndex13 = 13;
	public static final int layoutIdsIndex14 = 14;
	public static final int layoutIdsIndex15 = 15;
	public static final int layoutIdsIndex16 = 16;
	public static final int layoutIdsIndex17 = 17;
	public static final int layoutIdsIndex18 = 18;
	public static final int layoutIdsIndex19 = 19;
	public static final int layoutIdsIndex20 = 20;
	public static final int layoutIdsIndex21 = 21;
	public static final int layoutIdsIndex22 = 22;
	public static final int layoutIdsIndex23 = 23;
	public static final int layoutIdsIndex24 = 24;
	public static final int layoutIdsIndex25 = 25;
	public static final int layoutIdsIndex26 = 26;
	public static final int layoutIdsIndex27 = 27;
	public static final int layoutIdsIndex28 = 28;
	public static final int layoutIdsIndex29 = 29;
	public static final int layoutIdsIndex30 = 30;
	public static final int layoutIdsIndex31 = 31;
	public static final int layoutIdsIndex32 = 32;
	public static final int layoutIdsIndex33 = 33;
	public static final int layoutIdsIndex34 = 34;
	public static final int layoutIdsIndex35 = 35;
	public static final int layoutIdsIndex36 = 36;
	public static final int layoutIdsIndex37 = 37;
	/**
	 * After layoutIdsIndex37 the named positions resume at 39, which holds 2130969515. No constant
	 * names position 38.
	 */
	public static final int layoutIdsIndex39 = 39;
	public static final int layoutIdsIndex40 = 40;
	public static final int layoutIdsIndex41 = 41;

	/**
	 * Seven entries. Positions 4 and 6 hold 2130969501 and 2130969522, the same values that
	 * chipIds keeps at positions 1 and 2.
	 */
	public static final int[] imageIds = new int[] {
			2130968768, 2130968787, 2130968788, 2130968789, 2130969501, 2130969521, 2130969522,
	};

	public static final int imageIdsIndex0 = 0;
	public static final int imageIdsIndex1 = 1;
	public static final int imageIdsIndex2 = 2;
	public static final int imageIdsIndex3 = 3;
	public static final int imageIdsIndex4 = 4;
	public static final int imageIdsIndex5 = 5;
	public static final int imageIdsIndex6 = 6;

	/**
	 * Three ascending entries, each with its own constant.
	 */
	public static final int[] gridIds = new int[] {
			2130969127, 2130969130, 2130969131,
	};

	public static final int gridIdsIndex0 = 0;
	public static final int gridIdsIndex1 = 1;
	public static final int gridIdsIndex2 = 2;

	/**
	 * Two entries, both named below, so ratingIds[ratingIdsIndex1] is 2130968810.
	 */
	public static final int[] ratingIds = new int[] {
			2130968807, 2130968810,
	};

	public static final int ratingIdsIndex0 = 0;
	public static final int ratingIdsIndex1 = 1;

	/**
	 * scrollIds[1] is 2130969294. The same value is the only entry of badgeIds, where it sits at
	 * position 0.
	 */
	public static final int[] scrollIds = new int[] {
			2130968808, 2130969294, 2130969502,
	};

	public static final int scrollIdsIndex0 = 0;
	public static final int scrollIdsIndex1 = 1;
	public static final int scrollIdsIndex2 = 2;

	/**
	 * tabIds[0] and spinnerIds[0] are both 2130968690, but the two arrays come from separate array
	 * expressions and are distinct objects.
	 */
	public static final int[] tabIds = new int[] {
			2130968690, 2130968691,
	};

	public static final int tabIdsIndex0 = 0;
	public static final int tabIdsIndex1 = 1;

	/**
	 * Twenty-four entries, positions 0 through 23. Constants name positions 0 to 7, 15 to 19 and
	 * 22 to 23, leaving positions 8 to 14, 20 and 21 without names.
	 */
	public static final int[] viewIds = new int[] {
			16842766, 2130968681, 2130968682, 2130968704, 2130968970, 2130968983, 2130969009, 2130969010,
			2130969016, 2130969017, 2130969018, 2130969020, 2130969024, 2130969025, 2130969026, 2130969095,
			2130969105, 2130969304, 2130969428, 2130969467, 2130969504, 2130969507, 2130969515, 2130969738,
	};

	public static final int viewIdsIndex0 = 0;
	public static final int viewIdsIndex1 = 1;
	public static final int viewIdsIndex2 = 2;
	public static final int viewIdsIndex3 = 3;
	public static final int viewIdsIndex4 = 4;
	public static final int viewIdsIndex5 = 5;
	public static final int viewIdsIndex6 = 6;
	public static final int viewIdsIndex7 = 7;
	/**
	 * viewIdsIndex15 selects 2130969095, the same value that layoutIds holds at position 33.
	 */
	public static final int viewIdsIndex15 = 15;
	public static final int viewIdsIndex16 = 16;
	public static final int viewIdsIndex17 = 17;
	public static final int viewIdsIndex18 = 18;
	public static final int viewIdsIndex19 = 19;
	/**
	 * viewIdsIndex22 selects 2130969515, and viewIdsIndex23 selects the last entry, 2130969738.
	 */
	public static final int viewIdsIndex22 = 22;
	public static final int viewIdsIndex23 = 23;

	/**
	 * A single entry, so spinnerIdsIndex0 is its only valid position.
	 */
	public static final int[] spinnerIds = new int[] {
			2130968690,
	};

	public static final int spinnerIdsIndex0 = 0;

	/**
	 * Three entries. Constants exist for positions 0 and 1, while 2130969305 at position 2 has
	 * none.
	 */
	public static final int[] switchIds = new int[] {
			2130969153, 2130969249, 2130969305,
	};

	public static final int switchIdsIndex0 = 0;
	public static final int switchIdsIndex1 = 1;

	/**
	 * Three ascending entries, each named by a constant below, so dialogIds[dialogIdsIndex2] is
	 * 2130969077.
	 */
	public static final int[] dialogIds = new int[] {
			16843017, 16843264, 2130969077,
	};

	public static final int dialogIdsIndex0 = 0;
	public static final int dialogIdsIndex1 = 1;
	public static final int dialogIdsIndex2 = 2;

	/**
	 * A single entry, reached through toolbarIdsIndex0.
	 */
	public static final int[] toolbarIds = new int[] {
			16843296,
	};

	public static final int toolbarIdsIndex0 = 0;

	/**
	 * Twenty-one entries, positions 0 through 20. Positions 17 and 18 hold 2130969504 and
	 * 2130969507 and have no constant, so the named range jumps from 16 to 19.
	 */
	public static final int[] menuIds = new int[] {
			16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968681, 2130968682, 2130968880,
			2130968970, 2130969106, 2130969108, 2130969109, 2130969110, 2130969112, 2130969113, 2130969467,
			2130969504, 2130969507, 2130969558, 2130969559,
	};

	public static final int menuIdsIndex0 = 0;
	public static final int menuIdsIndex1 = 1;
	public static final int menuIdsIndex2 = 2;
	public static final int menuIdsIndex3 = 3;
	public static final int menuIdsIndex4 = 4;
	public static final int menuIdsIndex5 = 5;
	public static final int menuIdsIndex6 = 6;
	public static final int menuIdsIndex7 = 7;
	public static final int menuIdsIndex8 = 8;
	public static final int menuIdsIndex9 = 9;
	public static final int menuIdsIndex10 = 10;
	public static final int menuIdsIndex11 = 11;
	public static final int menuIdsIndex12 = 12;
	public static final int menuIdsIndex13 = 13;
	public static final int menuIdsIndex14 = 14;
	public static final int menuIdsIndex15 = 15;
	public static final int menuIdsIndex16 = 16;
	/**
	 * menuIdsIndex19 and menuIdsIndex20 select the last two entries, 2130969558 and 2130969559.
	 * progressIds holds the same two values at positions 10 and 11.
	 */
	public static final int menuIdsIndex19 = 19;
	public static final int menuIdsIndex20 = 20;

	/**
	 * Three entries. 2130968767 at position 0 is the only one of them not also found in imageIds.
	 */
	public static final int[] chipIds = new int[] {
			2130968767, 2130969501, 2130969522,
	};

	public static final int chipIdsIndex0 = 0;
	public static final int chipIdsIndex1 = 1;
	public static final int chipIdsIndex2 = 2;

	/**
	 * Ten entries. Positions 0 and 5, which hold 16843277 and 2130969377, have no constant below.
	 */
	public static final int[] sliderIds = new int[] {
			16843277, 2130968905, 2130968906, 2130968907, 2130968908, 2130969377, 2130969445, 2130969774,
			2130969775, 2130969776,
	};

	public static final int sliderIdsIndex1 = 1;
	public static final int sliderIdsIndex2 = 2;
	public static final int sliderIdsIndex3 = 3;
	public static final int sliderIdsIndex4 = 4;
	public static final int sliderIdsIndex6 = 6;
	public static final int sliderIdsIndex7 = 7;
	public static final int sliderIdsIndex8 = 8;
	public static final int sliderIdsIndex9 = 9;

	/**
	 * Ten entries. The first four, 16843191 to 16843194, are the same values that menuIds holds at
	 * positions 1 to 4, one position further along.
	 */
	public static final int[] seekBarIds = new int[] {
			16843191, 16843192, 16843193, 16843194, 2130969137, 2130969146, 2130969147, 2130969154,
			2130969155, 2130969159,
	};

	/**
	 * Each position from 0 through 9 has a constant, so every seekBarIds constant is in bounds for
	 * this ten-entry array.
	 */
	public static final int seekBarIdsIndex0 = 0;
	public static final int seekBarIdsIndex1 = 1;
	public static final int seekBarIdsIndex2 = 2;
	public static final int seekBarIdsIndex3 = 3;
	public static final int seekBarIdsIndex4 = 4;
	public static final int seekBarIdsIndex5 = 5;
	public static final int seekBarIdsIndex6 = 6;
	public static final int seekBarIdsIndex7 = 7;
	public static final int seekBarIdsIndex8 = 8;
	public static final int seekBarIdsIndex9 = 9;

	/**
	 * Twelve entries. Constants cover positions 0 to 6 and 10 to 11, leaving positions 7 to 9
	 * (2130969504, 2130969507 and 2130969550) unnamed.
	 */
	public static final int[] progressIds = new int[] {
			16843237, 2130968746, 2130968769, 2130968771, 2130968772, 2130968773, 2130969467, 2130969504,
			2130969507, 2130969550, 2130969558, 2130969559,
	};

	public static final int progressIdsIndex0 = 0;
	public static final int progressIdsIndex1 = 1;
	public static final int progressIdsIndex2 = 2;
	public static final int progressIdsIndex3 = 3;
	public static final int progressIdsIndex4 = 4;
	public static final int progressIdsIndex5 = 5;
	public static final int progressIdsIndex6 = 6;
	public static final int progressIdsIndex10 = 10;
	public static final int progressIdsIndex11 = 11;

	/**
	 * Same values, in the same order, as radioIds. Because they are built by separate array
	 * expressions, they are two distinct objects and not one shared array.
	 */
	public static final int[] checkIds = new int[] {
			2130968734, 2130969739,
	};

	public static final int checkIdsIndex0 = 0;
	public static final int checkIdsIndex1 = 1;

	/**
	 * radioIdsIndex0 and radioIdsIndex1 match checkIdsIndex0 and checkIdsIndex1 both in value and
	 * in the ID they select.
	 */
	public static final int[] radioIds = new int[] {
			2130968734, 2130969739,
	};

	public static final int radioIdsIndex0 = 0;
	public static final int radioIdsIndex1 = 1;

	/**
	 * Holds only 2130969504 and 2130969507. That same pair also appears in textIds, layoutIds,
	 * viewIds, menuIds, progressIds and themeIds, always side by side but at a different position
	 * in each.
	 */
	public static final int[] compoundIds = new int[] {
			2130969504, 2130969507,
	};

	public static final int compoundIdsIndex0 = 0;
	public static final int compoundIdsIndex1 = 1;

	/**
	 * Three entries. Positions 1 and 2 hold the same values as panelIds positions 1 and 2, while
	 * position 0 differs between the two arrays.
	 */
	public static final int[] searchIds = new int[] {
			16843958, 16844159, 2130969247,
	};

	public static final int searchIdsIndex0 = 0;
	public static final int searchIdsIndex1 = 1;
	public static final int searchIdsIndex2 = 2;

	/**
	 * panelIds[0], which is 16842804, is also position 0 of layoutIds and of footerIds.
	 */
	public static final int[] panelIds = new int[] {
			16842804, 16844159, 2130969247,
	};

	public static final int panelIdsIndex0 = 0;
	public static final int panelIdsIndex1 = 1;
	public static final int panelIdsIndex2 = 2;

	/**
	 * Three ascending entries, each reached by its own constant.
	 */
	public static final int[] expandIds = new int[] {
			2130969371, 2130969563, 2130969677,
	};

	public static final int expandIdsIndex0 = 0;
	public static final int expandIdsIndex1 = 1;
	public static final int expandIdsIndex2 = 2;

	/**
	 * A single entry, so badgeIdsIndex0 is its only valid position.
	 */
	public static final int[] badgeIds = new int[] {
			2130969294,
	};

	public static final int badgeIdsIndex0 = 0;

	/**
	 * A single entry, 2130968697, reached through cardIdsIndex0.
	 */
	public static final int[] cardIds = new int[] {
			2130968697,
	};

	public static final int cardIdsIndex0 = 0;

	/**
	 * Ten ascending entries that are not contiguous. The run skips 2130968880, so position 4 holds
	 * 2130968879 and position 5 holds 2130968881.
	 */
	public static final int[] drawerIds = new int[] {
			2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968881, 2130968882, 2130968883,
			2130968884, 2130968885,
	};

	public static final int drawerIdsIndex0 = 0;
	public static final int drawerIdsIndex1 = 1;
	public static final int drawerIdsIndex2 = 2;
	public static final int drawerIdsIndex3 = 3;
	public static final int drawerIdsIndex4 = 4;
	public static final int drawerIdsIndex5 = 5;
	public static final int drawerIdsIndex6 = 6;
	public static final int drawerIdsIndex7 = 7;
	public static final int drawerIdsIndex8 = 8;
	public static final int drawerIdsIndex9 = 9;

	/**
	 * Eight entries, each named below. fabIds[fabIdsIndex0] is 16843039, which textIds holds at
	 * position 0 and layoutIds at position 4.
	 */
	public static final int[] fabIds = new int[] {
			16843039, 2130968632, 2130968657, 2130968678, 2130968681, 2130968682, 2130968970, 2130969300,
	};

	public static final int fabIdsIndex0 = 0;
	public static final int fabIdsIndex1 = 1;
	public static final int fabIdsIndex2 = 2;
	public static final int fabIdsIndex3 = 3;
	public static final int fabIdsIndex4 = 4;
	public static final int fabIdsIndex5 = 5;
	public static final int fabIdsIndex6 = 6;
	public static final int fabIdsIndex7 = 7;

	/**
	 * Twenty-six ascending entries. The run skips 2130969595 and 2130969600, so position 19 holds
	 * 2130969596 and position 23 holds 2130969601 rather than values that follow directly from the
	 * first entry.
	 */
	public static final int[] animIds = new int[] {
			2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583,
			2130969584, 2130969585, 2130969586, 2130969587, 2130969588, 2130969589, 2130969590, 2130969591,
			2130969592, 2130969593, 2130969594, 2130969596, 2130969597, 2130969598, 2130969599, 2130969601,
			2130969602, 2130969603,
	};

	public static final int animIdsIndex0 = 0;
	public static final int animIdsIndex1 = 1;
	public static final int animIdsIndex2 = 2;
	public static final int animIdsIndex3 = 3;
	public static final int animIdsIndex4 = 4;
	public static final int animIdsIndex5 = 5;
	public static final int animIdsIndex6 = 6;
	public static final int animIdsIndex7 = 7;
	public static final int animIdsIndex8 = 8;
	public static final int animIdsIndex9 = 9;
	public static final int animIdsIndex10 = 10;
	public static final int animIdsIndex11 = 11;
	public static final int animIdsIndex12 = 12;
	public static final int animIdsIndex13 = 13;
	public static final int animIdsIndex14 = 14;
	public static final int animIdsIndex15 = 15;
	public static final int animIdsIndex16 = 16;
	public static final int animIdsIndex17 = 17;
	public static final int animIdsIndex18 = 18;
	public static final int animIdsIndex19 = 19;
	public static final int animIdsIndex20 = 20;
	public static final int animIdsIndex21 = 21;
	public static final int animIdsIndex22 = 22;
	public static final int animIdsIndex23 = 23;
	public static final int animIdsIndex24 = 24;
	/**
	 * animIdsIndex25 is the last valid position. An entry appended to animIds would sit at
	 * position 26.
	 */
	public static final int animIdsIndex25 = 25;

	/**
	 * Sixteen entries, positions 0 through 15. Constants name positions 0 to 10, 12 and 14,
	 * leaving 11, 13 and 15 unnamed.
	 */
	public static final int[] sheetIds = new int[] {
			16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130969059, 2130969068, 2130969608, 2130969643,
	};

	public static final int sheetIdsIndex0 = 0;
	public static final int sheetIdsIndex1 = 1;
	public static final int sheetIdsIndex2 = 2;
	public static final int sheetIdsIndex3 = 3;
	public static final int sheetIdsIndex4 = 4;
	public static final int sheetIdsIndex5 = 5;
	public static final int sheetIdsIndex6 = 6;
	public static final int sheetIdsIndex7 = 7;
	public static final int sheetIdsIndex8 = 8;
	public static final int sheetIdsIndex9 = 9;
	public static final int sheetIdsIndex10 = 10;
	public static final int sheetIdsIndex12 = 12;
	public static final int sheetIdsIndex14 = 14;

	/**
	 * A single entry, 2130969641, reached through headerIdsIndex0.
	 */
	public static final int[] headerIds = new int[] {
			2130969641,
	};

	public static final int headerIdsIndex0 = 0;

	/**
	 * Sixty-five entries, positions 0 through 64. Constants cover every position except 55 and 56,
	 * which hold 2130969504 and 2130969507.
	 */
	public static final int[] themeIds = new int[] {
			16842766, 16842906, 16843039, 16843071, 16843088, 2130968710, 2130968711, 2130968712, 2130968713,
			2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968886,
			2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968975, 2130968976, 2130968977,
			2130968978, 2130968979, 2130968980, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988,
			2130968989, 2130968990, 2130968993, 2130969090, 2130969091, 2130969092, 2130969093, 2130969098,
			2130969099, 2130969100, 2130969101, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
			2130969415, 2130969416, 2130969417, 2130969424, 2130969425, 2130969426, 2130969504, 2130969507,
			2130969542, 2130969543, 2130969544, 2130969545, 2130969546, 2130969567, 2130969568, 2130969569,
	};

	public static final int themeIdsIndex0 = 0;
	public static final int themeIdsIndex1 = 1;
	public static final int themeIdsIndex2 = 2;
	public static final int themeIdsIndex3 = 3;
	public static final int themeIdsIndex4 = 4;
	public static final int themeIdsIndex5 = 5;
	public static final int themeIdsIndex6 = 6;
	public static final int themeIdsIndex7 = 7;
	public static final int themeIdsIndex8 = 8;
	public static final int themeIdsIndex9 = 9;
	public static final int themeIdsIndex10 = 10;
	public static final int themeIdsIndex11 = 11;
	public static final int themeIdsIndex12 = 12;
	public static final int themeIdsIndex13 = 13;
	public static final int themeIdsIndex14 = 14;
	public static final int themeIdsIndex15 = 15;
	public static final int themeIdsIndex16 = 16;
	public static final int themeIdsIndex17 = 17;
	public static final int themeIdsIndex18 = 18;
	public static final int themeIdsIndex19 = 19;
	public static final int themeIdsIndex20 = 20;
	public static final int themeIdsIndex21 = 21;
	public static final int themeIdsIndex22 = 22;
	public static final int themeIdsIndex23 = 23;
	public static final int themeIdsIndex24 = 24;
	public static final int themeIdsIndex25 = 25;
	public static final int themeIdsIndex26 = 26;
	public static final int themeIdsIndex27 = 27;
	public static final int themeIdsIndex28 = 28;
	public static final int themeIdsIndex29 = 29;
	public static final int themeIdsIndex30 = 30;
	public static final int themeIdsIndex31 = 31;
	public static final int themeIdsIndex32 = 32;
	public static final int themeIdsIndex33 = 33;
	public static final int themeIdsIndex34 = 34;
	public static final int themeIdsIndex35 = 35;
	public static final int themeIdsIndex36 = 36;
	public static final int themeIdsIndex37 = 37;
	public static final int themeIdsIndex38 = 38;
	public static final int themeIdsIndex39 = 39;
	public static final int themeIdsIndex40 = 40;
	public static final int themeIdsIndex41 = 41;
	public static final int themeIdsIndex42 = 42;
	public static final int themeIdsIndex43 = 43;
	public static final int themeIdsIndex44 = 44;
	public static final int themeIdsIndex45 = 45;
	public static final int themeIdsIndex46 = 46;
	public static final int themeIdsIndex47 = 47;
	public static final int themeIdsIndex48 = 48;
	public static final int themeIdsIndex49 = 49;
	public static final int themeIdsIndex50 = 50;
	public static final int themeIdsIndex51 = 51;
	public static final int themeIdsIndex52 = 52;
	public static final int themeIdsIndex53 = 53;
	public static final int themeIdsIndex54 = 54;
	public static final int themeIdsIndex57 = 57;
	public static final int themeIdsIndex58 = 58;
	public static final int themeIdsIndex59 = 59;
	public static final int themeIdsIndex60 = 60;
	public static final int themeIdsIndex61 = 61;
	public static final int themeIdsIndex62 = 62;
	public static final int themeIdsIndex63 = 63;
	/**
	 * themeIdsIndex64 selects 2130969569, the last entry.
	 */
	public static final int themeIdsIndex64 = 64;

	/**
	 * Three entries. Position 0 shares 16842804 with layoutIds and panelIds, while 2130968981 and
	 * 2130968982 appear in no other array here.
	 */
	public static final int[] footerIds = new int[] {
			16842804, 2130968981, 2130968982,
	};

	/**
	 * All three positions are named, so footerIdsIndex2 is the highest valid index.
	 */
	public static final int footerIdsIndex0 = 0;
	public static final int footerIdsIndex1 = 1;
	public static final int footerIdsIndex2 = 2;
}
