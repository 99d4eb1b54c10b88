/*
 * Checks the export file names, copying and deleting in FileService. Each name is the job id, an
 * underscore and a fixed suffix, as an absolute path in the JVM temp directory, so "42" gives
 * tmp/42_LOG.xml. The copy target starts longer than the source, so identical bytes afterwards
 * show that the copy replaces the whole file and does not just overwrite its start.
 */
package com.lanvebex.ExportPPRServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServiceTest
{
	@TempDir
	Path dir;

	@Test
	void exportFilesAreNamedCopiedAndDeleted() throws Exception
	{
		String tmp = System.getProperty("java.io.tmpdir");
		assertEquals(new File(tmp, "42_LOG.xml").getAbsolutePath(), FileService.getLogFileName("42"));
		assertEquals(new File(tmp, "42_WORKPLAN.xml").getAbsolutePath(), FileService.getWorkplanFileName("42"));
		assertEquals(new File(tmp, "42_WPARTICLES.xml").getAbsolutePath(), FileService.getWorkplanArticleFileName("42"));
		assertEquals(new File(tmp, "42_RESOURCE.xml").getAbsolutePath(), FileService.getResourceFileName("42"));
		assertEquals(new File(tmp, "42_PROCESSFLOW.xml").getAbsolutePath(), FileService.getProcessFlowFileName("42"));
		assertEquals(new File(tmp, "42_ARTICLES.xml").getAbsolutePath(), FileService.getArticlesFileName("42"));
		assertEquals(new File(tmp, "42_EXPAND.xml").getAbsolutePath(), FileService.getExpandFileName("42"));

		// (byte) i wraps every 256, so the 3000 bytes repeat every byte value.
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		Path source = Files.write(dir.resolve("source.xml"), data);
		Path target = Files.write(dir.resolve("target.xml"), new byte[5000]);
		FileService.copyFile(source.toString(), target.toString());
		assertArrayEquals(data, Files.readAllBytes(target));

		FileService.deleteFile(target.toString());
		assertFalse(Files.exists(target));
		// a missing file only warns
		FileService.deleteFile(target.toString());
	}
}
