package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Log sink with two buffers. Lines go into one while the log thread writes the other to the
 * current file.
 */
public class e extends i implements Handler.Callback
{
  private HandlerThread j;
  private g a;
  private File c;
  private FileWriter b;
  private volatile c g;
  private volatile c h;
  private volatile c e;
  private volatile c f_3;
  private volatile boolean i = false;
  private Handler k;
  private char[] d_2;

  public e(int logLev, boolean pTrs, f pLcs, g cfg) {
    super(logLev, pTrs, pLcs); a(cfg);

    this.e = new c();
    this.f_3 = new c();
    this.g = this.e;
    this.h = this.f_3;
    this.d_2 = new char[cfg.f()];

    cfg.b();
    g();
    this.j = new HandlerThread(cfg.c(), cfg.h());

    if (this.j != null) {
      this.j.start();
    }

    if ((this.j != null) && (this.j.isAlive()) && (this.j.getLooper() != null)) {
      this.k = new Handler(this.j.getLooper(), this);
    }
  }

  public e(g cfg) {
    this(d.c, true, f.a, cfg);
  }

  public void a()
  {
    // Dropping a pending request first keeps at most one flush queued.
    if (this.k.hasMessages(1024)) {
      this.k.removeMessages(1024);
    }

    this.k.sendEmptyMessage(1024);
  }

  public void b()
  {
    // The log thread writes what is still buffered, then closes the file and stops.
    if (this.g.a() > 0) {
      a();
    }
    this.k.sendEmptyMessage(1025);
  }

  @Override
  protected void a(int prio, Thread thrd, long ts, String tag, String msg, Throwable err)
  {
    a(e().a(prio, thrd, ts, tag, msg, err));
  }

  /**
   * 写缓存满的时候发出一个log刷新的请求
   */
  protected void a(String line)
  {
    this.g.a(line);

    // A flush is requested once the write buffer reaches the configured buffer size, 4096 by
    // default.
    if (this.g.a() >= c().f())
      a();
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what) {
    case 1024:
      f();
      break;
    case 1025:
      h();
      this.j.quit();
    }

    return true;
  }

  // 只在日志线程上把待刷新的缓存写入文件
  private void f()
  {
    // The i flag stops a second flush from starting while one is running.
    if ((Thread.currentThread() != this.j) || (this.i))
    {
      return;
    }

    this.i = true;

    // Swapping first lets new lines go into the other buffer while this one is written.
    i();

    // Holding the buffer keeps a line from landing in it between its write and its clear.
    synchronized (this.h) {
      try {
        this.h.a(g(), this.d_2);
      }
      catch (IOException ignored)
      {
      } finally {
        this.h.b();
      }
    }

    this.i = false;
  }

  private Writer g()
  {
    File file = c().a();

    // The writer is reopened only when the target file changes. Append mode keeps the file's
    // earlier lines. The file is recorded once it is open, so a failed open is tried again.
    if ((file != null) && (!file.equals(this.c))) {
      h();
      try {
        this.b = new FileWriter(file, true);
        this.c = file;
      }
      catch (IOException ignored)
      {
        return null;
      }
    }
    return this.b;
  }

  private void h()
  {
    try {
      if (this.b != null) {
        this.b.flush();
        this.b.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  // 交换写缓存与待刷新缓存
  private void i()
  {
    synchronized (this) {
      if (this.g == this.e) {
        this.g = this.f_3;
        this.h = this.e;
      } else {
        this.g = this.e;
        this.h = this.f_3;
      }
    }
  }

  public g c()
  {
    return this.a;
  }

  public void a(g config) {
    this.a = config;
  }
}
