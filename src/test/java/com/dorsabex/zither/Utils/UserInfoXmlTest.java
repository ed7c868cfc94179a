package com.dorsabex.zither.Utils;

import static org.junit.Assert.assertEquals;

import com.dorsabex.zither.bean.ConfData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserInfoXmlTest {
	@Test
	public void anEmptyFileIsAnEmptyConfigAndWrittenValuesReadBack() throws Exception {
		ConfData empty = UserInfoXml.readUserInfo(new ByteArrayInputStream(new byte[0]));
		assertEquals("", empty.nickName);
		assertEquals("", empty.photoPath);

		empty.nickName = "小<明> & 阿筝";
		empty.photoPath = "/sdcard/data/files/1-261215.jpg";
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		UserInfoXml.writeUserInfo(empty, file);
		ConfData read = UserInfoXml.readUserInfo(new ByteArrayInputStream(file.toByteArray()));
		assertEquals("小<明> & 阿筝", read.nickName);
		assertEquals("/sdcard/data/files/1-261215.jpg", read.photoPath);
	}
}
