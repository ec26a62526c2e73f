package com.callevel.locator.db;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.callevel.locator.entity.PushBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    @Test
    public void anSqlFileRunsStatementsOverSeveralLinesWithTheirLiterals() throws Exception {
        File sql = new File(Environment.getExternalStorageDirectory(), "kerui/push.sql");
        sql.getParentFile().mkdirs();
        Files.write(sql.toPath(), ("insert into c_push (type, uid, deviceid, wlid, title, time, content)\n"
                + "values (2, 5, 6, 0, '早;安', '2026-12-01 08:00', '围栏');\n").getBytes(StandardCharsets.UTF_8));
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.insertBySqlFile("push.sql");
        PushBean push = db.getPushData(5, 6).get(0);
        db.close();
        assertEquals("早;安", push.getTitle());
        assertEquals(2, push.getType());
    }
}
