package com.tellanex.bean;

/**
 * 实体类基类
 */
@SuppressWarnings("serial")
public abstract class Entity extends BaseModle {
}
