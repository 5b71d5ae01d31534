/*
 * Shows mobile-data and Wi-Fi usage, read from two statistics databases, in three tabs chosen by a
 * radio group: a seven-day and three-month graph view, and two per-app lists. Each change of tab,
 * day or period first refreshes the date label through updateSearchDateTextView and then calls
 * dataStatLoad. That method resets the UI through the handler, shows a progress dialog and runs
 * dataStatLoadCommon on a worker thread, which either fills the graph widgets and month arrays or
 * builds dataStatList. When the worker finishes, DataStatLoadConfirmHandler runs on the UI thread:
 * it copies, sorts and scales the results, then clears dataStatLoadStarted so the next load can
 * start. The search dates, loadType and usageType are shared fields that the listeners write and
 * the loaders read.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatec.goclean.widget.ActionItem;
import com.gartatec.goclean.widget.QuickAction;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Everything here runs on the UI thread except dataStatLoadCommon and what it calls. Those run on
 * the worker from dataStatLoad and write dataStatList, the graph widgets and the month arrays,
 * which the handler reads after the worker finishes.
 */
public class DataStatActivity extends Activity {

	private final String LOGTAG = "DataStatActivity";
	private Context thisActivity = this;
	/**
	 * Created on the first four-finger touch and reused afterwards, so repeated touches re-show
	 * the same toast instead of stacking new ones.
	 */
	private Toast igToast = null;

	// 어플 목록 구조체 ArrayList
	private List<DataStatData> dataStatList = new ArrayList<DataStatData>();
	/**
	 * Backing list of the list adapter. It is refilled from dataStatList only inside handleMessage
	 * on the UI thread, so the worker never changes what the ListView is showing.
	 */
	private List<DataStatData> dataStatListForListView = new ArrayList<DataStatData>();
	// 리스트 뷰 어댑터
	private DataStatArrayAdapter listViewAdapter;

	// 조회 조건_조회 유형
	public static final int LOAD_BY_DATE = 0; // "날짜별" 버튼으로 조회( 날짜별 데이터사용량 )
	/**
	 * In this mode the loaders read searchStartDate..searchEndDate and list per-app rows that have
	 * nonzero data usage.
	 */
	public static final int LOAD_BY_DATA_USAGE = 1; // "데이터사용량" 버튼으로 조회( 데이터사용 상세 )
	/**
	 * Same as LOAD_BY_DATA_USAGE, but rows are filtered, sorted and totalled by Wi-Fi usage.
	 */
	public static final int LOAD_BY_WIFI_USAGE = 2; // "Wi-Fi 사용량" 버튼으로 조회( Wi-Fi 사용 상세 )

	// 조회되는 데이터 유형
	private int loadType = LOAD_BY_DATE;

	// 사용기간 선택 옵션
	private final int QUICK_ACTION_OPTION_TODAY = 0;			// 오늘
	/**
	 * These values double as quick-action ids. OPTION_2 must stay OPTION_1 + 1, because the click
	 * handler indexes searchStartOption and searchEndOption with actionId - QUICK_ACTION_OPTION_1.
	 */
	private final int QUICK_ACTION_OPTION_MONTH = 1;			// 이번달
	private final int QUICK_ACTION_OPTION_1 = 2;				// 결제일 기준 기간 1
	private final int QUICK_ACTION_OPTION_2 = 3;				// 결제일 기준 기간 2
	/**
	 * Picking this item only opens the billing-day dialog; it neither changes the search dates nor
	 * triggers a reload.
	 */
	private final int QUICK_ACTION_OPTION_CHANGE_CYCLE = 4;		// 결제일 변경
	
	// 사용기간 선택 옵션 중에 이전/다음 버튼 활성화를 위함
	// 선택하는 값에 따라 이전/다음 버튼이 날짜 단위(일별)로 동작하게 할 것인지 정해진 기간단위로 동작하게 할 것인지 결정
	private final int USAGE_TYPE_DAY = 0;		// 일별 사용량
	/**
	 * In period mode the previous button acts as a jump to today and the next button shows an
	 * empty image.
	 */
	private final int USAGE_TYPE_PERIOD = 1;	// 기간 사용량	
	/**
	 * Set to DAY by the previous button and the "today" menu item, and to PERIOD by every other
	 * period-menu item except the billing-day change.
	 */
	private int usageType = USAGE_TYPE_DAY;
	private int usageOption = QUICK_ACTION_OPTION_MONTH;
	
	// 데이터 조회조건
	private Date searchStartDate = null;		// 시작일
	private Date searchEndDate = null;			// 종료일
	/**
	 * The previous and next buttons step from this day. The "month" and billing-period menu items
	 * leave it unchanged, so it can differ from searchStartDate.
	 */
	private Date searchCurrentDate = null;		// 시작일 = 종료일 이라고 가정하고 이 날짜 기준으로 previous/next 버튼 처리
	
	// 결제일 기준 기간별 사용량 확인 옵션 처리를 위함
	private Date [] searchStartOption = new Date[2];
	private Date [] searchEndOption = new Date[2];
	
	/**
	 * Set in dataStatLoad and cleared only at the end of handleMessage. While it is true, further
	 * dataStatLoad calls return immediately, so at most one worker runs at a time.
	 */
	private boolean dataStatLoadStarted = false;
		
	// 데이터 조회 핸들러
	private DataStatLoadConfirmHandler dataStatLoadConfirmHandler = null;

	// 진행바 대화상자
	ProgressDialog progressDialog = null;

	/**
	 * Both graphs use seven slots, 0 to 6, with today in slot 6 and six days ago in slot 0.
	 */
	private GraphWidget m_dataGraphWidget = null;
	private GraphWidget m_wifiGraphWidget = null;
	/**
	 * Index 0 is two months ago, 1 is last month and 2 is this month. A month value of 0 means not
	 * loaded yet, and handleMessage skips that label.
	 */
	private int[] m_monthsDataMonth = new int[3]; // 3 months
	private long[] m_monthsDataUsage = new long[3]; // 3 months
	private int[] m_monthsWifiMonth = new int[3]; // 3 months
	private long[] m_monthsWifiUsage = new long[3]; // 3 months
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_stat_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Created on the UI thread, so messages sent from the worker's completion are handled on
		// this thread.
		dataStatLoadConfirmHandler = new DataStatLoadConfirmHandler(this);
		
		// 월별 사용량 그래프 위젯 확보
		m_dataGraphWidget = (GraphWidget) findViewById(R.id.data_stat_data_graph);
		m_wifiGraphWidget = (GraphWidget) findViewById(R.id.data_stat_wifi_graph);

		// 데이터 load 진행바 초기화
		progressDialog = new ProgressDialog(this);
		
		// 현재 시간으로 데이터 조회시간 초기화
		searchStartDate = new Date();		//시작 시간
		searchEndDate 	= new Date();		//종료 시간
		searchCurrentDate = new Date();		//이전/다음 버튼 기준일
		
		for( int i = 0; i < 2; i++ ) {
			// Each slot needs its own Date, because the period menu writes into these objects with
			// setTime instead of replacing them.
			searchStartOption[i] = new Date();
			searchEndOption[i] = new Date();
		}
		
		// Graph widget 으로 3달 간 사용량 표시위해 달과 사용량을 저장해놓을 배열. 0이 가장 오래된 달
		for (int i = 0; i < 3; i++) {
			m_monthsDataMonth[i] = 0;
			m_monthsDataUsage[i] = 0;
			m_monthsWifiMonth[i] = 0;
			m_monthsWifiUsage[i] = 0;
		}

		// 조회하려는 날짜를 표시하는 text와 버튼(이전/오늘/다음) 업데이트
		updateSearchDateTextView();

		////////////////////////////////// LIST ///////////////////////////////////
		// App List 를 표시할 리스트 설정
		final ListView listView = (ListView) findViewById(R.id.data_stat_list);
		// Adapter 생성
		listViewAdapter = new DataStatArrayAdapter(getApplicationContext(),R.layout.data_stat_listitem_layout, dataStatListForListView);

		// Adapter와 리스트를 연결
		listView.setAdapter(listViewAdapter);

		// 리스트 터치 반응을 설정
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches with four or more pointers show a fixed toast. Returning false still
				// lets the ListView scroll and handle the touch normally.
				if (event.getPointerCount() >= 4) {
					if (igToast == null)
						igToast = Toast.makeText(getApplicationContext(),
								"bluefield", Toast.LENGTH_SHORT);
					igToast.show();
				}
				return false;
			}
		});
		////////////////////////////////// LIST ///////////////////////////////////

		RadioButton radioButton;
		
		////////////////////////////////// TAP ///////////////////////////////////
		// "날짜별","데이터사용량","Wi-Fi 사용량" RadioButton Tab
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.dataUsageTypeButtonGroup);
		radioGroup.playSoundEffect(SoundEffectConstants.CLICK);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						group.playSoundEffect(SoundEffectConstants.CLICK);
						RadioButton r1 = (RadioButton) group.findViewById(R.id.dateRadioButton);
						RadioButton r2 = (RadioButton) group.findViewById(R.id.dataUsageRadioButton);
						RadioButton r3 = (RadioButton) group.findViewById(R.id.wifiUsageRadioButton);

						// "데이터사용량", "Wi-Fi 사용량"시 텍스트 표시
						LinearLayout countLayout = (LinearLayout) findViewById(R.id.countLayout);
						TextView dataStatUsageTextView = (TextView) findViewById(R.id.data_stat_usage);
						LinearLayout listLayout = (LinearLayout) findViewById(R.id.data_stat_list_layout);
						LinearLayout graphLayout = (LinearLayout) findViewById(R.id.data_stat_graph_layout);
						
						// Hidden first so that only the date branch below makes it visible again;
						// both list tabs leave it hidden.
						TextView ad_view = (TextView) findViewById(R.id.data_stat_ad_view);
						// 광고 뷰는 우선 숨기고 날짜별 보기에서만 표시한다.
						ad_view.setVisibility( View.GONE );
						
						//선택된 라디오 버튼에 따라 레이아웃을 보이거나 감춘다.
						if( checkedId == R.id.dateRadioButton ) {
							loadType = LOAD_BY_DATE;	//날짜별 데이터사용량으로 설정
							r1.setTextColor( Color.parseColor("#9ff726"));
							r2.setTextColor( Color.parseColor("#ffffff"));
							r3.setTextColor( Color.parseColor("#ffffff"));
							// The date tab hides the total text and the list and shows the two
							// graphs. The list tabs below do the reverse.
							countLayout.setVisibility( View.GONE );
							dataStatUsageTextView.setVisibility(View.GONE);
							listLayout.setVisibility(View.GONE);
							graphLayout.setVisibility(View.VISIBLE);
							ad_view.setVisibility( View.VISIBLE );
						} else if( checkedId == R.id.dataUsageRadioButton ) {
							loadType = LOAD_BY_DATA_USAGE;
							r1.setTextColor( Color.parseColor("#ffffff"));
							r2.setTextColor( Color.parseColor("#9ff726"));
							r3.setTextColor( Color.parseColor("#ffffff"));
							countLayout.setVisibility( View.VISIBLE );
							dataStatUsageTextView.setVisibility(View.VISIBLE);
							listLayout.setVisibility(View.VISIBLE);
							graphLayout.setVisibility(View.GONE);
						} else if( checkedId == R.id.wifiUsageRadioButton ) {
							loadType = LOAD_BY_WIFI_USAGE;
							r1.setTextColor( Color.parseColor("#ffffff"));
							r2.setTextColor( Color.parseColor("#ffffff"));
							r3.setTextColor( Color.parseColor("#9ff726"));
							countLayout.setVisibility( View.VISIBLE );
							dataStatUsageTextView.setVisibility(View.VISIBLE);
							listLayout.setVisibility(View.VISIBLE);
							graphLayout.setVisibility(View.GONE);
						}
						
						Log.d( LOGTAG, "loadType:"+loadType );
						//탭이 바뀌었으므로 날짜 표시를 갱신하고 데이터를 다시 로딩
						updateSearchDateTextView();
						// The date tab always loads the last seven days and three months counted
						// from today, whatever dates are selected. The list tabs use
						// searchStartDate..searchEndDate. If a load is still running, this call is
						// ignored.
						dataStatLoad();	//데이터 사용량 받아오기
					}
				});

		// 처음에는 "날짜별" 탭을 선택된 상태로 표시한다.
		radioButton = (RadioButton) findViewById(R.id.dateRadioButton);
		radioButton.setTextColor( Color.parseColor("#9ff726"));
		
		// Mirrors the date branch of the listener for the first display, because onCheckedChanged
		// runs only when the checked button changes.
		LinearLayout countLayout = (LinearLayout) findViewById(R.id.countLayout);
		TextView dataStatUsageTextView = (TextView) findViewById(R.id.data_stat_usage);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.data_stat_list_layout);
		LinearLayout graphLayout = (LinearLayout) findViewById(R.id.data_stat_graph_layout);
		
		//그래프용 디스플레이
		countLayout.setVisibility(View.GONE );
		dataStatUsageTextView.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		graphLayout.setVisibility(View.VISIBLE);
		////////////////////////////////// TAP ///////////////////////////////////

		// 이전 버튼
		Button previousButton = (Button) findViewById(R.id.prevButton);
		previousButton.playSoundEffect(SoundEffectConstants.CLICK);
		// 이전 버튼 리스너
		View.OnClickListener prevButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In period mode this button shows the "today" image, so a click leaves the period
				// and returns to single-day browsing on today.
				if( usageType == USAGE_TYPE_PERIOD ) {
					// 기간 조회 중이면 '오늘' 버튼으로 동작: 오늘 날짜로 이동
					Date today = new Date();
					searchStartDate = today;
					searchEndDate = today;
					// 기간 단위에서 일 단위 조회로 변경
					usageType = USAGE_TYPE_DAY;
					searchCurrentDate = today;
				} else {
					//하루 전날로 searchStartDate/searchEndDate/searchCurrentDate를 업데이트 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(searchCurrentDate);
					calendar.add(Calendar.DATE, -1);
					searchStartDate = calendar.getTime();
					searchEndDate = calendar.getTime();
					searchCurrentDate = calendar.getTime();
				}
				
				updateSearchDateTextView();
				dataStatLoad();	//데이터 사용량 받아오기
			}
		};
		// 이전 버튼 리스너 설정
		previousButton.setOnClickListener(prevButtonListener);

		// 다음 버튼
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.playSoundEffect(SoundEffectConstants.CLICK);
		// 다음 버튼 리스너
		View.OnClickListener nextButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Compares local year, month and day only. When the current day is today the click
				// does nothing, so browsing never moves past today.
				Date today = new Date();
				//기준일이 오늘이면 더 이상 다음 날로 이동하지 않는다.
				if( today.getYear() == searchCurrentDate.getYear()
					&& today.getMonth() == searchCurrentDate.getMonth()
					&& today.getDate() == searchCurrentDate.getDate() )
				{
					return;
				}

				//하루 뒤로 이동
				Calendar calendar = new GregorianCalendar();
				calendar.setTime( searchCurrentDate );
				// Calendar.add carries over month and year ends, so 12/31 becomes 1/1 of the next
				// year.
				calendar.add( Calendar.DATE, +1 );
				searchStartDate = calendar.getTime();
				searchEndDate = calendar.getTime();
				searchCurrentDate = calendar.getTime();
				
				updateSearchDateTextView();
				dataStatLoad();	//데이터 사용량 받아오기
			}
		};

		// 다음 버튼에 리스너 설정
		nextButton.setOnClickListener(nextButtonListener);

		// '사용기간'버튼
		Button periodButton = (Button) findViewById(R.id.periodButton);
		periodButton.playSoundEffect(SoundEffectConstants.CLICK);
		// '사용기간'버튼 리스너
		View.OnClickListener periodButtonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The menu is rebuilt on every click, so the two billing-cycle items always
				// reflect the saved billing day and the current day.
				final QuickAction quickAction = new QuickAction( thisActivity, LinearLayout.VERTICAL );
				//	오늘(날짜별 보기로 조회)
				quickAction.addActionItem( new ActionItem( QUICK_ACTION_OPTION_TODAY, getResources().getString( R.string.data_stat_today_usage ), null ) );
				
				//	이번 달
				quickAction.addActionItem( new ActionItem( QUICK_ACTION_OPTION_MONTH, getResources().getString( R.string.data_stat_this_month_usage ), null ) );
								
				SharedPreferences appSettings = getSharedPreferences("Settings", MODE_PRIVATE);
				// Billing day of the month, from 1 to 31, as saved by the dialog below. It
				// defaults to 1 when nothing has been saved.
				int period = appSettings.getInt( "AppUsageCycle", 1 );	//결제일, 기본 1일
				//결제일 기준으로 지난 기간들을 계산
				Date today = new Date();
				Calendar startCalendar = new GregorianCalendar();
				startCalendar.setTime( today );
				// Clamped to this month's length, so a billing day of 31 in April gives April 30.
				startCalendar.set( Calendar.DATE, Math.min( period, startCalendar.getActualMaximum( Calendar.DAY_OF_MONTH ) ) );
				startCalendar.set( Calendar.HOUR_OF_DAY, 0 );
				startCalendar.set( Calendar.MINUTE, 0 );
				startCalendar.set( Calendar.SECOND, 0 );
				
				Calendar endCalendar = new GregorianCalendar();
				endCalendar.setTime( startCalendar.getTime() );
				// The day before the next cycle starts: a 2/15 start gives a 3/14 end, at 23:59:59.
				endCalendar.add( Calendar.DATE, -1 );
				// After these steps the first item is the cycle that ends just before this month's
				// billing day. With day 15, on 3/10 it becomes 2/15-3/14 and is then cut to
				// 2/15-3/10 below; on 3/20 it stays 2/15-3/14.
				startCalendar.add( Calendar.MONTH, -1 );
				endCalendar.set( Calendar.HOUR_OF_DAY, 23 );
				endCalendar.set( Calendar.MINUTE, 59 );
				endCalendar.set( Calendar.SECOND, 59 );
				
				final String lang = getResources().getConfiguration().locale.getLanguage();
				SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM");	//월 표시 형식
				// 결제일 기준 기간 2개를 메뉴 항목으로 구성한다.
				for (int i = 0; i < 2; i++) {
					int startDate;
					int endDate = endCalendar.get( Calendar.DATE );
					
					// 결제일이 월의 일 수 보다 큰 경우 마지막 날을 시작일로 사용한다.
					if( period > startCalendar.getActualMaximum( Calendar.DAY_OF_MONTH ) ) {
						startDate = startCalendar.getActualMaximum( Calendar.DAY_OF_MONTH );
					} else {
						startDate = period;
					}
					startCalendar.set( Calendar.DATE, startDate );
					
					// The end calendar was copied from a start time at 00:00:00 in the previous
					// pass, so its time is pushed back to the end of the day on every pass.
					endCalendar.set( Calendar.HOUR_OF_DAY, 23 );
					endCalendar.set( Calendar.MINUTE, 59 );
					endCalendar.set( Calendar.SECOND, 59 );
					
					// 종료일이 현재 이후이면 오늘을 종료일로 한다.
					if( endCalendar.getTime().getTime() > today.getTime() ) {
						endCalendar.setTime( today );
						endDate = endCalendar.get( Calendar.DATE );
					}
					
					// 표시 문자열 "월/일 - 월/일"
					String startString = String.valueOf( startCalendar.get( Calendar.MONTH ) + 1 ) + "/" + String.valueOf( startDate );
					String endString = String.valueOf( endCalendar.get( Calendar.MONTH ) + 1 ) + "/" + String.valueOf( endDate );
					
					// Item ids are 2 and 3; the click handler turns them back into array indexes 0
					// and 1.
					quickAction.addActionItem( new ActionItem( QUICK_ACTION_OPTION_1 + i, startString + " - " + endString, null ) );
					
					// Only the milliseconds are copied into the preallocated Date objects, so
					// later changes to the calendars don't affect the stored ranges.
					searchStartOption[i].setTime( startCalendar.getTime().getTime() );
					searchEndOption[i].setTime( endCalendar.getTime().getTime() );
					
					// 한 달 전 기간으로 이동
					endCalendar.setTime( startCalendar.getTime() );
					endCalendar.add( Calendar.DATE, -1 );
					startCalendar.add( Calendar.MONTH, -1 );
				}
				
				// '결제일 변경' 메뉴 및 on click event logic
				quickAction.addActionItem( new ActionItem( QUICK_ACTION_OPTION_CHANGE_CYCLE, getResources().getString( R.string.common_change_cycle ), null ) );					
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,int actionId) {

						// button background image
						Button previousButton = (Button) findViewById( R.id.prevButton );
						// Sets period-mode images before the switch. For every choice except the
						// billing-day change, updateSearchDateTextView later sets the final images
						// by language and mode.
						previousButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.today_button ) );
						Button nextButton = (Button) findViewById( R.id.nextButton );
						nextButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.next_empty ) );
						
						Date today = new Date();
						SharedPreferences appSettings = getSharedPreferences("Settings", MODE_PRIVATE);
						int period = appSettings.getInt( "AppUsageCycle", 1 );
						switch( actionId ) {
							//	오늘(날짜별 보기로 조회)
						case QUICK_ACTION_OPTION_TODAY:
							// Runs from midnight today up to now. searchCurrentDate then refers to
							// the same object as searchStartDate, so later in-place changes to one
							// also show in the other.
							searchStartDate.setTime( today.getTime() );
							searchStartDate.setHours( 0 );
							searchStartDate.setMinutes( 0 );
							searchStartDate.setSeconds( 0 );
							searchEndDate.setTime( today.getTime() );
							
							searchCurrentDate = searchStartDate;
							break;
							
							// 이번 달
						case QUICK_ACTION_OPTION_MONTH:
							
							Calendar calendar = new GregorianCalendar();
							calendar.setTime( today );
							// Sets the first day of the current month at 00:00:00. The
							// milliseconds come from today, but the loaders format to whole days
							// or minutes, so they don't matter.
							calendar.set( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), 1, 0, 0, 0 );		// 첫날 00:00:00 로 설정
							
							searchStartDate.setTime( calendar.getTime().getTime() );
							searchStartDate = calendar.getTime();
							
							searchEndDate.setTime( today.getTime() );
							
							Log.d( LOGTAG, "OPTION_MONTH searchStartDate:" + String.valueOf( searchStartDate ) + " searchEndDate:" + String.valueOf( searchEndDate ) );
							break;
							
							// 결제일 기준 기간 1 ~ 2
						case QUICK_ACTION_OPTION_1:
						case QUICK_ACTION_OPTION_2:
							
							// actionId minus QUICK_ACTION_OPTION_1 gives 0 for the most recent
							// cycle and 1 for the one before it.
							searchStartDate.setTime( searchStartOption[actionId - QUICK_ACTION_OPTION_1].getTime() );
							searchStartDate = new Date( searchStartOption[actionId - QUICK_ACTION_OPTION_1].getTime() );
							
							searchEndDate.setTime( searchEndOption[actionId - QUICK_ACTION_OPTION_1].getTime() );
							break;
							
						case QUICK_ACTION_OPTION_CHANGE_CYCLE:
							
							// 목록 index는 0부터 시작하므로 결제일에서 1을 뺀다.
							final int item = period - 1;
							AlertDialog.Builder ad = new AlertDialog.Builder( DataStatActivity.this );
							ad.setTitle( getString( R.string.common_change_recycle_title ) );

							// Builds the labels "1" to "31", one for each possible billing day.
							String [] arrays = new String[31];
							for (int i = 0; i < arrays.length; i++) {
								// index는 0부터이므로 1을 더해 일(day)을 표시한다.
								arrays[i] = String.valueOf( i + 1 );
							}

							ad.setSingleChoiceItems( arrays, item, new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int which ) {
									
									SharedPreferences appSettings = getSharedPreferences("Settings", MODE_PRIVATE);
									
									SharedPreferences.Editor editSettings = appSettings.edit();
									// The choice is saved as soon as it is tapped, and the dialog
									// stays open until close. No reload happens; the new day takes
									// effect the next time the period menu is built.
									editSettings.putInt( "AppUsageCycle", (which+1) );	//선택 index + 1 이 결제일
									editSettings.commit();
								}
							}).setNegativeButton( getString( R.string.close ),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
								}
							});
							ad.show();	//결제일 변경 팝업
							break;
						}

						// '결제일 변경' 제외한 경우는 사용량을 조회해 현재 Activity 내 UI를 갱신해줌 
						if( actionId != QUICK_ACTION_OPTION_CHANGE_CYCLE ) {
							// Only "today" returns to day mode. The month and billing-cycle
							// choices switch to period mode, which changes the previous button
							// into the today button.
							if( actionId == QUICK_ACTION_OPTION_TODAY ) {
								usageType = USAGE_TYPE_DAY;		// 일별 사용량
							} else {
								usageType = USAGE_TYPE_PERIOD;	// 기간별 사용량
							}
							
							updateSearchDateTextView();
							//데이터 다시 로딩
							dataStatLoad();
						}
					}
				});
				quickAction.show(v);
				quickAction.setAnimStyle(5);
			}
		};
		periodButton.setOnClickListener(periodButtonListener);

		// This first load also makes the onResume call that follows creation skip its own load,
		// because the progress dialog is then showing.
		dataStatLoad();
	}

	protected void onDestory() {
		Log.d(LOGTAG, "onDestroy");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.d(LOGTAG, "onStop");

		// Dismissed and set to null so the dialog isn't left attached to a stopped window. The
		// worker's completion checks for null before dismissing. dataStatLoadStarted is not reset
		// here.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOGTAG, "onResume");
		// Skips reloading while a load's dialog is still up, such as right after onCreate. After
		// onStop has cleared the dialog, each resume starts a fresh load, unless the flag still
		// marks a running one.
		if (progressDialog != null && progressDialog.isShowing() == true) {
			return;
		}
		dataStatLoad();
	}

	// 조회하려는 날짜를 표시하는 text와 버튼(이전/오늘/다음) 업데이트
	private void updateSearchDateTextView() {
		
		final String lang = getResources().getConfiguration().locale.getLanguage();
		
		//UI 요소 가져오기
		Button previousButton = (Button) findViewById(R.id.prevButton);
		Button nextButton = (Button) findViewById(R.id.nextButton);
		TextView searchTextView = (TextView)findViewById(R.id.searchDateTextView);
		
		//로그용 날짜 포맷. 한국어는 'MM-dd', 그 외는 'MMM-dd'
		SimpleDateFormat format;
		//	한국어
		if( lang.equalsIgnoreCase("ko") ) {
			// This format is used only for the log line below.
			format = new SimpleDateFormat("MM-dd");
			//	날짜별 보기에서 조회
			if( usageType == USAGE_TYPE_DAY ) {
				previousButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.prev_button_ko ) );
				nextButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.next_button_ko ) );
			}
			//	사용기간에서 조회
			else {
				previousButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.today_button_ko ) );
				nextButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.next_empty ) );
			}
		} else {
			//	영어
			format = new SimpleDateFormat("MMM-dd");
			//	날짜별 보기에서 조회
			if( usageType == USAGE_TYPE_DAY ) {
				previousButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.prev_button ) );
				nextButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.next_button ) );
			}
			//	사용기간에서 조회
			else {
				previousButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.today_button ) );
				nextButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.next_empty ) );
			}
		}

		// 결과 Text 표시
		Date today = new Date();
		Log.d( LOGTAG, "updateSearchDateTextView() searchCurrentDate:" + format.format( searchCurrentDate ) + " today:"+ format.format( today ) );
		
		//기준일이 오늘이면 다음 버튼 비활성화
		if( today.getYear() == searchCurrentDate.getYear()
			&& today.getMonth() == searchCurrentDate.getMonth()
			&& today.getDate() == searchCurrentDate.getDate() )
		{
			// Overrides the day-mode next image chosen above, because the next button does nothing
			// while the current day is today.
			nextButton.setBackgroundDrawable( getResources().getDrawable( R.drawable.next_empty ) );
		}

		//날짜별 보기 모드인 경우는 단일 날짜를 표시한다.
		if( usageType == USAGE_TYPE_DAY ) {
			
			//	한국어는 월 + 일 형식
			if( lang.equalsIgnoreCase("ko") ) {
				// Date.getMonth is zero-based, so 1 is added for display.
				searchTextView.setText( String.valueOf(searchStartDate.getMonth()+1) + getResources().getString( R.string.common_month )
									+ String.valueOf(searchStartDate.getDate()) + getResources().getString( R.string.common_day ) );
			}
			//	그 외 언어는 일 + 월 약자 형식
			else {
				SimpleDateFormat dateformat3 = new SimpleDateFormat("MMM");
				searchTextView.setText( String.valueOf(searchStartDate.getDate()) +" "
									+ dateformat3.format(searchStartDate) );
			}			
		} else {	//기간 조회인 경우는 시작일~종료일 표시
			// The same numeric month/day form is used in every language for ranges.
			searchTextView.setText( String.valueOf(searchStartDate.getMonth()+1)+"/"+String.valueOf(searchStartDate.getDate())
					+"~"+String.valueOf(searchEndDate.getMonth()+1)+"/"+String.valueOf(searchEndDate.getDate()) );
		}
	}

	// 날짜별 보기: 최근 7일 사용량과 최근 3달 사용량 조회
	private void dataStatLoadByDate() {

		Log.d(LOGTAG, "dataStatLoadByDate()");
		
		Date today = new Date();
		
		Log.d(LOGTAG, "dataStatLoadByDate() today:" + today.toString());

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(today);	//오늘 날짜 기준 달력을 만듬

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		AppSummaryStatDBAdapter appSummaryStatDBAdapter = new AppSummaryStatDBAdapter(getApplicationContext());

		// 오늘부터 7일 전까지, 그래프의 오른쪽(6)이 오늘
		for (int i = 0; i < 7; i++) {
			try {
				appSummaryStatDBAdapter.open();

				// 일별 데이터 사용량인 경우는 그래프에 일로 표시하기 위함
				String dateString = String.valueOf(calendar.get(Calendar.DATE));
				if (i == 0)
					dateString = getResources().getString(R.string.app_usage_today);
				Log.d(LOGTAG, "dataStatLoadByDate() dateString:" + dateString);
				m_dataGraphWidget.setItemDate(6 - i, dateString);
				m_wifiGraphWidget.setItemDate(6 - i, dateString);

				// Calendar.getTime returns a new Date on each call, so setting hours on the start
				// doesn't change the end.
				Date tmpStartDate = calendar.getTime();
				tmpStartDate.setHours(0);
				tmpStartDate.setMinutes(0);
				tmpStartDate.setSeconds(0);
				Date tmpEndDate = calendar.getTime();
				tmpEndDate.setHours(23);
				tmpEndDate.setMinutes(59);
				tmpEndDate.setSeconds(59);
				
				Log.d( LOGTAG, "dataStatLoadByDate() tmpStartDate:" + format.format( tmpStartDate.getTime() ).toString() + " tmpEndDate:"
						+ format.format( tmpEndDate.getTime() ).toString() );
				
				// Both strings use the eight-digit year-month-day form, so the times set above
				// only affect the log; each query covers one whole day in the summary database.
				String searchStartDate = format.format(tmpStartDate.getTime()).toString();
				String searchEndDate = format.format(tmpEndDate.getTime()).toString();

				AppSummaryStatData appSummaryStatData = new AppSummaryStatData();
				// The totals are read back from the object passed in.
				appSummaryStatDBAdapter.getTotalUsage(searchStartDate, searchEndDate, appSummaryStatData);
				long dataUsage = appSummaryStatData.dataUsage;
				long wifiUsage = appSummaryStatData.wifiUsage;
				Log.d(LOGTAG, "dataStatLoadByDate() dataUsage:"	+ dataUsage + " wifiUsage:" + wifiUsage);

				// 데이터 사용량을 그래프에 막대로 표시
				if (dataUsage > 0) m_dataGraphWidget.setItemData(6 - i, (int) (dataUsage / 1024));
				else m_dataGraphWidget.setItemData(6 - i, 0.0f);
				if (wifiUsage > 0) m_wifiGraphWidget.setItemData(6 - i,(int) (wifiUsage / 1024));
				else m_wifiGraphWidget.setItemData(6 - i, 0.0f);

				// 데이터 사용량, Wi-Fi 사용량 값을 그래프 row 에 표시해 주기
				if (dataUsage > 0) {
					String dataUsageText = Formatter.formatShortFileSize(this, dataUsage);
					// formatShortFileSize usually returns a number and a unit separated by a
					// space, such as "1.2 MB". These are shown in two parts, and any other form is
					// shown whole.
					String[] tmp = dataUsageText.split(" ");
					if( tmp.length == 2 ) {
						m_dataGraphWidget.setItemDataRow1Text( 6 - i, tmp[0] );
						m_dataGraphWidget.setItemDataRow1PostfixText( 6 - i, tmp[1] );
					} else {
						m_dataGraphWidget.setItemDataRow1Text( 6 - i, dataUsageText );
					}
				} else {
					// 사용량이 없을때는 그래프 row(Text 포함) 정보를 갱신해주기 위해
					// Text 를 초기화 한다.
					m_dataGraphWidget.setItemDataRow1Text( 6 - i, "" );
					m_dataGraphWidget.setItemDataRow1PostfixText( 6 - i, "" );
				}
				if (wifiUsage > 0) {
					String wifiUsageText = Formatter.formatShortFileSize(this, wifiUsage);
					String[] tmp = wifiUsageText.split(" ");
					if( tmp.length == 2 ) {
						m_wifiGraphWidget.setItemDataRow1Text( 6 - i, tmp[0] );
						m_wifiGraphWidget.setItemDataRow1PostfixText( 6 - i, tmp[1] );
					} else {
						m_wifiGraphWidget.setItemDataRow1Text( 6 - i, wifiUsageText );
					}
				} else {
					// 사용량이 없을때는 그래프 row(Text 포함) 정보를 갱신해주기 위해
					// Text 를 초기화 한다.
					m_wifiGraphWidget.setItemDataRow1Text( 6 - i, "" );
					m_wifiGraphWidget.setItemDataRow1PostfixText( 6 - i, "" );
				}

				//	하루 전으로 이동
				calendar.add(Calendar.DATE, -1);
			} catch (SQLException e) {
				// An SQL failure ends the whole method: remaining slots and all month totals keep
				// their earlier values.
				e.printStackTrace();
				return;
			}
		}
		// 이번달, 지난달, 지지난달
		try {
			// 이번달은 1일부터 오늘까지의 사용량을 가져온다.
			calendar.setTime(today);
			Date tmpStartDate = calendar.getTime();
			tmpStartDate.setDate(1);
			tmpStartDate.setHours(0);
			tmpStartDate.setMinutes(0);
			tmpStartDate.setSeconds(0);
			Date tmpEndDate = calendar.getTime();
			tmpEndDate.setHours(23);
			tmpEndDate.setMinutes(59);
			tmpEndDate.setSeconds(59);
			Log.d(LOGTAG, "dataStatLoadByDate() \uc774\ubc88\ub2ec tmpStartDate:"
					+ format.format(tmpStartDate.getTime()).toString() + " tmpEndDate:"
					+ format.format(tmpEndDate.getTime()).toString());
			String searchStartDate = format.format(tmpStartDate.getTime()).toString();
			String searchEndDate = format.format(tmpEndDate.getTime()).toString();

			AppSummaryStatData appSummaryStatData = new AppSummaryStatData();
			appSummaryStatDBAdapter.getTotalUsage(searchStartDate, searchEndDate, appSummaryStatData);
			
			// Stores month numbers 1 to 12. Index 2 is this month; the blocks below fill index 1
			// and index 0.
			m_monthsDataMonth[2] = tmpStartDate.getMonth() + 1;
			m_monthsDataUsage[2] = appSummaryStatData.dataUsage;
			
			m_monthsWifiMonth[2] = tmpStartDate.getMonth() + 1;
			m_monthsWifiUsage[2] = appSummaryStatData.wifiUsage;
			
			//	1달 전
			calendar.setTime(today);
			// Calendar.add clamps the day, for example 3/31 minus one month gives the end of
			// February, so setDate(1) and getActualMaximum below always land inside the intended
			// month.
			calendar.add(Calendar.MONTH, -1);
			
			tmpStartDate = calendar.getTime();
			tmpStartDate.setDate( 1 );
			tmpStartDate.setHours( 0 );
			tmpStartDate.setMinutes( 0 );
			tmpStartDate.setSeconds( 0 );
			
			tmpEndDate = calendar.getTime();
			// getActualMaximum reads the month the calendar is now in, so the range ends on that
			// month's last day, such as 30 or 28/29.
			tmpEndDate.setDate( calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) );
			tmpEndDate.setHours( 23 );
			tmpEndDate.setMinutes( 59 );
			tmpEndDate.setSeconds( 59 );
			Log.d( LOGTAG, "dataStatLoadByDate() \uc9c0\ub09c\ub2ec tmpStartDate:"
					+ format.format( tmpStartDate.getTime() ).toString() + " tmpEndDate:"
					+ format.format( tmpEndDate.getTime() ).toString() );
			
			searchStartDate = format.format( tmpStartDate.getTime() ).toString();
			searchEndDate = format.format( tmpEndDate.getTime() ).toString();
			appSummaryStatData = new AppSummaryStatData();
			appSummaryStatDBAdapter.getTotalUsage( searchStartDate, searchEndDate, appSummaryStatData );
			
			m_monthsDataMonth[1] = tmpStartDate.getMonth() + 1;
			m_monthsDataUsage[1] = appSummaryStatData.dataUsage;
			
			m_monthsWifiMonth[1] = tmpStartDate.getMonth() + 1;
			m_monthsWifiUsage[1] = appSummaryStatData.wifiUsage;
			
			//	2달 전
			calendar.setTime(today);
			calendar.add(Calendar.MONTH, -2);
			
			tmpStartDate = calendar.getTime();
			tmpStartDate.setDate( 1 );
			tmpStartDate.setHours( 0 );
			tmpStartDate.setMinutes( 0 );
			tmpStartDate.setSeconds( 0 );
			
			tmpEndDate = calendar.getTime();
			tmpEndDate.setDate( calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) );
			tmpEndDate.setHours( 23 );
			tmpEndDate.setMinutes( 59 );
			tmpEndDate.setSeconds( 59 );
			Log.d( LOGTAG, "dataStatLoadByDate() \uc9c0\uc9c0\ub09c\ub2ec tmpStartDate:"
					+ format.format( tmpStartDate.getTime() ).toString() + " tmpEndDate:"
					+ format.format( tmpEndDate.getTime() ).toString() );
			
			searchStartDate = format.format( tmpStartDate.getTime() ).toString();
			searchEndDate = format.format( tmpEndDate.getTime() ).toString();
			appSummaryStatData = new AppSummaryStatData();
			appSummaryStatDBAdapter.getTotalUsage( searchStartDate, searchEndDate, appSummaryStatData );
			
			m_monthsDataMonth[0] = tmpStartDate.getMonth() + 1;
			m_monthsDataUsage[0] = appSummaryStatData.dataUsage;
			
			m_monthsWifiMonth[0] = tmpStartDate.getMonth() + 1;
			m_monthsWifiUsage[0] = appSummaryStatData.wifiUsage;
		} catch( SQLException e ) {
			// A failure here leaves the month arrays holding whatever was loaded before.
			e.printStackTrace();
			return;
		}
	}
	
	// 기간 내 전체 데이터/Wi-Fi 사용량 합계
	private void getUsage( Date startDate, Date endDate, long[] total ) {
		
		// all 0 to total array
		total[0] = 0;
		total[1] = 0;
		
		long tmpStartDate = startDate.getTime();
		long tmpEndDate = endDate.getTime();

		// Digits aren't pattern letters, so they are copied literally. The bounds become
		// twelve-digit strings ending in 0000 and 2359, which cover whole days in the same form as
		// the yyyyMMddHHmm table names.
		SimpleDateFormat startFormat = new SimpleDateFormat("yyyyMMdd0000");
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyyMMdd2359");
		
		String searchStartDate = startFormat.format( tmpStartDate );
		String searchEndDate = endFormat.format(tmpEndDate);
		
		AppStatDBAdapter dbAdapter = new AppStatDBAdapter(this);
		try {
			dbAdapter.open();

			Cursor cursor = dbAdapter.getDataUsageList(searchStartDate, searchEndDate);

			if (cursor == null) {
				Log.d(LOGTAG, "getUsage() cursor is null");
				return;
			}
			if (cursor.moveToFirst()) {
				String packageName = "";
				String tableName = "";
				long dataUsage = 0;
				long wifiUsage = 0;
				do {
					packageName = cursor.getString(0);
					if (packageName.equalsIgnoreCase("com.android.providers.downloads")
							|| packageName.equalsIgnoreCase("com.android.providers.media")) {
						// continue inside do-while jumps to the moveToNext condition, so a skipped
						// row still advances the cursor.
						continue;
					}
					tableName = cursor.getString(1);
					// Column 0 is the package, 1 the table name, and 2 and 3 hold data and Wi-Fi
					// usage as strings parsed into longs.
					dataUsage = Long.valueOf(cursor.getString(2));
					wifiUsage = Long.valueOf(cursor.getString(3));
					total[0] += dataUsage;
					total[1] += wifiUsage;
				} while (cursor.moveToNext());
				cursor.close();
			}

		} catch (Exception e) {
			Log.d(LOGTAG, "getUsage() error");
			e.printStackTrace();
		}
		// Reached on both the normal and the exception path, because the catch doesn't return.
		dbAdapter.close();
	}

	// 앱별 사용량 목록을 DB로부터 가져온다
	private void dataStatLoadCommon() {

		// by date
		if (loadType == LOAD_BY_DATE) {
			dataStatLoadByDate();
			return;
		}

		// date or datausage period
		long tmpStartDate = searchStartDate.getTime();
		long tmpEndDate = searchEndDate.getTime();

		// Whole-day bounds: the start day from 00:00 to the end day at 23:59, in the twelve-digit
		// table-name form.
		SimpleDateFormat startFormat = new SimpleDateFormat("yyyyMMdd0000");
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyyMMdd2359");
		
		String searchStartDate = startFormat.format(tmpStartDate);
		String searchEndDate = endFormat.format(tmpEndDate);
		Log.d(LOGTAG, "dataStatLoadCommon() searchStartDate:" + searchStartDate	+ " searchEndDate:" + searchEndDate);

		PackageManager packageManager = getPackageManager();
		 
		AppStatDBAdapter dbAdapter = new AppStatDBAdapter(this);
		try {
			dbAdapter.open();
			Cursor cursor = dbAdapter.getDataUsageList(searchStartDate, searchEndDate);

			if (cursor == null) {
				Log.d(LOGTAG, "dataStatLoadCommon() cursor is null");
				dbAdapter.close();
				return;
			}

			String packageName = new String();
			ApplicationInfo applicationInfo = null;
			String tableName = new String();
			long dataUsage = 0;
			long wifiUsage = 0;
			SimpleDateFormat sdfs = null;
			boolean systemFound = false;
			
			String [] tmp = null;
			
			// 삭제된 어플 사용량 표기를 위한 부분
			DataStatData removedAppsItem = new DataStatData();
			removedAppsItem.icon = getResources().getDrawable( R.drawable.removedapp );
			removedAppsItem.name = getResources().getString( R.string.removed_apps ); 
			
			// 기타 서비스 사용량 표기를 위한 부분
			DataStatData etcServiceItem = new DataStatData();
			etcServiceItem.icon = getResources().getDrawable( R.drawable.etc_service );
			etcServiceItem.name = getResources().getString( R.string.etc_service );
			
			if (cursor.moveToFirst()) {
				do {
					String rowPackageName = cursor.getString(0);

					// 내부 서비스 및 중복 표시되면 안 되는 패키지는 제외
					if( rowPackageName.equalsIgnoreCase("com.android.providers.downloads") 
						|| rowPackageName.equalsIgnoreCase("com.android.providers.media")
						|| rowPackageName.equalsIgnoreCase("com.android.mtp")
						|| rowPackageName.equalsIgnoreCase("com.sec.android.providers.downloads")
						|| rowPackageName.equalsIgnoreCase("com.facebook.katana") )
					{
						continue;
					}
					
					tableName = cursor.getString(1);
					long rowDataUsage = Long.valueOf(cursor.getString(2));
					long rowWifiUsage = Long.valueOf(cursor.getString(3));
					
					// 데이터 사용량 목록인 경우는 데이터 사용이 0인 항목은 제외한다.
					// Wi-Fi 사용량 목록인 경우는 Wi-Fi 사용이 0인 항목은 제외한다.
					if( loadType == LOAD_BY_DATA_USAGE && rowDataUsage == 0) {
						continue;
					} else if( loadType == LOAD_BY_WIFI_USAGE && rowWifiUsage == 0 ) {
						continue;
					}
					
					// WiFi 사용량과 데이터 사용량이 모두 0인 항목은 제외한다.
					if( rowDataUsage == 0 && rowWifiUsage == 0 ) {
						continue;
					}
					
					// The first row that passes the filters starts the first group.
					if( packageName.length() == 0 ) {
						packageName = rowPackageName;
					}

					// 같은 패키지는 사용량을 합산한다.
					if (packageName.equalsIgnoreCase(rowPackageName)) {
						dataUsage += rowDataUsage;
						wifiUsage += rowWifiUsage;
						continue;
					}

					// 패키지가 바뀌면 이전 패키지의 합계를 목록에 추가한다.
					DataStatData itemData = new DataStatData();
					itemData.processName = packageName;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmm");
					try {
						int uid = 0;
						// 공유 uid 프로세스는 "공유uid:프로세스명" 형식
						if (packageName.contains(":")) {
							tmp = packageName.split(":");
							String servicePackageName = tmp[1];
							itemData.name = packageName;
							itemData.icon = removedAppsItem.icon;

							// 미디어나 시스템 프로세스인 경우 사용량을 media or system 으로 표시한다.
							if( tmp[0].equalsIgnoreCase( "android.media" ) ) {
								itemData.name = getResources().getString( R.string.data_stat_media );
							} else if( tmp[0].equalsIgnoreCase( "android.uid.system" ) ) {
								itemData.name = getResources().getString( R.string.data_stat_system );
							} else if( tmp[0].equalsIgnoreCase( "com.google.uid.shared" ) ) {
								itemData.name = getResources().getString( R.string.data_stat_google_service );
							}else if( tmp[0].equalsIgnoreCase( "daum.uid.shared" ) ) {
								itemData.name = getResources().getString( R.string.data_stat_daum_service );
							}
							packageName = rowPackageName;
						} else {

							// get application name from package name
							applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
							if (applicationInfo != null) {
								uid = applicationInfo.uid;
								// 시스템 어플리케이션은 한 항목으로만 표시
								if (applicationInfo.uid == Process.SYSTEM_UID || applicationInfo.uid == Process.PHONE_UID) {
									if (systemFound) {
										packageName = rowPackageName;
										dataUsage = rowDataUsage;
										wifiUsage = rowWifiUsage;
										continue;
									}
									systemFound = true;
									itemData.name = getResources().getString( R.string.data_stat_system );
									itemData.icon = packageManager.getApplicationIcon("com.android.settings");
								} else {
									itemData.name = packageManager.getApplicationLabel(applicationInfo).toString();
									itemData.icon = packageManager.getApplicationIcon(packageName);
								}
							}
						}

						// The table name is parsed as yyyyMMddHHmm. A name in any other form
						// throws and sends the group into removedAppsItem.
						itemData.date = sdf.parse(tableName);
						itemData.dataUsage = dataUsage;
						itemData.wifiUsage = wifiUsage;

						Log.d(LOGTAG,
								"dataStatLoadCommon dataStatList add name:"
										+ itemData.name + " packageName:"
										+ itemData.processName + " uid:"
										+ uid);
						// Written from the worker thread. The UI thread reads this list only in
						// handleMessage, which is queued after this method returns.
						dataStatList.add(itemData);
					} catch (Exception e) {
						Log.d(LOGTAG,
								"dataStatLoadCommon() getApplicationInfo removed packageName:"
										+ packageName);
						
						sdfs = new SimpleDateFormat("yyyyMMddHHmm");
						
						// A parse failure here escapes to the outer catch and ends the whole scan,
						// keeping only the entries added so far.
						removedAppsItem.date = sdfs.parse( tableName );
						removedAppsItem.dataUsage += dataUsage;
						removedAppsItem.wifiUsage += wifiUsage;
						
					}
					// The current row starts the next group, with its own usage as the starting
					// totals.
					packageName = rowPackageName;
					dataUsage = rowDataUsage;
					wifiUsage = rowWifiUsage;
					
				} while (cursor.moveToNext());
			}

			cursor.close();

			// 마지막 패키지 항목 추가
			if( packageName.length() > 0 ) {
				if( dataUsage > 0 || wifiUsage > 0 ) {
					DataStatData itemData = new DataStatData();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
					
					itemData.processName = packageName;
					// The last group skips the colon-prefix labels and the system-uid merge. It
					// keeps its raw name and has no icon.
					if( packageName.contains(":") ) {
						itemData.name = packageName;
						
						itemData.date = sdf.parse(tableName);
						itemData.dataUsage = dataUsage;
						itemData.wifiUsage = wifiUsage;
						
						dataStatList.add(itemData);
					} else {
						try {
							applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
							if( applicationInfo != null ) {
								itemData.name = packageManager.getApplicationLabel( applicationInfo ).toString();
								itemData.icon = packageManager.getApplicationIcon(packageName);
							}
							
							itemData.date = sdf.parse( tableName );
							itemData.dataUsage = dataUsage;
							itemData.wifiUsage = wifiUsage;
							
							dataStatList.add( itemData );
						} catch( Exception e ) {
							Log.d( LOGTAG, "dataStatLoadCommon() getApplicationInfo error packageName:" + packageName );
							
							sdfs = new SimpleDateFormat("yyyyMMddHHmm");
							
							removedAppsItem.date = sdfs.parse( tableName );
							removedAppsItem.dataUsage += dataUsage;
							removedAppsItem.wifiUsage += wifiUsage;
						}
					}
				}
			}				
			// Appended after the real apps. The handler's sort then places it by its usage like
			// any other row.
			if( removedAppsItem.dataUsage > 0 || removedAppsItem.wifiUsage > 0 ) {
				dataStatList.add( removedAppsItem );
			}  
			
			if( etcServiceItem.dataUsage > 0 || etcServiceItem.wifiUsage > 0 ) {
				dataStatList.add( etcServiceItem );
			}
		} catch (Exception e) {
			// Any exception ends the scan. Entries added before it stay in dataStatList and are
			// shown.
			Log.d(LOGTAG, "dataStatLoadCommon() error");
			e.printStackTrace();
		}
		dbAdapter.close();
	}

	// 데이터 조회. 탭, 날짜, 기간 선택 등으로 조회 옵션이 달라질 때 호출
	private void dataStatLoad() {
		Log.d(LOGTAG, "dataStatLoad START");
		// The flag is cleared only at the end of handleMessage, so calls made while a load is
		// running are dropped, not queued.
		if (dataStatLoadStarted == true) {
			Log.d(LOGTAG, "dataStatLoad already appLoad");
			return;
		}
		// Cleared first so the direct handler call below copies an empty list, and the previous
		// rows disappear while loading.
		dataStatList.clear();
		
		// 처음엔 기존 UI를 초기화 한다.
		// Handled here, before the worker starts, so it never copies the list the worker fills;
		// the flag is set after it, as the handler clears it.
		dataStatLoadConfirmHandler.handleMessage(dataStatLoadConfirmHandler.obtainMessage(0));
		dataStatLoadStarted = true;
		
		// An indeterminate spinner. onStop may dismiss it and set it to null before the worker
		// finishes.
		progressDialog = ProgressDialog.show(DataStatActivity.this, "", getString(R.string.please_wait), true);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Blocks this worker thread on database and package-manager calls, never the UI
				// thread.
				dataStatLoadCommon();
				// The runnable runs on the UI thread. sendEmptyMessage only queues the message, so
				// the dialog is dismissed before handleMessage runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						dataStatLoadConfirmHandler.sendEmptyMessage(0);
						
						// onStop 에서 대화상자가 이미 해제되었을 수 있다.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Shows the empty-list text when nothing was found. In the date tab the
						// list layout is hidden, so this has no visible effect.
						if (dataStatList.size() == 0) {
							ListView listview = (ListView) findViewById( R.id.data_stat_list );
							TextView emptyView = (TextView)findViewById( R.id.data_stat_empty_view );
							listview.setEmptyView( emptyView );
						}

					}
				});
			}
		});
		thread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same four-finger toast as the list. Returning true consumes every touch that reaches the
		// activity.
		if (event.getPointerCount() >= 4) {
			if (igToast == null)
				igToast = Toast.makeText(thisActivity, "bluefield", Toast.LENGTH_SHORT);
			igToast.show();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// When this activity is embedded in a parent activity, back presses go to the parent
		// instead of finishing only this child.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	// 조회 결과 UI 처리를 위함
	class DataStatLoadConfirmHandler extends Handler {

		/**
		 * mContext.get() supplies the Context for the Formatter calls below.
		 */
		private WeakReference<Context> mContext;

		public DataStatLoadConfirmHandler(Context context) {
			mContext = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			
			// 화면에서 보여줄 리스트에도 일단 load 된 데이터 리스트 update 하기
			dataStatListForListView.clear();
			dataStatListForListView.addAll( dataStatList );

			if (loadType == LOAD_BY_DATE) {
				// Redraws the graphs with the values the worker stored through setItemData and the
				// row-text setters.
				m_dataGraphWidget.invalidate();
				m_wifiGraphWidget.invalidate();
				String dateString = null;
				final String lang = getResources().getConfiguration().locale.getLanguage();
				String [] m = null;
				DateFormatSymbols symbols = null;

				TextView [] months = new TextView[3];
				months[0] = (TextView) findViewById(R.id.data_stat_data_month_usage_1);
				months[1] = (TextView) findViewById(R.id.data_stat_data_month_usage_2);
				months[2] = (TextView) findViewById(R.id.data_stat_data_month_usage_3);
				
				for (int i = 0; i < 3; i++) {
					
					// A month value of 0 means the month totals never loaded, so that label keeps
					// its previous text.
					if (m_monthsDataMonth[i] != 0) {
						
						if (m_monthsDataUsage[i] > 0) {

							// 한글, 일본어, 중국어 인 경우는 월을 숫자로 표시해 준다.
							if( lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase( "ja" ) || lang.toLowerCase().contains( "zh" ) ) {
								dateString = String.valueOf(m_monthsDataMonth[i]) + getResources().getString( R.string.common_month ) + " " + getResources().getString( R.string.common_usage ) + " : "
										+ Formatter.formatFileSize(mContext.get(), m_monthsDataUsage[i]);
								months[i].setText(dateString);
							} else {
								// 그 외 언어인 경우는 월 약자(Jan, Feb, Mar ~)를 사용한다.
								symbols = new DateFormatSymbols();
								m = symbols.getShortMonths();
								
								// getShortMonths is zero-based, hence the month number minus 1.
								dateString = m[m_monthsDataMonth[i] - 1] + " " + getResources().getString( R.string.common_usage ) + " : " + Formatter.formatFileSize( mContext.get(), m_monthsDataUsage[i] );
								months[i].setText(dateString);
							}
						} else {
							// 사용량이 0인 경우는 사용량 값 없이 월만 표시한다.
							if( lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase( "ja" ) || lang.toLowerCase().contains( "zh" ) ) {
								dateString = String.valueOf(m_monthsDataMonth[i]) + getResources().getString( R.string.common_month ) + " " + getResources().getString( R.string.common_usage ) + " : ";
								months[i].setText(dateString);
							} else {
								symbols = new DateFormatSymbols();
								m = symbols.getShortMonths();
								
								dateString = m[m_monthsDataMonth[i] - 1] + " " + getResources().getString( R.string.common_usage ) + " : ";
								months[i].setText(dateString);
							}
						}
					}
				}
				// wi-fi 1,2,3 
				months = new TextView[3];
				months[0] = (TextView) findViewById( R.id.data_stat_wifi_month_usage_1 );
				months[1] = (TextView) findViewById( R.id.data_stat_wifi_month_usage_2 );
				months[2] = (TextView) findViewById( R.id.data_stat_wifi_month_usage_3 );
				
				for (int i = 0; i < 3; i++) {
					if( m_monthsWifiMonth[i] != 0) {
						if( m_monthsWifiUsage[i] > 0 ) {
							// 한글, 일본어, 중국어 인 경우는 월을 숫자로 표시해 준다.
							if( lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase( "ja" ) || lang.toLowerCase().contains( "zh" ) ) {
								dateString = String.valueOf(m_monthsWifiMonth[i]) + getResources().getString( R.string.common_month ) + " " + getResources().getString( R.string.common_usage ) + " : "
											+ Formatter.formatFileSize(mContext.get(), m_monthsWifiUsage[i]);
								months[i].setText(dateString);
							} else {
								// 그 외 언어인 경우는 월 약자(Jan, Feb, Mar ~)를 사용한다.
								symbols = new DateFormatSymbols();
								m = symbols.getShortMonths();
								
								dateString = m[m_monthsWifiMonth[i] - 1] + " " + getResources().getString( R.string.common_usage ) + " : " + Formatter.formatFileSize( mContext.get(), m_monthsWifiUsage[i] );
								months[i].setText(dateString);
							}
						} else {
							// 사용량이 0인 경우는 사용량 값 없이 월만 표시한다.
							if( lang.equalsIgnoreCase("ko") || lang.equalsIgnoreCase( "ja" ) || lang.toLowerCase().contains( "zh" ) ) {
								dateString = String.valueOf(m_monthsWifiMonth[i]) + getResources().getString( R.string.common_month ) + " " + getResources().getString( R.string.common_usage ) + " : ";
								months[i].setText(dateString);
							} else {
								symbols = new DateFormatSymbols();
								m = symbols.getShortMonths();
								
								dateString = m[m_monthsWifiMonth[i] - 1] + " " + getResources().getString( R.string.common_usage ) + " : ";
								months[i].setText(dateString);
							}
						}
					}
				}
				// The date tab ends here. It clears the flag but skips the list total and
				// notifyDataSetChanged, since the list is hidden.
				dataStatLoadStarted = false;
				return;
			} else if (loadType == LOAD_BY_DATA_USAGE) {
				// 데이터 사용량 기준으로 정렬한다.
				Collections.sort(dataStatListForListView, dataUsageComparator);
				// Data 사용 텍스트 표시를 위한 type 지정
				listViewAdapter.setType( DataStatArrayAdapter.TYPE_DATA_USAGE );
			} else if (loadType == LOAD_BY_WIFI_USAGE) {
				// Wi-Fi 사용량 기준으로 정렬한다.
				Collections.sort(dataStatListForListView, wifiUsageComparator);
				// WiFi 사용 텍스트 표시용
				listViewAdapter.setType( DataStatArrayAdapter.TYPE_WIFI_USAGE );
			}

			// 선택된 조회 기간의 합계 사용량을 요약 DB에서 조회한다.
			AppSummaryStatDBAdapter dataUsageDBAdapter = new AppSummaryStatDBAdapter(getApplicationContext());
			try {
				dataUsageDBAdapter.open();
				// 100일 이전 데이터는 삭제
				Date today = new Date();
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(today);
				// Each load removes summary rows from before midnight 100 days ago. The adapter
				// receives that cutoff in milliseconds.
				calendar.add(Calendar.DATE, -100);
				Date deleteDate = calendar.getTime();
				deleteDate.setHours(0);
				deleteDate.setMinutes(0);
				deleteDate.setSeconds(0);
				dataUsageDBAdapter.deleteByDateTime(deleteDate.getTime());

				long tmpStartDate = searchStartDate.getTime();
				long tmpEndDate = searchEndDate.getTime();

				// The summary database uses eight-digit day strings, unlike the twelve-digit
				// bounds used for the per-app database.
				SimpleDateFormat startFormat = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat endFormat = new SimpleDateFormat("yyyyMMdd");
				
				String searchStartDate = startFormat.format( tmpStartDate );
				String searchEndDate = endFormat.format( tmpEndDate );
				Log.d(LOGTAG, "DataStatLoadConfirmHandler searchStartDate:"	+ searchStartDate + " searchEndDate:" + searchEndDate);
				AppSummaryStatData appSummaryStatData = new AppSummaryStatData();
				dataUsageDBAdapter.getTotalUsage(searchStartDate, searchEndDate, appSummaryStatData);
				long dbDataUsage = 0;
				
				// The Wi-Fi tab falls into the else branch and takes the Wi-Fi total.
				if( loadType == LOAD_BY_DATA_USAGE ) {
					dbDataUsage = appSummaryStatData.dataUsage;
				} else {
					dbDataUsage = appSummaryStatData.wifiUsage;
				}
				Log.d(LOGTAG,	"DataStatLoadConfirmHandler dataUsage:"	+ appSummaryStatData.dataUsage + " wifiUsage:"	+ appSummaryStatData.wifiUsage + " dbTotalUsage:" + dbDataUsage);
				dataUsageDBAdapter.close();

				// 데이터 사용량이 가장 많은 항목의 사용량을 기준 100으로 설정 합니다.
				long listTotal = 0;
				long topUsage = 0;
				// Bars are scaled against the first, largest item with integer division. With a
				// top of 200 MB, an item of 50 MB gets 25, and 1 of 3 gets 33. If the top value is
				// 0, every other bar gets 0.
				for (int i = 0; i < dataStatListForListView.size(); i++) {
					if (loadType == LOAD_BY_DATA_USAGE) {
						if (i == 0) {
							topUsage = dataStatListForListView.get(i).dataUsage;
							dataStatListForListView.get(i).progress = 100;
						} else if (topUsage > 0 && dataStatListForListView.get(i).dataUsage > 0) {
							dataStatListForListView.get(i).progress = (int) (dataStatListForListView.get(i).dataUsage * 100 / topUsage);
						} else {
							dataStatListForListView.get(i).progress = 0;
						}
						listTotal += dataStatListForListView.get(i).dataUsage;
					} else if (loadType == LOAD_BY_WIFI_USAGE) {
						if (i == 0) {
							topUsage = dataStatListForListView.get(i).wifiUsage;
							dataStatListForListView.get(i).progress = 100;
						} else if (topUsage > 0 && dataStatListForListView.get(i).wifiUsage > 0) {
							dataStatListForListView.get(i).progress = (int) (dataStatListForListView.get(i).wifiUsage * 100 / topUsage);
						} else {
							dataStatListForListView.get(i).progress = 0;
						}
						listTotal += dataStatListForListView.get(i).wifiUsage;
					}
				}

				// 정해진 조회 기간에 대해 sum up 한 데이터 사용량/wifi 사용량이 있다면 이 데이터를 표시해 주고 그렇지 않을 경우는 List 에서 취합한 사용량으로 표시해 준다.
				if( dbDataUsage != 0 ) {
					listTotal = dbDataUsage;
				}
				
				TextView dataStatUsage = (TextView) findViewById(R.id.data_stat_usage);
				dataStatUsage.setText(new StringBuilder().append(
						getResources().getString(R.string.data_stat_usage))
						.append(":")
						.append(Formatter.formatFileSize(DataStatActivity.this,	listTotal)));

			} catch (SQLException e) {
				e.printStackTrace();
				return;
			}
			// Cleared before notifying, so a load started from any later callback is accepted.
			dataStatLoadStarted = false;
			listViewAdapter.notifyDataSetChanged();
		}
	}

	// Data usage 로 sort 한다.
	private static final Comparator<DataStatData> dataUsageComparator = new Comparator<DataStatData>() {
		@Override
		public int compare(DataStatData o1, DataStatData o2) {
			if (o1.dataUsage == o2.dataUsage) {
				return o1.name.compareTo(o2.name);
			} else {
				return Long.compare(o2.dataUsage, o1.dataUsage);
			}
		}
	};

	// Wi-Fi usage 로 sort 한다.
	private static final Comparator<DataStatData> wifiUsageComparator = new Comparator<DataStatData>() {
		@Override
		public int compare(DataStatData o1, DataStatData o2) {
			if (o1.wifiUsage == o2.wifiUsage) {
				return o1.name.compareTo(o2.name);
			} else {
				return Long.compare(o2.wifiUsage, o1.wifiUsage);
			}
		}
	};

}
