package com.dorsabex.zither.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RecordInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordDatabaseHelperTest {
	private RecordDatabaseHelper records;

	@Before
	public void emptyDatabase() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		records = ZitherApplication.getInstance().getRecordDao();
		records.clearRecords();
	}

	private long save(String userId, String fileName, int isUpload) {
		RecordInfo record = new RecordInfo();
		record.userId = userId;
		record.fileName = fileName;
		record.showName = fileName;
		record.isUpload = isUpload;
		return records.saveRecord(record);
	}

	@Test
	public void aFileNameIsSavedOnceAndListsComeNewestFirst() {
		save("3", null, 0);
		save("1", "1-a.wav", -1);
		save("1", "1-b.wav", 0);
		assertEquals(-1, save("1", "1-a.wav", 0));
		save("2", "2-c.wav", 0);
		List<RecordInfo> mine = records.queryByUserId("1");
		assertEquals(2, mine.size());
		assertEquals("1-b.wav", mine.get(0).fileName);
		assertEquals(-1, records.queryByFileAndUser("1-a.wav", "1").isUpload);
		assertNull(records.queryByFileAndUser("1-a.wav", "2"));
	}

	@Test
	public void countUploadedCountsTheUsersUploadedRecordsAndDeleteByIdRemovesOne() {
		save("1", "1-a.wav", -1);
		save("1", "1-b.wav", 0);
		save("1", "1-c.wav", 0);
		save("2", "2-d.wav", 0);
		assertEquals(2, records.countUploaded("1"));
		RecordInfo b = records.queryByFileAndUser("1-b.wav", "1");
		assertEquals(1, records.deleteById(b.id));
		assertEquals(1, records.countUploaded("1"));
		assertNull(records.queryByFileAndUser("1-b.wav", "1"));
	}
}
