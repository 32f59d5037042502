/*
 * Records a Throwable passed in the intent extra "ex". It prefixes the stack trace with a
 * second-resolution timestamp, logs it, and appends it to a file named by the current day. Intents
 * without that extra are ignored.
 */
package com.sysazo.inventory.service;

import android.app.IntentService;
import android.content.Intent;

import com.sysazo.inventory.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 错误信息记录服务：把 extra "ex" 中的异常写入 files/crash/ 下的日志文件并输出到 Logger
 */
public class CrashService extends IntentService {

	public CrashService() {
		super("CrashService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Throwable ex = (Throwable) intent.getSerializableExtra("ex");
		if (ex == null) {
			return;
		}
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String info = time + "\n" + writer.toString();
		Logger.myLog("crash").e(info);
		File dir = new File(getFilesDir(), "crash");
		// The result of mkdirs is ignored. If the directory already exists, the write below still
		// proceeds.
		dir.mkdirs();
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log";
		// Append mode keeps all crashes of one day in one file. For example, crashes at 09:00 and
		// at 17:00 on the same day both end up in the same crash-yyyyMMdd.log.
		try (FileWriter fileWriter = new FileWriter(new File(dir, name), true)) {
			fileWriter.write(info + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
