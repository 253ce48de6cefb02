package com.tencent.open.a;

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
public class g
{

  /**
   * 日志目录名称格式化的时间基础格式
   */
  private static SimpleDateFormat a_4 = a.d.a("yyyy-MM-dd");
  private static FileFilter b = new k();

  /**
   * 日志文件TAG
   */
  private String c = "Tracer.File";
  private File h;
  /**
   * Size, count and age limits default to their type's maximum, so nothing is rolled or deleted
   * until they are set.
   */
  private int d_2 = 2147483647;
  private int e_3 = 2147483647;
  private int f = 4096;
  private long g = 10000L;
  private int i = 10;
  private String j = ".log";
  private long k = 9223372036854775807L;
  private FileFilter l = new j(this);
  private Comparator<? super File> m = new l(this);

  /**
   * maxFileCount is stored through b(int) and maxFileSize through a(int).
   */
  public g(File logDir, int maxFileCount, int maxFileSize, int bufferSize, String tag, long rollInterval, int keepCount, String extension, long maxAge)
  {
    c(logDir);
    b(maxFileCount);
    a(maxFileSize);
    c(bufferSize);
    a(tag);
    b(rollInterval);
    d(keepCount);
    b(extension);
    c(maxAge);
  }

  public File a()
  {
    return d(System.currentTimeMillis());
  }

  private File d(long time)
  {
    return e(a(time));
  }

  /**
   * Each day gets its own directory, named yyyy-MM-dd, under the log directory and created on
   * demand.
   */
  public File a(long time)
  {
    File result = new File(g(), a_4.format(Long.valueOf(time)));
    result.mkdirs();
    return result;
  }

  /**
   * An empty directory starts at 1.log. Otherwise the last sorted file is reused unless it exceeds
   * the size limit. In that case the next number is opened and one more old file is deleted.
   * Example: with a count limit of 3 and four files whose last is oversized, cullCount is 4 - 3 +
   * 1 = 2, so the first two sorted files go.
   */
  private File e(File dir)
  {
    File result;
    File[] files = b(dir);
    if ((files == null) || (files.length == 0)) {
      result = new File(dir, 1 + i());
    } else {
      File latest = null;
      a(files);
      int keep = 0;
      latest = files[(files.length - 1)];
      int cullCount = files.length - e();
      if ((int)latest.length() > d()) {
        keep = 1;
      }
      result = latest;
      if (keep != 0) {
        // A name that f cannot parse gives -1, so the new file is numbered 0.
        int index = 1 + f(latest);
        result = new File(dir, index + i());
        cullCount++;
      }
      for (int i = 0; i < cullCount; i++) {
        files[i].delete();
      }
    }
    return result;
  }

  public File[] b(File dir) {
    return dir.listFiles(this.l);
  }

  public void b() {
    if (g() == null) {
      return;
    }
    File[] dirs = g().listFiles(b);
    if (dirs != null)
      for (File dir : dirs) {
        long ts = a(dir);
        // An unparsable directory name yields -1, so its age is measured from the epoch.
        if (System.currentTimeMillis() - ts > j()) {
          a.e.a(dir);
        }
      }
  }

  public File[] a(File[] files)
  {
    Arrays.sort(files, this.m);
    return files;
  }

  static int f(File f) {
    int result = -1;
    try {
      String name = f.getName();
      String withoutExt = name.substring(0, name.indexOf('.'));
      result = Integer.parseInt(withoutExt);
    }
    catch (Exception ignored)
    {
    }

    return result;
  }

  public static long a(File f)
  {
    long result = -1L;
    try {
      String name = f.getName();
      Date d = a_4.parse(name);
      result = d.getTime();
    }
    catch (Exception ignored)
    {
    }

    return result;
  }

  public String c()
  {
    return this.c;
  }

  public void a(String tag) {
    this.c = tag;
  }

  public int d()
  {
    return this.d_2;
  }

  public void a(int maxFileSize) {
    this.d_2 = maxFileSize;
  }

  public int e()
  {
    return this.e_3;
  }

  public void b(int maxFileCount) {
    this.e_3 = maxFileCount;
  }

  public int f()
  {
    return this.f;
  }

  public void c(int bufferSize) {
    this.f = bufferSize;
  }

  public void b(long rollInterval) {
    this.g = rollInterval;
  }

  public File g()
  {
    return this.h;
  }

  public void c(File logDir) {
    this.h = logDir;
  }

  public int h() {
    return this.i;
  }

  public void d(int keepCount) {
    this.i = keepCount;
  }

  public String i() {
    return this.j;
  }

  public void b(String extension) {
    this.j = extension;
  }

  public long j() {
    return this.k;
  }

  public void c(long maxAge) {
    this.k = maxAge;
  }
}
