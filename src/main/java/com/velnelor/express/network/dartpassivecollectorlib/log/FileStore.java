/*
 * Manages one log file in the app's private files directory through a single shared output stream,
 * and tidies up the .log and .saved files there. startRecording opens the stream that append,
 * flush and endRecording then use. If a write fails, append reopens the stream in append mode once
 * and tries again. The delete and rename methods close the stream first. renameLogFileToSaved
 * turns each .log file into a timestamped .saved file, and it prunes .saved files older than four
 * days by comparing file names.
 */
package com.velnelor.express.network.dartpassivecollectorlib.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileStore {

	private static final String LOG = "FILESTORE";
	/**
	 * Saved files are kept for four days (345600000 ms).
	 */
	private static final long SAVED_FILE_MAX_AGE_MS = 345600000L;
	
	private Context ctx;
	private String fileName;
	/**
	 * Shared by append, flush and endRecording, and null until startRecording succeeds. flush and
	 * endRecording catch only IOException.
	 */
	private FileOutputStream fos;

	private boolean saveOldLogFiles;

	public FileStore(Context context, String fileName, boolean saveOldLogFiles) {
		
		this.ctx = context;
		this.fileName = fileName;
		this.saveOldLogFiles = saveOldLogFiles;

	}
	
	/*
	 * Open file for writing, either append or overwriting
	 */
	public boolean startRecording(boolean append) {
		
		boolean state = true;
		// Without MODE_APPEND, the file is truncated when it is opened.
		int mode = Context.MODE_PRIVATE;
		
		if (append) {
			mode |= Context.MODE_APPEND;
		}
		
		try {
			fos = ctx.openFileOutput(fileName, mode);
		} catch (FileNotFoundException fnfe) {
			Log.i(LOG, "FileNotFoundException: ", fnfe);
			state = false;
		}
		
		return state;
		
	}
	
	public long getFileSize() {
		File file = ctx.getFileStreamPath(fileName);
		return file.length();
	}
	
	public boolean append(String data) {

		boolean success = false;
		
		if (data != null) {
			success = true;
			try {
				fos.write(data.getBytes());
			} catch (Exception ioe) {
				success = false;
			}
			// If the write failed, we may have a bad file handle
			// Attempt to append to the file and try to write again
			if (!success) {
				try {
					// Reopens in append mode so the retry keeps earlier content. If reopening
					// fails, the second write throws and false is returned.
					startRecording(true);
					fos.write(data.getBytes());
					success = true;
				} catch (Exception ioe) {
					Log.i(LOG, "IOException: ", ioe);
					success = false;
				}
			}
		}
		
		return success;
		
	}
	
	public boolean flush() {
		
		boolean success = true;
		
		try {
			fos.flush();
		} catch (IOException ioe) {
			Log.i(LOG, "IOException: ", ioe);
			success = false;
		}
		
		return success;
	}
	
	public boolean endRecording() {
		
		boolean success = true;
		
		try {
			fos.close();
		} catch (IOException ioe) {
			Log.i(LOG, "IOException: ", ioe);
			success = false;
		}
		
		return success;
		
	}
	
	public String getLogFile() {
		
		File f = ctx.getFilesDir();
		
		// This is the same location openFileOutput writes to, so it is the path of the recorded
		// file.
		String logFile = f.getAbsolutePath() + "/" + fileName;
		return logFile;
	}
	
	public String getFileContents() {
		
		String logFile = getLogFile();
		return getFileContents(logFile, false);
	
	}
	
	public String getFileContents(String filePath, boolean replaceSpecialChars) {
		
		StringBuilder sb = new StringBuilder();
		
		try {
			FileInputStream fi = new FileInputStream(filePath);
			
			int ch;
			// Each byte becomes one char, so multi-byte characters are not decoded. On any
			// exception, the text read so far is returned, which is empty if the file is missing.
			while ( (ch = fi.read()) != -1 ) {
				char c = (char) ch;
				sb.append(c);
			}
			fi.close();
		} catch (Exception e) {
			Log.i(LOG, "Exception reading file", e);
		}
		
		return sb.toString();
		
	}
	
	public void deleteLogFile() {
		
		endRecording();
		ctx.deleteFile(fileName);
		// Reopening in append mode recreates an empty file, so later appends still work.
		startRecording(true);
	}
	
	public void deleteAll() {
		
		endRecording();
		if (saveOldLogFiles) {
			renameLogFileToSaved();
		} else {
			// Deletes every file in the private files directory, not only log files.
			String allFiles[] = ctx.fileList();
			for (String f : allFiles) {
				ctx.deleteFile(f);
			}
		}
		startRecording(true);
		
	}
	
	public void renameLogFileToSaved() {
		
		// Leaves the stream closed. deleteAll reopens it afterwards, but any other caller must
		// call startRecording itself.
		endRecording();
		
		String allFiles[] = ctx.fileList();
		
		for (String f : allFiles) {
			
			// Find all log files and rename them .saved
			if (f.endsWith(".log")) {
				String fileSafeTS = DateUtils.formatSafeDate(new Date());
				// Replaces every ".log" occurrence, so a plain name.log becomes
				// name.yyyy.MM.dd-HH.mm.ss.saved.
				String saveName = f.replace(".log", "." + fileSafeTS + ".saved");
				Log.i(LOG, "Renaming " + f + " to " + saveName);
				boolean success = rename(f, saveName);
				if (!success) {
					Log.e(LOG, "Failed to rename, trying to delete");
					delete(f);
				}
				
			// Find all existing .saved files and remove any older than the SAVED_FILE_MAX_AGE_MS cut-off
			} else if (f.endsWith(".saved")) {
				
				Date currentDate = new Date();
				Date oldestDate = new Date(currentDate.getTime() - SAVED_FILE_MAX_AGE_MS);

				// Builds the name this file would have if it had been saved exactly at the
				// four-day cut-off: the text before the first dot, then the timestamp, then
				// .saved.
				String compareDateName = getFileName(f, oldestDate, ".saved");

				// A base name that contains a dot, or any other layout, gives a different length,
				// and the file is deleted.
				if (f.length() != compareDateName.length()) {
					Log.i(LOG, "Deleting saved file with unknown format: " + f + " (Compare: " + compareDateName + ")");
					delete(f);
				} else {			
					// Both names have equal length, the same prefix and a zero-padded, year-first
					// timestamp, so string order matches time order. A negative result therefore
					// means the file is older than the cut-off.
					int compare = f.compareTo(compareDateName);
					if (compare < 0) {
						Log.i(LOG, "Deleting old saved file: " + f);
						delete(f);
					} else {
						Log.i(LOG, "Keeping old saved file: " + f);
					}
				}
			}
		}
	}
	
	private void delete(String fileName) {
		
		boolean success = ctx.deleteFile(fileName);
		if (!success) {
			Log.e(LOG, "Failed to delete file: " + fileName);
		}
		
	}
	
	private boolean rename(String oldName, String newName) {
		
		File file = ctx.getFileStreamPath(oldName);
		return file.renameTo(new File(ctx.getFilesDir(), newName));
		
	}
	
	private static String getFileName(String sourceName, Date date, String extension) {
		
		String retval = "";
		
		if (sourceName == null) {
			return retval;
		}
		
		// Remove all existing extensions from the file and append the required extension
		String elems[] = sourceName.split("\\.");
		String replace = sourceName;
		if (elems.length > 0) {
			// For "trace.x.saved" this keeps "trace", while a name starting with a dot keeps an
			// empty string.
			replace = elems[0];
		}
		
		String fileSafeTS = DateUtils.formatSafeDate(date);
		retval = replace + "." + fileSafeTS + extension;
		
		return retval;
		
	}
	
	public List<String> getAllLogFiles() {
		return getAllFiles(".log");
	}

	public List<String> getAllSavedFiles() {
		return getAllFiles(".saved");
	}

	private List<String> getAllFiles(String extension) {
		
		List<String> retval = null;
		File f = ctx.getFilesDir();
		
		retval = new ArrayList<String>();
				
		String allFiles[] = ctx.fileList();
		for (String file : allFiles) {
			if (file.endsWith(extension)) {
				// Returns absolute paths, unlike the bare names that fileList gives.
				retval.add(f.getAbsolutePath() + "/" + file);
			}
		}
		
		return retval;
	}
	
	public List<String> getAllLogAndSavedFiles() {
		
		List<String> retval = null;
		
		// Saved files come first, then log files. getAllFiles builds a new list on each call.
		retval = getAllSavedFiles();
		List<String> logFiles = getAllLogFiles();
		retval.addAll(logFiles);
		
		return retval;		
	}
	
}
