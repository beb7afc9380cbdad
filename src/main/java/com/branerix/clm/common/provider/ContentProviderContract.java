/*
 * Base for typed contracts: the constructor instantiates the given provider class by reflection
 * only to read its authority for URIs, and subclasses turn a result cursor into T through convert.
 * If instantiation fails, for example for an abstract class, the exception is swallowed and
 * getAuthority returns null.
 */
package com.branerix.clm.common.provider;

import android.database.Cursor;

public abstract class ContentProviderContract<T>{

	private String mAuthority;
	
	public ContentProviderContract(Class<? extends BaseContentProvider> contentProvider) {
		try {
			BaseContentProvider contentProviderInstance = contentProvider.newInstance();
			mAuthority = contentProviderInstance.getAuthority();
			
		} catch (InstantiationException | IllegalAccessException e) {		
		}
	}
	
	protected String getAuthority(){
		return mAuthority;
	}
	
	abstract public T convert(Cursor data);
		
}
