/*
 * Counts consecutive days on which the game was resumed and keeps the last counted day and the
 * count in the private file "licence". onCreate must run first: it stores the activity that
 * saveData and file access need and loads any earlier values. onResume compares local midnight of
 * today with the stored day to grow or reset the count.
 */
package com.prilanor.engine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class CDailyReward {

    public static int rewardCount = 0;
    static GameActivity gameActivity;
    /**
     * Millisecond timestamp of the local midnight last counted; 0 until a saved value is loaded.
     */
    static Long lastTime = Long.valueOf(0);
    static Long dayMillis = Long.valueOf(86400000L);

    public static void onCreate(GameActivity activity) {
        gameActivity = activity;
        try {
            FileInputStream fis = gameActivity.openFileInput("licence");
            byte[] bytes = new byte[64];
            // Reads a 64-byte block whose first 8 bytes hold the long, then a 32-byte block whose
            // first 4 bytes hold the int, matching saveData. A missing or short file leaves the
            // defaults because exceptions are swallowed.
            fis.read(bytes);
            lastTime = ByteBuffer.wrap(bytes).getLong();

            byte[] bytes2 =  new byte[32];
            fis.read(bytes2);
            rewardCount = ByteBuffer.wrap(bytes2).getInt();
            fis.close();
        } catch (Exception e) {
        }
    }

    static Long getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        // Fields 11–14 are Calendar HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the result is
        // today's local midnight.
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        java.util.Date date = cal.getTime();
        Long millisSinceEpoch = date.getTime();
        return millisSinceEpoch;
    }

    static void saveData() {
        FileOutputStream fos = null;
        try {
            fos = gameActivity.openFileOutput("licence", 0);

            // Each value is padded to its fixed block size: 8 bytes of long plus 56 zero bytes,
            // then 4 bytes of int plus 28 zero bytes.
            ByteBuffer bbTime = ByteBuffer.allocate(64);
            bbTime.putLong(lastTime);
            byte[] LicenceByteArray = bbTime.array();
            fos.write(LicenceByteArray);

            ByteBuffer bbRewardcount = ByteBuffer.allocate(32);
            bbRewardcount.putInt(rewardCount);
            byte[] RewardCountByteArray = bbRewardcount.array();
            fos.write(RewardCountByteArray);
            fos.close();
        } catch (Exception e) {
            try { if (fos != null) fos.close(); } catch (Exception e2) { }
        }
    }

    public static void onResume() {
        Long currentTime = getCurrentTime();
        Long diff = Long.valueOf(currentTime - lastTime);
        try {
            // diff in [-1 day, 1 day) returns unchanged; [1 day, 2 days) adds one. Example: stored
            // Monday midnight, now Tuesday midnight gives diff 86400000, so rewardCount becomes 1
            // more. Two or more days, or more than a day in the past, reset to 0.
            if (diff > 0 || diff >= -dayMillis) {
                if (diff < dayMillis) {
                    return;
                }
                if (diff < dayMillis * 2) {
                    rewardCount++;
                    lastTime = getCurrentTime();
                    saveData();
                    return;
                }
            }
            rewardCount = 0;
            lastTime = getCurrentTime();
            saveData();
        } catch (Exception e) {
        }
    }
}
