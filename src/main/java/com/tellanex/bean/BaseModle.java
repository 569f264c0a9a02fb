/*
 * Declares no fields; subclasses inherit only Serializable.
 */
package com.tellanex.bean;

import java.io.Serializable;

/**
 * 实体基类，可序列化以便在界面间传递
 */
public class BaseModle implements Serializable {
	private static final long serialVersionUID = 1L;
}
