/*
 * Constant lookup data with no behaviour: four 8-entry int arrays and a jagged three-level table
 * whose rows each hold one or more two-int pairs. Every value in the four arrays lies in 0..36,
 * which matches the 37 rows of transitionTable. Rows 1 to 4 are the only rows that none of the
 * arrays names.
 */
package z.playw.planet51racer;

public final class Tables {
	/**
	 * offsetsA, offsetsB and offsetsD each step by 3 from their second entry, so together with
	 * offsetsC they name each of 0 and 5..36 exactly once.
	 */
	public static final int[] offsetsA = {0, 8, 11, 14, 17, 20, 23, 26};
	public static final int[] offsetsB = {6, 9, 12, 15, 18, 21, 24, 27};
	public static final int[] offsetsC = {29, 30, 31, 32, 33, 34, 35, 36};
	public static final int[] offsetsD = {5, 10, 13, 16, 19, 22, 25, 28};

	/**
	 * Row 0 holds five pairs and a few rows hold two to four pairs; the rest hold one. Rows 1D to
	 * 24 repeat, pair for pair, the single-pair rows 5, A, D, 10, 13, 16, 19 and 1C.
	 */
	public static final int[][][] transitionTable = new int[][][] {
			/* 0 */    
			new int[][] {
				new int[] {20, 83},
				new int[] {6, 84},
				new int[] {21, 85},
				new int[] {21, 86},
				new int[] {21, 87}
			},
			/* 1 */ new int[][] {new int[] {21, 79}},  
			/* 2 */ new int[][] {new int[] {21, 80}},  
			/* 3 */ new int[][] {new int[] {21, 79}}, 
			/* 4 */ new int[][] {new int[] {4, 16}, new int[] {3, 5}},  
			/* 5 */ new int[][] {new int[] {19, 91}},  
			/* 6 */ new int[][] {new int[] {21, 92}},  
			/* 7 */ new int[][] {new int[] {21, 88}},  
			/* 8 */ new int[][] {new int[] {17, 93}, new int[] {17, 94}, new int[] {10, 95}},
			/* 9 */ new int[][] {new int[] {16, 97}},  
			/* A */ new int[][] {new int[] {16, 96}},  
			/* B */ new int[][] {new int[] {16, 99}},  
			/* C */ new int[][] {new int[] {17, 101}}, 
			/* D */ new int[][] {new int[] {15, 100}}, 
			/* E */ new int[][] {new int[] {17, 102}, new int[] {7, 103}}, 
			/* F */ new int[][] {new int[] {15, 105}}, 
			/* 10 */    new int[][] {new int[] {7, 104}},   
			/* 11 */    new int[][] {new int[] {12, 106}, new int[] {9, 107}},
			/* 12 */    new int[][] {new int[] {12, 109}},    
			/* 13 */    new int[][] {new int[] {11, 108}}, 
			/* 14 */    new int[][] {new int[] {23, 110}, new int[] {12, 111}, new int[] {9, 112}, new int[] {2, 113}}, 
			/* 15 */    new int[][] {new int[] {6, 115}},    
			/* 16 */    new int[][] {new int[] {23, 114}}, 
			/* 17 */    new int[][] {new int[] {4, 116}, new int[] {10, 117}},    
			/* 18 */    new int[][] {new int[] {1, 119}},    
			/* 19 */    new int[][] {new int[] {25, 118}}, 
			/* 1A */    new int[][] {new int[] {2, 120}, new int[] {10, 121}}, 
			/* 1B */    new int[][] {new int[] {1, 123}, new int[] {6, 124}}, 
			/* 1C */    new int[][] {new int[] {2, 122}}, 
			/* 1D */    new int[][] {new int[] {19, 91}},    
			/* 1E */    new int[][] {new int[] {16, 96}},    
			/* 1F */    new int[][] {new int[] {15, 100}},   
			/* 20 */    new int[][] {new int[] {7, 104}},
			/* 21 */    new int[][] {new int[] {11, 108}},    
			/* 22 */    new int[][] {new int[] {23, 114}}, 
			/* 23 */    new int[][] {new int[] {25, 118}},
			/* 24 */    new int[][] {new int[] {2, 122}}
	};
}
