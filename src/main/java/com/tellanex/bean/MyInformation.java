/*
 * Empty Entity subclass; it adds no members of its own.
 */
package com.tellanex.bean;

@SuppressWarnings("serial")
/**
 * 个人中心信息
 */
public class MyInformation extends Entity {

}
