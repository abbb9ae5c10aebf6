package com.brilelia.libs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化; 服务器时间均为秒级时间戳
 */
public class TimeUtil {
	private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * 秒级时间戳 → "yyyy-MM-dd HH:mm"
	 */
	public static String getStrTime(long seconds) {
		return new SimpleDateFormat(FORMAT_DATETIME, Locale.getDefault()).format(new Date(seconds * 1000L));
	}

	/**
	 * getStrTime 的结果 → 刚刚 / n分钟前 / n小时前 / 昨天 / 前天 / n天前 / 日期
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat(FORMAT_DATETIME, Locale.getDefault()).parse(sdate);
		} catch (Exception e) {
			return sdate;
		}
		long now = System.currentTimeMillis();
		long diff = now - time.getTime();
		int days = daysBetween(time.getTime(), now);
		if (diff < 0 || days > 10)
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
		if (days == 0) {
			if (diff < MINUTE)
				return "刚刚";
			if (diff < HOUR)
				return diff / MINUTE + "分钟前";
			return diff / HOUR + "小时前";
		}
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		return days + "天前";
	}

	/**
	 * 聊天时间标签(秒级时间戳): 刚刚 / n分钟前 / 今天 HH:mm / 昨天 HH:mm / MM-dd HH:mm / yyyy-MM-dd HH:mm
	 */
	public static String converTime(long seconds) {
		long time = seconds * 1000L;
		long now = System.currentTimeMillis();
		long diff = now - time;
		Date date = new Date(time);
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		if (diff >= 0 && diff < MINUTE)
			return "刚刚";
		if (diff >= 0 && diff < HOUR)
			return diff / MINUTE + "分钟前";
		int days = daysBetween(time, now);
		if (days == 0)
			return "今天 " + hm;
		if (days == 1)
			return "昨天 " + hm;
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTime(date);
		if (c.get(Calendar.YEAR) == year)
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		return new SimpleDateFormat(FORMAT_DATETIME, Locale.getDefault()).format(date);
	}

	/**
	 * 两个时刻相差的自然日数(按本地日期)
	 */
	private static int daysBetween(long from, long to) {
		// 四舍五入, 避免夏令时的 23/25 小时日造成误差
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (24.0 * HOUR));
	}

	private static long startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
