/*
 * Serves one content path, customer/image, by fetching an account's image record from the server
 * and returning the JSON reply in a cursor. CustomerImageContract builds the content URI from an
 * account ID and later parses the cursor into a CustomerImage. Its HttpHandler sends
 * AccountImage/GetAccountImage with the ID as AccountID and wraps the body in a one-cell cursor.
 * mCustomerImageHandler, registered in onCreate, joins the two for query; the other operations do
 * nothing.
 */
package com.branerix.clm.common.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.branerix.clm.common.model.CustomerImage;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public abstract class CustomerContentProvider extends BaseContentProvider {

	private static final String CUSTOMER_IMAGE_PATH = "customer/image";

	@Override
	public boolean onCreate() {
		addQueryHandler(CUSTOMER_IMAGE_PATH, mCustomerImageHandler);
		return true;
	}

	public static class CustomerImageContract extends ContentProviderContract<CustomerImage> {

		private static final String PARAM_ACCOUNT_ID = "accountid";
		private static final String URI_PATH = CUSTOMER_IMAGE_PATH;

		/**
		 * Built from the item cursor base type, "/vnd.", the lowercased MenuContentProvider class
		 * name and ".customer.image". The handler's getType returns it for any URI.
		 */
		protected static final String CONTENT_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." +
				MenuContentProvider.class.getName().toLowerCase() + ".customer.image";

		public CustomerImageContract(
				Class<? extends BaseContentProvider> contentProvider) {
			super(contentProvider);
		}

		/**
		 * appendEncodedPath keeps the slash in customer/image, so the URI gets the two segments
		 * customer and image rather than one escaped segment. Account ID 42 then adds
		 * accountid=42.
		 */
		public Uri createUri(String accountID) {
			Uri uri = new Uri.Builder()
					.scheme(ContentResolver.SCHEME_CONTENT)
					.authority(getAuthority())
					.appendEncodedPath(URI_PATH)
					.appendQueryParameter(PARAM_ACCOUNT_ID, accountID)
					.build();

			return uri;
		}
		
		@Override
		public CustomerImage convert(Cursor data) {
			// Only the first row is read, and an empty cursor gives null.
			CustomerImage result = null;
			if (data.moveToFirst()) {
				String json = data.getString(0);
				result = HttpClient.newJSONConverter(json).getResult(CustomerImage.class);
			}
			return result;
		}
		
		public static class HttpHandler extends BaseHttpRequestHandler {

			private static final String PARAM_HTTP_ACCOUNT_ID = "AccountID";

			@Override
			protected String getPath(Uri request) {
				return "AccountImage/GetAccountImage";
			}

			@Override
			protected void addParameters(Uri request, Uri.Builder urlBuilder) {
				urlBuilder.appendQueryParameter(
						PARAM_HTTP_ACCOUNT_ID, request.getQueryParameter(PARAM_ACCOUNT_ID));
			}

			@Override
			Cursor convert(Response response) {
				// The body is read whole into one "result" cell; if reading it throws, null is
				// returned instead of a cursor.
				MatrixCursor cursor = null;
				try {
					String s = response.body().string();
					cursor = new MatrixCursor(new String[] { "result" }, 1);
					cursor.newRow().add(s);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return cursor;
			}

		}

	}

	private BaseContentProvider.QueryHandler mCustomerImageHandler = new BaseContentProvider.QueryHandler() {

		// Returns response.data without calling success(), so a failed call arrives as the error
		// cursor. Only an IOException gives null.
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {

			Cursor cursor = null;
			CustomerImageContract.HttpHandler requestHandler =
					new CustomerImageContract.HttpHandler();
			Request request =
					requestHandler.createHttpRequest(getContext(), uri);
			try {
				ContentProviderResponse response =
						HttpClient.INSTANCE.execute(request, requestHandler);
				cursor = response.data;
			} catch (IOException e) {
				e.printStackTrace();
			}

			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return CustomerImageContract.CONTENT_TYPE;
		}

	};

	
}
