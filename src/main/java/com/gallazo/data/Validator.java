package com.gallazo.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances keep the last result of validate in valResult.
 */
public class Validator {

    public static final int VALIDATION_NAME=0;
    public static final int VALIDATION_PHONE=1;
    public static final int VALIDATION_EMAIL=2;
    public static final int VALIDATION_ZIP=3;
    public static final int VALIDATION_DOMAIN=4;
    private static Pattern ALPHA = Pattern.compile("[a-zA-Z ]*");
    private static Pattern ALPHANUMERIC = Pattern.compile("[A-Za-z0-9]+");
    private static Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static Pattern INTERNAL_REFERENCE = Pattern.compile("[-_A-Za-z0-9 ]*");
    private static Pattern EMAIL = Pattern.compile("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$");
    /**
     * One label of 3 to 63 characters, a single dot, then 2 or more letters, so a name with two
     * dots such as "mail.example.com" does not match.
     */
    private static Pattern DOMAIN = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9-]{1,61}[a-zA-Z0-9]\\.[a-zA-Z]{2,}$");
    private static Pattern WEBSITE  = Pattern.compile("(www.)?([a-zA-Z0-9]+).[a-zA-Z0-9]*.[a-z]{2}.?([a-z]+)?$");

    boolean valResult =false;
    	    	
    public Validator() {
    	    		
    }
    	       
    /**
     * Dispatches only on the five VALIDATION_ constants; the mobile, website, alphanumeric and
     * internal-reference checks are reachable only by calling them directly.
     */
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
        // Length is measured after trimming, so " ab " fails; ALPHA alone would accept an empty
        // string, and inner spaces still pass.
        if (userName.length() < 3) {
            return false;
        }

        Matcher mat = ALPHA.matcher(userName);
        return mat.matches();
    }

    public boolean validateAlphaNumeric(String code){        // check the input against the alphaNumeric pattern
        if (code == null) {
            return false;
        }
        Matcher mat = ALPHANUMERIC.matcher(code);
        return mat.matches();
    }
    public boolean validateInternalReferences(String code){        // check the input against the internal reference pattern
        if (code == null) {
            return false;
        }
        Matcher mat = INTERNAL_REFERENCE.matcher(code);
        return mat.matches();
    }
    /*
     * VALIDATE PHONE return boolean
     */

    public boolean validatePhone(String phNo){
        // Digits only, 8 to 13 characters; a leading "+", spaces or dashes fail.
        if(phNo != null && phNo.length() <=13 && phNo.length() >=8){
            Matcher mat = NUMERIC.matcher(phNo);
            return mat.matches();

        }
        return false;
    }

    public boolean validateMobile(String phNo){
        // Same rule as validatePhone, but at least 10 digits.
        if(phNo != null && phNo.length() <=13 && phNo.length() >=10){
            Matcher mat = NUMERIC.matcher(phNo);
            return mat.matches();

        }
        return false;
    }

    public boolean validateZip(String zipCode){
        // Exactly five digits; "12345-6789" fails.
        if(zipCode != null && zipCode.length() == 5){
            Matcher mat = NUMERIC.matcher(zipCode);
            return mat.matches();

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
        Matcher mat = EMAIL.matcher(email);
        return mat.matches();

    }

    public boolean validateDomain(String domain){
        if(domain == null){
            return false;
        }

        Matcher mat = DOMAIN.matcher(domain);
        return mat.matches();

    }

    public boolean validateWebsite(String weblink){
        if(weblink == null){
            return false;
        }
        Matcher mat = WEBSITE.matcher(weblink);
        return mat.matches();
    }

}
