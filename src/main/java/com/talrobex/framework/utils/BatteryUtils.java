/*
 * Reads battery figures from three sources: the sticky ACTION_BATTERY_CHANGED intent for level,
 * scale, temperature, voltage and plug state; BatteryManager integer properties on API 21 and up
 * for current; and a power_supply uevent file for capacities and for current on older releases.
 * Raw values arrive in differing units, so helpers keep dividing by 1000 until a value is within a
 * fixed bound. Unavailable data reads as 0 via getFallbackLong. The chosen uevent file and the
 * latest battery intent sit in static fields reused by later calls.
 */
package com.talrobex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

import ad.config.Logger;

public class BatteryUtils {
    private static final String TAG = "BatteryUtil";
    public static final IntentFilter BATTERY_CHANGED_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * registerReceiver returns the current sticky intent; the receiver stays registered and stores
     * each later broadcast in lastBatteryIntent, which is returned from then on.
     */
    public static Intent getBatteryIntent() {
        if (lastBatteryIntent == null) {
            return AppContextHolder.getAppContext().registerReceiver(batteryReceiver, BATTERY_CHANGED_FILTER);
        }
        return lastBatteryIntent;
    }

    /**
     * 当前电量
     */
    public static int getBatteryLevel() {
        Intent battery = getBatteryIntent();
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) : 0;
    }

    /**
     * 刻度
     */
    public static int getBatteryScale() {
        Intent battery = getBatteryIntent();
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0) : 0;
    }

    /**
     * 计算电量百分比
     */
    public static int getBatteryPercent() {
        int ret = 0;
        Intent battery = getBatteryIntent();
        if (null != battery) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (scale > 0) {
                // Integer math: level 37 and scale 50 give 74; a zero scale leaves 0.
                ret = level * 100 / scale;
            }
        }
        return ret;
    }

    /**
     * 电池温度
     * 上报单位是0.1°C，例如上报380时返回38.0
     */
    public static float getBatteryTemperatureCelsius() {
        return getBatteryTemperature() / 10f;
    }

    /**
     * 电池温度, 单位是(0.1C = 1; 1C = 10)
     */
    public static int getBatteryTemperature() {
        Intent battery = getBatteryIntent();
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) : 0;
    }

    /**
     * 电池电压
     */
    public static int getBatteryVoltage() {
        Intent battery = getBatteryIntent();
        // Voltage is divided by 1000 until it is at most 5500, so 4200000 becomes 4200 while 4200
        // is kept.
        return battery != null ? scaleDownInt(battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)) : 0;
    }

    public static boolean isCharging() {
        Intent battery = getBatteryIntent();
        // EXTRA_PLUGGED is 0 on battery and a positive plug type when connected; the -1 default
        // for a missing extra counts as not charging.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
    }

    /**
     * 电流乘以电压再除以1000的绝对值
     */
    public static float getCurrentMilliAmp() {
        // Average current is tried first; 0 means unavailable, so the instantaneous reading is
        // used instead.
        int current = getAverageCurrent();
        Logger.verbose(TAG, "avg output current", current);
        if (current == 0) {
            current = getInstantCurrent();
            Logger.verbose(TAG, "output current", current);
        }
        // Both factors are already scaled, current to at most 2000 in magnitude and voltage to at
        // most 5500, so the int product stays below 11,000,000; for example -450 and 4000 give
        // 1800.0 after the absolute value.
        float milliAmp = current * getBatteryVoltage() / 1000f;
        return Math.abs(milliAmp);
    }

    /**
     * Cached uevent file chosen by getUeventFile; null until found.
     */
    static File ueventFile;
    static final String POWER_SUPPLY_DIR = "/sys/class/power_supply";
    /**
     * Cleared once a scan finds no entry at all, so later calls skip the scan and return null.
     */
    private static boolean searchEnabled = true;

    /**
     * 获取电池电源状态文件，如果/sys/class/power_supply目录下含有battery字符的目录，就以该目录下的文件为输出，否则以第一个目录为输出
     */
    public static File getUeventFile() {
        if (ueventFile == null && searchEnabled) {
            // 如果电池文件没有被使用过，先寻找正确的目录找文件
            File filePowerSupplyDir = new File(POWER_SUPPLY_DIR);
            File[] fileBatterDirs = filePowerSupplyDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    return !TextUtils.isEmpty(filename) && filename.toLowerCase().contains("battery");
                }
            });
            // A directory whose name contains "battery" in any case wins, e.g. "battery" among
            // "ac", "usb" and "battery"; otherwise the first listed entry is used, and listFiles
            // fixes no order.
            if (fileBatterDirs != null && fileBatterDirs.length > 0) {
                ueventFile = new File(fileBatterDirs[0], "uevent");
            } else {
                File[] files = filePowerSupplyDir.listFiles();
                if (files != null && files.length > 0) {
                    ueventFile = new File(files[0], "uevent");
                } else {
                    // 如果无法找到正确的文件，就禁止查找
                    searchEnabled = false;
                }
            }
        }
        return ueventFile;
    }

    /**
     * 获取电池的设计总容量，如果获取不到为0
     */
    public static int getDesignCapacity() {
        // Capacity comes only from the uevent file; parseScaledInt turns 3000000 into 3000, and a
        // missing key gives 0.
        String value = readUeventValue(designCapacityKey);
        if (!TextUtils.isEmpty(value)) {
            return parseScaledInt(value);
        }

        return (int) getFallbackLong();
    }

    /**
     * 获取电池容量，如果获取不到为0
     */
    public static int getFullCapacity() {
        // Same path as getDesignCapacity with the full-charge key.
        String value = readUeventValue(fullCapacityKey);
        if (!TextUtils.isEmpty(value)) {
            return parseScaledInt(value);
        }

        return (int) getFallbackLong();
    }

    /**
     * 电池平均电流输出值，如果获取不到为0
     */
    public static int getAverageCurrent() {
        // Android Lollipop and up: BATTERY_PROPERTY_CURRENT_AVERAGE
        if (Build.VERSION.SDK_INT >= 21) {
            BatteryManager bm = (BatteryManager) AppContextHolder.getAppContext().getSystemService(Context.BATTERY_SERVICE);
            long currentValue = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);

            // Integer.MIN_VALUE marks a property the device does not support.
            currentValue = currentValue == Integer.MIN_VALUE ? getFallbackLong() : toScaledInt(currentValue);
            // A zero or unsupported property counts as unavailable and falls through to the uevent
            // keys.
            if (currentValue != getFallbackLong()) {
                return (int) currentValue;
            }
        }
        // legacy uevent keys for JB and before
        for (String key : CURRENT_KEYS) {
            String value = readUeventValue(key);
            if (!TextUtils.isEmpty(value)) {
                long currentValue = parseLongValue(value);

                currentValue = toScaledInt(currentValue);
                return (int) currentValue;
            }
        }

        return (int) getFallbackLong();
    }

    /**
     * 电池当前电流输出值，如果获取不到为0
     */
    public static int getInstantCurrent() {
        // Android Lollipop and up: BATTERY_PROPERTY_CURRENT_NOW
        if (Build.VERSION.SDK_INT >= 21) {
            BatteryManager bm = (BatteryManager) AppContextHolder.getAppContext().getSystemService(Context.BATTERY_SERVICE);
            long currentValue = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

            // On API 21 and up the property value is returned as is, with no fallback to the
            // uevent file; an unsupported property (Integer.MIN_VALUE) reads as 0.
            return currentValue == Integer.MIN_VALUE ? (int) getFallbackLong() : toScaledInt(currentValue);
        }

        // legacy uevent key for JB and before
        String data = readUeventValue(instantCurrentKey);
        // A missing key reads as an empty string, which parseLongValue turns into 0.
        long currentValue = parseLongValue(data);
        return toScaledInt(currentValue);
    }

    /**
     * 从文件中读取电池参数的对应数值
     *
     * @param key 电池参数所对应的key
     */
    private static String readUeventValue(String key) {
        String value = "";
        File ueventFile = getUeventFile();
        if (null != ueventFile) {
            // The key is passed with its trailing "=" and the second field of a split on "=" is
            // taken, so "POWER_SUPPLY_CHARGE_FULL=3000000" yields "3000000"; no file or no line
            // gives an empty string.
            String line = StreamUtils.findLine(ueventFile, key);
            if (!TextUtils.isEmpty(line)) {
                String[] parts = line.split("=");
                if (parts.length > 1) {
                    value = parts[1];
                }
            }
        }
        return value;
    }

    /**
     * 转换比较大的数据
     */
    private static int parseScaledInt(String s) {
        int value = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                // Unparsable text is caught and yields 0; large values shrink by truncating
                // division until the magnitude is at most 9999, e.g. 12500000 to 12500 to 12.
                value = Integer.valueOf(s);
                while (Math.abs(value) > 9999) {
                    value = value / 1000;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 将电池获取的数值转换为long
     */
    private static long parseLongValue(String s) {
        long value = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                value = Long.valueOf(s);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * 缩小32位整数
     */

    private static int scaleDownInt(int value) {
        while (Math.abs(value) > 5500) {
            value = value / 1000;
        }
        return value;
    }

    /**
     * The single value, 0, used both as the unavailable result and as the sentinel compared in
     * getAverageCurrent.
     */
    public static long getFallbackLong() {
        return 0;
    }

    /**
     * 缩小64位整数
     */
    private static int toScaledInt(long value) {
        long scaledValue = value;

        // The bound is 2000 here, so 450000 becomes 450 but 2500 becomes 2.
        while (Math.abs(scaledValue) > 2000) {
            scaledValue = scaledValue / 1000;
        }
        return (int) scaledValue;
    }

    /**
     * 电池设计总容量的Key
     */
    private static final String designCapacityKey = "POWER_SUPPLY_CHARGE_FULL_DESIGN=";
    /**
     * 电池满电容量的Key
     */
    private static final String fullCapacityKey = "POWER_SUPPLY_CHARGE_FULL=";
    /**
     * 当前电流值的Key
     */
    private static final String instantCurrentKey = "POWER_SUPPLY_CURRENT_NOW=";
    /**
     * 平均电流值的Key
     */
    static String[] CURRENT_KEYS = new String[]{"POWER_SUPPLY_CURRENT_AVG=", "POWER_SUPPLY_BATTERYAVERAGECURRENT="};
    /**
     * 电池实时信息
     */
    private static Intent lastBatteryIntent;

    /**
     * Holds the newest ACTION_BATTERY_CHANGED intent for getBatteryIntent.
     */
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastBatteryIntent = intent;
        }
    };


}
