/*
 * Checks that LogWriter creates its log directory and appends operation and error lines, in call
 * order, to one file per day.
 */
package com.selbetor.GoodsUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOpAndErrLinesToTodaysLog() throws Exception {
		File dir = new File(tmp.getRoot(), "logs");
		LogWriter logwriter = new LogWriter(dir.getPath());
		assertTrue(dir.isDirectory());
		logwriter.writeOp("шаг");
		logwriter.writeErr("ошибка");
		// The log name carries today's date as yyMMdd between a fixed prefix and suffix.
		File log = new File(dir, "cmd.update." + new SimpleDateFormat("yyMMdd").format(new Date()) + ".log");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		// Each line is three colon-free two-digit groups joined by hyphens, then a colon, the O or
		// E tag, a colon and the message.
		assertTrue(lines.get(0), lines.get(0).matches("\\d\\d-\\d\\d-\\d\\d:O:шаг"));
		assertTrue(lines.get(1), lines.get(1).matches("\\d\\d-\\d\\d-\\d\\d:E:ошибка"));
	}
}
