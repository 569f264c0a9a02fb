/*
 * Declares the storage operations for cached channel entries: adding one ChannelItem, listing or
 * viewing entries by a key and values, and deleting or updating rows chosen by a where clause with
 * arguments.
 */
package com.tellanex.dao;

import android.content.ContentValues;

import com.tellanex.bean.ChannelItem;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {
	/**
	 * 增加一条缓存的内容
	 */
	public boolean addCache(ChannelItem cacheVo);

	/**
	 * 根据参数得到所有的缓存
	 */
	public List<Map<String, String>> listCache(String key, String[] value);

	/**
	 * 查看单个缓存的详细内容
	 */
	public Map<String, String> viewCache(String key, String[] value);

	/**
	 * 根据条件删除缓存的内容
	 */
	public boolean deleteCache(String whereClause, String[] whereArgs);

	/**
	 * 根据条件修改缓存的内容
	 */
	public boolean updateCache(ContentValues values, String whereClause,
			String[] whereArgs);
	
	public void clearFeedTable();
}
