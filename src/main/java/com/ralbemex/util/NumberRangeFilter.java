/*
 * Limits a numeric text field to digits and at most one decimal point, with a value limit and at
 * most maxDecimals digits after the point. Each edit is first checked on the inserted text alone.
 * The field text as it would read after the edit is then rebuilt from dest and source and checked
 * as a whole. Returning source accepts the edit, "" rejects it, and null leaves the input as
 * typed. The limit is 100 on the whole value when highRange is set and 99 on the integer part
 * otherwise. A toast appears only when a whole number goes over 100.
 */
package com.ralbemex.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberRangeFilter implements InputFilter{
        /**
         * When false, only the integer part is compared with 99, so 99.5 passes; when true, the
         * whole value may not go above 100.
         */
        private  boolean highRange=false;
        private final Context context;
        private final Pattern numberPattern;
        /**
         * With 0, "5." is accepted because it has no decimal digits, but "5.1" is rejected.
         */
        private int maxDecimals;
        public NumberRangeFilter(boolean highRange,int maxDecimals,Context context){
                this.highRange = highRange;
                this.maxDecimals = maxDecimals;
                this.context = context;
                // Matches any run of digits and points, including the empty string; the
                // single-point rule is checked later on the rebuilt text.
                numberPattern = Pattern.compile("([0-9]|\\.)*");
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                        Spanned dest, int dstart, int dend) {
                //控制用户只入数字
                if("".equals(source.toString())){
                        // An empty source is a deletion, which is always let through.
                        return null;
                } 
                String dValue = dest.toString();
                Matcher numberMatcher = this.numberPattern.matcher(source);                        
                // Rejects a second point, any non-digit text, and a point typed into an empty
                // field.
                if(dValue.contains(".") && ".".equals(source)){       
                        return "";
                }else if(!numberMatcher.matches()){ 
                        return "";                                                
                }else if(".".equals(source) && TextUtils.isEmpty(dValue)){
                        return "";
                }
                else{
                        //控制用户只能输入一定范围和小数位数的金额
                        StringBuffer sb=new StringBuffer();
                        // Rebuilds the result as kept prefix, inserted slice, kept suffix; for
                        // example dest "12" with the cursor at 2 and source "3" gives "123".
                        sb.append(dest, 0, dstart);     
                        sb.append(source, start, end);    
                        sb.append(dest, dend, dest.length());
                        if(sb.indexOf(".") != sb.lastIndexOf(".")){
                                return "";
                        }
                        if(sb.length() > 0 && sb.charAt(0) == '.'){
                                return "";
                        }
                        // split drops trailing empty strings, so "5." gives one element and goes
                        // to the whole-number branch below.
                        String[] resultStrArr=sb.toString().split("\\.");
                        if(resultStrArr.length == 2){
                                double moneyValue = Double.parseDouble(resultStrArr[0]);
                                boolean valueFlag = true;
                                boolean decimalsFlag = false;
                                if(highRange){
                                        // Compares the whole value with 100 plus a small
                                        // tolerance: "99.99" passes and "100.5" fails.
                                        valueFlag = (Double.parseDouble(sb.toString())-100>0.000001?false:true);               
                                }else{
                                        // Only the integer part is compared here, so "99.9" passes
                                        // and "100.1" fails.
                                        valueFlag = (moneyValue-99>0.000001?false:true);                
                                }
                                try {
                                        // With maxDecimals 2, "3.456" has three decimal digits and
                                        // is rejected; decimalsFlag starts false, so an exception
                                        // here also rejects the edit.
                                        decimalsFlag = resultStrArr[1].toCharArray().length > maxDecimals ? false : true;
                                } catch (Exception e) {
                                }
                                if(valueFlag && decimalsFlag){                                        
                                        return source;
                                }else{                        
                                        return "";
                                }
                        }else{
                                // Reached for whole numbers and for a trailing point, since "5."
                                // parses as 5. With highRange, "101" shows the toast and is
                                // rejected.
                                double moneyValue = Double.parseDouble(sb.toString());
                                if(highRange){
                                        if(moneyValue>100){
                                                Toast.makeText(context, "超出最大范围100", Toast.LENGTH_SHORT).show();
                                                return "";
                                        }else{
                                                return source;
                                        }
                                }else{
                                        if(moneyValue>99){
                                                return "";
                                        }else{
                                                return source;
                                        }
                                }
                        }                         
                }
                
        }        
	}
