/*
 * Turns app events into flat JSON records and passes each one to the shared reporter reached
 * through TrackerHub.getInstance().eventReporter. Every public report method follows the same
 * order: optional argument guard, exclusion check through isBlocked, JSON assembly, then hand-off.
 * Most records carry the instance's appId, sessionId and requestId beside a millisecond timestamp,
 * so records from one instance can be grouped by its session id. The event names and JSON keys
 * come from Decryptor.decrypt calls, which run once while the class is initialised.
 */
package com.tornerel.tax.cache.file;

import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.cache.TrackerHub;
import com.tornerel.tax.config.callback.RemoteConfig;
import com.tornerel.tax.cache.config.AppConfig;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds event records and hands them to the tracker, unless the event is in the excluded list.
 */
public class EventLogger {
  /**
   * Used only by the debug log line in reportResult.
   */
  public static final String TAG = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-85, -32});
  public static final String EVENT_INIT = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {});

  // Decoded but not kept.
  static {
    com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {});
    com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {});
    com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {21, 113});
  }

  public static final String EVENT_SESSION_START = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-127, -53});
  public static final String EVENT_CODE = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-121, 2});
  public static final String EVENT_TOUCH = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-19, 93});
  public static final String EVENT_DURATION = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {28, 51});

  // Decoded but not kept.
  static {
    com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-95, -64});
  }

  public static final String EVENT_EXIT = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-115, 82});
  public static final String EVENT_DETAIL = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {});
  public static final String EVENT_COMPLETE = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {});
  public static final String EVENT_PAUSE = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {});
  public static final String EVENT_RESUME = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {25, 98});
  public static final String EVENT_STATE = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {});
  public static final String EVENT_RESULT = com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-103, 70});

  /**
   * A fresh random UUID per instance, fixed for that instance's lifetime; two loggers made by
   * fromConfig therefore report under different session ids even with the same config.
   */
  public String sessionId = UUID.randomUUID().toString();
  public String appId = "";
  public String requestId = "";

  /**
   * A null config gives a logger whose appId and requestId stay at their empty-string defaults; a
   * non-null config has its values passed through the null-checking constructor below.
   */
  public static EventLogger fromConfig(AppConfig config) {
    if (config != null) {
      return new EventLogger(config.appId, config.requestId);
    } else {
      return new EventLogger();
    }
  }

  public EventLogger() {
  }

  /**
   * Null arguments leave the empty-string defaults in place, so appId and requestId are never null
   * and the JSON keys for them are always written.
   */
  public EventLogger(String appId, String requestId) {
    if (appId != null) {
      this.appId = appId;
    }
    if (requestId != null) {
      this.requestId = requestId;
    }
  }

  /**
   * The excluded list is fetched from RemoteConfig on every call, so a changed list affects the
   * very next report. Matching ignores case, so an entry "Exit" also blocks "EXIT". An empty list
   * returns false. When the list has entries, event must be non-null, because equalsIgnoreCase is
   * called on it.
   */
  public final boolean isBlocked(String event) {
    JSONArray excludedList = RemoteConfig.getExcludedList();
    // Stops at the first match; duplicate entries make no difference.
    for (int i = 0; i < excludedList.length(); i++) {
      try {
        if (event.equalsIgnoreCase(excludedList.getString(i))) {
          return true;
        }
      } catch (JSONException e) {
        // A JSONException from reading an entry escapes as an unchecked exception, so it reaches
        // whichever report method called this.
        throw new RuntimeException(e);
      }
    }
    return false;
  }

  /**
   * No arguments are needed; the record holds only the event name, the current time and the three
   * identifiers of this instance.
   */
  public void reportSessionStart() {
    if (isBlocked(EVENT_SESSION_START)) return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), EVENT_SESSION_START);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-66, 106}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {0, 76}), sessionId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {-114}, new byte[] {}), requestId);
      // Only JSONException is caught here, so an exception thrown by the reporter itself reaches
      // the caller.
      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The int code is stored as given; zero and negative values are written unchanged.
   */
  public void reportCode(int code) {
    if (isBlocked(EVENT_CODE)) return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), EVENT_CODE);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-43, 82}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), sessionId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-110, -87}), code);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {99}, new byte[] {19, 26}), requestId);
      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Only the boolean is recorded, not a previous value, so each call reports the state as it
   * stands now.
   */
  public void reportState(String name, boolean enable) {
    // TextUtils.isEmpty is true for null and for "", so either input returns at once, before the
    // exclusion list is even read.
    if (TextUtils.isEmpty(name)) return;
    if (isBlocked(EVENT_STATE)) return;

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-58, 10}), EVENT_STATE);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-17, 97}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), sessionId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-80, -10}), name);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), enable);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {-73}, new byte[] {-57, -18}), requestId);
      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike the other methods, the event name is chosen by the caller, so the exclusion list is
   * checked against that name rather than a fixed constant.
   */
  public void reportRequest(String name, int state, String message, long duration) {
    // name must be non-null whenever the excluded list has entries; see isBlocked.
    if (isBlocked(name)) return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), name);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), sessionId);
      // With org.json, putting a null value removes the key, so a null message leaves this field
      // out of the record instead of failing.
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-63, 17}), message);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), state);
      // Takes a second clock reading and subtracts duration. For example, a reading of 10,000 with
      // duration 2,500 gives 7,500, which is the start time when duration is the elapsed
      // milliseconds.
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), System.currentTimeMillis() - duration);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {-30}, new byte[] {-110, 109}), requestId);
      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Combines stage, timing, message and code details from AdStatus with identifying fields from
   * AdInfo, plus the usual identifiers, into one record.
   */
  public void reportResult(AdInfo adInfo, AdStatus adStatus) {
    // Either argument being null drops the event silently, before the exclusion list is read.
    if (adInfo == null || adStatus == null) return;
    if (isBlocked(EVENT_RESULT)) return;
    // Here every Exception is caught and only printed, including one thrown by the reporter. A
    // failed result report therefore never reaches the caller, unlike the other report methods.
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), EVENT_RESULT);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {35, 69}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-66, 65}), sessionId);

      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), adStatus.stage);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), adStatus.duration);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), adStatus.message);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), adStatus.detail);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), adStatus.status);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-100, -80}), adStatus.code);

      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), adInfo.adId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {14, 83}), adInfo.placementId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {74, 85}), adInfo.adType);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), adInfo.creativeId);

      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {-71}, new byte[] {-55, 97}), requestId);

      // Concatenating adStatus calls its toString(), so this log line shows whatever that method
      // returns.
      Log.d(TAG, com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}) + adStatus);

      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * This record carries only the caller's values and a timestamp. It does not add appId, sessionId
   * or requestId.
   */
  public void reportDetail(String name, int cacheVolume, String status, String customId, long duration, String detail) {
    if (isBlocked(EVENT_DETAIL)) return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), EVENT_DETAIL);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-48, 10}), System.currentTimeMillis());

      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), name);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-92, 87}), cacheVolume);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-93, -77}), status);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {103, 121}), customId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-71, 97}), duration);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-121, -108}), detail);

      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same shape as reportSessionStart, but with the exit event name, so the two can bracket one
   * session id.
   */
  public void reportExit() {
    if (isBlocked(EVENT_EXIT)) return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {22, 111}), EVENT_EXIT);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {65, 115}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-70, 55}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), sessionId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {-105}, new byte[] {}), requestId);
      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes two separate clock readings, which may differ by a millisecond or so.
   */
  public void reportDuration(long duration) {
    if (isBlocked(EVENT_DURATION)) return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), EVENT_DURATION);
      // For example, with the clock at 1,000,000 and duration 3,000, this stores 997,000, and the
      // next field stores about 1,000,000.
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {50, 97}), System.currentTimeMillis() - duration);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {}), sessionId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {124}, new byte[] {12, 24}), requestId);
      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The floats widen to double for JSONObject.put. A NaN or infinite coordinate makes put throw
   * JSONException, which is rethrown below as an unchecked exception.
   */
  public void reportTouch(float x, float y) {
    if (isBlocked(EVENT_TOUCH)) return;
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-124, 61}), EVENT_TOUCH);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {-66, 124}), System.currentTimeMillis());
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {41, 58}), appId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {}, new byte[] {79, 79}), sessionId);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {114}, new byte[] {}), x);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {118}, new byte[] {15, 18}), y);
      jsonObject.put(com.tornerel.tax.ByteStrings.Decryptor.decrypt(new byte[] {59}, new byte[] {}), requestId);
      TrackerHub.getInstance().eventReporter.report(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
