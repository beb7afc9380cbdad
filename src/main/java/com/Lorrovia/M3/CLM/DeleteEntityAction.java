/*
 * Confirms and runs the deletion of one entity, identified by table name and primary key, and
 * reports the outcome to an optional listener. deleteEntity stores the target and shows a yes/no
 * dialog with this object as click handler. A yes shows a progress dialog and starts either an
 * Office 365 share task or a content-provider remove, both given the same EntityAsyncHandler. Its
 * delete callback lands in onEntityDelete, which may start a second, local delete that calls back
 * into the same method. The progress dialog is handed to the listener and never dismissed here.
 */
package com.Lorrovia.M3.CLM;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.Lorrovia.M3.CLM.Api.LocalEntityContentProvider;
import com.Lorrovia.M3.CLM.Api.LocalEntityShareContentProvider;
import com.Lorrovia.M3.CLM.Handler.EntityAsyncHandler;
import com.Lorrovia.M3.CLM.Office365.Office365Utils;
import com.Lorrovia.M3.CLM.Office365.Tasks.ActivityShareTask;
import com.Lorrovia.M3.CLM.utils.CLM;
import com.branerix.clm.common.ErrorCode;
import com.branerix.clm.common.provider.EntityContentProvider;
import com.branerix.clm.common.provider.EntityShareContentProvider;

public class DeleteEntityAction implements DialogInterface.OnClickListener, EntityAsyncHandler.OnEntityActionFinishedListener
{

	/**
	 * May stay null, in which case outcomes are dropped; set it before the delete finishes.
	 */
	private OnDeleteEntityActionFinishedListener mListener = null;
	private Context mCtx = null;
	private EntityAsyncHandler mDeleteHandler = null;

	private String mTableName = null;
	private String mPrimaryKey = null;
	private String mName = null;
	private ProgressDialog mProgressDiag = null;

	private CLM mCLM;

	public DeleteEntityAction(Context ctx)
	{
		mCtx = ctx;
        mCLM = CLM.getInstance(ctx);
	}

	/**
	 * Must run before any dialog click, because onClick uses the handler, table and key set here;
	 * calling it again replaces the pending target.
	 */
	public void deleteEntity(String name, String tableToDelete, String primaryKey)
	{
		//Instantiate the delete handler
		mDeleteHandler = new EntityAsyncHandler(mCtx.getContentResolver(), this);

		//Save info about what entity is to be deleted for usage later.
		mPrimaryKey = primaryKey;
		mTableName = tableToDelete;
		mName = name;

		AlertDialog.Builder confirmDiag = new AlertDialog.Builder(mCtx, R.style.Soho_Theme_Dialog_MinWidth);
		AlertDialog confirmDiagObj = confirmDiag.setTitle(mCLM.getString("WindowTitle_ConfirmDelete")).setMessage(mCLM.getString("MessageBox_ConfirmDelete")).setPositiveButton(mCLM.getString("yes_msg"), this).setNegativeButton(mCLM.getString("no_msg"), this).create();
		confirmDiagObj.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
			{
				mProgressDiag = new ProgressDialog(mCtx, R.style.Soho_Theme_Dialog_NoActionBar_MinWidth);
				mProgressDiag.setMessage(mCLM.getString("ProgressMessage_Deleting"));
				mProgressDiag.show();

                // Use the Office 365 share task when sharing is enabled for this table
                if(Office365Utils.isOffice365Enabled(mCtx, mTableName))
                {
                    // Receives the shared handler and this object's table and key; the break skips
                    // the content-provider remove below.
                    ActivityShareTask sTask = new ActivityShareTask(mCtx,mDeleteHandler,mTableName,mPrimaryKey);
                    sTask.execute();
                    break;
                }
                // Use the content provider to remove the entity from the table

                EntityContentProvider.TableRemoveContract removeTable =
                        new EntityContentProvider.TableRemoveContract(LocalEntityContentProvider.class);
                // Token 0 is one of the two tokens onEntityDelete treats as success when the
                // result is 200.
                mDeleteHandler.startDelete(0,
                        mTableName,
                        removeTable.createUri(mTableName, mPrimaryKey),
                        null,
                        null);
				break;

			}
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
		}

	}

	@Override
	public void onEntityUpdated(int token, Object cookie, int result)
	{
		// Do nothing
	}

	@Override
	public void onEntitySaved(int token, Object cookie, Uri saveUri)
	{
		// Do nothing
	}

	@Override
	public void onEntityDelete(int token, Object cookie, int result)
	{
		// A 200 result notifies the listener with success depending on the token alone; a 404 is
		// retried locally, and any other result is reported as a failure.
		if(result == 200)
		{

			boolean success;

			// For example, result 200 with token 0 reports success, while result 200 with token 5
			// reports failure.
			if(token == 200 || token == 0)
			{
				success = true;
			}
			else
			{
				success = false;
			}

			if(mListener != null)
			{
				mListener.onDeleteEntityActionFinished(mProgressDiag, success);
			}

		}
		else if(result == ErrorCode.HttpNotFound.value)
		{
            //Attempt a local delete if the api failed because it was unable to find the matching entity
			if(mTableName.contains("Share"))
            {
                // The table test above is a case-sensitive substring match: a name containing
                // Share uses the share provider's delete contract, any other name the plain table
                // contract.
                EntityShareContentProvider.EntityShareDeleteContract deleteEntityShare = new EntityShareContentProvider.EntityShareDeleteContract(LocalEntityShareContentProvider.class);
                mDeleteHandler.startDelete(0, mTableName, deleteEntityShare.createUri(mTableName, mPrimaryKey), null, null);
            }
            else
            {
                EntityContentProvider.TableDeleteContract deleteEntity = new EntityContentProvider.TableDeleteContract(LocalEntityContentProvider.class);
                // Both local deletes use token 0, so a 200 from them counts as success on the next
                // call to this method.
                mDeleteHandler.startDelete(0, mTableName, deleteEntity.createUri(mTableName, mPrimaryKey), null, null);
            }
		}
		else if(mListener != null)
		{
			// Reached for results other than 200 and not-found; with no listener set, nothing is
			// reported and the progress dialog stays open.
			mListener.onDeleteEntityActionFinished(mProgressDiag, false);
		}
	}

	public void setOnEntityDeleteActionFinishedListener(OnDeleteEntityActionFinishedListener listener)
	{
		mListener = listener;
	}

	public interface OnDeleteEntityActionFinishedListener
	{
		void onDeleteEntityActionFinished(ProgressDialog progressDiag, boolean deleteSuccess);
	}
}
