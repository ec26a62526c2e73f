/*
 * Holds the display settings of one swipe menu entry (id, title text with its size and colour,
 * icon, background, width and height) as plain fields set and read through accessors, with no
 * validation or derived values.
 */
package com.callevel.locator.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	private Context context;
	private int id;
	// title
	private String title;
	// icon
	private Drawable icon;
	// background
	private Drawable background;
	// width
	private int width;
	// height
	private int height;
	// title size (sp)
	private int titleSize;
	// title color
	private int titleColor;

	/**
	 * Only the context is set here; every other field keeps its Java default, zero for numbers and
	 * null for the title and drawables, until a setter runs.
	 */
	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public int getId() {
		return id;
	}

	/**
	 * 设置宽度
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 设置背景
	 */
	public void setBackground(Drawable background) {
		this.background = background;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored value unchanged, so an unset width reads as zero.
	 */
	public int getWidth() {
		return width;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 设置高度
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Drawable getBackground() {
		return background;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * 设置标题字号（sp）
	 */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getTitleSize() {
		return titleSize;
	}

	/**
	 * 设置标题颜色
	 */
	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleColor() {
		return titleColor;
	}
}
