/*
 * Shortens an amount with the suffixes Cr (10,000,000), L (100,000) and K (1,000), adding one
 * decimal when the scaled value isn't whole: 25000000 gives "2.5Cr", 300000 gives "3L" and 1500
 * gives "1.5K". Zero gives "".
 */
package com.gallazo.data;

import java.text.DecimalFormat;

public class ShortValue {
    public static String shortValue(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        if(value==0){
            return "";
        }
        else if(Math.abs(value) >= 10000000) {
            if((value/10000000)%1.0==0){
                // Cast to long because values above int range would overflow.
                return (long)value/10000000+"Cr";
            }
            return decimalFormat.format(value/10000000)+"Cr";
        } else if(Math.abs(value) >= 100000) {
            if((value/100000)%1.0==0){
                return (int)value/100000+"L";
            }
            return decimalFormat.format(value/100000)+"L";
        } else if(Math.abs(value) >= 1000) {
            if((value/1000)%1.0==0){
                return (int)value/1000+"K";
            }
            return decimalFormat.format(value/1000)+"K";
        }
        if(value%1.0==0){
            return String.valueOf((int)value);
        }
        return decimalFormat.format(value);
    }
}
