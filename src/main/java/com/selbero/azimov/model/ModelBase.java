package com.selbero.azimov.model;

import android.content.Context;
import android.media.AudioManager;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.res2.ClassNameHelper;
import app.util.ApiSigning;
import app.util.AppUtil;
import app.util.ReplaceInfoUtil;

public abstract class ModelBase extends DataObject {
  public ModelBase(long serial, String table) {
    super(serial);
  }

  /**
   * Returns true if there are speakers for an event.
   */
  protected static boolean hasSpeakerMatch(long eventSerial, long speakerId) {
    // A speakerId of 0 or less means no speaker filter, so every event matches.
    if (speakerId > 0) {
      String sql = ClassNameHelper.getString("get_speakers_count_query");
      // With no configured count query, nothing can match.
      if (sql == null) {
        return false;
      }

      return Event.hasSpeakers(sql, eventSerial);
    }

    return true;
  }

  /**
   * Refreshes the event with the given serial.
   */
  public static void postEvent(long serial) {
    ReplaceInfoUtil.refreshModel(new Event(serial));
  }

  /**
   * Raise volume to 15% if muted and show link.
   *
   * @param activity The parent activity.
   * @param linkUrl  The link to load.
   */
  public static void raiseVolumeAndShow(FragmentActivity activity, String linkUrl) {
    // Does nothing without network, not even a volume change.
    if (!ApiSigning.requireNetwork()) {
      return;
    }

    AudioManager am = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
    if (am != null && AppConfig.isMuteButtonIgnored()) {
      if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
        int amMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Only a fully muted music stream is raised. The level is truncated, e.g. a max of 15
        // gives (int) 2.25 = 2.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(amMax * 0.15), 0);
      }
    }

    AppUtil.LinkOpener.forUrl(activity, linkUrl).withForceInApp().open();
  }

}
