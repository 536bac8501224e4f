package com.sap.pmi;

/**
 * Conditions define relations between monitored fields and strings that are expected to occur in the fields.
 * Therefore the following information is delivered by a condition:
 *
 *  - fieldname that defines a field where the Condition should be evaluated
 *
 *  - low high values that define (together with the option) the range
 *    that have to be used to select the field value
 *
 *  - sign which means include or exclude
 *
 *  - option which means equal or not equal
 *
 */

public interface Condition {

	/**
	 * Constant for option "equal"
	 */
	public static int EQ_OP = 0;

	/**
	 * Constant for option "not equal"
	 */
	public static int NE_OP = 1;

	/**
	 * Constant for sign "including"
	 */
	public static int I_SIGN = 0;

	/**
	 * Constant for sign "excluding"
	 */
	public static int E_SIGN = 1;

	/**
	 * Internal constant indicating non-initialized variable
	 */
	public static int NIL = -1;

	/**
	 * Checks if the input string fits to the condition
	 * @param value string that is requested for fulfilling a condition
	 */
	public boolean check(String value);

	/**
	 * Returns the monitored field where the validation should be executed
	 */
	public String getField();

	/**
	 * Returns how the result of the validation will be used
	 */
	public int getSign();

	/**
	 * Returns how the input string should be compared with values
	 */
	public int getOption();

	/**
	 * Returns the lower bound of the range that is to validate
	 */
	public String getLow();

	/**
	 * Returns the upper bound of the range that is to validate
	 */
	public String getHigh();
}
