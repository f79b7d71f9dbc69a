/*
 * Reads device memory figures in gigabytes or megabytes. Total memory comes first from the first
 * line of /proc/meminfo, parsed to kilobytes by getMemTotal and getMemCountKB, and falls back to
 * ActivityManager when that yields -1. Available memory and the low-memory flag come from
 * ActivityManager alone. Failures return -1 for sizes and false for the flag.
 */
package com.zaldelia.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtils {

    /**
     * 获取可用内存
     *
     * @return 可用内存 G
     */
    public static float getDevAvailMemMemory_G(Context context) {
        Context appContext = context.getApplicationContext();
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (manager != null) {
            try {
                manager.getMemoryInfo(memInfo);
                // availMem is in bytes; dividing by 1024 three times gives gigabytes.
                return (memInfo.availMem * 1.0f / 1024 / 1024 / 1024);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1.0f;
    }

    public static float getDevTotalMemory_G(Context context) {
        int mem = getMemTotal();
        float memKB;
        // -1 means /proc/meminfo could not be read or parsed.
        if (mem == -1) {
            Context appContext = context.getApplicationContext();
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            if (manager != null) {
                try {
                    manager.getMemoryInfo(memInfo);
                    // totalMem is in bytes, so one division brings it to kilobytes, matching the
                    // /proc path.
                    memKB = memInfo.totalMem * 1.0f / 1024;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1.0f;
                }
            } else {
                return -1.0f;
            }
        } else {
            memKB = mem * 1.0f;
        }

        // Kilobytes to gigabytes. Example: 1829620 kB / 1024 / 1024 is about 1.74 GB.
        return (memKB / 1024 / 1024);
    }

    public static float getMaxMemory() {
        // Heap limit of this process in megabytes.
        return (Runtime.getRuntime().maxMemory() * 1.0f / 1024 / 1024);
    }

    private static int getMemTotal() {
        FileReader fr = null;
        BufferedReader br = null;
        // Stays -1 if the file cannot be opened or read, is empty, or has an unrecognised layout.
        int memCount = -1;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr);
            String content = br.readLine();
            if (content != null) {
                // MemTotal:        1829620 kB
                String[] strCounts = content.split("\\s+");
                if (strCounts.length != 0 && strCounts[0] != null) {
                    // Decides where the number sits. A line like "MemTotal: 1829620 kB" splits
                    // into [MemTotal:, 1829620, kB] and reads index 1. A colon standing alone as
                    // the second token shifts it to index 2.
                    String fSym = strCounts[1];
                    if (fSym != null && !fSym.trim().equals("")) {
                        if (strCounts[1].trim().equals(":")) {
                            memCount = getMemCountKB(strCounts, 2);
                        } else {
                            memCount = getMemCountKB(strCounts, 1);
                        }
                    }
                }
            }

        } catch (IOException e) {
            //do nothing
        } finally {
            // Runs on every path, including after an IOException.
            CloseUtils.closeIOQuietly(br, fr);
        }

        return memCount;
    }

    private static int getMemCountKB(String[] strCounts, int index) {
        int perCount = -1;
        // Requires both a number token and a unit token starting at index; otherwise returns -1.
        if (strCounts.length < index + 2) {
            return perCount;
        }

        // MemTotal:        1829620 kB
        String strCount = strCounts[index].trim(); // 1829620
        String unit = strCounts[index + 1].trim(); // kB

        try {
            // Converts to kilobytes: bytes shift right by 10, while MB, GB and TB shift left by
            // 10, 20 and 30. An unknown unit or a non-numeric count leaves -1.
            switch (unit.toUpperCase()) {
                case "B":
                case "BYTE":
                    perCount = (int) (Long.valueOf(strCount) >> 10);
                    break;
                case "KB":
                    perCount = Integer.valueOf(strCount);
                    break;
                case "MB":
                    perCount = Integer.valueOf(strCount) << 10;
                    break;
                case "GB":
                    perCount = Integer.valueOf(strCount) << 20;
                    break;
                case "TB":
                    perCount = Integer.valueOf(strCount) << 30;
                    break;
                default:

            }
        } catch (NumberFormatException ignore) {

        }

        return perCount;
    }

    // isLowMemory 表示设备是否运行在低内存的状态
    //当它为 true ，就应该尽可能释放掉一切的应用组件（像 caches （缓存机制）等）， 友好地恢复。
    public static boolean isLowMemory(Context context) {
        Context appContext = context.getApplicationContext();
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

        if (manager != null) {
            try {
                manager.getMemoryInfo(memInfo);
                // Reports whether the system considers memory low; a missing service or a thrown
                // exception yields false.
                return memInfo.lowMemory;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }
}
