/*
 * Mutable holder for one operation log entry: the value before and after a change, a description,
 * and integer module and type codes. The text setters return this so calls can be chained, while
 * the module and type setters return void. The no-argument constructor leaves module and type at
 * 0.
 */
package com.dravobex.api.core.util;

public class LogRecord {

	/**
	 * 修改之前的值。
	 */
	private String beforeValue;

	/**
	 * 修改之后的值。
	 */
	private String afterValue;

	/**
	 * 操作内容。
	 */
	private String description;

	/**
	 * 模块。
	 */
	private int module;

	/**
	 * 操作类型。
	 */
	private int type;

	public LogRecord() {
	}

	public LogRecord(int module, int type) {
		this.module = module;
		this.type = type;
	}

	public String getBeforeValue() {
		return beforeValue;
	}

	public LogRecord setBeforeValue(String beforeValue) {
		this.beforeValue = beforeValue;
		return this;
	}

	public String getAfterValue() {
		return afterValue;
	}

	public LogRecord setAfterValue(String afterValue) {
		this.afterValue = afterValue;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public LogRecord setDescription(String description) {
		this.description = description;
		return this;
	}

	public int getModule() {
		return module;
	}

	public int getType() {
		return type;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public void setType(int type) {
		this.type = type;
	}
}
