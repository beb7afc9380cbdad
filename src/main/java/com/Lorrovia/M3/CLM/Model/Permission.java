/*
 * Keeps seven access flags as a string of '0'/'1' digits, padded to seven characters, made from an
 * integer's binary form. Each action constant is an index counted from the left, so APPEND (0)
 * maps to bit value 64 and READ (6) to bit value 1. The can* methods read one digit through
 * hasPermission, the set* methods overwrite one through setPermissionInAction, and the digits
 * convert back to numbers or to labels fetched from the CLM instance.
 */
package com.Lorrovia.M3.CLM.Model;

import android.content.Context;

import com.Lorrovia.M3.CLM.utils.CLM;
import com.Lorrovia.M3.CLM.utils.CLMUtils;

public class Permission {
	
	private CLM mCLM = null;
	
    public static final int READ = 6;
    public static final int WRITE = 5;
    public static final int CREATE = 3;
    public static final int DELETE = 4;
    public static final int SHARE = 1;
    public static final int APPEND = 0;
    public static final int ASSIGN = 2;

    private String mPermission;

    public Permission(Context context, int permission) {
        mPermission = Integer.toBinaryString(permission);
        // Example: 3 gives "11", padded to "0000011", so indexes 5 and 6 are set and canWrite and
        // canRead return true.
        mPermission = padleft(mPermission, '0', 7);
        mCLM = CLM.getInstance(context);
    }

    public Permission(Context context, String permission) {
        // Throws NumberFormatException if the text is not a decimal integer.
        int iPermission = Integer.parseInt(permission);
        mPermission = Integer.toBinaryString(iPermission);
        mPermission = padleft(mPermission, '0', 7);
        mCLM = CLM.getInstance(context);
    }
    
    /// <summary>
    /// Pads left the specified binary string s.
    /// </summary>
    /// <param name="s">The binary string to pad.</param>
    /// <param name="c">The character to pad with.</param>
    /// <param name="length">The length of the padded string.</param>
    /// <returns>The padded string.</returns>
    private String padleft(String s, char c, int length) {
        String val = "";
        // Pads only when s has at most length characters; a longer string, such as the 32 digits
        // of a negative int, is returned unchanged.
        if (s.length() - 1 < length) {
            for (int x = 1; x <= (length - s.length()); x++) {
                val += c;
            }
            val += s;
        } else {
            val = s;
        }

        return val;
    }

    public boolean canRead() {
        return hasPermission(READ);
    }

    public boolean canWrite() {
        return hasPermission(WRITE);
    }

    public boolean canCreate() {
        return hasPermission(CREATE);
    }

    public boolean canDelete() {
        return hasPermission(DELETE);
    }

    public boolean canShare() {
        return hasPermission(SHARE);
    }

    public boolean canAppend() {
        return hasPermission(APPEND);
    }

    public boolean canAssign() {
        return hasPermission(ASSIGN);
    }

    public boolean hasPermission(int action) {
        boolean canAct = false;
        // An index past the end of the string counts as not granted instead of throwing.
        if (mPermission.length() - 1 >= action) {
            if (mPermission.charAt(action) == '1')
                canAct = true;
            else
                canAct = false;
        }

        return canAct;
    }

    public void setReadPermission(boolean can) {
        setPermissionInAction(READ, can);
    }

    public void setWritePermission(boolean can) {
        setPermissionInAction(WRITE, can);
    }

    public void setDeletePermission(boolean can) {
        setPermissionInAction(DELETE, can);
    }

    public void setAppendPermission(boolean can) {
        setPermissionInAction(APPEND, can);
    }

    public void setSharePermission(boolean can) {
        setPermissionInAction(SHARE, can);
    }

    public void setAssignPermission(boolean can) {
        setPermissionInAction(ASSIGN, can);
    }

    public void setPermissionInAction(int action, boolean can) {
        StringBuilder sbPermission = new StringBuilder(mPermission);
        // Unlike hasPermission, an index outside the string throws
        // StringIndexOutOfBoundsException.
        sbPermission.setCharAt(action, can ? '1' : '0');
        mPermission = new String(sbPermission);
    }

    public String permissionsAsString() {
        String strP;
        // Labels are appended in the order read, write, create, delete, share, append, each one
        // after read preceded by ", ".
        strP = canRead() ? mCLM.getString("read") : "";
        strP += (canWrite()) ? ", " + mCLM.getString("write") : "";
        strP += (canCreate()) ? ", " + mCLM.getString("create") : "";
        strP += (canDelete()) ? ", " + mCLM.getString("delete") : "";
        strP += (canShare()) ? ", " + mCLM.getString("share") : "";
        strP += (canAppend()) ? ", " + mCLM.getString("append") : "";

        return strP;
    }

    public String getBinaryRepresentation() {
        return mPermission;
    }

    public String getDecimalRepresentation() {
    	// Conversion is delegated to CLMUtils.binaryToInt and the number is returned as text.
    	return String.valueOf(CLMUtils.binaryToInt(mPermission));
    }
    
    public int getIntegerRepresentation(){
    	// Parses the 0/1 digits as base 2, so "0000011" yields 3.
    	return Integer.parseInt(mPermission, 2);
    }
}
