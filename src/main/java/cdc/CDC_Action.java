/*
 * Adds the CDC action codes 22 to 32 to the shared action codes, with a table that maps each code
 * to its display name.
 */
package cdc;

import client.Action;

/**
 * CDC 的動作代碼與對應名稱。
 */
public class CDC_Action extends Action {
    static final short InitialBoard = 22;
    static final short GameStart = 23;
    static final short Move = 24;
    static final short Open = 25;
    static final short GameResult = 26;
    static final short GetBoardEndingRecord = 27;
    static final short GameFinish = 28;
    static final short Resign = 29;
    static final short DrawOffer = 30;
    static final short Abort = 31;
    static final short Undo = 32;

    /**
     * The table is laid out so that code minus 20 gives the index: slots 0 and 1 are blank,
     * InitialBoard (22) sits at index 2, and Undo (32) sits at index 12.
     */
    public static final String[] CDC_ActionName = {
        "", "",
        "InitialBoard",
        "GameStart", "Move", "Open", "GameResult", "GetBoardEndingRecord",
        "GameFinish", "Resign", "DrawOffer", "Abort", "Undo"
    };
}
