package com.Lorrovia.M3.CLM.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.Lorrovia.M3.CLM.R;
import com.google.gson.Gson;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups helpers for reading JSON fields, serializing objects with Gson, converting binary strings
 * to ints and choosing drawable icons by name. It also cancels lists of AsyncTasks and deletes
 * files in internal storage whose names contain a given text. Finally, it turns UTC timestamps
 * into short local date-time strings. All helpers are static except getCLMIcon.
 */
public final class CLMUtils {
 
  
    /**
     * Returns null when the field is absent or getString throws; inObj must not be null.
     */
    public static final String getStringFromJSONObject(JSONObject inObj, String fieldName) {
        String result = null;

        try {
            if (inObj.has(fieldName)) {
                result = inObj.getString(fieldName);
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
        
        return result;
    }
    
    public static final String jsonToString(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }
    
    /**
     * Converts binary integer to decimal integer
     * @param binary (String)
     * @return
     */
    public static final int binaryToInt(String binary) {     
        // Each '1' at index i adds 2 raised to (length - 1 - i), and every other character counts
        // as zero; for example, "1011" gives 8 + 2 + 1 = 11. A sum above Integer.MAX_VALUE narrows
        // to Integer.MAX_VALUE.
        double power = 0;
        double decimal = 0;
        for (int i = 0; i < binary.length(); i++)
        {
            if (binary.charAt(i) == '1')
            {
                power = Math.pow(2, binary.length() - 1 - i);
                decimal += power;
            }
        }
        return (int) decimal;
    
        }
    
    /**
     * Converts binary integer to decimal integer
     * @param binary (int)
     * @return
     */
    public static final int binaryToInt(int binary) {     
        // The decimal digits of the int are read as bits, so 101 gives 5. A leading '-' is
        // ignored, so -101 also gives 5.
        return binaryToInt(String.valueOf(binary));
    
        }
    
    public int getCLMIcon(String iconName) {
        
        // Any name other than the four listed gives the generic drawable, and a null name makes
        // the string switch throw NullPointerException.
        switch (iconName) {
            case "accounts": 
                return R.drawable.accounts;
            
            case "quotes": 
                return R.drawable.quotes;
            
            case "contacts":
                return R.drawable.contacts;
            
            case "activities":
                return R.drawable.activities;
            
            default:
                return R.drawable.generic;
        }
    }
    
    public static final int getAccountMenuIcon(String iconName) {
        // There is no "accounts" case here, so it and any other unmatched name reach the generic
        // drawable after the switch.
        switch (iconName) {

        case "quotes":
            return R.drawable.sel_acc_quotes;

        case "contacts":
            return R.drawable.sel_acc_cont;

        case "opportunities":
            return R.drawable.sel_acc_opport;

        case "activities":
            return R.drawable.sel_acc_activ;

        }

        return R.drawable.generic;
    }
    
    /**
     * Cancels all tasks and clears the list
     * @param tasksList
     */
    public static final void cancelAndNullAsyncTasks(List<AsyncTask> tasksList) {
        for (AsyncTask t : tasksList) {
            // Passing true lets a task that is already running be interrupted. Afterwards the list
            // is emptied, so it must support clear.
            t.cancel(true);
        }
        
        tasksList.clear();
    }


    /**
     * Clears all cache images for a specific entity
     * @param context
     * @param entity
     * @return
     */
    public static final int clearCacheEntityImage(Context context, String entity) {
        // Scans getFilesDir, the same directory openFileOutput writes to in AsyncImageLoader.
        // Subdirectories are skipped.
        int counter = 0;
        File cacheDir = context.getFilesDir();
        if (cacheDir.isDirectory()) {
            File[] children = cacheDir.listFiles();
            if (children.length != 0) {
                for (File f: children) {
                    if (f.isFile()) {
                        String currentFileName = f.getName();
                        // This is a substring match anywhere in the name, so entity "acc" matches
                        // both "acc12.png" and "xacc.jpg".
                        if (currentFileName.contains(entity)) {
                            f.delete();
                            // The count goes up whether or not delete succeeds.
                            counter++;
                        }
                    }
                }
            }
           
        }
        
        return counter;
    }
    
    public static String utcDateToLocal(String utcDate) {
        String result = "";

        int colonIndex = utcDate.lastIndexOf(':');

        if (colonIndex == -1) {

            return "";

        } else {

            // Everything from the last colon onward is dropped, so "yyyy-MM-ddTHH:mm:ss" keeps
            // only "yyyy-MM-ddTHH:mm".
            String toDate = utcDate.substring(0, colonIndex);
            // Splitting on '-', 'T' and ':' must give five numeric tokens. Otherwise nextToken or
            // parseInt throws, outside the try below.
            StringTokenizer strTok = new StringTokenizer(toDate, "-T:");
            // Extract date and time from format yyyy-MM-ddTHH:mm
            int year      = Integer.parseInt(strTok.nextToken());
            int month     = Integer.parseInt(strTok.nextToken());
            int day       = Integer.parseInt(strTok.nextToken());
            int hour      = Integer.parseInt(strTok.nextToken());
            int minute    = Integer.parseInt(strTok.nextToken());      
            
            GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
             
            // GregorianCalendar months start at zero, hence month - 1.
            date.set(year, month-1, day, hour, minute);
            
            Date dt = date.getTime();
            
            try {  
                // The UTC instant is formatted in the device's default time zone and locale, which
                // is what makes the output local.
                DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                result = fmt.format(dt);
                    
            } catch (Exception e) {     
                String error = e.getMessage();
                Log.e("CLMUtils", error);
            }
        }
        
        return result;
    }
}
