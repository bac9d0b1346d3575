package com.tormevex.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    @Test
    public void getRecordFindsByUrlAndByPackageWhenUrlIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        Record first = new Record();
        first.setUrl("http://a.example/one.apk");
        first.setPkgName("com.example.one");
        DatabaseUtils.insertRecord(context, first);
        Record second = new Record();
        second.setUrl("http://a.example/two.apk");
        second.setPkgName("com.example.two");
        second.setAppname("Two");
        DatabaseUtils.insertRecord(context, second);

        assertEquals("com.example.one", DatabaseUtils.getRecord(context, "http://a.example/one.apk", "").getPkgName());
        assertEquals("Two", DatabaseUtils.getRecord(context, "", "com.example.two").getAppname());
        assertNull(DatabaseUtils.getRecord(context, "http://a.example/none.apk", "com.example.two"));
    }
}
