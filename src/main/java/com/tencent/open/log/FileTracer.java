/*
 * Writes formatted log lines to files on a background HandlerThread, using two buffers that swap.
 * Any thread appends lines to the write buffer. Once the buffer is full, a flush message (1024)
 * makes the log thread swap the buffers and write the pending one to the file that
 * FileTracerConfig picks. quit queues a flush before the close message (1025), and the handler
 * takes them in order, so the last lines are written before the writer closes and the thread
 * stops.
 */
package com.tencent.open.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileTracer extends Tracer implements Handler.Callback
{
  private HandlerThread thread;
  private FileTracerConfig config;
  private File currentFile;
  private FileWriter fileWriter;
  /**
   * Lines go into writeBuffer while pendingBuffer is written out; each always points at one of
   * bufferA and bufferB, and never at the same one as the other.
   */
  private volatile LogBuffer writeBuffer;
  private volatile LogBuffer pendingBuffer;
  private volatile LogBuffer bufferA;
  private volatile LogBuffer bufferB;
  private volatile boolean isFlushing = false;
  private Handler handler;
  private char[] charBuffer;

  public FileTracer(int level, boolean enabled, TraceFormat format, FileTracerConfig cfg) {
    super(level, enabled, format); setConfig(cfg);

    this.bufferA = new LogBuffer();
    this.bufferB = new LogBuffer();
    this.writeBuffer = this.bufferA;
    this.pendingBuffer = this.bufferB;
    this.charBuffer = new char[cfg.getMaxBufferSize()];

    // Expired day folders are removed and the first file is opened on the calling thread, before
    // the log thread exists.
    cfg.deleteOldFolders();
    obtainFileWriter();
    this.thread = new HandlerThread(cfg.getName(), cfg.getThreadPriority());

    if (this.thread != null) {
      this.thread.start();
    }

    if ((this.thread != null) && (this.thread.isAlive()) && (this.thread.getLooper() != null)) {
      this.handler = new Handler(this.thread.getLooper(), this);
    }
  }

  public FileTracer(FileTracerConfig cfg) {
    this(TraceLevel.ALL, true, TraceFormat.DEFAULT, cfg);
  }

  public void flush()
  {
    // Dropping any queued request first keeps at most one flush pending, so a burst of full
    // buffers costs only one write.
    if (this.handler.hasMessages(1024)) {
      this.handler.removeMessages(1024);
    }

    this.handler.sendEmptyMessage(1024);
  }

  public void quit()
  {
    // The log thread writes what is still buffered, then closes the file and stops.
    if (this.writeBuffer.length() > 0) {
      flush();
    }
    this.handler.sendEmptyMessage(1025);
  }

  @Override
  protected void doTrace(int prio, Thread thrd, long ts, String tag, String msg, Throwable err)
  {
    doTrace(getTraceFormat().formatTrace(prio, thrd, ts, tag, msg, err));
  }

  /**
   * 写缓存满的时候发出一个log刷新的请求
   */
  protected void doTrace(String line)
  {
    this.writeBuffer.append(line);

    // Example: with maxBufferSize 4096, the append that brings the buffer to 4096 chars or more
    // requests a flush.
    if (this.writeBuffer.length() >= getConfig().getMaxBufferSize())
      flush();
  }

  @Override
  public boolean handleMessage(Message msg)
  {
    switch (msg.what) {
    case 1024:
      flushBuffer();
      break;
    case 1025:
      closeFileWriter();
      this.thread.quit();
    }

    return true;
  }

  // 只在日志线程上把待刷新的缓存写入文件
  private void flushBuffer()
  {
    // The isFlushing flag stops a second flush from starting while one is running.
    if ((Thread.currentThread() != this.thread) || (this.isFlushing))
    {
      return;
    }

    this.isFlushing = true;

    // After the swap, new lines go to the other buffer while this one is written, so callers do
    // not wait on the disk.
    swapBuffers();

    // Holding the buffer keeps a line from landing in it between its write and its clear.
    synchronized (this.pendingBuffer) {
      try {
        // obtainFileWriter runs on every flush, so a new day, or a file past its size limit,
        // switches the target here.
        this.pendingBuffer.writeAndFlush(obtainFileWriter(), this.charBuffer);
      }
      catch (IOException ignored)
      {
      } finally {
        // Clearing in finally empties the buffer even when the write fails, so those lines are
        // dropped, not retried.
        this.pendingBuffer.clear();
      }
    }

    this.isFlushing = false;
  }

  private Writer obtainFileWriter()
  {
    File file = getConfig().getCurrentFile();

    // The writer is reopened only when the target file changes. Append mode keeps the file's
    // earlier lines. The file is recorded once it is open, so a failed open is tried again.
    if ((file != null) && (!file.equals(this.currentFile))) {
      closeFileWriter();
      try {
        this.fileWriter = new FileWriter(file, true);
        this.currentFile = file;
      }
      catch (IOException ignored)
      {
        return null;
      }
    }
    return this.fileWriter;
  }

  private void closeFileWriter()
  {
    try {
      if (this.fileWriter != null) {
        this.fileWriter.flush();
        this.fileWriter.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  // 交换写缓存与待刷新缓存
  private void swapBuffers()
  {
    // Both references change under the tracer's monitor.
    synchronized (this) {
      if (this.writeBuffer == this.bufferA) {
        this.writeBuffer = this.bufferB;
        this.pendingBuffer = this.bufferA;
      } else {
        this.writeBuffer = this.bufferA;
        this.pendingBuffer = this.bufferB;
      }
    }
  }

  public FileTracerConfig getConfig()
  {
    return this.config;
  }

  public void setConfig(FileTracerConfig config) {
    this.config = config;
  }
}
