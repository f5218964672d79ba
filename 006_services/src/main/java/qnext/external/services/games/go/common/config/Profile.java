/*
 * Holds the settings of one Go game (board size, komi, handicap and rule set) as a serializable
 * bean with a plain getter and setter per field. The public arrays list the values that
 * ProfileXmlCodec accepts when it reads the properties element.
 */
package qnext.external.services.games.go.common.config;

import java.io.Serializable;

public class Profile implements Serializable {

	public static final int RULE_SET_ONE = 1;
	public static final int RULE_SET_TWO = 2;

	public static final int SMALL_BOARD = 9;
	public static final int MEDIUM_BOARD = 13;
	public static final int LARGE_BOARD = 19;

	public static final int[] BOARD_SIZES = new int[] { //
	SMALL_BOARD, MEDIUM_BOARD, LARGE_BOARD //
	};

	public static final double[] KOMI_VALUES = new double[] { 0, 0.5, 6.5 };
	public static final int[] HANDICAP_VALUES = new int[] { 0, 2, 3, 4, 5, 6,
			7, 8, 9 };

	/**
	 * Defaults are board 9, komi 0.0, handicap 0 and rule set 1, and the setters store any value
	 * without checking it.
	 */
	private int boardSize = 9;
	private double komi;
	private int handicap;
	private int ruleSet = RULE_SET_ONE;

	public int getRuleSet() {
		return ruleSet;
	}

	public void setRuleSet(int ruleSet) {
		this.ruleSet = ruleSet;
	}

	public int getBoardSize() {
		return boardSize;
	}

	public void setBoardSize(int boardSize) {
		this.boardSize = boardSize;
	}

	public int getHandicap() {
		return handicap;
	}

	public void setHandicap(int handicap) {
		this.handicap = handicap;
	}

	public double getKomi() {
		return komi;
	}

	public void setKomi(double komi) {
		this.komi = komi;
	}
}
