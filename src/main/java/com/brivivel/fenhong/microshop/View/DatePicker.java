/*
 * Builds a year/month/day picker from the datepicker layout, with one scroll wheel for each field.
 * The year wheel runs from 1949 to the current year and the month wheel from 1 to 12. The day
 * wheel is filled only by the month wheel's select listener, so it always matches the chosen year
 * and month. The submit and cancel buttons pass the three selected texts, or a cancel, to the
 * ClickListener. Callers place getView() in their own container.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.R;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.widgets.citypicker.ScrollerNumberPicker;

import java.util.ArrayList;

public class DatePicker {
	private Context mContext;
	private View view ;

	private ScrollerNumberPicker SNPyears,SNPmonths,SNPdays;
	
	/**
	 * Stays null until setClickListener is called, and until then both buttons do nothing.
	 */
	private ClickListener cl = null;
	
	public interface ClickListener{
		public void onSubmit(String year,String month,String day);
		public void onCancel();
	}
	
	public void setClickListener(ClickListener l){
		cl = l;
	}
	
	public DatePicker(Context c){
		mContext = c;
		// Must be assigned before initView, which reads the current year through it.
		baseFunc = new BaseFunc(mContext);
		view = View.inflate(mContext, R.layout.datepicker, null);
		initView();
	}
	
	public View getView(){
		return view;
	}
	
	private BaseFunc baseFunc;
	private void initView(){
		SNPyears = (ScrollerNumberPicker)view.findViewById(R.id.SNPyears);
		SNPmonths = (ScrollerNumberPicker)view.findViewById(R.id.SNPmonths);
		SNPdays = (ScrollerNumberPicker)view.findViewById(R.id.SNPdays);
		
		Button btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
		Button btn_submit = (Button)view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(l);
		btn_cancel.setOnClickListener(l);
		
		// The year list holds every year from 1949 up to and including this one. With a current
		// year of 1950 it would hold "1949" and "1950".
		int curyear = Integer.valueOf(baseFunc.FormatCurDate("yyyy"));
		ArrayList<String> years = new ArrayList<String>();
		for(int i=1949;i<curyear+1;i++)years.add(String.valueOf(i));	
		ArrayList<String> months = new ArrayList<String>();
		for(int i=1;i<13;i++)months.add(String.valueOf(i));
		
		SNPyears.setData(years);
		// The last index is the current year.
		SNPyears.setDefault(years.size()-1);
		SNPmonths.setData(months);
		// SNPdays receives data only from this listener, and it is attached before the month
		// default is set below. A year change reselects the month, which rebuilds the day list.
		SNPmonths.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {}
			@Override
			public void endSelect(int id, String text) {
				// Reads the year wheel at the moment the month settles, so a year change followed
				// by a month reselect gives the right number of days.
				int year = Integer.valueOf(SNPyears.getSelectedText());
				int month = Integer.valueOf(text);
				int allday = BaseLib.getMonthDay(year, month);
				ArrayList<String> days = new ArrayList<String>();
				for(int i=1;i<allday+1;i++){
					days.add(String.valueOf(i));
				}
				SNPdays.setData(days);
				// After a rebuild the day defaults to the last day of the month.
				SNPdays.setDefault(days.size()-1);
			}
		});
		
		// Index 11 preselects month 12.
		SNPmonths.setDefault(months.size()-1);
		SNPyears.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {}
			@Override
			public void endSelect(int id, String text) {
				// Reapplies the same month index so the month listener runs again with the new
				// year and the day count is recomputed.
				SNPmonths.setDefault(SNPmonths.getSelected());
			}
		});
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView attaches it to the buttons.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_submit:
				// Passes the wheel texts as they are displayed, without zero padding, so March
				// arrives as "3".
				if(cl!=null)cl.onSubmit(SNPyears.getSelectedText(), 
						SNPmonths.getSelectedText(), 
						SNPdays.getSelectedText());
				break;
			case R.id.btn_cancel:
				if(cl!=null)cl.onCancel();
				break;
			}
		}
	};
}
