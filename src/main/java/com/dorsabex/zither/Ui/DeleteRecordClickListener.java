/*
 * Confirms the deletion of one record from the list. It finds the tapped row's record in the local
 * database and calls deleteRecord when isUpload is 0. It then removes the database row and the
 * cached file. Finally it rebuilds the adapter from a fresh query and closes the dialog. The row
 * index comes from parent.position on the long-click listener that opened the dialog.
 */
package com.dorsabex.zither.Ui;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RecordInfo;
import com.dorsabex.zither.cache.CacheManager;

import java.util.ArrayList;

class DeleteRecordClickListener implements View.OnClickListener {

		final RecordListActivity.DeleteLongClickListener parent;
		private final AlertDialog dialog;

		DeleteRecordClickListener(RecordListActivity.DeleteLongClickListener parent, AlertDialog dialog) {
			this.parent = parent;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The file name is read before anything is deleted, because the cache path below is
			// built from it.
			String recordFile = parent.activity.adapter.getRecord(parent.position).fileName;
			Log.e("RecordListActivity", "---------------------in onClick------------recordFile = "
					+ recordFile);

			RecordInfo r = ZitherApplication
					.getInstance()
					.getRecordDao()
					.queryByFileAndUser(recordFile,
							parent.activity.userId);

			Log.e("RecordListActivity",
					"---------------------in onClick------------r._id = " + r.id);

			// Only records with isUpload 0 go through deleteRecord; all other records are removed
			// only from the database and the cache.
			if (r.isUpload == 0) {
				parent.activity.deleteRecord(r.fileName, r.id);
			}

			ZitherApplication.getInstance().getRecordDao().deleteById(r.id);

			ArrayList<RecordInfo> recordList = ZitherApplication.getInstance()
					.getRecordDao()
					.queryByUserId(parent.activity.userId);

			CacheManager.getInstance().delete(
					parent.activity.dataDir + recordFile);

			// A new adapter is built from the re-queried rows instead of changing the old one, so
			// the deleted row no longer shows.
			parent.activity.adapter = parent.activity.new RecordAdapter(recordList);

			parent.activity.listView.setAdapter(parent.activity.adapter);

			dialog.dismiss();
		}
	};
