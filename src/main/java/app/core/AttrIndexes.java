/*
 * Three position constants, 0 to 2, each picking one entry of the three-element attributes array.
 */
package app.core;

/**
 * Index holder for the attributes
 */
public final class AttrIndexes {

    public final static int indexFirst = 0;

    public final static int indexSecond = 1;

    public final static int indexThird = 2;

    public static final int[] attributes = new int[]{2130969733, 2130969736, 2130969737};
}
