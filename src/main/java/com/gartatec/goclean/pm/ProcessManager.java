/*
 * Scans /proc for numeric directory names and reads each one's cmdline file. From the name found
 * there and the pid parsed from the directory name it builds one AndroidAppProcess per entry.
 * readName does the reading and cutting, and a failure at one entry drops only that entry.
 */
package com.gartatec.goclean.pm;

import com.gartatec.goclean.pm.models.AndroidAppProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes by reading /proc, where each numeric entry is a pid.
 */
public class ProcessManager {

	/**
	 * One entry per readable /proc/[pid] whose cmdline names the process: the name is the
	 * cmdline up to its first NUL. Entries that cannot be read or have no name are left out.
	 */
	public static List<AndroidAppProcess> getRunningAppProcesses() {
		List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
		File[] entries = new File("/proc").listFiles();
		// listFiles returns null when /proc cannot be listed, and the result is then an empty
		// list.
		if (entries == null)
			return processes;
		for (File entry : entries) {
			int pid;
			try {
				// Entries such as "self" or "meminfo" are not numbers and are skipped.
				pid = Integer.parseInt(entry.getName());
			} catch (NumberFormatException e) {
				continue;
			}
			String name = readName(new File(entry, "cmdline"));
			// Kernel threads have an empty cmdline, which reads as "", so they are left out as
			// well.
			if (name != null && !name.isEmpty())
				processes.add(new AndroidAppProcess(name, pid));
		}
		return processes;
	}

	private static String readName(File cmdline) {
		byte[] buffer = new byte[1024];
		int length = 0;
		try (FileInputStream in = new FileInputStream(cmdline)) {
			int read;
			// Reading stops at end of file, when read returns -1, or when the 1024-byte buffer is
			// full, so a longer command line is cut at 1024 bytes.
			while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0)
				length += read;
		} catch (IOException e) {
			return null;
		}
		int end = 0;
		while (end < length && buffer[end] != 0)
			end++;
		// The bytes up to the first NUL are decoded with the platform's default charset and
		// trimmed of surrounding whitespace.
		return new String(buffer, 0, end).trim();
	}
}
