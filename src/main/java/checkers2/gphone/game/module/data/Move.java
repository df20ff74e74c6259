/*
 * Holds the source and target squares of one checkers move. The String[] constructor and
 * toStringArray convert it to and from a string array, and isJump tests it by row distance.
 */
package checkers2.gphone.game.module.data;

// represents a move in Checkers game,
// packaged as a 4-element String array (fromRow, fromCol, toRow, toCol).

public class Move {
	// indicate black or red piece
	public static final int RED          = 0;
	public static final int BLACK        = 1;
	public static final int RED_KING     = 2;
	public static final int BLACK_KING   = 3;
	public static final int EMPTY        = -1;
	
	public static final int MOVE_STRING_ARRAY_LENGTH      = 4;		// (fromRow, fromCol, toRow, toCol)

	public int mFromRow;
	public int mFromCol;
	public int mToRow;
	public int mToCol;
	public boolean mIsNewKing;
	
	public Move(int fromRow, int fromCol, int toRow, int toCol) {
		mFromRow = fromRow;
		mFromCol = fromCol;
		mToRow = toRow;
		mToCol = toCol;
		mIsNewKing = false;
	}
	
	/**
	 * Throws IllegalArgumentException unless there are exactly four entries, and
	 * NumberFormatException on a non-integer entry; mIsNewKing stays false.
	 */
	public Move(String[] moveData) {
		if (moveData.length != MOVE_STRING_ARRAY_LENGTH) {
			throw new IllegalArgumentException ("Error move data.");
		}
		
		mFromRow = Integer.parseInt(moveData[0]);
		mFromCol = Integer.parseInt(moveData[1]);
		mToRow = Integer.parseInt(moveData[2]);
		mToCol = Integer.parseInt(moveData[3]);
	}
	
	public static Move fromStringArray(String[] moveData) {
		return new Move(moveData);
	}
	
	/**
	 * Only the row distance is checked, so a move from row 5 to 3, or from 2 to 4, counts as a
	 * jump.
	 */
	public boolean isJump() {
		return (mFromRow-mToRow == 2 || mFromRow-mToRow == -2);
	}
	
	/**
	 * The array does not carry mIsNewKing.
	 */
	public String[] toStringArray() {
		String[] moveData = new String[MOVE_STRING_ARRAY_LENGTH];
		moveData[0] = mFromRow + "";
		moveData[1] = mFromCol + "";
		moveData[2] = mToRow + "";
		moveData[3] = mToCol + "";
		return moveData;
	}
}
