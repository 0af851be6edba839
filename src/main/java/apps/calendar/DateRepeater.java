package apps.calendar;

import danger.internal.Date;

/**
 * How an event repeats. mRepeatType 0 none; 1 every mPrimary days; 2 weekly on the mWeekDays
 * (bit 0 Sunday) every mInterval weeks; 3 monthly on day mPrimary; 4 monthly on the mWeekDays of
 * week mPrimary (1 the first); 5 yearly on the start's date. Months and years go every mInterval
 * (0 and 1 both mean every one). mRepeatEndRefTime is the last moment of the series, Unix GMT, or
 * -1 when it repeats forever; mExceptions the starts (GMT) of occurrences taken out of it.
 */
public class DateRepeater
{
	public int mRepeatType;
	public int mInterval;
	public int mPrimary;
	public int mWeekDays;
	public int mRepeatEndRefTime = -1;
	int[] mExceptions = new int[0];

	// A search gives up after this many days without an occurrence.
	static final int kMaxSearchDays = 366 * 100;

	boolean IsRepeating() { return mRepeatType != 0; }

	boolean IsRepeatForever() { return mRepeatEndRefTime == -1; }

	void SetRepeatForever() { mRepeatEndRefTime = -1; }

	void SetRepeatUntilTime(int gmt) { mRepeatEndRefTime = gmt; }

	// Monday to Friday, and no other day.
	boolean RepeatsEveryWeekday() { return mRepeatType == 2 && mWeekDays == 0x3e; }

	boolean EqualsRepeat(DateRepeater r)
	{
		return mRepeatType == r.mRepeatType && mInterval == r.mInterval && mPrimary == r.mPrimary
			&& mWeekDays == r.mWeekDays && mRepeatEndRefTime == r.mRepeatEndRefTime;
	}

	/**
	 * Moves inOut, at its time of day, to the next day after its own on which the series that
	 * starts at reference occurs; past kMaxSearchDays it is left on the last day searched. False
	 * when that is past the series' end, or none was found.
	 */
	boolean GetRepeatDateAfter(Date reference, Date inOut)
	{
		for (int i = 0; i < kMaxSearchDays; i++)
		{
			inOut.addDays(1);
			if (Occurs(reference, inOut))
				return IsRepeatForever() || inOut.getUnixTimeGMT() <= mRepeatEndRefTime;
		}
		return false;
	}

	// Whether the series has an occurrence on date's day, after the reference day.
	private boolean Occurs(Date reference, Date date)
	{
		int days = date.getDaysBetween(reference);
		if (days <= 0)
			return false;
		for (int i = 0; i < mExceptions.length; i++)
		{
			if (mExceptions[i] == date.getUnixTimeGMT())
				return false;
		}
		int every = Math.max(mInterval, 1);
		int months = (date.getYear() - reference.getYear()) * 12 + date.getMonth() - reference.getMonth();
		switch (mRepeatType)
		{
		case 1:
			return days % Math.max(mPrimary, 1) == 0;
		case 2:
			// weeks counted from the Sunday of the reference's week
			int weeks = (days + reference.getDayOfWeekFromSunday()) / 7;
			return (mWeekDays & (1 << date.getDayOfWeekFromSunday())) != 0 && weeks % every == 0;
		case 3:
			return date.getDay() == mPrimary && months % every == 0;
		case 4:
			return (mWeekDays & (1 << date.getDayOfWeekFromSunday())) != 0
				&& date.getOrdinalDayOfMonth() == mPrimary && months % every == 0;
		case 5:
			return date.getMonth() == reference.getMonth() && date.getDay() == reference.getDay()
				&& (months / 12) % every == 0;
		}
		return false;
	}
}
