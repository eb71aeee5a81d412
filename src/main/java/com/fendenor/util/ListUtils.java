/*
 * Null-safe emptiness check: null and zero-size lists both count as empty.
 */
package com.fendenor.util;

import java.util.List;

/**
 * 描述：操作List的辅助类
 */
public class ListUtils 
{
	public static final boolean isEmpty(List<?> list)
	{
		return list == null || list.size() <= 0;
	}
}
