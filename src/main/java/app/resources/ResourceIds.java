/*
 * Holds 37 fixed tables of integer ids, ATTRS_1 through ATTRS_37, plus named int positions into
 * them, so other code can read a table entry by name instead of by a bare number. A caller pairs a
 * table with a position constant of the same table; for example ATTRS_4[ATTRS_4_INDEX_5] yields
 * 2130968696. The position constants are declared in an interleaved order, so the constants for
 * one table are found by their name prefix, not by where they sit. Every table lists its ids in
 * ascending order. A position constant stays correct only while the entries before it in its table
 * are unchanged.
 */
package app.resources;

// Each ATTRS_n array holds attribute ids; ATTRS_n_INDEX_k is a position within ATTRS_n.
public final class ResourceIds {
    /**
     * Because this field is static final with a literal value, it is a compile-time constant: the
     * compiler copies 5 into every class that reads it. Changing the value takes effect only in
     * classes that are recompiled. It picks ATTRS_4[5]: counting from 16843039 at position 0,
     * position 5 is 2130968696.
     */
    public static final int ATTRS_4_INDEX_5 = 5;
    /**
     * Selects ATTRS_5[39], which is 2130969611. ATTRS_5 has 42 entries, and each of its positions,
     * 0 through 41, has a constant in this class.
     */
    public static final int ATTRS_5_INDEX_39 = 39;
    /**
     * Selects 2130968678, the first and smallest id in ATTRS_25. That table has 14 entries, and
     * positions 0 through 13 are all named.
     */
    public static final int ATTRS_25_INDEX_0 = 0;
    /**
     * Selects ATTRS_30[7], which is 2130968880. A position can't be derived from the id by
     * subtracting the first entry: 2130968877 is not in ATTRS_30, so from position 5 on each
     * position is one less than that difference. Here 880 − 872 = 8, but the index is 7.
     */
    public static final int ATTRS_30_INDEX_7 = 7;
    public static final int ATTRS_34_INDEX_2 = 2;
    /**
     * Selects ATTRS_36[38], which is 2130969098. If an entry is inserted at or before position 38
     * of ATTRS_36, this constant and every higher ATTRS_36 constant must move up by one.
     */
    public static final int ATTRS_36_INDEX_38 = 38;
    public static final int ATTRS_4_INDEX_6 = 6;
    public static final int ATTRS_5_INDEX_40 = 40;
    /**
     * Selects 2130968763, the first entry of ATTRS_15.
     */
    public static final int ATTRS_15_INDEX_0 = 0;
    public static final int ATTRS_25_INDEX_1 = 1;
    public static final int ATTRS_30_INDEX_8 = 8;
    public static final int ATTRS_34_INDEX_3 = 3;
    public static final int ATTRS_36_INDEX_39 = 39;
    public static final int ATTRS_4_INDEX_7 = 7;
    /**
     * This is the last valid position of ATTRS_5, which has 42 entries. A constant of 42 would
     * make ATTRS_5[...] throw ArrayIndexOutOfBoundsException at run time, because the compiler
     * doesn't check array bounds.
     */
    public static final int ATTRS_5_INDEX_41 = 41;
    public static final int ATTRS_15_INDEX_1 = 1;
    public static final int ATTRS_25_INDEX_2 = 2;
    public static final int ATTRS_30_INDEX_9 = 9;
    public static final int ATTRS_34_INDEX_4 = 4;
    public static final int ATTRS_36_INDEX_40 = 40;
    public static final int ATTRS_4_INDEX_8 = 8;
    public static final int ATTRS_15_INDEX_2 = 2;
    public static final int ATTRS_25_INDEX_3 = 3;
    public static final int ATTRS_34_INDEX_5 = 5;
    public static final int ATTRS_36_INDEX_41 = 41;
    public static final int ATTRS_4_INDEX_9 = 9;
    /**
     * Selects 2130968764 from ATTRS_6. That table has seven entries, and positions 0 through 6
     * each have a constant.
     */
    public static final int ATTRS_6_INDEX_0 = 0;
    public static final int ATTRS_25_INDEX_4 = 4;
    public static final int ATTRS_31_INDEX_0 = 0;
    public static final int ATTRS_34_INDEX_6 = 6;
    public static final int ATTRS_36_INDEX_42 = 42;
    public static final int ATTRS_4_INDEX_10 = 10;
    public static final int ATTRS_6_INDEX_1 = 1;
    /**
     * This is the lowest ATTRS_16 constant. Position 0 of ATTRS_16 holds 16843277 and has no
     * constant in this class, so this value 1 selects 2130968909.
     */
    public static final int ATTRS_16_INDEX_1 = 1;
    public static final int ATTRS_25_INDEX_5 = 5;
    public static final int ATTRS_31_INDEX_1 = 1;
    public static final int ATTRS_34_INDEX_7 = 7;
    public static final int ATTRS_36_INDEX_43 = 43;
    public static final int ATTRS_4_INDEX_11 = 11;
    public static final int ATTRS_6_INDEX_2 = 2;
    public static final int ATTRS_16_INDEX_2 = 2;
    public static final int ATTRS_25_INDEX_6 = 6;
    public static final int ATTRS_31_INDEX_2 = 2;
    public static final int ATTRS_34_INDEX_8 = 8;
    public static final int ATTRS_36_INDEX_44 = 44;
    public static final int ATTRS_4_INDEX_12 = 12;
    public static final int ATTRS_6_INDEX_3 = 3;
    public static final int ATTRS_16_INDEX_3 = 3;
    public static final int ATTRS_25_INDEX_7 = 7;
    public static final int ATTRS_31_INDEX_3 = 3;
    public static final int ATTRS_34_INDEX_9 = 9;
    public static final int ATTRS_36_INDEX_45 = 45;
    public static final int ATTRS_4_INDEX_13 = 13;
    public static final int ATTRS_6_INDEX_4 = 4;
    public static final int ATTRS_16_INDEX_4 = 4;
    public static final int ATTRS_25_INDEX_8 = 8;
    public static final int ATTRS_31_INDEX_4 = 4;
    public static final int ATTRS_34_INDEX_10 = 10;
    public static final int ATTRS_36_INDEX_46 = 46;
    public static final int ATTRS_4_INDEX_14 = 14;
    public static final int ATTRS_6_INDEX_5 = 5;
    /**
     * Selects ATTRS_16[6], which is 2130969538. Position 5, holding 2130969443, has no constant
     * here, yet it still counts, so removing it would shift this index down to 5.
     */
    public static final int ATTRS_16_INDEX_6 = 6;
    public static final int ATTRS_25_INDEX_9 = 9;
    public static final int ATTRS_31_INDEX_5 = 5;
    /**
     * Selects ATTRS_34[12], which is 2130969073. Position 11 holds 16844165 and is not named in
     * this class.
     */
    public static final int ATTRS_34_INDEX_12 = 12;
    public static final int ATTRS_36_INDEX_47 = 47;
    public static final int ATTRS_4_INDEX_15 = 15;
    public static final int ATTRS_6_INDEX_6 = 6;
    public static final int ATTRS_16_INDEX_7 = 7;
    public static final int ATTRS_25_INDEX_10 = 10;
    public static final int ATTRS_31_INDEX_6 = 6;
    /**
     * Selects ATTRS_34[14], which is 2130969717. The last entry of ATTRS_34, at position 15, is
     * 2130969752.
     */
    public static final int ATTRS_34_INDEX_14 = 14;
    public static final int ATTRS_36_INDEX_48 = 48;
    /**
     * Selects ATTRS_4[16], which is 2130969484.
     */
    public static final int ATTRS_4_INDEX_16 = 16;
    public static final int ATTRS_16_INDEX_8 = 8;
    public static final int ATTRS_25_INDEX_11 = 11;
    /**
     * Selects ATTRS_31[9], which is 2130969662. Positions 7 and 8 hold 2130969590 and 2130969593
     * and have no constant in this class.
     */
    public static final int ATTRS_31_INDEX_9 = 9;
    public static final int ATTRS_36_INDEX_49 = 49;
    /**
     * Selects 2130969590. The same id sits at position 37 of ATTRS_5 and at position 55 of
     * ATTRS_36, so a position constant is valid only with the table named in its own prefix.
     */
    public static final int ATTRS_4_INDEX_17 = 17;
    /**
     * Selects 2130968802, the first of the two entries of ATTRS_7.
     */
    public static final int ATTRS_7_INDEX_0 = 0;
    public static final int ATTRS_16_INDEX_9 = 9;
    public static final int ATTRS_25_INDEX_12 = 12;
    public static final int ATTRS_31_INDEX_10 = 10;
    /**
     * ATTRS_35 has a single entry, so 0 is its only valid index. The constant selects 2130969750.
     */
    public static final int ATTRS_35_INDEX_0 = 0;
    public static final int ATTRS_36_INDEX_50 = 50;
    public static final int ATTRS_7_INDEX_1 = 1;
    public static final int ATTRS_25_INDEX_13 = 13;
    public static final int ATTRS_36_INDEX_51 = 51;
    /**
     * Selects 16842804. The same id is also position 0 of ATTRS_22 and of ATTRS_37.
     */
    public static final int ATTRS_5_INDEX_0 = 0;
    public static final int ATTRS_17_INDEX_0 = 0;
    public static final int ATTRS_32_INDEX_0 = 0;
    /**
     * Selects 16842766, the smallest id in ATTRS_36 and in this class.
     */
    public static final int ATTRS_36_INDEX_0 = 0;
    public static final int ATTRS_36_INDEX_52 = 52;
    public static final int ATTRS_5_INDEX_1 = 1;
    public static final int ATTRS_8_INDEX_0 = 0;
    public static final int ATTRS_17_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_0 = 0;
    public static final int ATTRS_32_INDEX_1 = 1;
    public static final int ATTRS_36_INDEX_1 = 1;
    public static final int ATTRS_36_INDEX_53 = 53;
    public static final int ATTRS_5_INDEX_2 = 2;
    public static final int ATTRS_8_INDEX_1 = 1;
    public static final int ATTRS_17_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_1 = 1;
    public static final int ATTRS_32_INDEX_2 = 2;
    public static final int ATTRS_36_INDEX_2 = 2;
    public static final int ATTRS_36_INDEX_54 = 54;
    public static final int ATTRS_5_INDEX_3 = 3;
    public static final int ATTRS_8_INDEX_2 = 2;
    public static final int ATTRS_17_INDEX_3 = 3;
    public static final int ATTRS_26_INDEX_2 = 2;
    public static final int ATTRS_32_INDEX_3 = 3;
    public static final int ATTRS_36_INDEX_3 = 3;
    /**
     * Selects ATTRS_36[57], which is 2130969648. ATTRS_36 has named positions 0 through 54 and 57
     * through 64. Positions 55 and 56 hold 2130969590 and 2130969593, which have no constant here
     * but still count toward the positions after them.
     */
    public static final int ATTRS_36_INDEX_57 = 57;
    public static final int ATTRS_5_INDEX_4 = 4;
    public static final int ATTRS_17_INDEX_4 = 4;
    public static final int ATTRS_26_INDEX_3 = 3;
    public static final int ATTRS_32_INDEX_4 = 4;
    public static final int ATTRS_36_INDEX_4 = 4;
    public static final int ATTRS_36_INDEX_58 = 58;
    public static final int ATTRS_5_INDEX_5 = 5;
    /**
     * Selects 2130968693. ATTRS_10 holds this same id as its only entry, at its own position 0.
     */
    public static final int ATTRS_9_INDEX_0 = 0;
    public static final int ATTRS_17_INDEX_5 = 5;
    public static final int ATTRS_26_INDEX_4 = 4;
    public static final int ATTRS_32_INDEX_5 = 5;
    public static final int ATTRS_36_INDEX_5 = 5;
    public static final int ATTRS_36_INDEX_59 = 59;
    public static final int ATTRS_5_INDEX_6 = 6;
    public static final int ATTRS_9_INDEX_1 = 1;
    public static final int ATTRS_17_INDEX_6 = 6;
    public static final int ATTRS_26_INDEX_5 = 5;
    public static final int ATTRS_32_INDEX_6 = 6;
    public static final int ATTRS_36_INDEX_6 = 6;
    public static final int ATTRS_36_INDEX_60 = 60;
    public static final int ATTRS_5_INDEX_7 = 7;
    public static final int ATTRS_17_INDEX_7 = 7;
    public static final int ATTRS_26_INDEX_6 = 6;
    public static final int ATTRS_32_INDEX_7 = 7;
    public static final int ATTRS_36_INDEX_7 = 7;
    public static final int ATTRS_36_INDEX_61 = 61;
    public static final int ATTRS_5_INDEX_8 = 8;
    /**
     * ATTRS_10 has one entry, so this is its only valid position.
     */
    public static final int ATTRS_10_INDEX_0 = 0;
    public static final int ATTRS_17_INDEX_8 = 8;
    public static final int ATTRS_26_INDEX_7 = 7;
    public static final int ATTRS_36_INDEX_8 = 8;
    public static final int ATTRS_36_INDEX_62 = 62;
    public static final int ATTRS_5_INDEX_9 = 9;
    public static final int ATTRS_17_INDEX_9 = 9;
    public static final int ATTRS_26_INDEX_8 = 8;
    public static final int ATTRS_33_INDEX_0 = 0;
    public static final int ATTRS_36_INDEX_9 = 9;
    public static final int ATTRS_36_INDEX_63 = 63;
    public static final int ATTRS_5_INDEX_10 = 10;
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_9 = 9;
    public static final int ATTRS_33_INDEX_1 = 1;
    public static final int ATTRS_36_INDEX_10 = 10;
    public static final int ATTRS_36_INDEX_64 = 64;
    public static final int ATTRS_5_INDEX_11 = 11;
    public static final int ATTRS_11_INDEX_1 = 1;
    /**
     * ATTRS_18 and ATTRS_19 hold the same two ids in the same order. This constant and
     * ATTRS_19_INDEX_0 therefore both select 2130968738, each from its own array.
     */
    public static final int ATTRS_18_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_10 = 10;
    public static final int ATTRS_33_INDEX_2 = 2;
    public static final int ATTRS_36_INDEX_11 = 11;
    public static final int ATTRS_5_INDEX_12 = 12;
    public static final int ATTRS_18_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_11 = 11;
    public static final int ATTRS_33_INDEX_3 = 3;
    public static final int ATTRS_36_INDEX_12 = 12;
    public static final int ATTRS_37_INDEX_0 = 0;
    /**
     * Selects 2130969304, the first of the three consecutive ids in ATTRS_1.
     */
    public static final int ATTRS_1_INDEX_0 = 0;
    public static final int ATTRS_5_INDEX_13 = 13;
    public static final int ATTRS_12_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_12 = 12;
    public static final int ATTRS_33_INDEX_4 = 4;
    public static final int ATTRS_36_INDEX_13 = 13;
    public static final int ATTRS_37_INDEX_1 = 1;
    public static final int ATTRS_1_INDEX_1 = 1;
    public static final int ATTRS_5_INDEX_14 = 14;
    public static final int ATTRS_12_INDEX_1 = 1;
    public static final int ATTRS_19_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_13 = 13;
    public static final int ATTRS_33_INDEX_5 = 5;
    public static final int ATTRS_36_INDEX_14 = 14;
    public static final int ATTRS_37_INDEX_2 = 2;
    public static final int ATTRS_1_INDEX_2 = 2;
    public static final int ATTRS_5_INDEX_15 = 15;
    public static final int ATTRS_12_INDEX_2 = 2;
    public static final int ATTRS_19_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_14 = 14;
    public static final int ATTRS_33_INDEX_6 = 6;
    public static final int ATTRS_36_INDEX_15 = 15;
    public static final int ATTRS_5_INDEX_16 = 16;
    public static final int ATTRS_26_INDEX_15 = 15;
    public static final int ATTRS_33_INDEX_7 = 7;
    public static final int ATTRS_36_INDEX_16 = 16;
    public static final int ATTRS_2_INDEX_0 = 0;
    public static final int ATTRS_5_INDEX_17 = 17;
    /**
     * Selects 16843296, the only entry of ATTRS_13.
     */
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_20_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_16 = 16;
    public static final int ATTRS_33_INDEX_8 = 8;
    public static final int ATTRS_36_INDEX_17 = 17;
    public static final int ATTRS_2_INDEX_1 = 1;
    public static final int ATTRS_5_INDEX_18 = 18;
    public static final int ATTRS_20_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_17 = 17;
    public static final int ATTRS_33_INDEX_9 = 9;
    public static final int ATTRS_36_INDEX_18 = 18;
    public static final int ATTRS_2_INDEX_2 = 2;
    public static final int ATTRS_5_INDEX_19 = 19;
    public static final int ATTRS_14_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_18 = 18;
    public static final int ATTRS_33_INDEX_10 = 10;
    public static final int ATTRS_36_INDEX_19 = 19;
    public static final int ATTRS_2_INDEX_3 = 3;
    public static final int ATTRS_5_INDEX_20 = 20;
    public static final int ATTRS_14_INDEX_1 = 1;
    public static final int ATTRS_21_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_19 = 19;
    public static final int ATTRS_33_INDEX_11 = 11;
    public static final int ATTRS_36_INDEX_20 = 20;
    public static final int ATTRS_2_INDEX_4 = 4;
    public static final int ATTRS_5_INDEX_21 = 21;
    public static final int ATTRS_14_INDEX_2 = 2;
    public static final int ATTRS_21_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_20 = 20;
    public static final int ATTRS_33_INDEX_12 = 12;
    public static final int ATTRS_36_INDEX_21 = 21;
    public static final int ATTRS_2_INDEX_5 = 5;
    public static final int ATTRS_5_INDEX_22 = 22;
    public static final int ATTRS_14_INDEX_3 = 3;
    public static final int ATTRS_21_INDEX_2 = 2;
    /**
     * Selects ATTRS_26[23], which is 2130969665. Positions 21 and 22 of ATTRS_26 hold 2130969590
     * and 2130969593 and are not named, so the named positions jump from 20 to 23.
     */
    public static final int ATTRS_26_INDEX_23 = 23;
    public static final int ATTRS_33_INDEX_13 = 13;
    public static final int ATTRS_36_INDEX_22 = 22;
    public static final int ATTRS_2_INDEX_6 = 6;
    public static final int ATTRS_5_INDEX_23 = 23;
    public static final int ATTRS_14_INDEX_4 = 4;
    public static final int ATTRS_26_INDEX_24 = 24;
    public static final int ATTRS_33_INDEX_14 = 14;
    public static final int ATTRS_36_INDEX_23 = 23;
    public static final int ATTRS_2_INDEX_7 = 7;
    public static final int ATTRS_5_INDEX_24 = 24;
    public static final int ATTRS_14_INDEX_5 = 5;
    public static final int ATTRS_22_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_15 = 15;
    public static final int ATTRS_36_INDEX_24 = 24;
    public static final int ATTRS_2_INDEX_8 = 8;
    public static final int ATTRS_5_INDEX_25 = 25;
    public static final int ATTRS_14_INDEX_6 = 6;
    public static final int ATTRS_22_INDEX_1 = 1;
    /**
     * Selects 2130969373, the only entry of ATTRS_27. The same id is position 1 of ATTRS_8.
     */
    public static final int ATTRS_27_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_16 = 16;
    public static final int ATTRS_36_INDEX_25 = 25;
    public static final int ATTRS_2_INDEX_9 = 9;
    public static final int ATTRS_5_INDEX_26 = 26;
    public static final int ATTRS_14_INDEX_7 = 7;
    public static final int ATTRS_22_INDEX_2 = 2;
    public static final int ATTRS_33_INDEX_17 = 17;
    public static final int ATTRS_36_INDEX_26 = 26;
    public static final int ATTRS_2_INDEX_10 = 10;
    public static final int ATTRS_5_INDEX_27 = 27;
    public static final int ATTRS_14_INDEX_8 = 8;
    /**
     * Selects 2130969187, the only entry of ATTRS_28.
     */
    public static final int ATTRS_28_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_18 = 18;
    public static final int ATTRS_36_INDEX_27 = 27;
    public static final int ATTRS_2_INDEX_11 = 11;
    public static final int ATTRS_5_INDEX_28 = 28;
    public static final int ATTRS_14_INDEX_9 = 9;
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_19 = 19;
    public static final int ATTRS_36_INDEX_28 = 28;
    public static final int ATTRS_5_INDEX_29 = 29;
    public static final int ATTRS_14_INDEX_10 = 10;
    public static final int ATTRS_23_INDEX_1 = 1;
    /**
     * Selects 2130968700, the only entry of ATTRS_29.
     */
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_20 = 20;
    public static final int ATTRS_36_INDEX_29 = 29;
    public static final int ATTRS_3_INDEX_0 = 0;
    public static final int ATTRS_5_INDEX_30 = 30;
    public static final int ATTRS_14_INDEX_11 = 11;
    public static final int ATTRS_23_INDEX_2 = 2;
    public static final int ATTRS_33_INDEX_21 = 21;
    public static final int ATTRS_36_INDEX_30 = 30;
    public static final int ATTRS_3_INDEX_1 = 1;
    public static final int ATTRS_5_INDEX_31 = 31;
    public static final int ATTRS_14_INDEX_12 = 12;
    public static final int ATTRS_30_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_22 = 22;
    public static final int ATTRS_36_INDEX_31 = 31;
    public static final int ATTRS_5_INDEX_32 = 32;
    public static final int ATTRS_14_INDEX_13 = 13;
    public static final int ATTRS_24_INDEX_0 = 0;
    public static final int ATTRS_30_INDEX_1 = 1;
    public static final int ATTRS_33_INDEX_23 = 23;
    public static final int ATTRS_36_INDEX_32 = 32;
    public static final int ATTRS_4_INDEX_0 = 0;
    public static final int ATTRS_5_INDEX_33 = 33;
    public static final int ATTRS_14_INDEX_14 = 14;
    public static final int ATTRS_24_INDEX_1 = 1;
    public static final int ATTRS_30_INDEX_2 = 2;
    public static final int ATTRS_33_INDEX_24 = 24;
    public static final int ATTRS_36_INDEX_33 = 33;
    public static final int ATTRS_4_INDEX_1 = 1;
    public static final int ATTRS_5_INDEX_34 = 34;
    public static final int ATTRS_14_INDEX_15 = 15;
    public static final int ATTRS_24_INDEX_2 = 2;
    public static final int ATTRS_30_INDEX_3 = 3;
    public static final int ATTRS_33_INDEX_25 = 25;
    public static final int ATTRS_36_INDEX_34 = 34;
    public static final int ATTRS_4_INDEX_2 = 2;
    public static final int ATTRS_5_INDEX_35 = 35;
    public static final int ATTRS_14_INDEX_16 = 16;
    public static final int ATTRS_24_INDEX_3 = 3;
    public static final int ATTRS_30_INDEX_4 = 4;
    public static final int ATTRS_36_INDEX_35 = 35;
    public static final int ATTRS_4_INDEX_3 = 3;
    public static final int ATTRS_5_INDEX_36 = 36;
    /**
     * Selects ATTRS_14[19], which is 2130969662. Positions 17 and 18 of ATTRS_14 have no constant
     * in this class.
     */
    public static final int ATTRS_14_INDEX_19 = 19;
    public static final int ATTRS_24_INDEX_4 = 4;
    public static final int ATTRS_30_INDEX_5 = 5;
    public static final int ATTRS_34_INDEX_0 = 0;
    public static final int ATTRS_36_INDEX_36 = 36;
    public static final int ATTRS_4_INDEX_4 = 4;
    public static final int ATTRS_5_INDEX_37 = 37;
    public static final int ATTRS_14_INDEX_20 = 20;
    public static final int ATTRS_30_INDEX_6 = 6;
    public static final int ATTRS_34_INDEX_1 = 1;
    /**
     * Selects ATTRS_36[37], which is 2130969097.
     */
    public static final int ATTRS_36_INDEX_37 = 37;

    /**
     * Array fields are not compile-time constants, so readers share this one array object at run
     * time. The final modifier fixes only the reference: assigning to an element would change the
     * table for every reader.
     */
    public static final int[] ATTRS_1 = {
            2130969304,
            2130969305,
            2130969306,
    };
    /**
     * Twelve ids, each with a constant from ATTRS_2_INDEX_0 to ATTRS_2_INDEX_11.
     */
    public static final int[] ATTRS_2 = {
            2130968670,
            2130968680,
            2130968681,
            2130968683,
            2130968684,
            2130968685,
            2130969112,
            2130969113,
            2130969383,
            2130969445,
            2130969857,
            2130969858,
    };
    /**
     * Two ids. As in every table here, a value from the 168xxxxx range comes before values from
     * 2130968xxx upward, which follows from the ascending order.
     */
    public static final int[] ATTRS_3 = {
            16843072,
            2130969194,
    };
    /**
     * Nineteen ids. The highest named position is 17. Position 18 holds 2130969593, the largest
     * entry.
     */
    public static final int[] ATTRS_4 = {
            16843039,
            16843040,
            16843840,
            2130968678,
            2130968695,
            2130968696,
            2130968697,
            2130968698,
            2130968699,
            2130968701,
            2130968702,
            2130968703,
            2130969090,
            2130969478,
            2130969480,
            2130969481,
            2130969484,
            2130969590,
            2130969593,
    };
    /**
     * Forty-two ids, the second-largest table. The first seven entries lie in the 168xxxxx range
     * and the remaining 35 start at 2130968765.
     */
    public static final int[] ATTRS_5 = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130968765,
            2130968766,
            2130968769,
            2130968770,
            2130968772,
            2130968773,
            2130968774,
            2130968776,
            2130968777,
            2130968778,
            2130968779,
            2130968780,
            2130968781,
            2130968782,
            2130968787,
            2130968788,
            2130968789,
            2130968791,
            2130968806,
            2130968807,
            2130968808,
            2130968809,
            2130968810,
            2130968811,
            2130968812,
            2130969006,
            2130969101,
            2130969116,
            2130969120,
            2130969554,
            2130969590,
            2130969593,
            2130969611,
            2130969748,
            2130969757,
    };
    /**
     * Seven ids. Its last three entries include 2130969585 and 2130969628, which also appear in
     * ATTRS_15 at positions 1 and 2, not at the positions used here.
     */
    public static final int[] ATTRS_6 = {
            2130968764,
            2130968783,
            2130968784,
            2130968785,
            2130969585,
            2130969627,
            2130969628,
    };
    /**
     * Two ids, named by ATTRS_7_INDEX_0 and ATTRS_7_INDEX_1.
     */
    public static final int[] ATTRS_7 = {
            2130968802,
            2130968805,
    };
    /**
     * Three ids. Its middle entry, 2130969373, is also the only entry of ATTRS_27.
     */
    public static final int[] ATTRS_8 = {
            2130968803,
            2130969373,
            2130969586,
    };
    /**
     * Two consecutive ids, 2130968693 and 2130968694.
     */
    public static final int[] ATTRS_9 = {
            2130968693,
            2130968694,
    };
    /**
     * Holds only the first id of ATTRS_9. It is a separate array, so a change to one table doesn't
     * reach the other.
     */
    public static final int[] ATTRS_10 = {
            2130968693,
    };
    /**
     * Two ids, named by ATTRS_11_INDEX_0 and ATTRS_11_INDEX_1.
     */
    public static final int[] ATTRS_11 = {
            2130969210,
            2130969315,
    };
    /**
     * Three ids, with positions 0 through 2 named.
     */
    public static final int[] ATTRS_12 = {
            16843017,
            16843264,
            2130969086,
    };
    /**
     * A single id, selected by ATTRS_13_INDEX_0.
     */
    public static final int[] ATTRS_13 = {
            16843296,
    };
    /**
     * Twenty-one ids. Positions 1 to 4 hold 16843191 to 16843194, the same four ids that sit at
     * positions 0 to 3 of ATTRS_17.
     */
    public static final int[] ATTRS_14 = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130968678,
            2130968679,
            2130968877,
            2130968992,
            2130969115,
            2130969117,
            2130969118,
            2130969119,
            2130969121,
            2130969122,
            2130969554,
            2130969590,
            2130969593,
            2130969662,
            2130969663,
    };
    /**
     * Three ids. Position 0, 2130968763, is the value selected by ATTRS_15_INDEX_0.
     */
    public static final int[] ATTRS_15 = {
            2130968763,
            2130969585,
            2130969628,
    };
    /**
     * Ten ids. The constants in this class name positions 1 to 4 and 6 to 9.
     */
    public static final int[] ATTRS_16 = {
            16843277,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130969443,
            2130969538,
            2130969884,
            2130969885,
            2130969886,
    };
    /**
     * Ten ids, with positions 0 through 9 all named. Its last entry, 2130969216, also ends
     * ATTRS_25 at position 11 there.
     */
    public static final int[] ATTRS_17 = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130969192,
            2130969203,
            2130969204,
            2130969211,
            2130969212,
            2130969216,
    };
    /**
     * Its contents equal those of ATTRS_19, but the two are distinct arrays, so comparing them
     * with == gives false and writing into one leaves the other unchanged.
     */
    public static final int[] ATTRS_18 = {
            2130968738,
            2130969850,
    };
    /**
     * Same two ids as ATTRS_18, named by ATTRS_19_INDEX_0 and ATTRS_19_INDEX_1.
     */
    public static final int[] ATTRS_19 = {
            2130968738,
            2130969850,
    };
    /**
     * Holds only 2130969590 and 2130969593, a pair that also appears inside ATTRS_4, ATTRS_5,
     * ATTRS_14, ATTRS_26, ATTRS_31 and ATTRS_36, at different positions in each.
     */
    public static final int[] ATTRS_20 = {
            2130969590,
            2130969593,
    };
    /**
     * Differs from ATTRS_22 only at position 0. Positions 1 and 2 hold the same ids in both
     * tables.
     */
    public static final int[] ATTRS_21 = {
            16843958,
            16844159,
            2130969314,
    };
    /**
     * Three ids, with positions 0 through 2 named.
     */
    public static final int[] ATTRS_22 = {
            16842804,
            16844159,
            2130969314,
    };
    /**
     * Three ids, named by ATTRS_23_INDEX_0 to ATTRS_23_INDEX_2.
     */
    public static final int[] ATTRS_23 = {
            2130969437,
            2130969670,
            2130969784,
    };
    /**
     * Five ids, with positions 0 through 4 named. The last entry is 2130969590.
     */
    public static final int[] ATTRS_24 = {
            16843093,
            16843097,
            16843173,
            2130969335,
            2130969590,
    };
    /**
     * Fourteen ids, all from 2130968678 upward.
     */
    public static final int[] ATTRS_25 = {
            2130968678,
            2130968992,
            2130969190,
            2130969191,
            2130969196,
            2130969197,
            2130969200,
            2130969201,
            2130969202,
            2130969214,
            2130969215,
            2130969216,
            2130969224,
            2130969391,
    };
    /**
     * Twenty-five ids. Its first three entries lie in the 168xxxxx range, and the rest start at
     * 2130968992.
     */
    public static final int[] ATTRS_26 = {
            16842964,
            16842973,
            16843039,
            2130968992,
            2130969094,
            2130969191,
            2130969193,
            2130969195,
            2130969196,
            2130969197,
            2130969198,
            2130969203,
            2130969204,
            2130969205,
            2130969206,
            2130969207,
            2130969208,
            2130969209,
            2130969213,
            2130969216,
            2130969391,
            2130969590,
            2130969593,
            2130969665,
            2130969666,
    };
    /**
     * A single id, selected by ATTRS_27_INDEX_0.
     */
    public static final int[] ATTRS_27 = {
            2130969373,
    };
    /**
     * A single id, selected by ATTRS_28_INDEX_0.
     */
    public static final int[] ATTRS_28 = {
            2130969187,
    };
    /**
     * A single id, selected by ATTRS_29_INDEX_0.
     */
    public static final int[] ATTRS_29 = {
            2130968700,
    };
    /**
     * Ten ids, running from 2130968872 to 2130968882 without 2130968877.
     */
    public static final int[] ATTRS_30 = {
            2130968872,
            2130968873,
            2130968874,
            2130968875,
            2130968876,
            2130968878,
            2130968879,
            2130968880,
            2130968881,
            2130968882,
    };
    /**
     * Eleven ids. The first seven are consecutive, from 2130968859 to 2130968865.
     */
    public static final int[] ATTRS_31 = {
            2130968859,
            2130968860,
            2130968861,
            2130968862,
            2130968863,
            2130968864,
            2130968865,
            2130969590,
            2130969593,
            2130969662,
            2130969663,
    };
    /**
     * Eight ids. Position 0 is 16843039, which also opens ATTRS_4.
     */
    public static final int[] ATTRS_32 = {
            16843039,
            2130968616,
            2130968640,
            2130968675,
            2130968678,
            2130968679,
            2130968992,
            2130969381,
    };
    /**
     * Twenty-six ids from 2130969686 to 2130969712, with 2130969709 absent. Up to position 22, the
     * position equals the id minus 2130969686. From position 23 on it is one less, so 2130969710
     * sits at position 23.
     */
    public static final int[] ATTRS_33 = {
            2130969686,
            2130969687,
            2130969688,
            2130969689,
            2130969690,
            2130969691,
            2130969692,
            2130969693,
            2130969694,
            2130969695,
            2130969696,
            2130969697,
            2130969698,
            2130969699,
            2130969700,
            2130969701,
            2130969702,
            2130969703,
            2130969704,
            2130969705,
            2130969706,
            2130969707,
            2130969708,
            2130969710,
            2130969711,
            2130969712,
    };
    /**
     * Sixteen ids. Twelve lie in the 168xxxxx range and four start at 2130969073. Positions 0 to
     * 10, 12 and 14 are named.
     */
    public static final int[] ATTRS_34 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969073,
            2130969082,
            2130969717,
            2130969752,
    };
    /**
     * A single id, selected by ATTRS_35_INDEX_0.
     */
    public static final int[] ATTRS_35 = {
            2130969750,
    };
    /**
     * Sixty-five ids, the largest table, so valid positions run from 0 to 64. The last,
     * 2130969676, is selected by ATTRS_36_INDEX_64.
     */
    public static final int[] ATTRS_36 = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            2130968713,
            2130968714,
            2130968715,
            2130968716,
            2130968717,
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968722,
            2130968723,
            2130968885,
            2130968886,
            2130968887,
            2130968888,
            2130968889,
            2130968890,
            2130968998,
            2130968999,
            2130969000,
            2130969001,
            2130969002,
            2130969003,
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969013,
            2130969016,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969106,
            2130969107,
            2130969108,
            2130969109,
            2130969490,
            2130969491,
            2130969492,
            2130969493,
            2130969494,
            2130969510,
            2130969511,
            2130969512,
            2130969523,
            2130969524,
            2130969525,
            2130969590,
            2130969593,
            2130969648,
            2130969649,
            2130969650,
            2130969651,
            2130969652,
            2130969674,
            2130969675,
            2130969676,
    };
    /**
     * Three ids, named by ATTRS_37_INDEX_0 to ATTRS_37_INDEX_2. Position 0, 16842804, is shared
     * with ATTRS_5 and ATTRS_22.
     */
    public static final int[] ATTRS_37 = {
            16842804,
            2130969004,
            2130969005,
    };
}
