/*
 * Routes the messages that network replies, database loads, the Bluetooth service and settings
 * screens post back to MainActivity, and turns each one into changes of shared state and screens.
 * handleMessage reads msg.what to pick a case and casts msg.obj to the type that case expects. It
 * then writes static fields of MyAplication, public fields and fragments of MainActivity, or
 * starts follow-up work through main.netManager and main.dataManager. Many cases chain further
 * work, such as a new server request, an asynchronous database write or a delayed post, and many
 * only raise MainActivity flags that other code reads later. Any exception inside a case ends that
 * case early and is printed by the catch around the whole switch.
 */
package com.sz.vidonn2.activity.main.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sz.smartband.zx.R;
import com.sz.vidonn2.activity.main.MainActivity;
import com.sz.vidonn2.activity.main.MyAplication;
import com.sz.vidonn2.activity.main.NetManager;
import com.sz.vidonn2.bluetooth.service.BluetoothLeService_Vidonn2;
import com.sz.vidonn2.data.FriendsData;
import com.sz.vidonn2.data.GoodOrBadData;
import com.sz.vidonn2.data.MsgData;
import com.sz.vidonn2.data.PKData;
import com.sz.vidonn2.data.RankingTop3;
import com.sz.vidonn2.data.RankingTop50;
import com.sz.vidonn2.data.SleepData;
import com.sz.vidonn2.data.TrendData;
import com.sz.vidonn2.data.UserInfoData;
import com.sz.vidonn2.net.DownImag;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class MainHandler extends Handler {

    /**
     * The activity that almost every case reads or writes through its public fields, fragments,
     * netManager and dataManager. Apart from this, the handler's only instance state is
     * duf_allcount_file and the Bluetooth service reference.
     */
    private MainActivity main;

    /**
     * Handler 目标处理消息定义
     */

    public static final int r1_Request_GetPersonInfo = 1;                       //请求返回：个人资料
    /**
     * The r codes come back with the result of a server request. msg.obj differs per case: a data
     * object, a Boolean success flag, an Integer status or a String array. The sender must pass
     * the type that the matching case casts to, or the cast throws into the outer catch.
     */
    public static final int r2_Request_GetSleepTime = 2;                        //请求返回：睡眠时间
    public static final int r3_Request_SetSleepTime = 3;                        //请求返回：设睡眠时间
    public static final int r4_Request_GetSportData_Day = 4;                    //请求返回：运动数据（日）
    public static final int r5_Request_SetAweekData = 5;                        //请求返回：记录数据（周）
    public static final int r6_Request_GetCheckVersion = 6;                     //请求返回：检测版本
    public static final int r7_Request_GetFriendSearch = 7;                     //请求返回：搜索朋友
    public static final int r8_Request_SetFriendAdd = 8;                        //请求返回：添加朋友
    public static final int r9_Request_GetFriendList = 9;                       //请求返回：获取朋友列表
    public static final int r10_Request_SetFriendConfirm = 10;                  //请求返回：确认加朋友
    public static final int r11_Request_SetFriendDelete = 11;                   //请求返回：删除好友
    public static final int r12_Request_GetFriendMessage = 12;                  //请求返回：获取好友信息
    public static final int r13_Request_GetSportData_Week = 13;                 //请求返回：运动数据（周）
    public static final int r14_Request_GetSportData_Month = 14;                //请求返回：运动数据（月）
    public static final int r15_Request_SetPKAdd = 15;                          //请求返回：PK提交
    public static final int r16_Request_GetPKList = 16;                         //请求返回：获取PK列表
    public static final int r17_Request_GetImg_Friends = 17;                    //请求返回：获取图片_我的朋友
    public static final int r18_Request_GetImg_SearchFriendsResult = 18;        //请求返回：获取图片_查询朋友
    public static final int r19_Request_GetSportData_Hour = 19;                 //请求返回：运动数据（时）
    public static final int r20_Request_GetSleepData = 20;                      //请求返回：睡眠数据
    public static final int r21_Request_GetAlarmClockData_ClockData = 21;       //请求返回：闹钟数据（分钟）
    public static final int r22_Request_GetAlarmClockData_ClockName = 22;       //请求返回：闹钟数据（名称）
    public static final int r23_Request_GetAlarmClockData_No_Data = 23;         //请求返回：闹钟数据（无数据）
    public static final int r24_Request_SetAlarmClockData = 24;                 //请求返回：设闹钟数据
    public static final int r25_Request_GetPKMessage = 25;                      //请求返回：获取PK消息
    public static final int r26_Request_SetPKConfig = 26;                       //请求返回：响应PK
    public static final int r27_Request_SetPKDele = 27;                         //请求返回：删除PK
    public static final int r28_Request_GetTop3 = 28;                           //请求返回：排行榜TOP3
    public static final int r29_Request_GetTop3_Img = 29;                       //请求返回：排行榜TOP3_Img
    public static final int r30_Request_SetGoodToFriend = 30;                   //请求返回：个赞函数
    public static final int r31_Request_SetBadToFriend = 31;                    //请求返回：个吐槽函数
    public static final int r32_Request_GetRankingTop50 = 32;                   //请求返回：获得TOP50列表
    public static final int r33_Request_GetRankingTop50_Img = 33;               //请求返回：获得TOP50照片
    public static final int r34_Request_GetHistoryBest = 34;                    //请求返回：获取最好成绩
    public static final int r35_Request_GetUserIcon_Location = 35;              //请求返回：获取个人头像
    public static final int r36_Request_setRegistrationId = 36;                 //请求返回：设置别名Id
    public static final int r37_Request_GetEvaluationMessage = 37;              //请求返回：获取评价列表(赞、吐槽)
    public static final int r38_Request_SetDeleEvaluationMessage = 38;          //请求返回：删除评价(赞、吐槽)

    public static final int r39_Request_GetLastSyncTime_X6 = 39;                //请求返回：请求X6同步时间
    public static final int r40_Request_SetAweekData_X6 = 40;                   //请求返回：记录X6数据（周）
    public static final int r41_Request_GetFirmwareVision_X6 = 41;              //请求返回：记录X6数据固件版本
    public static final int r42_Request_GetSportData_Hour_X6 = 42;              //请求返回：记录X6运动数据（时）
    public static final int r43_Request_GetSportData_Hour_Detail_X6 = 43;       //请求返回：记录X6运动数据（时详情）
    public static final int r44_Request_SetSportData_To_QQHealthCenter = 44;    //请求返回：同步步数到qq健康中心
    public static final int r45_Request_SetToken_QQHealthCenter = 45;           //请求返回：提交QQ健康中心token
    public static final int r46_Request_GetAli_UUID = 46;                       //请求返回：获取阿里商户UUID
    public static final int r47_Request_SetData_Ali_UUID = 47;                  //请求返回：提交运动数据到阿里
    public static final int r48_Request_GetDeviceID = 48;                        //请求返回：获取设备品牌
    public static final int r49_Request_SetDeviceID = 49;                        //请求返回：提交设备品牌

    public static final int r50_Request_UpdatePassword = 50;                     //请求返回：修改密码

    /**
     * r51 to r55 use the values 54 to 58, which keeps them apart from t51 to t53, whose codes are
     * 51 to 53.
     */
    public static final int r51_Request_SetDataHeartRate = 54;                   //请求返回：A6手环数据补充（A65心率均值）
    public static final int r52_Request_GetDataHeartRate = 55;                   //请求返回：获取A6心率全天数据
    public static final int r53_Request_GetDataHeartRate_Day = 56;               //请求返回：获取A6心率当天详细数据
    public static final int r54_Request_GetDataHeartRate_Detail = 57;            //请求返回：获取A6心率当天详细数据带时间占位符

    public static final int r55_Request_GetServiceMsg = 58;                      //请求返回：获取广播服务器的消息


    /**********************************************************************************************/
    public static final int t50_Net_Not_available = 50;                         //提示手机网络故障
    /**
     * The t50 to t52 cases ignore msg.obj. They only change text slot 1 of the main fragment or
     * clear main.isUIOnFresh_Main.
     */
    public static final int t51_Dev_Not_Connect = 51;                           //提示设备未连接
    public static final int t52_Net_Stop_Refresh = 52;                          //停止刷新数据
    public static final int t53_Toast_Content = 53;                             //提示单个语句

    /**********************************************************************************************/
    public static final int u200_AddFriends_Agree = 200;                        //添加好友_同意
    /**
     * u200 to u204 are posted from rows of the friends message lists. msg.obj is the adapter
     * position, which the handler turns into a login, PK or evaluation ID before calling the
     * server.
     */
    public static final int u201_AddFriends_Refuse = 201;                       //添加好友_拒绝
    public static final int u202_PK_Agree = 202;                                //PK好友_同意
    public static final int u203_PK_Refuse = 203;                               //PK好友_拒绝
    public static final int u204_Dele_Evaluation = 204;                         //删除评价（Msg）

    /**********************************************************************************************/
    public static final int a1011_AsyncSetSportData_Day = 1011;                 //请求返回：向设置设备的信息记录data表(日)
    /**
     * The a codes report the results of asynchronous database work done by dataManager. The Get
     * cases install the cached object in MyAplication or in a fragment, and several of them then
     * ask the server for newer data.
     */
    public static final int a1012_AsyncGetSportData_Day = 1012;                 //请求返回：从数据库中取出设备信息记录(日)
    public static final int a1021_AsyncSetSportData_Week = 1021;                //请求返回：向设置设备的信息记录data表(周)
    public static final int a1022_AsyncGetSportData_Week = 1022;                //请求返回：从数据库中取出设备信息记录(周)
    public static final int a1031_AsyncSetSportData_Month = 1031;               //请求返回：向设置设备的信息记录data表(月)
    public static final int a1032_AsyncGetSportData_Month = 1032;               //请求返回：从数据库中取出设备信息记录(月)
    public static final int a1041_AsyncSetAweekSportData = 1041;                //请求返回：向添加设备信息记录Aweekdata表
    public static final int a10421_AsyncGetAweekSportData_Date = 10421;         //请求返回：从Aweekdata表取出日期
    public static final int a10422_AsyncGetAweekSportData_Distance = 10422;     //请求返回：从Aweekdata表取出距离
    public static final int a10423_AsyncGetAweekSportData_Steps = 10423;        //请求返回：从Aweekdata表取出步数
    public static final int a1051_AsyncSetAlarmClockData = 1051;                //请求返回：向添加闹钟数据记录
    public static final int a10521_AsyncGetAlarmClockData = 10521;              //请求返回：从数据库中取出闹钟数据
    public static final int a10522_AsyncGetAlarmClockName = 10522;              //请求返回：从数据库中取出闹钟名称
    public static final int a1061_AsyncSetPKData = 1061;                        //请求返回：向设置PK数据记录
    public static final int a1062_AsyncGetPKData = 1062;                        //请求返回：取PK数据记录
    public static final int a1071_AsyncSetSleepData = 1071;                     //请求返回：向设置睡眠数据记录
    public static final int a1072_AsyncGetSleepData = 1072;                     //请求返回：从数据库中取出睡眠数据
    public static final int a1081_AsyncSetFriendsData = 1081;                   //请求返回：更新朋友数据记录
    public static final int a1082_AsyncGetFriendsData = 1082;                   //请求返回：从数据库中取出朋友信息

    public static final int a1091_AsyncSetNotifyAppPackage = 1091;              //请求返回：保存APP通知列表记录
    public static final int a1092_AsyncGetNotifyAppPackage = 1092;              //请求返回：从数据库中取出APP通知列表


    /**
     * In handleMessage, a10103 either asks the Bluetooth service for the next A6 segment or
     * reloads the A6 cache. a10104 hands cached A6 data to the service and requests the cached
     * heart-rate data. a10105 installs that heart-rate data.
     */
    public static final int a10101_AsyncSetAweekSportData_X6 = 10101;           //设置历史记录总和表（X6）
    public static final int a10102_AsyncGetAweekSportData_X6 = 10102;           //取历史记录时间段表（X6）
    public static final int a10103_AsyncSetAweekSportData_A6 = 10103;           //设置缓存历史记录（A6）
    public static final int a10104_AsyncGetAweekSportData_A6 = 10104;           //取缓存历史记录（A6）
    public static final int a10105_AsyncGetAweekHeartRateData_A6 = 10105;       //取缓存历史记录_心率（A6）
    public static final int a10106_AsyncSetHeartRateData_Day = 10106;           //设置心率数据（日）
    public static final int a10107_AsyncGetHeartRateData_Day = 10107;           //取缓存历史记录_心率有数据（A6）
    public static final int a10108_AsyncSetAweekSportData_A6_Net = 10108;           //设置历史记录时间段表（A6）


    /**********************************************************************************************/
    public static final int u2000_Update_Firmware_AllFileCount = 2000;          //更新固件_总文件数目
    /**
     * The firmware upgrade reports its file count once through u2000 and then per-file progress
     * through u2001. This handler turns the two into a 0 to 100 value for the round progress bar.
     */
    public static final int u2001_Update_Firmware_Progress = 2001;              //更新固件_更新进度
    public static final int u2002_Update_Firmware_Status = 2002;                //更新固件_当前更新文件
    public static final int u2003_Update_Firmware_OK = 2003;                    //更新固件_升级完成
    public static final int u20010_Check_Version = 20010;                       //检测新版本

    public static final int u2005_X6_Detail_Sum = 2005;                         //X6详细的sum
    public static final int u2006_X6_Detail_UI_Length = 2006;                   //X6详细的sum对应的UI长度


    public static final int u2007_Open_Left_Menu = 2007;                        //打开左菜单栏或设置其手势
    public static final int u2008_Open_Right_Menu = 2008;                       //打开右菜单栏
    public static final int u2009_Open_MainPage = 2009;                         //设置主页显示

    /**
     * u2011 carries a List<int[]> of A6 band data, which is handed to dataManager to cache in
     * SQLite.
     */
    public static final int u2011_SaveData_A6 = 2011;                           //保存A6缓存数据
    public static final int u2012_ReadDataNext_A6 = 2012;                       //读取A6下一段数据

    /**********************************************************************************************/
    public static final int u210_Set_AlarmClock = 210;                          //写闹钟
    public static final int u211_Set_Sleep = 211;                               //睡眠时段
    public static final int u212_Select_Dev = 212;                              //重新选择设备
    public static final int u213_Show_Status = 213;                             //根据蓝牙连接状态显示名称
    public static final int u214_Save_Img = 214;                                //保存头像图片
    public static final int u215_Refresh_Img = 215;                             //从网络刷新图片到头像
    public static final int u216_Update_Firmware = 216;                         //升级固件
    public static final int u217_Set_Notify_Switch = 217;                       //设置通知栏消息的开关
    public static final int u218_Set_Notify_Package = 218;                      //设置屏蔽消息包名

    public static final int u219_Down_Firmware = 219;                           //显示是否确定下载固件界面

    /**
     * The u220 to u229 cases only store the chosen value in MainActivity or MyAplication and raise
     * an isRequstWrite flag. No Bluetooth write happens in this class.
     */
    public static final int u220_Set_Personal_Other = 220;                      //设置个人设备信息
    public static final int u221_Set_Personal_Language = 221;                   //设置个人设备信息
    public static final int u222_Set_Personal_ScreenTurnOver = 222;             //设置个人设备信息
    public static final int u223_Set_Personal_HandUpLight = 223;                //设置个人设备信息
    public static final int u224_Set_Personal_Sedentary = 224;                  //设置个人设备信息
    public static final int u225_ResetDev = 225;                                //重置手环
    public static final int u226_Set_Personal_TempMode = 226;                   //设置个人设备信息
    public static final int u227_Set_Personal_A6_Config = 227;                  //设置A6手环配置
    public static final int u228_Set_Personal_A6_UI = 228;                      //设置A6主页显示
    public static final int u229_Set_Personal_A6_HeartRate = 229;               //设置心跳时间

    /**********************************************************************************************/
    public static final int u1001_JPush = 1001;

    /**
     * Only read and cleared in this class. If it is true when an r1 reply arrives, it is set back
     * to false and main.isPersonInfoDevSync is reset, which marks the profile as not yet synced to
     * the band.
     */
    public static boolean userInfoModify = false;                               //用户是否修改设备的个人信息

    /**
     * Holds the firmware file count minus one. u2000 sets it, and u2001 uses it as the divisor. A
     * value of 0, meaning one file or no u2000 message yet, makes u2001 leave the progress bar
     * unchanged.
     */
    private int duf_allcount_file=0;

    /**
     * The implicit super() binds this Handler to the Looper of the thread that constructs it, so
     * every case and every Runnable posted here runs on that thread. The Toast, dialog and view
     * calls below need that thread to be the UI thread.
     */
    public MainHandler(MainActivity main) {
        this.main = main;
    }

    /**
     * Null until setBluetooth is called. Only the a10103 and a10104 cases use it. a10103 catches
     * the resulting exception and clears main.isReadHistoryData; a10104 lets it reach the outer
     * catch.
     */
    private BluetoothLeService_Vidonn2 mBluetoothLeService;                     //蓝牙服务

    /**
     * Needs to be called before any a10103 or a10104 message arrives, because those cases call
     * methods on this reference directly.
     */
    public void setBluetooth(BluetoothLeService_Vidonn2 mBluetoothLeService) {
        this.mBluetoothLeService = mBluetoothLeService;
    }


    /**
     * Unchecked warnings are suppressed because several cases cast msg.obj to List<int[]>. A code
     * with no matching case falls to default and is ignored.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        // One try wraps the whole switch. A ClassCastException from a wrong obj type, a
        // NullPointerException from unboxing a null Boolean or Integer, or an index error each
        // abandon the rest of the case. Work done before the throw stays done.
        try {
            switch (msg.what) {
                /*************************************获取个人资料********************************************/
                case r1_Request_GetPersonInfo:
                    // obj may be null. In that case the previously loaded MyAplication.userInfo is
                    // kept and still pushed to dataManager. The net-sync flag is set in every
                    // case.
                    UserInfoData userInfoData = (UserInfoData) msg.obj;
                    main.isPersonInfoNetSync = true;
                    if (userInfoData != null) {
                        MyAplication.userInfo = userInfoData;
                    }
                    //将获取到的用户个人信息更新到界面
                    if (MyAplication.userInfo != null) {
                        main.dataManager.setUserInfoData(MyAplication.userInfo);

                        //提取出用户体重值
                        try {
                            // getWeight returns a string. A non-number or null falls back to 60,
                            // and height below falls back to 175, so both fields get a number
                            // whenever userInfo exists.
                            MyAplication.userWeight = Integer.parseInt(MyAplication.userInfo.getWeight());
                        } catch (Exception e) {
                            MyAplication.userWeight = 60;
                        }
                        try {
                            MyAplication.userHeight = Integer.parseInt(MyAplication.userInfo.getHeight());
                        } catch (Exception e) {
                            MyAplication.userHeight = 175;
                        }
                        //根据分组ID决定是否显示企业界面
                        if (MyAplication.APPVersionCode == 0) {
                            // The company view is toggled only when APPVersionCode is 0. GroupID
                            // "-1" hides it, any other value shows it, and a null GroupID throws
                            // and is logged here.
                            try {
                                if (MyAplication.userInfo.getGroupID().equals("-1")) {
                                    main.fragmentContent_Friends.setCompanyView(false);
                                } else {
                                    main.fragmentContent_Friends.setCompanyView(true);
                                }
                            } catch (Exception e) {
                                System.out.println("r1_Request_GetPersonInfo异常:" + e.toString());
                            }
                        }
                        //判断用户是否修改过信息，如果修改过则要重新向手环同步所有信息
                        if (userInfoModify) {
                            userInfoModify = false;
                            main.isPersonInfoDevSync = false;
                        }
                    }
                    break;
                /*************************************睡眠时间********************************************/
                case r2_Request_GetSleepTime:
                    main.isSleepDataNetSync = true;
                    // obj is expected as {startHour, stopHour} strings. For example {"22","7"}
                    // sets sleepStartH to 22 and sleepStopH to 7 and saves both. A null array or
                    // one of another length is ignored. A parse failure sets both hours to 24
                    // without saving them.
                    String[] data = (String[]) msg.obj;

                    if (data != null && data.length == 2) {
                        try {
                            MyAplication.sleepStartH = Integer.parseInt(data[0]);
                            MyAplication.sleepStopH = Integer.parseInt(data[1]);
                            main.dataManager.setData("sleepStartH", MyAplication.sleepStartH);
                            main.dataManager.setData("sleepStopH", MyAplication.sleepStopH);
                        } catch (Exception e) {
                            MyAplication.sleepStartH = 24;
                            MyAplication.sleepStopH = 24;
                        }
                    }
                    break;
                /*************************************设睡眠时间********************************************/
                case r3_Request_SetSleepTime:
                    // obj is the Boolean success of the upload. Unboxing a null obj throws into
                    // the outer catch, and no toast is shown.
                    boolean flag_Set_Sleep_Time = (Boolean) msg.obj;
                    if (flag_Set_Sleep_Time) {
                        Toast.makeText(main.getApplicationContext(), main.getResources().getString(R.string.Tip_Main_Set_SleepTime_OK), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(main.getApplicationContext(), main.getResources().getString(R.string.Tip_Main_Set_SleepTime_Failed), Toast.LENGTH_LONG).show();
                    }
                    break;
                /*************************************运动数据(日)********************************************/
                case r4_Request_GetSportData_Day:
                    main.isGetStepsDataNetSync_Day = true;
                    // obj is only an Integer status. The day data itself is read from
                    // MyAplication.trendData_Day. Status 1 saves it, sets lastDate_Day to the
                    // acttime of the last item and refreshes the day view. An empty list throws at
                    // get(size - 1), and the inner catch then skips the refresh.
                    int flag_Data_Day = (Integer) msg.obj;
                    if (flag_Data_Day == 1) {
                        main.dataManager.setTrendDataToDB_Day_Async(MyAplication.trendData_Day);
                        try {
                            MyAplication.lastDate_Day = MyAplication.trendData_Day.trendDataList.get(MyAplication.trendData_Day.trendDataList.size() - 1).getActtime();
                            main.fragmentContent_Data.setData_Day();
                        } catch (Exception e) {
                            System.out.println("r4_Request_GetSportData_Day异常:" + e.toString());
                        }
                    }
                    break;
                /*************************************记录数据(周)********************************************/
                case r5_Request_SetAweekData:
                    boolean flag_Set_Week = (Boolean) msg.obj;
                    if (flag_Set_Week) {
                        // On success the history counts as uploaded and the hourly net flag is
                        // cleared. The upload date and the band's last sync hour are then saved
                        // through dataManager.
                        main.isUpdateHistoryDataNetSync = true;
                        main.isStepsDataNetSync_Hour = false;
                        //记录当前同步历史时间
                        main.lastSync_Net_Date = main.getCurrentTime()[0] * 10000 + main.getCurrentTime()[1] * 100 + main.getCurrentTime()[2];
                        main.lastSync_Net_Hour = main.last_Dev_SyncTime[3];
                        main.dataManager.setData("lastSync_Net_Hour", main.lastSync_Net_Hour);
                        main.dataManager.setData("lastSync_Net_Date", main.lastSync_Net_Date);

                        Toast.makeText(main.getApplicationContext(), main.getResources().getString(R.string.Main_Tip_Update_SportData_OK), Toast.LENGTH_LONG).show();
                        //求当前时间
                        MyAplication.currentTime = main.getCurrentTime();
                        // dev_Data_Aweek_Date_Long is filled in the a1041 case, and entry 6 is
                        // saved as LastSyncDate, so the array needs at least 7 entries. The hour
                        // saved beside it is taken from the freshly read MyAplication.currentTime.
                        main.dataManager.setData("LastSyncDate", main.dev_Data_Aweek_Date_Long[6]);
                        main.dataManager.setData("LastSyncHour", MyAplication.currentTime[3]);

                        //获取睡眠，延时1秒钟
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                main.netManager.getSleepData(MyAplication.userID, main.lastSleepData_Date);
                            }
                        }, 1000);

                        //同步数据到QQ健康中心
                        if (MyAplication.OtherloginID == 1) {
                            main.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    main.netManager.setSportDataToQQHealthCenter(MyAplication.userID, 6);
                                }
                            }, 15000);
                        }
                    } else {
                        // A failed upload clears the history-synced flag and leaves every saved
                        // sync date and hour unchanged.
                        main.isUpdateHistoryDataNetSync = false;
                        Toast.makeText(main.getApplicationContext(), main.getResources().getString(R.string.Main_Tip_Update_SportData_Failed), Toast.LENGTH_LONG).show();
                    }
                    break;
                /*************************************检查新版本********************************************/
                case r6_Request_GetCheckVersion:
                    String[] revup = (String[]) msg.obj;
                    // The String[] reply is passed unchanged to checkUpdateInfo, which does all
                    // the parsing.
                    main.checkUpdateInfo(revup);
                    break;
                /*************************************搜索用户********************************************/
                case r7_Request_GetFriendSearch:
                    // The search result replaces the previous one even when it is null. A null
                    // result and an empty list both show the search-finished text. Otherwise the
                    // text is hidden and the result adapter is rebound.
                    main.fragmentContent_Friends.friendSearchResult_FriendData = (FriendsData) msg.obj;
                    if (main.fragmentContent_Friends.friendSearchResult_FriendData == null) {
                        main.fragmentContent_Friends.page2_Friends_SearchResult_NoUser_TextView.setText(main.getResources().getString(R.string.Scan_Tip_SearchOver));
                        main.fragmentContent_Friends.page2_Friends_SearchResult_NoUser_TextView.setVisibility(View.VISIBLE);
                    } else if (main.fragmentContent_Friends.friendSearchResult_FriendData.friendsList.size() == 0) {
                        main.fragmentContent_Friends.page2_Friends_SearchResult_NoUser_TextView.setText(main.getResources().getString(R.string.Scan_Tip_SearchOver));
                        main.fragmentContent_Friends.page2_Friends_SearchResult_NoUser_TextView.setVisibility(View.VISIBLE);
                    } else {
                        main.fragmentContent_Friends.page2_Friends_SearchResult_NoUser_TextView.setVisibility(View.GONE);
                        main.fragmentContent_Friends.page2_FriendsSearchResult_ListAdpater.setFriendsListData(main.fragmentContent_Friends.friendSearchResult_FriendData);
                        main.fragmentContent_Friends.page2_FriendsSearchResult_ListAdpater.notifyDataSetChanged();
                    }
                    break;
                /*************************************添加用户********************************************/
                case r8_Request_SetFriendAdd:
                    boolean flag_Friend_Add = (boolean) msg.obj;
                    if (flag_Friend_Add) {
                        // After a successful add, the friend list is requested from the server
                        // again before the toast is shown. A failure only shows a toast.
                        main.netManager.getFriendsList(MyAplication.userID);
                        //尝试添加成功
                        Toast.makeText(main, main.getResources().getString(R.string.Friends_Ranking_Tip_Add_Friend_OK),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //尝试添加失败
                        Toast.makeText(main, main.getResources().getString(R.string.Friends_Ranking_Tip_Add_Friend_Fail),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                /*************************************好友列表********************************************/
                case r9_Request_GetFriendList:
                    // A null obj keeps the previous friend list, so the checks below can see old
                    // data or null. Only non-null data is written to the database cache.
                    if (msg.obj != null) {
                        main.fragmentContent_Friends.friendsList_FriendsData = (FriendsData) msg.obj;
                        main.dataManager.setFriendsListToDB_Async(main.fragmentContent_Friends.friendsList_FriendsData);
                    }
                    //当前正处于初始化界面，通过代码进行更新
                    if (main.fragmentContent_Friends.isInitView) {
                        main.fragmentContent_Friends.page2_Ranking_SwipeLayout.setRefreshing(false);//刷新完成
                        main.fragmentContent_Friends.isOnFreshFriends = false;                //清除“刷新中”标志

                        main.fragmentContent_Friends.page2_Ranking_IsLoading_TextView.setVisibility(View.GONE);        //隐藏“更新中”文字
                        main.fragmentContent_Friends.page2_Ranking_IsLoading_ProgressBar.setVisibility(View.GONE);           //隐藏“更新中”进度条

                        //获取到原有朋友排名数据为空
                        if (main.fragmentContent_Friends.friendsList_FriendsData == null) {
                            main.fragmentContent_Friends.page2_Ranking_IsLoading_TextView.setText(main.getResources().getString(R.string.Comm_Tip_Load_Failed));
                            // This break leaves the whole switch, so the adapter is not rebound
                            // when there is no data.
                            break;
                        }
                        //原有朋友排名数据为零
                        else if (main.fragmentContent_Friends.friendsList_FriendsData.friendsList.size() <= 1) {
                            main.fragmentContent_Friends.page2_Ranking_IsLoading_TextView.setText(main.getResources().getString(R.string.Friends_Ranking_Tip_No_Friends));
                        }
                        //原有朋友排名数据不为零
                        else if (main.fragmentContent_Friends.friendsList_FriendsData.friendsList.size() > 1) {
                            main.fragmentContent_Friends.page2_Ranking_NoFriends_Hint.setVisibility(View.GONE);
                            //同步网络朋友的图片
                            NetManager.friendsListDownImgID = -1;
                            main.netManager.downloadFriendsImg(1);
                        }

                        //更新数据
                        main.fragmentContent_Friends.page2_Friends_ListAdpater.setFriendsListData(main.fragmentContent_Friends.friendsList_FriendsData);
                        main.fragmentContent_Friends.page2_Friends_ListAdpater.notifyDataSetChanged();
                    }
                    break;
                /*************************************朋友确认********************************************/
                case r10_Request_SetFriendConfirm:
                    // Confirming a friend reloads both the friend list and the friend-apply list
                    // from the server. r11 does the same after a delete.
                    main.netManager.getFriendsList(MyAplication.userID);
                    main.netManager.getFriendFriendApplyList(MyAplication.userID);
                    break;
                /*************************************删除朋友********************************************/
                case r11_Request_SetFriendDelete:
                    main.netManager.getFriendsList(MyAplication.userID);
                    main.netManager.getFriendFriendApplyList(MyAplication.userID);
                    break;
                /*************************************获取消息********************************************/
                case r12_Request_GetFriendMessage:
                    try {
                        // The sync flag is set before anything can throw. The apply data replaces
                        // the previous data even when null. The new-info button and progress bar
                        // are hidden before the empty or failed text is chosen from the data's
                        // state.
                        main.isGetFriendsApplyListSync = true;
                        main.fragmentContent_Friends.applyApplyAddMeList_MsgData = (MsgData) msg.obj;

                        main.fragmentContent_Friends.page2_Friends_Msg_NewInfo_Button.setVisibility(View.GONE);
                        main.fragmentContent_Friends.page2_Msg_IsLoading_ProgressBar.setVisibility(View.GONE);

                        //获取到消息Data数据为空
                        if (main.fragmentContent_Friends.applyApplyAddMeList_MsgData == null) {
                            main.fragmentContent_Friends.page2_Msg_IsLoading_TextView.setText(main.getResources().getString(R.string.Comm_Tip_Load_Failed));
                        }
                        //有消息Data数据，但消息数量为零
                        else if (main.fragmentContent_Friends.applyApplyAddMeList_MsgData.msgList.size() == 0) {
                            main.fragmentContent_Friends.page2_Msg_IsLoading_TextView.setText(main.getResources().getString(R.string.Friends_Msg_Tip_No_Msg));
                        }
                        else if (main.fragmentContent_Friends.applyApplyAddMeList_MsgData.msgList.size() != 0) {
                            //有新的消息提醒
                            main.fragmentContent_Friends.page2_Friends_Msg_NoMsg_Hint.setVisibility(View.GONE);
                        }

                        //更新消息
                        main.fragmentContent_Friends.page2_Msg_FriendsApply_ListAdpater.setMsg(main.fragmentContent_Friends.applyApplyAddMeList_MsgData);
                        main.fragmentContent_Friends.page2_Msg_FriendsApply_ListAdpater.notifyDataSetChanged();
                        //统计消息上的文字消息数量

                        main.fragmentContent_Friends.msgCount_Friend = main.fragmentContent_Friends.page2_Msg_FriendsApply_ListAdpater.getCount();
                        main.fragmentContent_Friends.msgCount = main.fragmentContent_Friends.msgCount_Friend + main.fragmentContent_Friends.msgCount_PK;

                    } catch (Exception e) {
                        System.out.println(" r12_Request_GetFriendMessage异常:" + e.toString());
                    }
                    break;
                /**************************************PK提交********************************************/
                case r15_Request_SetPKAdd:
                    boolean flag_Set_PK_Add = (boolean) msg.obj;
                    // r26 runs the same three follow-up steps on success, without the toast.
                    if (flag_Set_PK_Add) {
                        Toast.makeText(main, main.getResources().getString(R.string.Friends_PK_Tip_PK_Add_OK),
                                Toast.LENGTH_LONG).show();
                        //更换成PK界面进行更新
                        main.fragmentContent_Friends.friendsTitleChange(2);         //设置标题
                        main.netManager.getPKItemList(MyAplication.userID);
                        main.netManager.getPKMessage(MyAplication.userID);
                    } else {
                        Toast.makeText(main, main.getResources().getString(R.string.Friends_PK_Tip_PK_Add_Fail),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                /**************************************PK列表********************************************/
                case r16_Request_GetPKList:
                    // isOnFreshPK is cleared first, so a failure further down still ends the
                    // refreshing state.
                    main.fragmentContent_Friends.isOnFreshPK = false;
                    if (msg.obj != null) {
                        // A null obj keeps the previous PK data, and only non-null data is written
                        // to the database cache.
                        main.fragmentContent_Friends.pkData = (PKData) msg.obj;
                        main.dataManager.setPKDataToDB_Async(main.fragmentContent_Friends.pkData);
                    }
                    //当前正处于初始化界面，通过代码进行更新
                    if (main.fragmentContent_Friends.isInitView) {
                        main.fragmentContent_Friends.page2_PK_SwipeLayout.setRefreshing(false);
                        main.fragmentContent_Friends.page2_PK_IsLoading_ProgressBar.setVisibility(View.GONE);      //隐藏“刷新中”进度条


                        //PK数据为空
                        if (main.fragmentContent_Friends.pkData == null) {
                            // As in r9, the break below leaves the whole switch, so the PK adapter
                            // is not rebound when there is no data.
                            main.fragmentContent_Friends.page2_PK_IsLoading_TextView.setText(main.getResources().getString(R.string.Comm_Tip_Load_Failed));
                            break;
                        }
                        //PK数据为零
                        else if (main.fragmentContent_Friends.pkData.PKList.size() == 0) {
                            main.fragmentContent_Friends.page2_PK_IsLoading_TextView.setText(main.getResources().getString(R.string.Friends_PK_Tip_No_PK));
                        }
                        //PK数据不为零
                        else if (main.fragmentContent_Friends.pkData.PKList.size() > 0) {
                            //隐藏网络同步提示
                            main.fragmentContent_Friends.page2_Friends_PK_NoPK_Hint.setVisibility(View.INVISIBLE);
                            // Each PK entry takes the avatar of any friend whose login ID equals
                            // its competitor ID, ignoring case. If several friends match, the last
                            // one in the list wins. Entries with no match keep their head image.
                            // The friend list must be non-null and non-empty for any match, and
                            // the cost is PK count times friend count.
                            for (int i = 0; i < main.fragmentContent_Friends.pkData.PKList.size(); i++) {
                                //判断朋友列表是否为空
                                if (main.fragmentContent_Friends.friendsList_FriendsData != null && main.fragmentContent_Friends.friendsList_FriendsData.friendsList.size() != 0) {
                                    String PKUserID = main.fragmentContent_Friends.pkData.PKList.get(i).getCompID();
                                    for (int j = 0; j < main.fragmentContent_Friends.friendsList_FriendsData.friendsList.size(); j++) {
                                        String friendsLoginID = main.fragmentContent_Friends.friendsList_FriendsData.friendsList.get(j).getLoginID();
                                        if (friendsLoginID.equalsIgnoreCase(PKUserID)) {
                                            main.fragmentContent_Friends.pkData.PKList.get(i).setCompHead(main.fragmentContent_Friends.friendsList_FriendsData.friendsList.get(j).getDrawableImg());
                                        }
                                    }
                                }
                            }
                        }

                        //更新数据
                        main.fragmentContent_Friends.page2_Pk_ListAdpater.setPKData(main.fragmentContent_Friends.pkData);
                        main.fragmentContent_Friends.page2_Pk_ListAdpater.notifyDataSetChanged();
                    }
                    break;
                /*************************************获取图片_我的朋友********************************************/
                case r17_Request_GetImg_Friends:
                    // obj carries the list index and drawable of one downloaded avatar. The index
                    // must be valid in the current friend list, otherwise the exception ends the
                    // case.
                    DownImag friendsImg = (DownImag) msg.obj;
                    main.fragmentContent_Friends.friendsList_FriendsData.friendsList.get(friendsImg.getIndex()).setDrawableImg(friendsImg.getImag());
                    main.fragmentContent_Friends.page2_Friends_ListAdpater.setFriendsListData(main.fragmentContent_Friends.friendsList_FriendsData);
                    main.fragmentContent_Friends.page2_Friends_ListAdpater.notifyDataSetChanged();
                    break;
                /*************************************获取图片_查询朋友********************************************/
                case r18_Request_GetImg_SearchFriendsResult:
                    DownImag friendsImg_Search = (DownImag) msg.obj;
                    // The search-result item is changed in place inside the object the adapter
                    // already holds, so only notifyDataSetChanged is called here, unlike r17.
                    main.fragmentContent_Friends.friendSearchResult_FriendData.friendsList.get(
                            friendsImg_Search.getIndex()).setDrawableImg(friendsImg_Search.getImag());
                    main.fragmentContent_Friends.page2_FriendsSearchResult_ListAdpater.notifyDataSetChanged();
                    break;

                /*************************************获取运动数据(时)********************************************/
                case r42_Request_GetSportData_Hour_X6:
                // X6 devices and the other devices share this path. The hourly TrendData is stored
                // only when obj is non-null. The three week arrays are then copied from getters on
                // netManager rather than taken from obj, and written to the database together.
                case r19_Request_GetSportData_Hour:
                    main.isStepsDataNetSync_Hour = true;
                    if ((TrendData) msg.obj != null) {
                        MyAplication.trendData_Hour = (TrendData) msg.obj;
                        MyAplication.dev_Data_AWeekData_date = main.netManager.getDev_Data_AWeekData_date_Net();
                        MyAplication.dev_Data_AWeek_Steps = main.netManager.getDev_Data_AWeek_Steps_Net();
                        MyAplication.dev_Data_AWeek_Distance = main.netManager.getDev_Data_AWeek_Distance_Net();

                        main.dataManager.setWeekDataToDB_Async(MyAplication.dev_Data_AWeekData_date, MyAplication.dev_Data_AWeek_Distance, MyAplication.dev_Data_AWeek_Steps);

                        //如果尚未读取到当前的手环数据，则显示网络数据
                        if (!main.isReadDevCurrentSteps) {
                            // currentTime is formatted without zero padding, so {Y, 3, 9, ...}
                            // gives "Y/3/9". The index passed is the last entry of the week steps
                            // array.
                            String datetemp = MyAplication.currentTime[0] + "/" + MyAplication.currentTime[1] + "/" + MyAplication.currentTime[2];
                            main.showCurrentData(datetemp, MyAplication.dev_Data_AWeek_Steps.length - 1, 0, -1);
                        }
                    }
                    break;
                /*************************************睡眠数据********************************************/
                case r20_Request_GetSleepData:
                    main.isGetSleepDataNetSync = true;
                    // As in r4, obj is only a status Integer. The sleep data itself is read from
                    // MyAplication.sleepData, and only status 1 processes it.
                    int flag_Data_Sleep = (Integer) msg.obj;
                    if (flag_Data_Sleep == 1) {
                        main.dataManager.setTrendData_Sleep_ToDB_Async(MyAplication.sleepData);
                        int size = MyAplication.sleepData.sleepList.size();
                        if (MyAplication.sleepData.sleepList.size() > 0) {
                            // The last sleep record's stop time becomes the start point for later
                            // sleep requests. With an empty list, the previous value is kept.
                            main.lastSleepData_Date = MyAplication.sleepData.sleepList.get(size - 1).getDate_Stop();
                        }
                        try {
                            if (main.lastSleepData_Date != null) {
                                // The split on "-" runs on the full stop value before it is
                                // trimmed, so the third part still holds the time. The substring
                                // then keeps what comes before the first space, turning
                                // "YYYY-MM-DD hh:mm" into "YYYY-MM-DD". A value without a space
                                // makes substring throw, and both the save and the sleep view
                                // refresh are skipped.
                                String[] date = main.lastSleepData_Date.split("-");
                                main.lastSleepData_Date = main.lastSleepData_Date.substring(0, main.lastSleepData_Date.indexOf(" "));
                                if (date.length == 3) {
                                    int year = 0;
                                    try {
                                        year = Integer.parseInt(date[0]);
                                    } catch (Exception e) {
                                    }
                                    MyAplication.currentTime = main.getCurrentTime();
                                    // A last record from an earlier year, or a year that cannot be
                                    // parsed and so counts as 0, clears the date to null. That
                                    // null is saved, and the later getSleepData calls in this
                                    // class send it.
                                    if (MyAplication.currentTime[0] - year > 0) {
                                        main.lastSleepData_Date = null;
                                    }
                                }
                            }
                            main.dataManager.setData("lastSleepData_Date", main.lastSleepData_Date);
                            main.fragmentContent_Sleep.setData();
                        } catch (Exception e) {
                            System.out.println("r20_Request_GetSleepData异常:" + e.toString());
                        }
                    }
                    break;
                /*************************************闹钟数据（分钟、闹钟数量）********************************************/
                case r21_Request_GetAlarmClockData_ClockData:
                    // r21 to r23 all mark the alarm data as synced. A null clock table keeps the
                    // previous table, while r22 stores the names even when they are null.
                    main.isGetAlarmClockSync = true;
                    if ((int[][]) msg.obj != null) {
                        MyAplication.dev_Data_AlarmClock = (int[][]) msg.obj;
                    }
                    break;
                case r22_Request_GetAlarmClockData_ClockName:
                    main.isGetAlarmClockSync = true;
                    MyAplication.clockName = (String[]) msg.obj;
                    break;
                case r23_Request_GetAlarmClockData_No_Data:
                    main.isGetAlarmClockSync = true;
                    break;
                /*************************************闹钟数据设置********************************************/
                case r24_Request_SetAlarmClockData:
                    boolean flag_Set_Alarm = (Boolean) msg.obj;
                    if (flag_Set_Alarm) {
                        Toast.makeText(main, main.getResources().getString(R.string.MyBracelet_AlarmClock_Tip_Update_Service_OK),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(main, main.getResources().getString(R.string.MyBracelet_AlarmClock_Update_Tip_Service_Fail),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                /*************************************获取PK消息********************************************/
                case r25_Request_GetPKMessage:
                    // The refresh state ends first. The PK message data is not null-checked, so a
                    // null reply throws at size() after the loading views are hidden, and the old
                    // adapter contents stay.
                    main.fragmentContent_Friends.page2_Msg_SwipeLayout.setRefreshing(false);
                    main.fragmentContent_Friends.isOnFreshMsg = false;

                    main.isGetPKMessageSync = true;
                    main.fragmentContent_Friends.pkMessage_MsgData = (MsgData) msg.obj;

                    main.fragmentContent_Friends.page2_Msg_IsLoading_ProgressBar.setVisibility(View.GONE);
                    main.fragmentContent_Friends.page2_Msg_IsLoading_TextView.setVisibility(View.GONE);

                    if (main.fragmentContent_Friends.pkMessage_MsgData.msgList.size() != 0) {
                        //有新的消息提醒
                        main.fragmentContent_Friends.page2_Friends_Msg_NoMsg_Hint.setVisibility(View.GONE);
                    }

                    //更新消息
                    main.fragmentContent_Friends.page2_Msg_PK_ListAdpater.setMsg(main.fragmentContent_Friends.pkMessage_MsgData);
                    main.fragmentContent_Friends.page2_Msg_PK_ListAdpater.notifyDataSetChanged();

                    //统计消息上的文字消息数量
                    main.fragmentContent_Friends.msgCount_PK = main.fragmentContent_Friends.pkMessage_MsgData.msgList.size();
                    main.fragmentContent_Friends.msgCount = main.fragmentContent_Friends.msgCount_Friend + main.fragmentContent_Friends.msgCount_PK;
                    break;
                   /*************************************PK响应********************************************/
                case r26_Request_SetPKConfig:
                    boolean flag_Set_PK_Config = (Boolean) msg.obj;
                    if (flag_Set_PK_Config) {
                        //更换成PK界面进行更新
                        main.fragmentContent_Friends.friendsTitleChange(2);         //设置标题
                        main.netManager.getPKItemList(MyAplication.userID);
                        main.netManager.getPKMessage(MyAplication.userID);
                    }
                    break;
                /*************************************删除PK********************************************/
                case r27_Request_SetPKDele:
                    boolean flag_Set_PK_Dele = (boolean) msg.obj;
                    // After a successful delete only the PK list is reloaded, not the PK messages.
                    if (flag_Set_PK_Dele) {
                        Toast.makeText(main, main.getResources().getString(R.string.Friends_PK_Tip_Set_Delet_PK_Success), Toast.LENGTH_SHORT).show();

                        main.netManager.getPKItemList(MyAplication.userID);
                    } else {
                        Toast.makeText(main, main.getResources().getString(R.string.Friends_PK_Tip_Set_Delet_PK_Failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                /*************************************获取排行榜TOP3********************************************/
                case r28_Request_GetTop3:
                    main.isGetRankingTop3Sync = true;
                    // A null reply throws at getName. The names are shown only when exactly three
                    // come back. An isFriend value of exactly "False" shows the add-friend text,
                    // and any other string shows the is-friend text.
                    main.fragmentContent_Friends.rankingTop3 = (RankingTop3) msg.obj;
                    if (main.fragmentContent_Friends.rankingTop3.getName().length == 3) {
                        main.fragmentContent_Friends.page2_Ranking_Top3_HorizontalScrollView.setVisibility(View.VISIBLE);

                        //如果已经加为好友，则显示“好友”字样
                        String tip_AddFriend = main.getResources().getString(R.string.Friends_Ranking_Search_Tip_Add_Friend);//添加好友
                        String tip_IsFriend = main.getResources().getString(R.string.Friends_Ranking_Search_Tip_isFriend);//好友

                        //第1名
                        main.fragmentContent_Friends.page2_Ranking_Top3_first_Name_TextView.setText(
                                main.fragmentContent_Friends.rankingTop3.getName()[0]);
                        if (main.fragmentContent_Friends.rankingTop3.getIsFriend()[0].equals("False")) {
                            main.fragmentContent_Friends.page2_Ranking_Top3_first_IsFriend_TextView.setText(tip_AddFriend);
                        } else {
                            main.fragmentContent_Friends.page2_Ranking_Top3_first_IsFriend_TextView.setText(tip_IsFriend);
                        }
                        //第2名
                        main.fragmentContent_Friends.page2_Ranking_Top3_second_Name_TextView.setText(
                                main.fragmentContent_Friends.rankingTop3.getName()[1]);
                        if (main.fragmentContent_Friends.rankingTop3.getIsFriend()[1].equals("False")) {
                            main.fragmentContent_Friends.page2_Ranking_Top3_second_IsFriend_TextView.setText(tip_AddFriend);
                        } else {
                            main.fragmentContent_Friends.page2_Ranking_Top3_second_IsFriend_TextView.setText(tip_IsFriend);
                        }
                        //第3名
                        main.fragmentContent_Friends.page2_Ranking_Top3_third_Name_TextView.setText(
                                main.fragmentContent_Friends.rankingTop3.getName()[2]);
                        if (main.fragmentContent_Friends.rankingTop3.getIsFriend()[2].equals("False")) {
                            main.fragmentContent_Friends.page2_Ranking_Top3_third_IsFriend_TextView.setText(tip_AddFriend);
                        } else {
                            main.fragmentContent_Friends.page2_Ranking_Top3_third_IsFriend_TextView.setText(tip_IsFriend);
                        }
                    }

                    break;
                /*************************************排行榜图标********************************************/
                case r29_Request_GetTop3_Img:
                    // The icon is stored on rankingTop3 before it is displayed, so r28 data must
                    // already be present. Indexes outside 0 to 2 are stored but not displayed.
                    DownImag img = (DownImag) msg.obj;
                    //存用户图标副本
                    main.fragmentContent_Friends.rankingTop3.setIcon(img.getImag(), img.getIndex());

                    //显示到界面
                    switch (img.getIndex()) {
                        case 0:
                            main.fragmentContent_Friends.page2_Ranking_Top3_first_Icon_TextView.
                                    setImageDrawable(img.getImag());
                            break;
                        case 1:
                            main.fragmentContent_Friends.page2_Ranking_Top3_second_Icon_TextView.
                                    setImageDrawable(img.getImag());
                            break;
                        case 2:
                            main.fragmentContent_Friends.page2_Ranking_Top3_third_Icon_TextView.
                                    setImageDrawable(img.getImag());
                            break;
                    }
                    break;
                /*************************************个赞********************************************/
                case r30_Request_SetGoodToFriend:
                    String message_r30;
                    boolean flag_Net_Result = (boolean) msg.obj;

                    // A failure shows a plain long toast. A success builds a centred short toast
                    // and inserts the thumbs icon at position 0 of the toast's view, cast to
                    // LinearLayout, so the icon sits before the text.
                    if (!flag_Net_Result) {
                        //设置失败
                        message_r30 = main.getResources().getString(R.string.Friends_Ranking_Tip_Good) + " " + main.getResources().getString(R.string.Friends_Ranking_Tip_Failed);
                        Toast.makeText(main, message_r30, Toast.LENGTH_LONG).show();
                    } else {
                        //设置成功
                        message_r30 = main.getResources().getString(R.string.Friends_Ranking_Tip_Good) + " " + main.getResources().getString(R.string.Friends_Ranking_Tip_OK);
                        Toast toast = Toast.makeText(main, message_r30, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        LinearLayout toastView = (LinearLayout) toast.getView();
                        ImageView imageCodeProject = new ImageView(main);
                        imageCodeProject.setImageResource(R.drawable.icon_page_friends_ranking_good);
                        toastView.addView(imageCodeProject, 0);
                        toast.show();
                    }
                    break;
                /*************************************吐槽********************************************/
                case r31_Request_SetBadToFriend:
                    // Same pattern as r30, except that the success toast here is LENGTH_LONG and
                    // uses the bad icon.
                    boolean flag_Net_Result_r31 = (boolean) msg.obj;
                    if (!flag_Net_Result_r31) {
                        //没设置成功
                        String message_r31 = main.getResources().getString(R.string.Friends_Ranking_Tip_Bad) + " " + main.getResources().getString(R.string.Friends_Ranking_Tip_Failed);
                        Toast.makeText(main, message_r31, Toast.LENGTH_LONG).show();
                    } else {
                        //设置成功
                        String message = main.getResources().getString(R.string.Friends_Ranking_Tip_Bad) + " " + main.getResources().getString(R.string.Friends_Ranking_Tip_OK);
                        Toast toast = Toast.makeText(main, message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        LinearLayout toastView = (LinearLayout) toast.getView();
                        ImageView imageCodeProject = new ImageView(main);
                        imageCodeProject.setImageResource(R.drawable.icon_page_friends_ranking_bad);
                        toastView.addView(imageCodeProject, 0);
                        toast.show();
                    }
                    break;
                /*************************************获取排行榜TOP50********************************************/
                case r32_Request_GetRankingTop50:
                    // The progress bar is hidden even on failure. A null reply clears rankingTop50
                    // but leaves the adapter's old list, since the adapter is updated only for
                    // non-null data.
                    main.fragmentContent_Friends.page2_Friends_Top50_ProgressBar.setVisibility(View.GONE);
                    main.fragmentContent_Friends.rankingTop50 = (RankingTop50) msg.obj;
                    if (msg.obj != null) {
                        //更新数据
                        main.fragmentContent_Friends.page2_Friends_Top50_ListAdpater.setRankingListData(main.fragmentContent_Friends.rankingTop50);
                        main.fragmentContent_Friends.page2_Friends_Top50_ListAdpater.notifyDataSetChanged();
                    }
                    break;
                /*************************************获取排行榜TOP50图片********************************************/
                case r33_Request_GetRankingTop50_Img:
                    DownImag rankingImg_50 = (DownImag) msg.obj;
                    // The index must be valid in rankingTop50.rankingList. The whole list is
                    // rebound after each single image arrives.
                    main.fragmentContent_Friends.rankingTop50.rankingList.get(rankingImg_50.getIndex()).setDrawableImg(rankingImg_50.getImag());
                    //更新数据
                    main.fragmentContent_Friends.page2_Friends_Top50_ListAdpater.setRankingListData(main.fragmentContent_Friends.rankingTop50);
                    main.fragmentContent_Friends.page2_Friends_Top50_ListAdpater.notifyDataSetChanged();
                    break;
                /*************************************获取最好成绩********************************************/
                case r34_Request_GetHistoryBest:
                    int[] best = (int[]) msg.obj;
                    // Expects {steps, distance, calorie}. An array of any other length leaves the
                    // previous best values, and a null obj throws into the outer catch.
                    if (best.length == 3) {
                        MainActivity.historyBest_Step = best[0];
                        MainActivity.historyBest_Distance = best[1];
                        MainActivity.historyBest_calorie = best[2];
                    }
                    break;
                /*************************************获取个人头像********************************************/
                case r35_Request_GetUserIcon_Location:
                    // Stored even when null. u214 later reads the bitmap of this icon.
                    MyAplication.myIcon = (BitmapDrawable) msg.obj;
                    break;
                /*************************************获取评价列表(赞、吐槽)********************************************/
                case r37_Request_GetEvaluationMessage:
                    try {
                        // The refresh state and loading views are reset before the cast. A null
                        // reply throws at size() and is caught and logged here, leaving the old
                        // adapter contents.
                        main.fragmentContent_Friends.page2_Msg_SwipeLayout.setRefreshing(false);
                        main.fragmentContent_Friends.isOnFreshMsg = false;

                        main.fragmentContent_Friends.page2_Msg_IsLoading_ProgressBar.setVisibility(View.GONE);
                        main.fragmentContent_Friends.page2_Msg_IsLoading_TextView.setVisibility(View.GONE);

                        main.fragmentContent_Friends.goodOrBadData = (GoodOrBadData) msg.obj;

                        //有新的消息提醒
                        if (main.fragmentContent_Friends.goodOrBadData.goodOrBadInfoList.size() > 0) {
                            main.fragmentContent_Friends.page2_Friends_Msg_NoMsg_Hint.setVisibility(View.GONE);
                        }

                        //更新消息
                        main.fragmentContent_Friends.page2_Msg_Evaluation_ListAdpater.setGoodOrBad(main.fragmentContent_Friends.goodOrBadData);
                        main.fragmentContent_Friends.page2_Msg_Evaluation_ListAdpater.notifyDataSetChanged();

                    } catch (Exception e) {
                        System.out.println("r37_Request_GetEvaluationMessage异常:" + e.toString());
                    }
                    break;
                /*************************************删除评价********************************************/
                case r38_Request_SetDeleEvaluationMessage:
                    boolean flag_Result_Dele_Evaluation = (boolean) msg.obj;
                    // A successful delete reloads the evaluation list with the same call that the
                    // u1001 push case makes.
                    if (flag_Result_Dele_Evaluation) {
                        //删除完成，更新界面
                        main.netManager.getGoodOrBadList(MyAplication.userID, 0);
                    }
                    break;

                /**************************************X6_记录详细数据******************************************/
                case r43_Request_GetSportData_Hour_Detail_X6:
                    // obj is not used here. The data saved is the static historyDetail_Steps_All
                    // of the service class together with MyAplication.historyDate_Map.
                    main.dataManager.setWeekDataToDB_Async_X6(BluetoothLeService_Vidonn2.historyDetail_Steps_All, MyAplication.historyDate_Map);
                    break;
                /***************************************X6_服务器保存记录*******************************************/
                case r40_Request_SetAweekData_X6:
                    boolean flag_Set_Week_X6 = (Boolean) msg.obj;
                    if (flag_Set_Week_X6) {
                        // For DevType 10, the cached A6 data is deleted once the server has
                        // accepted the upload. The rest of this branch matches r5, plus saving the
                        // X6 last-sync time below.
                        if (MyAplication.DevType == 10) {
                            main.dataManager.deletTempDataToDB_Async_A6();
                        }

                        main.isUpdateHistoryDataNetSync = true;
                        main.isStepsDataNetSync_Hour = false;
                        //记录当前同步历史时间
                        main.lastSync_Net_Date = main.getCurrentTime()[0] * 10000 + main.getCurrentTime()[1] * 100 + main.getCurrentTime()[2];
                        main.lastSync_Net_Hour = main.last_Dev_SyncTime[3];
                        main.dataManager.setData("lastSync_Net_Hour", main.lastSync_Net_Hour);
                        main.dataManager.setData("lastSync_Net_Date", main.lastSync_Net_Date);

                        Toast.makeText(main.getApplicationContext(), main.getResources().getString(R.string.Main_Tip_Update_SportData_OK), Toast.LENGTH_LONG).show();
                        //求当前时间
                        MyAplication.currentTime = main.getCurrentTime();
                        main.dataManager.setData("LastSyncDate", main.dev_Data_Aweek_Date_Long[6]);
                        main.dataManager.setData("LastSyncHour", MyAplication.currentTime[3]);

                        //获取睡眠，延时1秒钟
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                main.netManager.getSleepData(MyAplication.userID, main.lastSleepData_Date);
                            }
                        }, 1000);

                        //设置同步数据到本地(X6)
                        MyAplication.X6_dev_Data_LastSync_Date = MyAplication.currentTime[0] * 10000 + MyAplication.currentTime[1] * 100 + MyAplication.currentTime[2];
                        MyAplication.X6_dev_Data_LastSync_Hour = MyAplication.currentTime[3];
                        main.dataManager.setLastSyncTime_WeekData_X6(MyAplication.X6_dev_Data_LastSync_Date, MyAplication.X6_dev_Data_LastSync_Hour);

                        System.out.println("11同步数据到QQ健康中心=" + MyAplication.OtherloginID);
                        //同步数据到QQ健康中心
                        if (MyAplication.OtherloginID == 1) {
                            main.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    main.netManager.setSportDataToQQHealthCenter(MyAplication.userID, 6);
                                }
                            }, 15000);
                        }
                    } else {
                        main.isUpdateHistoryDataNetSync = false;
                        Toast.makeText(main.getApplicationContext(), main.getResources().getString(R.string.Main_Tip_Update_SportData_Failed), Toast.LENGTH_LONG).show();
                    }
                    break;
                case r41_Request_GetFirmwareVision_X6:
                    // isCheckVersionNetSync is set before the try, so the check counts as done
                    // even if the reply is bad. obj is {version, download address}. A one-element
                    // array stores the version, then throws and is ignored silently without the
                    // FIRMWAREVERSIONCHANGE broadcast.
                    main.isCheckVersionNetSync = true;
                    try {
                        String[] firmwareVersion = (String[]) msg.obj;
                        if (firmwareVersion != null) {
                            MyAplication.devFirmwareVersion_Net_New = firmwareVersion[0];
                            MyAplication.devFirmwareVersion_Net_NewAddress = firmwareVersion[1];
                            main.sendBroadcast(new Intent("FIRMWAREVERSIONCHANGE"));
                        }
                    } catch (Exception e) {
                    }
                    break;
                case r48_Request_GetDeviceID:
                    main.isGetDeviceID = true;
                    // Only result 2 shows the bind toast. Any other value only marks the device ID
                    // request as done.
                    int resultType = (int) msg.obj;
                    if (resultType == 2) {
                        Toast.makeText(main, main.getResources().getString(R.string.Tip_Co_Bind_Count_OK), Toast.LENGTH_LONG).show();
                    }
                    break;
                case r51_Request_SetDataHeartRate:
                    boolean flag_Result_r51 = (boolean) msg.obj;
                    // On success the heart-rate sync time is taken from MyAplication.currentTime
                    // as it was last set, since it is not refreshed here. The hour is moved back
                    // by one, so hour 14 is saved as 13. A failure sets
                    // isNeedUpateNetSync_HeartRate and changes no saved time.
                    if (flag_Result_r51) {
                        main.isNeedUpateNetSync_HeartRate = false;
                        MyAplication.A6_dev_Data_LastSync_Date_HeartRate = MyAplication.currentTime[0] * 10000 + MyAplication.currentTime[1] * 100 + MyAplication.currentTime[2];
                        MyAplication.A6_dev_Data_LastSync_Hour_HeartRate = MyAplication.currentTime[3] - 1;
                        System.out.println("A6心率数据:" + MyAplication.A6_dev_Data_LastSync_Date_HeartRate);
                        main.dataManager.setLastSyncTime_WeekData_A6(MyAplication.A6_dev_Data_LastSync_Date_HeartRate, MyAplication.A6_dev_Data_LastSync_Hour_HeartRate);
                    } else {
                        main.isNeedUpateNetSync_HeartRate = true;
                    }
                    break;
                case r54_Request_GetDataHeartRate_Detail:
                    // The reply is a List<int[]> of heart-rate detail rows, cached as is in SQLite
                    // through dataManager.
                    List<int[]> heartRateDetail = (List<int[]>) msg.obj;

                    //设置缓存数据到SQLite
                    main.dataManager.setTempDataToDB_Async_A6_Net(heartRateDetail);
                    break;
                /*************************************服务器消息********************************************/
                case r55_Request_GetServiceMsg:
                    // Shows the server's text in a normal SweetAlertDialog whose only button
                    // dismisses it.
                    String serviceMsg = (String) msg.obj;
                    SweetAlertDialog serviceMsgAlertDialog = new SweetAlertDialog(main, SweetAlertDialog.NORMAL_TYPE);
                    serviceMsgAlertDialog.setTitleText(main.getString(R.string.Scan_Tip_Tip));
                    serviceMsgAlertDialog.setContentText(serviceMsg);
                    serviceMsgAlertDialog.setConfirmText(main.getString(R.string.Comm_Btn_Sure));
                    serviceMsgAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    serviceMsgAlertDialog.show();
                    break;
                case t50_Net_Not_available:
                    // Prefixes a tab to the network-unavailable tip and writes it to text slot 1,
                    // the same slot that u213 writes.
                    main.fragmentContent_Main.setTextViewText(1, "\t" + main.getResources().getString(R.string.Comm_Tip_NetWork_Enable));
                    break;
                case t51_Dev_Not_Connect:
                    // There is no break here. After the not-connected tip is shown, control falls
                    // into t52 and also clears isUIOnFresh_Main.
                    main.fragmentContent_Main.setTextViewText(1, main.getResources().getString(R.string.Main_Tip_Dev_Not_Connect));
                case t52_Net_Stop_Refresh:
                    main.isUIOnFresh_Main = false;
                    break;
                /**************************************JPush推送：刷新评价列表******************************************/
                case u1001_JPush:
                    // A push notification only triggers a reload of the evaluation list. The reply
                    // comes back like any other evaluation reply.
                    main.netManager.getGoodOrBadList(MyAplication.userID, 0);
                    break;
                /**************************************本地缓存数据******************************************/
                case a1012_AsyncGetSportData_Day: {
                    MyAplication.trendData_Day = (TrendData) msg.obj;
                    //本地无数据，补一条当天的空记录
                    if (MyAplication.trendData_Day == null) {
                        main.fragmentContent_Main.textView_Status.setText(main.getResources().getString(R.string.Tip_Main_Cue_Read_Ser_TrendData_Ing));
                        if (MyAplication.netEnable) {
                            main.netManager.getUserStepData(MyAplication.userID, 1, null);
                        }
                        MyAplication.trendData_Day = new TrendData();
                        TrendData.TrendDataItem item1 = MyAplication.trendData_Day.getTrendDataItem();
                        item1.setActtime(NetManager.GetMonthtoDate_New(0, 0, 0));
                        item1.setCalorie("0");
                        item1.setDistance("0");
                        item1.setSleep("0");
                        item1.setStep("0");
                        item1.setStorey("0");
                        MyAplication.trendData_Day.trendDataList.add(item1);
                        break;
                    }
                    // An empty cached list gets the same zeroed item for today, added to the
                    // existing object, and the case also stops here.
                    if (MyAplication.trendData_Day.trendDataList.size() == 0) {
                        main.fragmentContent_Main.textView_Status.setText(main.getResources().getString(R.string.Tip_Main_Cue_Read_Ser_TrendData_Ing));
                        if (MyAplication.netEnable) {
                            main.netManager.getUserStepData(MyAplication.userID, 1, null);
                        }
                        TrendData.TrendDataItem item1 = MyAplication.trendData_Day.getTrendDataItem();
                        item1.setActtime(NetManager.GetMonthtoDate_New(0, 0, 0));
                        item1.setCalorie("0");
                        item1.setDistance("0");
                        item1.setSleep("0");
                        item1.setStep("0");
                        item1.setStorey("0");
                        MyAplication.trendData_Day.trendDataList.add(item1);
                        break;
                    }
                    // With cached items, lastDate_Day becomes the acttime of the last one. The
                    // server request passes type 1 and a null date, so it is not affected by the
                    // year check below.
                    MyAplication.lastDate_Day = MyAplication.trendData_Day.trendDataList.get(MyAplication.trendData_Day.trendDataList.size() - 1).getActtime();
                    main.fragmentContent_Main.textView_Status.setText(main.getResources().getString(R.string.Tip_Main_Cue_Read_Ser_TrendData_Ing));
                    if (MyAplication.netEnable) {
                        main.netManager.getUserStepData(MyAplication.userID, 1, null);
                    }
                    //最后一条记录不是今年的，则从头重新获取
                    String[] date = MyAplication.lastDate_Day.split("-");
                    // For example, a stored year one below currentTime[0], or a year that cannot
                    // be parsed and so counts as 0, sets lastDate_Day to null. This runs after the
                    // request above was already sent.
                    if (date.length == 3) {
                        int year;
                        try {
                            year = Integer.parseInt(date[0]);
                        } catch (Exception e) {
                            year = 0;
                        }
                        MyAplication.currentTime = main.getCurrentTime();
                        if (MyAplication.currentTime[0] - year > 0) {
                            MyAplication.lastDate_Day = null;
                        }
                    }
                    try {
                        main.fragmentContent_Data.setData();
                    } catch (Exception e) {
                        System.out.println("r4_Request_GetSportData_Day异常:" + e.toString());
                    }
                    //最后一条记录不是今天的，则补一条今天的空记录
                    try {
                        // The check uses contains, so an acttime that holds today's string, for
                        // example one with a time after it, counts as today. The zeroed item is
                        // added after setData, so the view refreshed above was built before the
                        // item existed.
                        int size = MyAplication.trendData_Day.trendDataList.size();
                        String data_trendString = NetManager.GetMonthtoDate_New(0, 0, 0);
                        if (!MyAplication.trendData_Day.trendDataList.get(size - 1).getActtime().contains(data_trendString)) {
                            TrendData.TrendDataItem item1 = MyAplication.trendData_Day.getTrendDataItem();
                            item1.setActtime(data_trendString);
                            item1.setCalorie("0");
                            item1.setDistance("0");
                            item1.setSleep("0");
                            item1.setStep("0");
                            item1.setStorey("0");
                            MyAplication.trendData_Day.trendDataList.add(item1);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                case a1022_AsyncGetSportData_Week:
                    // The week and month caches are stored as they come, null included. The server
                    // is then asked with type 2 or 3 and the matching lastDate field.
                    MyAplication.trendData_Week = (TrendData) msg.obj;
                    main.fragmentContent_Main.textView_Status.setText(main.getResources().getString(R.string.Tip_Main_Cue_Read_Ser_TrendData_Ing));
                    if (MyAplication.netEnable) {
                        main.netManager.getUserStepData(MyAplication.userID, 2, MyAplication.lastDate_Week);
                    }
                    break;
                case a1032_AsyncGetSportData_Month:
                    MyAplication.trendData_Month = (TrendData) msg.obj;
                    main.fragmentContent_Main.textView_Status.setText(main.getResources().getString(R.string.Tip_Main_Cue_Read_Ser_TrendData_Ing));
                    if (MyAplication.netEnable) {
                        main.netManager.getUserStepData(MyAplication.userID, 3, MyAplication.lastDate_Month);
                    }
                    break;
                case a1041_AsyncSetAweekSportData:
                    // The long[] of week dates is kept on MainActivity. r5 and r40 read entry 6 of
                    // it when saving LastSyncDate.
                    main.dev_Data_Aweek_Date_Long = (long[]) msg.obj;
                    break;
                case a10423_AsyncGetAweekSportData_Steps:
                    // Only the steps part of the week cache starts the refresh. DevType 0 requests
                    // type 4 and every other DevType requests type 5, both from lastDate_Hour.
                    // dev_Data_AWeek_Steps must already be non-null, since its length is read
                    // below.
                    main.fragmentContent_Main.textView_Status.setText(main.getResources().getString(R.string.Tip_Main_Cue_Read_Ser_TrendData_Ing));
                    if (MyAplication.netEnable) {
                        if (MyAplication.DevType == 0) {
                            main.netManager.getUserStepData(MyAplication.userID, 4, MyAplication.lastDate_Hour);
                        } else {
                            main.netManager.getUserStepData(MyAplication.userID, 5, MyAplication.lastDate_Hour);
                        }
                    }
                    //如果尚未读取到当前的手环数据，则显示本地数据
                    if (!main.isReadDevCurrentSteps) {
                        String datetemp = MyAplication.currentTime[0] + "/" + MyAplication.currentTime[1] + "/" + MyAplication.currentTime[2];
                        main.showCurrentData(datetemp, MyAplication.dev_Data_AWeek_Steps.length - 1, 0, -1);
                    }
                    break;
                case a10521_AsyncGetAlarmClockData:
                    MyAplication.dev_Data_AlarmClock = (int[][]) msg.obj;
                    break;
                case a10522_AsyncGetAlarmClockName:
                    MyAplication.clockName = (String[]) msg.obj;
                    break;
                case a1062_AsyncGetPKData:
                    // The cached PK data is stored in all cases but shown only once the friends
                    // view exists. With a null cache, setPKData receives null and the size check
                    // then throws.
                    main.fragmentContent_Friends.pkData = (PKData) msg.obj;
                    if (main.fragmentContent_Friends.isInitView) {
                        main.fragmentContent_Friends.page2_Pk_ListAdpater.setPKData(main.fragmentContent_Friends.pkData);
                        main.fragmentContent_Friends.page2_Pk_ListAdpater.notifyDataSetChanged();
                        if (main.fragmentContent_Friends.pkData.PKList.size() > 0) {
                            main.fragmentContent_Friends.page2_Friends_PK_NoPK_Hint.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case a1072_AsyncGetSleepData: {
                    // The server request goes out first with the current lastSleepData_Date,
                    // before the cache is examined.
                    main.fragmentContent_Main.textView_Status.setText(main.getResources().getString(R.string.Tip_Main_Cue_Read_Ser_SleepData_Ing));
                    if (MyAplication.netEnable) {
                        main.netManager.getSleepData(MyAplication.userID, main.lastSleepData_Date);
                    }
                    MyAplication.sleepData = (SleepData) msg.obj;
                    //最后一条记录不是今天的，则补一条今天的记录
                    int size = MyAplication.sleepData.sleepList.size();
                    // An empty list, or a list whose last stop date does not contain today's
                    // string, gets one extra item from getSleepItem(8) with start and stop both
                    // set to today. A null cache throws at sleepList after the request has already
                    // been sent.
                    if (size > 0) {
                        String date_sleep = MyAplication.sleepData.sleepList.get(size - 1).getDate_Stop();
                        String date_sleepString = NetManager.GetMonthtoDate_New(0, 0, 0);
                        if (!date_sleep.contains(date_sleepString)) {
                            SleepData.SleepItem_Day item1 = MyAplication.sleepData.getSleepItem(8);
                            item1.setDate_Start(date_sleepString);
                            item1.setDate_Stop(date_sleepString);
                            MyAplication.sleepData.sleepList.add(item1);
                        }
                    } else {
                        String date_sleepString = NetManager.GetMonthtoDate_New(0, 0, 0);
                        SleepData.SleepItem_Day item1 = MyAplication.sleepData.getSleepItem(8);
                        item1.setDate_Start(date_sleepString);
                        item1.setDate_Stop(date_sleepString);
                        MyAplication.sleepData.sleepList.add(item1);
                    }
                    try {
                        main.fragmentContent_Sleep.setData();
                    } catch (Exception e) {
                        System.out.println("r20_Request_GetSleepData异常:" + e.toString());
                    }
                    break;
                }
                case a1082_AsyncGetFriendsData:
                    main.fragmentContent_Friends.friendsList_FriendsData = (FriendsData) msg.obj;
                    // A non-empty cache is shared with netManager.friendsList, and its avatars are
                    // downloaded again. A null cache asks the server instead when the network is
                    // enabled. An empty cached list does neither, but the adapter is still
                    // rebound.
                    if (main.fragmentContent_Friends.friendsList_FriendsData != null) {
                        if (main.fragmentContent_Friends.friendsList_FriendsData.friendsList.size() > 0) {
                            main.netManager.friendsList = main.fragmentContent_Friends.friendsList_FriendsData;
                            //同步网络朋友的图片
                            NetManager.friendsListDownImgID = -1;
                            main.netManager.downloadFriendsImg(1);
                        }
                    } else if (MyAplication.netEnable) {
                        main.netManager.getFriendsList(MyAplication.userID);
                    }
                    if (main.fragmentContent_Friends.isInitView) {
                        main.fragmentContent_Friends.page2_Friends_ListAdpater.setFriendsListData(main.fragmentContent_Friends.friendsList_FriendsData);
                        main.fragmentContent_Friends.page2_Friends_ListAdpater.notifyDataSetChanged();
                    }
                    break;
                case a1092_AsyncGetNotifyAppPackage:
                    // The notification package list arrives as a raw ArrayList and replaces the
                    // previous list even when null.
                    MyAplication.appNotificationPackageName = (ArrayList) msg.obj;
                    break;
                case a10102_AsyncGetAweekSportData_X6:
                    //网络
                    if (MyAplication.netEnable) {
                        main.netManager.getUserStepData_X6(MyAplication.userID, null);
                    }
                    if (msg.obj != null) {
                        BluetoothLeService_Vidonn2.historyDetail_Steps_All = (int[][][][]) msg.obj;
                        BluetoothLeService_Vidonn2.isAble_historyDetail_Steps_All = true;
                    }
                    break;
                case a10103_AsyncSetAweekSportData_A6:
                    // Code 1 asks the service for the next A6 history segment. If that throws, for
                    // example because setBluetooth was never called, isReadHistoryData is cleared.
                    // Code 2 loads the cached A6 data from the database. Other codes do nothing.
                    int code = (int) msg.obj;
                    if (code == 1) {
                        System.out.println("main=" + (main == null));
                        System.out.println("mBluetoothLeService=" + (mBluetoothLeService == null));
                        try {
                            mBluetoothLeService.readDataNext_A6();
                        } catch (Exception e) {
                            System.out.println("异常重置参数=");
                            main.isReadHistoryData = false;
                        }
                    } else if (code == 2) {
                        main.dataManager.getTempDataFromDB_Async_A6();
                    }
                    break;
                case a10104_AsyncGetAweekSportData_A6:
                    List<int[]> data_A6 = (List<int[]>) msg.obj;
                    // flag_get_location_data_heartRate is set to 2 before the heart-rate cache is
                    // requested. The a10105 case checks this flag.
                    main.flag_get_location_data_heartRate = 2;
                    main.dataManager.getTempHeartRateDataFromDB_Async_A6();

                    // Cached A6 data is handed over only while a history read is in progress and
                    // the cache returned something. The temp data is published first, then the
                    // service converts it.
                    if (main.isReadHistoryData && data_A6 != null) {
                        MyAplication.historyData_A6_Temp = data_A6;
                        mBluetoothLeService.switchHistoryDataToX5_X6();
                    }
                    break;
                case a10105_AsyncGetAweekHeartRateData_A6:
                    //设置心率历史数据
                    List<int[]> dataHeartRate_A6 = (List<int[]>) msg.obj;
                    // A null heart-rate list keeps the previous one. The heart-rate view is
                    // completed either way.
                    if (dataHeartRate_A6 != null) {
                        MyAplication.historyData_HeartRate_Temp = dataHeartRate_A6;
                    }

                    //更新心率界面
                    main.fragmentContent_HeartRate.complementHeartRate();

                    // Flag 1 only moves to 2. Any other value, including the 2 set in a10104,
                    // sends the read-history-sport broadcast.
                    if (main.flag_get_location_data_heartRate == 1) {
                        main.flag_get_location_data_heartRate = 2;
                    } else {
                        main.sendBroadcast(new Intent("com.vidonn2.bluetooth.le.ACTION_READ_HISTORY_SPORT"));
                    }
                    break;
                case a10108_AsyncSetAweekSportData_A6_Net:
                    // obj is an int date. It is passed to the chart after the heart-rate data has
                    // been completed.
                    int dateInt = (int) msg.obj;
                    main.fragmentContent_HeartRate.complementHeartRate();
                    main.fragmentContent_HeartRate.setDataToAchart(dateInt);
                    break;
                /**************************************返回UI_固件升级进度******************************************/
                case u2002_Update_Firmware_Status:
                    // The status text is "" + obj, so a null obj shows "null".
                    main.fragmentContent_Upgrade.updateFirmwareConnectStatusTextView.setText("" + msg.obj);
                    break;
                case u2003_Update_Firmware_OK:
                    // After the upgrade the app returns to page 0, and the progress bar and status
                    // text are reset.
                    main.setPage(0);
                    main.fragmentContent_Upgrade.updateFirmwareRoundProgressBar.setProgress(0);
                    main.fragmentContent_Upgrade.statusTextView.setText("");
                    Toast.makeText(main, main.getResources().getString(R.string.page_FirmwareUpdate_OK_PleaseEnsure), Toast.LENGTH_LONG).show();
                    break;
                case u20010_Check_Version:
                    //如果有新版本，跳出对话框提示
                    if (main.isHaveNewVersionUpdate) {
                        AlertDialog.Builder enSureUpdateAppDialog = new AlertDialog.Builder(main);
                        enSureUpdateAppDialog.setTitle(main.getResources().getString(R.string.Friends_Msg_Tip_New_Version_Update_Description));
                        enSureUpdateAppDialog.setMessage(main.appDescription + "");
                        enSureUpdateAppDialog.setPositiveButton(
                                main.getResources().getString(R.string.Comm_Btn_Sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //下载安装包
                                        main.showDownloadNewApp(main.appUrl);
                                    }
                                });
                        enSureUpdateAppDialog.setNegativeButton(main.getResources()
                                .getString(R.string.Comm_Btn_Cancel), null);
                        enSureUpdateAppDialog.show();

                    } else {
                        Toast.makeText(main, main.getResources().
                                getString(R.string.Comm_Tip_Menu_CheckUpdate) + "...", Toast.LENGTH_LONG).show();
                        //获取更新信息
                        main.netManager.getServiceUpateData(MyAplication.userID);
                    }
                    break;
                case u2000_Update_Firmware_AllFileCount:
                    // Stores the file count minus one, so 5 files give 4.
                    duf_allcount_file=(Integer) msg.obj;
                    duf_allcount_file--;
                    break;
                case u2001_Update_Firmware_Progress:
                    // Progress is obj*100 / duf_allcount_file using integer division. With 5 files
                    // (divisor 4), progress 2 shows 50 and progress 4 shows 100. A divisor of 0
                    // skips the update.
                    if(duf_allcount_file!=0) {
                        int process = (int) msg.obj*100/duf_allcount_file;
                        main.fragmentContent_Upgrade.updateFirmwareRoundProgressBar.setProgress(process);
                    }
                    break;
                case u2007_Open_Left_Menu:
                    // Values other than 0, 1 and 2 are ignored.
                    int value_obj_u2007=(int) msg.obj;
                    switch (value_obj_u2007){
                        case 0:
                            //左菜单未打开时打开
                            if(!main.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                main.mDrawerLayout.openDrawer(Gravity.LEFT);
                            }
                            break;
                        case 1:
                            //关闭左菜单手势
                            main.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                            break;
                        case 2:
                            //开启左菜单手势
                            main.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                            break;
                    }
                    break;
                case u2008_Open_Right_Menu:
                    //右菜单未打开时打开
                    if(!main.mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        main.mDrawerLayout.openDrawer(Gravity.RIGHT);
                    }
                    break;
                case u2009_Open_MainPage:
                    int value_obj_u2009=(int) msg.obj;
                    // obj is the page index passed to setPage. u2003 uses page 0 in the same way.
                    main.setPage(value_obj_u2009);
                    break;
                case u2011_SaveData_A6:
                    // The cast is unchecked, and a wrong type only shows up inside dataManager.
                    main.dataManager.setTempDataToDB_Async_A6((List<int[]>)msg.obj);
                    break;
                /**************************************返回UI_同意添加好友******************************************/
                case u200_AddFriends_Agree:
                    // obj is the row position in the friend-apply adapter, and that row's login ID
                    // is sent to setFriendConfirm. u201 reuses the same locals to send
                    // setFriendDelete instead.
                    int position = (int) msg.obj;
                    String friendID = main.fragmentContent_Friends.page2_Msg_FriendsApply_ListAdpater.getFriendInfo(position).getLoginID();
                    main.netManager.setFriendConfirm(MyAplication.userID, friendID);
                    break;
                /**************************************返回UI_拒绝添加好友******************************************/
                case u201_AddFriends_Refuse:
                    position = (int) msg.obj;
                    friendID = main.fragmentContent_Friends.page2_Msg_FriendsApply_ListAdpater.getFriendInfo(position).getLoginID();
                    main.netManager.setFriendDelete(MyAplication.userID, friendID);
                    break;
                /**************************************返回UI_PK同意******************************************/
                case u202_PK_Agree:
                    position = (int) msg.obj;
                    // The PK ID of the tapped row is sent with "1" here and with "0" in u203.
                    String pkID = main.fragmentContent_Friends.page2_Msg_PK_ListAdpater.getFriendInfo(position).getPKID();
                    main.netManager.setPKConfirm(MyAplication.userID, pkID, "1");
                    break;
                /**************************************返回UI_PK拒绝******************************************/
                case u203_PK_Refuse:
                    position = (int) msg.obj;
                    pkID = main.fragmentContent_Friends.page2_Msg_PK_ListAdpater.getFriendInfo(position).getPKID();
                    main.netManager.setPKConfirm(MyAplication.userID, pkID, "0");
                    break;
                case u204_Dele_Evaluation:
                    position = (int) msg.obj;
                    // The ID sent is the getGoodSupportUserId of the tapped evaluation row.
                    String evaluationID = main.fragmentContent_Friends.page2_Msg_Evaluation_ListAdpater.getGoodOrBadInfo(position).getGoodSupportUserId();
                    main.netManager.setGoodOrBadItemDelet(MyAplication.userID, evaluationID);
                    break;
                /**************************************返回UI_写闹钟******************************************/
                case u210_Set_AlarmClock:
                    // There is no break here. After the alarm write flag is raised, control falls
                    // into u211, which also saves the sleep settings when isUserUpdate_SleepTime
                    // is set.
                    main.isRequstWriteAlarmClock = true;
                /**************************************返回UI_睡眠时间******************************************/
                case u211_Set_Sleep:
                    // Nothing happens unless isUserUpdate_SleepTime is set, and the flag is not
                    // cleared here. The server gets only the start and stop hours, while SQLite
                    // gets the hours, the minutes, the silent period and the siesta window.
                    if (MyAplication.isUserUpdate_SleepTime) {
                        main.netManager.setUserSleepTime(MyAplication.userID, MyAplication.sleepStartH
                                + "", MyAplication.sleepStopH + "");

                        //保存睡眠时间到SQLite
                        main.dataManager.setData("sleepStartH", MyAplication.sleepStartH);
                        main.dataManager.setData("sleepStartM", MyAplication.sleepStartM);
                        main.dataManager.setData("sleepStopH", MyAplication.sleepStopH);
                        main.dataManager.setData("sleepStopM", MyAplication.sleepStopM);

                        //保存静音时间到SQLite
                        main.dataManager.setData("silentEnable", MyAplication.silentEnable);
                        main.dataManager.setData("silentStartH", MyAplication.silentStartH);
                        main.dataManager.setData("silentStartM", MyAplication.silentStartM);
                        main.dataManager.setData("silentStopH", MyAplication.silentStopH);
                        main.dataManager.setData("silentStopM", MyAplication.silentStopM);

                        //保存午睡时间到SQLite
                        main.dataManager.setData("siestaEnable", MyAplication.siesta_Enable);
                        main.dataManager.setData("siestaStart", MyAplication.startTime_AllMinutes_Siesta);
                        main.dataManager.setData("siestaStop", MyAplication.endTime_AllMinutes_Siesta);
                    }
                    break;
                /**************************************返回UI_重新选择设备******************************************/
                case u212_Select_Dev:
                    // Device selection runs only when Bluetooth 4 is supported; otherwise a short
                    // toast is shown.
                    if (MyAplication.IsSupportBluetooth4) {
                        main.selectDev();
                    } else {
                        Toast.makeText(main, main.getResources().getString(R.string.Comm_Tip_Cue_Dev_Not_Support_Bluetooth4), Toast.LENGTH_SHORT).show();
                    }
                    break;
                /**************************************返回UI_显示蓝牙连接状态******************************************/
                case u213_Show_Status:
                    //设置连接提示
                    String status = (String) msg.obj;
                    // obj is the status string written to text slot 1 of the main fragment.
                    main.fragmentContent_Main.setTextViewText(1, status);
                    break;
                /**************************************返回UI_保存图片******************************************/
                case u214_Save_Img:
                    // Needs MyAplication.myIcon, which r35 is where this handler sets it. If it is
                    // null, the exception ends the case.
                    main.netManager.saveImg(MyAplication.myIcon.getBitmap(), "myIcon.jpg");
                    break;
                /**************************************返回UI_固件升级******************************************/
                case u216_Update_Firmware:
                    // Only sets state: it closes the left drawer and raises the firmware-update
                    // flags. No upgrade is started here.
                    main.mDrawerLayout.closeDrawer(Gravity.LEFT);
                    MyAplication.isInFirmwareUpdate = true;
                    main.isResetDev = true;
                    main.IsInUpgradeFirmwareConnectDev = false;
                    break;
                /**************************************通知栏开关******************************************/
                case u217_Set_Notify_Switch:
                    // Persists the current MyAplication.isBackNotification. The message itself
                    // carries no value.
                    main.dataManager.setData("isBackNotification", MyAplication.isBackNotification);
                    break;
                /**************************************应用通知包名，设置屏蔽包名******************************************/
                case u218_Set_Notify_Package:
                    // Saves the current MyAplication.appNotificationPackageName list, which a1092
                    // loads back from the database.
                    main.dataManager.setAppPackage_NotifyToDB_Async(MyAplication.appNotificationPackageName);
                    break;
                /**************************************返回UI_下载固件******************************************/
                case u219_Down_Firmware:
                    // Uses the download address stored by r41. If r41 has not run, whatever value
                    // the field already holds is passed.
                    main.showDownloadNewFirmware(MyAplication.devFirmwareVersion_Net_NewAddress);
                    break;
                case u220_Set_Personal_Other:
                    // Copies the first three ints of obj, so obj needs at least three entries.
                    int[] otherDevData = (int[]) msg.obj;
                    main.personalData_Other[0] = otherDevData[0];
                    main.personalData_Other[1] = otherDevData[1];
                    main.personalData_Other[2] = otherDevData[2];
                    main.isRequstWritePersonalInfo_Other = true;
                    break;
                case u221_Set_Personal_Language:
                    // u221 to u223 and u226 share one pattern: they store the int value on
                    // MainActivity and then raise the matching write flag.
                    main.personalData_LanguageTypeCode = (int) msg.obj;
                    main.isRequstWritePersonalInfo_Language = true;
                    break;
                case u222_Set_Personal_ScreenTurnOver:
                    main.personalData_ScreenTurnOver = (int) msg.obj;
                    main.isRequstWritePersonalInfo_ScreenTurnOver = true;
                    break;
                case u223_Set_Personal_HandUpLight:
                    main.personalData_handUpLights = (int) msg.obj;
                    main.isRequstWritePersonalInfo_HandUpLight = true;
                    break;
                case u224_Set_Personal_Sedentary:
                    //保存sqlite
                    main.dataManager.setUserInfoData(MyAplication.userInfo);
                    main.isRequstWritePersonalInfo_Sedentary = true;
                    break;
                case u225_ResetDev:
                    // 1 requests a band reset and 2 requests find-device. Any other value raises
                    // no flag.
                    int obtype = (int) msg.obj;
                    if (obtype == 1) {
                        main.isRequstWriteDevReset = true;
                    } else if (obtype == 2) {
                        main.isRequstWriteDevFind = true;
                    }
                    break;
                case u226_Set_Personal_TempMode:
                    main.personalData_TempMode = (int) msg.obj;
                    main.isRequstWritePersonalInfo_TempMode = true;
                    break;
                case u227_Set_Personal_A6_Config:
                    // u227 and u228 keep the int[] from obj as it is and then raise their write
                    // flags.
                    main.personalData_A6_Config = (int[]) msg.obj;
                    main.isRequstWriteA6_Config = true;
                    break;
                case u228_Set_Personal_A6_UI:
                    main.personalData_A6_UI = (int[]) msg.obj;
                    main.isRequstWriteA6_UI = true;
                    break;
                case u229_Set_Personal_A6_HeartRate:
                    // Unlike the other u22x cases, the heart-rate setting is stored on
                    // MyAplication rather than on MainActivity.
                    MyAplication.personalData_A6_HeartRate_Config =(int) msg.obj;
                    main.isRequstWriteA6_HeartRate = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Prints the exception to standard output and the stack trace to both streams, then
            // swallows it, so the handler goes on with later messages.
            System.out.println("Handler异常:" + e.toString());
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            String str = sw.toString();
            System.out.println("==========");
            System.out.println(str);

        }
    }
}
