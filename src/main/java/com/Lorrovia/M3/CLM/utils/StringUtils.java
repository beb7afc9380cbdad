/*
 * Static string helpers: reading a stream into one string, filling numbered placeholders, and
 * Base64 conversion of text held as UTF-16LE bytes.
 */
package com.Lorrovia.M3.CLM.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {
    public final static String streamToString(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(isr);
        
        try {
            String temp;
            // readLine strips line terminators, so lines are joined with no separator; an
            // IOException ends the read and returns what was gathered.
            while (null != (temp = br.readLine())) {
                sb.append(temp);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        return sb.toString();
    }
    
    public final static String placeholder(String source, String... args) {
        String target = source;
        if (args.length > 0) {
            // Each {i} is replaced in turn by args[i], so ("{0} of {1}", "3", "5") gives "3 of 5";
            // a null arg throws only if its pattern occurs.
            for (int i = 0, max = args.length - 1 ; i <= max; i++) {
                // build the corresponding pattern '{x}'
                String pattern = "{" + i + "}";
                String param = args[i];

                if (target.contains(pattern)) {
                    target = target.replace(pattern, param);
                }
            }
        }
        
        return target;
    }
    
    public final static String base64toString(String encodedText) throws IOException {
    	byte[] encodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
        
        String data = new String(encodedBytes, "UTF-16LE");
    	String decodedData = new String(data.getBytes("UTF-8"));
    	
    	return decodedData;
    }
    
    public final static String stringToBase64(String data) throws IOException {
    	// "A" becomes bytes 0x41 0x00 and encodes to "QQA="; NO_WRAP keeps the result on one line.
    	byte[] encodeBytes = data.getBytes("UTF-16LE");
    	String encodedData = Base64.encodeToString(encodeBytes, Base64.NO_WRAP);
    	
    	return encodedData;
    }
}
