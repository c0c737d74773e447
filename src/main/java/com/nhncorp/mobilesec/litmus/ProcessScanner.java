/*
 * Builds a list of ProcessInfo by walking the numeric entries under /proc and reading each one's
 * cmdline file. If /proc can't be listed, the list comes back empty.
 */
package com.nhncorp.mobilesec.litmus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists running processes from /proc. A process's name is the first word of its cmdline; processes
 * whose cmdline can't be read or is empty are left out.
 */
final class ProcessScanner {
	static final class ProcessInfo {
		int pid;
		String processName;
	}

	List scan() {
		List processes = new ArrayList();
		File[] dirs = new File("/proc").listFiles();

		if (dirs == null) {
			return processes;
		}

		for (File dir : dirs) {
			// Only numeric names are process ids; entries such as self or meminfo are skipped.
			if (dir.getName().matches("[0-9]+") == false) {
				continue;
			}

			// A process that exits after the listing makes the open or read fail with an
			// IOException, and it is then left out.
			try (FileInputStream in = new FileInputStream(new File(dir, "cmdline"))) {
				// cmdline separates arguments with NUL bytes, so "com.app\0--x" yields "com.app";
				// the limit of 2 stops the split after the first field.
				String name = StreamUtil.readAll(in).split("\0", 2)[0];

				if (name.length() > 0) {
					ProcessInfo processInfo = new ProcessInfo();
					processInfo.pid = Integer.parseInt(dir.getName());
					processInfo.processName = name;
					processes.add(processInfo);
				}
			} catch (IOException e) {
			}
		}

		return processes;
	}
}
