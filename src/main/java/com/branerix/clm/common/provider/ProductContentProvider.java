/*
 * Fetches a paged product list from an HTTP server through a content provider.
 * ProductListContract.createUri encodes the filter and paging values as content-URI query
 * parameters, which are the internal flag, service expense category, page size, page number and an
 * optional warehouse ID. The handler registered in onCreate answers query by letting HttpHandler
 * rename those parameters to the server's names for "Product/ListProduct" and then executing the
 * request. The raw response body comes back as a single-column cursor. ProductListContract.convert
 * then parses it into a list of maps. The other provider operations do nothing.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.Uri.Builder;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class ProductContentProvider extends BaseContentProvider {

	@Override
	public boolean onCreate() {
		addQueryHandler(ProductListContract.URI_PATH, mProductListHandler);
		return false;
	}

	public static class ProductListContract extends ContentProviderContract<List<Map<String, String>>> {

		private static final String URI_PATH = "product/list";
		private static final String PARAM_INTERNAL_FLAG = "internal_flag";
		private static final String PARAM_SERVICE_EXPENSE_CATEGORY = "service_expense_category";
		private static final String PARAM_WAREHOUSE_ID = "warehouse_id";
		private static final String PARAM_PAGE_SIZE = "page_size";
		private static final String PARAM_PAGE_NUMBER = "page_number";
		
		/**
		 * The class name is lowercased here with the default locale, as toLowerCase() does when
		 * given no argument.
		 */
		protected static final String CONTENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + ProductContentProvider.class.getName().toLowerCase()
				+ ".product.list";
		
		/**
		 * Constructor
		 * @param clazz is the provider's class reference extends from <code>BaseContentProvider</code>
		 */
		public ProductListContract(Class<? extends BaseContentProvider> clazz) {
			super(clazz);
		}
		
		public Uri createUri(String internalFlag, String serviceExpenseCategory, 
				String warehouseID, int pageSize, int page) {
			// createUri("1", "Service", null, 20, 0) gives
			// .../product/list?internal_flag=1&service_expense_category=Service&page_size=20&page_number=0.
			// Page size and number are converted with String.valueOf.
			Builder builder = new Uri.Builder()
					.scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority())
					.appendEncodedPath(URI_PATH)
					.appendQueryParameter(PARAM_INTERNAL_FLAG, internalFlag)
					.appendQueryParameter(PARAM_SERVICE_EXPENSE_CATEGORY, serviceExpenseCategory)
					.appendQueryParameter(PARAM_PAGE_SIZE, String.valueOf(pageSize))
					.appendQueryParameter(PARAM_PAGE_NUMBER, String.valueOf(page));
					// A null or empty warehouse ID adds no parameter at all, and addParameters
					// checks for the same absence.
					if (!Strings.isNullOrEmpty(warehouseID)) {
						builder.appendQueryParameter(PARAM_WAREHOUSE_ID, warehouseID);
					}
					return builder.build();
		}
		
		@Override
		public List<Map<String, String>> convert(Cursor data) {
			// Starting from an empty list means an empty cursor gives an empty list, not null.
			List<Map<String,String>> resultList = Lists.newArrayList();
			if (data.moveToFirst()) {
				String rawResponse = data.getString(0);
				HttpClient.HttpResultConverter converter = HttpClient.newJSONConverter(rawResponse);
				resultList = converter.getResultAsListOfMap();
			}
			return resultList;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String URL_PATH = "Product/ListProduct";
			private static final String PARAM_HTTP_INTERNAL_FLAG = "InternalFlag";
			private static final String PARAM_HTTP_SERVICE_EXPENSE_CATEGORY = "ServiceExpenseCategory";
			private static final String PARAM_HTTP_WAREHOUSE_ID = "WarehouseID";
			private static final String PARAM_HTTP_PAGE_SIZE = "PageSize";
			private static final String PARAM_HTTP_PAGE_NUMBER = "PageNumber";
			
			@Override
			protected String getPath(Uri request) {
				return URL_PATH;
			}

			@Override
			protected void addParameters(Uri request, Builder builder) {
				// The content-URI names are renamed to the server's names, for example
				// page_size=20 becomes PageSize=20, and the values are copied unchanged.
				builder.appendQueryParameter(PARAM_HTTP_INTERNAL_FLAG, 
						request.getQueryParameter(PARAM_INTERNAL_FLAG))
				.appendQueryParameter(PARAM_HTTP_SERVICE_EXPENSE_CATEGORY, 
						request.getQueryParameter(PARAM_SERVICE_EXPENSE_CATEGORY))
				.appendQueryParameter(PARAM_HTTP_PAGE_SIZE, 
						request.getQueryParameter(PARAM_PAGE_SIZE))
				.appendQueryParameter(PARAM_HTTP_PAGE_NUMBER, 
						request.getQueryParameter(PARAM_PAGE_NUMBER));
				
				//the warehouse is only sent when one is given
				String warehouse = request.getQueryParameter(PARAM_WAREHOUSE_ID);
				if (!Strings.isNullOrEmpty(warehouse)) {
					builder.appendQueryParameter(PARAM_HTTP_WAREHOUSE_ID, 
							request.getQueryParameter(PARAM_WAREHOUSE_ID));
				}
			}

			@Override
			Cursor convert(Response response) {
				MatrixCursor cursor = null;
				try {
					// The body is kept as one unparsed string in the "result" column; if reading
					// it throws IOException, null is returned instead of a cursor.
					String rawResponse = response.body().string();
					cursor = new MatrixCursor(new String[] {"result"}, 1);
					cursor.newRow().add(rawResponse);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
			}
		}
		
		
	}
	
	private QueryHandler mProductListHandler = new QueryHandler() {
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			// A fresh handler per call builds the request from the content URI; an IOException
			// gives a null cursor, so callers see null rather than an empty result.
			Cursor result = null;
			ProductListContract.HttpHandler handler = new ProductListContract.HttpHandler();
			Request request = handler.createHttpRequest(getContext(), uri);
			
			try {
				ContentProviderResponse response = HttpClient.INSTANCE.execute(request, handler);
				result = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			// Only query is served on this path; update and delete return 0, and insert returns
			// null.
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return ProductListContract.CONTENT_TYPE;
		}
		
	};
}
