/*
 * Runs a keyword search over check records, optionally limited to one day or to a seven-day range
 * chosen with radio buttons and a shared date picker dialog. Four Date fields hold the day and
 * week ranges; initDate sets them at startup and selectDate sets them whenever the picker closes.
 * The button that opened the picker, kept in mSelectingDateButton, decides which range changes.
 * search freezes the current range into a paging listener and swaps in a new adapter, and loadList
 * fetches pages into it, ignoring replies meant for an adapter that has since been replaced.
 * hideSearchList and back switch the date panels and result views off.
 */
package com.velrotro.haierfreezer.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.ui.adapter.CheckRecordAdapter;
import com.velrotro.haierfreezer.ui.view.RefreshList;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchCheckPop extends SearchPop
{
    private RadioButton rb_day;
    
    private RadioButton rb_week;
    
    private RadioButton rb_all;
    
    private RefreshList lv_check_record_list;
    
    private CheckRecordAdapter mCheckRecordAdapter;
    
    private View rl_search_result_null;
    
    private View ll_day;
    
    private Button btn_date;
    
    private View ll_week;
    
    private Button btn_start_date;
    
    private Button btn_end_date;
    
    /**
     * Bounds of the single-day filter, running from 00:00:00 to 23:59:59 of one day.
     */
    private Date mStartDate;
    
    private Date mEndDate;
    
    /**
     * Bounds of the week filter. Both initDate and selectDate keep them seven days apart counting
     * both ends, starting at 00:00:00 and ending at 23:59:59.
     */
    private Date mStartDateOfWeek;
    
    private Date mEndDateOfWeek;
    
    private Dialog mDatePickerDialog;
    
    /**
     * Button that last opened the picker. selectDate compares it by identity to decide which range
     * to update.
     */
    private Button mSelectingDateButton;
    
    private DatePicker date_picker;
    
    public SearchCheckPop(Context context)
    {
        super(context);
    }
    
    @Override
    protected void initData()
    {
        super.initData();
        // An input method is requested and the window pans rather than resizes, so the search can
        // take keyboard input.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    
    @Override
    protected void initUI()
    {
        super.initUI();
        View contentView = LayoutInflater.from(mActivity).inflate(
                R.layout.search_check_record_pop, null);
        setContentView(contentView);
        // -1 and -2 are the ViewGroup.LayoutParams values MATCH_PARENT and WRAP_CONTENT.
        setWidth(-1);
        setHeight(-2);
        rb_day = (RadioButton)contentView.findViewById(R.id.rb_day);
        rb_week = (RadioButton)contentView.findViewById(R.id.rb_week);
        rb_all = (RadioButton)contentView.findViewById(R.id.rb_all);
        lv_check_record_list = (RefreshList)contentView.findViewById(R.id.lv_check_record_list);
        rl_search_result_null = contentView.findViewById(R.id.rl_search_result_null);
        ll_day = contentView.findViewById(R.id.ll_day);
        btn_date = (Button)contentView.findViewById(R.id.btn_date);
        ll_week = contentView.findViewById(R.id.ll_week);
        btn_start_date = (Button)contentView.findViewById(R.id.btn_start_date);
        btn_end_date = (Button)contentView.findViewById(R.id.btn_end_date);

        View v = LayoutInflater.from(mActivity).inflate(R.layout.datepicker_dialog, null);
        date_picker = (DatePicker)v.findViewById(R.id.date_picker);
        // The picker's upper limit is the current moment, so no future day can be chosen.
        date_picker.setMaxDate(System.currentTimeMillis());
        mDatePickerDialog = new Dialog(mActivity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        mDatePickerDialog.setContentView(v);

        // initDate runs after the date buttons are looked up because it writes their labels.
        initDate();
    }
    
    @Override
    protected void initEvent()
    {
        super.initEvent();
        rb_day.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switching filter first hides both date panels through hideSearchList, then shows
                // the panel for this filter. The All button shows no panel.
                hideSearchList();
                ll_day.setVisibility(View.VISIBLE);
            }
        });
        btn_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSelectingDateButton = (Button)v;
                // Date.getYear counts from 1900, hence the added 1900. getMonth is zero-based like
                // the picker's month, and getDate is the day of month.
                date_picker.init(mStartDate.getYear() + 1900, mStartDate.getMonth(), mStartDate.getDate(), null);
                mDatePickerDialog.show();
            }
        });
        rb_week.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSearchList();
                ll_week.setVisibility(View.VISIBLE);
            }
        });
        btn_start_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSelectingDateButton = (Button)v;
                date_picker.init(mStartDateOfWeek.getYear() + 1900, mStartDateOfWeek.getMonth(), mStartDateOfWeek.getDate(), null);
                mDatePickerDialog.show();
            }
        });
        btn_end_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSelectingDateButton = (Button)v;
                date_picker.init(mEndDateOfWeek.getYear() + 1900, mEndDateOfWeek.getMonth(), mEndDateOfWeek.getDate(), null);
                mDatePickerDialog.show();
            }
        });
        rb_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSearchList();
            }
        });
        // Every dismissal of the dialog, however it is closed, applies the picker's current date
        // through selectDate.
        mDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                int year = date_picker.getYear();
                int month = date_picker.getMonth();
                int day = date_picker.getDayOfMonth();
                selectDate(year, month, day);
            }
        });
    }
    
    @Override
    public void search(final String keyword)
    {
        super.search(keyword);
        // With neither day nor week checked, both bounds stay null and the request carries no date
        // limit.
        Date startTime = null;
        Date endTime = null;
        if(rb_day.isChecked())
        {
            startTime = mStartDate;
            endTime = mEndDate;
        }
        else if(rb_week.isChecked())
        {
            startTime = mStartDateOfWeek;
            endTime = mEndDateOfWeek;
        }
        // The range is copied into finals here, so date picks made later do not change the pages
        // of this search. They take effect at the next search.
        final Date startTimeF = startTime;
        final Date endTimeF = endTime;
        lv_check_record_list.setOnLoadListener(new RefreshList.OnLoadListener()
        {
            @Override
            public void onLoad(int pageIndex)
            {
                loadList(keyword, startTimeF, endTimeF, pageIndex);
            }
        });
        hideSearchList();
        // A new adapter is made for each search. loadList compares against it to drop replies that
        // belong to earlier searches.
        mCheckRecordAdapter = new CheckRecordAdapter(mActivity);
        lv_check_record_list.initList(mCheckRecordAdapter);
        lv_check_record_list.setVisibility(View.VISIBLE);
        rl_search_result_null.setVisibility(View.GONE);
    }
    
    /**
     * Fetches one page of Constants.VALUE_PAGE_SIZE records for the frozen keyword and range. The
     * adapter current at call time is captured so replies from an older search can be told apart.
     */
    private void loadList(String keyword, Date startTime, Date endTime, final int pageIndex)
    {
        final CheckRecordAdapter adapter = mCheckRecordAdapter;
        WebAPIManager.getInstance().getCheckRecords(keyword, startTime, endTime,null, Constants.VALUE_PAGE_SIZE, pageIndex,
                new WebResponseHandler<List<CheckRecord>>(mActivity)
                {
                    @Override
                    public void onSuccess(WebResponse<List<CheckRecord>> response)
                    {
                        super.onSuccess(response);
                        // A page of an earlier search, come after a new search began, is dropped.
                        if (adapter != mCheckRecordAdapter)
                        {
                            return;
                        }
                        List<CheckRecord> checkRecords = response.getResultObj();
                        // A null or empty page marks the list as being at its last page. The
                        // no-results view appears only when that empty page is page index 0.
                        if (checkRecords == null || checkRecords.size() == 0)
                        {
                            lv_check_record_list.setStatus(RefreshList.STATUS_LAST_PAGE);
                            if (pageIndex == 0)
                            {
                                rl_search_result_null.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            mCheckRecordAdapter.addItems(checkRecords);
                            lv_check_record_list.setStatus(RefreshList.STATUS_LOAD_SUCCESS);
                        }
                    }
                    
                    @Override
                    public void onFailure(WebResponse<List<CheckRecord>> response)
                    {
                        super.onFailure(response);
                        ToastUtil.show(mActivity, response.getMessage());
                        // Both failure paths set the load-fail status. A failure shows the
                        // server's message, while a thrown error shows a fixed string.
                        lv_check_record_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
                    }
                    
                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                        ToastUtil.show(mActivity,
                                R.string.tips_device_list_load_error);
                        lv_check_record_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
                    }
                });
    }
    
    private void initDate()
    {
        // Both calendars start at the current time and are reset to 00:00:00 and 23:59:59 of
        // today. Moving the start back six days makes the week filter cover today plus the six
        // days before it, seven days in all.
        Calendar startC = Calendar.getInstance();
        Calendar endC = Calendar.getInstance();
        int year = startC.get(Calendar.YEAR);
        int month = startC.get(Calendar.MONTH);
        int day = startC.get(Calendar.DAY_OF_MONTH);
        startC.set(year, month, day, 0, 0, 0);
        endC.set(year, month, day, 23, 59, 59);
        mStartDate = startC.getTime();
        mEndDate = endC.getTime();
        
        startC.add(Calendar.DATE, -6);
        mStartDateOfWeek = startC.getTime();
        mEndDateOfWeek = endC.getTime();
        
        // The single-day button shows endC, which is still today, so all three labels match their
        // ranges.
        showDate(btn_date, endC);
        showDate(btn_start_date, startC);
        showDate(btn_end_date, endC);
    }
    
    /**
     * Turns the picked day into 00:00:00 and 23:59:59 bounds. For the day button these replace the
     * day range. For a week button the other end is derived so the range stays seven days; picking
     * day 28 of a 30-day month on the start button sets the end to day 4 of the next month,
     * because Calendar.add rolls the month over.
     */
    private void selectDate(int year, int month, int day) 
    {
        Calendar startC = Calendar.getInstance();
        startC.set(year, month, day, 0, 0, 0);
        Calendar endC = Calendar.getInstance();
        endC.set(year, month, day, 23, 59, 59);
        if(mSelectingDateButton == btn_date) 
        {
            mStartDate = startC.getTime();
            mEndDate = endC.getTime();
            showDate(btn_date, startC);
        }
        else
        {
            if(mSelectingDateButton == btn_start_date) 
            {
                endC.add(Calendar.DATE, 6);
            }
            else if(mSelectingDateButton == btn_end_date)
            {
                startC.add(Calendar.DATE, -6);
            }
            mStartDateOfWeek = startC.getTime();
            mEndDateOfWeek = endC.getTime();
            // Both week labels are rewritten because either end of the range can move.
            showDate(btn_start_date, startC);
            showDate(btn_end_date, endC);
        }
    }
    
    /**
     * The label is month/day with no year. Calendar.MONTH is zero-based, so the first month's day
     * 5 reads 1/5.
     */
    private void showDate(Button btn, Calendar c) 
    {
        btn.setText(new StringBuilder().append(c.get(Calendar.MONTH) + 1)
                .append("/").append(c.get(Calendar.DAY_OF_MONTH)));
    }
    
    @Override
    public void hideSearchList()
    {
        // Besides the inherited behaviour, both date panels are hidden. The radio handlers rely on
        // this before they show one panel.
        super.hideSearchList();
        ll_day.setVisibility(View.GONE);
        ll_week.setVisibility(View.GONE);
    }
    
    @Override
    public boolean back()
    {
        // Leaves the results list and the no-results view hidden. The caller decides what the
        // false return means.
        lv_check_record_list.setVisibility(View.GONE);
        rl_search_result_null.setVisibility(View.GONE);
        return false;
    }
}
