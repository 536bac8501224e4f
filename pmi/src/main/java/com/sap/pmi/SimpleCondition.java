package com.sap.pmi;

/**
 * This class implements a simple string condition.
 *
 * @see com.sap.pmi.Condition
 */
 
public class SimpleCondition implements Condition {
    private String value;
    private String field;
    private int op;
    /**
     * check inverts for any nonzero sign, but evaluateConditions counts only 0 as inclusive and 1
     * as exclusive; other values are ignored there.
     */
    private int sign;
    
    /**
     * Create the condition.
     *
     * @param field field name
     * @param value String 
     * @param op    0 for equality, otherwise inequality
     * @param sign  0 for inclusive, otherwise exclusive
     */
    public SimpleCondition(String field, String value, int op, int sign) {
        this.field = field;
        this.value = value;
        this.op = op;        
        this.sign = sign;
    }
    
    public boolean check(String candidate) {
        // op and sign each invert the result. With value "a", op 1 and sign 1, candidate "a" gives
        // false, inverted to true.
        boolean res = (op == EQ_OP) ? value.equals(candidate):!value.equals(candidate);
        return (sign == I_SIGN) ? res:!res;
    }
    
    public String getField() { return field; }
    public int getOption() { return op; }
    public int getSign() { return sign; }
    
    
    /** 
     * Evaluate the conditions of table <code>ctab</code>. 
     * Inclusive conditions are combined by a disjunction, exclusive ones by a conjunction.
     * The result of this method is <code>true</code> if there are no conditions at all. 
     */
    public static boolean evaluateConditions(String val, ConditionTable ctab) {
        boolean ipresent, epresent;
        boolean iresult, eresult ;
        boolean result;   
        Condition[] con = ctab.getConditions();
        int n = con.length;
        Condition c;
        ipresent = false;
	    epresent = false;
        iresult = false;
        eresult = true;
	    result = true;
        
        while (n-- > 0) {
            c = con[n];
            switch(c.getSign()) {
                case I_SIGN:
                                ipresent = true;
                                iresult = iresult || c.check(val);
                                break;
                case E_SIGN: epresent =true;
                                eresult = eresult && c.check(val);
                                break;
            }
        }
	    // With no inclusive conditions the exclusive result decides. With none of either kind the
	    // result stays true.
	    if (ipresent) result = iresult;
	    if (epresent) result &= eresult; 
	    return result;
    }
    
    public String getHigh() {
        return "";
    }

    public String getLow() {
        return value;
    }    
}
