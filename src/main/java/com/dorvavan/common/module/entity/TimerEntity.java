/*
 * Plain bean for one calendar cell, serializable so that SetPriceNum can carry maps of it. The
 * defaults describe an empty cell: id, price and number are -1, timer is 0, both colours are 0 and
 * choose is false.
 */
package com.dorvavan.common.module.entity;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One day of a calendar grid: the day's time, the price and number of places set for it (-1 when
 * none), and how the cell shows it. A cell with timer 0 is padding before or after the month.
 */
public class TimerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id = -1;
	/**
	 * Milliseconds since the epoch; getDay reads it back as a local date.
	 */
	private long timer;
	private int price = -1;
	private int number = -1;
	private String desc;
	/**
	 * 0 means unset: the calendar then uses its default colours.
	 */
	private int timerColor;
	private int descColor;
	private boolean choose;

	public TimerEntity() {
	}

	/**
	 * With this constructor, id stays -1 and both colours stay 0.
	 */
	public TimerEntity(long timer, int price, int number) {
		this.timer = timer;
		this.price = price;
		this.number = number;
	}

	/**
	 * Day of the month of timer, 1 to 31.
	 */
	public int getDay() {
		// Uses the device's default time zone, so the same timer can give a different day on a
		// device in another zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timer);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public boolean isChoose() {
		return choose;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getTimerColor() {
		return timerColor;
	}

	public void setTimerColor(int timerColor) {
		this.timerColor = timerColor;
	}

	public int getDescColor() {
		return descColor;
	}

	public void setDescColor(int descColor) {
		this.descColor = descColor;
	}
}
