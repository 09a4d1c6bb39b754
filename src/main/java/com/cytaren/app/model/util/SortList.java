/*
 * Sorts a list in place by calling a no-argument getter, named by a string, on each element
 * through reflection and comparing the returned values as strings or integers.
 */
package com.cytaren.app.model.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按getter的返回值排序列表；sort为"desc"时降序，其余升序
 */
public class SortList<E> {

	/** 按字符串排序，null排在最前 */
	public void Sort(List<E> list, final String method, final String sort) {
		sortBy(list, method, sort, false);
	}

	/** 按整数排序 */
	public void SortByInteger(List<E> list, final String method, final String sort) {
		sortBy(list, method, sort, true);
	}

	private void sortBy(List<E> list, final String method, final String sort, final boolean integer) {
		Collections.sort(list, new Comparator<E>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(E a, E b) {
				try {
					Method m1 = a.getClass().getMethod(method);
					Method m2 = b.getClass().getMethod(method);
					// The getter must return a String or an Integer, as chosen; a
					// ClassCastException, a missing method or a failed call is rethrown as
					// IllegalArgumentException carrying the method name.
					Comparable v1 = integer ? (Integer) m1.invoke(a) : (String) m1.invoke(a);
					Comparable v2 = integer ? (Integer) m2.invoke(b) : (String) m2.invoke(b);
					int ret = v1 == null ? (v2 == null ? 0 : -1) : (v2 == null ? 1 : v1.compareTo(v2));
					// Negating the result reverses every comparison, so nulls move to the end in
					// descending order.
					return "desc".equals(sort) ? -ret : ret;
				} catch (Exception e) {
					throw new IllegalArgumentException(method, e);
				}
			}
		});
	}
}
