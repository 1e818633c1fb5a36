/*
 * Converts byte counts to KB, MB and GB using 1024-based units, either as truncated whole numbers,
 * as floats, or as one-decimal strings, and formats megabyte counts as M or G labels. The string
 * formatters build on the float converters, and the isNeedDeleteZero flag strips a trailing ".0".
 */
package com.talrobex.framework.utils;

import android.annotation.SuppressLint;

@SuppressLint("DefaultLocale")
public class FileSizeUtils {
	public static final long KB_BYTES = 1024;
	public static final float KB_BYTES_FLOAT = 1024.0f;

	/**
	 * 1024 * 1024 = 1,048,576 bytes; GB_BYTES below is 1,073,741,824, and both fit easily in a
	 * long.
	 */
	public static final long MB_BYTES = KB_BYTES * KB_BYTES;
	public static final float MB_BYTES_FLOAT = KB_BYTES_FLOAT * KB_BYTES_FLOAT;

	public static final long GB_BYTES = KB_BYTES * KB_BYTES * KB_BYTES;
	public static final float GB_BYTES_FLOAT = KB_BYTES_FLOAT * KB_BYTES_FLOAT * KB_BYTES_FLOAT;
	
	/**
	 * Integer division truncates, so 1536 bytes gives 1, not 1.5.
	 */
	public static long bytesToKb(long bytes){
		return bytes / KB_BYTES;
	}
	
	/**
	 *  byte/(1024.0f)
	 */
	public static float bytesToKbFloat(long bytes){
		return bytes / KB_BYTES_FLOAT;
	}

	/**
	 * Formats with one decimal in the default locale. 1536 bytes gives "1.5", and 2048 bytes gives
	 * "2.0", which becomes "2" when isNeedDeleteZero is true.
	 */
	public static String formatKb(long bytes, boolean isNeedDeleteZero) {
		String result = String.format("%.1f", bytesToKbFloat(bytes));
		if(isNeedDeleteZero && result.endsWith(".0")){
			result = result.replace(".0", "");
		}
		return result;
	}
	
	public static long bytesToMb(long bytes){
		return bytes / MB_BYTES;
	}
	
	/**
	 *  byte/(1024.0f * 1024.0f)
	 */
	public static float bytesToMbFloat(long bytes){
		return bytes / MB_BYTES_FLOAT;
	}
	
	public static String formatMb(long bytes, boolean isNeedDeleteZero){
		String result = String.format("%.1f", bytesToMbFloat(bytes));
		if(isNeedDeleteZero && result.endsWith(".0")){
			result = result.replace(".0", "");
		}
		return result;
	}

	public static long bytesToGb(long bytes) {
		return bytes / GB_BYTES;
	}
	
	/**
	 *  byte/(1024.0f * 1024.0f * 1024.0f)
	 */
	public static float bytesToGbFloat(long bytes){
		return bytes / GB_BYTES_FLOAT;
	}
	
	public static String formatGb(long bytes, boolean isNeedDeleteZero){
		String result = String.format("%.1f", bytesToGbFloat(bytes));
		if(isNeedDeleteZero && result.endsWith(".0")){
			result = result.replace(".0", "");
		}
		return result;
	}

	/**
	 * Picks the largest unit the size reaches: 512 gives "512B", 1536 gives "1.5KB", and 3 *
	 * 1048576 gives "3.0MB". A negative size leaves the result empty.
	 */
	public static String formatSize(long size, boolean isNeedDeleteZero) {
		String result = "";
		if (size >= 0) {
			if (size < KB_BYTES) {   // 小于k
				result += size + "B";
			} else if (size < MB_BYTES) { // 大于K小于1024*1024
				result = String.format("%.1fKB", bytesToKbFloat(size));
			} else if (size < GB_BYTES){
				result = String.format("%.1fMB", bytesToMbFloat(size));
			} else {
				result = String.format("%.1fGB", bytesToGbFloat(size));
			}
		}
		// Unlike the single-unit formatters, this tests contains rather than endsWith and removes
		// every ".0", so "3.0MB" becomes "3MB".
		if(isNeedDeleteZero && result.contains(".0")){
			result = result.replace(".0", "");
		}
		return result;
	}

	/**
	 * Treats size as megabytes with a 1024 base. 0 gives "", 512 gives "512M", and 1536 gives
	 * "1.50G" with two decimals.
	 */
	public static String formatMbToGb(long size) {
		String result;
		if (size == 0) {
			result = "";
		} else if (size / 1024 < 1) {
			result = size + "M";
		} else {
			result = String.format("%.2f", size / 1024f) + "G";
		}
		return result;
	}

    /**
     * Same as formatMbToGb but with a 1000 base, so 1500 gives "1.50G" and 999 gives "999M".
     */
    public static String formatMbToGbDecimal(long size) {
        String result;
        if (size == 0) {
            result = "";
        } else if (size / 1000 < 1) {
            result = size + "M";
        } else {
            result = String.format("%.2f", size / 1000f) + "G";
        }
        return result;
    }

}
