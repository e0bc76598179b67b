/*
 * Runs a Ringer's ring2 on its own background-priority thread, so the thread itself is the key
 * ring2 uses to find its pending request.
 */
package com.belrorix.voxox.utils;

import android.os.Process;

class RingThread extends Thread
{
  final Ringer owner;
  final String ringtoneTitle;
  final String ringtoneUri;  
  
  RingThread(Ringer owner, String title, String uri)
  {
    super();
    this.owner = owner;
    this.ringtoneTitle = title;
    this.ringtoneUri = uri;
  }
  @Override
  public void run()
  {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    owner.ring2(ringtoneTitle, ringtoneUri);
  }
}
