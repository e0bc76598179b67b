/*
 * Plays the ringtone and vibration for a ring, and stops them. ringAsync records the current
 * stopCount for a new RingThread, which calls ring2 under this Ringer's lock; if stopRing2 has
 * raised the count in the meantime, that ring is dropped. ring2 passes the ringtone to a
 * RingHandler on its own HandlerThread, which keeps the tone playing through a self-repeating
 * message until cancel is set. It also starts one VibrateThread when the settings call for
 * vibration. stopRing2 raises the count, interrupts the vibrator and cancels the handler.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Ringer
{
  Vibrator vibrator;
  HandlerThread ringerThread;
  VibrateThread vibrateThread;
  private RingHandler ringHandler;
  Context context;
  /**
   * Maps each pending RingThread to the stopCount seen when it was queued; guarded by this
   * Ringer's monitor.
   */
  private final Map<Object, Integer> asyncRings = new HashMap<Object, Integer>();
  private int stopCount = 0;
  
  public Ringer(Context context)
  {
    this.context = context;
    vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);

    ringerThread = new HandlerThread("RingerThread");
    ringerThread.start();
    ringHandler = new RingHandler(ringerThread.getLooper());
  }

  public void ringAsync(String title, String uriString)
  {
    // run ring method asynchronously
    RingThread t = new RingThread(this, title, uriString);
    synchronized (this)
    {
      asyncRings.put(t, stopCount);
    }
    t.start();
  }
  
  public synchronized void ring2(String ringtoneTitle, String ringtoneUriString)
  {
    Log.d("Ringer", "==> ring() called...");
    // For example, a thread queued at stopCount 3 finds 3 != 4 after one stopRing2 and returns. A
    // direct call from a thread with no entry gets null and rings.
    Integer requestedAt = asyncRings.remove(Thread.currentThread());
    if (requestedAt != null && requestedAt != stopCount)
    {
      Log.d("Ringer", "skipping ring because stopRing() was called after ringAsync()");
      return;
    }
    
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    Ringtone ringtone = loadRingtone(ringtoneTitle, ringtoneUriString);
    // Set before the silent check, so any earlier ringtone is stopped and cancelled is cleared
    // even when nothing will play.
    ringHandler.setRingtone(ringtone);

    int rm = audioManager.getRingerMode();
    if (rm == AudioManager.RINGER_MODE_SILENT)
    {
      Log.d("Ringer", "skipping ring and vibrate because profile is Silent");
      return;
    }
    // else rm can be NORMAL OR VIBRATE

    // vibrate?
    int v = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    Log.d("Ringer", "v=" + v + " rm=" + rm);
    // At most one vibrate thread runs; a second ring while one is running does not start another.
    if (vibrateThread == null && ((v == AudioManager.VIBRATE_SETTING_ON) || (rm == AudioManager.RINGER_MODE_VIBRATE)))
    {
      vibrateThread = new VibrateThread();
      Log.d("Ringer", "Starting vibrator...");
      vibrateThread.start();
    }

    // rm can only be NORMAL or VIBRATE here
    if ((rm != AudioManager.RINGER_MODE_VIBRATE) && (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0))
    {
      if (ringtone == null)
      {
        Log.d("Ringer", "No ringtone available - do not ring");
        return;
      }
      ringHandler.startRingtone(audioManager);
      Log.d("Ringer", "==> ring() done!");
    }
    else
    {
      Log.d("Ringer", "skipping ring because profile is Vibrate OR because volume is zero");
    }
  }

  public void stopRing2()
  {
    synchronized (this)
    {
      Log.d("Ringer", "==> stopRing() called...");
      stopCount++;

      stopVibrator();
      stopHandler();

      return;
    }

  }
  
  private void stopHandler()
  {
    ringHandler.cancel();

  }

  private void stopVibrator()
  {
    // stop vibrator immediately
    if (vibrateThread != null)
    {
      vibrateThread.interrupt();
      try
      {
        // Waits at most 250 ms for the vibrator thread to exit before dropping the reference.
        vibrateThread.join(250);
      }
      catch (InterruptedException e)
      {
      }
      vibrateThread = null;
    }
  }
  
  private class VibrateThread extends Thread
  {
    @Override
    public void run()
    {
      try
      {
        while (true)
        {
          vibrator.vibrate(1000);
          // vibrate returns at once, so sleeping 2000 ms gives one second of vibration and one
          // second of pause per cycle until interrupted.
          Thread.sleep(1000 + 1000);
        }

      }
      catch (InterruptedException e)
      {
        Log.d("Ringer", "Vibrator thread interrupt");
      }
      finally
      {
        vibrator.cancel();
      }
      Log.d("Ringer", "Vibrator thread exiting");
    }
  }
  
  private class RingHandler extends Handler
  {
    private Boolean cancelled = false;
    private Ringtone ringtone = null;

    public RingHandler(Looper l)
    {
      super(l);
    }

    public void startRingtone(AudioManager audioManager)
    {
      if (ringtone != null)
      {
        Log.d("Ringer", "Starting ring with " + ringtone.getTitle(context));
        Message msg = ringHandler.obtainMessage(0);
        msg.arg1 = 0;
        Log.d("Ringer", "Starting ringer...");
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        ringHandler.sendMessage(msg);
      }
    }

    public synchronized void setRingtone(Ringtone ringtone)
    {
      if (this.ringtone != null) this.ringtone.stop();
      this.ringtone = ringtone;
      cancelled = false;
    }

    public synchronized void cancel()
    {
      cancelled = true;
    }

    @Override
    public void handleMessage(Message msg)
    {
      // Each arg1 0 message restarts the tone if it has finished and posts another after 100 ms.
      // The tone loops until a tick sees cancelled, then stops it and clears it.
      if (ringtone != null && msg.arg1 == 0)
      {
        // handle cancel
        synchronized (cancelled)
        {
          if (cancelled)
          {
            ringtone.stop();
            ringtone = null;
            return;
          }
        }

        if (!ringtone.isPlaying())
          ringtone.play();

        msg = ringHandler.obtainMessage(0);
        msg.arg1 = 0;
        ringHandler.sendMessageDelayed(msg, 100);
      }
    }
  }
 
  private Ringtone loadRingtone(final String title, final String uriString)
  {
    Uri uri = Uri.parse(uriString);
    return RingtoneManager.getRingtone(this.context, uri);
  }
}
