/*
 * Wraps the cursor from a server call and tells failure from success by the cursor's columns
 * rather than by a flag. fail stores an ErrorCode's value in one row under a marker column, while
 * success keeps the given cursor. success(), getError and getResult all read that same data
 * cursor.
 */
package com.branerix.clm.common.provider;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.branerix.clm.common.ErrorCode;

public class ContentProviderResponse {

	/**
	 * Marker column, for example
	 * "com_branerix_clm_common_provider_ContentProviderResponse$ErrorCursor". Its presence alone
	 * marks a failure.
	 */
	private static final String ERROR_COLUMN_DATA = 
			ErrorCursor.class.getName().replace('.', '_');
	
	public final Cursor data;
	
	public ContentProviderResponse(Cursor data) {
		this.data = data;
	}
	
	
	static ContentProviderResponse fail(ErrorCode error) {
		ErrorCursor cursor = new ErrorCursor(new String[] { ERROR_COLUMN_DATA }, 1);
		cursor.newRow().add(Integer.valueOf(error.value));
		
		return new ContentProviderResponse(cursor);
	}

	static ContentProviderResponse success(Cursor data) {
		return new ContentProviderResponse(data);
	}
	
	private boolean error(){
		return data.getColumnIndex(ERROR_COLUMN_DATA) != -1;
	}
	
	public boolean success(){
		return !error();
	}
	
	public <T> T getResult(ContentProviderContract<T> contract){
		return contract.convert(data);
	}
	
	/**
	 * Moves the cursor to its first row as a side effect. A non-error response and an empty error
	 * cursor both give ErrorCode.None; otherwise the stored int is mapped through ErrorCode.from.
	 */
	public ErrorCode getError(){
		ErrorCode errorRet;
		if(!error() || !data.moveToFirst()){
			errorRet = ErrorCode.None;
		}else{
			int errorValue = data.getInt(0);
			errorRet = ErrorCode.from(errorValue);
		}
		
		return errorRet; 
	}
	
	private static class ErrorCursor extends MatrixCursor{

		public ErrorCursor(String[] columnNames, int initialCapacity) {
			super(columnNames, initialCapacity);
		}
		
	}
}
