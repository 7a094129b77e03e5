/*
 * Static helpers for deleting directory trees, writing and reading whole text files, and ordering
 * files by modification time. When a file cannot be opened for writing, the error goes to the
 * error reporter and is not thrown, while reading lets a missing file surface as
 * FileNotFoundException. The comparator takes each file's timestamp once, when it is built, so
 * later sorts see those values even if the files change on disk.
 */
package app.files;

import logging.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class FileUtils {

    /**
     * Expects a directory, since listFiles returns null for other paths. Children are deleted
     * depth-first, and the directory itself is deleted only when the result of the last child
     * handled is true.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        boolean result = true;
        File[] contents = fileOrDirectory.listFiles();
        for (File f : contents) {
            if (f.isDirectory()) {
                result = deleteRecursively(f);
            } else {
                result = f.delete();
            }
        }
        if (result) {
            result = fileOrDirectory.delete();
        }
        return result;
    }

    public static void writeText(File file, String content) {
        PrintWriter out = null;
        try {
            // Opening a PrintWriter on a File truncates it, so the content replaces what was there
            // and is followed by a line separator.
            out = new PrintWriter(file);
            out.print("");
            out.flush();
            out.println(content);
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static String readText(File file) throws FileNotFoundException {
        // The byte length is only a starting capacity. The result drops the final line terminator,
        // so a file holding "a\nb\n" reads back as "a\nb".
        StringBuilder builder = new StringBuilder((int)file.length());
        Scanner scanner = new Scanner(new BufferedReader(new FileReader(file)));
        try {
            while (scanner.hasNextLine()) {
                // nextLine strips line terminators, so a '\n' is put back between lines.
                builder.append(scanner.nextLine());
                if (scanner.hasNextLine()) {
                    builder.append('\n');
                }
            }
        } finally {
            scanner.close();
        }

        return builder.toString();
    }

    /**
     * Subclasses decide the order in compareTimes. A file that was not in the constructor's array
     * gets null times from the map, so compareTimes must accept null.
     */
    public static abstract class FileModifiedComparator implements Comparator {

        public final Map<File, Long> lastModifiedByFile;

        public FileModifiedComparator(File[] files) {
            lastModifiedByFile = new HashMap<File, Long>() {{
                for (File file : files) {
                    put(file, file.lastModified());
                }
            }};
        }

        public abstract int compareTimes(File f1, Long t1, File f2, Long t2);

        @Override
        public int compare(Object o1, Object o2) {
            File f1 = (File) o1;
            Long t1 = lastModifiedByFile.get(f1);
            File f2 = (File) o2;
            Long t2 = lastModifiedByFile.get(f2);
            return compareTimes(f1, t1, f2, t2);
        }
    }
}
