package com.gallazo.data;

import java.text.DecimalFormat;

public class ShortValue {
    /**
     * Thresholds apply to the absolute value: from 10000000 the suffix is Cr, from 100000 it is L,
     * from 1000 it is K, and 0 returns "". For example, 25000000 gives "2.5Cr".
     */
    public static String shortValue(double value) {
        // "#.0" keeps one decimal and no leading zero, so 0.5 gives ".5" and 9999 gives "10.0K".
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        if(value==0){
            return "";
        }
        else if(Math.abs(value) >= 10000000) {
            double d =value/10000000;
            if(d%1.0==0){
                return (long)value/10000000+"Cr";
            }
            return decimalFormat.format(value/10000000)+"Cr";
        } else if(Math.abs(value) >= 100000) {
            double d =value/100000;
            if(d%1.0==0){
                return (int)value/100000+"L";
            }
            return decimalFormat.format(value/100000)+"L";
        } else if(Math.abs(value) >= 1000) {
            double d =value/1000;
            if(d%1.0==0){
                return (int)value/1000+"K";
            }
            return decimalFormat.format(value/1000)+"K";
        }
        double d =value;
        if(d%1.0==0){
            return String.valueOf((int)value);
        }
        return decimalFormat.format(value);
    }
}
