/*
 * Checks strings against fixed regular expressions and length limits, and every checker returns
 * false for null input. validate picks one of five checkers by an int type code and stores its
 * answer in an instance field before returning it; the remaining checkers are called directly. A
 * type code matching none of the constants leaves that field as it was, so the call returns the
 * previous result, or false on a new instance.
 */
package com.gallazo.data;

import java.util.regex.Pattern;

public class Validator {

    public static final int VALIDATION_NAME=0;
    public static final int VALIDATION_PHONE=1;
    public static final int VALIDATION_EMAIL=2;
    public static final int VALIDATION_ZIP=3;
    public static final int VALIDATION_DOMAIN=4;
    /**
     * The * allows an empty string and any run of spaces; validateName's length check is what
     * rejects short input.
     */
    private static Pattern ALPHA = Pattern.compile("[a-zA-Z ]*");
    private static Pattern ALPHANUMERIC = Pattern.compile("[A-Za-z0-9]+");
    private static Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static Pattern INTERNAL_REFERENCE = Pattern.compile("[-_A-Za-z0-9 ]*");
    private static Pattern EMAIL = Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
    /**
     * One label of 3 to 63 characters, a single dot, then 2 or more letters.
     */
    private static Pattern DOMAIN = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9-]{1,61}[a-zA-Z0-9]\\.[a-zA-Z]{2,}$");
    private static Pattern WEBSITE  = Pattern.compile("(www.)?([a-zA-Z0-9]+).[a-zA-Z0-9]*.[a-z]{2}.?([a-z]+)?$");

    boolean valResult =false;
    	    	
    public Validator() {
    	    		
    }
    	       
    public boolean validate(String value,int valType){
    	
    	
        if(valType==VALIDATION_NAME){
        valResult =validateName(value);

        }else if(valType==VALIDATION_PHONE){
        valResult =validatePhone(value);

        }
        else if(valType==VALIDATION_EMAIL){
        valResult =validateEmail(value);
        	
        }
        else if(valType==VALIDATION_ZIP){
        valResult =validateZip(value);
        	
        }
        else if(valType==VALIDATION_DOMAIN){
        	valResult =validateDomain(value);
        	
        }

        return valResult;
    }

    public boolean validateName(String name){
        if (name == null) {
            return false;
        }

        // check the input against the ALPHA pattern
        String userName = name.trim();
        // Only leading and trailing spaces are trimmed, so inner spaces count: "  Al " becomes
        // "Al" and fails, while "A B" has length 3 and passes.
        if (userName.length() < 3) {
            return false;
        }

        return ALPHA.matcher(userName).matches();
    }

    public boolean validateAlphaNumeric(String code){        // check the input against the alphaNumeric pattern
        if (code == null) {
            return false;
        }
        return ALPHANUMERIC.matcher(code).matches();
    }
    public boolean validateInternalReferences(String code){        // check the input against the internal reference pattern
        if (code == null) {
            return false;
        }
        // Unlike ALPHANUMERIC with its +, this pattern uses *, so an empty string returns true.
        return INTERNAL_REFERENCE.matcher(code).matches();
    }
    /*
     * VALIDATE PHONE return boolean
     */

    public boolean validatePhone(String phNo){
        // Digits only, 8 to 13 characters.
        if(phNo != null && phNo.length() <=13 && phNo.length() >=8){
            return NUMERIC.matcher(phNo).matches();

        }
        return false;
    }

    /**
     * Same rule as validatePhone but with a 10-character minimum: nine digits pass validatePhone
     * and fail here. validate never calls this method.
     */
    public boolean validateMobile(String phNo){
        if(phNo != null && phNo.length() <=13 && phNo.length() >=10){
            return NUMERIC.matcher(phNo).matches();

        }
        return false;
    }

    public boolean validateZip(String zipCode){
        // Exactly five digits.
        if(zipCode != null && zipCode.length() == 5){
            return NUMERIC.matcher(zipCode).matches();

        }
        return false;
    }
    /*
     * VALIDATE Email return boolean
     */

    public boolean validateEmail(String email){
        if(email == null){
            return false;
        }
        return EMAIL.matcher(email).matches();

    }

    public boolean validateDomain(String domain){
        if(domain == null){
            return false;
        }

        // matches needs the whole string: a two-character label before the dot fails, three
        // characters pass, and any name with a second dot fails.
        return DOMAIN.matcher(domain).matches();

    }

    public boolean validateWebsite(String weblink){
        if(weblink == null){
            return false;
        }
        return WEBSITE.matcher(weblink).matches();
    }

}
