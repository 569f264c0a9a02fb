package com.tellanex.bean;

/**
 * 本地缓存的一条内容（ChannelDaoInface 的数据类型）
 */
@SuppressWarnings("serial")
public class ChannelItem extends BaseModle {
}
