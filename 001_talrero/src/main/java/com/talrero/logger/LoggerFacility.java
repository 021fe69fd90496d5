package com.talrero.logger;

import java.text.MessageFormat;

/**
 * The <code>LoggerFacility</code> class allows creating a facility code instance with
 * a number of up to four digits.
 */
public class LoggerFacility extends GlobalizedName implements IFacility
{

	static final int MAX_CODE = 9999;
	
    /**
     * Derived from MAX_CODE: "9999" has length 4.
     */
    static final int MAX_DIGITS = String.valueOf(MAX_CODE).length();
    
    /**
     * A facility code value.
     */
    String facilityCode;

    private LoggerFacility(String facilityCode)
    {
        // The string form is checked for length and digits only and is not padded, so "7" stays
        // "7" while newInstance(7) gives "0007". The two are not equal under equals.
        int len = facilityCode.length();
        if ( len > MAX_DIGITS ) {
            String pattern = Messages.getString("LoggerFacility.ExceptionIllegalFacilityCodeLength");
            throw new IllegalArgumentException(
              MessageFormat.format(pattern, new String[]{facilityCode, String.valueOf(MAX_CODE)}));
        }

        // An empty string passes both checks and is stored as an empty code.
        for ( int i = 0; i < len; i++ ) {
            // Character.isDigit also accepts non-ASCII digits, such as Arabic-Indic numerals.
            if ( !Character.isDigit(facilityCode.charAt(i))) {
                String pattern = Messages.getString("LoggerFacility.ExceptionNonDigitInFacilityCode");
                throw new IllegalArgumentException(
                  MessageFormat.format(pattern, new String[]{facilityCode, String.valueOf(MAX_CODE)}));
            }
        }

        this.facilityCode = facilityCode;
    }

    private LoggerFacility(int facilityCode)
    {

        // Negative values and values above 9999 are rejected before any padding happens.
        if( facilityCode < 0 || facilityCode > MAX_CODE ){
            String key = "LoggerFacility.ExceptionMustBeOneToFourDigitNumber";
            String pattern = Messages.getString(key);
            throw new IllegalArgumentException(
                    MessageFormat.format(pattern,new String[]{String.valueOf(facilityCode)}));
        }

		// Codes from 1000 to 9999 already have four digits. For example, 1234 is stored as "1234".
		if (facilityCode > 999) {
			this.facilityCode = String.valueOf(facilityCode);
		} else {
            // left-pad the code with zeros to four digits
            StringBuffer buff = new StringBuffer(4);
            // Zeros are added so the total is four digits: 123 gives "0123", 45 gives "0045", 5
            // gives "0005".
            if (facilityCode > 99) {
                buff.append("0");
            } else if (facilityCode > 9) {
                buff.append("00");
            } else {
                buff.append("000");
            }
            buff.append(facilityCode);
			this.facilityCode = buff.toString();
		}
        
    }

    /**
     * Creates a facility instance with a given facility code.
     *
     * @param facilityCode the number code of up to four digits to be used as
     * the reference for the facility overriding loglevel
     * @return the <code>LoggerFacility</code> class object
     */
    public static LoggerFacility newInstance(int facilityCode)
    {
        return new LoggerFacility(facilityCode);
    }

    /**
     * Creates a facility instance with a given facility code.
     *
     * @param facilityCode the number code of up to four digits to be used as
     * the reference for the facility overriding loglevel
     * @return the <code>LoggerFacility</code> class object
     */
    public static LoggerFacility newInstance(String facilityCode)
    {
        return new LoggerFacility(facilityCode);
    }

    /**
     * Checks whether a facility object is equal to a given facility object.
     *
     * @param facility the facility object to be compared
     * @return <code>true</code> if both are the same, otherwise <code>false</code>
     */
    public boolean equals(LoggerFacility facility)
    {
        // Compares stored strings, so codes only match when both use the same padding form. A null
        // argument throws NullPointerException.
        return facilityCode.equals(facility.getFacilityCode());
    }
    
    public String getFacilityCode(){
        return this.facilityCode;
    } 

    /**
     * Returns the stored code, which is padded or unpadded depending on the factory method used.
     */
    public String toString()
    {
        return this.facilityCode;
    }

}
