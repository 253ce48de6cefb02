/*
 * Decides where log lines go: one folder per day under the root, named in yyyy-MM-dd form, holding
 * numbered files such as 1.log and 2.log. Each call to getCurrentFile lists that folder. It moves
 * to the next number when the latest file passes maxFileSize, and it deletes the oldest files
 * beyond maxFileCount, so asking for the file also prunes the folder. deleteOldFolders removes day
 * folders older than keepPeriod.
 */
package com.tencent.open.log;

import android.os.Process;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 日志模块的配置类，用于配置日志文件相关参数
 *
 */
public class FileTracerConfig
{

  /**
   * 日志目录名称格式化的时间基础格式
   */
  private static SimpleDateFormat dayFormat = LogUtils.dateFormat("yyyy-MM-dd");
  private static FileFilter dayFolderFilter = new DayFolderFilter();

  /**
   * 日志文件TAG
   */
  private String name = "Tracer.File";
  private File rootFolder;
  /**
   * These Integer.MAX_VALUE defaults mean no size or count limit, but the constructor sets every
   * value.
   */
  private int maxFileSize = Integer.MAX_VALUE;
  private int maxFileCount = Integer.MAX_VALUE;
  private int maxBufferSize = 4096;
  private long rollInterval = 10000L;
  private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
  private String fileExt = ".log";
  private long keepPeriod = Long.MAX_VALUE;
  private FileFilter logFileFilter = new LogFileFilter(this);
  private Comparator<? super File> logFileComparator = new LogFileComparator(this);

  public FileTracerConfig(File logDir, int maxFileCount, int maxFileSize, int bufferSize, String tag, long rollInterval, int threadPriority, String extension, long maxAge)
  {
    setRootFolder(logDir);
    setMaxFileCount(maxFileCount);
    setMaxFileSize(maxFileSize);
    setMaxBufferSize(bufferSize);
    setName(tag);
    setRollInterval(rollInterval);
    setThreadPriority(threadPriority);
    setFileExt(extension);
    setKeepPeriod(maxAge);
  }

  public File getCurrentFile()
  {
    return getFile(System.currentTimeMillis());
  }

  private File getFile(long time)
  {
    return getFileInFolder(getDayFolder(time));
  }

  public File getDayFolder(long time)
  {
    // Format.format takes the boxed long time, and mkdirs runs on every call so the folder exists
    // before a file in it is opened.
    File result = new File(getRootFolder(), dayFormat.format(time));
    result.mkdirs();
    return result;
  }

  private File getFileInFolder(File dir)
  {
    File result;
    File[] files = getLogFiles(dir);
    // A missing or empty folder starts at 1 plus the extension, e.g. 1.log; listFiles returns null
    // when the folder cannot be read.
    if ((files == null) || (files.length == 0)) {
      result = new File(dir, 1 + getFileExt());
    } else {
      File latest = null;
      sortByIndex(files);
      boolean rollOver = false;
      // The last entry after sorting is taken as the latest file.
      latest = files[(files.length - 1)];
      // Example: files 1.log to 3.log, maxFileCount 3, and 3.log over the size limit. cullCount
      // starts at 0, the roll makes it 1 and picks 4.log, and the loop deletes 1.log, leaving
      // 2.log, 3.log and 4.log once it is written.
      int cullCount = files.length - getMaxFileCount();
      if ((int)latest.length() > getMaxFileSize()) {
        rollOver = true;
      }
      result = latest;
      if (rollOver) {
        // A name that parseIndex cannot parse gives -1, so the new file is numbered 0.
        int index = 1 + parseIndex(latest);
        result = new File(dir, index + getFileExt());
        cullCount++;
      }
      // A negative cullCount, when there are fewer files than the limit, skips the loop.
      for (int i = 0; i < cullCount; i++) {
        files[i].delete();
      }
    }
    return result;
  }

  public File[] getLogFiles(File dir) {
    return dir.listFiles(this.logFileFilter);
  }

  public void deleteOldFolders() {
    if (getRootFolder() == null) {
      return;
    }
    File[] dirs = getRootFolder().listFiles(dayFolderFilter);
    if (dirs != null)
      for (File dir : dirs) {
        long ts = parseDayTime(dir);
        // A folder name that cannot be read gives -1, which counts as older than any keep period
        // below the current time; the Long.MAX_VALUE default deletes nothing.
        if (System.currentTimeMillis() - ts > getKeepPeriod()) {
          LogUtils.deleteFolder(dir);
        }
      }
  }

  public File[] sortByIndex(File[] files)
  {
    Arrays.sort(files, this.logFileComparator);
    return files;
  }

  static int parseIndex(File f) {
    int result = -1;
    try {
      String name = f.getName();
      // Example: 12.log gives 12; a name with no dot makes substring throw and gives -1, as does a
      // prefix that is not a number.
      String withoutExt = name.substring(0, name.indexOf('.'));
      result = Integer.parseInt(withoutExt);
    }
    catch (Exception ignored)
    {
    }

    return result;
  }

  public static long parseDayTime(File f)
  {
    long result = -1L;
    try {
      String name = f.getName();
      Date d = dayFormat.parse(name);
      result = d.getTime();
    }
    catch (Exception ignored)
    {
    }

    return result;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String tag) {
    this.name = tag;
  }

  public int getMaxFileSize()
  {
    return this.maxFileSize;
  }

  public void setMaxFileSize(int maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  public int getMaxFileCount()
  {
    return this.maxFileCount;
  }

  public void setMaxFileCount(int maxFileCount) {
    this.maxFileCount = maxFileCount;
  }

  public int getMaxBufferSize()
  {
    return this.maxBufferSize;
  }

  public void setMaxBufferSize(int bufferSize) {
    this.maxBufferSize = bufferSize;
  }

  public void setRollInterval(long rollInterval) {
    this.rollInterval = rollInterval;
  }

  public File getRootFolder()
  {
    return this.rootFolder;
  }

  public void setRootFolder(File logDir) {
    this.rootFolder = logDir;
  }

  public int getThreadPriority() {
    return this.threadPriority;
  }

  public void setThreadPriority(int threadPriority) {
    this.threadPriority = threadPriority;
  }

  public String getFileExt() {
    return this.fileExt;
  }

  public void setFileExt(String extension) {
    this.fileExt = extension;
  }

  public long getKeepPeriod() {
    return this.keepPeriod;
  }

  public void setKeepPeriod(long maxAge) {
    this.keepPeriod = maxAge;
  }
}
