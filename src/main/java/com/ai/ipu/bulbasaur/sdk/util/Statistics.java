/*
 * Counts uses per key in a concurrent map: each statistics call adds one, and the counts can be
 * read raw, per key, or sorted by count.
 */
package com.ai.ipu.bulbasaur.sdk.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用次数统计
 */
public class Statistics<T> {

	private final Map<T, Integer> keysStatistics = new ConcurrentHashMap<>();

	/**
	 * 使用次数加1
	 */
	public void statistics(T key) {
		keysStatistics.merge(key, 1, Integer::sum);
	}

	public Map<T, Integer> getAllKeysStatistics() {
		return keysStatistics;
	}

	public int getKeyStatistics(T key) {
		return keysStatistics.getOrDefault(key, 0);
	}

	/**
	 * 按使用次数从少到多排序
	 */
	public Map<T, Integer> sortMapByValue() {
		// The LinkedHashMap keeps the ascending-count insertion order in the returned copy.
		Map<T, Integer> sorted = new LinkedHashMap<>();
		keysStatistics.entrySet().stream().sorted(Map.Entry.comparingByValue())
				.forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
		return sorted;
	}
}
