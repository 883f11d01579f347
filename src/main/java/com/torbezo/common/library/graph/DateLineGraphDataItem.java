/*
 * Graph point that carries a Date and labels the x axis with it. The graph passes in the previous
 * label's object, and this item drops the month from the label when the month matches, so labels
 * depend on drawing order.
 */
package com.torbezo.common.library.graph;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateLineGraphDataItem extends FilledLineGraphView.LineGraphItem
{
	private Date mDate;
	
	public DateLineGraphDataItem(float value, Date date) {
		super(value);
		
		mDate = date;
	}
	
	public void setDate(Date date)
	{
		mDate = date;
	}
	
	@Override
	public String getLabelString(Object lastLabelObject) {
		Date lastLabelDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat();
		
		if (lastLabelObject instanceof Date)
		{
			lastLabelDate = (Date)lastLabelObject;
		}

        sdf.applyPattern("MMM dd");
        // Only the month field is compared, e.g. after Mar 28 this prints "Apr 03", and after Mar
        // 12 it prints "15".
        if ((lastLabelDate != null) &&
            (mDate.getMonth() == lastLabelDate.getMonth()))
        {
            // Same month as the last label, so only show the day
            sdf.applyPattern("dd");
        }

		return sdf.format(mDate);
    }

	@Override
	public Object getLabelObject() {
		return mDate;
	}
	
	@Override
	public FilledLineGraphView.LineGraphItem clone()
	{
		// The copy gets its own Date, so setDate on it leaves the original untouched.
		return new DateLineGraphDataItem(getValue(), new Date(mDate.getTime()));
	}
}
