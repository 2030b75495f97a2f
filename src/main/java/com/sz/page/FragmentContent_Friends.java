/*
 * Runs the friends screen as one fragment that swaps a single prebuilt page view at a time into
 * the page2_Friends_RelativeLayout host. The pages are ranking (friends list plus top three), PK
 * list, messages and company web page, plus top-fifty, search-result and PK-setup views. Clicks,
 * list taps and pull-to-refresh are routed by friendsCurrentPageID, which records the page on
 * screen and decides what the back button and refresh do. Server requests all go through
 * main.netManager; data fields such as rankingTop3, rankingTop50, friendsList_FriendsData and
 * pkData are public and are read here but never assigned. setMain and setHandler must be called
 * before onCreateView, because view setup and the first requests read both. PK dates and times
 * collect in the pK_ fields from pickers and helpers, and the confirm button checks them before
 * sending.
 */
package com.sz.page;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.CaptureActivity;
import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.function.MainHandler;
import com.sz.vidonn2.data.FriendsData;
import com.sz.vidonn2.data.GoodOrBadData;
import com.sz.vidonn2.data.MsgData;
import com.sz.vidonn2.data.PKData;
import com.sz.vidonn2.data.RankingTop3;
import com.sz.vidonn2.data.RankingTop50;
import com.sz.vidonn2.listadpater.FriendsListAdpater;
import com.sz.vidonn2.listadpater.FriendsTop50ListAdpater;
import com.sz.vidonn2.listadpater.MsgListAdpater;
import com.sz.vidonn2.listadpater.PkListAdpater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for every button and tappable label registered in initAction, and as
 * the refresh listener for the three SwipeRefreshLayouts. Both callbacks branch on view ID or
 * friendsCurrentPageID.
 */
public class FragmentContent_Friends extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
	// 主UI部分
	public final int SCAN_CODE = 1;
	/**
	 * Must be set through setMain before onCreateView. initSetView and initAction call
	 * main.netManager straight away, and later toasts and string lookups also go through it.
	 */
	private MainActivity main;
	/**
	 * Must be set through setHandler before onCreateView. It is handed to the three message
	 * adapters at construction, posts the delayed resets for refresh and dialog guards, and
	 * carries the back-to-main-page message.
	 */
	private Handler mHandler;
	private View view;//碎片的View(总)对象
	private ImageButton button_Back;//返回按钮(顶部的)
	/**
	 * Scratch reference reused by several branches. Each branch fetches a page's params, changes
	 * width or height, and writes them back, so nothing is kept between calls.
	 */
	private ViewGroup.LayoutParams layoutParams;
	/**
	 * Built once in initGetView with full width and a height of screenHight minus 180. It is
	 * applied to the company layout each time the company page is opened.
	 */
	private RelativeLayout.LayoutParams companyLayoutParams;
    /**
     * Host that shows exactly one page at a time. Every page switch calls removeAllViews and then
     * addView with the wanted page.
     */
    public RelativeLayout page2_Friends_RelativeLayout;//总布局
    public Button page2_Friends_Ranking_Button;//排行榜按钮
    public Button page2_Friends_PK_Button;//PK按钮
    public Button page2_Friends_Msg_Button;//消息按钮
    public Button page2_Friends_Msg_NewInfo_Button;//新消息数目按钮
    public Button page2_Friends_Company_Button;//公司按钮
    public View page2_Friends_Ranking_View;//排行榜的View
    public View page2_Friends_PK_View;//PK的View
    public View page2_Friends_Msg_View;//消息的View
    public View page2_Friends_Company_View;//公司的View
    public View page2_Friends_Top50_View;//前50的View
    private ListView page2_Friends_Top50_ListView;//前50的ListView
    public ProgressBar page2_Friends_Top50_ProgressBar;//前50
    public HorizontalScrollView page2_Ranking_Top3_HorizontalScrollView;//前3的横向滚动页
    public View page2_Friends_SearchResult_View;//搜索结果的View
    public TextView  page2_Friends_SearchResult_NoUser_TextView;//搜索结果为空的TV
    public Button page2_Friends_SearchResult_Close_Button;//搜索结果关闭按钮
    public View page2_Friends_PK_Set_View;//设置PK项的View
    /**
     * Remembered so that setCompanyView can be called before the views exist; initSetView applies
     * the stored value once the button has been found.
     */
    private boolean isShowCompany = false;
    
    //排行Page
    public SwipeRefreshLayout page2_Ranking_SwipeLayout;
	public FriendsListAdpater page2_FriendsSearchResult_ListAdpater;//搜索结果-好友列表适配器
	public ListView page2_SearchResult_ListView;//搜索结果List
	public LinearLayout page2_Ranking_NoFriends_Hint;//无好友提示
	public ListView page2_Friends_ListView;//好友列表
	public ImageView page2_Ranking_Top3_first_Icon_TextView; //第一成员的头像
	public TextView page2_Ranking_Top3_first_Name_TextView;//第一成员的姓名
	public TextView page2_Ranking_Top3_first_IsFriend_TextView; //第一成员的加好友图标和提示语
	public ImageView page2_Ranking_Top3_second_Icon_TextView; //第二成员的头像
	public TextView page2_Ranking_Top3_second_Name_TextView;//第二成员的姓名
	public TextView page2_Ranking_Top3_second_IsFriend_TextView; //第二成员的加好友图标和提示语
	public ImageView page2_Ranking_Top3_third_Icon_TextView; //第三成员的头像
	public TextView page2_Ranking_Top3_third_Name_TextView;//第三成员的姓名
	public TextView page2_Ranking_Top3_third_IsFriend_TextView; //第三成员的加好友图标和提示语
	
	public Button page2_Ranking_SearchFriends_Button;//搜索好友按钮
	public EditText page2_Ranking_SearchFriends_EditText;//搜索好友编辑框
	public Button page2_Ranking_SearchFriends_QR_Button;//扫描好友二维码
	public ProgressBar page2_Ranking_IsLoading_ProgressBar;//正在加载好友数据提示ProgressBar
	public TextView page2_Ranking_IsLoading_TextView;//正在加载好友数据提示TextView
	
    
    //PK Page
	public SwipeRefreshLayout page2_PK_SwipeLayout;
	public LinearLayout page2_Friends_PK_NoPK_Hint;//无PK项提示
	public ListView page2_Pk_ListView;//PKList
	public ProgressBar page2_PK_IsLoading_ProgressBar;//正在加载PK数据提示ProgressBar
	public TextView page2_PK_IsLoading_TextView;//正在加载PK数据提示TextView
	public EditText page2_PK_Set_Name_EditText;//PK名称编辑框
	public TextView page2_PK_Set_Competitor_Name_EditText;//对手姓名编辑框
	public TextView page2_PK_Set_Competitor_ID_EditText;//对手ID编辑框
	public TextView page2_PK_Set_StartDate_EditText;//开始日期编辑框
	public TextView page2_PK_Set_StopDate_EditText;//结束日期编辑框
	public TextView page2_PK_Set_StartTime_EditText;//开始时间编辑框
	public TextView page2_PK_Set_StopTime_EditText;//结束时间编辑框
	public EditText page2_PK_Set_Score_EditText;//对战积分编辑框
	public Button page2_PK_Set_Back_Button;//返回按钮
	public Button page2_PK_Set_Sure_Button;//确定按钮
	    
	//Msg Page
	public SwipeRefreshLayout page2_Msg_SwipeLayout;
	public LinearLayout page2_Friends_Msg_NoMsg_Hint;//无好友消息提示
	public ProgressBar page2_Msg_IsLoading_ProgressBar;//正在加载消息提示
	public TextView page2_Msg_IsLoading_TextView;//正在加载消息提示
	public MsgListAdpater page2_Msg_FriendsApply_ListAdpater;//好友申请消息适配器
	public ListView page2_Msg_FriendsApply_ListView;//好友申请消息列表
	public MsgListAdpater page2_Msg_PK_ListAdpater;//PK消息适配器
	public ListView page2_Msg_PK_ListView;//PK消息列表
	public MsgListAdpater page2_Msg_Evaluation_ListAdpater;//评价消息适配器
	public ListView page2_Msg_Evaluation_ListView;//评价消息列表
    
	//Company Page
	public RelativeLayout page2_Friends_CompanyRelativeLayout;//Company 总布局
	public Button page2_Friends_Company_BackButton; //返回按钮
	public WebView page2_Friends_CompanyWebView;//WebView
	
    //成员变量
    public boolean isFirstInFriends = true;//是否是第一次进入志愿者列表页面(不用了)
    /**
     * Cleared on the first PK tab visit, so the automatic load with a spinner happens only once;
     * later loads come from pull-to-refresh.
     */
    public boolean isFirstInPK = true;//是否是第一次进入PK页面
    /**
     * Same one-time rule as isFirstInPK, for the message tab's three requests.
     */
    public boolean isFirstInMsg = true;//是否是第一次进入消息页面
    /**
     * True while a ranking refresh is in flight. onRefresh ignores new ranking pulls until the
     * 3-second delayed runnable clears it.
     */
    public boolean isOnFreshFriends = false;//是否正在刷新好友
    public boolean isOnFreshPK = false;//是否正在刷新PK
    public boolean isOnFreshMsg = false;//是否正在刷新信息
    /**
     * Double-tap guard for the friend options dialog, set in FriendsListItemClicListener and
     * cleared after 800 ms.
     */
    public boolean isOnFriendsDialog = false;//是否正在显示与好友操作选项
    /**
     * The pK_ fields hold the PK window being edited, with months 1-based. They are written by
     * DateListener, TimeListener, getDaysLate (opcode 1 or 2) and the PK option in the friend
     * dialog, and read when the PK confirm button builds its request.
     */
    public int pK_Start_Year = 2014;//PK开始年
    public int pK_Start_Month = 1;//PK开始月
    public int pK_Start_Day = 1;//PK开始日
    public int pK_Stop_Year = 2014;//PK结束年
    public int pK_Stop_Month = 1;//PK结束月
    public int pK_Stop_Day = 1;//PK结束日
    public int pK_Start_Hour = 1;//PK开始 时
    public int pK_Start_Minute = 1;//PK开始 分
    public int pK_Start_Second = 1;//PK开始 秒
    public int pK_Stop_Hour = 1;//PK结束 时
    public int pK_Stop_Minute = 1;//PK结束 分
    public int pK_Stop_Second = 1;//PK结束 秒
    /**
     * Single shared target for the add-friend dialog. The top-three labels, the top-fifty list and
     * the search list each set it before showDialogAddFriends. The confirm callback reads it at
     * tap time, so the most recent value is the one sent.
     */
    public String addFriendID = "";//添加好友的ID
    public int msgCount = 0;//新消息个数
    public int msgCount_Friend = 0;//新好友消息个数
    public int msgCount_PK = 0;//新PK消息个数
    /**
     * Set at the end of initGetView; initData does nothing until it is true, because the adapters
     * it touches are created there.
     */
    public boolean isInitView = false;//是否已初始化Page2View
    /**
     * Besides 1 to 3, the code also uses 4 for the company page, 11 for the top-fifty view and 12
     * for search results. The back button returns to ranking from 4, 11 and 12, and onRefresh acts
     * only on 1, 2 and 3.
     */
    public int friendsCurrentPageID = 1;//当前页ID 1是排行,2是PK,3是Msg
    
    //数据
    public FriendsData friendsList_FriendsData;//本地加载的OK的好友列表
    /**
     * Cleared to null when a search starts and when the result view is closed.
     */
    public FriendsData friendSearchResult_FriendData;//搜索结果
    public RankingTop50 rankingTop50;//前50排名
    public RankingTop3 rankingTop3;//前3排名
    public PKData pkData;//PK数据
    public GoodOrBadData goodOrBadData;//鼓励好友数据
    public MsgData applyApplyAddMeList_MsgData;//好友申请列表数据
    public MsgData pkMessage_MsgData;//PK消息数据
    
    //组件
    public FriendsListAdpater page2_Friends_ListAdpater;//我的好友列表适配器
    private RankingTop50ListItemClicListener rankingTop50ListItemClicListener;//前50点击监听器
    private FriendsList_Search_ItemClicListener page2_List_Search_ItemClicListener;//好友搜索list监听器
	public FriendsTop50ListAdpater page2_Friends_Top50_ListAdpater;//排行榜Top50适配器
	private FriendsListItemClicListener page2_Friends_ListItemClickListener;//我的好友列表点击监听器
	public PkListAdpater page2_Pk_ListAdpater;//PKList的适配器
	private PKListItemClicListener pkListItemLongClicListener;//PKItem点击监听器
	
	//Dialog
	public SweetAlertDialog addFriendDialog;//添加好友Dialog
	public SweetAlertDialog deleFriendDialog;//删除好友Dialog
	public SweetAlertDialog delePKDialog;//删除PK项Dialog
	
	//日期&时间选择
	private DateListener dateListener = new DateListener();
	private TimeListener timeListener = new TimeListener();
	/**
	 * Epoch seconds of the last accepted refresh per page. Starting at 0, the first pull on each
	 * page always passes the interval check.
	 */
	private int refreshTime_Ranking = 0;//排行榜刷新时间
	private int refreshTime_PK = 0;//PK刷新时间
	private int refreshTime_Msg = 0;//消息刷新时间
	/**
	 * Minimum gap in seconds between accepted refreshes of the same page.
	 */
	private int refreshTime_Space = 5;//距上一次刷新时间间隔秒
	
	
	/*****************************************************************************************************************************************/
	public void setHandler(Handler h){
		// Must run before onCreateView; see mHandler.
		mHandler = h;
	}
	
	public void setMain(MainActivity m){
		main = m;
	}
	
    /**
     * Order matters here. initGetView creates every view and adapter that the other three steps
     * touch. initSetView needs the tab buttons and the Company button. initAction needs every
     * listener target. initData needs isInitView, which initGetView sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.page2_friends, container, false);
    	initGetView(view);//初始化获取View
    	initSetView();//初始化设置View
    	initAction();//初始化监听器
    	initData();//初始化数据
    	return view;
    }
    
    /************************************************************************************************************************
	 * Function:        初始化获取View
	 * Note:          	findViewById
	 ***********************************************************************************************************************/
    private void initGetView(View view){
    	/*通用*/
    	button_Back = (ImageButton) view.findViewById(R.id.Button_page_data_back);//导航返回键
    	// Spacer at the top of the layout, shown only when MyAplication.sdkVersion is above 18.
    	TextView textView_TopSpace = (TextView) view.findViewById(R.id.textView_page_main_top_spacefor4);
    	if(MyAplication.sdkVersion > 18){
    		textView_TopSpace.setVisibility(View.VISIBLE);
    	}else{
    		textView_TopSpace.setVisibility(View.GONE);
    	}
    	page2_Friends_RelativeLayout = (RelativeLayout) view.findViewById(R.id.page_friends_child);
    	//切换三个页面按钮页面的按钮
        page2_Friends_Ranking_Button = (Button) view.findViewById(R.id.page_Friends_Ranking_Button);
        page2_Friends_PK_Button = (Button) view.findViewById(R.id.page_Friends_PK_Button);
        page2_Friends_Msg_Button = (Button) view.findViewById(R.id.page_Friends_Msg_Button);
        page2_Friends_Msg_NewInfo_Button = (Button) view.findViewById(R.id.page_Friends_Msg_NewInfo_Button);
        //获取三个Page的View
        page2_Friends_Ranking_View = getActivity().getLayoutInflater().inflate(R.layout.page2_friends_ranking, null);//排行榜页面View
        page2_Friends_PK_View = getActivity().getLayoutInflater().inflate(R.layout.page2_friends_pk, null);//PK页面View
        page2_Friends_Msg_View = getActivity().getLayoutInflater().inflate(R.layout.page2_friends_msg, null);//消息页面View
        page2_Friends_Company_View = getActivity().getLayoutInflater().inflate(R.layout.page2_friends_company, null);//公司
        // Inflated against the host so its layout params suit a RelativeLayout, but not attached;
        // it is added only when a search is run.
        page2_Friends_SearchResult_View = getActivity().getLayoutInflater().inflate(R.layout.page2_friends_searchresult, page2_Friends_RelativeLayout, false);//搜索结果View
        page2_Friends_PK_Set_View = getActivity().getLayoutInflater().inflate(R.layout.page2_friends_pk_set_pkinfo, null);//PK设置界面View
        // Ranking is the first page shown; friendsTitleChange(1) in initSetView adds it again and
        // styles the tabs.
        page2_Friends_RelativeLayout.removeAllViews();//删除总布局下所有View
        page2_Friends_RelativeLayout.addView(page2_Friends_Ranking_View);//总布局添加排行榜View
        
        //公司按钮
        page2_Friends_Company_Button = (Button)page2_Friends_Ranking_View.findViewById(R.id.page_Friends_Company_Button);
        
        /* 排行榜Page */
        page2_Ranking_SwipeLayout 
        = (SwipeRefreshLayout)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_swipeLayout);
        page2_Ranking_NoFriends_Hint  = (LinearLayout)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_nofriends_hint);
        page2_Ranking_IsLoading_ProgressBar = (ProgressBar)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_loading_progressBar);
        page2_Ranking_IsLoading_TextView = (TextView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_loading_rtextView);
        //排行50
        page2_Friends_Top50_View = getActivity().getLayoutInflater().inflate(R.layout.page2_friends_ranking_top50, null);
        page2_Friends_Top50_ListView = (ListView)page2_Friends_Top50_View.findViewById(R.id.page_friends_ranking_top50_listview);
        page2_Friends_Top50_ProgressBar = (ProgressBar)page2_Friends_Top50_View.findViewById(R.id.page_friends_ranking_top50_progressBar);
        page2_Friends_Top50_ListAdpater = new FriendsTop50ListAdpater(getActivity());//设置适配器
        page2_Friends_Top50_ListView.setAdapter(page2_Friends_Top50_ListAdpater);//好友top
        rankingTop50ListItemClicListener = new RankingTop50ListItemClicListener();//获取Top50点击监听器 
        page2_Friends_Top50_ListView.setOnItemClickListener(rankingTop50ListItemClicListener);//Top50添加监听器
        //前3
        page2_Ranking_Top3_HorizontalScrollView = (HorizontalScrollView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_icon_horizontalScrollView);
        page2_Ranking_Top3_first_Icon_TextView =(ImageView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_first_icon_textView);
        page2_Ranking_Top3_first_Name_TextView =(TextView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_first_name_textView);
        page2_Ranking_Top3_first_IsFriend_TextView=(TextView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_first_isfriend_textView);
        page2_Ranking_Top3_second_Icon_TextView =(ImageView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_second_icon_textView);
        page2_Ranking_Top3_second_Name_TextView=(TextView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_second_name_textView);
        page2_Ranking_Top3_second_IsFriend_TextView =(TextView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_second_isfriend_textView);
        page2_Ranking_Top3_third_Icon_TextView =(ImageView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_third_icon_textView);
        page2_Ranking_Top3_third_Name_TextView=(TextView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_third_name_textView);
        page2_Ranking_Top3_third_IsFriend_TextView=(TextView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_awrd_third_isfriend_textView);
        //好友ListView
        page2_Friends_ListView = (ListView)page2_Friends_Ranking_View.findViewById(R.id.page_friends_ranking_listview);
        page2_Ranking_SearchFriends_EditText = (EditText)page2_Friends_Ranking_View.findViewById(R.id.page_Friends_Ranking_SearchFriends_EditText);
        page2_Ranking_SearchFriends_Button = (Button)page2_Friends_Ranking_View.findViewById(R.id.page_Friends_Ranking_SearchFriends_Button);
        page2_Ranking_SearchFriends_QR_Button = (Button)page2_Friends_Ranking_View.findViewById(R.id.page_Friends_Ranking_SearchFriends_QR_Button);
        page2_Friends_ListAdpater = new FriendsListAdpater(getActivity());//设置适配器
        page2_Friends_ListItemClickListener = new FriendsListItemClicListener();//ListView监听器
        page2_Friends_ListView.setAdapter(page2_Friends_ListAdpater);//为我的好友列表添加适配器
        page2_Friends_ListView.setOnItemClickListener(page2_Friends_ListItemClickListener);//我的好友列表添加点击监听器
        
        /* PKPage */
        page2_PK_SwipeLayout = (SwipeRefreshLayout)page2_Friends_PK_View.findViewById(R.id.page_friends_pk_SwipeRefreshLayout);
        page2_Friends_PK_NoPK_Hint = (LinearLayout)page2_Friends_PK_View.findViewById(R.id.page_friends_pk_nopk_hint);//无PK项提示
        page2_PK_IsLoading_ProgressBar = (ProgressBar) page2_Friends_PK_View.findViewById(R.id.page_friends_pk_isloading_progressBar);
        page2_PK_IsLoading_TextView = (TextView) page2_Friends_PK_View.findViewById(R.id.page_friends_pk_isloading_textView);
        //PKList
        page2_Pk_ListView = (ListView)page2_Friends_PK_View.findViewById(R.id.page_friends_pk_ListView);
        // The PK adapter is built with the signed-in user ID and the label "Me"; any tap on a PK
        // item goes to PKListItemClicListener, which offers deletion.
        page2_Pk_ListAdpater = new PkListAdpater(getActivity(),MyAplication.userID,"Me");//设置适配器
        page2_Pk_ListView.setAdapter(page2_Pk_ListAdpater);
        pkListItemLongClicListener = new PKListItemClicListener();//获取PKItem点击监听器
        page2_Pk_ListView.setOnItemClickListener(pkListItemLongClicListener);//PKItem添加点击监听器
        
        
        //PK设置
        page2_PK_Set_Name_EditText = (EditText) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_PKName_editText);
        page2_PK_Set_Competitor_Name_EditText = (TextView)page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_competitorName_editText);
        page2_PK_Set_Competitor_ID_EditText = (TextView)page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_competitorID_editText);
        page2_PK_Set_StartDate_EditText = (TextView) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_startDate_editText);
        page2_PK_Set_StopDate_EditText = (TextView) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_stopDate_editText);
        page2_PK_Set_StartTime_EditText = (TextView) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_startTime_editText);
        page2_PK_Set_StopTime_EditText = (TextView) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_stopTime_editText);
        page2_PK_Set_Score_EditText = (EditText) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_score_editText);
        page2_PK_Set_Back_Button = (Button) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_back_button);
        page2_PK_Set_Sure_Button = (Button) page2_Friends_PK_Set_View.findViewById(R.id.page_friends_pk_set_sure_button);
        
        /* MsgPage */
        page2_Msg_SwipeLayout = (SwipeRefreshLayout)page2_Friends_Msg_View.findViewById(R.id.page_friends_msg_friends_SwipeRefreshLayout);
        
        page2_Friends_Msg_NoMsg_Hint = (LinearLayout)page2_Friends_Msg_View.findViewById(R.id.page_friends_msg_nomsg_hint);
        page2_Msg_IsLoading_ProgressBar = (ProgressBar)page2_Friends_Msg_View.findViewById(R.id.page_friends_msg_isloading_progressBar);
        page2_Msg_IsLoading_TextView = (TextView)page2_Friends_Msg_View.findViewById(R.id.page_friends_msg_isloading_textView);
        page2_Msg_FriendsApply_ListView = (ListView)page2_Friends_Msg_View.findViewById(R.id.page_friends_msg_friends_ListView);
        page2_Msg_PK_ListView = (ListView)page2_Friends_Msg_View.findViewById(R.id.page_friends_msg_pk_ListView);
        page2_Msg_Evaluation_ListView = (ListView)page2_Friends_Msg_View.findViewById(R.id.page_friends_msg_Evaluation_ListView);
        // The third argument picks the list kind for each message adapter: 1 for friend requests,
        // 2 for PK messages and 3 for evaluations. All three share mHandler, so it must already be
        // set.
        page2_Msg_FriendsApply_ListAdpater = new MsgListAdpater(getActivity(),mHandler,1);
        page2_Msg_PK_ListAdpater = new MsgListAdpater(getActivity(),mHandler,2);
        page2_Msg_Evaluation_ListAdpater = new MsgListAdpater(getActivity(),mHandler,3);
        page2_Msg_FriendsApply_ListView.setAdapter(page2_Msg_FriendsApply_ListAdpater);
        page2_Msg_PK_ListView.setAdapter(page2_Msg_PK_ListAdpater);
        page2_Msg_Evaluation_ListView.setAdapter(page2_Msg_Evaluation_ListAdpater);

        /* Company Page */
        companyLayoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyAplication.screenHight - 180);
        page2_Friends_CompanyRelativeLayout=(RelativeLayout) page2_Friends_Company_View.findViewById(R.id.page2_friends_company_LinearLayout);
        page2_Friends_Company_BackButton= (Button)page2_Friends_Company_View.findViewById(R.id.page2_friends_company_back_button);
        page2_Friends_CompanyWebView=(WebView)page2_Friends_Company_View.findViewById(R.id.page2_friends_company_context_webView);
        // The company page is loaded with the cache bypassed and JavaScript on, and laid out in a
        // single column with a wide viewport.
        page2_Friends_CompanyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        page2_Friends_CompanyWebView.getSettings().setJavaScriptEnabled(true);//支持JavaScript
        page2_Friends_CompanyWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        page2_Friends_CompanyWebView.getSettings().setUseWideViewPort(true);//自动适应屏幕
        
        /* Friends Search Result */
        page2_Friends_SearchResult_Close_Button = (Button)page2_Friends_SearchResult_View.findViewById(R.id.page_friends_search_result_close_button);
        page2_SearchResult_ListView  = (ListView)page2_Friends_SearchResult_View.findViewById(R.id.page_friends_search_result_listView);//搜索结果列表
        page2_Friends_SearchResult_NoUser_TextView = (TextView)page2_Friends_SearchResult_View.findViewById(R.id.page_friends_search_result_no_result);//无搜索结果TextView
        page2_FriendsSearchResult_ListAdpater = new FriendsListAdpater(getActivity());//搜索结果-好友列表适配器
        page2_List_Search_ItemClicListener = new FriendsList_Search_ItemClicListener();//好友搜索结果点击监听器        
        page2_SearchResult_ListView.setAdapter(page2_FriendsSearchResult_ListAdpater);
        page2_SearchResult_ListView.setOnItemClickListener(page2_List_Search_ItemClicListener);
        
        //Over
        isInitView = true;
    }
    
    /************************************************************************************************************************
	 * Function:        初始化设置View
	 * Note:          	下拉刷新颜色,标题切换到排行榜,公司按钮显示,请求好友列表
	 ***********************************************************************************************************************/
	private void initSetView(){
		// All three pull-to-refresh layouts cycle through the same four holo colours.
		page2_Ranking_SwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		page2_PK_SwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		page2_Msg_SwipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Styles the tabs and puts the ranking page in the host, then applies the stored
		// company-button visibility and asks the server for the friends list.
		friendsTitleChange(1);//标题按钮切换到排行榜
		setCompanyView(isShowCompany);
		main.netManager.getFriendsList(MyAplication.userID);
	}
	
	 /************************************************************************************************************************
	 * Function:       初始化监听器
	 * Note:          	setOnClickListener
	 ***********************************************************************************************************************/
    private void initAction(){
        // Every clickable view routes to this fragment's onClick, and the three swipe layouts
        // route to onRefresh.
        button_Back.setOnClickListener(this);
		page2_Ranking_SwipeLayout.setOnRefreshListener(this);
		page2_PK_SwipeLayout.setOnRefreshListener(this);
		page2_Msg_SwipeLayout.setOnRefreshListener(this);
		 /*所有按钮添加点击事件监听*/
        page2_Friends_Ranking_Button.setOnClickListener(this);//排行按钮
        page2_Friends_PK_Button.setOnClickListener(this);//PK按钮
        page2_Friends_Msg_Button.setOnClickListener(this);//信息按钮
        page2_Friends_Company_Button.setOnClickListener(this);//Company 按钮
        page2_Ranking_SearchFriends_Button.setOnClickListener(this);//搜索好友按钮
        page2_Ranking_SearchFriends_QR_Button.setOnClickListener(this);//扫描识别好友二维码按钮
        page2_Friends_SearchResult_Close_Button.setOnClickListener(this);//搜索结果Result关闭按钮
        page2_Ranking_Top3_first_IsFriend_TextView.setOnClickListener(this);//加好友按钮
        page2_Ranking_Top3_second_IsFriend_TextView.setOnClickListener(this);//加好友按钮
        page2_Ranking_Top3_third_IsFriend_TextView.setOnClickListener(this);//加好友按钮
        page2_Ranking_Top3_second_Icon_TextView.setOnClickListener(this);//排行跳转按钮
        page2_Ranking_Top3_first_Icon_TextView.setOnClickListener(this);//排行跳转按钮
        page2_Ranking_Top3_third_Icon_TextView.setOnClickListener(this);//排行跳转按钮
        //PK页按钮
        page2_PK_Set_Back_Button.setOnClickListener(this);
        page2_PK_Set_Sure_Button.setOnClickListener(this);
        page2_PK_Set_StartDate_EditText.setOnClickListener(this);
        page2_PK_Set_StopDate_EditText.setOnClickListener(this);
        page2_PK_Set_StartTime_EditText.setOnClickListener(this);
        page2_PK_Set_StopTime_EditText.setOnClickListener(this);
        
        page2_Friends_Company_BackButton.setOnClickListener(this);//公司主页中返回按钮

		// The top-three request is made here, while the friends list request is made in
		// initSetView; both run once per view creation.
		main.netManager.getTop3Ranking(MyAplication.userID);//前3数据刷新
    }
    
    /************************************************************************************************************************
	 * Function:       显示公司View
	 * Note:          	setVisibility
	 ***********************************************************************************************************************/
    public void setCompanyView(boolean flag){
    	// The flag is saved before the null check, so a call made before initGetView is applied
    	// later by initSetView.
    	isShowCompany = flag;
    	if(page2_Friends_Company_Button != null){
	    	if(flag){
	    		page2_Friends_Company_Button.setVisibility(View.VISIBLE);
	    	}else{
	    		page2_Friends_Company_Button.setVisibility(View.GONE);
	    		
	    	}
    	}
    }
    
	 /************************************************************************************************************************
	 * Function:        初始化好友列表
	 * Note:          	
	 ***********************************************************************************************************************/
    public void initData(){
    	// Pushes the current friendsList_FriendsData and pkData into their adapters and redraws.
    	// It is public, so it can be called again after new data is stored in those fields; before
    	// the views exist it does nothing.
    	if(isInitView){
	    	page2_Friends_ListAdpater.setFriendsListData(friendsList_FriendsData); 
	        page2_Friends_ListAdpater.notifyDataSetChanged();
	        page2_Pk_ListAdpater.setPKData(pkData);//设置PKList数据
	        page2_Pk_ListAdpater.notifyDataSetChanged();//刷新PKList数据
    	}
    }
	/************************************************************************************************************************
	 * Function:        我的好友页/PK页/通知页 标题按钮切换
	 * Note:          	
	 ***********************************************************************************************************************/
	public void friendsTitleChange(int type){
		// Switches the host to the page for type: 1 ranking, 2 PK list, 3 messages, 4 company.
		// Tabs 1 to 3 are restyled so the chosen one gets the selected drawable or colour. Case 4
		// leaves the tab styling as it was. Any other type is ignored.
		switch(type){
            case 1:
            	friendsCurrentPageID = type;
            	page2_Friends_Ranking_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton1_select));
            	page2_Friends_Ranking_Button.setTextColor(getResources().getColor(R.color.new_color1_title));//排行选中背景:图案
            	page2_Friends_PK_Button.setBackgroundColor(getResources().getColor(R.color.new_color1_title));
            	page2_Friends_PK_Button.setTextColor(getResources().getColor(R.color.white));//PK未选中
            	page2_Friends_Msg_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton3));
            	page2_Friends_Msg_Button.setTextColor(getResources().getColor(R.color.white));//Msg未选中
            	page2_Friends_RelativeLayout.removeAllViews();
            	page2_Friends_RelativeLayout.addView(page2_Friends_Ranking_View);   
            	//设置排行界面的宽度
            	layoutParams = page2_Friends_Ranking_View.getLayoutParams();
            	layoutParams.width = MyAplication.screenWidth;
            	page2_Friends_Ranking_View.setLayoutParams(layoutParams);
            	//更新排行列表
            	if(page2_Friends_ListAdpater.getCount() == 0){
            		page2_Friends_ListAdpater.setFriendsListData(friendsList_FriendsData); 
            	}
            	page2_Friends_ListAdpater.notifyDataSetChanged();
                break;
            case 2:
            	friendsCurrentPageID = type;
            	page2_Friends_Ranking_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton1));
            	page2_Friends_Ranking_Button.setTextColor(getResources().getColor(R.color.white));//排行未选中
            	page2_Friends_PK_Button.setBackgroundColor(getResources().getColor(R.color.friends_title_tab_selected_light_blue));
            	page2_Friends_PK_Button.setTextColor(getResources().getColor(R.color.new_color1_title));//PK选中背景:图案
            	page2_Friends_Msg_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton3));
            	page2_Friends_Msg_Button.setTextColor(getResources().getColor(R.color.white));//Msg未选中
            	page2_Friends_RelativeLayout.removeAllViews();
            	page2_Friends_RelativeLayout.addView(page2_Friends_PK_View);  
            	// Same rule as the ranking list: pkData is loaded into the adapter only when it
            	// has no items.
            	if(page2_Pk_ListAdpater.getCount() == 0){
            		page2_Pk_ListAdpater.setPKData(pkData);
            	}
            	page2_Pk_ListAdpater.notifyDataSetChanged();//刷新PKList数据
            	break;
            case 3:
            	friendsCurrentPageID = type;
            	page2_Friends_Ranking_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton1));
            	page2_Friends_Ranking_Button.setTextColor(getResources().getColor(R.color.white));//排行未选中
            	page2_Friends_PK_Button.setBackgroundColor(getResources().getColor(R.color.new_color1_title));
            	page2_Friends_PK_Button.setTextColor(getResources().getColor(R.color.white));//PK未选中
            	page2_Friends_Msg_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton3_select));
            	page2_Friends_Msg_Button.setTextColor(getResources().getColor(R.color.new_color1_title));//Msg选中背景:图案
            	page2_Friends_RelativeLayout.removeAllViews();
            	page2_Friends_RelativeLayout.addView(page2_Friends_Msg_View);  
            	//设置消息界面的高度
            	layoutParams = page2_Friends_Msg_View.getLayoutParams();
            	layoutParams.height = MyAplication.screenHight - 180;
            	page2_Friends_Msg_View.setLayoutParams(layoutParams);
            	break;
            // Sets the page ID to 4 before the swap, so the back button returns to ranking.
            case 4:
            	friendsCurrentPageID = type;
            	page2_Friends_RelativeLayout.removeAllViews();
            	page2_Friends_RelativeLayout.addView(page2_Friends_Company_View);
            	
            	// Exceptions from any step below are caught and ignored, so the company view stays
            	// in the host even if the page is not loaded.
            	try{
            		page2_Friends_CompanyRelativeLayout.setLayoutParams(companyLayoutParams);
            		// The address is built from MyAplication.userID and the group ID from
            		// MyAplication.userInfo, and is reloaded on every visit to this page.
            		String addString = "http://www.company-portal.example/user/CompanyUserInfo.aspx?Loginid=" + MyAplication.userID + "&IsGroup=" + MyAplication.userInfo.getGroupID();
            		page2_Friends_CompanyWebView.loadUrl(addString);
            		layoutParams = page2_Friends_CompanyWebView.getLayoutParams();
            		layoutParams.height = MyAplication.screenHight - 180;
            		page2_Friends_CompanyWebView.setLayoutParams(layoutParams);
            	}catch(Exception e){
            		
            	}
            	break;
    		default:break;
    	}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the ID of the clicked view. Most tab buttons act only when their page is
		// not already shown, so a repeat tap does not reset the page.
		switch(v.getId()){
        // 返回
        case R.id.Button_page_data_back:
        	// The top-fifty (11), search (12) and company (4) views are sub-pages of ranking, so
        	// back goes to ranking. From ranking, PK or messages, the handler is told to open the
        	// main page.
        	switch(friendsCurrentPageID){
	        	case 4:case 11:case 12:
	        		friendsTitleChange(1);
	        		break;
	        	default:
	        		//通知主界面切回首页
	        		mHandler.obtainMessage(MainHandler.u2009_Open_MainPage, 0).sendToTarget(); 
	        		break;
        	}
            break;
        case R.id.page_Friends_Ranking_Button://排行榜按钮
        	if(friendsCurrentPageID != 1){
        		friendsTitleChange(1);
        	}
            break;
        case R.id.page_Friends_PK_Button://PK按钮
        	if(friendsCurrentPageID != 2){
        		friendsTitleChange(2);
        		// The first visit turns on the swipe spinner and the loading hint, marks the PK
        		// refresh as running, and requests the PK list. Later visits only show the stored
        		// list.
        		if(isFirstInPK){
        			isFirstInPK = false;
        			isOnFreshPK = true;
        			page2_PK_SwipeLayout.setRefreshing(true);
        			page2_Friends_PK_NoPK_Hint.setVisibility(View.VISIBLE);//正在刷新View显示
    				page2_PK_IsLoading_ProgressBar.setVisibility(View.VISIBLE);
    				page2_PK_IsLoading_TextView.setText(main.getResources().getString(R.string.Comm_Tip_IsLoading));
        			main.netManager.getPKItemList(MyAplication.userID);
        		}
			}
            break;
        case R.id.page_Friends_Msg_Button://通知按钮
        	if(friendsCurrentPageID != 3){
        		friendsTitleChange(3);
        		// The first visit sends three requests together: PK messages, friend requests, and
        		// the good-or-bad list with 0 as its second argument.
        		if(isFirstInMsg){
        			isFirstInMsg = false;
        			isOnFreshMsg = true;
        			page2_Msg_SwipeLayout.setRefreshing(true);
        			page2_Friends_Msg_NoMsg_Hint.setVisibility(View.VISIBLE);//正在刷新View显示
    				page2_Msg_IsLoading_ProgressBar.setVisibility(View.VISIBLE);
    				page2_Msg_IsLoading_TextView.setText(main.getResources().getString(R.string.Comm_Tip_IsLoading));
        			main.netManager.getPKMessage(MyAplication.userID);//请求接口
        			main.netManager.getFriendFriendApplyList(MyAplication.userID);
        			main.netManager.getGoodOrBadList(MyAplication.userID,0);
    			}
			}
            break;
        // Returns from the PK setup form to the PK list without restyling the tabs, which already
        // show PK as selected.
        case R.id.page_friends_pk_set_back_button://PK项目设置返回按钮  page2_friends_pk_set_pkinfo
        	page2_Friends_RelativeLayout.removeAllViews();
        	page2_Friends_RelativeLayout.addView(page2_Friends_PK_View);
        	break;
        case R.id.page_friends_pk_set_startDate_editText://开始日期按钮
        	dateListener.setType(0);
        	// The picker opens on MyAplication.currentTime; the month is reduced by one because
        	// DatePickerDialog takes a 0-based month. currentTime is set when the PK option in the
        	// friend dialog opens this form.
        	new DatePickerDialog(getActivity(),dateListener,MyAplication.currentTime[0],MyAplication.currentTime[1] - 1,MyAplication.currentTime[2]).show();;
        	break;
        case R.id.page_friends_pk_set_startTime_editText://开始时间按钮
        	timeListener.setType(0);
        	// Opens a 24-hour picker at the stored current hour and minute; timeListener's type
        	// decides whether start or stop is written.
        	new TimePickerDialog(getActivity(), timeListener,MyAplication.currentTime[3],MyAplication.currentTime[4] , true).show();;
        	break;
        case R.id.page_friends_pk_set_stopDate_editText://结束日期按钮
        	dateListener.setType(1);
        	new DatePickerDialog(getActivity(),dateListener,MyAplication.currentTime[0],MyAplication.currentTime[1] - 1,MyAplication.currentTime[2]).show();;
        	break;
        case R.id.page_friends_pk_set_stopTime_editText://结束时间按钮
        	timeListener.setType(1);
        	new TimePickerDialog(getActivity(), timeListener,MyAplication.currentTime[3],MyAplication.currentTime[4] , true).show();;
        	break;
        case R.id.page_friends_pk_set_sure_button://确定PK项目
        	// Builds the current, start and stop times as unpadded text such as 2015-3-5 9:7.
        	// SimpleDateFormat ignores the pattern letter count for separated numeric fields when
        	// parsing, so these parse under yyyy-MM-dd HH:mm.
        	String current = new StringBuilder().append(MyAplication.currentTime[0]) 
	 				  .append("-").append(MyAplication.currentTime[1]).append("-").append(MyAplication.currentTime[2])
	 				  .append(" ").append(MyAplication.currentTime[3]).append(":").append(MyAplication.currentTime[4]).toString();
        	String startRime = new StringBuilder().append(pK_Start_Year) 
				 				  .append("-").append(pK_Start_Month).append("-").append(pK_Start_Day)
				 				  .append(" ").append(pK_Start_Hour).append(":").append(pK_Start_Minute).toString();
	        String stopRime = new StringBuilder().append(pK_Stop_Year) 
        				         .append("-").append(pK_Stop_Month).append("-").append(pK_Stop_Day)
        				         .append(" ").append(pK_Stop_Hour).append(":").append(pK_Stop_Minute).toString();
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        	Date d2;
			Date d3;
			double currentTimeDouble;
        	// A parse failure of any of the three strings returns without a request. d2 and d3 are
        	// therefore always assigned when the code after the try block runs.
        	try {
        		sdf.parse(current);//现在时间
        		d2 = sdf.parse(startRime);//设置开始时间
        		d3 = sdf.parse(stopRime);//设置结束时间
				// The stored current time plus one day gives the same clock time tomorrow, which
				// is the base for the start-time check.
				Calendar cd = Calendar.getInstance();
				try {//第二天的时间
					cd.setTime(sdf.parse(current));
					cd.add(Calendar.DATE, 1);// 增加一天   
				} catch (ParseException e) {e.printStackTrace();}
				// Each time is encoded as the number YYYYMMDDhhmm. For example, with currentTime
				// at 2015-3-10 14:30, tomorrow becomes 201503111430. A start of 2015-3-11 13:30 is
				// 201503111330, a difference of -100, so it is refused. A start of 2015-3-11 14:00
				// differs by -30 and passes.
				currentTimeDouble = cd.get(Calendar.YEAR) * 100000000L + (cd.get(Calendar.MONTH) + 1) * 1000000 + cd.get(Calendar.DATE) * 10000 + MyAplication.currentTime[3] * 100 + MyAplication.currentTime[4];
				double startTime = pK_Start_Year * 100000000L + pK_Start_Month * 1000000 + pK_Start_Day * 10000 + pK_Start_Hour * 100 + pK_Start_Minute;
				double endTime = pK_Stop_Year * 100000000L + pK_Stop_Month * 1000000 + pK_Stop_Day * 10000 + pK_Stop_Hour * 100 + pK_Stop_Minute;
				if(startTime - currentTimeDouble <= - 60){
					Toast.makeText(main, main.getResources().getString(R.string.Friends_PK_Tip_Set_PKStartTime_Before_Now), Toast.LENGTH_SHORT).show();
					return;
				}
				// The stop time must be strictly later than the start time in the same encoding;
				// an equal value is refused as well.
				if((endTime - startTime) <= 0){
					Toast.makeText(main, main.getResources().getString(R.string.Friends_PK_Tip_Set_PKStopTime_Before_StartTime), Toast.LENGTH_SHORT).show();
					return;
				}
        	} catch (ParseException e) {return;}
        	// The request array order is score, start, end, invitee ID, passcode (empty), PK type
        	// "1" and name. The one-key PK path in the friend dialog uses the same order. The
        	// score and name are sent as typed.
        	String ActScore = page2_PK_Set_Score_EditText.getText().toString();
        	String StartTime = sdf.format(d2);
        	String EndTime = sdf.format(d3);
        	String InviteUser = page2_PK_Set_Competitor_ID_EditText.getText().toString();
        	String Passcode = "";
        	String PKType = "1";
        	String PKName = page2_PK_Set_Name_EditText.getText().toString();
        	String[] data = {ActScore,StartTime,EndTime,InviteUser,Passcode,PKType,PKName};
        	main.netManager.setPKAdd(MyAplication.userID,data);
        	break;
        case R.id.page_friends_search_result_close_button://搜索结果关闭按钮
        	// Swaps the ranking page back in directly, without friendsTitleChange, so the tab
        	// styling is not touched and the ranking adapter is not refreshed.
        	friendsCurrentPageID = 1;
        	page2_Friends_RelativeLayout.removeAllViews();
        	page2_Friends_RelativeLayout.addView(page2_Friends_Ranking_View);   	
        	friendSearchResult_FriendData = null;//清空搜索结果
        	break;
        case R.id.page_Friends_Ranking_SearchFriends_Button://搜索好友按钮
        	String searchString = page2_Ranking_SearchFriends_EditText.getText().toString();
        	// An empty query does nothing. Otherwise the page ID becomes 12 so back returns to
        	// ranking, a searching hint is shown, and the result adapter is emptied before the
        	// request so old results do not show while waiting.
        	if(!searchString.equals("")){//如果不为空
        		friendsCurrentPageID = 12;
        		main.netManager.getFriendSearch(searchString);
        		page2_Friends_SearchResult_NoUser_TextView.setText(main.getResources().getString(R.string.Scan_Tip_InSearching));
        		page2_Friends_SearchResult_NoUser_TextView.setVisibility(View.VISIBLE);
        		friendSearchResult_FriendData = null;
        		page2_FriendsSearchResult_ListAdpater.setFriendsListData(friendSearchResult_FriendData);
                page2_FriendsSearchResult_ListAdpater.notifyDataSetChanged();
                //提示用户所显示的结果可以点击
                Toast.makeText(main, main.getResources().getString(R.string.Friends_Ranking_Tip_Click_Can_Add_Friend), Toast.LENGTH_SHORT).show();
                page2_Friends_RelativeLayout.removeAllViews();
                page2_Friends_RelativeLayout.addView(page2_Friends_SearchResult_View);//切换到搜索结果View界面
        	}
        	break;
        case R.id.page_Friends_Ranking_SearchFriends_QR_Button://扫描用户二维码识别按钮
        	// The scan result is delivered to MainActivity with request code SCAN_CODE, because
        	// the activity starts the scanner.
        	Intent intent = new Intent(getActivity(), CaptureActivity.class);
            main.startActivityForResult(intent, SCAN_CODE);
        	break;
        case R.id.page_friends_ranking_awrd_first_icon_textView:   	
        case R.id.page_friends_ranking_awrd_second_icon_textView:
        case R.id.page_friends_ranking_awrd_third_icon_textView://点击进入排行榜
        	// All three top-three icons open the same top-fifty view, request fresh top-fifty data
        	// and show its spinner; page ID 11 makes back return to ranking.
        	friendsCurrentPageID = 11;
        	page2_Friends_RelativeLayout.removeAllViews();
            page2_Friends_RelativeLayout.addView(page2_Friends_Top50_View);
            main.netManager.getTop50Ranking(MyAplication.userID);////向服务端请求排行50数据
            page2_Friends_Top50_ProgressBar.setVisibility(View.VISIBLE);
        	break;
        case R.id.page_friends_ranking_awrd_first_isfriend_textView://前3加好友
        	// Only an entry whose friend flag equals the text False opens the add dialog, with the
        	// user ID at the same index. An entry already marked as a friend does nothing.
        	// rankingTop3 must be set before these labels are tapped.
        	if(rankingTop3.getIsFriend()[0].equals("False")){
        		addFriendID = rankingTop3.getUserid()[0];
                showDialogAddFriends();
        	}
        	break;
        case R.id.page_friends_ranking_awrd_second_isfriend_textView://前3加好友
        	if(rankingTop3.getIsFriend()[1].equals("False")){
        		addFriendID = rankingTop3.getUserid()[1];
                showDialogAddFriends();
        	}
        	break;
        case R.id.page_friends_ranking_awrd_third_isfriend_textView://前3加好友
        	if(rankingTop3.getIsFriend()[2].equals("False")){
        		addFriendID = rankingTop3.getUserid()[2];
                showDialogAddFriends();
        	}
        	break;
        case R.id.page_Friends_Company_Button://公司页面
        	// Opens the company page only when it is not already shown, so a repeat tap does not
        	// reload the web page.
        	if(friendsCurrentPageID != 4){
        		friendsTitleChange(4);
        	}
        	break;
		}
	}
	
	//显示加好友 添加好友Dialog对话框
    private void showDialogAddFriends(){
    	// Builds a fresh warning dialog each time. On confirm it sends the add request for the
    	// addFriendID value at that moment, then turns the same dialog into a result state with no
    	// cancel button. The confirm listener is cleared so the request cannot be sent a second
    	// time.
    	if(addFriendDialog != null){
    		addFriendDialog = null;
    	}
    	addFriendDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
		addFriendDialog.setTitleText(getResources().getString(R.string.Friends_Ranking_Tip_Add_Friend_Request));
		addFriendDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
		addFriendDialog.setCancelText(getResources().getString(R.string.Comm_Btn_Cancel));
		addFriendDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				main.netManager.setFriendAdd(MyAplication.userID, addFriendID);
				sDialog.setTitleText(getResources().getString(R.string.page_friends_send_ok));
				sDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
				sDialog.showCancelButton(false);
 				sDialog.setConfirmClickListener(null);
 				sDialog.changeAlertType(2);
				
			}
		});
		addFriendDialog.show();
    }
    
    //显示删除好友Dialog对话框
    private void showDialogDeleFriends(final String friendID){
    	if(deleFriendDialog != null){
    		deleFriendDialog = null;
    	}
    	deleFriendDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
		deleFriendDialog.setTitleText(getResources().getString(R.string.Friends_Ranking_Tip_Del_Friend_Request));
		deleFriendDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
		deleFriendDialog.setCancelText(getResources().getString(R.string.Comm_Btn_Cancel));
		deleFriendDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				main.netManager.setFriendDelete(MyAplication.userID, friendID);
				sDialog.setTitleText(getResources().getString(R.string.page_friends_send_ok));
				sDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
				sDialog.showCancelButton(false);
 				sDialog.setConfirmClickListener(null);
 				sDialog.changeAlertType(2);
			}
		});
		deleFriendDialog.show();
    }
	
	//显示删除PK项Dialog
    private void showDialogDelePK(final String pkID){
    	if(delePKDialog != null){
    		delePKDialog = null;
    	}
    	delePKDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
		delePKDialog.setTitleText(getResources().getString(R.string.Friends_PK_Tip_Set_Delet_PK));
		delePKDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
		delePKDialog.setCancelText(getResources().getString(R.string.Comm_Btn_Cancel));
		delePKDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				main.netManager.setPKUserDelete(MyAplication.userID, pkID);
				sDialog.setTitleText(getResources().getString(R.string.page_friends_send_ok));
				sDialog.setConfirmText(getResources().getString(R.string.Comm_Btn_Sure));
				sDialog.showCancelButton(false);
 				sDialog.setConfirmClickListener(null);
 				sDialog.changeAlertType(2);
			}
		});
		delePKDialog.show();
    }
    
	/************************************************************************************************************************
	 * Function:        获取当前日期后N天日期(N不超过28)
	 * Note:          	type为1时带时分; opcode为1/2时同时写入PK开始/结束日期
	 ***********************************************************************************************************************/
    private String getDaysLate(int late,int type,int opcode){
    	// Returns null when late is above 28, before any state changes.
    	String date = null;
    	int late2=late;
    	if(late>28){
    		return date;
    	}
    	// Refreshes the shared current time on every call, so each result is based on the clock at
    	// call time. The one-key PK handler calls this several times in a row.
    	MyAplication.currentTime = getCurrentTime();
        // With late 0, the date is today. opcode 1 or 2 copies it into the start or stop fields,
        // opcode 0 only returns text, and type 1 adds hour and minute.
        if(late == 0){//今天
        	if(opcode == 1){
        		 pK_Start_Year = MyAplication.currentTime[0];
        		 pK_Start_Month = MyAplication.currentTime[1];
        		 pK_Start_Day = MyAplication.currentTime[2];
        	}else if(opcode == 2){
        		 pK_Stop_Year = MyAplication.currentTime[0];
        		 pK_Stop_Month = MyAplication.currentTime[1];
        		 pK_Stop_Day = MyAplication.currentTime[2];
        	}
        	String hourString = new StringBuilder().append(MyAplication.currentTime[3]).toString();
        	String minuteString = new StringBuilder().append(MyAplication.currentTime[4]).toString();
        	if(type == 1){
               date = new StringBuilder()
        				  .append(MyAplication.currentTime[0]).append("-").append(MyAplication.currentTime[1]).append("-").append(MyAplication.currentTime[2])
        				  .append(" ").append(hourString).append(":").append(minuteString).toString();
        	}else{//返回日期
               date = new StringBuilder()
 				          .append(MyAplication.currentTime[0]).append("-").append(MyAplication.currentTime[1]).append("-").append(MyAplication.currentTime[2]).toString(); 
        	}
        }else{
	        int mYear = MyAplication.currentTime[0];
	        int mMonth = MyAplication.currentTime[1];
	        int mDay = MyAplication.currentTime[2];
	        // In February, a leap year is taken as divisible by 4 and not by 100. If the shifted
	        // day stays within the month it is added directly; otherwise the overflow becomes a
	        // day in March. Example: 2015-2-27 with late 3 is not below 29 minus 3, so late2 is 3
	        // minus 1 and the result is 2015-3-2.
	        if(mMonth == 2){
	        	if(mYear % 4 == 0 && mYear % 100 != 0){//闰年
	        		if(mDay < 30 - late){//加上要推的天数
	        			 mDay+=late;
	        		}else{
	        		 late2 = late - (29 - mDay);//获得欲推天数
	        		 mDay = late2;
	        		 mMonth++;
	        		}
	        	}else{//非闰年
	        		if(mDay < 29 - late){//加上要推的天数
	        			 mDay+=late;
	        		}else{
	        		 late2 = late - (28 - mDay);//获得欲推天数
		       		 mDay = late2;
		       		 mMonth++;
	        		}
	        	}
	        }else if(mMonth == 1 || mMonth == 3 || mMonth == 5 || mMonth == 7 || mMonth == 8 || mMonth == 10 || mMonth == 12){
	        	if(mDay < 32 - late){//加上要推的天数
       			 mDay+=late;
	        	}else{
	        	 late2 = late - (31 - mDay);//获得欲推天数
	        	 mDay = late2;
	        	 if(mMonth == 12){
	        		 mMonth=1;
	        		 mYear++;
	        	 }else{
	        		 mMonth++;
	        	 }	 
	        	}
	        }else{
	        	if(mDay < 31 - late){//加上要推的天数
       			 mDay+=late;
	        	}else{
	        	 late2 = late - (30 - mDay);//获得欲推天数
	        	 mDay = late2;
	        	 if(mMonth == 12){
	        		 mMonth=1;
	        	 }else{
	        		 mMonth++;
	        	 }	 
	        	}
	        }
	    	// Type 1 appends the current hour and minute, unpadded, giving for example 2015-2-2
	    	// 9:7. Any other type returns only the date part.
	    	if(type == 1){
	    		String hourString = new StringBuilder().append(MyAplication.currentTime[3]).toString();
	        	String minuteString = new StringBuilder().append(MyAplication.currentTime[4]).toString();
	            date = new StringBuilder()
	     				  .append(mYear).append("-").append(mMonth).append("-").append(mDay)
	     				  .append(" ").append(hourString).append(":").append(minuteString).toString();
	    	}else{//返回日期
	            date = new StringBuilder()
					          .append(mYear).append("-").append(mMonth).append("-").append(mDay).toString(); 
	    	}
	    	// opcode 1 writes the shifted date into the pK_Start fields and opcode 2 into the
	    	// pK_Stop fields; 0 leaves them unchanged. Hours and minutes are never written here.
	    	if(opcode == 1){
	    		pK_Start_Year = mYear;
	    		pK_Start_Month = mMonth;
	    		pK_Start_Day = mDay;
	    	}else if(opcode == 2){
	    		pK_Stop_Year = mYear;
	    		pK_Stop_Month = mMonth;
	    		pK_Stop_Day = mDay;
	    	}
        }
	    return date;
    }

	/************************************************************************************************************************
	 * Function:        获取当前时间
	 * Note:          	日历
	 ***********************************************************************************************************************/
	public int[] getCurrentTime(){
		// Returns year, 1-based month, day, 24-hour hour, minute and second in slots 0 to 5.
		int date[] = new int[6];
		Calendar ca = Calendar.getInstance();//得到一个日历, 当前系统时间
		int mHour = ca.get(Calendar.HOUR_OF_DAY);//获取当前小时 
		date[0] = ca.get(Calendar.YEAR); //获取年月日
		date[1] = ca.get(Calendar.MONTH)+1;//获取月份，0表示1月份 
		date[2] = ca.get(Calendar.DAY_OF_MONTH);//获取当前天数
		date[3] = ca.get(Calendar.HOUR);//12小时制的小时,下午在下面补12
		date[4] = ca.get(Calendar.MINUTE);//获取分钟
		date[5] = ca.get(Calendar.SECOND);//获取秒    
		int ap = ca.get(Calendar.AM_PM);//获取上午下午
		
		// Calendar.HOUR runs from 0 to 11, so 12 is added in the afternoon. 3 PM reads HOUR 3 with
		// AM_PM 1 and becomes 15; noon reads 0 and becomes 12; midnight stays 0.
		if(ap == 1 && date[3] < 12){//如果是下午且小时数小于12
			date[3]+=12;
		}
		
		return date;
	}

	/************************************************************************************************************************
	 * Function:        刷新回调方法
	 * Note:          	按当前页刷新排行榜/PK/Msg,间隔过短时提示
	 ***********************************************************************************************************************/
	@Override
	public void onRefresh() {
		// Only the page IDs 1, 2 and 3 have a case. Pulling while the top-fifty, search or company
		// view is shown changes nothing apart from updating currentTime.
		MyAplication.currentTime = getCurrentTime();
		int now = (int) (System.currentTimeMillis() / 1000);// seconds, counted across minutes and hours
		switch(friendsCurrentPageID){
			case 1://刷新排行榜
				if(!isOnFreshFriends){	
					// A pull within refreshTime_Space seconds of the last accepted one is refused
					// with a toast. For example, a last refresh at 1000 and now at 1004 is
					// refused, while now at 1006 is accepted. The now >= check lets a pull through
					// if the clock has moved back.
					if((now - refreshTime_Ranking <= refreshTime_Space) && (now >= refreshTime_Ranking)){//间隔内
						page2_Ranking_SwipeLayout.setRefreshing(false);
						Toast.makeText(getActivity(),getResources().getString(R.string.Main_Tip_PleaseNotRefresh_Too_Often), Toast.LENGTH_SHORT).show();
					}else{
						refreshTime_Ranking = now;
						isOnFreshFriends = true;//正在刷新好友
						page2_Ranking_NoFriends_Hint.setVisibility(View.VISIBLE);//正在刷新View显示
						page2_Ranking_IsLoading_ProgressBar.setVisibility(View.VISIBLE);
						page2_Ranking_IsLoading_TextView.setVisibility(View.VISIBLE);
						page2_Ranking_IsLoading_TextView.setText(getResources().getString(R.string.Comm_Tip_IsLoading));
						main.netManager.getFriendsList(MyAplication.userID);
		        		main.netManager.getTop3Ranking(MyAplication.userID);
		        		// The ranking spinner, loading hint and in-flight flag are cleared after a
		        		// fixed 3 seconds, whether or not the two requests have answered by then.
		        		mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							page2_Ranking_SwipeLayout.setRefreshing(false);
							page2_Ranking_IsLoading_ProgressBar.setVisibility(View.GONE);
							page2_Ranking_IsLoading_TextView.setVisibility(View.GONE);
							isOnFreshFriends = false;
						}
						}, 3000);
					}
				}
				break;
			// Same throttle as ranking. Here isOnFreshPK is set but nothing in this method clears
			// it or stops the spinner.
			case 2://刷新PK
				if(!isOnFreshPK){	
					if((now - refreshTime_PK <= refreshTime_Space) && (now >= refreshTime_PK)){//间隔内
						page2_PK_SwipeLayout.setRefreshing(false);
						Toast.makeText(getActivity(),getResources().getString(R.string.Main_Tip_PleaseNotRefresh_Too_Often), Toast.LENGTH_SHORT).show();
					}else{
						refreshTime_PK = now;
						isOnFreshPK = true;//正在刷新PK
						page2_Friends_PK_NoPK_Hint.setVisibility(View.VISIBLE);//正在刷新View显示
	    				page2_PK_IsLoading_ProgressBar.setVisibility(View.VISIBLE);
	    				page2_PK_IsLoading_TextView.setText(getResources().getString(R.string.Comm_Tip_IsLoading));
	        			main.netManager.getPKItemList(MyAplication.userID);
					}
				}
				break;
			// Same throttle; on success the same three message requests are sent as on the first
			// visit to the tab.
			case 3://刷新消息
				if(!isOnFreshMsg){	
					if((now - refreshTime_Msg <= refreshTime_Space) && (now >= refreshTime_Msg)){//间隔内
						page2_Msg_SwipeLayout.setRefreshing(false);
						Toast.makeText(getActivity(),getResources().getString(R.string.Main_Tip_PleaseNotRefresh_Too_Often), Toast.LENGTH_SHORT).show();
					}else{
						refreshTime_Msg = now;
						isOnFreshMsg = true;//正在刷新消息
						page2_Friends_Msg_NoMsg_Hint.setVisibility(View.VISIBLE);//正在刷新View显示
	    				page2_Msg_IsLoading_ProgressBar.setVisibility(View.VISIBLE);
	    				page2_Msg_IsLoading_TextView.setText(getResources().getString(R.string.Comm_Tip_IsLoading));
	        			main.netManager.getPKMessage(MyAplication.userID);//请求接口
	        			main.netManager.getFriendFriendApplyList(MyAplication.userID);
	        			main.netManager.getGoodOrBadList(MyAplication.userID,0);
					}
				}
				break;
		}
	}
	
	/**
	 * Taps on the top-fifty list read rankingTop50.rankingList at the tapped position; a
	 * non-friend opens the add dialog, and a friend only gets a toast.
	 */
	private class RankingTop50ListItemClicListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			int p = position;
			boolean isFriends = rankingTop50.rankingList.get(position).getFriends();
			if(isFriends==false){
				addFriendID = rankingTop50.rankingList.get(p).getLoginID();
            	showDialogAddFriends();
			}else{
				Toast.makeText(getActivity(),getResources().getString(R.string.Friends_Ranking_Search_Tip_isFriend), Toast.LENGTH_SHORT).show();
			}
		}
		
 	}
	 //设置日期
	private class DateListener implements DatePickerDialog.OnDateSetListener{
		/**
		 * 0 writes the start date and 1 the stop date; set by onClick before each picker is shown.
		 */
		private int type=0;
		public void setType(int t){
			type = t;
		}
	    @Override
	    public void onDateSet(DatePicker datePicker, int year, int month,int dayOfMonth) {
	       // The picker gives a 0-based month, so one is added before storing and showing it; the
	       // label shows it unpadded, for example 2015-3-5.
	       if(type == 0){//开始日期
	    	   pK_Start_Year = year;
        		pK_Start_Month = month + 1;
        		pK_Start_Day = dayOfMonth;
	    	   page2_PK_Set_StartDate_EditText.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(dayOfMonth).toString());
	       }
            if(type == 1){//结束日期
            	pK_Stop_Year = year;
        		pK_Stop_Month = month + 1;
        		pK_Stop_Day = dayOfMonth;
            	page2_PK_Set_StopDate_EditText.setText(new StringBuilder().append(year).append("-").append(month + 1).append("-").append(dayOfMonth).toString());
            }
        }
    }
    
    /**
     * Like DateListener, type 0 writes the start time and 1 the stop time. The shown text is
     * padded to two digits, so 9 and 5 become 09:05, while the stored fields keep the plain
     * numbers.
     */
    private class TimeListener implements TimePickerDialog.OnTimeSetListener{
    	private int type=0;
    	private String showHour="";
    	private String showMinute="";
		public void setType(int t){
			type = t;
		}
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(type == 0){//开始时间
				pK_Start_Hour = hourOfDay;
				pK_Start_Minute = minute;
				if(hourOfDay < 10){
					showHour = "0" + hourOfDay;
				}else{
					showHour = "" + hourOfDay;
				}
				if(minute < 10){
					showMinute = "0" + minute;
				}else{
					showMinute =  "" + minute;
				}
				page2_PK_Set_StartTime_EditText.setText(new StringBuilder().append(showHour).append(":").append(showMinute).toString());
       	    }
		    if(type==1){//结束时间
		    	pK_Stop_Hour = hourOfDay;
				pK_Stop_Minute = minute;
				if(hourOfDay < 10){
					showHour = "0" + hourOfDay;
				}else{
					showHour = "" + hourOfDay;
				}
				if(minute < 10){
					showMinute = "0" + minute;
				}else{
					showMinute =  "" + minute;
				}
		    	page2_PK_Set_StopTime_EditText.setText(new StringBuilder().append(showHour).append(":").append(showMinute).toString());
		    }
	   }
	}
	
	
	
	
    
    /***************************************** 好友列表点击监听器 ******************************************/
    private class FriendsListItemClicListener implements AdapterView.OnItemClickListener {
    	/**
    	 * These fields hold the tapped friend's details for the nested dialog callbacks, which run
    	 * later and read them by reference.
    	 */
    	private int p;
    	private String friendScore;
    	private String friendID;
    	private String friendName;
    	@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			//避免Dialog重复出现
			if(!isOnFriendsDialog){
				// The first tap sets the guard and schedules its reset after 800 ms; a tap while
				// the guard is set returns at once.
				isOnFriendsDialog = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isOnFriendsDialog = false;
					}
				}, 800);
			}else{
				return;
			}
			// Score, ID and nickname come from the adapter's item at the tapped position. The
			// options dialog opens only when the ID differs from the signed-in user's, so tapping
			// your own row shows nothing.
			p = position;
			friendScore = page2_Friends_ListAdpater.getFriendInfo(p).getUserScore();
			friendID = page2_Friends_ListAdpater.getFriendInfo(p).getLoginID();
			friendName = page2_Friends_ListAdpater.getFriendInfo(p).getNicname();
			if(!friendID.equals(MyAplication.userID)){
				String pk = getResources().getString(R.string.Friends_Ranking_Tip_Item_PK_Friend);
				String delFriend = getResources().getString(R.string.Friends_Ranking_Tip_Item_Del_Friend);
				String encourage = getResources().getString(R.string.Friends_Ranking_Tip_Item_Encourage);
				String provocation = getResources().getString(R.string.Friends_Ranking_Tip_Item_Provocation);
				String[] items = {
						pk,
						delFriend,
						encourage,
						provocation
				};	
				

	    		// The four option views carry IDs 1000 to 1003 in list order: PK, delete friend,
	    		// encourage and provoke.
	    		final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 6);
	    		dialog.setTitleText(getResources().getString(R.string.page_friends_more_opration));
	    		dialog.setTitleTextColor(getResources().getColor(R.color.new_color1_title));
	    		dialog.setItemText(items);
	    		dialog.setItemClickListener(new SweetAlertDialog.OnSweetItemClickListener() {
					@Override
					public void onClick(View v) {
						//选项ID依次为1000~1003
						switch(v.getId()){
							// Resets both start and stop to the current date and time, then
							// prefills the setup form with the friend. The start date is tomorrow
							// and the stop date three days ahead, written by getDaysLate with
							// opcodes 1 and 2, before the one-key choice dialog is shown.
							case 1000:
								//PK项: 一键PK或跳转到设置PK的页面page2_PK_Set_View
								MyAplication.currentTime = getCurrentTime();
								pK_Start_Year = MyAplication.currentTime[0];
			        			pK_Start_Month = MyAplication.currentTime[1];
			        			pK_Start_Day = MyAplication.currentTime[2];
			        			pK_Stop_Year = MyAplication.currentTime[0];
			        			pK_Stop_Month = MyAplication.currentTime[1];
			        			pK_Stop_Day = MyAplication.currentTime[2];
			        			pK_Start_Hour = MyAplication.currentTime[3];
			    	        	pK_Start_Minute = MyAplication.currentTime[4];
			    	        	pK_Stop_Hour = MyAplication.currentTime[3];
			    	        	pK_Stop_Minute = MyAplication.currentTime[4];
			        			
			        			// Names the PK with the letters PK followed by today's date;
			        			// opcode 0 leaves the pK_ fields unchanged.
			        			page2_PK_Set_Name_EditText.setText("PK" + getDaysLate(0,2,0));
			        			page2_PK_Set_Competitor_Name_EditText.setText(friendName);
			        			page2_PK_Set_Competitor_ID_EditText.setText(friendID);
			        			getDaysLate(1,2,1);
			        			getDaysLate(3,2,2);
			        			//对日期进行处理
			        			page2_PK_Set_StartDate_EditText.setText(getDaysLate(1,2,0));
			        			page2_PK_Set_StopDate_EditText.setText(getDaysLate(3,2,0));
			        			//对时间进行处理
			        			page2_PK_Set_StartTime_EditText.setText(pK_Start_Hour + ":00");
			        			page2_PK_Set_StopTime_EditText.setText(pK_Stop_Hour + ":00");
			        			
			        			AlertDialog.Builder oneKeyPK_Dialog = new AlertDialog.Builder(getActivity());
			        			oneKeyPK_Dialog.setTitle("PK:" + friendName);
			        			String pk1Day = getResources().getString(R.string.Friends_PK_Tip_One_Key_1Day);
			        			String pk2Day = getResources().getString(R.string.Friends_PK_Tip_One_Key_2Day);
			        			String pk5Day = getResources().getString(R.string.Friends_PK_Tip_One_Key_5Day);
			        			String pkCustom = getResources().getString(R.string.Friends_PK_Tip_Custom);
			        			
			    	    		final String[] oneKeyPKItem = 
			    	    			{
			    	    			   pk1Day,
			    	    			   pk2Day,
			    	    			   pk5Day,
			    	    			   pkCustom,
			    	    			};
			    	    		// The four choices map as follows: 0 runs from tomorrow to two
			    	    		// days ahead with score 10, 1 from tomorrow to three days ahead
			    	    		// with score 20, 2 from tomorrow to six days ahead with score 50,
			    	    		// and 3 opens the custom form. Each one-key window starts and ends
			    	    		// at the current clock time.
			    	    		oneKeyPK_Dialog.setItems(oneKeyPKItem, new DialogInterface.OnClickListener() {   
			    	         @Override
			    	         public void onClick(DialogInterface dialog, int which) {			    	        	
					    	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					    	        String ActScore = "10";
					    	        Date d1 = null; 
					    	        Date d2 = null;
					    	        String InviteUser = friendID;
					    	        String Passcode = "";
					    	        String PKType = "1";
					    	        String PKName = "";
					    	        String oneKeyString = getResources().getString(R.string.Friends_PK_Tip_One_Key);
			    	                // Each one-key case either sets both dates or returns on a
			    	                // parse error, so d1 and d2 are never null when which is not
			    	                // 3.
			    	                switch (which) {
					    	             case 0:
					    	            	 ActScore = "10";
					    	            	 try{
					    	     	        	d1 = sdf.parse(getDaysLate(1,1,0));//开始时间
					    	     	        	d2 = sdf.parse(getDaysLate(2,1,0));//结束时间
					    	     	        }catch(ParseException e){return;}
					    	            	 PKName = getDaysLate(0,1,0) + oneKeyString + "(10)";break;
					    	             case 1:
					    	            	 ActScore = "20";
					    	            	 try{
					    	     	        	d1 = sdf.parse(getDaysLate(1,1,0));//开始时间
					    	     	        	d2 = sdf.parse(getDaysLate(3,1,0));//结束时间
					    	     	        }catch(ParseException e){return;}
					    	            	 PKName = getDaysLate(0,1,0) + oneKeyString  + "(20)";break;
					    	             case 2:
					    	            	 ActScore = "50";
					    	            	 try{
					    	     	        	d1 = sdf.parse(getDaysLate(1,1,0));//开始时间
					    	     	        	d2 = sdf.parse(getDaysLate(6,1,0));//结束时间
					    	     	        }catch(ParseException e){return;}
					    	            	 PKName = getDaysLate(0,1,0) + oneKeyString + "PK(50)";break;
					    	             // Styles the tabs as PK selected and sets page ID 2, but
					    	             // shows the setup form rather than the PK list. Back
					    	             // therefore goes to the main page, and a pull refreshes
					    	             // the PK list.
					    	             case 3:
					    	            	 //自定义: 切换到PK设置页面
					    	            	 page2_Friends_Ranking_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton1));
					    	            		page2_Friends_Ranking_Button.setTextColor(getResources().getColor(R.color.white));//排行未选中
					    	            		page2_Friends_PK_Button.setBackgroundColor(getResources().getColor(R.color.friends_title_tab_selected_light_blue));
					    	            		page2_Friends_PK_Button.setTextColor(getResources().getColor(R.color.new_color1_title));//PK选中
					    	            		page2_Friends_Msg_Button.setBackground(getResources().getDrawable(R.drawable.bg_shape_friendtitlebutton3));
					    	            		page2_Friends_Msg_Button.setTextColor(getResources().getColor(R.color.white));//Msg未选中
					    	            		friendsCurrentPageID = 2;
					    	            		page2_Friends_RelativeLayout.removeAllViews();
					    	            		page2_Friends_RelativeLayout.addView(page2_Friends_PK_Set_View);  
					    	            		layoutParams = page2_Friends_PK_Set_View.getLayoutParams();
					    	            		layoutParams.width = MyAplication.screenWidth;
					    	            		page2_Friends_PK_Set_View.setLayoutParams(layoutParams);
					    	            	 break;
			    	                }
					    	        // One-key choices submit at once, using the same array order
					    	        // as the PK confirm button; the custom choice waits for that
					    	        // button.
					    	        if(which != 3){//一键PK直接提交
			    	                	String StartTime = sdf.format(d1);
					    	        	String EndTime = sdf.format(d2);
					    	        	String[] data = {ActScore,StartTime,EndTime,InviteUser,Passcode,PKType,PKName};
					    	        	main.netManager.setPKAdd(MyAplication.userID,data);
			    	                }
			    	             }
			    	        });  
			    	    		oneKeyPK_Dialog.setNegativeButton(getResources().getString(R.string.Comm_Btn_Cancel), null);
			    	    		oneKeyPK_Dialog.show(); 
								break;
							// Deletion asks for confirmation first; the other options send their
							// request straight away.
							case 1001:
								showDialogDeleFriends(friendID);
								break;
							// Encourage and provoke both call setGoodToFriend and differ only in
							// the last argument, 1 for encourage and 0 for provoke.
							case 1002:
								main.netManager.setGoodToFriend(MyAplication.userID, friendID, 1);
								break;
							case 1003:
								main.netManager.setGoodToFriend(MyAplication.userID, friendID, 0);
								break;
						}
						// The options dialog closes after any item is handled; for the PK item,
						// the one-key dialog has already been shown by then.
						dialog.dismiss();
					}
				});
    	    		dialog.setCancelText(getResources().getString(R.string.Comm_Btn_Cancel));
    	    		dialog.show();
    			isOnFriendsDialog = false;
			}//ID不相等时
		}
    }
    
    /*************************************************** PK点击监听器 *************************************************/
    private class PKListItemClicListener implements AdapterView.OnItemClickListener {
    	@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// Any tap on a PK row asks to delete that PK, using the PK ID from the adapter item at
			// the tapped position.
			int p = position;
            String PKID = page2_Pk_ListAdpater.getItem(p).getPKID();
            showDialogDelePK(PKID);
		}
    }
    
    /**************************************************** 好友搜索点击监听 *****************************************************/
    private class FriendsList_Search_ItemClicListener implements AdapterView.OnItemClickListener {//好友搜索list监听器
    	private int p;
    	private String friendID;
    	private String friendName;
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// Every search result is treated as a candidate friend. The tapped user's ID is stored
			// in addFriendID and the add dialog opens, without checking whether they are already a
			// friend.
			p = position;
			friendID = page2_FriendsSearchResult_ListAdpater.getFriendInfo(p).getLoginID();
			friendName = page2_FriendsSearchResult_ListAdpater.getFriendInfo(p).getNicname();
			addFriendID = friendID;
			showDialogAddFriends();
		}
		
 	}

}
